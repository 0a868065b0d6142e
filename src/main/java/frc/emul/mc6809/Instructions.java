package frc.emul.mc6809;

import static frc.emul.mc6809.Operand.*;

import frc.emul.api.IMemory;
import frc.emul.util.Utils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * The 6809 instruction set
 */
public class Instructions
{
	/**
	 * Caches each looked-up simul method by base mnemonic while the pages are being built; it is
	 * set to null once they are done.
	 */
	private Map<String, Method> methods;
	/**
	 * Each page is indexed by the low byte of the opcode, so each holds 256 entries; entries with
	 * no instruction stay null.
	 */
	private final Instruction[] P0;
	private final Instruction[] P1;
	private final Instruction[] P2;
	private final boolean undoc;
	private final Class simul;

	private static final Class[] METHODS_PARAM_TYPES = new Class[] {};

	/**
	 * Instantiates the 6809 instruction set. This version of the instruction set does not look for simul execution
	 * methods.
	 *
	 * @param undocumented true to initialize the undocumented instruction set
	 */
	public Instructions(boolean undocumented)
	{
		// With no simul class, every instruction is built with a null execution method.
		this(null, undocumented);
	}

	/**
	 * Instantiates the 6809 instruction set.
	 *
	 * @param simul a Java Class object which implements the 6809 instruction set family methods
	 * @param undocumented true to initialize the undocumented instruction set
	 */
	public Instructions(Class simul, boolean undocumented)
	{
		this.simul = simul;
		this.undoc = undocumented;

		P0 = new Instruction[0x100];
		P1 = new Instruction[0x100];
		P2 = new Instruction[0x100];

		initPages();
	}

	public final Instruction fetch(IMemory mem, int addr)
	{
		// The 0x10 and 0x11 prefix bytes select page 1 or page 2, and the next byte indexes into
		// that page.
		int cod = mem.readU8(addr);
		switch(cod)
		{
		case 0x10:
			return P1[mem.readU8(addr + 1)];

		case 0x11:
			return P2[mem.readU8(addr + 1)];
		}
		// A null result means the opcode is not defined in this set.
		return P0[cod];
	}

	public final Instruction fetch(int cod, int cod2)
	{
		// Only the low byte of each code is used, so out-of-range values wrap rather than throw.
		if(cod == 0x10) return P1[0xFF & cod2];
		if(cod == 0x11) return P2[0xFF & cod2];
		return P0[0xFF & cod];
	}

	public final Instruction fetchPage0(int cod)
	{
		return P0[0xFF & cod];
	}

	public final Instruction fetchPage1(int cod)
	{
		return P1[0xFF & cod];
	}

	public final Instruction fetchPage2(int cod)
	{
		return P2[0xFF & cod];
	}

	/**
	 *
	 * @param page
	 *            the instruction page number (0 to 2)
	 * @return the instruction set
	 */
	public final Instruction[] getPage(int page)
	{
		switch(page)
		{
		case 0:
			return P0;

		case 1:
			return P1;

		case 2:
			return P2;
		}

		// Only pages 0 to 2 exist.
		throw new IndexOutOfBoundsException("Page #" + page + " asked!");
	}

