/*
 * Disassembles MC6809 machine code held in memory into a text listing that mixes labels, decoded
 * instructions and runs of raw data bytes. The static entry points read an optional properties
 * file, load the input image from the class path or a file into memory at the chosen origin, and
 * pass it to an instance's disassemble loop. That loop decodes each address tagged as code through
 * the instruction table and DasmCore, and falls back to buffered data bytes for data addresses or
 * failed decodes. Instance fields hold the pending data bytes and whether the last printed line
 * was blank, so disassemble is synchronized.
 */
package frc.emul.mc6809.dasm;

import frc.emul.api.IAddressBinder;
import frc.emul.api.IMemory;
import frc.emul.mc6809.Instruction;
import frc.emul.mc6809.Instructions;
import frc.emul.mc6809.Regs;
import frc.emul.util.RawMemory;
import frc.emul.util.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

public class Dasm {
  
  private static final boolean    LOG_DASM_EXCEPTIONS  = true;
  private static final boolean    VERBOSE              = true;
  
  private static final String     LINE_HEADER          = "  ";
  
  /**
   * Number of bytes collected before a .data line is forced out; it also sizes the pending-byte
   * buffer.
   */
  private static final int        DATALINE_MAX_LEN     = 10;
  private static final byte       DATATYPE_CODE        = 0;
  private static final byte       DATATYPE_ANYDATA     = 1;
  /**
   * Each entry of the data type array keeps its type in the low six bits and flags above them, so
   * types are compared only after masking.
   */
  private static final byte       DATATYPE_MASK        = 0x3f;
  /**
   * Marks an address that must start a new block: a blank line is printed before it.
   */
  private static final byte       DATAFLAG_NEWLINE     = (byte)0x80;
  
  /**
   * Keys carry their trailing space and are matched against an upper-cased copy of each property
   * line, so keywords are case-insensitive.
   */
  private static final String     KEY_LABEL            = ".LABEL ";
  private static final String     KEY_REG              = ".REG ";
  private static final String     KEY_DATA             = ".DATA ";
  private static final String     KEY_START            = ".START ";
  private static final String     KEY_STOP             = ".STOP ";
  private static final String     KEY_ORG              = ".ORG ";
  private static final String     MARKER_NEWLINE       = "*";
  
  
  private final IMemory           mem;
  private final IAddressBinder    binder;
  
  private final Instructions      instrs;
  
  
  //============================================================================
  //============================================================================
  
  public Dasm(IAddressBinder binder, boolean undocumented, IMemory mem) {
    this.mem    = mem;
    this.binder = binder;
    
    this.instrs = new Instructions(undocumented);
  }

  
  /**
   * Wraps a raw code array in a memory object whose first address is org, then copies the whole
   * array there.
   */
  public Dasm(IAddressBinder binder, boolean undocumented, byte[] code, int org) {
    this.mem    = new RawMemory("DATA", org, code.length, false, true, false, false);
    this.binder = binder;
    
    this.instrs = new Instructions(undocumented);
    this.mem.load(code, 0, this.mem.getFirstAddress(), code.length);
  }
  
  //============================================================================
  
