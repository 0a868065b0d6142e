/*
 * Contract for a menu entry: match a device, enable it, select it.
 */
package frc.emul.vectrex.swing.menu;

import frc.emul.api.IDevice;

public interface IGamePortEntry{
    boolean matches(IDevice device);
    void setEnabled(boolean enabled);
    void select();
}
