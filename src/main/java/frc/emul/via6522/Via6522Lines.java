package frc.emul.via6522;

import frc.emul.util.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Via6522Lines implements I6522ExternalLines, I6522InternalLines {

	// This is a reference to all the listeners to the VIA
	private final transient List<I6522InternalListener> intListeners;
	private final transient List<I6522ExternalListener> extListeners;

	// ================================================================================================================
	// The constructor

	public Via6522Lines() {
		intListeners = new ArrayList<I6522InternalListener>();
		extListeners = new ArrayList<I6522ExternalListener>();
	}

	// ================================================================================================================
	// Implementation of the I6522ExternalLines interface

	public int read_PA() {
		return viaOutA;
	}

	public int read_PB() {
		return viaOutB;
	}

	public boolean read_CA2() {
		return viaOutCA2;
	}

	public boolean read_CB1() {
		return viaOutCB1;
	}

	public boolean read_CB2() {
		return viaOutCB2;
	}

	public boolean read_IRQ() {
		return viaOutIRQ;
	}

	public void write_PA(final int val) {
		if (val != viaInA) {
			viaInA = val;
			fireExt(I6522Listener.PORT_A, val);
		}
	}

	public void write_PB(final int val) {
		if (val != viaInB) {
			viaInB = val;
			fireExt(I6522Listener.PORT_B, val);
		}
	}

	public void write_CA1(final boolean val) {
		if (val != viaInCA1) {
			viaInCA1 = val;
			fireExt(I6522Listener.LINE_CA1, val);
		}
	}

	public void write_CA2(final boolean val) {
		if (val != viaInCA2) {
			viaInCA2 = val;
			fireExt(I6522Listener.LINE_CA2, val);
		}
	}

	public void write_CB1(final boolean val) {
		if (val != viaInCB1) {
			viaInCB1 = val;
			fireExt(I6522Listener.LINE_CB1, val);
		}
	}

	public void write_CB2(final boolean val) {
		if (val != viaInCB2) {
			viaInCB2 = val;
			fireExt(I6522Listener.LINE_CB2, val);
		}
	}

	public void add6522Listener(I6522ExternalListener listener) {
		extListeners.add(listener);
	}

	public void remove6522Listener(I6522ExternalListener listener) {
		extListeners.remove(listener);
	}

	// ================================================================================================================
	// Implementation of the I6522InternalLines interface

	public int via_read_PA() {
		return viaInA;
	}

	public int via_read_PB() {
		return viaInB;
	}

	public boolean via_read_CA1() {
		return viaInCA1;
	}

	public boolean via_read_CA2() {
		return viaInCA2;
	}

	public boolean via_read_CB1() {
		return viaInCB1;
	}

	public boolean via_read_CB2() {
		return viaInCB2;
	}

	public void via_write_PA(final int val) {
		// The port A output is also taken as its input
		viaInA = val;
		if (val != viaOutA) {
			viaOutA = val;
			fireInt(I6522Listener.PORT_A, val);
		}
	}

	public void via_write_PB(final int val) {
		if (val != viaOutB) {
			viaOutB = val;
			fireInt(I6522Listener.PORT_B, val);
		}
	}

	public void via_write_CB1(final boolean val) {
		if (val != viaOutCB1) {
			viaOutCB1 = val;
			fireInt(I6522Listener.LINE_CB1, val);
		}
	}

	public void via_write_CB2(final boolean val) {
		if (val != viaOutCB2) {
			viaOutCB2 = val;
			fireInt(I6522Listener.LINE_CB2, val);
		}
	}

	public void via_write_CA2(final boolean val) {
		if (val != viaOutCA2) {
			viaOutCA2 = val;
			fireInt(I6522Listener.LINE_CA2, val);
		}
	}

	public void via_write_IRQ(final boolean val) {
		if (val != viaOutIRQ) {
			viaOutIRQ = val;
			fireInt(I6522Listener.LINE_IRQ, val);
		}
	}

	public void add6522Listener(I6522InternalListener listener) {
		intListeners.add(listener);
	}

	public void remove6522Listener(I6522InternalListener listener) {
		intListeners.remove(listener);
	}

	// ================================================================================================================
	// Helper methods

	private final void fireExt(int number, int value) {
		int l = intListeners.size();
		while (l-- > 0) {
			intListeners.get(l).externalPortWritten(number, value);
		}
	}

	private final void fireExt(int number, boolean value) {
		int l = intListeners.size();
		while (l-- > 0) {
			intListeners.get(l).externalLineWritten(number, value);
		}
	}

	private final void fireInt(int number, int value) {
		int l = extListeners.size();
		while (l-- > 0) {
			extListeners.get(l).internalPortWritten(number, value);
		}
	}

	private final void fireInt(int number, boolean value) {
		int l = extListeners.size();
		while (l-- > 0) {
			extListeners.get(l).internalLineWritten(number, value);
		}
	}

	// ================================================================================================================
	// Definition of the state of the object for the purpose of snapshots

	/**
	 * Save the object to an output stream
	 */
	public boolean save(DataOutputStream out, boolean light) throws IOException {
		if (!light) {
			out.write(HEADER);
		}
		out.writeInt(viaInA);
		out.writeInt(viaOutA);
		out.writeInt(viaInB);
		out.writeInt(viaOutB);

		out.writeBoolean(viaOutIRQ);
		out.writeBoolean(viaOutCA2);
		out.writeBoolean(viaOutCB1);
		out.writeBoolean(viaOutCB2);

		out.writeBoolean(viaInCA1);
		out.writeBoolean(viaInCA2);
		out.writeBoolean(viaInCB1);
		out.writeBoolean(viaInCB2);

		return true;
	}

	/**
	 * Load the object from an input stream
	 */
	public boolean load(DataInputStream in, boolean light) throws IOException {
		if (!light) {
			if (!Utils.checkHeader(in, HEADER)) {
				return false;
			}
		}
		viaInA = in.readInt();
		viaOutA = in.readInt();
		viaInB = in.readInt();
		viaOutB = in.readInt();

		viaOutIRQ = in.readBoolean();
		viaOutCA2 = in.readBoolean();
		viaOutCB1 = in.readBoolean();
		viaOutCB2 = in.readBoolean();

		viaInCA1 = in.readBoolean();
		viaInCA2 = in.readBoolean();
		viaInCB1 = in.readBoolean();
		viaInCB2 = in.readBoolean();

		return true;
	}

	/**
	 * The header that we use for our state
	 */
	private static final byte[] HEADER = "".getBytes();

	// ================================================================================================================
	// Definition of the state of the object for the purpose of snapshots

	/** IO port A: external input state */
	private int viaInA;

	/** IO port A: internal output state */
	private int viaOutA;

	/** IO port B: external input state */
	private int viaInB;

	/** IO port B: internal output state */
	private int viaOutB;

	/** IO port control: IRQ output */
	private boolean viaOutIRQ;

	/** IO port control: CA2 output */
	private boolean viaOutCA2;

	/** IO port control: CB1 output */
	private boolean viaOutCB1;

	/** IO port control: CB2 output */
	private boolean viaOutCB2;

	/** IO port control: CA1 input */
	private boolean viaInCA1;

	/** IO port control: CA2 input */
	private boolean viaInCA2;

	/** IO port control: CB1 input */
	private boolean viaInCB1;

	/** IO port control: CB2 input */
	private boolean viaInCB2;

}
