/*
 * Builds one Vectrex emulator by creating the CPU, memory, VIA, shared lines, audio and
 * peripherals, then wiring them together in the constructor. initialise must run once before exec
 * is used. exec runs the CPU one instruction at a time, advancing the VIA and peripherals by the
 * cycles each instruction used, then handles tracing, peripheral exit requests, error status,
 * breakpoints and step counts. save and load store the CPU, VIA, lines and memory in one fixed
 * order.
 */
package frc.emul.vectrex;

import frc.emul.api.Execution;
import frc.emul.api.IAddressBinder;
import frc.emul.api.IDevicesManager;
import frc.emul.api.ILogger;
import frc.emul.api.engine.IEngineBreakpoint;
import frc.emul.api.engine.IEngineBreakpointManager;
import frc.emul.api.ui.IVectrexUI;
import frc.emul.mc6809.MC6809;
import frc.emul.periph.Peripherals;
import frc.emul.psg.IVectrexAudio;
import frc.emul.psg.VectrexAudio;
import frc.emul.util.Utils;
import frc.emul.vectrex.debug.TraceRecorder;
import frc.emul.vectrex.debug.swing.UIBackTracer;
import frc.emul.vectrex.ui.opengl.Display;
import frc.emul.via6522.I6522ExternalListener;
import frc.emul.via6522.Via6522;
import frc.emul.via6522.Via6522Lines;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

/** Vectrex. */
public class Vectrex implements I6522ExternalListener
{
  //
  //
  // Vectrex
  // Static members
  //
  //

  /** CPU clock frequency in Hz. */
  public static final int CPU_FREQUENCY = 1600000;

  /** Unique instance. */
  public static Vectrex INSTANCE = null;

  //
  //
  // Vectrex
  // Constructors
  //
  //

  /** Creates a Vectrex instance. */
  public Vectrex(final IVectrexUI ui)
  {
    // Each construction overwrites INSTANCE, so it refers to the most recently created emulator.
    Vectrex.INSTANCE = this;
    this.ui = ui;
    this.binder = new VectrexAddrBinder();
    this.cpu = new MC6809(1.6f,true);
    this.mem = new VectrexMemory();
    this.lines = new Via6522Lines();
    // The CPU's logger is reused, so the VIA, audio and peripherals all log through it.
    this.logger = cpu.getLogger();
    this.via = new Via6522(logger, this.lines);
    // The VIA, audio and peripherals all receive the same lines object, which is how they exchange
    // line and port state.
    this.audio = new VectrexAudio(ui.getConfig(),logger,lines);
    this.periph = new Peripherals(ui.getConfig(),logger,lines,via,audio);

    this.periph.setDisplay(ui.getDisplay());

    // Memory gets the VIA before the CPU is attached, so CPU accesses to the VIA range already
    // reach the chip.
    this.mem.setVIA6522(via);
    this.cpu.setMemory(mem,binder);

    // Registering here lets internalLineWritten pass IRQ line changes on to the CPU.
    this.lines.add6522Listener(this);
  }

  /**
   * Also loads the address labels and the system ROM, and throws IOException when loadSystemROM
   * returns false.
   */
  public Vectrex(final IVectrexUI ui, final String systemROM) throws IOException
  {
    this(ui);
    ((VectrexAddrBinder)this.getAddrBinder()).loadVectrexBindings();
    // Loads System ROM.
    if (!this.loadSystemROM(new File(systemROM)))
      throw new IOException("Failed to load ROM file ["+systemROM+"]");
  }

  //
  //
  // Vectrex
  // VIA 6522 Callback implementation
  //
  //

  @Override
  public void internalPortWritten(final int id,
                                  final int newValue)
  {
  }

  /**
   * Only a rise of the IRQ line to true is forwarded to the CPU; a false value does not clear the
   * CPU IRQ here.
   */
  @Override
  public void internalLineWritten(final int id,
                                  final boolean newValue)
  {
    // The IRQ line raises the CPU IRQ.
    if (newValue && (id == LINE_IRQ))
      cpu.getSimulator().setLineIRQ(true);
  }

  //
  //
  // Vectrex
  // Public interface
  //
  //

  public final VectrexMemory getMemory()
  {
    return mem;
  }

  public final MC6809 getCPU()
  {
    return cpu;
  }

  public final IVectrexUI getUI()
  {
    return ui;
  }

  public final IAddressBinder getAddrBinder()
  {
    return binder;
  }

  public final Via6522 getVIA()
  {
    return via;
  }

  public final IVectrexAudio getAudio()
  {
    return audio;
  }

  public final IDevicesManager getPeripherals()
  {
    return periph;
  }

  public final boolean loadSystemROM(final File rom) throws IOException
  {
    return getMemory().loadROM(rom);
  }

  public final boolean loadCartridgeROM(final File rom) throws IOException
  {
    // A null file ejects the cartridge and still reports success.
    if (rom != null)
      return getMemory().loadCartridge(rom);
    getMemory().removeCartidge();
    return true;
  }

  public final void initialise()
  {
    // The init flag makes repeated calls do nothing; cpu.reset runs last, after every other
    // component is initialised.
    if (!init)
    {
      ((Display)ui.getDisplay()).getUI().initialiseListeners(this);
      init = true;
      executeAllowed = true;
      audio.initialise();
      cpu.initialise();
      via.initialise();
      periph.initialise();
      cpu.reset();
    }
  }

  public final void reset()
  {
    audio.reset();
    cpu.reset();
    via.reset();
    periph.reset();
  }

