package frc.emul.vectrex.debug;

import frc.emul.api.IMemory;
import frc.emul.mc6809.MC6809;
import frc.emul.mc6809.Regs;

/**
 * Back-tracer recorder: keeps, in a ring, the CPU state before each of the last SIZE executed
 * instructions: the registers, the code bytes at PC and the bytes on top of the S stack.
 */
public class TraceRecorder
{
	/** Number of instructions kept. */
	public static final int SIZE = 256;

	/** Code bytes kept: the longest 6809 instruction. */
	static final int CODE_LEN = 5;

	/** Stack bytes kept. */
	static final int STACK_LEN = 12;

	/** Recorded states, reused in turn. */
	private final Entry[] ring = new Entry[SIZE];

	/** Index of the entry the next record goes to. */
	private int next;

	/** Number of entries recorded so far, up to SIZE. */
	private int count;

	public TraceRecorder()
	{
		// The entries are created once and overwritten in turn, so recording never allocates.
		for (int i = SIZE; --i >= 0; )
			ring[i] = new Entry();
	}

	/**
	 * Records the state the CPU is in after an instruction, that is before the next one.
	 */
	public void addTrace(MC6809 cpu)
	{
		// Overwrites the oldest entry once the ring is full.
		ring[next].record(cpu);
		next = (next + 1) % SIZE;
		if (count < SIZE)
			count++;
	}

	/**
	 * Number of entries recorded, up to SIZE.
	 */
	public int getCount()
	{
		return count;
	}

	/**
	 * Gets a recorded entry, 0 being the oldest one kept.
	 */
	public Entry getEntry(int index)
	{
		// Adding SIZE keeps the sum non-negative. With a full ring and next = 10, index 0 is
		// ring[10]; with count = 3 and next = 3, index 0 is ring[0]. Index must be below count.
		return ring[(next - count + index + SIZE) % SIZE];
	}

	/**
	 * One recorded state.
	 */
	public static class Entry
	{
		private final Regs regs = new Regs();
		final byte[] code = new byte[CODE_LEN];
		final byte[] stack = new byte[STACK_LEN];

		private void record(MC6809 cpu)
		{
			final IMemory mem = cpu.getMemory();
			// The registers are copied because the CPU's own Regs keeps changing.
			regs.copy(cpu.getRegisters());
			read(mem, regs.PC(), code);
			read(mem, regs.S(), stack);
		}

		/**
		 * Copies memory bytes; unreadable ones (the VIA registers, whose reads have side effects)
		 * are recorded as 0.
		 */
		private static void read(IMemory mem, int addr, byte[] bytes)
		{
			for (int i = 0; i < bytes.length; i++)
			{
				// Addresses wrap at 16 bits: S = $FFFE reads $FFFE, $FFFF, $0000 and so on.
				final int a = (addr + i) & 0xFFFF;
				// Bytes that canRead() refuses are recorded as 0.
				bytes[i] = (byte) (mem.canRead(a, 1) ? mem.readU8(a) : 0);
			}
		}

		public Regs getRegs()
		{
			return regs;
		}
	}
}
