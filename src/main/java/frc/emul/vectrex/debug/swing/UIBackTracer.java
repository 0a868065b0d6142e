package frc.emul.vectrex.debug.swing;

import frc.emul.api.IAddressBinder;
import frc.emul.vectrex.debug.TraceRecorder;
import frc.emul.vectrex.debug.UITraceEntries;
import frc.emul.vectrex.debug.UITraceEntry;
import frc.emul.vectrex.ui.config.UIUtils;

import java.awt.Font;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.WindowConstants;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Back-tracer Swing UI.
 * <P>
 *
 */
public class UIBackTracer
{
	/**
	 * Constructor
	 */
	public UIBackTracer()
	{
	}
	
	/**
	 * Load traces
	 * @param recorder Recorder.
	 */
	public void loadTraces(TraceRecorder recorder)
	{
		this.entries.loadTrace(recorder);
	}

	/**
	 * Save address binder for further code disassembly usage
	 * @param binder Linked Address binder.
	 * May be null when no ability is requested.
	 */
	public void setAddressBinder(IAddressBinder binder)
	{
		this.entries.setAddressBinder(binder);			
	}
		
	
	/**
	 * Open main frame
	 * @param crash true if back trace is due to a crash, false otherwise
	 */
	public void openFrame(boolean crash)
	{
		// Table creation 
		JTable table = new JTable(new BackTraceTableModel(this.entries));
		JScrollPane sc = new JScrollPane(table);
		JFrame frm = new JFrame(crash ? "ParaJVE - Crash BackTrace" : "ParaJVE Back-Trace");
		
		
		
		/*
		 *  Common cell fonts
		 */
		table.setFont(new Font("courier", Font.PLAIN, 12));

		
		
		/*
		 *  Registers: fixed-width columns sized on their text length
		 */
		table.setDefaultRenderer(Object.class, new BackTraceTableRenderer(this.entries));
		table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		for(int index=0; index<BackTraceTableModel.NB_REGS; index++)
		{
			TableColumn col = table.getColumnModel().getColumn(BackTraceTableModel.COL_REGS+index);
			// Width is 20 pixels of padding plus 7 per character, e.g. a 4-char register gives 48
			// pixels.
			int width = 20+7*UITraceEntry.getRegisterChars(index); 
			col.setMinWidth(width);
			col.setMaxWidth(width);
			col.setPreferredWidth(width);
			col.setResizable(false);
		}
		/*
		 *  Code bytes column
		 */
		table.getColumnModel().getColumn(BackTraceTableModel.COL_CODE_DATA).setPreferredWidth(69);
		

		/*
		 *  Stack: use big column
		 */
		int stackWidth = 50+50+249; 
		// Preferred and max width 349 keep the stack column from taking all spare width.
		TableColumn bigCol = table.getColumnModel().getColumn(BackTraceTableModel.COL_STACK);
		bigCol.setPreferredWidth(stackWidth);
		bigCol.setMaxWidth(stackWidth);


		/*
		 * Header is center-aligned
		 */
		TableCellRenderer r = table.getTableHeader().getDefaultRenderer();
		if (r instanceof JLabel) 
			((JLabel)r).setHorizontalAlignment(SwingConstants.CENTER);


		
		/*
		 * Reorder columns (view indexes): code bytes, last register,
		 * stack, CC, PC, code source and comment, then remaining registers.
		 */  
		table.moveColumn(BackTraceTableModel.COL_REGS, BackTraceTableModel.COL_CODE_SRC);	// Move PC before code source
		// Each moveColumn works on current view indexes, so these calls depend on running in this
		// exact order.
		table.moveColumn(BackTraceTableModel.COL_STACK, BackTraceTableModel.COL_CODE_DATA);	// Move stack to first position
		table.moveColumn(BackTraceTableModel.COL_STACK, BackTraceTableModel.COL_CODE_DATA);	// Move last register to first position
		table.moveColumn(BackTraceTableModel.COL_CODE_COMMENT, BackTraceTableModel.COL_CODE_DATA);	// Move code bytes to first position
		// View index 11 is where the CC column sits after the moves above.
		table.moveColumn(11, BackTraceTableModel.COL_REGS);		// Move CC before PC

		// Allow table to take care of tool tips
		ToolTipManager.sharedInstance().registerComponent(table);

		// Init frame and open
		frm.getContentPane().add(sc);
		frm.pack();
		frm.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		UIUtils.center(frm, null, 0, 0);
		frm.setVisible(true);
		
		// When not opened for a crash, block until the frame is closed
		if (!crash)
		{
			// Polls instead of a modal dialog; the first 3 seconds give the frame time to become
			// visible before isVisible is checked.
			try { Thread.sleep(3000); } catch (Exception ex) { }
			// Blocks the calling thread, so this must not run on the Swing event thread or the
			// frame could never close.
			do 
			{
				try { Thread.sleep(1000); } catch (Exception ex) { }
			}
			while (frm.isVisible());
		}
	}
	
	/** Trace entries storage */
	private final UITraceEntries entries = new UITraceEntries();
}
