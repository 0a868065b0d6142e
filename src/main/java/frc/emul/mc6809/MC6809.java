package frc.emul.mc6809;

import frc.emul.api.Execution;
import frc.emul.api.IAddressBinder;
import frc.emul.api.ILogger;
import frc.emul.api.IMemory;
import frc.emul.api.IRawCPU;
import frc.emul.api.ISimulator;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Motorola MC6809: its registers, its instruction set and the simulator that executes it.
 * <p>Use: setMemory(), initialise(), reset(), then step() for each instruction.</p>
 */
public class MC6809 implements IRawCPU
{
	/**
	 * Traces every execution state, not only the interrupt ones (see MC6809Sim).
	 */
	public static boolean VERY_DEBUG_TRACE_STATES = false;

	/**
	 * Registers in the order save() writes them.
	 */
	private static final Operand[] SAVED_REGS = { Operand.REG_A, Operand.REG_B, Operand.REG_CC, Operand.REG_DP, Operand.REG_X, Operand.REG_Y, Operand.REG_U, Operand.REG_S, Operand.REG_PC };

	private final Regs regs;
	private final MC6809Sim sim;
	private final Instructions instructions;
	private final ILogger logger;

	private IMemory mem;
	private IAddressBinder binder;
	private long cycles;

	/**
	 * @param mhz
	 *            the clock frequency in MHz; the engine paces the CPU by its cycle count
	 * @param undocumented
	 *            true to execute the undocumented opcodes too
	 */
	public MC6809(float mhz, boolean undocumented)
	{
		this.regs = new Regs();
		// The simulator gets this CPU, so it can read the registers and memory and call
		// advanceCycles().
		this.sim = new MC6809Sim(this);
		this.instructions = new Instructions(MC6809Sim.class, undocumented);
		this.logger = msg -> System.out.println(msg);
	}

	public Regs getRegisters()
	{
		return regs;
	}

	/**
	 * Hands the registers, the memory and the address binder to the simulator; call it after
	 * setMemory().
	 */
	public void initialise()
	{
		// The binder comes from setMemory(), so setMemory() must come first.
		sim.initialise(binder);
	}

	public void reset()
	{
		sim.reset();
	}

	public Exception getLastError()
	{
		return sim.getLastError();
	}

	/**
	 * Package-private: only classes of this package add the cycles spent.
	 */
	void advanceCycles(int count)
	{
		cycles += count;
	}

	@Override
	public void setMemory(IMemory raw, IAddressBinder binder)
	{
		this.mem = raw;
		this.binder = binder;
	}

	@Override
	public IMemory getMemory()
	{
		return mem;
	}

	@Override
	public ILogger getLogger()
	{
		return logger;
	}

	@Override
	public ISimulator getSimulator()
	{
		return sim;
	}

	@Override
	public int getCurrentPC()
	{
		return regs.PC();
	}

	@Override
	public long getCycles()
	{
		return cycles;
	}

	@Override
	public Execution step()
	{
		// Decodes the instruction at the current PC, then executes it.
		return sim.execute(instructions.fetch(mem, regs.PC()));
	}

	@Override
	public boolean save(DataOutputStream os, boolean allDevices) throws IOException
	{
		// Nine 16-bit words (18 bytes), then the 8-byte cycle count, then the simulator's state;
		// load() must read them back in this same order.
		for (Operand op : SAVED_REGS)
			os.writeShort(regs.getRegU(op));
		os.writeLong(cycles);
		return sim.save(os, allDevices);
	}

	@Override
	public boolean load(DataInputStream is, boolean allDevices) throws IOException
	{
		for (Operand op : SAVED_REGS)
			regs.setReg(op, is.readUnsignedShort());
		cycles = is.readLong();
		return sim.load(is, allDevices);
	}
}
