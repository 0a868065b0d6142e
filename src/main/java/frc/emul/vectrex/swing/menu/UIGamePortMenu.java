/*
 * Builds the Swing "Game Port" menu for one port and keeps its checked item in step with the
 * peripherals manager. getMenu builds the items once: a hidden configure item and separator, then
 * one item per valid device ID. The controller choice is a submenu listing detected input
 * controllers, and all items share one ButtonGroup. Clicking an item asks the manager to set the
 * port, and the plug event that comes back through deviceAction finds the matching entry and
 * selects it. Selecting an entry also shows or hides the configure item. initialiseContent
 * registers the menu for events, and until getMenu has run there are no entries to match.
 */
package frc.emul.vectrex.swing.menu;

import frc.emul.api.IDevice;
import frc.emul.api.IDeviceEvent;
import frc.emul.api.IDevicesListener;
import frc.emul.api.IDevicesManager;
import frc.emul.periph.Peripherals;
import frc.emul.periph.joystick.JInputJoystick;
import frc.emul.util.AttributesMap;
import frc.emul.vectrex.Vectrex;
import frc.input.JInputController;
import frc.input.JInputManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.border.EmptyBorder;

public class UIGamePortMenu implements IDevicesListener{
    /**
     * Parallel arrays read by the same index in populateMainMenu, so their order is also the menu
     * order.
     */
    private final static String[] DEVICE_IDS = new String[]{ Peripherals.ID_CONTROLLER, Peripherals.ID_JOYSTICK, Peripherals.ID_KEYBOARD, Peripherals.ID_NULL };
    private final static String[] DEVICE_NAMES = new String[]{ "Controller", "Joystick", "Keyboard", "Empty" };

    private final UIMenu owner;
    
    /** Port ID */
    private final int portID;
    /** Menu structure */
    private final List<IGamePortEntry> entries = new ArrayList<IGamePortEntry>();
    /** Menu structure */
    private JMenu gamePortMenu;
    /** Menu structure */
    private JMenuItem miConfMenu;
    /** Menu structure */
    private JSeparator miConfSep;

    /**
     * id is zero-based; the menu title shows id+1, so port 0 appears as "Game Port #1".
     */
    UIGamePortMenu(UIMenu owner, int id){
	this.portID = id;
	this.owner = owner;
    }

    /**
     * Built on the first call only, so entries are filled once and later calls return the same
     * menu.
     */
    JMenu getMenu(){
	if (gamePortMenu==null){
	    gamePortMenu = new JMenu("Game Port #"+(portID+1));
	    populateMainMenu(gamePortMenu);
	}
	return gamePortMenu;
    }

    /**
     * Removes this listener and then adds it again on the emulator's peripherals manager; both
     * handlers ignore events for other ports.
     */
    void initialiseContent(Vectrex vectrex){
	IDevicesManager pm = vectrex.getPeripherals();
	pm.removeDevicesListener(this);
	pm.addDevicesListener(this);
    }

    /**
     * Only plug events for this port move the check mark; other causes are ignored.
     */
    public void deviceAction(IDeviceEvent evt){
	if (evt.getPortID()!=portID) return;
	if (evt.getCause().equals(IDeviceEvent.Cause.ACTION_PLUG))
	    initialiseSelection(evt.getDevice());
    }

    /**
     * Shows a dialog over the emulator window for the two handled causes. Any other cause throws
     * IllegalStateException, so a new error cause needs its own case here.
     */
    public void deviceError(IDeviceEvent evt){
	if (evt.getPortID()!=portID) return;
	
	String title, msg;
	int type;

	switch(evt.getCause()){
	case ERROR_CONTROLLER_NOT_CONNECTED:
	    title = "ParaJVE - Controller not connected!";
	    msg = "<html><b>"+evt.getMessage()+"</b><br>"+
	    "The default mapping will be used instead...";
	    type = JOptionPane.INFORMATION_MESSAGE;
	    break;
	case ERROR_CONTROLLER_POLL_FAILURE:
	    System.out.println("*** DEVICE ERROR "+evt);
	    title = "ParaJVE - Controller Error";
	    msg = "<html><b>"+evt.getMessage()+"</b><br>"+
	    "This device mapping will remain inactive until you restart ParaJVE...";
	    type = JOptionPane.ERROR_MESSAGE;
	    break;
	default:
	    throw new IllegalStateException(evt.getCause().toString());
	}
	
	JOptionPane.showMessageDialog(owner.getEmulUI().getWindow(), msg, 
		title, type);

    }

    /**
     * Scans from last to first, so if several entries match, the one added last wins; a null
     * device yields null.
     */
    private IGamePortEntry getEntry(IDevice device){
	if (device == null) return null;
	int len = entries.size(); 
	while (len-->0){
	    if (entries.get(len).matches(device))
		return entries.get(len);
	}
	return null;
    }

    /**
     * When nothing matches, the previous check mark stays and only a warning is printed.
     */
    private void initialiseSelection(IDevice device){
	IGamePortEntry entry = getEntry(device);
	if (entry != null ){
	    entry.select();
	}
	else System.out.println("*** Warning : no controller menu item found for "
		+ "[" + device + "]");
    }


