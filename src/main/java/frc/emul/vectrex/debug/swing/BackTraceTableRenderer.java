/*
 * Paints each cell of the back-trace table and builds its HTML tool tip. The background colour
 * depends on the model column: stack, code and register cells each have their own colour, and a
 * yellow highlight marks a changed stack or register value. Each render call stores the cell's
 * row, model column and raw value in fields. The argument-less getToolTipText then reads those
 * fields, so a tool tip always describes the cell rendered last.
 */
package frc.emul.vectrex.debug.swing;

import frc.emul.util.Utils;
import frc.emul.vectrex.debug.UITraceEntries;
import frc.emul.vectrex.debug.UITraceEntry;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Back-tracing table cells renderer. 
 *
 */
public class BackTraceTableRenderer extends DefaultTableCellRenderer
{
	/**
	 * Constructor
	 */
	public BackTraceTableRenderer(UITraceEntries entries)
	{
		// These entries are looked up by row index to get per-row change flags, the register
		// values and the code comments.
		this.entries = entries;		
	}

	/*
	 * 
	 * DefaultTableCellRenderer overriden methods
	 * 
	 */
	
	@Override
	public Component getTableCellRendererComponent(
			JTable table, Object val,
			boolean isSelected, boolean hasFocus,
			int row, int column)
	{
		// --------------------------------------------------------------------
		// Background color
		// --------------------------------------------------------------------
		
		Color color = Color.WHITE;
		// Columns can be moved in the view, so the switch uses the model index, not the view
		// index.
		int modelColumn = table.convertColumnIndexToModel(column); 
		// Saved for getToolTipText; val is stored before the leading space is added below.
		this.row = row;
		this.col = modelColumn;
		this.val = val;
		switch (modelColumn)
		{
			case BackTraceTableModel.COL_STACK:
				super.setHorizontalAlignment(SwingConstants.LEADING);
				if (this.entries.getUIEntry(row).hasStackContentChanged())
					color = COLOR_CHANGED; 
				else
					color = COLOR_STACK;
				// The leading space keeps left-aligned text off the cell border.
				val = " " + val;
				break;
				
				
			case BackTraceTableModel.COL_CODE_COMMENT:
			case BackTraceTableModel.COL_CODE_SRC:
				super.setHorizontalAlignment(SwingConstants.LEADING);
				color = COLOR_CODE;
				val = " " + val;
				break;

			case BackTraceTableModel.COL_CODE_DATA:
				super.setHorizontalAlignment(SwingConstants.LEADING);
				color = COLOR_CODE;
				val = " " + val;
				break;
				
			default:
				super.setHorizontalAlignment(SwingConstants.CENTER);
				UITraceEntry te = this.entries.getUIEntry(row);
				// Change flags are indexed from the first register column, so model column 5 reads
				// flag 2. A change highlight wins over the PC colouring. A PC of 0xE000 or above
				// gets COLOR_REG_PC_ROM.
				if (te.getRegisterChanges()[modelColumn-BackTraceTableModel.COL_REGS]) 
					color = COLOR_CHANGED;
				else if (modelColumn == BackTraceTableModel.COL_REGS)
					if (te.getEntry().getRegs().PC() < 0xE000)
						color = COLOR_REG_PC;
					else
						color = COLOR_REG_PC_ROM;
				else
					color = COLOR_REGS;
					
		}
		// Set before delegating so the superclass uses it as the unselected background.
		setBackground(color);

		// Standard rendering
		return super.getTableCellRendererComponent(table, val, isSelected, hasFocus, row, column);
	}

	@Override
	public final String getToolTipText()
	{
	    String text = (String)this.val;
	    // The code source tip shows the PC as four hex digits, then the HTML-escaped source in
	    // bold. The comments follow in green, only when they are non-empty.
	    if (this.col == BackTraceTableModel.COL_CODE_SRC)
	    {
			UITraceEntry entry = this.entries.getUIEntry(this.row);
			StringBuffer sb = new StringBuffer(70);

			String asmComments = entry.getCodeComments();
			sb.append("<font color=\"#704040\">$"); //$NON-NLS-1$
			Utils.HEX(4, entry.getEntry().getRegs().PC(), sb);
			sb.append(":</font>&nbsp;&nbsp;<b>"); //$NON-NLS-1$
			Utils.encodeHTML(text, sb);
			if ((asmComments != null) && (asmComments.length() > 0))
			{
				sb.append("</b>&nbsp;&nbsp;<font color=\"GREEN\">;&nbsp;"); //$NON-NLS-1$
				Utils.encodeHTML(asmComments, sb);
				sb.append("</font>"); //$NON-NLS-1$
			}
			text = sb.toString();
	    }
		else if (this.col == 9) // CC register column
		{
			UITraceEntry te = this.entries.getUIEntry(this.row);
			// For model column 9, the tip shows '$', the value from CC() as two bold hex digits,
			// and then the cell text in brackets.
			text = new StringBuilder("$<b>").append(Utils.HEX(2, te.getEntry().getRegs().CC())) 
						.append("</b>  [").append(text).append(']').
					toString();
		}
		
	    // Finalize as HTML text
		return "<html><code>&nbsp;" + text + "&nbsp;</code><!--" + this.row + ":" + this.col + "--></html>";
	}

	@Override
	public void paintComponent(Graphics g)
	{
		// Better text rendering
		Graphics2D g2d = (Graphics2D) g;
		// The hint must be set before the superclass draws the text for it to take effect.
		g2d.setRenderingHint(
				RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		// Call standard processing
		super.paintComponent(g);
	}

	/*
	 * 
	 * Members
	 * 
	 */
	
	/** Related trace entries */
	private UITraceEntries entries;
	
	/** Local copy of current value */
	private Object val;
	
	/** Local copy of current row */
	private int row;
	
	/** Local copy of current column */
	private int col;
	
	/*
	 * 
	 * Constants
	 * 
	 */
	
	/** Cell highlight */
	private final static Color COLOR_CHANGED = new Color(255, 255, 64);

	/** Text background colors for code */
	private final static Color COLOR_CODE = new Color(248, 248, 248);

	/** Text background colors for most regs */
	private final static Color COLOR_REGS = new Color(232, 255, 232);

	/** Text background colors for PC in RAM */
	private final static Color COLOR_REG_PC = new Color(224, 240, 208);
	
	/** Text background colors for PC in ROM */
	private final static Color COLOR_REG_PC_ROM = new Color(248, 232, 232);

	/** Text background colors for Stack */
	private final static Color COLOR_STACK = new Color(232, 232, 255);
}
