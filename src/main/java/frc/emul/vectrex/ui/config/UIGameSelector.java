package frc.emul.vectrex.ui.config;

import frc.emul.config.Configuration;
import frc.emul.config.data.CfgItemAuthor;
import frc.emul.config.data.CfgItemGame;
import frc.emul.config.data.CfgItemGameInfo;
import frc.emul.util.Utils;
import frc.emul.vectrex.swing.UIGameBuilder;
import frc.emul.vectrex.ui.Browser;
import frc.emul.version.Version;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;

/**
 * The Vectrex File selector / picker panel.
 */
public class UIGameSelector {
	
	/** The combo model. */
	private JComboBox combo;
	
	/** The selected game.. */
	private CfgItemGame selected;
	
	/** The info pane. */
	private JPanel infoPane;
	
	/** The opened flag. */
	private volatile boolean opened;
	
	/** The fullscreen option. */
	private boolean fullscreen;
	
	/** The cartridge file. */
	private File cartridge;
	
	// The indicators labels
	private JLabel lblAuthor;
	private JLabel lblVersion;
	private JLabel lblDate;
	private JLabel lblAuthorURL;
	private JLabel lblDoc;
	
	//===========================================================================
	/** Signals that the Configuration has been changed. */
	//===========================================================================
	public void configChanged() {}
	
