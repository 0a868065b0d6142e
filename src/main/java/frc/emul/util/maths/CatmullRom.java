package frc.emul.util.maths;

import java.awt.geom.Point2D;
import java.util.List;

/** Catmull-Rom filling class.<br>
  * <br>Allocated here for speed.
  */
public final class CatmullRom
{
  /** Computes the spline. */
  public void fill(final List<Point2D.Float> in, final float[] out, final float quality)
  {
    final int inSize = in.size();
    if ((pts == null) || (pts.length != inSize + 4))
    {
      pts = new Point2D.Float[inSize + 4];
      pts[0] = new Point2D.Float();
      pts[1] = new Point2D.Float(0,0);
      pts[inSize+2] = new Point2D.Float(1,1);
      pts[inSize+3] = new Point2D.Float();
    }
    for (int j=in.size();j-->0;)
      pts[j+2] = in.get(j);

    MathUtils.fillCatmullRom(0.05f/quality,tmpPt,pts,out);
  }

  /** Warning : works only if <code>p1</code> is above the diagonal. */
  public static final void adjustTangent(final Point2D.Float p0, final Point2D.Float p1, final Point2D.Float ref, final Point2D.Float result)
  {
    // First, we compute the tangent angle of the line that gives a 45° for a vertical line.
    final double slpAngle = PI_4+(Math.atan((double)(p1.y-p0.y)/(p1.x-p0.x))-PI_4)*TANGENT_FACTOR;

    // Now the tangent angle.
    double angle = slpAngle;
    if (angle > PI_2)
      angle = PI_2;
    else if (angle < 0)
      angle = 0;

    // And we compute the equation of the tangent line.
    final double slope = Math.tan(angle);
    final double inters = ref.y-slope*ref.x;

    // Now we compute the hit point between the 'normalized' slope and the hit box.
    // We have two maths cases:
    //   -> On slope > 1, the hit is on a horizontal line of the hitbox
    //   -> otherwise, the hit is on a vertical line of the hitbox.
    if (slope > 1d)
      result.x = (float)((result.y-inters)/slope);
    else
      result.y = (float)(slope*result.x+inters);
  }

  /** Local temporary point. */
  private final Point2D.Float tmpPt = new Point2D.Float();

  /** Points array. */
  private Point2D.Float pts[] = null;

  /** PI/2 (= 90 degrees). */
  private static final double PI_2 = Math.PI/2;
  /** PI/4 (= 45 degrees). */
  private static final double PI_4 = Math.PI/4;

  /** Tangent adjustment method. */
  private static final boolean TANGENT_METHOD_LINEAR = true;
  /** Tangent multiplication factor. */
  private static final double TANGENT_FACTOR = 1.7d;
}
