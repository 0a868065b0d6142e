package frc.emul.config.data;

/**
 * Represents an author used in the applications configuration.
 * 
 * This class only keeps track of settings saved to disk.
 * 
 */
public class CfgItemAuthor implements IUnique
{
	public String	id;
	public String	name;
	public String	url;

	/**
	 * When set, CfgItemGameInfo.hasInfo does not count this author as game information.
	 */
	public boolean	isDefault;

	public CfgItemAuthor()
	{
	}

	public String getID()
	{
		return id;
	}
}
