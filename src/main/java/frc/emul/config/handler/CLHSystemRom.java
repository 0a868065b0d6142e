/*
 * Appends one system ROM per rom element, with an id made unique among the ROMs already loaded, a
 * default name numbered by list position, and the given path.
 */
package frc.emul.config.handler;

import frc.emul.config.Configuration;
import frc.emul.config.data.CfgItemRom;

import java.util.List;

import org.xml.sax.Attributes;

public class CLHSystemRom extends ConfigLoaderHandler {

	public CLHSystemRom(CLHSystemRoms parent) {
		super(parent);
	}

	/** (overrides) */
	@Override
	public void pushed(Attributes atts) {
		Configuration cfg = this.getConfig();
		List<CfgItemRom> systems	= cfg.systems;
		CfgItemRom rom = new CfgItemRom();
		rom.id		= makeUniqueID(getAttribute(atts, "id", "SYSROM"), systems);
		rom.name	= getAttribute(atts, "name", "System #" +(systems.size()+1));
		rom.path 	= atts.getValue("path");
		if (rom.id.equals(((CLHSystemRoms) getParent()).defaultID)) {
			// This is the index the ROM will have, since size() is read before it is appended.
			cfg.systemIdx = systems.size();
			rom.isDefault = true;
		}
		systems.add(rom);
	}
}
