/*
 * Ties one menu item and an optional setup action to a device ID. select() checks the item and
 * then hands the action to the subclass hook. matches() compares the ID with a device's ID and
 * returns false for a null device.
 */
package frc.emul.vectrex.swing.menu;

import frc.emul.api.IDevice;

import javax.swing.Action;
import javax.swing.JMenuItem;

abstract class AbstractGamePortEntry implements IGamePortEntry{
    private final JMenuItem menuItem;
    private final String id;
    private final Action action;
    
    /**
     * Receives the action given at construction, which may be null, each time the entry is
     * selected.
     */
    protected abstract void hookConfigurationAction(Action action);
    
    AbstractGamePortEntry(String id, JMenuItem menuItem, Action action){
	this.menuItem = menuItem;
	this.action = action;
	this.id = id;
    }

    @Override
    public String toString(){
	return "[ID=" + id + "]";
    }

    public void select(){
	menuItem.setSelected(true);
	hookConfigurationAction(action);
    }

    public void setEnabled(boolean enabled){
	menuItem.setEnabled(enabled);
    }

    public boolean matches(IDevice device){
	if (device == null) return false;
	return id.equals(device.getID());
    }
}
