package frc.emul.vectrex;

import frc.emul.api.IMemory;
import frc.emul.util.NullMemory;
import frc.emul.util.RawMemory;
import frc.emul.util.ShadowMemory;
import frc.emul.util.Utils;
import frc.emul.via6522.Via6522;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidParameterException;
import java.util.Random;

/** Vectrex main memory.<br>
  * <br>
  * Memory map:<br>
  * <br>$0000-$7FFF Cartridge ROM<br>
  * $8000-$C7FF Whatever you want (empty range)<br>
  * $C800-$CBFF RAM installed<br>
  * $C800-$CFFF RAM mirroring<br>
  * $D000-$D7FF VIA mirroring<br>
  * $D800-$DFFF Empty<br>
  * $E000-$FFFF System ROM<br>
  * <br>
  */
public class VectrexMemory implements IMemory
{
  //
  //
  // Constructors
  //
  //

  /** Creates Vectrex memory.<br>
    */
  public VectrexMemory()
  {
    this.VIA = new Via6522Mapping(0xD000,2048);

    this.NULL.setInstalledEmulatorTag(true);
    this.install(NULL,1);
    // Cartridge has a ROM capacity of 32KB.
    this.install(CARTRIDGE,1);
    // Installs RAM at address $C800-$CBFF, mirrored at $CC00-$CFFF.
    this.install(RAM,2);
    // Installs VIA at address $D000-$D7FF.
    this.install(VIA,1);
    // Installs the system ROM at address $E000-$FFFF.
    this.install(ROM,1);

    this.randomizeRAM(0xcafebabe);
    this.removeCartidge();
  }

  //
  //
  // Public interface
  //
  //

  public void setVIA6522(final Via6522 via)
  {
    VIA.setVIA6522(via);
  }

  /** Fatal reports.<br>
    * <code>true</code> stops the program when the Vectrex tries accessing inexistent memory.
    */
  public void setFatalAccessToInexistentMemory(final boolean flag)
  {
    NULL.setFatalReadAccess(flag);
    NULL.setFatalWriteAccess(flag);
  }

  /** Does the Vectrex stop on access to inexistent memory ?
    */
  public boolean isFatalAccessToInexistentMemory()
  {
    return NULL.isFatalWriteAccess() && NULL.isFatalReadAccess();
  }

  public boolean loadROM(final File file)
    throws IOException
  {
    final InputStream is = new FileInputStream(Utils.getFile(file));
    try
    {
      return ROM.load(is,true);
    }
    finally
    {
      is.close();
    }
  }

  public boolean loadCartridge(final File file)
    throws IOException
  {
    removeCartidge();
    final InputStream is = new FileInputStream(Utils.getFile(file));
    try
    {
      return this.cartridgeLoaded = CARTRIDGE.load(is,true);
    }
    finally
    {
      is.close();
    }
  }

  public void removeCartidge()
  {
    final byte addrBus = 0x01;
    this.CARTRIDGE.fill(addrBus);
    this.cartridgeLoaded = false;
  }

  public boolean isCartridgeLoaded()
  {
    return cartridgeLoaded;
  }

  //
  //
  // IMemory -- For execution
  //
  //

  public int readS8(final int address)
  {
    try
    {
      return bank(address).readS8(address);
    }
    catch (final NullPointerException ex)
    {
      return error(address);
    }
  }

  public int readU8(final int address)
  {
    try
    {
      return bank(address).readU8(address);
    }
    catch (final NullPointerException ex)
    {
      return error(address);
    }
  }

  public void write8(final int address, final int value)
  {
    try
    {
      bank(address).write8(address,value);
    }
    catch (final NullPointerException ex)
    {
      error(address);
    }
  }

  public int readS16(final int address)
  {
    try
    {
      return bank(address).readS16(address);
    }
    catch (final NullPointerException ex)
    {
      return error(address);
    }
  }

  public int readU16(final int address)
  {
    try
    {
      return bank(address).readU16(address);
    }
    catch (final NullPointerException ex)
    {
      return error(address);
    }
  }

  public void write16(final int address, final int value)
  {
    try
    {
      bank(address).write16(address,value);
    }
    catch (final NullPointerException ex)
    {
      error(address);
    }
  }

  public int getSize()
  {
    return getLastAddress()-getFirstAddress()+1;
  }

  public int getFirstAddress()
  {
    return 0;
  }

  public int getLastAddress()
  {
    return 65535;
  }

