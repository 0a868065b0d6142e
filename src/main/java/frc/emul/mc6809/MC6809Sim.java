/*
 * Runs an MC6809 processor one decoded instruction at a time against the registers and memory
 * taken from the owning MC6809 in initialise, which must be called before execute. Each execute
 * call first checks the RESET line, then the NMI, FIRQ and IRQ lines, then any SYNC or CWAI wait,
 * and only then runs the instruction's handler. Handlers fetch their operands by reading at PC and
 * moving it forward. They add extra cycles to a shared counter that execute passes to the
 * processor when the instruction ends. Only the wait flags and interrupt lines are written by save
 * and read by load, in the same order.
 */
package frc.emul.mc6809;

import frc.emul.api.Execution;
import frc.emul.api.IAddressBinder;
import frc.emul.api.IInstruction;
import frc.emul.api.IMemory;
import frc.emul.api.ISimulator;
import frc.emul.mc6809.dasm.DasmCore;
import frc.emul.util.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.InvalidParameterException;

/**
 * Low level implementation of Motorola MC6809
 */
public class MC6809Sim
implements ISimulator
{
	private static final boolean DEBUG = true;
	/**
	 * The three public non-final flags can be switched at run time to turn on disassembly and
	 * cycle tracing; the final flags ANDed with false stay false.
	 */
	public static boolean DEBUG_TRACE_ENTER = false;
	public static boolean DEBUG_TRACE_CYCLES = false;
	private static final boolean DEBUG_TRACE_LEAVE = DEBUG && false;
	private static final boolean DEBUG_TRACE_STATES = DEBUG && false;
	public static boolean DEBUG_FLEXEMU_DASM = DEBUG && false;

	private static final byte[] HEADER = "".getBytes();

	private enum BitshiftOperation { ASR, LSR, LSL, ROR, ROL }
	private enum BitmaskOperation { AND, OR, EOR }

	/**
	 * Index i holds the register that postbyte bit (7 - i) selects in PSH and PUL, so PC sits in
	 * the highest stack slot. The U-stack table puts S where the S-stack table puts U.
	 */
	public static final Operand[] STACK_S_REGS = { Operand.REG_PC, Operand.REG_U, Operand.REG_Y, Operand.REG_X, Operand.REG_DP, Operand.REG_B, Operand.REG_A, Operand.REG_CC };
	public static final Operand[] STACK_U_REGS = { Operand.REG_PC, Operand.REG_S, Operand.REG_Y, Operand.REG_X, Operand.REG_DP, Operand.REG_B, Operand.REG_A, Operand.REG_CC };

	/**
	 * Empty argument array handed to every handler invoke, since handlers take no parameters.
	 */
	private static final Object[] EXEC_ARGS = new Object[0];

	/**
	 * Each vector address holds the 16-bit handler address that readU16 loads into PC.
	 */
	private static final int VECTOR_SWI3 = 0xFFF2;
	private static final int VECTOR_SWI2 = 0xFFF4;
	private static final int VECTOR_FIRQ = 0xFFF6;
	private static final int VECTOR_IRQ = 0xFFF8;
	private static final int VECTOR_SWI = 0xFFFA;
	private static final int VECTOR_NMI = 0xFFFC;
	private static final int VECTOR_RESET = 0xFFFE;

	/* NOTE: transient fields are not saved, don't add non-transient fields in MC6809Sim without save/load support */

	private final transient MC6809 proc;
	private transient DasmCore dasm;
	private transient IMemory mem;
	private transient Regs regs;
	/**
	 * Shared state for one execute call: handlers read the decoded instruction here, and add to
	 * cycles as addressing modes or pushes cost more.
	 */
	private transient Instruction inst; // current instruction
	private transient int cycles;
	private transient Execution outcome;
	private transient Exception lastError;

	/**
	 * These six flags are the only persisted state. save and load handle them in this exact order,
	 * so a new flag must be added at the same position in both.
	 */
	private boolean sync; // true when a SYNC instruction has been encountered and is currently waiting for an interrupt
	private boolean cwai; // true when a CWAI instruction has been encountered and is currently waiting for an interrupt
	private boolean reset;
	private boolean nmi;
	private boolean firq;
	private boolean irq;
	

	MC6809Sim(MC6809 proc)
	{
		this.proc = proc;
	}

	@Override
	public void initialise(IAddressBinder addressBinder)
	{
		this.regs = this.proc.getRegisters();
		this.mem = this.proc.getMemory();
		this.dasm = new DasmCore(this.mem, this.regs, addressBinder);
	}

	@Override
	public void setLineNMI(boolean state)
	{
		this.nmi = state;
	}

	@Override
	public void setLineFIRQ(boolean state)
	{
		this.firq = state;
	}

	@Override
	public void setLineIRQ(boolean state)
	{
		this.irq = state;
	}

	@Override
	public void setLineRESET(boolean state)
	{
		this.reset = state;
	}

	@Override
	public synchronized void reset()
	{
		_RESET();
	}

	@Override
	public void clearPendingStates()
	{
		this.firq = false;
		this.irq = false;
		this.nmi = false;

		this.sync = false;
		this.cwai = false;

		this.reset = false;
	}

	/**
	 * Priority is RESET, then a taken interrupt, then a SYNC or CWAI wait, then normal execution.
	 * A masked FIRQ or IRQ returns NORMAL from processPendingInterrupts and falls through. If SYNC
	 * was waiting it has already been cleared, so the instruction runs.
	 */
	@Override
	public synchronized Execution execute(IInstruction instruction)
	{
		if (this.reset)
		{
			this.reset();
			return Execution.RESET;
		}

		if (this.nmi | this.irq | this.firq)
		{
			final Execution exec = this.processPendingInterrupts();
			if (exec != Execution.NORMAL)
			{
				this.proc.advanceCycles(this.cycles);
				return exec;
			}
		}

		if (this.sync | this.cwai)
		{
			// While waiting, each call costs one cycle and runs nothing; only an interrupt or
			// reset ends the wait.
			this.proc.advanceCycles(1);
			return this.sync ? Execution.SYNC : Execution.CWAI;
		}

		// normal case : instruction is fetched, and pc is moved to next instruction
		if (instruction == null) {
			this.lastError = null;
			return Execution.ILLEGAL;
		}

		final Instruction inst = (Instruction) instruction;
		final int pc = regs.PC();
		this.inst = inst;
		this.cycles = inst.getBaseCycles();
		this.outcome = Execution.NORMAL;

		TRACE_ENTER(); // DEBUG

		// Skips the opcode bytes (one for page 0, two for a prefixed opcode) so handlers find
		// their operands at PC.
		this.regs.advancePC(inst.isPage0() ? 1 : 2);

		try
		{
			inst.execMethod.invoke(this, EXEC_ARGS);
		}
		catch (final Exception e)
		{
			// On failure PC is put back to the opcode address and no cycles are counted, so the
			// faulting instruction can be examined again.
			this.lastError = new RuntimeException("Error while executing "+inst.getName()+" instruction at "+Utils.hex(4, pc), e);
			this.regs.setPC(pc);
			return Execution.FATAL_ERR;
		}

		this.proc.advanceCycles(this.cycles);

		TRACE_CYCLES(); // DEBUG
		TRACE_LEAVE(); // DEBUG
		TRACE_STATES(this.outcome); // DEBUG

		return this.outcome;
	}

	@Override
	public Exception getLastError() {
		return this.lastError;
	}

	/**
	 * cycles is zeroed so the chosen handler's count is the push size plus the 7 it adds. The NMI
	 * line is tested first and is never masked; FIRQ is checked before IRQ.
	 */
	private Execution processPendingInterrupts()
	{
		this.cycles = 0;
		if (this.nmi)
		{
			this.processNMI();
			return Execution.NMI;
		}

		if (this.firq && this.processFIRQ())
			return Execution.FIRQ;

		if (this.irq && this.processIRQ())
			return Execution.IRQ;

		return Execution.NORMAL;
	}

	private void processNMI()
	{
		int cc = this.regs.CC();
		if (!this.cwai)
		{
			cc |= 0x80;
			this.regs.setCC(cc);
			this.cycles += this.impl_PSH(Operand.REG_S, 0xFF);
		}
		cc |= 0x50;
		this.regs.setCC(cc);
		this.regs.setPC(this.mem.readU16(VECTOR_NMI));
		this.sync = false;
		this.cwai = false;
		this.nmi = false;
		this.cycles += 7;
	}

	/**
	 * With F set the line stays pending and false is returned, though any SYNC wait has already
	 * ended. Only PC and CC (mask 0x81) are pushed, and E is cleared first so RTI pulls just those
	 * two.
	 */
	private boolean processFIRQ()
	{
		this.sync = false;
		int cc = this.regs.CC();
		if ((0x40 & cc) != 0)
			return false;
		
		if (!this.cwai)
		{
			cc &= ~0x80;
			this.regs.setCC(cc);
			this.cycles += this.impl_PSH(Operand.REG_S, 0x81);
		}
		cc |= 0x50;
		this.regs.setCC(cc);
		this.regs.setPC(this.mem.readU16(VECTOR_FIRQ));
		this.cwai = false;
		this.firq = false;
		this.cycles += 7;
		return true;
	}

	private boolean processIRQ()
	{
		this.sync = false;
		int cc = this.regs.CC();
		if ((0x10 & cc) != 0)
			return false;
		
		if (!this.cwai)
		{
			cc |= 0x80;
			this.regs.setCC(cc);
			this.cycles += this.impl_PSH(Operand.REG_S, 0xFF);
		}
		cc |= 0x10;
		this.regs.setCC(cc);
		this.regs.setPC(this.mem.readU16(VECTOR_IRQ));
		this.cwai = false;
		this.irq = false;
		this.cycles += 7;
		return true;
	}

	/*
	 * Logic - detail
	 */

	public void _ABX()
	{
		this.regs.setX(this.regs.X() + this.regs.B());
	}

	public void _ADC()
	{
		this.impl_ADD_SUB(true, true, true);
	}

	public void _ADD()
	{
		this.impl_ADD_SUB(true, true, false);
	}

	public void _AND()
	{
		this.impl_BITMASK(BitmaskOperation.AND);
	}

	public void _ASR()
	{
		this.impl_BITSHIFT(BitshiftOperation.ASR);
	}

	/**
	 * The operand is read as a signed byte, so the Z and N tests mask the result to its low 8
	 * bits.
	 */
	public void _BIT()
	{
		final int lhs = this.regs.getRegS(this.inst.getOp());
		// TODO isTargetReg8()
		final int rhs =
			this.inst.getMode() == Mode.IMMEDIATE ?
					this.fetchS8() :
					this.mem.readS8(this.decodeEffectiveAddress());

		final int diff = lhs&rhs;

		this.regs.setCCZ((0xFF&diff)==0);
		this.regs.setCCN((0x80&diff)!=0);
		this.regs.setCCV(false);
	}

	public void _BSR()
	{
		// works both for bytes and words : relative addressing, so no need "signExtend7bits" or anything of this kind
		final int dpl = (this.inst.getMode() == Mode.RELATIVE8) ? this.fetchS8() : this.fetchS16();
		this.impl_JSR(this.regs.PC() + dpl);
	}

	/**
	 * Long relative branches are available on the 6809 == branch here based on 8/16bits operand
	 * 
	 * @see MC6809Sim#evalCondition(Instruction, int)
	 */
	public void _Bxx()
	{
		// works both for bytes and words : relative addressing, so no need "signExtend7bits" or anything of this kind
		final int dpl = (this.inst.getMode() == Mode.RELATIVE8) ? this.fetchS8() : this.fetchS16();
		final int cc = this.regs.CC();

		if (evalCondition(this.inst, cc))
		{
			if (this.inst.isPage1())
				this.cycles += 1; // 6 cycles instead of 5 for taken LBranches
			// dpl was fetched signed, so a negative offset moves PC backwards. Example: PC 0x1002
			// after the operand with dpl -4 gives 0x0FFE.
			this.regs.advancePC(dpl);
		}
	}
	
	/**
	 * Maps the low opcode byte to a test on CC bits C=0x01, V=0x02, Z=0x04, N=0x08. For the signed
	 * tests, masking with 0x0A keeps N and V; 0x00 or 0x0A means N equals V. Example: BGE with N=1
	 * and V=1 is taken.
	 */
	public static final boolean evalCondition(Instruction inst, int CC)
	{
		// long branches share the low opcode byte with their short form
		switch (inst.getOpcode() & 0xFF)
		{
			case 0x16: case 0x20: // LBRA, BRA
				return true;
			case 0x21: // BRN, LBRN
				return false;
			case 0x22: // BHI, LBHI
				return (CC&0x05) == 0;
			case 0x23: // BLS, LBLS
				return (CC&0x05) != 0;
			case 0x24: // BHS, LBHS
				return (CC&0x01) == 0;
			case 0x25: // BLO, LBLO
				return (CC&0x01) != 0;
			case 0x26: // BNE, LBNE
				return (CC&0x04) == 0;
			case 0x27: // BEQ, LBEQ
				return (CC&0x04) != 0;
			case 0x28: // BVC, LBVC
				return (CC&0x02) == 0;
			case 0x29: // BVS, LBVS
				return (CC&0x02) != 0;
			case 0x2A: // BPL, LBPL
				return (CC&0x08) == 0;
			case 0x2B: // BMI, LBMI
				return (CC&0x08) != 0;
			case 0x2C: // BGE, LBGE
				switch (CC & 0x0A)
				{
					case 0x0A: // N1 V1
					case 0x00: // N0 V0
						// N ^ V = 0 > no overflow
						return true;
				}
				return false;
			case 0x2D: // BLT, LBLT
				switch (CC & 0x0A)
				{
					case 0x0A: // N1 V1
					case 0x00: // N0 V0
						// N ^ V = 0 > no overflow
						return false;
				}
				return true;
			case 0x2E: // BGT, LBGT
				switch (CC & 0x0A)
				{
					case 0x00: // N0 V0
					case 0x0A: // N1 V1
						// N ^ V = 0 > no overflow
						return ((CC&0x04) == 0); // Z = 0
				}
				return false;
			case 0x2F: // BLE, LBLE
				switch (CC & 0x0A)
				{
					case 0x00: // N0 V0
					case 0x0A: // N1 V1
						// N ^ V = 0 > no overflow
						return ((CC&0x04) != 0); // Z = 1
				}
				return true;
		}

		// Reached by any low opcode byte outside 0x16 and 0x20 to 0x2F.
		throw new RuntimeException("Unsupported branch condition : %"+Utils.hex(2, inst.getOpcode()));
	}

	public void _CLR()
	{
		if (this.inst.getMode() == Mode.IMPLIED)
			this.regs.setReg(this.inst.getOp(), 0);
		else
		{
			final int addr = this.decodeEffectiveAddress();
			this.mem.write8(addr, 0);
		}

		// N=0 V=0 C=0 Z=1, upper bits unmodified : CC = (CC & 0b11110000) | 0b0100
		this.regs.setCC((0xF0 & this.regs.CC()) | 0x04);
	}

	public void _CMP()
	{
		this.impl_ADD_SUB(false, false, false);
	}

	/**
	 * The result is stored back, and flags are taken from its low byte. C is always set.
	 */
	public void _COM()
	{
		int value;
		if (this.inst.getMode() == Mode.IMPLIED)
		{
			final Operand op = this.inst.getOp();
			value = ~this.regs.getRegS(op);
			this.regs.setReg(op, value);
		}
		else
		{
			final int addr = this.decodeEffectiveAddress();
			value = ~this.mem.readS8(addr);
			this.mem.write8(addr, value);
		}

		this.regs.setCCZ((0xFF&value)==0);
		this.regs.setCCN((0x80&value)!=0);
		this.regs.setCCV(false);
		this.regs.setCCC(true);
	}

	/**
	 * The wait flag is set before the push. The immediate mask is ANDed into CC with E forced on,
	 * and all registers are pushed. A later interrupt then skips its own push and only loads its
	 * vector.
	 */
	public void _CWAI()
	{
		this.cwai = true;
		final int cc = this.fetchU8();
		this.regs.setCC((this.regs.CC() & cc) | 0x80); // mask, then set Entire bit: RTI restores the masked CC
		this.impl_PSH(Operand.REG_S, 0xFF);
	}
	
	/**
	 * The upper-nibble test sees A after any low-nibble adjustment. Example: A=0x0A with H=0 and
	 * C=0 becomes 0x10, and 0x10 is not above 0x90, so the result is 0x10. C stays set once set.
	 */
	public void _DAA()
	{
		int a = this.regs.A();

		if (this.regs.CCH() || (a&0x0F)>0x09)
			a += 0x06;

		if (this.regs.CCC() || (a&0xF0)>0x90)
			a += 0x60;

		this.regs.setA(a);

		this.regs.setCCC(this.regs.CCC() || a>0xFF);
		this.regs.setCCZ((a&0xFF)==0);
		this.regs.setCCN((a&0x80)!=0);
	}

	public void _DEC()
	{
		this.impl_DEC_INC(-1);
	}

	public void _EOR()
	{
		this.impl_BITMASK(BitmaskOperation.EOR);
	}

	/**
	 * Both values are read before either is written, so the swap needs no temporary. Code 0x0F and
	 * unused codes read as 0xFFFF, and a write to them is dropped.
	 */
	public void _EXG()
	{
		final int postbyte = this.fetchU8();
		final Operand lhs = decodeEXG(postbyte, true);
		final Operand rhs = decodeEXG(postbyte, false);
		final int l = (lhs == Operand.CONSTANT) ? 0xFFFF : this.regs.getReg16(lhs, 0xFF00);
		final int r = (rhs == Operand.CONSTANT) ? 0xFFFF : this.regs.getReg16(rhs, 0xFF00);
		
		if (lhs != Operand.CONSTANT)
			this.regs.setReg(lhs, r);
		if (rhs != Operand.CONSTANT)
			this.regs.setReg(rhs, l);
	}

	public void _INC()
	{
		this.impl_DEC_INC(1);
	}

	public void _JMP()
	{
		final int dst = this.decodeEffectiveAddress();
		this.regs.setPC(dst);
	}

	public void _JSR()
	{
		this.impl_JSR(this.decodeEffectiveAddress());
	}

	/**
	 * The value is read signed (8 or 16 bits by target size), so N is simply reg < 0.
	 */
	public void _LD()
	{
		final Operand op = this.inst.getOp();
		final int ind;
		final int reg;
		
		if (this.inst.getMode() == Mode.IMMEDIATE)
			reg = this.fetchImmediateS();
		else
		{
			ind = this.decodeEffectiveAddress();
			reg = this.inst.isTargetReg8() ? this.mem.readS8(ind) : this.mem.readS16(ind);
		}

		this.regs.setReg(op, reg);

		// N=1 if value is negative
		// Z=1 if value is 0
		// V=0
		this.regs.setCCN(reg < 0);
		this.regs.setCCZ(reg == 0);
		this.regs.setCCV(false);
	}

	public void _LEA()
	{
		final Operand op = this.inst.getOp();
		final int ea = this.decodeEffectiveAddress();
		this.regs.setReg(op, ea);

		// Only LEAX and LEAY touch Z; LEAU and LEAS leave CC unchanged.
		if ((op==Operand.REG_X) || (op==Operand.REG_Y))
			this.regs.setCCZ(ea==0);
	}

	public void _LSL()
	{
		this.impl_BITSHIFT(BitshiftOperation.LSL);
	}

	public void _LSR()
	{
		this.impl_BITSHIFT(BitshiftOperation.LSR);
	}

	/**
	 * C takes bit 7 of the 16-bit product, which is left in D. Example: 0x0C * 0x0B = 0x0084 sets
	 * C.
	 */
	public void _MUL()
	{
		final int val = this.regs.A() * this.regs.B();
		this.regs.setD(val);

		this.regs.setCCZ(val==0);
		this.regs.setCCC((0x80&val)!=0);
	}

	/**
	 * impl_SUB8(0, value, 0) sets N, Z, V and C as for 0 minus the operand. The low byte of the
	 * result is written back.
	 */
	public void _NEG()
	{
		if (this.inst.getMode() == Mode.IMPLIED)
		{
			final Operand op = this.inst.getOp();
			final int value = this.regs.getRegU(op);
			final int res = this.impl_SUB8(0, value, 0);
			this.regs.setReg(op, res);
		}
		else
		{
			final int addr = this.decodeEffectiveAddress();
			final int value = this.mem.readU8(addr);
			final int res = this.impl_SUB8(0, value, 0);
			this.mem.write8(addr, res);
		}
	}

	/**
	 * Runs COM when C is set and NEG otherwise.
	 */
	public void _NEGCOM()
	{
		if (this.regs.CCC())
			this._COM();
		else
			this._NEG();
	}

	public void _NOP()
	{
	}

	public void _OR()
	{
		this.impl_BITMASK(BitmaskOperation.OR);
	}

	/**
	 * The postbyte picks the registers and the pushed byte count is added to the cycles.
	 */
	public void _PSH()
	{
		final int opRegs = this.fetchU8();
		this.cycles += this.impl_PSH(this.inst.getOp(), opRegs);
	}

	public void _PUL()
	{
		final int opRegs = this.fetchU8();
		this.cycles += this.impl_PUL(this.inst.getOp(), opRegs);
	}
	
	/**
	 * Also used by reset() and by a raised RESET line. clearPendingStates also drops the interrupt
	 * lines and the RESET line itself.
	 */
	public void _RESET()
	{
		// RESET: any CWAI or SYNC state is exited, interrupts are masked (I=1, F=1),
		// the direct page register is cleared and PC is loaded from the reset vector.
		// CC register is reset to 01010000b

		this.regs.setCC(0b01010000);
		this.regs.setDP(0);
		this.regs.setPC(this.mem.readU16(VECTOR_RESET));

		this.clearPendingStates();
		this.outcome = Execution.RESET;
	}

	public void _ROL()
	{
		this.impl_BITSHIFT(BitshiftOperation.ROL);
	}

	public void _ROR()
	{
		this.impl_BITSHIFT(BitshiftOperation.ROR);
	}

	public void _RTI()
	{
		/*
		* Section 6.3 IRQ and FIRQ interrupts
		* An RTI instruction must be the last executable instruction in the service routine. The return
		* address is pulled from the stack and the next instruction is fetched from that point. If the E bit,
		* in the returned CONDITION CODE byte is set,
		* the entire register set is pulled from the stack; otherwise only the CONDITION CODE byte is
		* pulled and the rest of the registers are not affected.
		*/

		this.impl_PUL(Operand.REG_S, 0x01);
		if (this.regs.CCE())
		{
			this.impl_PUL(Operand.REG_S, 0xFE);
			this.cycles = 15;
		}
		else
		{
			this.impl_RTS();
			this.cycles = 6;
		}
	}

	public void _RTS()
	{
		this.impl_RTS();
	}

	public void _SBC()
	{
		this.impl_ADD_SUB(false, true, true);
	}

	/**
	 * B is compared with 0x7F as an unsigned byte. A becomes 0xFF when B is negative and 0x00
	 * otherwise, and Z reflects B alone.
	 */
	public void _SEX()
	{
		final int b = this.regs.B();
		final boolean neg = b > 0x7F;

		this.regs.setA(neg ? 0xFF : 0x00);

		this.regs.setCCN(neg);
		this.regs.setCCZ(b == 0x00);
	}

	/**
	 * The register is read signed, so N is reg < 0 for both sizes; an 8-bit target is stored with
	 * write8, a 16-bit one with write16.
	 */
	public void _ST()
	{
		final int addr = this.decodeEffectiveAddress();
		final int reg = this.regs.getRegS(this.inst.getOp());

		if (this.inst.isTargetReg8())
			this.mem.write8(addr, reg);
		else
			this.mem.write16(addr, reg);

		this.regs.setCCN(reg < 0);
		this.regs.setCCZ(reg == 0x00);
		this.regs.setCCV(false);
	}

	public void _SUB()
	{
		this.impl_ADD_SUB(false, true, false);
	}

	public void _SWI()
	{
		this.regs.setCCE(true);
		this.impl_PSH(Operand.REG_S, 0xFF);
		this.regs.setCCI(true);
		this.regs.setCCF(true);
		this.regs.setPC(this.mem.readU16(VECTOR_SWI));
	}

	/**
	 * A page-1 opcode goes to the SWI2 vector, any other to SWI3. CC masks are left as they are.
	 */
	public void _SWIx()
	{
		this.regs.setCCE(true);
		this.impl_PSH(Operand.REG_S, 0xFF);

		// warning: For the 6809, we don't mask interrupts

		this.regs.setPC(this.mem.readU16(this.inst.isPage1() ? VECTOR_SWI2 : VECTOR_SWI3));
	}

	/**
	 * Only the flag is set; execute returns SYNC on each call until an interrupt clears it.
	 */
	public void _SYNC()
	{
		this.sync = true;
	}

	/**
	 * The low nibble names the destination and the high nibble the source; a constant destination
	 * makes the transfer do nothing. Example: postbyte 0x12 copies X into Y.
	 */
	public void _TFR()
	{
		final int postbyte = this.fetchU8();
		final Operand rhs = this.decodeEXG(postbyte, false);
		if (rhs == Operand.CONSTANT)
			return;

		final Operand lhs = this.decodeEXG(postbyte, true);
		if (lhs == Operand.CONSTANT)
			this.regs.setReg(rhs, 0xFFFF);
		else
			this.regs.setReg(rhs, this.regs.getReg16(lhs, 0xFF00));
	}

	public void _TST()
	{
		final int reg;
		if (this.inst.getMode() == Mode.IMPLIED)
			reg = this.regs.getRegS(this.inst.getOp());
		else
		{
			final int addr = this.decodeEffectiveAddress();
			reg = this.mem.readS8(addr);
		}

		this.regs.setCCN(reg < 0);
		this.regs.setCCZ(reg == 0x00);

		this.regs.setCCV(false);
	}

	/*
	 * Implementation - details
	 */
	
	protected final void impl_RTS()
	{
		// PC is read from stack[S], then S += 2
		final int addr = this.regs.S();
		this.regs.setPC(this.mem.readU16(addr));
		this.regs.setS(addr + 2);
	}

	/**
	 * Stores the current PC, already past the operand bytes, two below S and then jumps.
	 */
	protected final void impl_JSR(int dest)
	{
		// push return address on S stack
		final int addr = this.regs.S() - 2;
		this.mem.write16(addr, this.regs.PC());
		this.regs.setS(addr);
		this.regs.setPC(dest);
	}

	/**
	 * Reverse of impl_PSH: bit 0 (CC) is read first from the lowest address and bit 7 (PC) last.
	 * The stack pointer is written once at the end. Returns the bytes pulled, as cycles.
	 */
	protected final int impl_PUL(Operand target, int opRegs)
	{
		final Operand[] REGS = (target==Operand.REG_U) ? STACK_U_REGS : STACK_S_REGS;

		int addr = this.regs.getRegU(target);
		int count = 0;
		for (int rI=8, mask=0x01; --rI>=0; mask <<= 1)
			if ((opRegs&mask) != 0)
			{
				if (Regs.isReg8Bits(REGS[rI]))
				{
					++count;
					this.regs.setReg(REGS[rI], this.mem.readS8(addr++));
				}
				else
				{
					this.regs.setReg(REGS[rI], this.mem.readS16(addr));
					count += 2;
					addr+= 2;
				}
			}

		this.regs.setReg(target, addr);
		return count;
	}

	/**
	 * Pushes the registers selected by <i>opRegs</i>, bit 7 to bit 0 being
	 * <i>PC, U/S, Y, X, DP, B, A, CC</i>; the stack pointer is decremented before each store.
	 * 
	 * @return the number of bytes pushed
	 */
	protected final int impl_PSH(Operand target, int opRegs)
	{
		final Operand[] REGS = (target==Operand.REG_U) ? STACK_U_REGS : STACK_S_REGS;

		int addr = this.regs.getRegU(target);
		int count = 0;
		for (int rI=0, mask=0x80; mask != 0x00; ++rI, mask >>= 1)
			if ((opRegs&mask) != 0)
			{
				final Operand reg = REGS[rI];
				if (Regs.isReg8Bits(reg))
				{
					++count;
					this.mem.write8(--addr, this.regs.getRegS(reg));
				}
				else
				{
					count += 2;
					addr -= 2;
					this.mem.write16(addr, this.regs.getRegS(reg));
				}
			}

		this.regs.setReg(target, addr);
		return count;
	}

	/**
	 * V is set when the signed 8-bit result leaves -128..127. Example: 0x7F + 1 gives 128, which
	 * differs from (byte)128 = -128.
	 */
	protected void impl_DEC_INC(final int delta)
	{
		int res;
		final boolean isReg = (this.inst.getMode() == Mode.IMPLIED);
		if (isReg)
		{
			final Operand op = this.inst.getOp();
			res = this.regs.getRegS(op) + delta;
			this.regs.setReg(op, res);
		}
		else
		{
			final int addr = this.decodeEffectiveAddress();
			res = this.mem.readS8(addr) + delta;
			this.mem.write8(addr, res);
		}
		
		this.regs.setCCZ((res & 0xFF) == 0);
		this.regs.setCCN((res & 0x80) != 0);
		this.regs.setCCV(res != (byte) res);
	}

	/**
	 * add picks ADD or SUB, regTarget keeps the result (false for CMP), and carry adds C as carry
	 * or borrow. Both operands are unsigned, so carries appear above bit 7 or 15. Only the 8-bit
	 * paths use C.
	 */
	protected void impl_ADD_SUB(boolean add, boolean regTarget, boolean carry)
	{
		final Operand reg = this.inst.getOp();
		final boolean is16 = Regs.isReg16Bits(reg);
		final int C = carry && this.regs.CCC() ? 1 : 0;

		final int rhs;
		if (this.inst.getMode() == Mode.IMMEDIATE)
			rhs = is16 ? this.fetchU16() : this.fetchU8();
		else
		{
			final int addr = this.decodeEffectiveAddress();
			rhs = is16 ? this.mem.readU16(addr) : this.mem.readU8(addr);
		}

		final int lhs = this.regs.getRegU(reg);
		final int diff;
		if (add)
			diff = is16 ? this.impl_ADD16(lhs, rhs) : this.impl_ADD8(lhs, rhs, C);
		else
			diff = is16 ? this.impl_SUB16(lhs, rhs) : this.impl_SUB8(lhs, rhs, C);

		if (regTarget)
			this.regs.setReg(reg, diff);
	}

	/**
	 * C is any bit above bit 7, meaning a borrow. V is bit 7 of lhs^rhs^diff^(diff>>1). Example:
	 * 0x80 - 0x01 = 0x7F gives 0x81^0x7F^0x3F = 0xC1, so V=1 and C=0.
	 */
	protected final int impl_SUB8(int lhs, int rhs, int borrow)
	{
		final int diff = lhs - rhs - borrow;

		this.regs.setCCZ((0xFF & diff) == 0);
		this.regs.setCCC((0xFF00 & diff) != 0);
		this.regs.setCCN((0x80 & diff)  != 0);
		this.regs.setCCV((0x80 & (lhs ^ rhs ^ diff ^ (diff>>1))) != 0);
		return diff;
	}

	/**
	 * Same flag method as impl_SUB8 at bit 15; C is set by any bit above 0xFFFF, including the
	 * sign bits of a negative difference.
	 */
	protected final int impl_SUB16(int lhs, int rhs)
	{
		final int diff = lhs - rhs;

		this.regs.setCCZ((0xFFFF & diff) == 0);
		this.regs.setCCC((~0xFFFF & diff) != 0);
		this.regs.setCCN((0x8000 & diff)  != 0);
		this.regs.setCCV((0x8000 & (lhs ^ rhs ^ diff ^ (diff>>1))) != 0);
		return diff;
	}

	/**
	 * V first records a carry into bit 7. When there is a carry out, the XOR sets C and flips V,
	 * leaving V = carry-in XOR carry-out. Example: 0xFF + 0x01 gives C=1, V=0, Z=1.
	 */
	protected final int impl_ADD8(int lhs, int rhs, int carry)
	{
		// mask to keep flags E,F,I and setup H,N,Z,V,C
		int ccr = this.regs.CC() & ~0x2F;

		final int diff = lhs + rhs + carry;

		// H == overflow from position 3 (should/can be ignored for most extended operations)
		if (((lhs & 0x0F) + (rhs & 0x0F) + carry) >= 0x10)
			ccr |= 0x20;

		if (((lhs & 0x7F) + (rhs & 0x7F) + carry) >= 0x80)
			ccr |= 0x02;

		if ((diff & 0x80) != 0)
			ccr |= 0x08;

		if ((diff & 0xFF) == 0)
			ccr |= 0x04;

		if (diff > 0xFF)
			ccr ^= 0x03; // toggle C and V

		this.regs.setCC(ccr);
		return diff;
	}

	/**
	 * Same carry-in and carry-out method at bit 15; H is kept as it was.
	 */
	protected final int impl_ADD16(int lhs, int rhs)
	{
		// mask to keep flags E,F,H,I and setup N,Z,V,C
		int ccr = this.regs.CC() & ~0x0F;
		final int diff = lhs + rhs;

		if (((lhs & 0x7FFF) + (rhs & 0x7FFF)) >= 0x8000)
			ccr |= 0x02;

		if ((diff & 0x8000) != 0)
			ccr |= 0x08;

		if ((diff & 0xFFFF) == 0)
			ccr |= 0x04;

		if (diff > 0xFFFF)
			ccr ^= 0x03; // toggle C and V

		this.regs.setCC(ccr);
		return diff;
	}

	/**
	 * With CC as target (ANDCC, ORCC) the result is the new CC, so the flags are not overwritten.
	 */
	protected final void impl_BITMASK(BitmaskOperation op)
	{
		final Operand reg = this.inst.getOp();
		final int mask;
		
		if (this.inst.getMode() == Mode.IMMEDIATE)
			mask = this.fetchS8();
		else
		{
			final int addr = this.decodeEffectiveAddress();
			mask = this.mem.readS8(addr);
		}

		final int res;
		switch (op)
		{
			case AND:
				res = mask & this.regs.getRegS(reg);
				break;
			case EOR:
				res = mask ^ this.regs.getRegS(reg);
				break;
			case OR:
				res = mask | this.regs.getRegS(reg);
				break;
			default:
				throw new UnsupportedOperationException(op.toString());
		}

		this.regs.setReg(reg, res);

		if (reg != Operand.REG_CC)
		{
			this.regs.setCCN((res&0x80)!=0);
			this.regs.setCCZ((res&0xFF)==0);
			this.regs.setCCV(false);
		}
	}

	/**
	 * value is the signed original byte and addr = -1 marks a register target. LSR and ROR mask
	 * bit 7 after the arithmetic shift, so it is refilled with 0 or with the old C.
	 */
	protected final void impl_BITSHIFT(BitshiftOperation op)
	{
		int value, res, addr = -1;
		final boolean regTarget = this.inst.getMode() == Mode.IMPLIED;
		if (regTarget)
			res = value = this.regs.getRegS(this.inst.getOp());
		else
		{
			addr = this.decodeEffectiveAddress();
			res = value = this.mem.readS8(addr);
		}

		switch (op)
		{
			case ASR:
				res >>= 1;
				break;
			case LSR:
				res = (res >> 1) & 0x7F;
				break;
			case LSL:
				res <<= 1;
				break;
			case ROR:
				int C = this.regs.CCC() ? 0x80 : 0;
				res = C | ((res>>1) & 0x7F);
				break;
			case ROL:
				C = this.regs.CCC() ? 0x1 : 0;
				res = (res<<1) | C;
				break;
			default:
				throw new UnsupportedOperationException(op.toString());
		}
		
		if (addr >= 0)
			this.mem.write8(addr, res);
		else
			this.regs.setReg(this.inst.getOp(), res);
	
		// set right shift first, then left shift behavior
		switch (op)
		{
			case ASR:
			case LSR:
			case ROR:
				// right shifts: C = bit 0 shifted out, V unchanged
				this.regs.setCCC((value & 0x1) != 0);
				break;
			case LSL:
			case ROL:
				// A negative original means bit 7 is shifted out into C. V is bit 7 changed
				// between the original and the result.
				this.regs.setCCC(value < 0);
				this.regs.setCCV(((value ^ res) & 0x80) != 0);
				break;
		}
		
		this.regs.setCCN((res & 0x80) != 0);
		this.regs.setCCZ((res & 0xFF) == 0);
	}

	/**
	 * Fetches the operand bytes from PC, adds indexed cycles, and returns a 16-bit address. DIRECT
	 * uses DP as the high byte. Postbyte bit 0x10 marks indirection, which reads the final address
	 * from the computed one.
	 */
	private int decodeEffectiveAddress()
	{
		final Mode mode = this.inst.getMode();
		if (mode == Mode.EXTENDED)
			return this.fetchU16();

		if (mode == Mode.DIRECT)
			return (this.regs.DP() << 8) | this.fetchU8();

		if (mode != Mode.INDEXED)
			throw new RuntimeException("Cannot compute effective address for "+this.inst);

		final int postByte = this.fetchU8();

		// "Extended" indirect : 6809 addressing mode
		if (postByte == 0b10011111)
		{
			this.cycles += 5;
			return this.mem.readU16(this.fetchU16());
		}

		final boolean indirect = (postByte&0x10) != 0;
		int ea, cycles = indirect ? 3 : 0;

		// Matches 0x8C, 0x8D, 0x9C and 0x9D. PC is added after the offset is fetched, so the base
		// is the next instruction.
		if ((postByte&0x8E) == 0x8C)
		{
			// PC relative
			if ((postByte & 0x01) == 0x00)
			{
				ea = this.fetchS8();
				cycles++;
			}
			else
			{
				ea = this.fetchS16();
				cycles += 5;
			}

			this.cycles += cycles;
			ea += this.regs.PC();
			return indirect ? this.mem.readU16(ea) : 0xFFFF&ea;
		}

		
		// Bits 5 and 6 pick the index register.
		final int selected = postByte&0x60;
	
		final Operand REG; switch (selected)
		{
			case 0x00: REG = Operand.REG_X; break;
			case 0x20: REG = Operand.REG_Y; break;
			case 0x40: REG = Operand.REG_U; break;
			case 0x60: REG = Operand.REG_S; break;
			default: throw new IllegalStateException("Dead Code");
		}

		int inc=0, dec=0;
		// Auto increment and decrement. The address is taken before incrementing or after
		// decrementing. Example: ,-X with X=0x2000 uses 0x1FFF and leaves X=0x1FFF.
		if ((postByte&0x8C) == 0x80)
		{
			final int autoMode = postByte&0x1F;
			switch (autoMode)
			{
				case 0b00000: // ,R+
					inc = 1;
					cycles += 2;
					break;
				case 0b00001: // ,R++ or [,R++]
				case 0b10001:
					inc = 2;
					cycles += 3;
					break;
				case 0b00010: // ,-R
					dec = 1;
					cycles += 2;
					break;
				case 0b00011: // ,--R or [,--R]
				case 0b10011:
					dec = 2;
					cycles += 3;
					break;
				default:
					throw new InvalidParameterException("Invalid addressing mode %"+Utils.bin(8, postByte)+" : indirection not allowed for ,R+ or ,-R");
			}
			ea = this.regs.getRegU(REG) - dec;
			this.regs.setReg(REG, ea + inc);
			this.cycles += cycles;
			return indirect ? this.mem.readU16(ea) : 0xFFFF&ea;
		}

		ea = this.regs.getRegS(REG);
		// Bit 4 is the sign of the 5-bit offset. Example: 0x1F with X=0x2000 adds 0xFFFFFFFF (-1)
		// and gives 0x1FFF.
		if (postByte < 0x80)
		{
			// 5 bits signed offset, never indirect
			ea = 0xFFFF & ((postByte&0x1F) >= 0x10 ? ea + (0xFFFFFFF0|(postByte&0x0F)) : ea+(postByte&0x0F));
			this.cycles += 1;
			return ea;
		}

		// Bit 4 (indirect) and bits 5 and 6 (register) are masked out here; they were handled
		// above.
		switch (postByte&0x8F)
		{
			case 0b10000100: // ,R or [,R]
				break;

			case 0b10000101: // B,R or [B,R]
				ea += Utils.extendByte(this.regs.B());
				cycles ++;
				break;

			case 0b10000110: // A,R or [A,R]
				ea += Utils.extendByte(this.regs.A());
				cycles ++;
				break;

			case 0b10001000: // 8 bits ,R or [8 bits ,R]
				ea += this.fetchS8();
				cycles ++;
				break;

			case 0b10001001: // 16 bits ,R or [16 bits ,R]
				ea += this.fetchS16();
				cycles += 4;
				break;

			case 0b10001011: // D,R or [D,R]
				ea += Utils.extendWord(this.regs.D());
				cycles += 4;
				break;

		default:
			throw new RuntimeException("Unsupported indexed addressing mode : %"+Utils.bin(8, postByte));
		}

		this.cycles += cycles;
		return indirect ? this.mem.readU16(ea&0xFFFF) : ea&0xFFFF;
	}

	/**
	 * The high nibble of the postbyte names the source (LHS) and the low nibble the destination.
	 */
	static public final Operand decodeEXG(final int postbyte, final boolean isLHS)
	{
		final int source = isLHS ? (postbyte >> 4) : postbyte;
		switch (source & 0x0F)
		{
			case 0x00: return Operand.REG_D;
			case 0x01: return Operand.REG_X;
			case 0x02: return Operand.REG_Y;
			case 0x03: return Operand.REG_U;
			case 0x04: return Operand.REG_S;
			case 0x05: return Operand.REG_PC;

			// 8 bits registers
			case 0x08: return Operand.REG_A;
			case 0x09: return Operand.REG_B;
			case 0x0A: return Operand.REG_CC;
			case 0x0B: return Operand.REG_DP;

			// constant 0xFFFF
			case 0x0F: return Operand.CONSTANT;
		}

		// unused combinations read as the constant
		return Operand.CONSTANT;
	}

	private final void TRACE_STATES(Execution state)
	{
		if (DEBUG_TRACE_STATES && ((state != Execution.NORMAL) || MC6809.VERY_DEBUG_TRACE_STATES))
		{
			final StringBuffer stb = new StringBuffer();
			stb.append("> ").append(state);
			System.out.println(stb);
		}
	}

	/**
	 * Runs before the opcode is skipped, so the operand address passed to the disassembler is PC
	 * plus the opcode length.
	 */
	private final void TRACE_ENTER()
	{
		if (DEBUG_TRACE_ENTER)
		{
			if (DEBUG_FLEXEMU_DASM)
				System.out.print(this.dasm.DASM_regs(this.inst, this.regs.PC()+this.inst.getOpcodeLen()));
			else
			{
				final StringBuffer res = this.dasm.DASM(this.inst, this.regs.PC()+this.inst.getOpcodeLen());

				System.out.print(Utils.pad(80, ' ', res));
			}

			if (!DEBUG_TRACE_CYCLES)
				System.out.println();
		}
	}

	private final void TRACE_CYCLES()
	{
		if (DEBUG_TRACE_CYCLES)
			System.out.println(" // "+this.cycles+" cycles");
	}

	@SuppressWarnings("unused")
	private final void TRACE_LEAVE()
	{
		if (DEBUG_TRACE_LEAVE && ((this.outcome != Execution.NORMAL) || MC6809.VERY_DEBUG_TRACE_STATES))
		{
			final StringBuffer stb = new StringBuffer();
			stb.append("< ").append(this.outcome);
			System.out.println(stb);
		}
	}

	/*
	 * Code flow management
	 */

	private int fetchU8()
	{
		final int pc = this.regs.PC();
		this.regs.setPC(pc+1);
		return this.mem.readU8(pc);
	}

	private int fetchS8()
	{
		final int pc = this.regs.PC();
		this.regs.setPC(pc+1);
		return this.mem.readS8(pc);
	}

	private int fetchU16()
	{
		final int pc = this.regs.PC();
		this.regs.setPC(pc+2);
		return this.mem.readU16(pc);
	}

	private int fetchS16()
	{
		final int pc = this.regs.PC();
		this.regs.setPC(pc+2);
		return this.mem.readS16(pc);
	}

	/**
	 * Immediate operand width follows the target register: 8 or 16 bits, signed.
	 */
	private int fetchImmediateS()
	{
		return this.inst.isTargetReg8() ? this.fetchS8() : this.fetchS16();
	}

	/*
	 * Save / Restore
	 */

	@Override
	public boolean save(DataOutputStream ds, final boolean compressed) throws IOException
	{
		// Uncompressed streams begin with HEADER, which load checks before the flags.
		if (!compressed)
			ds.write(HEADER);

		// no instruction currently or next
		ds.writeBoolean(this.sync);
		ds.writeBoolean(this.cwai);
		ds.writeBoolean(this.reset);
		ds.writeBoolean(this.nmi);
		ds.writeBoolean(this.firq);
		ds.writeBoolean(this.irq);

		return true;
	}

	@Override
	public boolean load(DataInputStream ds, final boolean compressed) throws IOException
	{
		// A header mismatch returns false before any flag is read, leaving the current state
		// unchanged.
		if (!compressed && !Utils.checkHeader(ds, HEADER))
			return false;

		// no instruction currently or next
		this.sync = ds.readBoolean();
		this.cwai = ds.readBoolean();
		this.reset = ds.readBoolean();
		this.nmi = ds.readBoolean();
		this.firq = ds.readBoolean();
		this.irq = ds.readBoolean();

		return true;
	}
}
