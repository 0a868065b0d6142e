package frc.emul.util;

import frc.emul.api.IMemory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Memory Multiplexer. */
public class MultipleMemory implements IMemory
{

	/**
	 * @param min Base address for the multiplexed memory.
	 * @param mems Memory banks be multiplexed
	 */
	public MultipleMemory(int min, IMemory[] mems) {
		// The first bank serves reads and every bank receives writes; an empty array throws here.
		this(min, mems, mems[0]);
	}

	/**
	 * @param min Base address for the multiplexed memory.
	 * @param wMems Memory banks to write.
	 * @param rMem Memory bank to read.
	 */
	public MultipleMemory(int min, IMemory[] wMems, IMemory rMem) {
		//All banks must have equal sizes
		int msz = rMem.getSize();

		this.wBanks = wMems;
		this.rBank = rMem;

		this.base = min;
		this.wOffsets = new int[wMems.length];

		for(int i = wMems.length; i-->0;) {
			// Each offset converts a shared virtual address into the bank's own range. For example
			// base 0xC800 and bank first 0xCC00 gives offset 0x400.
			this.wOffsets[i] = wMems[i].getFirstAddress() - min;
			// Banks of different sizes would break the mirroring, but this is checked only when
			// assertions are enabled.
			assert msz == wMems[i].getSize();
		}

		this.rOffset = rMem.getFirstAddress() - min;
	}

	/** IMemory @see frc.emul.api.IReadOnlyMemory#readS8(int) */
	@Override
	public int readS8(int address) {
		return this.rBank.readS8(address + this.rOffset);
	}

	/** IMemory @see frc.emul.api.IReadOnlyMemory#readU8(int) */
	@Override
	public int readU8(int address) {
		return this.rBank.readU8(address + this.rOffset);
	}

	/** IMemory @see frc.emul.api.IMemory#write8(int, int) */
	@Override
	public void write8(int address, int value) {
		// Every write goes to all banks so they stay mirrored, while reads come from a single
		// bank.
		for(int i = this.wBanks.length; i-->0;) {
			this.wBanks[i].write8(address + this.wOffsets[i], value);
		} //for
	}

	/** IMemory @see frc.emul.api.IReadOnlyMemory#readS16(int) */
	@Override
	public int readS16(int address) {
		return this.rBank.readS16(address + this.rOffset);
	}

	/** IMemory @see frc.emul.api.IReadOnlyMemory#readU16(int) */
	@Override
	public int readU16(int address) {
		return this.rBank.readU16(address + this.rOffset);
	}

	/** IMemory @see frc.emul.api.IMemory#write16(int, int) */
	@Override
	public void write16(int address, int value) {
		for(int i = this.wBanks.length; i-->0;) {
			this.wBanks[i].write16(address + this.wOffsets[i], value);
		} //for
	}

	/** IMemory @see frc.emul.api.IReadOnlyMemory#isValidArea(int,int) */
	@Override
	public boolean isValidArea(int addr, int size) {
		return this.rBank.isValidArea(addr + this.rOffset, size);
	}

	/** IMemory @see frc.emul.api.IReadOnlyMemory#canRead(int,int) */
	@Override
	public boolean canRead(int addr, int size) {
		return this.rBank.canRead(addr + this.rOffset, size);
	}

	/** IMemory @see frc.emul.api.IMemory#canWrite(int,int) */
	@Override
	public boolean canWrite(int addr, int size) {
		// Only the first write bank is consulted; the others are assumed to accept the same range.
		return this.wBanks[0].canWrite(addr + this.wOffsets[0], size);
	}

	/** IMemory @see frc.emul.api.IReadOnlyMemory#canExecute(int,int) */
	@Override
	public boolean canExecute(int addr, int size) {
		return this.rBank.canExecute(addr + this.rOffset, size);
	}

	/** IMemory @see frc.emul.api.IReadOnlyMemory#getSize() */
	@Override
	public int getSize() {
		return this.rBank.getSize();
	}

	/** IMemory @see frc.emul.api.IReadOnlyMemory#getFirstAddress() */
	@Override
	public int getFirstAddress() {
		return this.base;
	}

	/** IMemory @see frc.emul.api.IReadOnlyMemory#getLastAddress() */
	@Override
	public int getLastAddress() {
		// The size of the read bank defines the extent, since all banks are expected to be equally
		// sized.
		return this.base + this.rBank.getSize() - 1;
	}

	/** IMemory @see frc.emul.api.IMemory#fill(byte) */
	@Override
	public void fill(byte val) {
		for(int i = this.wBanks.length; i-- > 0; )
			this.wBanks[i].fill(val);
	}

	/** IMemory @see frc.emul.api.IMemory#dump(java.io.OutputStream) */
	@Override
	public boolean dump(OutputStream stream) throws IOException {
		return this.rBank.dump(stream);
	}

	/** IMemory @see frc.emul.api.IMemory#save(java.io.OutputStream, boolean) */
	@Override
	public boolean save(OutputStream stream, boolean dumpOnly) throws IOException {
		return this.rBank.save(stream, dumpOnly);
	}

	/** IMemory @see frc.emul.api.IMemory#load(java.io.InputStream, boolean) */
	@Override
	public boolean load(InputStream stream, boolean dumpOnly) {
		// Loading is not supported through the multiplexer; load the banks directly instead.
		throw new UnsupportedOperationException();
	}

	/** IMemory @see frc.emul.api.IMemory#load(byte[], int, int, int) */
	@Override
	public boolean load(byte[] buff, int idx, int addr, int sz) {
		throw new UnsupportedOperationException();
	}

	 /* ----------------------------------------------------------- */

	/** Memory banks being multiplexed for writes. */
	private final IMemory[] wBanks;

	/** Memory bank being multiplexed for reads. */
	private final IMemory rBank;

	/** Offsets of all banks respect the common base. */
	private final int[] wOffsets;

	/** Offset of the read bank respect the common base. */
	private final int rOffset;

	/** Base address to work with virtual addresses. */
	private final int base;

}
