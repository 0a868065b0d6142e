/*
 * Reads sound options into the shared options: sampling rate, enabled flag and a volume clamped to
 * 0..1.
 */
package frc.emul.config.handler;

import frc.emul.config.data.CfgItemOptions;

import org.xml.sax.Attributes;

public class CLHSound extends ConfigLoaderHandler {

	public CLHSound(CLHConfiguration parent) {
		super(parent);
	}

	/** (overrides) */
	@Override
	public void pushed(Attributes atts) {
		CfgItemOptions cio 	= getConfig().options;
		// round the sampling rate to the nearest multiple of 11025
		int samplingRate 	= this.loadInt(atts, "samplingRate", cio.snd_samplingFreq, CfgItemOptions.SAMPLING_FREQ_BASE, 44100) + 5511;
		// With a base of 11025, 30000 becomes 35511, and subtracting the remainder 2436 gives
		// 33075; the input is first clamped to base..44100.
		cio.snd_samplingFreq 	= Math.max(CfgItemOptions.SAMPLING_FREQ_BASE, samplingRate - (samplingRate % CfgItemOptions.SAMPLING_FREQ_BASE));
		cio.snd_enabled 	= this.loadBool(atts, "enabled", cio.snd_enabled);
		cio.snd_volume 		= this.loadFloat(atts, "volume", cio.snd_volume, 0.0f, 1.0f);
	}
}