  public void fill(final byte value)
  {
    throw new UnsupportedOperationException();
  }

  public boolean isValidArea(final int address, final int length)
  {
    throw new UnsupportedOperationException();
  }

  public boolean canWrite(final int address, final int length)
  {
    throw new UnsupportedOperationException();
  }

  public boolean canExecute(final int address, final int length)
  {
    final IMemory bank = bank(address);
    if (bank == null) return false;
    return bank.canExecute(address,length);
  }

  public boolean canRead(final int address, final int length)
  {
    final IMemory bank = bank(address);
    if (bank == null) return false;
    if (VIA == bank) return false;
    return bank.canRead(address,length);
  }

  public boolean dump(final OutputStream os)
  {
    throw new UnsupportedOperationException();
  }

  public boolean save(final OutputStream s, final boolean skipHeader)
    throws IOException
  {
    if (!skipHeader) s.write(HEADER);
    if (!CARTRIDGE.save(s,skipHeader)) return false;
    if (!RAM.save(s,skipHeader)) return false;
    if (!ROM.save(s,skipHeader)) return false;
    return true;
  }

  public boolean load(final InputStream is, final boolean skipHeader)
    throws IOException
  {
    if (!skipHeader)
    {
      final byte[] head = new byte[HEADER.length];
      is.read(head);
      for (int i=HEADER.length;i-->0;)
        if (head[i] != HEADER[i]) return false;
    }
    if (!CARTRIDGE.load(is,skipHeader)) return false;
    if (!RAM.load(is,skipHeader)) return false;
    if (!ROM.load(is,skipHeader)) return false;
    return true;
  }

  public boolean load(final byte[] data, final int srcStart, final int dstStart, final int length)
  {
    throw new UnsupportedOperationException();
  }

  //
  //
  // Private implementation
  //
  //

  /** Installs a memory module and its mirrors.
    * @param module the memory to install.
    * @param pageCount the number of copies to install.
    */
  private void install(final IMemory module, final int pageCount)
  {
    IMemory mod = module;
    int addr = module.getFirstAddress();
    final int modSize = module.getSize();
    int pg = addr>>8;
    int pgCount = ((modSize)+pageMask-1)>>8;

    for (int i=pageCount;i-->0;)
    {
      for (int j=pgCount;j-->0;)
        BANKS[pg+j] = mod;
      if (i > 0)
      {
        pg += pgCount;
        addr += modSize;
        mod = new ShadowMemory(module,addr);
      }
    }
  }

  /** Returns the bank for the specified page. */
  private IMemory bank(final int address)
  {
    return BANKS[(address>>8) & pageMask];
  }

  /** Reports an invalid address access. */
  private final int error(final int address)
  {
    throw new InvalidParameterException("Invalid address accessed : $"+Utils.hex(4,address));
  }

  /** Randomizes the RAM area using the given seed. */
  public final void randomizeRAM(final long seed)
  {
    final int size = RAM.getSize();
    final byte[] temp = new byte[size];
    final Random rnd = new Random(seed);
    rnd.nextBytes(temp);
    this.RAM.load(temp,0,RAM.getFirstAddress(),size);
  }

  //
  //
  // Members
  //
  //

  /** Cartridge is loaded ? */
  private boolean cartridgeLoaded;
  /** Installed banks. */
  private final IMemory[] BANKS = new IMemory[256];
  /** VIA 6522 memory. */
  private final Via6522Mapping VIA;

  /** Inexistent memory emulator. */
  private final NullMemory NULL = new NullMemory(0,65536,false,0);
  /** Cartridge module.
    * 32KB capacity.
    */
  private final IMemory CARTRIDGE = new RawMemory("<CARTRIDGE>", 0,32768,false,true,false,true);
  /** RAM module.
    * 1KB capacity.
    * Read/write module.
    */
  private final IMemory RAM = new RawMemory("<RAM>", 0xC800,1024,false,true,true,true);
  /** System ROM module. */
  private final IMemory ROM = new RawMemory("", 0xE000,8192,false,true,false,true);

  //
  //
  // Static definitions
  //
  //

  /** The header to save and load. */
  private static final byte[] HEADER  = "".getBytes();
  /** Use this constant to mask useless bits in the address bus. */
  private static final int pageMask = 255;

  /** Enable memory writing report. */
  public static final boolean REPORT_FAULTY_WRITES = false;
  /** Maps empty memory ranges. */
  public static final boolean MAP_EMPTY_MEMORY     = true;
}
