package frc.emul.vectrex.ui.config;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.Spring;
import javax.swing.SpringLayout;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

/**
 * Layout, image and cursor helpers shared by the emulator's windows.
 */
public class UIUtils
{
	/*~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~*/

	/**
	 * Cursors replaced by pushHiddenCursor, most recent first, per component.
	 */
	private static final Map<Component, Deque<Cursor>> SAVED_CURSORS = new WeakHashMap<Component, Deque<Cursor>>();

	private static Cursor hiddenCursor;

	private UIUtils() {}

	/*~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~*/

	/**
	 * Centres a packed window on a reference component, or on the screen when the reference is
	 * null, then moves it by the given offset.
	 */
	public static void center(Window w, Component ref, int dx, int dy)
	{
		// A null reference centres on the screen. The window must already be sized, or its centre
		// is wrong.
		w.setLocationRelativeTo(ref);
		w.setLocation(w.getX() + dx, w.getY() + dy);
	}

	/**
	 * Lays the components of a SpringLayout container out in a grid, row by row: each column as
	 * wide as its widest cell and each row as high as its highest cell.
	 */
	public static void makeCompactGrid(Container parent, int rows, int cols, int initialX, int initialY, int xPad, int yPad)
	{
		final SpringLayout layout = (SpringLayout) parent.getLayout();
		final SpringLayout.Constraints pCons = layout.getConstraints(parent);
		// Columns: the component at row r, column c is at index r * cols + c. With 2 columns,
		// component 3 is row 1, column 1.
		pCons.setConstraint(SpringLayout.EAST, alignCells(layout, parent, cols, rows, 1, cols, SpringLayout.WEST, SpringLayout.WIDTH, initialX, xPad));
		// Setting the parent's EAST and SOUTH edges makes its preferred size cover the whole grid.
		pCons.setConstraint(SpringLayout.SOUTH, alignCells(layout, parent, rows, cols, cols, 1, SpringLayout.NORTH, SpringLayout.HEIGHT, initialY, yPad));
	}

	/**
	 * Gives the cells of each line (column or row) of a grid the line's start and largest size,
	 * lines following each other with the padding; returns where the last padding ends.
	 */
	private static Spring alignCells(SpringLayout layout, Container parent, int lines, int cells, int lineStep, int cellStep, String startEdge, String sizeEdge, int init, int pad)
	{
		Spring start = Spring.constant(init);
		for (int l = 0; l < lines; l++)
		{
			Spring size = Spring.constant(0);
			for (int c = 0; c < cells; c++)
				size = Spring.max(size, layout.getConstraints(parent.getComponent(l * lineStep + c * cellStep)).getConstraint(sizeEdge));
			for (int c = 0; c < cells; c++)
			{
				final SpringLayout.Constraints cons = layout.getConstraints(parent.getComponent(l * lineStep + c * cellStep));
				cons.setConstraint(startEdge, start);
				cons.setConstraint(sizeEdge, size);
			}
			// The padding after the last line is included, so the returned edge sits pad beyond
			// the last cell.
			start = Spring.sum(start, Spring.sum(size, Spring.constant(pad)));
		}
		return start;
	}

	/**
	 * Gives a dialog's content pane the raised bevel and 10 pixel margin of the settings dialogs.
	 */
	public static void setContainerBorder(Container c)
	{
		if (c instanceof JComponent)
			((JComponent) c).setBorder(new CompoundBorder(new BevelBorder(BevelBorder.RAISED), new EmptyBorder(10, 10, 10, 10)));
	}

	/*~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~*/

	/**
	 * Loads an image from the class path; it is fully loaded on return.
	 */
	public static Image loadImage(String path)
	{
		// ImageIcon waits for the image to load, which is why it is complete on return.
		return new ImageIcon(Thread.currentThread().getContextClassLoader().getResource(path)).getImage();
	}

	/**
	 * The application icon, for frames and dialogs.
	 */
	public static Image getFrameIcon()
	{
		return loadImage("frc/emul/vectrex/images/iconSpike.png");
	}

	/*~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~*/

	/**
	 * Hides the mouse cursor over a component. Calls nest: each popHiddenCursor restores the
	 * cursor its matching push replaced.
	 */
	public static synchronized void pushHiddenCursor(Component c)
	{
		// Made once, from a 1x1 image that is fully transparent.
		if (hiddenCursor == null)
			hiddenCursor = Toolkit.getDefaultToolkit().createCustomCursor(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB), new Point(0, 0), "hidden");

		// The map holds its components weakly, so it does not keep dead components alive.
		Deque<Cursor> saved = SAVED_CURSORS.get(c);
		if (saved == null)
			SAVED_CURSORS.put(c, saved = new ArrayDeque<Cursor>());
		saved.push(c.getCursor());
		c.setCursor(hiddenCursor);
	}

	/**
	 * Restores the cursor replaced by the last pushHiddenCursor on this component, if any.
	 */
	public static synchronized void popHiddenCursor(Component c)
	{
		final Deque<Cursor> saved = SAVED_CURSORS.get(c);
		// A pop with no matching push does nothing.
		if (saved != null && !saved.isEmpty())
			c.setCursor(saved.pop());
	}

	/*~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~*/

	/**
	 * Fixes a component's minimum, preferred and maximum sizes.
	 */
	public static void forceSize(JComponent c, int width, int height)
	{
		// The same size is used for the minimum, preferred and maximum sizes, so layouts can
		// neither grow nor shrink the component.
		final Dimension d = new Dimension(width, height);
		c.setMinimumSize(d);
		c.setPreferredSize(d);
		c.setMaximumSize(d);
	}

	public static void forceSquareSize(JComponent c, int side)
	{
		forceSize(c, side, side);
	}
}
