package frc.emul.util;

import frc.emul.api.IMemory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * General RAM memory.
 *
 */

public class RawMemory implements IMemory {

	/**
	 * @param tag   Memory tag.
	 * @param min   Minimal address.
	 * @param sz    Memory size.
	 * @param wrap  Whether addresses wrap around the memory size.
	 * @param bigEndian Whether the memory is big endian.
	 * @param writable Whether the memory can be written.
	 * @param executable Whether the memory can be executed.
	 */
	public RawMemory(String tag, int min, int sz, boolean wrap, boolean bigEndian, boolean writable, boolean executable) {
		// tag.getBytes() uses the platform charset, so the header length can vary with the
		// platform for non-ASCII tags.
		byte[] tagBuff = tag.getBytes();
		int tcount = tagBuff.length;
		this.buff = new byte[sz];
		this.bigEndian = bigEndian;
		// Header layout: 1 length byte, the tag bytes, a 32-bit size, then a 32-bit base. For
		// example tag "RAM" gives 12 bytes.
		this.header = new byte[1 + tcount + 4 + 4];
		this.wrapped = wrap;
		this.canWrite = writable;
		this.canExec = executable;
		this.base = min;

		//build header
		this.header[0] = (byte)tcount;
		System.arraycopy(tagBuff, 0, this.header, 1, tagBuff.length);
		Utils.write32_BI(sz, this.header, tcount + 1);
		Utils.write32_BI(min, this.header, tcount + 5);
	}

	/** @see frc.emul.api.IMemory#getSize() */
	@Override
	public int getSize() {
		return this.buff.length;
	}

	/** @see frc.emul.api.IMemory#getFirstAddress() */
	@Override
	public int getFirstAddress() {
		return this.base;
	}

	/** @see frc.emul.api.IMemory#getLastAddress() */
	@Override
	public int getLastAddress() {
		return this.base + this.buff.length - 1;
	}

	/* ---------------------------------------------------------- */

	/** @see frc.emul.api.IMemory#isValidArea(int, int) */
	@Override
	public boolean isValidArea(int addr, int sz) {
		// A wrapped memory accepts any area, because get and set reduce the index modulo the size.
		if(this.wrapped)
			return true;
		addr -= this.base;

		//the area is allowed if it starts and ends within the memory.
		return addr >= 0 && (addr + sz) <= this.buff.length ? true : false;
	}

	/** @see frc.emul.api.IMemory#canRead(int, int) */
	@Override
	public boolean canRead(int addr, int sz) {
		return this.isValidArea(addr, sz);
	}

	/** @see frc.emul.api.IMemory#canWrite(int, int) */
	@Override
	public boolean canWrite(int addr, int sz) {
		return this.canWrite && this.isValidArea(addr, sz);
	}

	/** @see frc.emul.api.IMemory#canExecute(int, int) */
	@Override
	public boolean canExecute(int addr, int sz) {
		return this.canExec && this.isValidArea(addr, sz);
	}

	/** @see frc.emul.api.IMemory#readS8(int) */
	@Override
	public int readS8(int addr) {
		return this.get(this.debase(addr));
	}

	/** @see frc.emul.api.IMemory#readU8(int) */
	@Override
	public int readU8(int addr) {
		return 0x000000FF & this.get(this.debase(addr));
	}

	/** @see frc.emul.api.IMemory#write8(int, int) */
	@Override
	public void write8(int addr, int val) {
		// Disallowed writes are silently dropped unless reportFaultyWrites is set, and that flag
		// is never changed here.
		if(this.canWrite(addr, 1)) {
			this.set(this.debase(addr), val);
		}
		else {
			if(this.reportFaultyWrites) {
				throw new UnsupportedOperationException("Faulty write");
			}
		}
	}

	/** @see frc.emul.api.IMemory#readS16(int) */
	@Override
	public int readS16(int addr) {
		int addb = this.debase(addr);
		if(this.bigEndian)
			return (this.get(addb) << 8) | (0x000000FF & this.get(addb + 1));
		else
			return (this.get(addb + 1) << 8) | (0x000000FF & this.get(addb));
	}

