/*
 * Keeps a two-way mapping between addresses and labels in two hash maps that bind and both unbind
 * methods update together, so each address has at most one label and each label at most one
 * address.
 */
package frc.emul.util;

import frc.emul.api.IAddressBinder;

import java.util.HashMap;

public class AddressBinder implements IAddressBinder {

	/**
	 * Both old bindings are removed first: after bind(0x10,"a"), bind(0x20,"a") drops 0x10, and
	 * bind(0x20,"b") then drops "a".
	 */
	@Override
	public void bind(int addr, String name) {
		// Remove any previous binding for the same name/address.
		this.unbind(name);
		this.unbind(addr);

		// Bind name <-> address...
		Integer iAddr = new Integer(addr);
		this.LABELS.put(iAddr, name);
		this.ADDRS.put(name, iAddr);
	}

	@Override
	public void unbind(int addr) {
		Integer iAddr = new Integer(addr);
		String name = this.LABELS.remove(iAddr);
		if(name != null)
			this.ADDRS.remove(name);
	}

	@Override
	public void unbind(String name) {
		Integer addr = this.ADDRS.remove(name);
		if(addr != null)
			this.LABELS.remove(addr);
	}

	@Override
	public String getLabel(int addr) {
		return this.LABELS.get(new Integer(addr));
	}

	@Override
	public int getAddress(String label) {
		Integer iAddr = this.ADDRS.get(label);
		// -1 signals an unknown label.
		return iAddr == null ? (-1) : iAddr.intValue();
	}

	/* ----------------------------------------------------------------------- */

	/** Maps addresses to labels. */
	private final HashMap<Integer, String> LABELS = new HashMap<Integer, String>();

	/** Maps labels to addresses. */
	private final HashMap<String, Integer> ADDRS = new HashMap<String, Integer>();

}