	/**
	 * Initializes the pages of the 6809 instruction set.
	 */
	private final void initPages()
	{
		// The map must exist before any newInst call, because newInst reads from it.
		methods = new HashMap<String, Method>(200);

		// Undocumented base instructions
		if(undoc)
		{
			// Undocumented entries go in first; the duplicate check in newInst then throws if a
			// documented entry later reuses one of these opcodes.
			newUndoc (0x02, "NEGCOM", 6, Mode.DIRECT, MEMORY);
			newUndoc (0x05, "LSR", 6, Mode.DIRECT, MEMORY);
			newUndoc (0x0B, "DEC", 6, Mode.DIRECT, MEMORY);
			newUndoc (0x3E, "RESET", 0, Mode.IMPLIED, NONE);

			newUndoc (0x41, "NEG", 2, Mode.IMPLIED, REG_A);
			newUndoc (0x42, "COM", 2, Mode.IMPLIED, REG_A);
			newUndoc (0x45, "LSR", 2, Mode.IMPLIED, REG_A);
			newUndoc (0x4B, "DEC", 2, Mode.IMPLIED, REG_A);
			newUndoc (0x4E, "CLR", 2, Mode.IMPLIED, REG_A);
			newUndoc (0x51, "NEG", 2, Mode.IMPLIED, REG_B);
			newUndoc (0x52, "COM", 2, Mode.IMPLIED, REG_B);
			newUndoc (0x55, "LSR", 2, Mode.IMPLIED, REG_B);
			newUndoc (0x5B, "DEC", 2, Mode.IMPLIED, REG_B);
			newUndoc (0x5E, "CLR", 2, Mode.IMPLIED, REG_B);
			newUndoc (0x61, "NEG", 6, Mode.INDEXED, MEMORY);
			newUndoc (0x62, "COM", 6, Mode.INDEXED, MEMORY);
			newUndoc (0x65, "LSR", 6, Mode.INDEXED, MEMORY);
			newUndoc (0x6B, "DEC", 6, Mode.INDEXED, MEMORY);
			newUndoc (0x71, "NEG", 7, Mode.EXTENDED, MEMORY);
			newUndoc (0x72, "COM", 7, Mode.EXTENDED, MEMORY);
			newUndoc (0x75, "LSR", 7, Mode.EXTENDED, MEMORY);
			newUndoc (0x7B, "DEC", 7, Mode.EXTENDED, MEMORY);
		}

		// Documented instruction set

		// Base instructions

		newInst (0x3A, "ABX", 3, Mode.IMPLIED, NONE);

		// ADC
		newGroup(0x89, "ADC", 2, REG_A);
		// Groups rely on the 6809 layout, with modes spaced 0x10 apart, e.g. 0xC9, 0xD9, 0xE9 and
		// 0xF9.
		newGroup(0xC9, "ADC", 2, REG_B);

		// ADD
		newGroup(0x8B, "ADD", 2, REG_A);
		newGroup(0xCB, "ADD", 2, REG_B);

		// ADDD
		newGroup(0xC3, "ADD", 4, REG_D);

		// AND
		newInst (0x1C, "AND", 3, Mode.IMMEDIATE, REG_CC);
		newGroup(0x84, "AND", 2, REG_A);
		newGroup(0xC4, "AND", 2, REG_B);

		// ASR
		newGroup(0x07, "ASR");

		// BIT
		newGroup(0x85, "BIT", 2, REG_A);
		newGroup(0xC5, "BIT", 2, REG_B);

		// Branch
		newInst(0x20, "Bxx", 3, Mode.RELATIVE8, REG_PC, "BRA");   //OPC_BRANCH_BRA
		// The shared base name "Bxx" makes all branches use one simul method, while execMnemo
		// gives each its own mnemonic.
		newInst(0x16, "Bxx", 5, Mode.RELATIVE16, REG_PC, "LBRA"); //OPC_LBRANCH_BRA
		newInst(0x21, "Bxx", 3, Mode.RELATIVE8, REG_PC, "BRN");    //OPC_BRANCH_BRN
		newInst(0x1021, "Bxx", 5, Mode.RELATIVE16, REG_PC, "LBRN");  //OPC_LBRANCH_BRN

		newInst(0x22, "Bxx", 3, Mode.RELATIVE8, REG_PC, "BHI");    //OPC_BRANCH_BHI
		newInst(0x1022, "Bxx", 5, Mode.RELATIVE16, REG_PC, "LBHI");  //OPC_LBRANCH_BHI
		newInst(0x23, "Bxx", 3, Mode.RELATIVE8, REG_PC, "BLS");    //OPC_BRANCH_BLS
		newInst(0x1023, "Bxx", 5, Mode.RELATIVE16, REG_PC, "LBLS");  //OPC_LBRANCH_BLS

		newInst(0x24, "Bxx", 3, Mode.RELATIVE8, REG_PC, "BCC");    //OPC_BRANCH_BCC
		newInst(0x1024, "Bxx", 5, Mode.RELATIVE16, REG_PC, "LBCC");  //OPC_LBRANCH_BCC
		newInst(0x25, "Bxx", 3, Mode.RELATIVE8, REG_PC, "BCS");    //OPC_BRANCH_BCS
		newInst(0x1025, "Bxx", 5, Mode.RELATIVE16, REG_PC, "LBCS");  //OPC_LBRANCH_BCS

		newInst(0x26, "Bxx", 3, Mode.RELATIVE8, REG_PC, "BNE");    //OPC_BRANCH_BNE
		newInst(0x1026, "Bxx", 5, Mode.RELATIVE16, REG_PC, "LBNE");  //OPC_LBRANCH_BNE
		newInst(0x27, "Bxx", 3, Mode.RELATIVE8, REG_PC, "BEQ");    //OPC_BRANCH_BEQ
		newInst(0x1027, "Bxx", 5, Mode.RELATIVE16, REG_PC, "LBEQ");  //OPC_LBRANCH_BEQ

		newInst(0x28, "Bxx", 3, Mode.RELATIVE8, REG_PC, "BVC");    //OPC_BRANCH_BVC
		newInst(0x1028, "Bxx", 5, Mode.RELATIVE16, REG_PC, "LBVC");  //OPC_LBRANCH_BVC
		newInst(0x29, "Bxx", 3, Mode.RELATIVE8, REG_PC, "BVS");    //OPC_BRANCH_BVS
		newInst(0x1029, "Bxx", 5, Mode.RELATIVE16, REG_PC, "LBVS");  //OPC_LBRANCH_BVS

		newInst(0x2A, "Bxx", 3, Mode.RELATIVE8, REG_PC, "BPL");    //OPC_BRANCH_BPL
		newInst(0x102A, "Bxx", 5, Mode.RELATIVE16, REG_PC, "LBPL");  //OPC_LBRANCH_BPL
		newInst(0x2B, "Bxx", 3, Mode.RELATIVE8, REG_PC, "BMI");    //OPC_BRANCH_BMI
		newInst(0x102B, "Bxx", 5, Mode.RELATIVE16, REG_PC, "LBMI");  //OPC_LBRANCH_BMI

		newInst(0x2C, "Bxx", 3, Mode.RELATIVE8, REG_PC, "BGE");    //OPC_BRANCH_BGE
		newInst(0x102C, "Bxx", 5, Mode.RELATIVE16, REG_PC, "LBGE");  //OPC_LBRANCH_BGE
		newInst(0x2D, "Bxx", 3, Mode.RELATIVE8, REG_PC, "BLT");    //OPC_BRANCH_BLT
		newInst(0x102D, "Bxx", 5, Mode.RELATIVE16, REG_PC, "LBLT");  //OPC_LBRANCH_BLT

		newInst(0x2E, "Bxx", 3, Mode.RELATIVE8, REG_PC, "BGT");    //OPC_BRANCH_BGT
		newInst(0x102E, "Bxx", 5, Mode.RELATIVE16, REG_PC, "LBGT");  //OPC_LBRANCH_BGT
		newInst(0x2F, "Bxx", 3, Mode.RELATIVE8, REG_PC, "BLE");    //OPC_BRANCH_BLE
		newInst(0x102F, "Bxx", 5, Mode.RELATIVE16, REG_PC, "LBLE");  //OPC_LBRANCH_BLE

		// BSR & LBSR
		newInst(0x8D, "BSR", 7, Mode.RELATIVE8, REG_PC);
		// The explicit name is needed because the automatic suffix would turn "BSR" with REG_PC
		// into plain "BSR" for both forms.
		newInst(0x17, "BSR", 9, Mode.RELATIVE16, REG_PC, "LBSR");

		// CMP
		newGroup(0x81, "CMP", 2, REG_A);
		newGroup(0xC1, "CMP", 2, REG_B);
		// The prefix is kept in the high byte, so the group offsets add to the low byte: 0x1083
		// yields 0x1093, 0x10A3 and 0x10B3.
		newGroup(0x1083, "CMP", 5, REG_D);
		newGroup(0x118C, "CMP", 5, REG_S);
		newGroup(0x1183, "CMP", 5, REG_U);
		newGroup(0x8C, "CMP", 4, REG_X);
		newGroup(0x108C, "CMP", 5, REG_Y);

		// CLR
		newGroup(0x0F, "CLR");

		// COM
		newGroup(0x03, "COM");

		// CWAI
		newInst (0x3C, "CWAI", 20, Mode.IMMEDIATE, REG_CC, "CWAI");

		// DAA
		newInst (0x19, "DAA", 2, Mode.IMPLIED, NONE);

		// DEC
		newGroup(0x0A, "DEC");

		// EOR & EXG
		newGroup(0x88, "EOR", 2, REG_A);
		newGroup(0xC8, "EOR", 2, REG_B);

		// Operand REGISTER has no suffix case, so the mnemonic stays "EXG".
		newInst (0x1E, "EXG", 8, Mode.IMPLIED, REGISTER);

		// INC
		newGroup(0x0C, "INC");

		// JMP & JSR
		newInst (0x0E , "JMP", 3, Mode.DIRECT, MEMORY);
		newInst (0x7E , "JMP", 4, Mode.EXTENDED, MEMORY);
		newInst (0x6E , "JMP", 3, Mode.INDEXED, MEMORY);
		newInst (0x9D , "JSR", 7, Mode.DIRECT, MEMORY);
		newInst (0xBD , "JSR", 8, Mode.EXTENDED, MEMORY);
		newInst (0xAD , "JSR", 7, Mode.INDEXED, MEMORY);

		// LDA & LDB
		newGroup(0x86, "LD", 2, REG_A);
		newGroup(0xC6, "LD", 2, REG_B);

		// LDD
		newGroup(0xCC, "LD", 3, REG_D);

		// LDS
		newGroup(0x10CE, "LD", 4, REG_S);

		// LDU
		newGroup(0xCE, "LD", 3, REG_U);

		// LDX & LDY
		newGroup(0x8E, "LD", 3, REG_X);
		newGroup(0x108E, "LD", 4, REG_Y);

		// LEA s, u, x y
		newInst (0x32, "LEA", 4, Mode.INDEXED, REG_S);
		newInst (0x33, "LEA", 4, Mode.INDEXED, REG_U);
		newInst (0x30, "LEA", 4, Mode.INDEXED, REG_X);
		newInst (0x31, "LEA", 4, Mode.INDEXED, REG_Y);

		// LSL & LSR
		newGroup(0x08, "LSL");
		newGroup(0x04, "LSR");

		// MUL
		newInst (0x3D, "MUL", 11, Mode.IMPLIED, NONE);

		// NOP
		newInst (0x12, "NOP", 2, Mode.IMPLIED, NONE);

		// NEG
		newGroup(0x00, "NEG");

		// OR
		newInst (0x1A, "OR", 3, Mode.IMMEDIATE, REG_CC);
		newGroup(0x8A, "OR", 2, REG_A);
		newGroup(0xCA, "OR", 2, REG_B);

		// PSH & PUL
		newInst (0x34, "PSH", 5, Mode.IMPLIED, REG_S);
		newInst (0x36, "PSH", 5, Mode.IMPLIED, REG_U);
		newInst (0x35, "PUL", 5, Mode.IMPLIED, REG_S);
		newInst (0x37, "PUL", 5, Mode.IMPLIED, REG_U);

		// ROL & ROR
		newGroup(0x09, "ROL");
		newGroup(0x06, "ROR");

		// RTS
		newInst (0x39, "RTS", 5, Mode.IMPLIED, NONE);

		// RTI
		newInst (0x3B, "RTI", 15, Mode.IMPLIED, NONE);

		// SBC
		newGroup(0x82, "SBC", 2, REG_A);
		newGroup(0xC2, "SBC", 2, REG_B);

		// SEX
		newInst (0x1D, "SEX", 2, Mode.IMPLIED, NONE);

		// STA & STB
		newStore(0x97, "ST", 4, REG_A);
		newStore(0xD7, "ST", 4, REG_B);

		// STD
		newStore(0xDD, "ST", 5, REG_D);

		// STS
		newStore(0x10DF, "ST", 6, REG_S);

		// STU
		newStore(0xDF, "ST", 5, REG_U);

		// STX & STY
		newStore(0x9F, "ST", 5, REG_X);
		newStore(0x109F, "ST", 6, REG_Y);

		// SUB
		newGroup(0x80, "SUB", 2, REG_A);
		newGroup(0xC0, "SUB", 2, REG_B);

		// SUBD
		newGroup(0x83, "SUB", 4, REG_D);

		// SWI
		newInst (0x3F, "SWI", 19, Mode.IMPLIED, NONE);
		// SWI2
		newInst (0x103F, "SWIx", 20, Mode.IMPLIED, NONE, "SWI2");
		// SWI3
		newInst (0x113F, "SWIx", 20, Mode.IMPLIED, NONE, "SWI3");

		// SYNC
		newInst (0x13, "SYNC", 2, Mode.IMPLIED, NONE);

		// TFR
		newInst (0x1F, "TFR", 6, Mode.IMPLIED, REGISTER);

		// TST
		newGroup(0x0D, "TST");

		// Dropping the cache after setup means any later newInst call would throw a
		// NullPointerException.
		methods = null;
	}

