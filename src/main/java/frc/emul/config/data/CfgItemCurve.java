package frc.emul.config.data;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Represents an game controller axis curve configuration used in the applications configuration.
 * This class only keeps track of settings saved to disk.
 */
public class CfgItemCurve
{
	private final List<Point2D.Float>	points;

	// Whether the response curve is active.
	private boolean						active;

	public CfgItemCurve()
	{
		this.points = new ArrayList<Point2D.Float>();
	}

	/**
	 * Deep copy: each point is recreated, so editing the copy's points leaves the source
	 * untouched.
	 */
	public CfgItemCurve(CfgItemCurve copy)
	{
		this();
		this.active = copy.active;
		Iterator<Point2D.Float> iterator = copy.getPoints().iterator();
		while (iterator.hasNext()) {
			Point2D.Float point = iterator.next();
			points.add(new Point2D.Float(point.x, point.y));
		}
	}

	/**
	 * Returns the live list, so callers add or remove points in place.
	 */
	public List<Point2D.Float> getPoints()
	{
		return points;
	}

	public boolean isActive()
	{
		return active;
	}

	/**
	 * The curve is default only when it is inactive and holds no points. An inactive curve that
	 * still holds points is not default.
	 */
	public boolean isDefault()
	{
		if (!active && points.isEmpty()) {
			return true;
		}
		return false;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}
}
