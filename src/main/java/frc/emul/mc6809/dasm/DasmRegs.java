package frc.emul.mc6809.dasm;

import frc.emul.mc6809.Operand;
import frc.emul.mc6809.Regs;
import frc.emul.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps, per register, a list of address areas sorted by firstAddr that never overlap. A later
 * definition overrides whatever part of earlier areas it covers. D and PC have no list of their
 * own.
 */
public class DasmRegs implements IDasmRegs {

    /** Values for defined register value areas */
    private final List<Entry> listA = new ArrayList<>();
    private final List<Entry> listB = new ArrayList<>();
    private final List<Entry> listCC = new ArrayList<>();
    private final List<Entry> listDP = new ArrayList<>();
    private final List<Entry> listX = new ArrayList<>();
    private final List<Entry> listY = new ArrayList<>();
    private final List<Entry> listU = new ArrayList<>();
    private final List<Entry> listS = new ArrayList<>();

    /** Unavailable regs */
    public static final IDasmRegs UNAVAILABLE_REGS = new IDasmRegs() {

        @Override
        public boolean isDPAvailable(int addr) {
            return false;
        }

        @Override
        public int getDP(int addr) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean isAvailable(Operand regName, int addr) {
            return false;
        }

        @Override
        public int getRegS(Operand regName, int addr) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int getRegU(Operand regName, int addr) {
            throw new UnsupportedOperationException();
        }
    };

    /**
     * Add a new area of register values
     * @param regName Register concerned by the new value definition
     * @param firstAddr First address of the area
     * @param lastAddr  Last address
     * @param value New value
     */
    public void addRegValue(Operand regName, int firstAddr, int lastAddr, int value) {
        // Check parameters
        if (firstAddr > lastAddr)
            throw new IllegalArgumentException("Invalid value area [$"+Utils.hex(4, firstAddr)
                                               +"..$"+Utils.hex(4, lastAddr)
                                               +"] for "+regName);

        // Switch to 2 values for regs A and B
        if (regName == Operand.REG_D) {
            // D is stored as its two halves, e.g. 0x12AB gives A=0x12 and B=0xAB.
            // isAvailable(REG_D) then needs both halves.
            addRegValue(Operand.REG_A, firstAddr, lastAddr, (value >> 8) & 0xFF);
            addRegValue(Operand.REG_B, firstAddr, lastAddr, value & 0xFF);
            return;
        }

        // Reject PC
        if (regName == Operand.REG_PC)
            throw new IllegalArgumentException("PC cannot be defined");

        // Get the current list of registered values for the specified register, and look for insertion point
        List<Entry> elements = getValues(regName);
        // Stops after every entry whose firstAddr is <= the new one, so an entry with the same
        // first address ends up just before iInsert.
        int nElements = elements.size();
        int iInsert = 0;
        while ((iInsert < nElements) && (elements.get(iInsert).firstAddr <= firstAddr)) iInsert++;

        // Create then register the new entry
        int valueU, valueS;
        if (Regs.isReg8Bits(regName)) {
            valueU = value & 0x00FF;
            // The byte cast gives the signed reading, e.g. 0xF0 is stored as valueU 0xF0 and
            // valueS -16.
            valueS = (byte)valueU;
        } else {
            valueU = value & 0xFFFF;
            valueS = Utils.extendWord(valueU);
        }
        // insertEntry trims or removes the entries it overlaps, so the list stays sorted and free
        // of overlaps.
        insertEntry(new Entry(firstAddr, lastAddr, valueU, valueS), iInsert, elements);
    }

    /**
     * Indicate if the specified register value is available for the specified address
     * @param regName Concerned register
     * @param addr Address of an instruction
     * @return  true if the value is known
     */
    @Override
    public boolean isAvailable(Operand regName, int addr) {
        // For REGD, the value is available if both A and B are
        if (regName == Operand.REG_D)
            return isAvailable(Operand.REG_A, addr) && isAvailable(Operand.REG_B, addr);

        // For PC, the value is always available
        if (regName == Operand.REG_PC)
            return true;

        // For all other registers, the value is available is there is an entry defined at this address
        Entry entry = getEntry(getValues(regName), addr);
        if (entry != null) return true;

        // Not available
        return false;
    }

    /**
     * Indicate is DP register value is available for the specified address
     * @param addr Address of an instruction
     * @return  true if the value is known
     */
    @Override
    public boolean isDPAvailable(int addr) {
        Entry entry = getEntry(listDP, addr);
        if (entry != null) return true;
        return false;
    }

    @Override
    public int getDP(int addr) {
        Entry entry = getEntry(listDP, addr);
        // getEntry returns null when no area covers addr, so this is only valid after
        // isDPAvailable(addr) returned true.
        return entry.valueU;
    }

