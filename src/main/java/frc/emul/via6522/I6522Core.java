package frc.emul.via6522;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Common methods for all 6522 emulations.
 */
public interface I6522Core {
	/**
	 * Makes one VIA step.
	 */
	void step();

	/**
	 * Returns the VIA to its power-on state.
	 */
	void reset();

	/**
	 * Listeners are told when a timer starts and when it times out.
	 */
	void addTimerListener(I6522TimerListener listener);
	void removeTimerListener(I6522TimerListener listener);

	/**
	 * Register reads and writes, one pair per register offset 0 to 15 (AnoHS: port A without
	 * handshake); values are bytes.
	 */
	int getViaPortB();
	int getViaPortA();
	int getViaDDRB();
	int getViaDDRA();
	int getViaT1CL();
	int getViaT1CH();
	int getViaT1LL();
	int getViaT1LH();
	int getViaT2CL();
	int getViaT2CH();
	int getViaSR();
	int getViaACR();
	int getViaPCR();
	int getViaIFR();
	int getViaIER();
	int getViaAnoHS();

	void setViaPortB(int val);
	void setViaPortA(int val);
	void setViaDDRB(int val);
	void setViaDDRA(int val);
	void setViaT1CL(int val);
	void setViaT1CH(int val);
	void setViaT1LL(int val);
	void setViaT1LH(int val);
	void setViaT2CL(int val);
	void setViaT2CH(int val);
	void setViaSR(int val);
	void setViaACR(int val);
	void setViaPCR(int val);
	void setViaIFR(int val);
	void setViaIER(int val);
	void setViaAnoHS(int val);

	/**
	 * Saves or loads the VIA state; a light stream has no header.
	 */
	boolean save(DataOutputStream out, boolean light) throws IOException;
	boolean load(DataInputStream in, boolean light) throws IOException;
}
