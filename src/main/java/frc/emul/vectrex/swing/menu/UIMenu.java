/*
 * Builds the emulator window's Swing menu bar and wires each item to an action on the given UI
 * object. getMenuBar builds the bar once by calling the File, Display, Sound, Controls and Debug
 * builders, and adds Help only when standalone. Those builders store the items other classes need
 * in the public fields. The Controls builder creates the two game-port menus, so getMenuBar must
 * run before initialiseListeners fills them from a Vectrex. The rotation, volume and sample-rate
 * radio groups preselect the current setting, and the volume and sample-rate groups add a
 * user-defined entry when the configured value matches no preset.
 */
package frc.emul.vectrex.swing.menu;

import frc.emul.config.Configuration;
import frc.emul.config.data.DevOptions;
import frc.emul.psg.dev.PsgRecording;
import frc.emul.vectrex.Vectrex;
import frc.emul.vectrex.swing.UI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

/** The menu of the Swing screen (UI).
 * 
 */
public class UIMenu {

	// ==========================================================================
	// State & Memory
	private final Configuration conf;
	private final UI emulUI;
	private final boolean standalone;
	/**
	 * Two entries, one per game port; both stay null until getControlsMenu creates them.
	 */
	private final UIGamePortMenu portMenus[];		// port 0 & 1

	// ==========================================================================
	// Menu items available to external classes
	public JCheckBoxMenuItem miTogglePause;
	public JMenuItem miReset;
	public JMenuItem miSnap;
	public JMenuItem miExit;
	public JMenuItem miToggleMenu;
	public JCheckBoxMenuItem miToggleAA;
	public JCheckBoxMenuItem miToggleOverlay;
	public JCheckBoxMenuItem miTogglePersistence;
	public JCheckBoxMenuItem miToggleSound;
	public JMenuItem miSetFPS;
	public JCheckBoxMenuItem miToggleFPS;
	public JMenuItem miKeymapping;
	public JMenuItem miAnalog;
	
	/**
	 * Assigned in populateDebugMenu, where its label depends on whether the selected game is
	 * built.
	 */
	public JMenuItem miReloadRom;

	// ==========================================================================
	// Initialisation
	
	/** Instanciates the UIMenu related to the given Swing UI */
	public UIMenu(UI emulUI, boolean standalone, Configuration conf) { 
		this.standalone = standalone;
		this.emulUI = emulUI;
		this.conf = conf;
		// Only the array is sized here; its elements are filled by getControlsMenu, not by the
		// constructor.
		this.portMenus = new UIGamePortMenu[2];
	}
	
	/** Initialises the content of the game port menus for the given Vectrex.
	 */
	public void initialiseListeners(Vectrex vectrex) {
		
		/** Re-initialise the content of the game port menu. */
		for (int portNum = 0; portNum < portMenus.length; portNum++) {
			// Relies on getMenuBar having already run, since otherwise portMenus still holds nulls
			// and this call throws a NullPointerException.
			portMenus[portNum].initialiseContent(vectrex);
		}
	}

	// ==========================================================================
	// UI Menu
	
	private JMenuBar menuBar;
	/**
	 * Lazily built: the first call runs every builder, and later calls return the same bar, so the
	 * public item fields are assigned only once.
	 */
	public JMenuBar getMenuBar() {
		if (menuBar == null) {
			JPopupMenu.setDefaultLightWeightPopupEnabled(false);	// use heavyweight popups so menus show above heavyweight components
			menuBar = new JMenuBar();
			menuBar.add(getFileMenu());
			menuBar.add(getDisplayMenu());
			menuBar.add(getSoundMenu());
			menuBar.add(getControlsMenu());
			menuBar.add(getDebugMenu());
			// The Help menu exists only in standalone mode.
			if (standalone) {
				menuBar.add(getHelpMenu());
			}
		}
		return menuBar;
	}