  public synchronized void disassemble(int startAt, int blockLen, IDasmRegs regs, byte[] dataTypes, PrintStream  out) throws IOException {
    // A new DasmCore is built on each call, using this memory and the caller's register hints and
    // labels.
    DasmCore dasm = new DasmCore(this.mem, regs, this.binder);
    
    // Drops any pending data bytes. Because lastLineEmpty starts false, the first call on an
    // instance begins its output with a blank line.
    this.dataBytesLen = 0;
    emptyLine(out);
    
    // EOB is exclusive. dataTypes is indexed by absolute address, not by offset from startAt, so
    // it must cover every address below EOB.
    int EOB = startAt + blockLen;  //End Of Block
    for(int addr=startAt; addr < EOB; ) {
      try {
        //---------------------------------
        // Read current memory data type
        int curDataType = dataTypes[addr] & 0xFF;
        
        //---------------------------------
        // Check if we need to split the data
        if((curDataType & DATAFLAG_NEWLINE) != 0)
          emptyLine(out);
        
        //---------------------------------
        // Get the label for this line
        String label = this.binder.getLabel(addr);
        if(label != null) {
          // Pending data bytes are printed first so the label lands just before the byte it names.
          flushDataBytes(out);
          out.println(label + ":");
          this.lastLineEmpty = false;
        }
        
        //----------------------
        // Decode & print instruction
        
        Instruction instr = null;
        // Only addresses whose masked type is code are decoded; everything else goes straight to
        // data output.
        if((curDataType & DATATYPE_MASK) == DATATYPE_CODE)
          instr = this.instrs.fetch(this.mem, addr);
        
        if(instr != null) {
          // The address passed is the first byte after the opcode, where the operands begin.
          StringBuffer line = dasm.DASM(instr, addr + instr.getOpcodeLen());
          flushDataBytes(out);
          out.println(LINE_HEADER + line);
          this.lastLineEmpty = false;
          
          // Instructions after which control never falls through get a blank line, splitting the
          // listing into flow blocks.
          switch(instr.getOpcode()) {
          
          case 0x0E:  //JMP direct
          case 0x16:  //LBRA
          case 0x20:  //BRA
          case 0x6E:  //JMP indexed
          case 0x7E:  //JMP extended
          case 0x39:  //RTS
          case 0x3B:  //RTI
            emptyLine(out);
            break;
            
          case 0x1E:  //EXG
            {
              // In the EXG/TFR postbyte the high nibble is the source register and the low nibble
              // the destination, with code 5 meaning PC. $55 swaps PC with itself and is skipped.
              // For example, $15 has low nibble 5, so a blank line follows.
              int postByte = this.mem.readS8(addr + 1);
              //PC exchanged with another register
              if(postByte != 0x55 && ((postByte & 0x0F) == 0x05 || (postByte & 0xF0) == 0x50))
                emptyLine(out);
            }
            break;
            
          case 0x1F:  //TFR to PC
            // A low nibble of 5 means the transfer writes PC.
            if((this.mem.readS8(addr + 1) & 0x0F) == 0x05)
              emptyLine(out);
            break;

          case 0x35:  //PULS with PC
          case 0x37:  //PULU with PC
            // Bit 7 of the PULS/PULU postbyte selects PC. readS8 returns a signed value, so any
            // postbyte of $80 or more reads as negative.
            if(this.mem.readS8(addr + 1) < 0)
              emptyLine(out);
            break;
          }
          // Advances past the opcode and every operand byte that DasmCore consumed.
          addr = dasm.getNextFetchAddress();
        }
        else  //print as Data bytes
          processDataBytes(out, addr++);
      } 
      catch(Exception e) {
        if(LOG_DASM_EXCEPTIONS) {
          System.err.println("Exception while disassembling instruction at $" + Utils.HEX(4, addr) + " :");
          e.printStackTrace(System.err);
        }
        // After a failed decode, the single byte is printed as data and the loop moves on by one
        // address, so the rest of the block is still processed.
        processDataBytes(out, addr++);
      }
    }
    // Prints the last partial data line, if there is one.
    flushDataBytes(out);
  }
  
  //====
  
  private final void processDataBytes(PrintStream out, int addr) {
    // A run always holds consecutive addresses: labels, instructions and blank lines all flush the
    // buffer first. The run's start address is therefore needed only for its first byte.
    if(this.dataBytesLen == 0)
      this.dataBytesAddr = addr;
    this.dataBytesData[this.dataBytesLen++] = this.mem.readU8(addr);
    
    // A full buffer of ten bytes is printed at once, and the next byte opens a new run.
    if(this.dataBytesData.length == this.dataBytesLen)
      flushDataBytes(out);
  }
  
  //----
  
  private final void emptyLine(PrintStream out) {
    // Runs of blank lines collapse into one. Pending data is flushed first so it prints above the
    // blank line.
    if(this.lastLineEmpty == false) {
      flushDataBytes(out);
      out.println();
      this.lastLineEmpty = true;
    }
  }

