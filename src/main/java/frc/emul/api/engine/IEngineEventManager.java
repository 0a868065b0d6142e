/*
 * Declares notifications for resume and suspend, each carrying an address, and for termination.
 */
package frc.emul.api.engine;

public interface IEngineEventManager {
    

    public void fireResumeEvent(int address);

    public void fireSuspendEvent(int address);

    public void fireTerminateEvent();

}
