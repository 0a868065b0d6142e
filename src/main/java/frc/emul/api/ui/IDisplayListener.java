/*
 * Declares a single callback invoked when a display reports a completed frame.
 */
package frc.emul.api.ui;

public interface IDisplayListener {

    void frameCompleted();

}
