package frc.emul.vectrex.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstraction of a graphical line.</br>
 * Each line is an item of a collection of lines (buffer), which is "displayed" 
 * by the running application.</br>
 * 
 * Internally, when needed, the line is allocated (a new instance is obtained) 
 * from an internal pool. When no longer needed, it is then to be freed (returned
 * to the internal pool).
 * 
 */
public class Line { 
	
	/** Origin (first) point coordinates */
	public float x0, y0;
	/** Destination (last) point coordinates */
	public float x1, y1;
	/** Brightness of this line */
	public int brightness;

	/** Initializes this line */
	public void init(float x0, float y0, float x1, float y1, int brightness)
	{
		// A pooled line keeps its old values until they are overwritten here.
		this.x0 = x0;
		this.y0 = y0;
		this.x1 = x1;
		this.y1 = y1;
		this.brightness = brightness;
	}

	/**
	 * Provides a line from an available pool if any or creates a new one
	 * @return {@link Line}, newly created or extracted from an internal pool
	 */
	public static Line newLine(float x0, float y0, float x1, float y1, int brightness)
	{
	    Line l; 
	    // s is decremented after the test, so s becomes the index of the last element when the
	    // pool is not empty.
	    int s = pool.size();
	    if(s-- > 0)
	        l = pool.remove(s);
	    else
	        l = new Line();
	    
	    l.init(x0, y0, x1, y1, brightness);
	    return l;
	}

	/**
	 * To be used at end of its lifetime, when this line is no longer necessary and
	 * could be recycled
	 * @param line The line to be recycled (and returned an available item)
	 */
	public static void freeLine(Line line) { 
	    // No lock is taken, so the Line pool must be used from a single thread.
	    pool.add(line); 
	}
	
	/**
	 * To be used at end of its lifetime, when lines are no longer necessary and
	 * could be recycled
	 * @param l Game lines to be recycled
	 */
	public static void freeLines(List<Line> l) {
	    // The caller's list is emptied so its lines cannot be used again after they have been
	    // freed.
	    pool.addAll(l); 
	    l.clear();
	}
	
	/** Collection of free lines */	
	private static List<Line> pool = new ArrayList<Line>();
}