	/**
	 * Adds an group of Java simulate instructions for an operator with an immediate, a direct, indexed and an extended
	 * addressing mode.
	 *
	 * @param opcode
	 *            the base operation code
	 * @param mnemo
	 *            the instruction mnemonic
	 * @param baseCycle
	 *            the execution time for the basic form of the instruction
	 * @param op
	 *            the register associated with that group of instructions
	 */
	private final void newGroup(int opcode, String mnemo, int baseCycle, Operand op)
	{
		// Immediate addressing mode
		newInst(opcode, mnemo, baseCycle, Mode.IMMEDIATE, op);

		// Direct page addressing mode
		newInst(opcode + 0x10, mnemo, baseCycle + 2, Mode.DIRECT, op);

		// Indexed addressing mode

		newInst(opcode + 0x20, mnemo, baseCycle + 2, Mode.INDEXED, op);

		// Extended addressing mode
		newInst(opcode + 0x30, mnemo, baseCycle + 3, Mode.EXTENDED, op);
	}

	/**
	 * Adds an group of Java simulate instructions for an operator with a direct, indexed and an extended addressing
	 * mode.
	 *
	 * @param opcode
	 *            the base operation code
	 * @param mnemo
	 *            the instruction mnemonic
	 * @param baseCycle
	 *            the execution time for the basic form of the instruction
	 * @param op
	 *            the register associated with that group of instructions
	 */
	private final void newStore(int opcode, String mnemo, int baseCycle, Operand op)
	{
		// Direct page addressing mode
		newInst(opcode, mnemo, baseCycle, Mode.DIRECT, op);

		// Indexed addressing mode
		newInst(opcode + 0x10, mnemo, baseCycle, Mode.INDEXED, op);

		// Extended addressing mode
		newInst(opcode + 0x20, mnemo, baseCycle + 1, Mode.EXTENDED, op);
	}

