package frc.emul.mc6809.dasm;

import frc.emul.api.IMemory;
import frc.emul.mc6809.Instruction;
import frc.emul.util.Utils;

public class DasmUtils {

    /**
     * L'opcode spécifié est-il un appel de sous-programme ?
     * @param instr Opcode concerné
     * @return true si c'est le cas
     */
    public static final boolean isStepInOpcode(Instruction instr) {
        // Only subroutine calls return true: BSR, LBSR and the three JSR modes.
        switch(instr.getOpcode()) {

        case 0x17: //LBSR
        case 0x8D: //BSR
        case 0x9D: //JSR direct
        case 0xAD: //JSR indexed
        case 0xBD: //JSR étendu
            return true;

        default:
            return false;
        }
    }

    /**
     * Calculer l'adresse qui suit la dernière opérande de l'instruction
     * @param instr      Instruction concernée
     * @param addrStart  Adresse du début de l'instruction
     * @param mem        Mémoire utilisée
     * @return  Adresse qui suit la dernière opérande de l'instruction
     */
    public static final int getInstructionEndAddress(Instruction instr, int addrStart, IMemory mem) {
        // Calculer l'adresse de la fin opcode de l'instruction
        int addrEndAddress = addrStart + instr.getOpcodeLen();

        // Cas en fonction des modes d'adressage
        switch(instr.getMode()) {

        // Instruction 'implied' : elle dure les octets de l'opcode, sans octet d'opérande
        case IMPLIED:
            // Cas particuliers : PSH, PUL et Txx => ils ont un octet d'opérande
            switch(instr.getOp()) {
            // For these operand kinds the implied form still carries one register-list or
            // register-pair postbyte.
            case REG_U:
            case REG_S:
            case REGISTER:
                addrEndAddress++;
                break;
            default:
                break;
            }
            break;

        // Instruction 'immédiate' : les opérandes immédiates la suivent ...
        case IMMEDIATE:
            // The size of the immediate operand follows the width of the target register, 1 or 2
            // bytes.
            if (instr.isTargetReg8()) {
                // Opérande immédiate 8 bits : 1 octet
                addrEndAddress += 1;
            } else {
                // Opérande immédiate 16 bits : 2 octets
                addrEndAddress += 2;
            }
            break;

        // Cas des modes d'adressage où l'adresse ou l'offset 16 bits sont après l'opcode
        case RELATIVE16:  // Relative16, extended : adresse ou offset 16 bits après l'opcode
        case EXTENDED:
            addrEndAddress += 2;
            break;

        // Autres cas où l'opérande est un octet
        case RELATIVE8: // Relative8, direct : adresse ou offset 8 bits
        case DIRECT:
            addrEndAddress += 1;
            break;

        // Mode 'indexed' : d'après le postbyte
        case INDEXED:
            // Postbyte à l'adresse opcode+optlen
            int postByte = mem.readU8(addrEndAddress);
            // The postbyte always takes one byte. Any offset or address bytes follow it.
            addrEndAddress++;

            // En fonction du mode d'indexation
            if (postByte == 0x9F/*adresse 16 bits après le postbyte*/) {
                addrEndAddress += 2;
            }
            else if ((postByte & 0x8E) == 0x8C/*offset relatif au PC*/) {
                if ((postByte & (1<<0))/*bit0 : offset 16 bits*/ == 0x00) {
                    addrEndAddress += 1;
                } else {
                    addrEndAddress += 2;
                }
            }
            else if (postByte >= 0x80 && (postByte & 0x8C) != 0x80) {
                // bit7=0 (offset 5 bits) ou incrémentation/décrémentation : postbyte seul
                switch(postByte & 0x8F) {
                // The 0x8F mask also matches the indirect forms 0x98 and 0x99.
                case 0x88/*offset 8 bits*/:
                    addrEndAddress += 1;
                    break;

                case 0x89/*offset 16 bits*/:
                    addrEndAddress += 2;
                    break;

                default:
                    // Sinon, postbyte seul
                    break;
                }
            }
            break;

        // CODOP non supportés
        default:
            // Any other mode cannot be sized here, so it aborts instead of returning a wrong
            // length.
            throw new RuntimeException("Unsupported instruction mode '"+instr.getMode()+"' at $"+Utils.HEX(4, addrStart));
        }

        return addrEndAddress;
    }

}
