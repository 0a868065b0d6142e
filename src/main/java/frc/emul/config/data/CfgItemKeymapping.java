package frc.emul.config.data;

import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * Represents the keyboard mapping used in the applications configuration.
 * 
 * This class only keeps track of settings saved to disk.
 * 
 */
public class CfgItemKeymapping
{
	// Sensitivity used for analog joystick usage.
	public CfgItemSensitivity analogMouseSensitivity = new CfgItemSensitivity(0.75f);

	// Keys definition.
	public CfgItemKey keyExit = new CfgItemKey(KeyEvent.VK_ESCAPE);        
	public CfgItemKey keyMenu = new CfgItemKey(KeyEvent.VK_F1);            
	public CfgItemKey keyPause = new CfgItemKey(KeyEvent.VK_PAUSE);        
	public CfgItemKey keyReset = new CfgItemKey(KeyEvent.VK_BACK_SPACE);   
	public CfgItemKey keySnapShot = new CfgItemKey(KeyEvent.VK_PRINTSCREEN);

	// Joystick buttons.
	public CfgItemJoystick joy1	= new CfgItemJoystick(1, analogMouseSensitivity);
	public CfgItemJoystick joy2	= new CfgItemJoystick(2, analogMouseSensitivity);

	// Keyboard.
	public CfgItemKeySwitch keyboard = new CfgItemKeySwitch(KeyEvent.VK_SCROLL_LOCK, KeyEvent.VK_SCROLL_LOCK);

	/**
	 * The name is either a plain key such as "pause" or "group.key" such as "joy1.up" or
	 * "KEYBOARD.on", split at the last dot. Group and key names are case-sensitive, and unknown
	 * ones are ignored.
	 */
	public void bind(String name, String keyStr)
	{
		// The key is built before the name is checked. A key string that does not parse gives code
		// 0, and that undefined key still replaces the binding.
		CfgItemKey key = new CfgItemKey(keyStr);
		int sep = name.lastIndexOf('.');
		if (sep > 0) {
			String sBind = name.substring(0, sep);
			String sName = name.substring(sep+1);
			if (sBind.equals("KEYBOARD")) bind(sName, keyboard, key);
			else if (sBind.equals("joy1")) bind(sName, joy1, key);
			else if (sBind.equals("joy2")) bind(sName, joy2, key);
		}
		else {
			// Each match replaces the CfgItemKey object instead of updating the old one.
			if (name.equals("screenshot")) keySnapShot = key;
			else if (name.equals("pause")) keyPause = key;
			else if (name.equals("menu")) keyMenu = key;
			else if (name.equals("reset")) keyReset = key;
			else if (name.equals("exit")) keyExit = key;
		}
	}

	public void bind(String name, CfgItemJoystick joyStick, CfgItemKey key)
	{
		if (name.equals("button1")) joyStick.keyBtn1 = key;
		else if (name.equals("button2")) joyStick.keyBtn2 = key;
		else if (name.equals("button3")) joyStick.keyBtn3 = key;
		else if (name.equals("button4")) joyStick.keyBtn4 = key;
		else if (name.equals("up")) joyStick.keyUp = key;
		else if (name.equals("down")) joyStick.keyDown = key;
		else if (name.equals("left")) joyStick.keyLeft = key;
		else if (name.equals("right")) joyStick.keyRight = key;
	}

	public void bind( String name, CfgItemKeySwitch keySwitch, CfgItemKey key)
	{
		if (name.equals("off")) keySwitch.keyOFF = key;
		else if (name.equals("on")) keySwitch.keyON = key;
	}

	// Standard VK_ keyboard codes to text keys mapping: find VK_ fields in
	// KeyEvent and build maps.
	private static HashMap<String, Integer> vkStrToCode;
	private static HashMap<Integer, String> vkCodeToStr;

	static {
		// Reflection over the int fields of KeyEvent named VK_*. The prefix is stripped, so
		// VK_ESCAPE maps to "ESCAPE".
		Field[] fields = KeyEvent.class.getDeclaredFields();
		vkCodeToStr = new HashMap<Integer, String>();
		vkStrToCode = new HashMap<String, Integer>();
		for (int i = 0; i < fields.length; i++) {
			Field field = fields[i];
			String fName = field.getName();
			if (fName.startsWith("VK_") && (field.getType() == Integer.TYPE)) {
				try {
					Integer fCode = new Integer(field.getInt(null));
					String fNameShort = fName.substring(3);
					// When two names share a code, the field seen later wins in vkCodeToStr, while
					// vkStrToCode keeps every name.
					vkCodeToStr.put(fCode, fNameShort);
					vkStrToCode.put(fNameShort, fCode);
				} catch (Exception e1) {
				}
			}
		}
	}

	/**
	 * Get the corresponding VK String.
	 * 
	 * @param code VK code.
	 * @param undefinedIfNull
	 * 
	 * @return Corresponding VK String, or "-undefined-" if none.
	 */
	public static String getVkString(int code, boolean undefinedIfNull)
	{
		// Returns null for an unknown code unless undefinedIfNull is set.
		String vk = vkCodeToStr.get(new Integer(code));
		if (undefinedIfNull && (vk == null)) {
			vk = "-undefined-";
		}
		return vk;
	}

	/**
	 * Get the corresponding VK code.
	 * 
	 * @param vk VK String.
	 * 
	 * @return Corresponding VK code.
	 */
	public static Integer getVkCode(String vk)
	{
		// Matching ignores case and accepts an optional VK_ prefix: "vk_escape", "VK_ESCAPE" and
		// "escape" all match. vk must not be null, and an unknown name returns null.
		vk = vk.toUpperCase();
		if (vk.startsWith("VK_")) {
			vk = vk.substring(3);
		}
		return vkStrToCode.get(vk);
	}
}
