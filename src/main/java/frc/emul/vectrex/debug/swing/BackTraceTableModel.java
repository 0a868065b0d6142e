package frc.emul.vectrex.debug.swing;

import frc.emul.mc6809.Regs;
import frc.emul.vectrex.debug.UITraceEntries;
import frc.emul.vectrex.debug.UITraceEntry;

import javax.swing.table.DefaultTableModel;

/**
 * Back-tracing table model.
 * <P>
 *
 */
public class BackTraceTableModel extends DefaultTableModel
{
	/** Number of registers on CPU (including CC) */
	public final static int NB_REGS = 9;
	
	/** Code bytes index */
	final static int COL_CODE_DATA = 0;

	/** Code source index */
	final static int COL_CODE_SRC = 1;

	/** Code comment index */
	final static int COL_CODE_COMMENT = 2;

	/** First register index */
	final static int COL_REGS = 3;
	
	/** Stack index */
	final static int COL_STACK = COL_REGS + NB_REGS;
	
	/** Number of columns */
	private final static int NB_COLS = COL_STACK + 1;
	
	
	/*
	 * 
	 * Members
	 * 
	 */
	
	/** 'How to display' model */
	private UITraceEntries model;
	
	/*
	 * 
	 * Constructor
	 * 
	 */
	
	/**
	 * Constructor
	 *
	 * @param model Trace entries
	 */
	public BackTraceTableModel(UITraceEntries model)
	{
		this.model = model;		
	}

	/*
	 * 
	 * Overriden properties 
	 * 
	 */
	
	@Override
	public int getRowCount()
	{
		// A null entries model shows an empty table instead of failing.
		return this.model == null ? 0 : this.model.getSize();
	}
	
	@Override
	public int getColumnCount()
	{
		return NB_COLS;
	}
	
	@Override
	public String getColumnName(int columnIndex)
	{
		switch (columnIndex)
		{
			case COL_CODE_DATA: return "Code Bytes";
			case COL_CODE_SRC: return "Code Source";
			case COL_CODE_COMMENT: return "Code Comment";
			case COL_STACK: return "Stack";
			// Columns 3 to 11 map to register slots 0 to 8, so column 3 is register slot 0, which
			// the renderer treats as PC.
			default: return Regs.getName(UITraceEntry.getRegisterKind(columnIndex-COL_REGS));
		}
	}
	
	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		// Unlike getRowCount, this assumes a non-null entries model; with null, no rows exist so
		// Swing should not call it.
		UITraceEntry uiEntry = this.model.getUIEntry(rowIndex);
		switch (columnIndex)
		{
			case COL_STACK: return uiEntry.getStack();
			case COL_CODE_DATA: return uiEntry.getCodeBytes();
			case COL_CODE_SRC: return uiEntry.getCodeSource();
			case COL_CODE_COMMENT: return uiEntry.getCodeComments();
			// Register columns index the entry's register array from 0, e.g. column 9 reads slot
			// 6.
			default: return uiEntry.getRegisters()[columnIndex-COL_REGS];
		}
	}
}
