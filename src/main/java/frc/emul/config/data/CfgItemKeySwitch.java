package frc.emul.config.data;

/**
 * Represents a binary switch of keys.
 * 
 * This class only keeps track of settings saved to disk.
 * 
 */
public class CfgItemKeySwitch
{
	public CfgItemKey	keyOFF;
	public CfgItemKey	keyON;

	/**
	 * The arguments come ON first, then OFF, which is the reverse of the field order.
	 */
	public CfgItemKeySwitch(int keyON, int keyOFF)
	{
		this.keyOFF = new CfgItemKey(keyOFF);
		this.keyON = new CfgItemKey(keyON);
	}
}