	/**
	 * Adds an group of Java simulate instructions for an operator with a direct, implied ACC A, implied ACC B,
	 * indexed and an extended addressing mode.
	 *
	 * @param opcode
	 *            the base operation code
	 * @param mnemo
	 *            the instruction mnemonic
	 */
	private final void newGroup(int opcode, String mnemo)
	{
		// Direct page addressing mode
		newInst(opcode, mnemo, 6, Mode.DIRECT, MEMORY);

		// ACC A implied addressing mode
		newInst(opcode + 0x40, mnemo, 2, Mode.IMPLIED, REG_A);

		// ACC B implied addressing mode
		newInst(opcode + 0x50, mnemo, 2, Mode.IMPLIED, REG_B);

		// Indexed addressing mode
		newInst(opcode + 0x60, mnemo, 6, Mode.INDEXED, MEMORY);

		// Extended addressing mode
		newInst(opcode + 0x70, mnemo, 7, Mode.EXTENDED, MEMORY);
	}

	/**
	 * Adds a documented instruction of Java simulate instructions to the set.
	 *
	 * @param opcode
	 *            the instruction code
	 * @param mnemo
	 *            the instruction mnemonic
	 * @param baseCycles
	 *            the execution time for the basic form of the instruction
	 * @param mode
	 *            the addressing mode (if applicable)
	 * @param operand
	 *            the register associated with that instruction
	 * @return the Instruction
	 */
	private final Instruction newInst(int opcode, String mnemo, int baseCycles, Mode mode, Operand operand)
	{
		return newInst(opcode, mnemo, null, baseCycles, mode, operand, true);
	}

