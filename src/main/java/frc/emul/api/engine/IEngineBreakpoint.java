/*
 * Declares a breakpoint tested against a Vectrex core, with an address and a temporary flag.
 */
package frc.emul.api.engine;

import frc.emul.vectrex.Vectrex;

public interface IEngineBreakpoint {

    void reset(Vectrex vectrex);

    boolean evaluate(Vectrex vectrex);

    int getAddress();

    boolean isTemporary();

}