  //----
  
  private final void flushDataBytes(PrintStream out) {
    if(this.dataBytesLen == 0)
      return;
    
    StringBuffer line = new StringBuffer(50);
    
    // The line starts with the four-digit hex address of the run, then one "$xx" per byte.
    Utils.HEX(4, this.dataBytesAddr, line).append(" .data");
    
    int lineOffset = 0;
    while(lineOffset < this.dataBytesLen)
      Utils.HEX(2, this.dataBytesData[lineOffset++], line.append(" $"));
    
    Utils.pad(50, '-', line.append(' '));
    Utils.pad(51, ' ', line).append("; ascii \"");
    
    lineOffset = 0;
    // The ascii column shows printable bytes and '.' for any other. For example, bytes $48 $49 $00
    // give "HI.". Values come from readU8, so bytes above 126 also become '.'.
    while(lineOffset < this.dataBytesLen) {
      char c = (char)this.dataBytesData[lineOffset++];
      if(c < 32 || c > 126)
        c = '.';
      
      line.append(c);
    }
    line.append('"');
    
    out.println(LINE_HEADER + line);
    this.lastLineEmpty = false;
    // Resetting the length empties the buffer, and the next byte starts a new run with a new
    // address.
    this.dataBytesLen = 0;
  }
  
  
  public static final boolean disassemble(String vecPath, String asmPath) throws IOException {
    // Without a properties file, origin, start, stop, types and labels all keep their DasmParams
    // defaults.
    return(disassemble(vecPath, asmPath, null));
  }
  
  public static final boolean disassemble(String vecPath, String asmPath, String propPath) throws IOException {
    DasmParams dasmParams = new DasmParams();
    
    // The properties are read before loading because the origin they set decides where the image
    // is placed in memory.
    if(propPath != null) {
      File propFile = new File(propPath);
      
      if(propFile.isFile() == false) {
        if(VERBOSE) System.out.println("*** Cannot find properties file : " + propPath);
        return(false);
      }
      
      if(VERBOSE) System.out.println("Loading properties [" + propPath + "]");
      
      BufferedReader propReader = new BufferedReader(new InputStreamReader(new FileInputStream(propFile)));
      try {
        parsePropertiesFile(propReader, dasmParams);
      }
      finally {
        propReader.close();
      }
    }
    
    InputStream in = null;
    File        vecFile = null;
    
    // The class path is tried first. A failure there leaves in as null, which falls back to a
    // plain file.
    try {
      in = Dasm.class.getClassLoader().getResourceAsStream(vecPath);
    }
    catch(Exception e) {
    }
    if(in == null) {
      vecFile = new File(vecPath);
      if(vecFile.isFile() == false) {
        if(VERBOSE) System.out.println("*** Cannot find input file : " + vecPath);
        return(false);
      }
    }
    
    if(VERBOSE) System.out.println("Disassembling [" + vecPath + "]");
    
    if(vecFile != null)
      in = new BufferedInputStream(new FileInputStream(vecFile));
    
    if(in == null) {
      if(VERBOSE) System.out.println("*** Error while opening input file : " + vecPath);
      return(false);
    }
    
    // The length is found by reading the whole stream, which consumes it, so the input is opened
    // again below.
    int vecLen = 0;
    while(in.read() != -1)
      vecLen++;
    in.close();
    
    boolean success;
    //Reopen the input, either from the file or from the class path
    if(vecFile != null)
      in = new FileInputStream(vecFile);
    else
      in = Dasm.class.getClassLoader().getResourceAsStream(vecPath);
    // The memory starts at the configured origin and is sized from the counted length.
    IMemory mem = new RawMemory(vecPath, dasmParams.org, vecLen + 5, false, true, false, false);
    try {
      success = mem.load(in, true);
      if(success == false) {
        if(VERBOSE) System.out.println("*** Error while loading input file : " + vecPath);
        return(false);
      }
    }
    finally {
      in.close();
    }
    
    PrintStream out = new PrintStream(new FileOutputStream(asmPath));
    try {
      Dasm dasm = new Dasm(dasmParams.binder, false, mem);
      
      // The block length is the smaller of the bytes left in the image after startAt and stopAt
      // minus startAt, so stopAt is exclusive. Example: org $0000, 0x2400 bytes, start $0100, stop
      // $8000 gives min(0x2300, 0x7F00) = 0x2300.
      int blockLen = Math.min(vecLen - (dasmParams.startAt - dasmParams.org), dasmParams.stopAt - dasmParams.startAt);
      dasm.disassemble(dasmParams.startAt, blockLen, dasmParams.regs, dasmParams.types, out);
    }
    finally {
      out.close();
    }
    
    return(true);
  }
  