	//===========================================================================
	/** Runs the game selection panel. */
	//===========================================================================
	public synchronized CfgItemGame chooseGame(JFrame main, Configuration config) {
		// Reset the selection indicator.
		selected = null;
		// Both results are cleared first, so a cancelled or closed dialog reports no game and no
		// cartridge from an earlier call. The dialog is a non-modal JFrame, so this method blocks
		// in the polling loop below until the frame closes. It must not run on the event dispatch
		// thread, because that loop would starve the events that close the dialog.
		cartridge = null;
		
		// Set fullscreen with data from configuration.
		fullscreen = config.options.display_fullscreen;
			
		// Create the dialog box and buttons
		final JFrame dlg = new JFrame("ParaJVE v" + Version.sSHORT + " - Game selection");
		final JButton bOK = new JButton();
		final JButton pickROM = new JButton("Pick another ROM...");
		final JButton buildROM = new JButton("Assemble SOURCE...");
		final JButton bCancel = new JButton("Cancel");
		
		buildROM.setToolTipText("Select the source file that will be used to build the ROM to execute");
		pickROM.setToolTipText("Select another ROM image to execute");
		
		// Disable the "Build ROM" button if not on WIN32 
		String osName = System.getProperty("os.name").toLowerCase();
		// The assemble button is only enabled when os.name contains "windows".
		if (osName.indexOf("windows") < 0) {
			buildROM.setEnabled(false);
			buildROM.setToolTipText("Feature not available on this platform...");	
		}
		
		// Create the fullscreen checkbox
		final JCheckBox fullScreen = new JCheckBox("Fullscreen mode", fullscreen);
		fullScreen.setHorizontalAlignment(SwingConstants.CENTER);
		// When the device cannot go fullscreen, the box is forced unchecked, so isFullscreen()
		// returns false after the dialog closes.
		if (!dlg.getGraphicsConfiguration().getDevice().isFullScreenSupported()) {
			fullScreen.setEnabled(false);
			fullScreen.setSelected(false);
			fullScreen.setText("Fullscreen (unavailable)");
			fullScreen.setToolTipText("FullScreen mode does not appear to be supported by the Graphics Device.");
		}
		else {
			fullScreen.setToolTipText("Check this box to run the selected ROM in FullScreen mode.");
		}
	
		// Create the combo box
		combo = new JComboBox(new Object[0]);
		// Registered before the first setSelectedIndex so the OK button gets its label from the
		// initial selection. The text is only replaced when it differs, which avoids needless
		// relayout.
		combo.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
			CfgItemGame game = (CfgItemGame)combo.getSelectedItem();
			String txt = (game == null || !game.built) ? 
				"<html><center>&nbsp;&nbsp;&nbsp;<b>Run Game</b>&nbsp;&nbsp;&nbsp;</center><html>" : 
				"<html><center>Build ROM and<br>&nbsp;&nbsp;&nbsp;<b>Run Game</b>&nbsp;&nbsp;&nbsp;</center></html>";
			if (!txt.equals(bOK.getText())) 
				bOK.setText(txt);
		}});
		updateComboContent(config);
		// config.gameIdx must be -1 or a valid index into config.games, otherwise JComboBox throws
		// IllegalArgumentException.
		combo.setSelectedIndex(config.gameIdx);
		
		// Configure the OK button
		bOK.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ev) {
			// This might take a while
			dlg.getGlassPane().setEnabled(false);
			
			// Deferred so the click event completes before a possibly long build starts. The
			// dialog stays open when accept returns null, for example after a failed build.
			SwingUtilities.invokeLater(new Runnable() { public void run() {
				selected = accept(dlg);
				if (selected != null) 
					dlg.dispose();
			}});
		}});
		
		// Configure the "Pick ROM" button
		pickROM.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ev) {
			// updateComboContent replaces the model and drops the selection, so the new game is
			// reselected afterwards. This only works if g is one of config.games.
			CfgItemGame g = null;
			if ((g = pickGame(dlg, config)) != null) {
				updateComboContent(config);
				combo.setSelectedItem(g);
				configChanged();
			}
		}});
		
		// Configure the "Build Game" button
		buildROM.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ev) {
			CfgItemGame g = null;
			if ((g = buildROM(dlg, config)) != null) {
				updateComboContent(config);
				combo.setSelectedItem(g);
				configChanged();
			}
		}});
		
		// Configure the cancel button
		ActionListener cancel = new ActionListener() { public void actionPerformed(ActionEvent ev) {
			selected = null;
			dlg.dispose();
		}};
		bCancel.addActionListener(cancel);
		bCancel.registerKeyboardAction(cancel, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		
		// Build the information panel
		labels.clear();
		// Entries from a previous call are removed before buildInfoPane refills the map with this
		// dialog's labels.
		infoPane = buildInfoPane();
		
		// Pan: button panel
		JPanel pan = new JPanel(new GridBagLayout());
		// Grid layout: OK spans two rows in column 0. Columns 1 and 2 hold assemble/fullscreen on
		// row 0 and pick/cancel on row 1.
		attach(pan, bOK,     0, 0, 1, 2);
		attach(pan, buildROM, 1, 0, 1, 1);
		attach(pan, fullScreen, 2, 0, 1, 1);
		attach(pan, pickROM, 1, 1, 1, 1);
		attach(pan, bCancel, 2, 1, 1, 1);
		
		// Layout and configure the dialog panel
		Container dlgPane = dlg.getContentPane();
		dlgPane.setLayout(new BorderLayout(10, 5));
		dlgPane.add(combo,    BorderLayout.NORTH);
		dlgPane.add(infoPane, BorderLayout.CENTER);
		dlgPane.add(pan,      BorderLayout.SOUTH);
		UIUtils.setContainerBorder(dlgPane);
		
		// Configure dialog box
		dlg.getRootPane().setDefaultButton(bOK);
		dlg.pack();
		Dimension d = dlg.getSize();
		
		// Center dialog box
		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension screenSize = tk.getScreenSize();		
		d.width += 50;
		// Horizontally centred, vertically at one third of the screen. For example, a 1280x1024
		// screen with a 450x300 dialog gives x=415, y=241.
		dlg.setBounds((screenSize.width - d.width) >> 1, (screenSize.height - d.height) / 3, d.width, d.height);
		dlg.setResizable(false);
		
		// Add an action listener to update the info panel when the combo selection state changes
		combo.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ev) {
			// Added only after buildInfoPane, because updateInfo uses the label fields it creates.
			// An earlier registration would fail during setSelectedIndex.
			updateInfo();
		}});
		
		// Initialize the info panel
		updateInfo();

		// Show dialog box
		dlg.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		dlg.setIconImage(UIUtils.getFrameIcon());
		dlg.addWindowListener(new WindowAdapter() { public void windowOpened(WindowEvent e) { opened = true; }});
		// Reset just before showing. The loop then waits for the window to open and close again,
		// rather than exiting while the frame is not yet visible.
		opened = false;
		dlg.setVisible(true);
		
		// Let the user have its way with the combo
		while (!opened || dlg.isVisible()) {
			// Polls every 100 ms. An interrupt is ignored and the wait continues.
			try { Thread.sleep(100); } catch (Exception e) {}
		}
		
		// Remember if the user have chosen fullscreen or not
		this.fullscreen = fullScreen.isSelected();
		
		// If this changes the configuration options, signal the change
		if (this.fullscreen != config.options.display_fullscreen)
			configChanged();
		
		// Null when cancelled, closed by the window or Escape, or when the build failed.
		return selected;
	}
	
	//===========================================================================
	/**
	 * Accept the selected game.
	 * 
	 * @return the game selected in the combo box to run in the emulator.
	 */
	//===========================================================================
	private CfgItemGame accept(Component owner) {
		// With no selected item, null keeps the dialog open. For a built entry, the cartridge
		// becomes the build output, and a null result returns null so the dialog stays open.
		CfgItemGame game = (CfgItemGame)combo.getSelectedItem();
		if (game == null) return null;
		String romFileName = game.cartridgePath;
		File cartridge = (romFileName == null) ? null : new File(romFileName); 
		if (game.built) {
			this.cartridge = new UIGameBuilder().buildGame(owner, cartridge);
			game = (this.cartridge == null) ? null : game;
		}
		else 
			this.cartridge = cartridge;

		return game;
	}
	
	//===========================================================================
	/**
	 * Updates the combo box content after the game list has changed. 
	 * 
	 * @param config The configuration settings.
	 */
	//===========================================================================
	private void updateComboContent(Configuration config) {
		// Takes a snapshot of config.games. Later changes to the list show only after another
		// call.
		CfgItemGame[] items = config.games.toArray(new CfgItemGame[config.games.size()]);
		combo.setModel(new DefaultComboBoxModel(items));
	}
	
	//===========================================================================
	/**
	 * Attaches a <code>JComponent</code> to the top-level <code>JPane</code> using a GridBagLayout. 
	 *  
	 * @param c The component to attach.
	 * @param x The logical X position for the component.
	 * @param y The logical Y position for the component.
	 * @param w The logical number of X position the component occupies.
	 * @param h The logical number of Y position the component occupies.
	 */
	//===========================================================================
	private final void attach(JPanel pan, JComponent c, int x, int y, int w, int h) {
		// Gaps only between cells. The bottom inset is 5 only for height-1 cells on row 0, and the
		// right inset is 5 for columns 0 and 1. For example, bOK (0,0,1,2) gets bottom 0, right 5,
		// and bCancel (2,1) gets 0, 0.
		GridBagConstraints gc = new GridBagConstraints();
		gc.weightx = 1;
		gc.gridx = x; gc.gridy = y; gc.gridwidth = w; gc.gridheight = h;
		gc.fill = GridBagConstraints.BOTH;
		gc.insets = new Insets(0, 0, y + h < 2 ? 5 : 0, x < 2 ? 5 : 0);
		pan.add(c, gc);
	}

	//===========================================================================
	/**
	 * Displays a dialog box that allows to locate and select a ROM file.  
	 * 
	 * @param owner The dialog box owner.
	 * @param config The configuration data.
	 * @return A <code>CfgItemGame</code> instance representing the selected ROM,
	 * or null if the dialog was cancelled. 
	 */
	//===========================================================================
	private CfgItemGame pickGame(Window owner, Configuration config) {
		// Starts in the last picked game's location. An empty path makes JFileChooser open its
		// default directory.
		CfgItemGame g = config.getPickedGame();
		String fPath = g == null ? "" : g.cartridgePath;
		JFileChooser chooser = new JFileChooser(fPath);
		if (!"".equals(fPath)) chooser.setSelectedFile(new File(fPath));
		chooser.setApproveButtonText("Select ROM");
		chooser.setDialogTitle("Select the ROM to run...");
		chooser.addChoosableFileFilter(new FileFilter() { public boolean accept(File f) {
			// Directories always pass so the user can navigate. Only files are checked by name.
			if (f.isFile() && !isRomFileName(f)) return false;
			return true;
		}
		public String getDescription() { return "*.bin *.img *.rom"; }});
		chooser.addChoosableFileFilter(new FileFilter() { public boolean accept(File f) {
			// This filter opens and reads every listed file to check its header.
			if (f.isFile() && !isRomFile(f)) return false;
			return true;
		}
		public String getDescription() { return "Vectrex ROM files"; }});
		if (chooser.showOpenDialog(owner) != JFileChooser.APPROVE_OPTION) return null;
		fPath = chooser.getSelectedFile().getPath();
		// Falls back to the plain path when canonicalisation fails.
		try { fPath = chooser.getSelectedFile().getCanonicalPath(); } catch (Exception e1) {}
		return config.createUserPickedGame(fPath);
	}
	
	//===========================================================================
	/** Lets the user select the main source file of a ROM to build. */
	//===========================================================================
	private CfgItemGame buildROM(Window owner, Configuration config) {
		// Mirrors pickGame, using the last built game and source-file extensions.
		CfgItemGame g = config.getBuiltGame();
		String fPath = g == null ? "" : g.cartridgePath;
		JFileChooser chooser = new JFileChooser(fPath);
		if (!"".equals(fPath)) chooser.setSelectedFile(new File(fPath));
		chooser.setApproveButtonText("Select Source");
		chooser.setDialogTitle("Select the main source for the ROM to run...");
		chooser.addChoosableFileFilter(new FileFilter() { public boolean accept(File f) {
			if (f.isFile() && !isRomSourceFileName(f)) return false;
			return true;
		}
		public String getDescription() { return "*.asm *.s *.a09"; }});
		if (chooser.showOpenDialog(owner) != JFileChooser.APPROVE_OPTION) return null;
		fPath = chooser.getSelectedFile().getPath();
		try { fPath = chooser.getSelectedFile().getCanonicalPath(); } catch (Exception e1) {}
		return config.createUserBuiltGame(fPath);
	}

	//===========================================================================
	/**
	 * Check if the fullscreen option was selected.
	 * 
	 * @return True if the Vectrex will emulate using fullscreen mode, False 
	 * otherwise.   
	 * @see #getCartridgeFile().
	 */
	//===========================================================================
	public boolean isFullscreen() {
		return fullscreen;
	}

	//===========================================================================
	/**
	 * Gets the cartridge file.
	 * 
	 * @return The Vectrex Cartridge file to emulate. 
	 * @see #isFullscreen().
	 */
	//===========================================================================
	public File getCartridgeFile() {
		return cartridge;
	}

	//===========================================================================
	/**
	 * Filter function that validates a ROM file. 
	 * <p>
	 * Because of the current state of affairs on the available file types for 
	 * Vectrex game cartridges, the current implementation only checks the 
	 * extension used by the files. This has to be changed when more information
	 * about the file signature becomes available. 
	 *  
	 * @param file The file.
	 * @return True if the file's name matches the criteria for a ROM file. Currently
	 * this function returns a positive value when the file's extension is one of 
	 * "bin", "img" or "rom". 
	 */
	//===========================================================================
	private static final boolean isRomFileName(File file) {
		// Use only the extension to validate for now ...
		String fName = file.getName().toLowerCase();
		// Case-insensitive: "GAME.BIN" matches.
		if (!fName.endsWith(".bin") && 
			!fName.endsWith(".img") &&
			!fName.endsWith(".rom")) return false;
		return true;
	}

	/**
	 * Case-insensitive check for the .asm, .a09 or .s extensions.
	 */
	private static final boolean isRomSourceFileName(File file) {
		// Use only the extension to validate for now ...
		String fName = file.getName().toLowerCase();
		if (!fName.endsWith(".asm") && 
			!fName.endsWith(".a09") &&
			!fName.endsWith(".s")) return false;
		return true;
	}

	//===========================================================================
	/**
	 * Validates a ROM file. 
	 * <p>
	 * This validation is done by checking for a VectrexROM file header.
	 *  
	 * @param file The file to validate.
	 * @return True if the file contains the Vectrex header. 
	 */
	//===========================================================================
	private static final boolean isRomFile(File file) {
		// Compares the first five bytes with a fixed header. The && chain stops at the first
		// mismatch, and a short file reads -1 and fails. Any I/O error yields false, and the
		// stream is always closed.
		InputStream is = null;
		try {
			is = new FileInputStream(file);
			return 
				is.read() == 'g' &&
				is.read() == ' ' &&
				is.read() == 'G' &&
				is.read() == 'C' &&
				is.read() == 'E';
		}
		catch (Exception e) { return false; }
		 finally {
			if (is != null) try { is.close(); } catch (Exception e) {}
		}
	}

	//===========================================================================
	/** Constructs the info panel. */
	//===========================================================================
	private final JPanel buildInfoPane() {
		// Five rows, each a bold name label and a value label. The row count passed to
		// makeCompactGrid must match the number of addInfo calls.
		JPanel pan = new JPanel(new SpringLayout());
		pan.setBorder(new CompoundBorder(
			new EmptyBorder(0, 0, 10, 0),
			new CompoundBorder(
				new BevelBorder(BevelBorder.LOWERED),
				new EmptyBorder(7, 8, 5, 0))));
		
		// Create info labels
		lblAuthor    = addInfo(pan, "Game's Author");
		lblAuthorURL = addInfo(pan, "Author Site");
		lblVersion   = addInfo(pan, "Version");
		lblDate      = addInfo(pan, "Release Date");
		lblDoc       = addInfo(pan, "Documentation");
		
		// Add Hyperlink actions
		lblAuthorURL.addMouseListener(new MouseAdapter() { public void mouseClicked(MouseEvent e) {
			// Only a plain left click with no modifier keys opens the link, and consuming the
			// event keeps it from being handled twice.
			if (e.isConsumed() || e.getModifiers() != InputEvent.BUTTON1_MASK) return;
			e.consume();
			CfgItemGame game = (CfgItemGame)combo.getSelectedItem();
			CfgItemGameInfo info = (game == null) ? null : game.info;
			CfgItemAuthor auth = (info == null) ? null : info.author;
			if (auth == null) return;
			if (auth.url != null) Browser.displayURL(auth.url, true);
		}});
		lblDoc.addMouseListener(new MouseAdapter() { public void mouseClicked(MouseEvent e) {
			if (e.isConsumed() || e.getModifiers() != InputEvent.BUTTON1_MASK) return;
			e.consume();
			CfgItemGame game = (CfgItemGame)combo.getSelectedItem();
			if (game == null || !game.isDocAvailable()) return;
			Browser.displayURL(game.getDocURL().toExternalForm(), true);
		}});
		
		// Dress the panel in a nice compact grid
		UIUtils.makeCompactGrid(pan, 5, 2, 0, 0, 6, 4);
		return pan;
	}
	
	//===========================================================================
	/** Adds a named indicator row to the information panel. */
	//===========================================================================
	private final JLabel addInfo(JPanel pan, String name) {
		// The name label is stored against the value label so setInfo can enable or disable both
		// together.
		JLabel lblN  = new AALabel(" " + name + " : ");
		AALabel lblI = new AALabel("");
		JPanel panI  = new JPanel(new BorderLayout(0, 0));
		labels.put(lblI, lblN);
		panI.add(lblI, BorderLayout.WEST);
		lblN.setFont(lblN.getFont().deriveFont(Font.BOLD));
		pan.add(lblN);
		pan.add(panI);
		return lblI;
	}
	
	//===========================================================================
	/** Updates the indicators in the information panel. */
	//===========================================================================
	private final void updateInfo() {
		// Every lookup tolerates a null game, info or author. A missing info.date falls back to
		// the year read from the image, but a game with no info shows no date at all.
		CfgItemGame game = (CfgItemGame)combo.getSelectedItem();
		CfgItemGameInfo info = (game == null) ? null : game.info;
		CfgItemAuthor auth = (info == null) ? null : info.author;
		String authURL = (auth == null) ? null : auth.url;
		String date = info == null ? null : info.date != null ? info.date : extractDate(game);
		String ver = (info == null) ? null : info.version;
		String docURL = (info == null) ? null : info.docPath;
		
		setInfo(lblAuthor,    auth     == null ? " ---" : " " + auth.name);
		setInfo(lblAuthorURL, authURL  == null ? " ---" : "<html>&nbsp;<a href=a>" + authURL + "</a></html>");
		setInfo(lblDate,      date     == null ? " ---" : " " + date);
		setInfo(lblVersion,   ver      == null ? " ---" : " " + ver);
		setInfo(lblDoc,       docURL   == null ? " ---" : "<html>&nbsp;<a href=a>" + docURL   + "</a></html>");
		
		lblAuthorURL.setToolTipText(authURL == null ? null : "Click to browse the author's site (" + authURL + ")");
		lblDoc.setToolTipText(docURL == null ? null : "Click to open the game's documentation in a browser");
	}
	
	//===========================================================================
	/** Updates the a label's information. */
	//===========================================================================
	private final void setInfo(JLabel lbl, String s) {
		// s must not be null. Exactly "---" after trimming marks a missing value and greys out
		// both labels. lbl must come from addInfo, or labels.get returns null.
		boolean avail = !s.trim().equals("---");
		lbl.setText(s);
		lbl.setEnabled(avail);
		labels.get(lbl).setEnabled(avail);
		// Only HTML values are links, so only they get the hand cursor.
		lbl.setCursor(s.startsWith("<html>") ? Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) : Cursor.getDefaultCursor());
	}
	
	//===========================================================================
	/** Tries to extract the game's release date from the binary image. */
	//===========================================================================
	public final String extractDate(CfgItemGame game) {
		// Skips 6 bytes and reads the next 4 as ASCII digits. For example, "1983" returns "1983".
		// Non-digits or end of file (read gives -1) make parseInt throw, which yields null. So
		// does any year outside 1980..2099.
		InputStream is = null;
		try {
			is = new FileInputStream(Utils.getFile(game.cartridgePath));
			is.skip(6);
			byte[] b = new byte[] {(byte)is.read(), (byte)is.read(), (byte)is.read(), (byte)is.read()};
			int year = Integer.parseInt(new String(b));
			if (year < 1980 || year >= 2100) return null;
			return Integer.toString(year);
		}
		catch (Throwable t) { return null; }
		 finally {
			if (is != null) try { is.close(); } catch (IOException e) {}
		}
	}
	
	// The labels map (associates label indicators with internal label)
	private Map<JComponent, JComponent> labels = new HashMap<JComponent, JComponent>();

}
