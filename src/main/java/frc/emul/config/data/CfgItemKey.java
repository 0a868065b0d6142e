package frc.emul.config.data;

/**
 * Represents an keyboard' key used in the applications configuration.
 * 
 * This class only keeps track of settings saved to disk.
 * 
 */
public class CfgItemKey
{
	private int iCode;

	/**
	 * The constructors are package-private, so keys are created only within this package.
	 */
	CfgItemKey(int code)
	{
		set(code);
	}

	CfgItemKey(String codeStr)
	{
		set(codeStr);
	}

	/**
	 * Get the keycode translates into a readable string.
	 * 
	 * @param sUndefinedIfNull indicates if "-undefined-" must be returned if the key code is not defined.
	 * 
	 * @return The keycode translates into a readable string, "-undefined-" or null if not defined.
	 */
	public String getString(boolean sUndefinedIfNull)
	{
		return CfgItemKeymapping.getVkString(getCode(), sUndefinedIfNull);
	}

	/**
	 * Get the corresponding VK code.
	 * 
	 * @return The corresponding VK code, or 0 if undefined.
	 */
	public int getCode()
	{
		return iCode;
	}

	/**
	 * An unknown name leaves the code unchanged. When called from the String constructor, the code
	 * therefore stays 0, which means undefined. codeStr must not be null.
	 */
	public void set(String codeStr)
	{
		Integer code = CfgItemKeymapping.getVkCode(codeStr);
		if (code != null) {
			this.iCode = code.intValue();
		}
	}

	public void set(int code)
	{
		this.iCode = code;
	}
}
