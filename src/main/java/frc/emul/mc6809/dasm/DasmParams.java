/*
 * Holds the settings of a disassembly run: a per-address type table, the label binder, the
 * register source and the address bounds; the no-argument form uses a Vectrex debug binder.
 */
package frc.emul.mc6809.dasm;

import frc.emul.api.IAddressBinder;
import frc.emul.vectrex.VectrexAddrBinder;

import java.io.IOException;

final class DasmParams {

	public final byte[] types;
	public final IAddressBinder binder;
	public IDasmRegs regs;
	public int org, startAt, stopAt;

	DasmParams(IAddressBinder binder) {
		// One entry for each 16-bit address, plus one extra.
		this.types = new byte[0x1_0001];
		this.binder = binder;
		regs = DasmRegs.UNAVAILABLE_REGS;
		// org is still 0 here, so startAt starts at 0, and stopAt is one past the last 16-bit
		// address.
		startAt = org;
		stopAt = 0x1_0000;
	}

	DasmParams() throws IOException {
		this(VectrexAddrBinder.newDebugBinder());
	}
}