    @Override
    public int getRegS(Operand regName, int addr) {
        Entry entry = getEntry(getValues(regName), addr);
        return entry.valueS;
    }

    @Override
    public int getRegU(Operand regName, int addr) {
        Entry entry = getEntry(getValues(regName), addr);
        return entry.valueU;
    }

    /**
     * Obtenir l'entrée définie pour l'adresse indiquée dans la liste spécifiée
     * @param elements Concerned list (values of a register)
     * @param addr     Address
     * @return  rule (entry) or null
     */
    private Entry getEntry(final List<Entry> elements, int addr) {
        // Look in the ordered list of rules (last ones to first ones)
        for(int i=elements.size(); i>0; ) {
            // Scans from the highest area down. The list is sorted and never overlaps, so once an
            // area ends below addr, no earlier one can hold it. An empty list returns null.
            Entry entry = elements.get(--i);

            // Last rule not  OK for the requested address
            if (entry.lastAddr<addr) return null;

            // Rule found if it matches the instruction address
            if (entry.firstAddr<=addr) return entry;
        }

        return null;
    }

    /**
     * Insert an entry in an ordered list
     * In case of overcover, update existing entries
     * @param entry New entry to insert
     * @param iInsert Insertion index, based on first addresses
     * @param elements List of already existing entries
     */
    private void insertEntry(final Entry entry, int iInsert, List<Entry> elements) {
        int firstAddr = entry.firstAddr;
        int lastAddr = entry.lastAddr;
        Entry previous = (iInsert>0) ? elements.get(iInsert-1) : null;

        // First element whose last address overcover the first address of the element to insert ?
        if ((previous != null) && (previous.lastAddr >= firstAddr)) {

            // Yes : Great overcover on this new element after ? => split
            if (previous.lastAddr>lastAddr) {
                // The new area sits strictly inside the previous one, so the previous one's tail
                // is kept as its own entry. E.g. previous $1000-$1FFF and new $1400-$14FF leave
                // $1000-$13FF, the new area, then $1500-$1FFF.
                elements.add(iInsert, new Entry(lastAddr+1, previous.lastAddr, previous.valueU, previous.valueS));
            }

            // Same first address ? => remove this one
            if (previous.firstAddr==firstAddr) {
                // The new area starts where the previous one does, so the previous one is dropped.
                // Any tail beyond lastAddr was already split off above. The decrement keeps
                // iInsert on the slot just freed.
                elements.remove(--iInsert);
            } else {
                // Modification last addr to avoid overcover
                previous.lastAddr = firstAddr-1;
            }
        }

        // Elements overcovered by the new element ? => remove them
        while (iInsert<elements.size() && elements.get(iInsert).lastAddr<=lastAddr)
            elements.remove(iInsert);

        // Element whose first address overcover the last address of the element to insert ?
        if ((iInsert<elements.size()) && (elements.get(iInsert).firstAddr <= lastAddr)) {
            // Yes : change its first address to avoid overcover
            elements.get(iInsert).firstAddr = lastAddr+1;
        }

        // Insertion
        elements.add(iInsert, entry);
    }

    /**
     * Dump a list of register values
     * @param regName The register whose values must be displayed
     */
    final void dumpList(Operand regName) {
        List<Entry> elements = getValues(regName);
        System.out.println("Register value areas defined for "+regName+" ("+elements.size()+" areas)");
        for (int i=0; i<elements.size(); i++) {
            Entry entry = elements.get(i);
            System.out.println("  "+Utils.HEX(4, entry.firstAddr)+"-"+Utils.HEX(4, entry.lastAddr)+" -> "+Utils.HEX(2, entry.valueU));
        }
    }

    /**
     * Throws for D and PC; callers handle those two before asking for a list.
     */
    private List<Entry> getValues(Operand register) {
        switch(register) {
            case REG_A: return listA;
            case REG_B: return listB;
            case REG_CC: return listCC;
            case REG_DP: return listDP;
            case REG_X: return listX;
            case REG_Y: return listY;
            case REG_U: return listU;
            case REG_S: return listS;
        }
        throw new IllegalArgumentException("No list for specified register : "+register);
    }

    /**
     * Register value area who begins at firstAddr and ends at lastAddr
     */
    private class Entry {

        /** First address */
        int firstAddr;
        /** Last address */
        int lastAddr;
        /** Value */
        final int valueU, valueS;

        /**
         * The addresses stay mutable because insertEntry trims neighbouring areas in place. The
         * values never change.
         */
        Entry(int first, int last, int vU, int vS) {
            firstAddr = first; lastAddr = last;
            valueU = vU; valueS = vS;
        }
    }
}
