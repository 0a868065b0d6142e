package frc.emul.util;

import frc.emul.api.IMemory;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * IMemory shadow exposing another memory at a different base address.
 *
 */

public class ShadowMemory implements IMemory
{

	/**
	 * @param rom ROM memory to be used with a different base address.
	 * @param offset Base address to overlay on this memory instance.
	 */
	public ShadowMemory(IMemory rom, int offset) {
		this.mem = rom;
		this.base = offset;
		// getFirstAddress already returns base here, so the offset is the shadowed memory's first
		// address minus base. For example 0xE000 shadowing 0xF000 gives 0x1000.
		this.offset = rom.getFirstAddress() - this.getFirstAddress();
	}

	/** IMemory @see frc.emul.api.IReadOnlyMemory#readS8(int) */
	@Override
	public int readS8(int addr) {
		return this.mem.readS8(addr + this.offset);
	}

	/** IMemory @see frc.emul.api.IReadOnlyMemory#readU8(int) */
	@Override
	public int readU8(int addr) {
		return this.mem.readU8(addr + this.offset);
	}

	/** IMemory @see frc.emul.api.IMemory#write8(int,int) */
	@Override
	public void write8(int addr, int val) {
		this.mem.write8(addr + this.offset, val);
	}

	/** IMemory @see frc.emul.api.IReadOnlyMemory#readS16(int) */
	@Override
	public int readS16(int addr) {
		return this.mem.readS16(addr + this.offset);
	}

	/** IMemory @see frc.emul.api.IReadOnlyMemory#readU16(int) */
	@Override
	public int readU16(int addr) {
		return this.mem.readU16(addr + this.offset);
	}

	/** IMemory @see frc.emul.api.IMemory#write16(int,int) */
	@Override
	public void write16(int addr, int val) {
		this.mem.write16(addr + this.offset, val);
	}

	/** IMemory @see frc.emul.api.IReadOnlyMemory#isValidArea(int,int) */
	@Override
	public boolean isValidArea(int addr, int sz) {
		return this.mem.isValidArea(addr + this.offset, sz);
	}

	/** IMemory @see frc.emul.api.IReadOnlyMemory#canRead(int,int) */
	@Override
	public boolean canRead(int addr, int sz) {
		return this.mem.canRead(addr + this.offset, sz);
	}

	/** IMemory @see frc.emul.api.IMemory#canWrite(int,int) */
	@Override
	public boolean canWrite(int addr, int sz) {
		return this.mem.canWrite(addr + this.offset, sz);
	}

	/** IMemory @see frc.emul.api.IReadOnlyMemory#canExecute(int,int) */
	@Override
	public boolean canExecute(int addr, int sz) {
		return this.mem.canExecute(addr + this.offset, sz);
	}

	/** IMemory @see frc.emul.api.IReadOnlyMemory#getSize() */
	@Override
	public int getSize() {
		return this.mem.getSize();
	}

	/** IMemory @see frc.emul.api.IReadOnlyMemory#getFirstAddress() */
	@Override
	public int getFirstAddress() {
		return this.base;
	}

	/** IMemory @see frc.emul.api.IReadOnlyMemory#getLastAddress() */
	@Override
	public int getLastAddress() {
		return this.base + this.mem.getSize() - 1;
	}

	/** IMemory @see frc.emul.api.IMemory#fill(byte) */
	@Override
	public void fill(byte val) {
		// Fill affects the underlying memory, so it also changes what every other view of that
		// memory reads.
		this.mem.fill(val);
	}

	/** IMemory @see frc.emul.api.IMemory#dump(java.io.OutputStream) */
	@Override
	public boolean dump(OutputStream stream) {
		// Streaming is left to the underlying memory, so that it is not saved or loaded twice.
		throw new UnsupportedOperationException();
	}

	/** IMemory @see frc.emul.api.IMemory#save(java.io.OutputStream, boolean) */
	@Override
	public boolean save(OutputStream stream, boolean dumpOnly) {
		throw new UnsupportedOperationException();
	}

	/** IMemory @see frc.emul.api.IMemory#load(java.io.InputStream, boolean) */
	@Override
	public boolean load(InputStream stream, boolean dumpOnly) {
		throw new UnsupportedOperationException();
	}

	/** IMemory @see frc.emul.api.IMemory#load(byte[], int, int, int) */
	@Override
	public boolean load(byte[] buff, int idx, int addr, int sz) {
		throw new UnsupportedOperationException();
	}

	/* ---------------------------------------------------------- */

	/** Memory area overlayed. */
	private final IMemory mem;

	/** Base address to be overlayed to provided coordinates. */
	private final int base;

	/** Offset from this base to the addresses of the shadowed memory. */
	private final int offset;

}