  //----
  
  private static void parsePropertiesFile(BufferedReader propReader, DasmParams params) throws IOException {
    // Lines are parsed one at a time. Anything after '#' is dropped, and empty lines are skipped.
    // Keywords are matched on the upper-cased copy, while values are read from the original line.
    String      line;
    int         index;
    String      key;
    DasmRegs    regs  = new DasmRegs();
    byte[]      types = params.types;
    
    while((line = propReader.readLine()) != null) {
      index = line.indexOf('#');
      if(index >= 0)
        line = line.substring(0, index);  //Remove comments
      
      line = line.replace('\t', ' ').trim();  //Replace tabs by spaces & trim the line
      if(line.length() == 0)
        continue;  //Ignore empty lines
      
      key = line.toUpperCase();
      try {
        
        //----------------------
        if(key.startsWith(KEY_LABEL)) {
          int idx1, idx2, addr;
          String str;
          
          // Format ".LABEL $addr = name". A leading '*' on the name flags a new block at addr. A
          // name that is empty after the marker binds no label.
          idx1 = line.indexOf('$');
          idx2 = line.indexOf('=', idx1);
          addr = Integer.parseInt(line.substring(idx1 + 1, idx2).trim(), 16);
          
          str = line.substring(idx2 + 1).trim();
          if(str.startsWith(MARKER_NEWLINE)) {
            str = str.substring(MARKER_NEWLINE.length());
            types[addr] |= DATAFLAG_NEWLINE;
          }
          if(str.length() > 0)
            params.binder.bind(addr, str);
        }
        
        //----------------------
        else if(key.startsWith(KEY_REG)) {
          int idx1, idx2, idx3, idx4;
          String name;
          int a1, a2;
          int value;
          
          // Format ".REG name [$a1-$a2] $value". For example, ".REG DP [$C000-$C0FF] $C8" gives
          // a1=$C000, a2=$C0FF and value $C8. The name comes from the upper-cased key.
          idx1 = line.indexOf("[$");
          idx2 = line.indexOf("-$" , idx1);
          idx3 = line.indexOf(']',  idx2);
          idx4 = line.indexOf('$',  idx3);
          
          name  = key.substring(KEY_REG.length(), idx1 - 1).trim();
          a1    = Integer.parseInt(line.substring(idx1 + 2, idx2).trim(), 16);
          a2    = Integer.parseInt(line.substring(idx2 + 2, idx3).trim(), 16);
          value = Integer.parseInt(line.substring(idx4 + 1).trim(), 16);
         
          // params.regs is replaced only when a .REG line appears, so it otherwise keeps its
          // default.
          params.regs = regs;
          regs.addRegValue(Regs.getOperand(name), a1, a2, value);
        }
        
        //----------------------
        else if(key.startsWith(KEY_DATA)) {
          int idx1, idx2, idx3, idx4;
          int a1, a2, i;
          int v;

          idx1 = line.indexOf("[$");
          idx2 = line.indexOf("-$" , idx1);
          idx3 = line.indexOf(']',  idx2);

          a1 = Integer.parseInt(line.substring(idx1 + 2, idx2).trim(), 16);
          a2 = Integer.parseInt(line.substring(idx2 + 2, idx3).trim(), 16);
          
          // The range is inclusive of a2, and a reversed range is rejected.
          if(a1 > a2) { //a2 included
            if(VERBOSE) System.out.println("*** WARNING : Discarding invalid property line : {" + line + "}");
            continue;
          }
          
          // Both the first address and the one just after the range start new blocks, setting the
          // data apart in the listing.
          types[a1] |= DATAFLAG_NEWLINE;
          types[a2 + 1] |= DATAFLAG_NEWLINE;
          
          i = a2;
          do {
            v = types[i] & 0xff;
            // Only the type bits are overwritten, so newline flags already set on these addresses
            // survive.
            v = (v & ~DATATYPE_MASK) | DATATYPE_ANYDATA;
            types[i--] = (byte)v;
          } while(a1 <= i);
          
          idx4 = line.indexOf('=', idx3);
          // A '*' marker on a .DATA label is stripped without setting a flag, since a1 is already
          // flagged above. Without '=', the label becomes ".data_" plus four hex digits of a1.
          if(idx4 > 0) {  //a label is present
            String str = line.substring(idx4 + 1).trim();
            if(str.startsWith(MARKER_NEWLINE))
              str = str.substring(MARKER_NEWLINE.length());
            
            if(str.length() > 0)
              params.binder.bind(a1, str);
          }
          else
            params.binder.bind(a1, ".data_" + Utils.hex(4, a1));
        }
        
        //----------------------
        else if(key.startsWith(KEY_ORG))
          params.org = Integer.parseInt(line.substring(line.indexOf('$') + 1), 16);
        else if(key.startsWith(KEY_START))
          params.startAt = Integer.parseInt(line.substring(line.indexOf('$') + 1), 16);
        else if(key.startsWith(KEY_STOP))
          params.stopAt = Integer.parseInt(line.substring(line.indexOf('$') + 1), 16);
        
        else {
          if(VERBOSE) System.out.println("*** WARNING : Discarding invalid property line : {" + line + "}");
        }
      }
      catch(Exception e) {
        // A bad hex number, a missing delimiter or an address outside the types array aborts only
        // this line. Parsing goes on with the next one.
        if(VERBOSE) System.out.println("*** ERROR while parsing property line (" + line + ")");
      }
    }
  }
  
