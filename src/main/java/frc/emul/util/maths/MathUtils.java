package frc.emul.util.maths;

import java.awt.geom.Point2D;
import java.util.List;

/** Utility maths class. */
public class MathUtils
{
  /** Prevents from instantiating.  */
  private MathUtils()
  // Nothing to do
  {
  }

  /** Fills a list of points following Catmull-Rom's algorithm.
    * @param points the points (start and end points must have clamped tangent handles).
    * @param result the resulting array; size indicates the resulting curve sampling quality.
    * @param quality the curve's quality (&gt; 0.0).
    */
  public static void fillCatmullRom(final List<Point2D.Float> points, final float[] result, final float quality)
  {
    (new CatmullRom()).fill(points,result,quality);
  }

  /** Fills a list of points following Catmull-Rom's algorithm.<br>
    * This method is intended mainly for internal use but can be used directly if needed.<br>
    * @param inc increment for control point subdivision.
    * @param tmpPt local temporary point.
    * @param pts points array (start and end points must have clamped tangent handles)
    *        Point list MUST have real points count +4.
    * @param tab result array.
    *     Its size determines the curve's quality.
    */
  public static void fillCatmullRom(final float inc, final Point2D.Float tmpPt, final Point2D.Float pts[], final float[] tab)
  {
    final int count = pts.length-1;
    int left = 0;
    final float num = tab.length-1;
    float lastX = 0;
    float lastY = 0;
    // First clamped tangent handle.
    pts[0].y = 0;
    pts[0].x = 0;
    CatmullRom.adjustTangent(pts[0],pts[2],pts[2],pts[0]);
    // Last clamped tangent handle.
    pts[count].y = 1;
    pts[count].x = 1;
    CatmullRom.adjustTangent(pts[count-2],pts[count],pts[count-2],pts[count]);

    for (int i=1;i<pts.length-2;i++)
      for (float t=inc;;)
      {
        computeCatmullRom(t,pts,i,tmpPt);

        float x = tmpPt.x * num;
        float y = tmpPt.y;
        if (x < 0)
          x = 0;
        else if (x > num)
          x = num;
        if (y < 0)
          y = 0;
        else if (y > 1)
          y = 1;

        if (x < lastX) x = lastX;
        if (y < lastY) y = lastY;

        final int ix = (int)x;
        if (left < ix)
        {
          final float dx = x-lastX;
          final float slope = (y-lastY)/dx;
          final float smallstep = dx/((ix-left)*3);
          float now = smallstep;
          for (;left<ix;now+=smallstep)
          {
            final int newleft = (int)(lastX+now);
            if (newleft > left)
              tab[++left] = lastY+slope*now;
          }
        }

        lastX = x;
        lastY = y;

        if (t >= 1)
        // Loop exit
          break;
        t += inc;
        if (t > 1) t=1;
      }
    tab[0] = 0;
    tab[tab.length-1] = 1;
  }

  /** Computes a point with Catmull-Rom algorithm.
    * @param t t : >0 <= 1.
    * @param pts points.
    * @param startPt first point to use.
    * @param result the computed point.
    */
  public static final void computeCatmullRom(final float t, final Point2D.Float[] pts, final int startPt, final Point2D.Float result)
  {
    final float t2 = t*t;
    final float t3 = t2*t;
    final float w1 = 2*t2-t3-t;
    final float w2 = 2-5*t2+3*t3;
    final float w3 = t+4*t2-3*t3;
    final float w4 = t3-t2;
    result.x = (w1*pts[startPt-1].x+w2*pts[startPt].x+w3*pts[startPt+1].x+w4*pts[startPt+2].x)/2;
    result.y = (w1*pts[startPt-1].y+w2*pts[startPt].y+w3*pts[startPt+1].y+w4*pts[startPt+2].y)/2;
  }
}
