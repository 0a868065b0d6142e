package frc.emul.mc6809.dasm;

import frc.emul.mc6809.Operand;

/**
 * Gives the disassembler the register values known at each instruction address. Each getter is
 * only meaningful when the matching availability test returns true for the same address.
 */
public interface IDasmRegs {    
    
    /**
     * Indicate is DP register value is available for the specified address
     * @param addr Address of an instruction
     * @return  true if the value is known
     */
    boolean isDPAvailable(int addr);
    
    /**
     * Obtain the DP regsiter value defined at the specified
     * @param addr Address of an instruction
     * @return  Dp register value
     */
    int getDP(int addr);

    /**
     * Indicate if the specified register value is available for the specified address
     * @param regName Concerned register
     * @param addr Address of an instruction
     * @return  true if the value is known
     */
    boolean isAvailable(Operand regName, int addr);

    /**
     * Obtain the specified register signed value defined at the specified
     * @param regName Register whose value is wanted
     * @param addr Address of an instruction
     * @return  Register value
     */
    int getRegS(Operand regName, int addr);

    /**
     * Obtain the specified register value defined at the specified
     * @param regName Register whose value is wanted
     * @param addr Address of an instruction
     * @return  Register value
     */
    int getRegU(Operand regName, int addr);
    
}