	/** @see frc.emul.api.IMemory#readU16(int) */
	@Override
	public int readU16(int addr) {
		int addb = this.debase(addr);
		if(this.bigEndian)
			return ((0x000000FF & this.get(addb)) << 8) | (0x000000FF & this.get(addb + 1));
		else
			return ((0x000000FF & this.get(addb + 1)) << 8) | (0x000000FF & this.get(addb));
	}

	/** @see frc.emul.api.IMemory#write16(int, int) */
	@Override
	public void write16(int addr, int val) {
		if(this.canWrite(addr, 2)) {
			int addb = this.debase(addr);
			if(this.bigEndian) {
				// The (byte) cast in set keeps only the low 8 bits, so no masking is needed here.
				this.set(addb, val >> 8);
				this.set(addb + 1, val);
			}
			else {
				this.set(addb, val);
				this.set(addb + 1, val >> 8);
			}
		}
		else {
			if(this.reportFaultyWrites) {
				throw new UnsupportedOperationException("Faulty write");
			}
		}
	}

	/** @see frc.emul.api.IMemory#fill(byte) */
	@Override
	public void fill(byte v) {
		Arrays.fill(this.buff, v);
	}

	/** @see frc.emul.api.IMemory#save(java.io.OutputStream, boolean) */
	@Override
	public boolean save(OutputStream stm, boolean dumpOnly) throws IOException {
		if(! dumpOnly)
			stm.write(this.header);
		// The header precedes the body only when dumpOnly is false; load must be called with the
		// same flag to read it back.
		return this.dump(stm);
	}

	/** @see frc.emul.api.IMemory#dump(java.io.OutputStream) */
	@Override
	public boolean dump(OutputStream stm) throws IOException {
		stm.write(this.buff);
		return true;
	}

	/** @see frc.emul.api.IMemory#load(java.io.InputStream, boolean) */
	@Override
	public boolean load(InputStream stm, boolean dumpOnly) throws IOException {
		if(! dumpOnly && ! Utils.checkHeader(stm, this.header))
			return false;

		//body: up to the memory size, a shorter stream leaving the rest as it was
		stm.readNBytes(this.buff, 0, this.buff.length);
		return true;
	}

	/** @see frc.emul.api.IMemory#load(byte[], int, int, int) */
	@Override
	public boolean load(byte[] buff, int idx, int addr, int sz) {
		if(this.canWrite(addr, sz)) {
			addr = this.debase(addr);
			// Does not wrap, so on a wrapped memory a copy past the end throws even though
			// canWrite agreed.
			System.arraycopy(buff, idx, this.buff, addr, sz);
			return true;
		}
		else
			return false;
	}

	/* ---------------------------------------------------------- */

	/** If true, addresses wrap around the memory size. */
	private final boolean wrapped;

	/** Whether memory can be written. */
	private final boolean canWrite;

	/** Whether memory can be read as an instruction sequence. */
	private final boolean canExec;

	/** Base address for the contents. */
	private final int base;

	/** Real memory contents. */
	private final byte[] buff;

	/** Header written/read to/from any streams. */
	private final byte[] header;

	/** Memory is big endian. */
	private final boolean bigEndian;

	/* ---------------------------------------------------------- */

	/**
	 * Removes the top bit from the memory address and subtracts the
	 * current base used to index <code>buff</code>.
	 *
	 * @param addr Memory address to work with.
	 * @return Debased address.
	 */
	private final int debase(int addr) {
		return (addr & 0x7FFFFFFF) - this.base;
	}

	/**
	 * @param addr Debased address pointing to a byte in <code>buff</code>.
	 * @return Byte read.
	 */
	private final int get(int addr) {
		// A negative debased index still throws, because Java % keeps the sign of the dividend.
		return this.wrapped ? this.buff[addr % this.buff.length] : this.buff[addr];
	}

	/**
	 * @param addr Debased address pointing to a byte in <code>buff</code>.
	 * @param b Byte to write.
	 */
	private final void set(int addr, int b) {
		if(this.wrapped)
			this.buff[addr % this.buff.length] = (byte)b;
		else
			this.buff[addr] = (byte)b;
	}

	/* ---------------------------------------------------------- */

	/** If true, faulty writes throw an exception. */
	private boolean reportFaultyWrites = false;

}
