/*
 * Adds run control to IEngine: an event manager hook, the current mode and state, and for resume,
 * suspend and terminate two state queries, a can-check and a request, plus an exit code.
 */
package frc.emul.api.engine;

public interface IBasicEngine extends IEngine {

    void setEventManager(IEngineEventManager eventManager);


    EngineMode getMode();


    public EngineState getState();


    boolean isResuming();

    boolean isRunning();

    boolean canResume();

    boolean resume();


    boolean isSuspending();

    boolean isSuspended();

    boolean canSuspend();

    boolean suspend();


    boolean isTerminating();

    boolean isTerminated();

    boolean canTerminate();

    boolean terminate();


    int getExitCode();

}
