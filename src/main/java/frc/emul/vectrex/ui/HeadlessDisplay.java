package frc.emul.vectrex.ui;

import frc.emul.api.ui.IDisplay;
import frc.emul.api.ui.IDisplayListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A basic, headless implementation of the display, when no UI is involved.</br>
 * 
 */
public class HeadlessDisplay implements IDisplay {

	/** Empty constructor */
	public HeadlessDisplay() {
		// Both buffers start empty and the shared item pool is reset.
		clearContent();
	}

	/** [Visitor] [getter] fast access to the currently active buffer */
	public synchronized List<GfxItem> getActiveBuffer() {
		return activeBuffer;
	}
	
	/** [Visitor] [getter] fast access to the currently work buffer */
	public synchronized List<GfxItem> getWorkBuffer() {
		return workBuffer;
	}
	
	/**
	 * [Callback] Activated when buffers are switching, just after the work 
	 * buffer has become the active buffer.</br>
	 * @param buf Buffer that has just become the active one
	 */
	protected void switchingBuffers(List<GfxItem> buf) {
		// Does nothing at this implementation level
	}

	/** [setter] Allows class extensions to keep track of the current active buffer */
	protected synchronized void setActiveBuffer(List<GfxItem> buf) {
		activeBuffer = buf;
	}

	/** [setter] Allows class extensions to keep work track of the current work buffer */
	protected synchronized void setWorkBuffer(List<GfxItem> buf) {
		workBuffer = buf;
	}

	@Override
	public boolean tick(int startupStep) {
		return true;
	}

	@Override
	public synchronized void clearContent() {
		activeBuffer = new ArrayList<GfxItem>();
		workBuffer = new ArrayList<GfxItem>();
		// The pool is static, so this also discards free items that any other display has
		// returned.
		GfxItem.clearPool();
	}

	@Override
	public synchronized void frameCompleted() {
		// Listeners are told before the swap, while the finished frame is still the work buffer.
		if (listeners != null)
			for (IDisplayListener l : listeners) l.frameCompleted();

		// Swaps buffers
		List<GfxItem> b = activeBuffer;
		activeBuffer = workBuffer;
		workBuffer = b;
		// The swap must happen before the items are freed; otherwise the frame just completed
		// would be recycled.
		switchingBuffers(activeBuffer);
		// The last point is now displayed, so removeLastPoint must not free it.
		lastPoint = null;

		// Frees items in the new work buffer
		GfxItem.freeItems(workBuffer);
	}

	@Override
	public void addLine(float x0, float y0, float x1, float y1, int brightness) {
		// This method is not synchronized, so drawing may overlap a buffer swap started on another
		// thread.
		workBuffer.add(GfxItem.newLine(x0, y0, x1, y1, brightness));
	}

	@Override
	public void addPoint(float x, float y, int brightness) {
		// Only the most recent point is tracked, so a second call in a row frees only the newer
		// point.
		lastPoint = GfxItem.newPoint(x, y, brightness);
		workBuffer.add(lastPoint);
	}

	@Override
	public synchronized void addDisplayListener(IDisplayListener l) {
		listeners.add(l);
	}

	@Override
	public synchronized void removeDisplayListener(IDisplayListener l) {
		listeners.remove(l);
	}

	@Override
	public void removeLastPoint() {
		try {
			if (lastPoint != null) {
				// Removal matches with equals, which GfxItem does not override, so only this exact
				// instance is removed.
				workBuffer.remove(lastPoint);				
				GfxItem.freeItem(lastPoint);
				// The reference is cleared so the freed item, which may be reused elsewhere, is
				// never freed twice.
				lastPoint = null;
			}
		} catch (Exception e) {
			// Lists can be corrupted by concurrent modification; simply ignore
		}
	}
	
	public int getPointsCount() {
		int pc = 0;
		// Both counts read the work buffer, meaning the frame still being drawn.
		for (int i=workBuffer.size()-1; i>=0; --i) {
			if (workBuffer.get(i).isPoint()) pc++;
		}
		return pc;
	}

	public int getLinesCount() {
		int pc = 0;
		for (int i=workBuffer.size()-1; i>=0; --i) {
			if (!workBuffer.get(i).isPoint()) pc++;
		}
		return pc;
	}
	
	public List<IDisplayListener> listeners = new ArrayList<>();

	/* ********************************************************************************************
	 * NON-PUBLIC
	 * ********************************************************************************************
	 */	
	private List<GfxItem> activeBuffer;
	private List<GfxItem> workBuffer;
	GfxItem lastPoint;
}
