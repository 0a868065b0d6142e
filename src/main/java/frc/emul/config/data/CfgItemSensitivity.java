package frc.emul.config.data;

/**
 * Represents a sensitivity couple.
 * 
 * This class only keeps track of settings saved to disk.
 * 
 */
public final class CfgItemSensitivity
{
	// Sensitivity used for X.
	public float axisX;
	// Sensitivity used for Y.
	public float axisY;

	/**
	 * The default is 1.0 on both axes, which isDefault checks with exact float equality.
	 */
	public CfgItemSensitivity()
	{
		this(1.0f);
	}

	public CfgItemSensitivity(float xy)
	{
		this.axisX = xy;
		this.axisY = xy;
	}

	/**
	 * copyFrom needs a non-null source.
	 */
	public CfgItemSensitivity(CfgItemSensitivity copy)
	{
		copyFrom(copy);
	}

	/**
	 * Copy values from given instance.
	 * 
	 * @param copy
	 */
	public void copyFrom(CfgItemSensitivity copy)
	{
		this.axisX = copy.axisX;
		this.axisY = copy.axisY;
	}

	public boolean isDefault()
	{
		if ((axisX == 1.0f) && (axisY == 1.0f)) {
			return true;
		}
		return false;
	}
}
