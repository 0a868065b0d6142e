/*
 * Lists the execution modes an engine reports: free run and three stepping kinds.
 */
package frc.emul.api.engine;

public enum EngineMode {
    
    RUN,
    STEP_IN, 
    STEP_OVER, 
    STEP_RETURN;

}
