package frc.emul.config.handler;

import frc.emul.config.data.CfgItemCurve;

import java.awt.geom.Point2D;

import org.xml.sax.Attributes;

/**
 * Curve point handler
 */
public class CLHCurve extends ConfigLoaderHandler {
    // ******************************************************************
    // Properties
    // ******************************************************************
	private final CfgItemCurve curve;
	
	// ******************************************************************
	// Constructors
	// ******************************************************************

	/**
	 * Constructor for root level curves (that can host curves points)
	 * and for curve points. 
	 * @param parent
	 */
	CLHCurve(ConfigLoaderHandler parent, CfgItemCurve curve) {
		// The root curve handler and its point handlers share this one curve object.
		super(parent);
		this.curve = curve;
	}
	
	// ******************************************************************
	// Parsing
	// ******************************************************************

	@Override
	public void pushed(Attributes att) {
		// Root level curve
		if (isRootLevel()) {
			// active is false when the attribute is missing.
			curve.setActive(loadBool(att, "active",false));
		}
		// Curve point
		else {
	        // Gets the point coordinates
			Float px = loadFloat(att, "x", 0.0f, 1.0f);
			// Bounds 0 to 1 are passed for both coordinates. A point is kept only if both come
			// back non-null; otherwise it is dropped silently. Points keep file order.
			Float py = loadFloat(att, "y", 0.0f, 1.0f);
			if (px != null && py != null)
				curve.getPoints().add(new Point2D.Float(px, py));
		}
	}
	
	@Override
	public ConfigLoaderHandler getChildHandler(String qName, Attributes att) {
        // For root level curves (nested under other items)
		if (isRootLevel()) {
	        // Only the root level accepts curve children, so points cannot nest further.
	        if (qName.equals("curve"))
	        	return new CLHCurve(this, curve);
		}
        return super.getChildHandler(qName, att);
	}
	
	// ******************************************************************
	// Helpers
	// ******************************************************************

	private boolean isRootLevel() {
		// Root means the parent is anything other than a curve handler, e.g. a controller
		// direction.
		return !(getParent() instanceof CLHCurve);
	}

}
