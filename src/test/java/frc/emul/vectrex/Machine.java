package frc.emul.vectrex;

import frc.emul.config.ConfigLoader;
import frc.emul.config.Configuration;
import frc.emul.standalone.StandaloneEngine;
import frc.emul.vectrex.ui.GfxItem;
import frc.emul.vectrex.ui.VectrexUI;
import frc.emul.vectrex.ui.opengl.Display;

import java.awt.Frame;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: the machine as the program builds it (configuration, window, engine, ROMs), run
 * instruction by instruction on the calling thread.
 */
public final class Machine {

	public final Configuration conf;
	public final Display display;
	public final Vectrex vectrex;
	/** The lines of the last completed frame: x0, y0, x1, y1 each. */
	public final List<float[]> lines = new ArrayList<float[]>();
	private int frames;

	/** The tests' configuration (configuration.xml of the test resources), from a temporary copy that a save rewrites. */
	public static Configuration load() throws IOException {
		// A temporary copy, so saves in tests rewrite it and never the test resource.
		final File file = File.createTempFile("configuration", ".xml");
		file.deleteOnExit();
		try (InputStream in = Machine.class.getResourceAsStream("/configuration.xml")) {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return new ConfigLoader().load(file.getPath());
	}

	/** The tests' configuration with the given game selected (in memory only). */
	public static Configuration load(String gameID) throws IOException {
		final Configuration conf = load();
		// The selection is only changed in memory; the file copy keeps its own.
		conf.setSelectedGame(conf.getGame(gameID));
		return conf;
	}

	/** A configuration from XML text. */
	public static Configuration parse(String xml) {
		return new ConfigLoader().load(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), "test.xml");
	}

	public Machine(Configuration conf) throws Exception {
		this.conf = conf;
		final VectrexUI ui = new VectrexUI(conf, false);
		display = (Display) ui.getDisplay();
		final StandaloneEngine engine = new StandaloneEngine(ui);
		vectrex = Vectrex.INSTANCE;
		engine.loadSystemROM(new File(conf.getSelectedGame().systemRom.path));
		// A game without a cartridge path runs the system ROM alone.
		if (conf.getSelectedGame().cartridgePath != null)
			engine.loadCartridgeROM(new File(conf.getSelectedGame().cartridgePath));
		// On each completed frame the lines are replaced, so they hold the last frame only; the
		// counter drives runFrames.
		display.addDisplayListener(() -> {
			lines.clear();
			for (GfxItem item : display.getWorkBuffer())
				if (!item.isPoint())
					lines.add(new float[] { item.x0, item.y0, item.x1, item.y1 });
			frames++;
		});
		vectrex.initialise();
	}

	/** Runs until the given number of frames more are completed. */
	public void runFrames(int count) throws Exception {
		// Counted from the frames already completed; 0 returns at once.
		final int end = frames + count;
		while (frames < end)
			if (!vectrex.step(1))
				throw new IllegalStateException("The CPU stopped", vectrex.getLastError());
	}

	/** Closes every window. */
	public static void closeWindows() {
		for (Frame f : Frame.getFrames())
			f.dispose();
	}
}
