package frc.emul.config.data;

/**
 * Represents an ROM used in the applications configuration.
 * 
 * This class only keeps track of settings saved to disk.
 * 
 */
public class CfgItemRom implements IUnique
{
	// ROM ID.
	public String	id;
	// ROM name.
	public String	name;
	// ROM path.
	public String	path;

	/**
	 * This is only a stored flag, and nothing in this class sets it.
	 */
	public boolean	isDefault;

	public CfgItemRom()
	{
	}

	public String getID()
	{
		return id;
	}
}
