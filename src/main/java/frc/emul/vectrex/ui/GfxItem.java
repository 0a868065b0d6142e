package frc.emul.vectrex.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstraction for a single graphical element (a dot or a line, each with
 * its own brightness).</br>
 * 
 * When needed, the item is allocated in the internal pool (not used, 
 * if not required). All buffers are collections of {@link GfxItem}s.
 * 
 */
public class GfxItem
{
	/** Origin (first) point coordinates */
	public float x0, y0;
	/** Destination (last) point coordinates (unused when {@link #isPoint()}) */
	public float x1, y1;
	/** Brightness of this item */
	public int brightness;


	/**
	 * Tells whether underlying item is a single point or a line
	 * @return False while it holds a line, true if it's a point 
	 */
	public boolean isPoint() { return pt; }
	
	/**
	 * Clones source item
	 * @param item Source item to be cloned
	 * @return New item which holds same data as source item
	 */
	public static final GfxItem clone(GfxItem item) {
		// A pooled item keeps whatever values it held before, so every field the caller relies on
		// must be rewritten here.
		GfxItem clone = allocItem();
		// A point copies no end coordinates, so x1 and y1 of the clone keep stale values from its
		// last use and must not be read.
		if ((clone.pt = item.isPoint()) == false) {
			// Clone line coordinates
			clone.x1 = item.x1;
			clone.y1 = item.y1;
		}
			
		// Clone shared coordinates
		clone.x0 = item.x0;
		clone.y0 = item.y0;
		// Brightness is copied for both kinds; only the end point depends on the kind.
		clone.brightness = item.brightness;
		return clone;
	}
	
	/**
	 * Initializes a line
	 * @param x0 Origin (first) X coordinate
	 * @param y0 Origin (first) Y coordinate
	 * @param x1 Destination (last) X coordinate
	 * @param y1 Destination (last) Y coordinate
	 * @param brightness Brightness of the line
	 * @return The newly initialized line
	 */
	public static final GfxItem newLine(float x0, float y0, float x1, float y1, int brightness) {
		GfxItem l = allocItem();
		l.x0 = x0;
		l.y0 = y0;
		l.x1 = x1;
		l.y1 = y1;
		// The kind flag is set on every allocation because a recycled item may have been a point.
		l.pt = false;
		l.brightness = brightness;
		return l;
	}

	/**
	 * Initializes a point
	 * @param x0 Point X coordinate
	 * @param y0 Point Y coordinate
	 * @param brightness Brightness of the point
	 * @return The newly initialized point
	 */
	public static final GfxItem newPoint(float x0, float y0, int brightness) {
		GfxItem l = allocItem();
		l.x0 = x0;
		l.y0 = y0;
		// x1 and y1 are left as they were; callers must check isPoint() before using them.
		l.pt = true;
		l.brightness = brightness;
		return l;
	}

	/**
	 * To be used at end of its lifetime, when it no longer necessary and
	 * could be recycled
	 * @param item The item to be recycled (and returned an available item)
	 */
	public static void freeItem(GfxItem item) {
		// Freeing the same item twice puts it in the pool twice, and two later allocations would
		// then share one object.
		synchronized (pool) {
			pool.add(item);
		}
	}
	
	/**
	 * Provides an item from an available pool if any or creates a new one
	 * @return {@link GfxItem}, newly created or extracted from an internal pool
	 */
	public static final GfxItem allocItem() {
		synchronized (pool) {
			// Taking from the end of the list avoids shifting the remaining elements.
			return pool.isEmpty() ? new GfxItem() : pool.remove(pool.size()-1);
		}
	}
	
	/**
	 * To be used at end of its lifetime, when lines are no longer necessary and
	 * could be recycled (all items are returned to the internal pool and the 
	 * source data is emptied)
	 * @param l Game items (points and lines) to be recycled
	 */
	public static void freeItems(List<GfxItem> l) {
		synchronized (pool) {
			pool.addAll(l);
		}
		// The list is cleared outside the lock, so the caller must own it and keep it away from
		// other threads until this returns.
		l.clear();
	}
	
	/**
	 * Removes all items from internal pool
	 */
	public static void clearPool() {
		synchronized (pool) {
			// The old pool is dropped rather than cleared, so its items are left to the garbage
			// collector.
			pool = new ArrayList<>();
		}
	}

	/* ************************************************************************
	 * 
	 * NOT PUBLIC
	 *
	 * ************************************************************************
	 */
	/** Not public constructor prevent allocations unless explicit via {@link #allocItem()} */
	private GfxItem() { }
	
	/** Tells whether the underlying structure is a point or a line */
	private boolean pt;
	/** Collection of free items */	
	private static List<GfxItem> pool = new ArrayList<>();
}