  //----
  
  public static final void gatherDasmLabels(String propPath, IAddressBinder binder) throws IOException {
    BufferedReader propReader = new BufferedReader(new InputStreamReader(new FileInputStream(propPath)));
    try {
      //Gather labels only
      parsePropertiesFile(propReader, new DasmParams(binder));
    }
    finally {
      propReader.close();
    }
  }
  
  
  //============================================================================
  //============================================================================
  
  private final int[]   dataBytesData = new int[DATALINE_MAX_LEN];
  /**
   * Address of the first byte in the pending data run.
   */
  private int           dataBytesAddr;
  /**
   * Count of pending bytes in dataBytesData; zero means nothing is waiting to be printed.
   */
  private int           dataBytesLen;
  /**
   * True while the last printed line was blank, so emptyLine never prints two blank lines in a
   * row.
   */
  private boolean       lastLineEmpty;
  
  
  //============================================================================
  
  public static final void main(String args[]) throws IOException {
    
    // Disassembles two fixed images, using paths relative to the working directory, each with its
    // own properties file.
    disassemble("data-dev/roms/bugs/moon lander/Moon Lander Demo 9K.vec" ,
                "data-dev/roms/bugs/moon lander/Moon Lander Demo 9K.asm",
                "data-dev/roms/bugs/moon lander/Moon Lander Demo 9K.dasm.properties");
        
    disassemble("data-dev/roms/bugs/moon lander/Moon Lander Demo 32K.vec" ,
                "data-dev/roms/bugs/moon lander/Moon Lander Demo 32K.asm" ,
                "data-dev/roms/bugs/moon lander/Moon Lander Demo 32K.dasm.properties" );
    
    System.out.println("DONE");
  }
}
