/*
 * Declares a breakpoint collection that can be edited by index, address or instance, queried in
 * the same ways, and checked for a hit. Removal by address returns a breakpoint, while removal by
 * instance returns a boolean; temporary breakpoints can be dropped in bulk.
 */
package frc.emul.api.engine;

import java.util.List;

public interface IEngineBreakpointManager {

    IEngineBreakpoint checkForHit();


    void add(IEngineBreakpoint newBreakpoint);


    IEngineBreakpoint removeIndex(final int index);

    IEngineBreakpoint remove(int address);

    boolean remove(IEngineBreakpoint breakpoint);

    void removeTemporaryBreakpoints();

    void setBreakpoints(List<IEngineBreakpoint> breakpoints);

    void clearBreakpoints();

    void resetBreakpoints();


    List<IEngineBreakpoint> getBreakpoints();


    IEngineBreakpoint getFirst(int address);


    IEngineBreakpoint getIndex(int index);


    int getCount();


    boolean isEmpty();


    int indexOf(IEngineBreakpoint breakpoint);

    int indexOf(int address);


    boolean contains(IEngineBreakpoint bp);

    boolean contains(int address);

}
