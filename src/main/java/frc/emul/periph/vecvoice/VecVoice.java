package frc.emul.periph.vecvoice;

import frc.emul.periph.Peripherals;
import frc.emul.periph.misc.AbstractDevice;
import frc.emul.psg.IVectrexAudio;

/**
 * Stand-in for the speech synthesiser add-on of the second game port: the synthesiser itself is
 * not rebuilt. It plugs and unplugs, speaks nothing and answers its buttons as idle.
 */
public class VecVoice extends AbstractDevice {
	/**
	 * The name shown for this device.
	 */
	public final static String NAME = "VecVoice";

	/**
	 * @param audio is the audio unit the speech would be mixed into
	 */
	public VecVoice(IVectrexAudio audio) {
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public String getID() {
		// The device's identifier comes from Peripherals.
		return Peripherals.ID_VECVOICE;
	}
}
