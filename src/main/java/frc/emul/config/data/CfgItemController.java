package frc.emul.config.data;

/**
 * Represents an game controller configuration used in the applications configuration.
 * This class only keeps track of settings saved to disk.
 */
public class CfgItemController implements IUnique
{
	// Unique controller ID.
	private final String controllerID;

	// Button IDs.
	public final String[]					buttonID;
	// Axis Joystick IDs and whether to inverse on/off.
	public String							axisXID;
	public String							axisYID;
	public boolean							invertX;
	public boolean							invertY;
	// POV hat ID.
	public String							povID;
	// Set of 4 buttons to get a direction (four directions by default).
	public String							leftID;
	public String							rightID;
	public String							upID;
	public String							downID;
	// Direction control mode.
	public DirControl						dirMode					= DirControl.UNDEFINED;

	// Joystick specific sensitivity.
	public CfgItemSensitivity				sensitivity				= new CfgItemSensitivity();

	//  Joystick response curves.
	public CfgItemCurve						response				= new CfgItemCurve();

	// Directions enabled for a game-controller.
	public enum DirControl
	{
		UNDEFINED, AXIS, POV, BTNS;
	}

	/**
	 * There are always four button slots, all null until assigned. The ID cannot change after
	 * construction, which keeps Configuration's one-entry-per-ID rule intact.
	 */
	public CfgItemController(String controllerID)
	{
		this.buttonID = new String[4];
		this.controllerID = controllerID;
	}

	public final String getID()
	{
		return controllerID;
	}

	/**
	 * Returns a new array on each call, in the order left, right, up, down.
	 */
	public String[] getDirectionButtonIDs()
	{
		return new String[] { leftID, rightID, upID, downID };
	}

	/**
	 * Takes the same order as getDirectionButtonIDs. The array needs at least four entries.
	 */
	public void setDirectionButtonIDs(String[] ids)
	{
		leftID = ids[0];
		rightID = ids[1];
		upID = ids[2];
		downID = ids[3];
	}
}