	private JMenu getFileMenu() {
		JMenu fileMenu = new JMenu("File");
		JMenuItem miGameDoc = new JMenuItem("Game Documentation...");
		miSnap = new JMenuItem("Take ScreenShot...");
		miExit = new JMenuItem("Exit");

		fileMenu.add(miGameDoc);
		fileMenu.addSeparator();
		fileMenu.add(miSnap);
		// miExit is created and given a listener in every mode, but it is placed in the menu only
		// when standalone.
		if (standalone) {
			fileMenu.addSeparator();
			fileMenu.add(miExit);
		}

		// Set menu item status
		miGameDoc.setEnabled(conf.getSelectedGame().isDocAvailable());
		
		// Add listeners
		miGameDoc.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				emulUI.browseGameDoc();
			}
		});
		miSnap.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				emulUI.snapshot();
			}
		});
		miExit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				emulUI.exit();
			}
		});
		
		return fileMenu;
	}
	
	private JMenu getControlsMenu() {
		JMenu controlsMenu = new JMenu("Controls");

		// The check state is taken from the UI once at build time.
		miTogglePause 	= new JCheckBoxMenuItem("Pause", emulUI.isPaused());
		miKeymapping 	= new JMenuItem("Key Mapping...");
		miAnalog 		= new JMenuItem("Mouse Settings..."); 
		miReset 		= new JMenuItem("Reset");

		// Keys and analog
		controlsMenu.add(miKeymapping);
		controlsMenu.add(miAnalog);
		
		controlsMenu.addSeparator();
		
		// Game ports for controls and buttons
		for (int portNum = 0; portNum < portMenus.length; portNum++) {
			// The port menus are created here rather than in the constructor, which is why
			// initialiseListeners depends on getMenuBar having run first.
			portMenus[portNum] = new UIGamePortMenu(this, portNum);
			controlsMenu.add(portMenus[portNum].getMenu());
		}

		controlsMenu.addSeparator();
		
		// Pause and reset
		controlsMenu.add(miTogglePause);
		controlsMenu.add(miReset);

		// Listeners
		miTogglePause.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Flips the UI's own pause flag rather than reading the checkbox, so the new state
				// is the inverse of whatever the UI reports.
				emulUI.setPaused(!emulUI.isPaused());
			}
		});
		miReset.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				emulUI.reset();
			}
		});
		miKeymapping.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				emulUI.editKeyMapping();
			}
		});
		miAnalog.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				emulUI.editAnalogSettings();
			}
		});
		
		return controlsMenu;
	}
	
	private JMenu getDisplayMenu() {
		JMenu displayMenu = new JMenu("Display");	
		JMenu mRotateScreen = new JMenu("Rotate Display");;
		miToggleOverlay 		= new JCheckBoxMenuItem("Draw Overlay", emulUI.isOverlayEnabled());
		miTogglePersistence 	= new JCheckBoxMenuItem("Persistence", emulUI.isPersistenceEnabled());
		miToggleAA 				= new JCheckBoxMenuItem("Anti-Aliasing", emulUI.isAntiAliasEnabled());
		// getText is overridden so the label is recomputed whenever Swing asks for it, which means
		// a remapped menu key shows without rebuilding the item.
		miToggleMenu = new JMenuItem("Toggle Menu") {
			@Override
			public String getText() {
				String text = super.getText();
				String ks = conf.keyMapping.keyMenu.getString(false);
				// With a key string of "M" the label reads "Toggle Menu    (M)"; a null key string
				// leaves the plain label.
				return ks == null ? text : (text + "    (" + ks + ")");
			}
		};

		
		displayMenu.add(miToggleMenu);
		
		displayMenu.addSeparator();	
		// The rotation submenu is added empty and filled by fillDisplayRotationMenu below.
		displayMenu.add(mRotateScreen);
		displayMenu.addSeparator();	
		displayMenu.add(miToggleAA);
		displayMenu.add(miTogglePersistence);
		displayMenu.add(miToggleOverlay);
		
		// Fill children
		fillDisplayRotationMenu(mRotateScreen);
		
		miToggleMenu.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				emulUI.toggleMenu();
			}
		});
		miToggleAA.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				emulUI.toggleAntiAlias();
			}
		});
		miTogglePersistence.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				emulUI.togglePersistence();
			}
		});
		miToggleOverlay.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				emulUI.toggleOverlay();
			}
		});

		return displayMenu;
	}
	
	private JMenu getSoundMenu() {
		JMenu soundMenu = new JMenu("Sound");	
		miToggleSound 	= new JCheckBoxMenuItem("Enable Sound", emulUI.isSoundEnabled());
		JMenu mMasterVolume 	= new JMenu("Master Volume");
		JMenu mSamplingFreq 	= new JMenu("Sample Rate");
		
		soundMenu.add(miToggleSound);
		soundMenu.addSeparator();	
		soundMenu.add(mMasterVolume);
		// Both submenus are populated after being attached, from the current configuration values.
		soundMenu.add(mSamplingFreq);
		
		// Fill children
		fillMasterVolumeMenu(mMasterVolume);
		fillSampleRateMenu(mSamplingFreq);
		
		miToggleSound.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				emulUI.toggleSound();
			}
		});

		return soundMenu;
	}
	
	private JMenu getDebugMenu() {
		JMenu debugMenu = new JMenu("Debug");
		miToggleFPS = new JCheckBoxMenuItem("Show FPS", emulUI.isFpsDrawn());
		miSetFPS = new JMenuItem("Set FrameRate...");
		
		debugMenu.add(miSetFPS);
		debugMenu.add(miToggleFPS);
		
		// Debug entries depend on the configured debug mode and on the static developer flag in
		// DevOptions.
		populateDebugMenu(debugMenu, conf.options.debugMode, DevOptions.showDevMenuItems);

		miSetFPS.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {
				emulUI.selectFPS();
			}
		});
		miToggleFPS.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {
				emulUI.toggleFps();
			}
		});
					
		return debugMenu;
	}

	private JMenu getHelpMenu() {
		JMenu helpMenu = new JMenu("Help");
		JMenuItem miUpdate = new JMenuItem("Check for new versions...");
		JMenuItem miBlog = new JMenuItem("Open ParaJVE Blog...");
		JMenuItem miAbout = new JMenuItem("About ParaJVE...");
		
		helpMenu.add(miUpdate);
		helpMenu.addSeparator();
		helpMenu.add(miBlog);
		helpMenu.add(miAbout);

		miUpdate.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {
				emulUI.checkNewVersion();
			}
		});
		miBlog.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {
				emulUI.browseBlog();
			}
		});
		miAbout.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {
				emulUI.about();
			}
		});
		return helpMenu;
	}

	// ================================================================
	// Utility Methods

	private JCheckBoxMenuItem buildMuteMenuItem(String label, final int channel) {
		// The channel index is captured for the listener; populateDebugMenu passes 0, 1 and 2 for
		// channels A to C.
		JCheckBoxMenuItem mi = new JCheckBoxMenuItem(label);
		mi.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				emulUI.toggleSoundChannelMuted(channel);
			}
		});
		return mi;
	}
	
	private void fillDisplayRotationMenu(JMenu mRotateScreen) {
		ButtonGroup bgAngle = new ButtonGroup();
		// Produces four choices, 0, 90, 180 and 270. A current rotation outside these leaves no
		// item selected.
		for (int angle = 0; angle < 360; angle += 90) {
			JRadioButtonMenuItem rbAngle = new JRadioButtonMenuItem(Integer.toString(angle));
			bgAngle.add(rbAngle);
			mRotateScreen.add(rbAngle);
			rbAngle.setSelected(emulUI.getDisplayRotation() == angle);
			// The loop variable changes, so a final copy is needed for the anonymous listener to
			// capture.
			final int fixedAngle = angle;
			rbAngle.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					emulUI.setDisplayRotation(fixedAngle);
				}
			});
		}
	}
	
	private void fillMasterVolumeMenu(JMenu mMasterVolume) {
		ButtonGroup bgVolumes = new ButtonGroup();
		float current = conf.options.snd_volume;
		// Ten presets, from 100% down to 10%; the loop stops before 0, so there is no mute entry
		// here.
		for (int vol = 100; vol > 0; vol -= 10) {
			JRadioButtonMenuItem rbVol = new JRadioButtonMenuItem(Integer.toString(vol) + "%");
			bgVolumes.add(rbVol);
			mMasterVolume.add(rbVol);
			// Compares against the truncated percentage: a volume of 0.5 selects "50%", while
			// 0.555 truncates to 55 and matches no preset.
			rbVol.setSelected(vol == (int)(100f * current));
			// The percentage is converted back to the 0..1 scale passed to setSoundVolume, for
			// example 30 becomes 0.3.
			final float v = vol / 100F;
			rbVol.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					emulUI.setSoundVolume(v);
				}
			});
		}
		// No preset matched, so an extra pre-selected entry shows the configured value, for
		// example "55% (User Defined)".
		if (bgVolumes.getSelection() == null) {
			mMasterVolume.addSeparator();
			JRadioButtonMenuItem rbCustomVolume = new JRadioButtonMenuItem(Integer.toString((int)(100f * current)) + "% (User Defined)", true);
			bgVolumes.add(rbCustomVolume);
			mMasterVolume.add(rbCustomVolume);
			rbCustomVolume.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Reapplies the untruncated volume captured when the menu was built, not the
					// truncated figure shown in the label.
					emulUI.setSoundVolume(current);
				}
			});
		}
	}
	
	private void fillSampleRateMenu(JMenu mSamplingFreq) {
		ButtonGroup bgFreq = new ButtonGroup();
		int currentFreq = conf.options.snd_samplingFreq;
		// SAMPFREQ_LABELS and SAMPFREQ_VALUES are read by the same index, and the loop is bounded
		// by the labels, so both arrays must keep the same length and order.
		for (int i = 0; i < SAMPFREQ_LABELS.length; i++) {
			final int rate = SAMPFREQ_VALUES[i];
			JRadioButtonMenuItem rbRate = new JRadioButtonMenuItem(SAMPFREQ_LABELS[i]);
			bgFreq.add(rbRate);
			mSamplingFreq.add(rbRate);
			rbRate.setSelected(rate == currentFreq);
			rbRate.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					emulUI.setSoundSamplingFreq(rate);
				}
			});
		}
		// Same fallback as the volume menu: a configured rate of 48000 adds a selected "48000 Hz
		// (User Defined)" entry after a separator.
		if (bgFreq.getSelection() == null) {
			mSamplingFreq.addSeparator();
			JRadioButtonMenuItem rbCustomRate = new JRadioButtonMenuItem(Integer.toString(currentFreq) + " Hz (User Defined)", true);
			bgFreq.add(rbCustomRate);
			mSamplingFreq.add(rbCustomRate);
			rbCustomRate.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					emulUI.setSoundSamplingFreq(currentFreq);
				}
			});
		}
	}
	
	/** Debug Menu management.
	 * Populates the given debug JMenu with developer entries and run listeners.
	 */
	private void populateDebugMenu(JMenu mDebug, boolean debugMode, boolean devMenuItems) {
		// The label is chosen once at build time from the selected game's built flag.
		miReloadRom 	= new JMenuItem(conf.getSelectedGame().built ? "Rebuild Cartridge ROM" : "Reload Cartridge ROM");
		JCheckBoxMenuItem miBackTrace 			= new JCheckBoxMenuItem("Enable Back-tracing", false);
		JMenuItem miOpenAudioMonitor 			= new JMenuItem("Open Audio Monitor");
		JMenu mMuteChannels 					= new JMenu("Mute Audio Channels");
		// The developer-only items stay null unless devMenuItems is set; the null checks further
		// down attach listeners only to items that were created.
		JCheckBoxMenuItem miToggleRefGrid = null;
		JMenuItem miSwitchOverlay = null;
		JMenuItem miGfxItemLimiter 				= null;

		JCheckBoxMenuItem miRecordPsg = null;
		
		mDebug.addSeparator();
		
		// Sections are added in a fixed order: the developer rendering items, then the debug audio
		// items, then the PSG recording, then back-tracing, and finally the ROM reload.
		if (devMenuItems) {
			miToggleRefGrid 		= new JCheckBoxMenuItem("Reference Grid", emulUI.isDebugRefGridDrawn());
			miSwitchOverlay 		= new JMenuItem("Switch Overlay");
			miGfxItemLimiter 		= new JMenuItem("Rendering Tweaking...");
			mDebug.add(miToggleRefGrid);
			mDebug.add(miSwitchOverlay);
			mDebug.add(miGfxItemLimiter);
			mDebug.addSeparator();
		}
		
		if (debugMode) {
			mDebug.add(mMuteChannels);
			mDebug.add(miOpenAudioMonitor);
			
			// Channel indices 0, 1 and 2 correspond to the labels A, B and C.
			mMuteChannels.add(buildMuteMenuItem("Channel A", 0));
			mMuteChannels.add(buildMuteMenuItem("Channel B", 1));
			mMuteChannels.add(buildMuteMenuItem("Channel C", 2));
		}
		
		if (devMenuItems) {
			miRecordPsg = new JCheckBoxMenuItem("Record PSG input", PsgRecording.INSTANCE.isRecording());
			mDebug.add(miRecordPsg);
		}
		
		if (debugMode) {	
			mDebug.addSeparator();
			// miBackTrace and miOpenAudioMonitor get listeners whatever the mode, but they appear
			// in the menu only in debug mode.
			mDebug.add(miBackTrace);
		}
		
		mDebug.add(miReloadRom);
		// Reloading is enabled only when the selected game has a cartridge.
		miReloadRom.setEnabled(conf.getSelectedGame().hasCartridge());

		// Add listeners.
		miReloadRom.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {
				emulUI.reloadRoms();
			}
		});
		miBackTrace.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Vectrex vectrex = Vectrex.INSTANCE;
				// Works on the Vectrex singleton rather than on an instance passed to
				// initialiseListeners, and inverts the engine's current flag instead of reading
				// the checkbox.
				vectrex.setRecordingTrace(!vectrex.isRecordingTrace());
			}
		});
		miOpenAudioMonitor.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				emulUI.openAudioMonitor();
			}
		});
		
		if (miSwitchOverlay != null) {
			miSwitchOverlay.addActionListener(new ActionListener() {
				@Override public void actionPerformed(ActionEvent e) {
					// Switches only when an alternate texture exists, then calls updateRendering
					// so the change is shown; otherwise a warning dialog is displayed over the
					// emulator window.
					if (emulUI.getOverlay().hasAlternateTexture()) {
						emulUI.getOverlay().switchTextures();
						emulUI.updateRendering();
					} else {
						JOptionPane.showMessageDialog(emulUI.getWindow(), "No alternate texture available...",
								"ParaJVE", JOptionPane.WARNING_MESSAGE);
					}
				}
			});
		}
		if (miToggleRefGrid != null) {
			miToggleRefGrid.addActionListener(new ActionListener() {
				@Override public void actionPerformed(ActionEvent e) {
					emulUI.toggleDebugRefGrid();
				}
			});
		}
		if (miGfxItemLimiter != null) {
			miGfxItemLimiter.addActionListener(new ActionListener() {
				@Override public void actionPerformed(ActionEvent e) {
					emulUI.openGfxItemLimiter();
				}
			});
		}
		if (miRecordPsg != null) {
			miRecordPsg.addActionListener(new ActionListener() {
				@Override public void actionPerformed(ActionEvent e) {
					// Inverts the recording state held by the PsgRecording singleton; the
					// checkbox's initial state came from the same singleton.
					PsgRecording.INSTANCE.setRecording(!PsgRecording.INSTANCE.isRecording());
				}
			});
		}
	}

	// ==========================================================================
	// Getters

	final Configuration getConf() {
		// Package-private accessors for the shared state; UIGamePortMenu is handed this object
		// when it is constructed.
		return conf;
	}

	final boolean isStandalone() {
		return standalone;
	}

	final UI getEmulUI() {
		return emulUI;
	}

	// ==========================================================================
	// Constants

	private static final String[] SAMPFREQ_LABELS = { // 
			"44,100 Hz", 	//
			"22,050 Hz", 	//
			"11,025 Hz" 	//
			};
	
	/**
	 * Rates in Hz, listed in the same order as SAMPFREQ_LABELS; they are compared with the
	 * configured rate to preselect an entry.
	 */
	private static final int[] SAMPFREQ_VALUES = { // 
			44100, 	// 
			22050,	// 
			11025 	//
			};

	
}