  public final void terminate()
  {
    executeAllowed = false;
    audio.shutdown();
  }

  public final void suspend()
  {
    executeAllowed = false;
  }

  /**
   * With remainingSteps at 0, exec runs until suspend or terminate, a peripheral exit request, an
   * error status or a breakpoint.
   */
  public final boolean resume() throws BreakpointException
  {
    executeAllowed = true;
    remainingSteps = 0;
    return exec();
  }

  /**
   * For example, step(3) returns after three CPU instructions; a count of 0 or less never counts
   * down, so it behaves like resume.
   */
  public final boolean step(final int count) throws BreakpointException
  {
    executeAllowed = true;
    remainingSteps = count;
    return exec();
  }

  public Exception getLastError()
  {
    return cpu.getLastError();
  }

  /**
   * Returns true on a normal stop and false on FATAL_ERR or ILLEGAL, while a matching breakpoint
   * escapes as BreakpointException.
   */
  public final boolean exec() throws BreakpointException
  {
    int cycles,i;
    long start;
    Execution status;

    while (executeAllowed)
    {
      start = cpu.getCycles();
      status = cpu.step();
      cycles = (int)(cpu.getCycles()-start);

      // The VIA and peripherals step once per CPU cycle, so a 5-cycle instruction gives five step
      // pairs and the devices stay in cycle lockstep.
      for (i=cycles;--i>=0;)
      {
        via.step();
        periph.step();
      }

      if (tracer != null) this.trace(status);

      // This check comes before the error checks, so a peripheral exit request returns true even
      // after a failed instruction.
      if (!periph.tick(cycles))
        return true; // Must exit

      if (status == Execution.FATAL_ERR)
        return false;
      else if (status == Execution.ILLEGAL)
        return false;

      // Breakpoints are checked only after the instruction and its device cycles have completed.
      if ((bkptMgr != null) && (!bkptMgr.isEmpty()))
        this.handleBreakpoints();

      // In case of limited steps, detect execution end.
      if (remainingSteps > 0)
        if (--remainingSteps == 0)
          return true;
    }
    // Reached when executeAllowed turns false; the field is volatile, so another thread can stop
    // the loop.
    return true;
  }

  public final void save(final DataOutputStream os)
    throws IOException
  {
    // The write order must match the read order in load.
    os.write(Vectrex.HEADER);
    cpu.save(os,false);
    via.save(os,false);
    lines.save(os,false);
    mem.save(os,false);
  }

  public final void load(final DataInputStream is)
    throws IOException
  {
    // Loading stops at the first failing part and logs it; parts read before that stay applied and
    // no exception is thrown.
    if (!Utils.checkHeader(is,HEADER))
    {
      logger.trace("Invalid header in backup file.");
      return;
    }

    if (!cpu.load(is,false))
    {
      logger.trace("Error while loading CPU.");
      return;
    }

    if (!via.load(is,false))
    {
      logger.trace("Error while loading VIA.");
      return;
    }

    if (!lines.load(is,false))
    {
      logger.trace("Error while loading LINES.");
      return;
    }

    if (!mem.load(is,false))
    {
      logger.trace("Error while loading MEMORY.");
      return;
    }
  }

  public boolean isRecordingTrace()
  {
    return (tracer != null);
  }

  public void setRecordingTrace(final boolean value)
  {
    // Turning recording off discards the recorder and its traces, and turning it back on starts an
    // empty one.
    if (isRecordingTrace() != value)
      if (value)
        tracer = new TraceRecorder();
      else
        tracer = null;
  }

  private void trace(final Execution status)
  {
    try
    {
      // Normal steps add the CPU state to the trace, while a fatal or illegal step opens a
      // back-tracer window filled with the recorded traces.
      if ((status != Execution.FATAL_ERR) && (status != Execution.ILLEGAL))
        tracer.addTrace(cpu);
      else
      {
        final boolean withError = (status == Execution.FATAL_ERR) || (status == Execution.ILLEGAL);
        final UIBackTracer fr = new UIBackTracer();
        fr.loadTraces(tracer);
        fr.openFrame(withError);
      }
    }
    catch (final NullPointerException ex)
    {
    }
  }

  public void setBreakpointManager(final IEngineBreakpointManager bkptMgr)
  {
    this.bkptMgr = bkptMgr;
  }

  private void handleBreakpoints() throws BreakpointException
  {
    // A hit stops exec only when evaluate also holds for this emulator.
    final IEngineBreakpoint bkpt = bkptMgr.checkForHit();
    if ((bkpt != null) && (bkpt.evaluate(this)))
      throw new BreakpointException(bkpt);
  }

  //
  //
  // Vectrex
  // Members
  //
  //

  private boolean          init;
  private IVectrexUI       ui;
  private IAddressBinder   binder;
  private VectrexMemory    mem;
  private MC6809           cpu;
  private Via6522          via;
  private Via6522Lines     lines;
  private ILogger          logger;
  private VectrexAudio     audio;
  private Peripherals      periph;
  /**
   * Null while trace recording is off.
   */
  private TraceRecorder    tracer;
  /**
   * When this is null or empty, exec skips breakpoint checks.
   */
  private IEngineBreakpointManager bkptMgr;

  /** Remaining emulator steps. */
  private int              remainingSteps;
  /** Allowed execution state. */
  private volatile boolean executeAllowed;

  /** The header to save and load. */
  private static final byte[] HEADER = "".getBytes();
}