	/**
	 * Adds a documented instruction of Java simulate instructions to the set.
	 *
	 * @param opcode
	 *            the instruction code
	 * @param mnemo
	 *            the base mnemonic, used to find the simul method
	 * @param execMnemo
	 *            the full instruction mnemonic given to the instruction
	 * @param baseCycles
	 *            the execution time for the basic form of the instruction
	 * @param mode
	 *            the addressing mode (if applicable)
	 * @param operand
	 *            the register associated with that instruction
	 * @return the Instruction
	 */
	private final Instruction newInst(int opcode, String mnemo, int baseCycles, Mode mode, Operand operand,
			String execMnemo)
	{
		return newInst(opcode, mnemo, execMnemo, baseCycles, mode, operand, true);
	}

	/**
	 * Adds an undocumented instruction of Java simulate instructions to the set.
	 *
	 * @param opcode
	 *            the instruction code
	 * @param mnemo
	 *            the instruction mnemonic
	 * @param baseCycles
	 *            the execution time for the basic form of the instruction
	 * @param mode
	 *            the addressing mode (if applicable)
	 * @param operand
	 *            the register associated with that instruction
	 * @return the Instruction
	 */
	private final Instruction newUndoc(int opcode, String mnemo, int baseCycles, Mode mode, Operand operand)
	{
		return newInst(opcode, mnemo, null, baseCycles, mode, operand, false);
	}

