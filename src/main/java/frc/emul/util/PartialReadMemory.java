package frc.emul.util;

import frc.emul.api.IReadOnlyMemory;
import frc.emul.api.MemoryNotAvailableException;

/**
 * Memory instance that only attempts at reading.
 *
 */

public class PartialReadMemory implements IReadOnlyMemory {

	/**
	 * @param min Memory minimum address.
	 * @param sz Memory size.
	 * @param bigEndian Memory content endianness.
	 */
	public PartialReadMemory(int min, int sz, boolean bigEndian) {
		this.memBase = min;
		this.memSize = sz;
		this.bigEndian = bigEndian;
	}

	/**
	 * @param mcont Memory content to read.
	 * @param min Minimum address for the <code>mcont</code> buffer.
	 */
	public void setContent(byte[] mcont, int min) {
		// The supplied buffer may cover only part of memBase..memSize; bytes outside it are
		// unavailable.
		this.dataBase = min;
		// The array is kept by reference, so later changes to it are seen by reads. Reads before
		// setContent throw MemoryNotAvailableException.
		this.data = mcont;
	}

	/** IMemory @see frc.emul.api.IReadOnlyMemory#getSize() */
	@Override
	public int getSize() {
		return this.memSize;
	}

	/** IMemory @see frc.emul.api.IReadOnlyMemory#getFirstAddress() */
	@Override
	public int getFirstAddress() {
		return this.memBase;
	}

	/** IMemory @see frc.emul.api.IReadOnlyMemory#getLastAddress() */
	@Override
	public int getLastAddress() {
		return this.memBase + this.memSize - 1;
	}

	/* ---------------------------------------------------------- */

	/** IMemory @see frc.emul.api.IReadOnlyMemory#isValidArea(int, int) */
	@Override
	public boolean isValidArea(int addr, int sz) {
		int be = addr - this.dataBase;
		// Valid only when the whole area lies inside data, which is narrower than the declared
		// range.
		return be < 0 || (be + sz) > this.data.length ? false : true;
	}

	/** IMemory @see frc.emul.api.IReadOnlyMemory#canRead(int, int) */
	@Override
	public boolean canRead(int addr, int sz) {
		return this.isValidArea(addr, sz);
	}

	/** IMemory @see frc.emul.api.IReadOnlyMemory#canExecute(int, int) */
	@Override
	public boolean canExecute(int addr, int sz) {
		return false;
	}

	/** IMemory @see frc.emul.api.IReadOnlyMemory#readS8(int) */
	@Override
	public int readS8(int addr) {
		return this.get(this.debase(addr));
	}

	/** IMemory @see frc.emul.api.IReadOnlyMemory#readU8(int) */
	@Override
	public int readU8(int addr) {
		return 0x000000FF & this.get(this.debase(addr));
	}

	/** IMemory @see frc.emul.api.IReadOnlyMemory#readS16(int) */
	@Override
	public int readS16(int addr) {
		int addb = this.debase(addr);
		if(this.bigEndian)
			return (this.get(addb) << 8) | (0x000000FF & this.get(addb + 1));
		else
			return (this.get(addb + 1) << 8) | (0x000000FF & this.get(addb));
	}

	/** IMemory @see frc.emul.api.IReadOnlyMemory#readU16(int) */
	@Override
	public int readU16(int addr) {
		int addb = this.debase(addr);
		if(this.bigEndian)
			return ((0x000000FF & this.get(addb)) << 8) | (0x000000FF & this.get(addb + 1));
		else
			return ((0x000000FF & this.get(addb + 1)) << 8) | (0x000000FF & this.get(addb));
	}

	/* ---------------------------------------------------------------------- */

	/** Base address for the readable memory range. */
	private final int memBase;

	/** Size for the readable memory range. */
	private final int memSize;

	/** Address of the first byte in <code>data</code>. */
	private int dataBase;

	/** Real memory contents. */
	private byte[] data;

	/** Whether the memory is big or little endian. */
	private final boolean bigEndian;

	/**
	 * Removes the top bit from the memory address and subtracts the
	 * current base used to index <code>data</code>.
	 *
	 * @param addr Memory address to work with.
	 * @return Debased address.
	 */
	private final int debase(int addr) {
		// Bit 31 is cleared before rebasing, so a negative address maps into the positive range.
		return (addr & 0x7FFFFFFF) - this.dataBase;
	}

	/**
	 * @param addr Debased address pointing to a byte in <code>data</code>.
	 * @return Byte read.
	 */
	private final int get(int addr) {
		try
		{
			// An out-of-range index is turned into MemoryNotAvailableException, so callers can
			// treat absent content as unmapped.
			return this.data[addr];
		}
		catch(Exception e)
		{
			throw new MemoryNotAvailableException();
		}
	}

}
