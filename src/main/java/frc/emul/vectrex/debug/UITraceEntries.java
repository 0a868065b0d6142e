package frc.emul.vectrex.debug;

import frc.emul.api.IAddressBinder;
import frc.emul.mc6809.Instructions;
import frc.emul.mc6809.dasm.DasmCore;
import frc.emul.util.PartialReadMemory;

import java.util.ArrayList;
import java.util.List;

/**
 * The recorded trace as the back-tracer shows it: one UITraceEntry per instruction, oldest first.
 */
public class UITraceEntries
{
	private final List<UITraceEntry> entries = new ArrayList<UITraceEntry>();

	/** Labels for the disassembly, may be null. */
	private IAddressBinder binder;

	public void setAddressBinder(IAddressBinder binder)
	{
		this.binder = binder;
	}

	/**
	 * Builds the entries from what a recorder holds.
	 */
	public void loadTrace(TraceRecorder recorder)
	{
		// Undocumented opcodes are included, so that every recorded opcode the CPU may have run
		// can be decoded.
		final Instructions instructions = new Instructions(true);
		// One 64K memory is shared by all entries; each entry puts its own code bytes in it before
		// it is disassembled.
		final PartialReadMemory code = new PartialReadMemory(0, 0x10000, true);
		final DasmCore dasm = new DasmCore(code, null, binder);

		// Calling again rebuilds the list from the recorder's current contents.
		entries.clear();
		// Each entry is compared with the one before it to flag what changed; the first has
		// nothing to compare with.
		TraceRecorder.Entry previous = null;
		for (int i = 0; i < recorder.getCount(); i++)
		{
			final TraceRecorder.Entry entry = recorder.getEntry(i);
			entries.add(new UITraceEntry(entry, previous, instructions, dasm, code));
			previous = entry;
		}
	}

	public int getSize()
	{
		return entries.size();
	}

	public UITraceEntry getUIEntry(int index)
	{
		return entries.get(index);
	}
}
