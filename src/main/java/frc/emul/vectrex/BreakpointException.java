package frc.emul.vectrex;

import frc.emul.api.engine.IEngineBreakpoint;

/** Breakpoint technical exception. */
public class BreakpointException extends Exception
{
  //
  //
  // BreakpointException
  // Constructors
  //
  //

  /** Creates an instance. */
  public BreakpointException(final IEngineBreakpoint bp)
  {
    super();
    this.bp = bp;
  }

  //
  //
  // BreakpointException
  // Public interface
  //
  //

  public IEngineBreakpoint getBreakpoint()
  {
    return bp;
  }

  public boolean isTemporaryBreakpoint()
  {
    return bp.isTemporary();
  }

  public int getAddress()
  {
    return bp.getAddress();
  }

  //
  //
  // BreakpointException
  // Members
  //
  //

  /** The triggered breakpoint. */
  public final IEngineBreakpoint bp;
}
