/*
 * Lists the engine lifecycle states, pairing each settled state with its transitional -ing state.
 */
package frc.emul.api.engine;

public enum EngineState {

    SUSPENDING,
    SUSPENDED,
    RESUMING,
    RUNNING,
    TERMINATING,
    TERMINATED;

}
