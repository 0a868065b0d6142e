/*
 * Stands in for a memory range that has no storage. Reads return one fixed value, writes are
 * discarded, and setFatalReadAccess or setFatalWriteAccess make accesses throw
 * InvalidParameterException instead. While the tag flag is on, which it is by default, 8-bit reads
 * at one fixed address return a fixed byte rather than the fill value. Range checks use base and
 * size, and the stream and fill operations are not supported.
 */
package frc.emul.util;

import frc.emul.api.IMemory;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidParameterException;

public class NullMemory implements IMemory {

  public NullMemory(int min, int sz, boolean canWrite, int val) {

    this.canWrite = canWrite;
    this.base = min;
    this.size = sz;
    // The fill value is kept twice: masked to its low byte for unsigned reads (0x1FF gives 0xFF),
    // and passed through Utils.extendByte for signed reads.
    this.uContent = val & 0xff;
    this.sContent = Utils.extendByte(val);
  }

  public void setFatalReadAccess(boolean fatal) {
    this.fatalR = fatal;
  }

  public boolean isFatalReadAccess() {
    return this.fatalR;
  }

  public void setFatalWriteAccess(boolean fatal) {
    this.fatalW = fatal;
  }

  public boolean isFatalWriteAccess() {
    return this.fatalW;
  }

  public void setInstalledEmulatorTag(boolean enabled) {
    this.emuTag = enabled;
  }

  public boolean idInstalledEmulatorTag(boolean enabled) {
    return this.emuTag;
  }

  @Override
  public int readS8(int addr) {
    // The tag address reports the installed emulator
    if (this.emuTag && addr == TAG_ADDR) {
      return TAG_BYTE;
    }
    if (this.fatalR) {
      this.error(true, addr);
    }
    return this.sContent;
  }

  @Override
  public int readU8(int addr) {
    // The tag address reports the installed emulator
    if (this.emuTag && addr == TAG_ADDR) {
      return TAG_BYTE;
    }
    if (this.fatalR) {
      this.error(true, addr);
    }
    return this.uContent;
  }

  @Override
  public void write8(int addr, int val) {
    if (this.fatalW) {
      this.error(false, addr);
    }
  }

  /**
   * 16-bit reads skip the tag check and return the same single fill value, not two bytes combined.
   */
  @Override
  public int readS16(int addr) {
    if (this.fatalR) {
      this.error(true, addr);
    }
    return this.sContent;
  }

  @Override
  public int readU16(int addr) {
    if (this.fatalR) {
      this.error(true, addr);
    }
    return this.uContent;
  }

  @Override
  public void write16(int addr, int val) {
    if (this.fatalW) {
      this.error(false, addr);
    }
  }

  public void fill(byte val) {
    throw new UnsupportedOperationException();
  }

  public boolean dump(OutputStream stream) {
    throw new UnsupportedOperationException();
  }

  public boolean save(OutputStream stream, boolean dumpOnly) {
    throw new UnsupportedOperationException();
  }

  public boolean load(InputStream stream, boolean dumpOnly) {
    throw new UnsupportedOperationException();
  }

  public boolean load(byte[] buff, int idx, int addr, int sz) {
    throw new UnsupportedOperationException();
  }

  public int getSize() {
    return this.size;
  }

  public int getFirstAddress() {
    return this.base;
  }

  public int getLastAddress() {
    return this.base + this.size - 1;
  }

  public boolean isValidArea(int addr, int sz) {
    // Accepts only areas lying fully inside the range: with base 0x100 and size 0x10, address
    // 0x10E fits 2 bytes (14+2=16) but not 3.
    if (addr >= this.base && addr - this.base + sz <= this.size) {
      return true;
    }
    return false;
  }

  public boolean canRead(int addr, int sz) {
    return this.isValidArea(addr, sz);
  }

  public boolean canWrite(int addr, int sz) {
    if (this.canWrite && this.isValidArea(addr, sz)) {
      return true;
    }
    return false;
  }

  public boolean canExecute(int addr, int sz) {
    return false;
  }

  private boolean fatalW = false;

  /**
   * Both fatal flags start false, because fatalW is initialised first.
   */
  private boolean fatalR = this.fatalW;

  private boolean emuTag = true;

  private final boolean canWrite;

  private final int base;

  private final int size;

  private static final int TAG_ADDR = 47825;

  private static final int TAG_BYTE = 42;

  private final int sContent;

  private final int uContent;

  /**
   * Always throws, so a caller never reaches its return after an error; the message shows the
   * address as four hex digits.
   */
  private final void error(boolean read, int offset) {
    final String type = read ? "read" : "write";
    throw new InvalidParameterException(
      "Invalid " + type + " access to memory address $" + Utils.hex(4, offset)
    );
  }
}