    /**
     * A null action hides both the configure item and its separator. A non-null action shows them
     * under the action's name, e.g. "Setup Controller...".
     */
    private final void bindConfigureMenuItem(Action action){
	boolean visible = (action!=null);
	miConfMenu.setAction(action);
	miConfMenu.setVisible(visible);
	miConfSep.setVisible(visible);
    }

    /**
     * The configure item and separator sit at the top and stay hidden by the final bind call until
     * an entry with an action is selected.
     */
    private final void populateMainMenu(JMenu menu){
	ButtonGroup group = new ButtonGroup();

	miConfMenu = new JMenuItem(); 
	miConfSep = new JPopupMenu.Separator();
	menu.add(miConfMenu);
	menu.add(miConfSep);

	for (int i=0; i<DEVICE_NAMES.length; i++){
	    final String ID = DEVICE_IDS[i];
	    
	    if (ID == null && portID != 0) continue;
	    // IDs that Peripherals rejects for this port get no item.
	    if (!Peripherals.isValidPeripheralID(portID, ID)) continue;
	    
	    JMenuItem deviceItem = null;
	    // The controller choice becomes a submenu, and its children join the same group, so only
	    // one item is checked across the whole menu.
	    if (Peripherals.ID_CONTROLLER.equals(ID)){ // Controller with sub menu entry for setup
		deviceItem = new JMenu(DEVICE_NAMES[i]);

		populateControllersMenu((JMenu)deviceItem, group);
	    }
	    else if (ID != null) {           // All pre-defined peripheral
		deviceItem = new JCheckBoxMenuItem(DEVICE_NAMES[i]);
		group.add(deviceItem);
		entries.add(new GamePortEntry(ID, deviceItem, null));

		// Sets the port with no attributes; the resulting plug event then checks this item.
		deviceItem.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent actionEvent) {
			owner.getEmulUI().getPeripherals().setPort(portID, ID, null);
		    }
		});
	    }

	    if (deviceItem != null){
		menu.add(deviceItem);
	    }
	}

	bindConfigureMenuItem(null);
    }


    /**
     * Adds one checkbox per controller from the default JInputManager, each with its own "Setup
     * Controller..." action.
     */
    private final void populateControllersMenu(JMenu belowItem, ButtonGroup group){
	List<JInputController> ctrlList = JInputManager.getDefaultManager().getControllers();

	if (!ctrlList.isEmpty()){
	    for (int i=0; i<ctrlList.size(); i++){
		final JInputController ctrl = ctrlList.get(i);
		JMenuItem mi = new JCheckBoxMenuItem(ctrl.getName());
		AbstractAction action = new AbstractAction("Setup Controller...") {		   
		    public void actionPerformed(ActionEvent actionEvent){
			owner.getEmulUI().editControllerSettings(ctrl);
		    }
		};
		
		// Matches on the device's controller attribute rather than on the entry ID, so a plugged
		// controller device selects the item whose controller ID equals its ATTR_CONTROLLER_ID.
		GamePortEntry entry = new GamePortEntry(ctrl.getID(), mi, action){
		    @Override
		    public boolean matches(IDevice device){
			AttributesMap map = device.getAttributes();
			if (map != null && Peripherals.ID_CONTROLLER.equals(device.getID()) && 
				ctrl.getID().equals(map.get(JInputJoystick.ATTR_CONTROLLER_ID))){
			    return true;
			}
			return false;
		    }
		};

		belowItem.add(mi);
		group.add(mi);
		entries.add(entry);

		mi.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent actionEvent) {
			IDevicesManager pm = owner.getEmulUI().getPeripherals();
			AttributesMap map = new AttributesMap();			
			map.put(JInputJoystick.ATTR_CONTROLLER_ID, ctrl.getID());

			// Clicking the controller already on this port does nothing.
			if (pm.comparePort(portID, Peripherals.ID_CONTROLLER, map)) return;
			
			// Ask user to confirm the active controller
			if (owner.getEmulUI().editControllerSettings(ctrl) == null){
			    // User cancel -> reset the device port with current mapping
			    initialiseSelection(pm.getPort(portID));
			    return;
			}
			// The port is switched only after the settings dialog returns a result.
			pm.setPort(portID, Peripherals.ID_CONTROLLER, map);
		    }
		});
	    }
	}
	else {
	    // With no controllers, a disabled placeholder is shown and no entries are added, so a
	    // plugged controller device ends in the warning in initialiseSelection.
	    JMenuItem dummy = new JMenuItem("No controller available...");
	    dummy.setEnabled(false);
	    dummy.setBorder(new EmptyBorder(8, 0, 7, 0));
	    belowItem.add(dummy);
	    return;
	}
    }

    private class GamePortEntry extends AbstractGamePortEntry{
	
	private GamePortEntry(String id, JMenuItem menuItem, Action action){
	    super(id, menuItem, action);
	}
	
	/**
	 * Each entry's select() drives the shared configure item, so selecting an entry with a null
	 * action hides it.
	 */
	@Override protected void hookConfigurationAction(Action action){
	    bindConfigureMenuItem(action);
	}

    }
}