	/**
	 * Adds a Java simulate instruction to the set.
	 *
	 * @param opcode
	 *            the instruction code
	 * @param name
	 *            the base mnemonic, used to find the simul method "_" + name
	 * @param execName
	 *            the full instruction mnemonic, or null to build it from the name and the register operand
	 * @param baseCycles
	 *            the execution time for the basic form of the instruction
	 * @param mode
	 *            the addressing mode (if applicable)
	 * @param op
	 *            the register associated with that instruction
	 * @param documented
	 *            if the instruction is documented or not
	 * @return the Instruction
	 */
	private final Instruction newInst(int opcode, String name, String execName, int baseCycles, Mode mode, Operand op,
			boolean documented)
	{
		// The lookup goes by base name, so every mode and register variant of a mnemonic shares
		// one reflected method and the reflection runs once per name.
		Method execMethod = methods.get(name);
		if(execMethod == null && simul != null)
		{
			// Retrieves the simul execution method
			String methodName = "_" + name;
			try
			{
				// The method must be public and take no parameters, since getMethod only finds
				// public methods and the parameter type array is empty.
				execMethod = simul.getMethod(methodName, METHODS_PARAM_TYPES);
			}
			catch(NoSuchMethodException e)
			{
				// A missing method stops construction, so every mnemonic used here needs a
				// matching "_" method in the simul class.
				throw new RuntimeException("Failed to lookup the instruction execution method \"" + methodName + "\"",
						e);
			}
			methods.put(name, execMethod);
		}

		// The suffix names the register, e.g. "LD" with REG_Y becomes "LDY"; MEMORY, NONE and
		// other operands add nothing.
		if(execName == null)
		{
			execName = name;
			switch(op)
			{
			case REG_A:
				execName += "A";
				break;
			case REG_B:
				execName += "B";
				break;
			case REG_D:
				execName += "D";
				break;
			case REG_CC:
				execName += "CC";
				break;
			case REG_X:
				execName += "X";
				break;
			case REG_Y:
				execName += "Y";
				break;
			case REG_U:
				execName += "U";
				break;
			case REG_S:
				execName += "S";
				break;
			default:
				break;
			}
		}

		// Creates the instruction object
		Instruction inst = new Instruction(opcode, execName, mode, op, baseCycles, documented, execMethod);

		// Adds the instruction to the set
		Instruction[] set;
		int cod = opcode & 0xFF;

		// Only a high byte of 0x00, 0x10 or 0x11 is accepted; anything else is rejected.
		switch(opcode & 0xFF00)
		{
		case 0x0000:
			set = P0;
			break;
		case 0x1000:
			set = P1;
			break;
		case 0x1100:
			set = P2;
			break;
		default:
			throw new IllegalArgumentException(
					"Invalid opcode 0x" + Utils.hex(2, opcode) + " (" + execName + ")");
		}
		// Defining the same opcode twice throws instead of quietly overwriting the first entry,
		// which catches overlapping groups.
		if(set[cod] != null)
			throw new IllegalArgumentException("Opcode 0x" + Utils.hex(2, opcode)
					+ " (" + execName + ") is already defined for " + set[cod].getName());
		set[cod] = inst;

		return inst;
	}
}
