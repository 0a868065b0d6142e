; Labels of the system ROM, read by VectrexAddrBinder for the disassembler and the debugger.
; Comment lines start with ';' or '*'. The stand-in system ROM (stubs/roms) names no label here.
