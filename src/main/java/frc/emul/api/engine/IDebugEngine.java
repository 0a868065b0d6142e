/*
 * Combines basic run control and core access with a breakpoint manager and step into, over and
 * return commands, each with a can-check.
 */
package frc.emul.api.engine;

public interface IDebugEngine extends IBasicEngine, IOpenEngine {

    IEngineBreakpointManager getBreakpointManager();


    boolean canStepInto();

    boolean canStepOver();

    boolean canStepReturn();

    boolean isStepping();

    boolean stepInto();

    boolean stepOver();

    boolean stepReturn();

}
