/*
 * Holds one PSG register write: register number, data value and a timestamp, taken from
 * System.nanoTime when built from values or parsed from a text line. Lines hold a hex register, a
 * hex data byte and a decimal time, each followed by a single space, as serialize and the saving
 * code write them.
 */
package frc.emul.psg.dev;

public class PsgRecord {

	private int reg;

	private int data;

	private long time;

	/*******************************************************************************************************************
	 * 
	 * Simple constructor.
	 * 
	 *******************************************************************************************************************/

	public PsgRecord(final int reg, final int value) {
		this.reg = reg;
		data = value;
		time = System.nanoTime();
	}

	public PsgRecord(final String line) {
		deserialize(line);
	}

	/*******************************************************************************************************************
	 * 
	 * Serialisation support.
	 * 
	 *******************************************************************************************************************/

	public void deserialize(final String line) {
		final int spc1 = line.indexOf(' ');
		final int spc2 = line.indexOf(' ', spc1 + 1);
		// A space must follow the time field; otherwise spc3 is -1 and substring throws.
		final int spc3 = line.indexOf(' ', spc2 + 1);

		reg = Integer.parseInt(line.substring(0, spc1), 16);
		data = Integer.parseInt(line.substring(spc1 + 1, spc2), 16);
		time = Long.parseLong(line.substring(spc2 + 1, spc3));
	}

	public String serialize() {
		return serialize(0);
	}

	/**
	 * Time is written relative to baseTime, for example time 5000 with base 2000 gives 3000.
	 */
	public String serialize(final long baseTime) {
		final String data2Hex = Integer.toHexString(data & 0xFF);
		// Pads to two hex digits, so data 0x0A gives "0a"; only the low byte is written.
		final String dataHex = ((data & 0xFF) < 16 ? ("0" + data2Hex) : data2Hex);

		return Integer.toHexString(reg) + " " + dataHex + " " + Long.toString(time - baseTime);
	}

	/*******************************************************************************************************************
	 * 
	 * Interrogation.
	 * 
	 *******************************************************************************************************************/

	public boolean isSameRecord(final PsgRecord prevRegRec) {
		// Timestamps are ignored here; only register and data are compared.
		return (reg == prevRegRec.reg && data == prevRegRec.data);
	}

	/*******************************************************************************************************************
	 * 
	 * Getters.
	 * 
	 *******************************************************************************************************************/

	public long getTime() {
		return time;
	}

	public int getData() {
		return data;
	}

	public int getReg() {
		return reg;
	}
}
