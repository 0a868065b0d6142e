package frc.emul.config.data;

/**
 * Represents an category used in the applications configuration.
 * 
 * This class only keeps track of settings saved to disk.
 * 
 */
public class CfgItemCategory implements IUnique
{
	public String	id;
	public String	name;

	/**
	 * When set, CfgItemGameInfo.hasInfo does not count this category as game information.
	 */
	public boolean	isDefault;

	public CfgItemCategory()
	{
	}

	public String getID()
	{
		return id;
	}
}
