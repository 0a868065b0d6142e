package frc.emul.config.data;

import java.awt.event.KeyEvent;

/**
 * Represents a joystick and its keys configuration used in the applications configuration.
 * 
 * This class only keeps track of settings saved to disk.
 * 
 */
public class CfgItemJoystick
{
	// Buttons definition.
	public CfgItemKey		keyBtn1;
	public CfgItemKey		keyBtn2;

	public CfgItemKey		keyBtn3;
	public CfgItemKey		keyBtn4;

	public CfgItemKey		keyUp;
	public CfgItemKey		keyDown;
	public CfgItemKey		keyLeft;
	public CfgItemKey		keyRight;

	// Associated mouse sensitivity settings.
	public final CfgItemSensitivity mouseSensitivity;

	// True for the first joystick.
	public final boolean			firstJoy;

	/**
	 * Only nJoy 1 gets the first layout: keys 1-4 and the arrow keys. Any other number gets
	 * F9-F12, with numpad 5, 2, 1 and 3 for up, down, left and right.
	 */
	public CfgItemJoystick(int nJoy, CfgItemSensitivity mouseSensitivity)
	{
		final boolean isFirstJoy = (nJoy == 1);
		// Initiates each button.
		this.keyBtn1 = new CfgItemKey(isFirstJoy ? KeyEvent.VK_1 : KeyEvent.VK_F9);
		this.keyBtn2 = new CfgItemKey(isFirstJoy ? KeyEvent.VK_2 : KeyEvent.VK_F10);
		this.keyBtn3 = new CfgItemKey(isFirstJoy ? KeyEvent.VK_3 : KeyEvent.VK_F11);
		this.keyBtn4 = new CfgItemKey(isFirstJoy ? KeyEvent.VK_4 : KeyEvent.VK_F12);

		this.keyUp = new CfgItemKey(isFirstJoy ? KeyEvent.VK_UP : KeyEvent.VK_NUMPAD5);
		this.keyDown = new CfgItemKey(isFirstJoy ? KeyEvent.VK_DOWN : KeyEvent.VK_NUMPAD2);
		this.keyLeft = new CfgItemKey(isFirstJoy ? KeyEvent.VK_LEFT : KeyEvent.VK_NUMPAD1);
		this.keyRight = new CfgItemKey(isFirstJoy ? KeyEvent.VK_RIGHT : KeyEvent.VK_NUMPAD3);

		// Reference to the associated mouse sensitivity.
		this.mouseSensitivity = mouseSensitivity;
		this.firstJoy = isFirstJoy;
	}
}
