/*
 * Lets CPU reads and writes in a memory range reach the registers of a VIA 6522. Each byte access
 * picks the VIA getter or setter from the register index, and 16-bit and signed reads are built
 * from those byte reads. The range checks look only at first and size, never at the VIA.
 * setVIA6522 must be called before any register access, since those calls go through the via
 * field.
 */
package frc.emul.vectrex;

import frc.emul.api.IMemory;
import frc.emul.via6522.Via6522;

import java.io.InputStream;
import java.io.OutputStream;

/** VIA 6522 registers seen as memory.<br>
  * <br>
  * The 16 registers are decoded from the 4 lowest address bits, so they repeat over the whole
  * range. A 16-bit access is two byte accesses, the high byte at the lower address first.<br>
  */
public class Via6522Mapping implements IMemory
{
  //
  //
  // Constructors
  //
  //

  public Via6522Mapping(final int firstAddress, final int size)
  {
    this.first = firstAddress;
    this.size = size;
  }

  /**
   * Until this is called, via is null and every register read or write throws a
   * NullPointerException.
   */
  public void setVIA6522(final Via6522 via)
  {
    this.via = via;
  }

  //
  //
  // IMemory -- Registers access
  //
  //

  public int readU8(final int address)
  {
    final int value;
    // Only the register index counts: for example, address 0x25B masks to 0xB, so it reads the
    // ACR.
    switch (address & 0x0F)
    {
      case 0x0: value = via.getViaPortB(); break;
      case 0x1: value = via.getViaPortA(); break;
      case 0x2: value = via.getViaDDRB(); break;
      case 0x3: value = via.getViaDDRA(); break;
      case 0x4: value = via.getViaT1CL(); break;
      case 0x5: value = via.getViaT1CH(); break;
      case 0x6: value = via.getViaT1LL(); break;
      case 0x7: value = via.getViaT1LH(); break;
      case 0x8: value = via.getViaT2CL(); break;
      case 0x9: value = via.getViaT2CH(); break;
      case 0xA: value = via.getViaSR(); break;
      case 0xB: value = via.getViaACR(); break;
      case 0xC: value = via.getViaPCR(); break;
      case 0xD: value = via.getViaIFR(); break;
      case 0xE: value = via.getViaIER(); break;
      // Index 0xF is the only one left after the fifteen cases above.
      default:  value = via.getViaAnoHS(); break;
    }
    // Keeps the result within 0..255, whatever the getter returns.
    return value & 0xFF;
  }

  public void write8(final int address, final int value)
  {
    // write16 passes value>>8 here, which can carry bits above bit 7; for 0x1234 the mask leaves
    // 0x12 for the first byte and 0x34 for the second.
    final int val = value & 0xFF;
    switch (address & 0x0F)
    {
      case 0x0: via.setViaPortB(val); break;
      case 0x1: via.setViaPortA(val); break;
      case 0x2: via.setViaDDRB(val); break;
      case 0x3: via.setViaDDRA(val); break;
      case 0x4: via.setViaT1CL(val); break;
      case 0x5: via.setViaT1CH(val); break;
      case 0x6: via.setViaT1LL(val); break;
      case 0x7: via.setViaT1LH(val); break;
      case 0x8: via.setViaT2CL(val); break;
      case 0x9: via.setViaT2CH(val); break;
      case 0xA: via.setViaSR(val); break;
      case 0xB: via.setViaACR(val); break;
      case 0xC: via.setViaPCR(val); break;
      case 0xD: via.setViaIFR(val); break;
      case 0xE: via.setViaIER(val); break;
      default:  via.setViaAnoHS(val); break;
    }
  }

  public int readS8(final int address)
  {
    // Sign extension turns 0xFF into -1 and 0x7F into 127.
    return (byte)readU8(address);
  }

  public int readU16(final int address)
  {
    // address+1 is not kept inside the register block, so a read at index 0xF takes its low byte
    // from index 0x0 (port B).
    return (readU8(address)<<8) | readU8(address+1);
  }

  public int readS16(final int address)
  {
    return (short)readU16(address);
  }

  public void write16(final int address, final int value)
  {
    write8(address,value>>8);
    write8(address+1,value);
  }

  //
  //
  // IMemory -- Range
  //
  //

  public int getSize()
  {
    return size;
  }

  public int getFirstAddress()
  {
    return first;
  }

  public int getLastAddress()
  {
    return first+size-1;
  }

  public boolean isValidArea(final int address, final int length)
  {
    // With first 0x100 and size 0x10, address 0x10F passes for length 1 (0x110 <= 0x110) but fails
    // for length 2.
    return (address >= first) && (address+length <= first+size);
  }

  public boolean canRead(final int address, final int length)
  {
    return isValidArea(address,length);
  }

  public boolean canWrite(final int address, final int length)
  {
    return isValidArea(address,length);
  }

  public boolean canExecute(final int address, final int length)
  {
    // Returns false for every address, so the range is never treated as code.
    return false;
  }

  //
  //
  // IMemory -- Not for registers
  //
  //

  public void fill(final byte value)
  {
    // Bulk operations have no meaning for registers, so this one and the four below only throw.
    throw new UnsupportedOperationException();
  }

  public boolean dump(final OutputStream os)
  {
    throw new UnsupportedOperationException();
  }

  public boolean save(final OutputStream os, final boolean dumpOnly)
  {
    throw new UnsupportedOperationException();
  }

  public boolean load(final InputStream is, final boolean dumpOnly)
  {
    throw new UnsupportedOperationException();
  }

  public boolean load(final byte[] array, final int offs, final int logicalAddr, final int len)
  {
    throw new UnsupportedOperationException();
  }

  //
  //
  // Members
  //
  //

  /** First mapped address. */
  private final int first;
  /** Mapped range size. */
  private final int size;
  /** The mapped VIA. */
  private Via6522 via;
}
