package frc.emul.config.data;

import frc.emul.util.AttributesMap;

/**
 * Configuration of a Vectrex brand peripheral.
 * 
 * This class only keeps track of settings saved to disk.
 * 
 */
public final class CfgItemPeripheral
{
	public String			deviceID;
	public AttributesMap	attrs;

	/**
	 * Attributes start empty, and the ID is stored as given.
	 */
	public CfgItemPeripheral(String id)
	{
		this.attrs = new AttributesMap();
		this.deviceID = id;
	}
}
