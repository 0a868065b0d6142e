/*
 * Builds the emulator's window, or plugs into a host container, and gives the menu and hotkeys the
 * actions they trigger. In standalone mode it creates its own frame, fits its bounds to the screen
 * and may switch to full screen. The OpenGL canvas is attached only once the window is first
 * opened or activated. Option toggles update the overlay or audio object, copy the new value into
 * the Configuration and mark it dirty, and the dirty configuration is saved on exit. Dialog
 * actions use a pause handshake: setPaused(true) waits until a thread looping in waitEndOfPause
 * has acknowledged the pause.
 */
package frc.emul.vectrex.swing;

import frc.emul.api.IDevicesManager;
import frc.emul.api.ui.IFrameDelegate;
import frc.emul.api.ui.IUIContainer;
import frc.emul.config.Configuration;
import frc.emul.config.data.CfgItemController;
import frc.emul.config.data.CfgItemGame;
import frc.emul.config.data.CfgItemKeymapping;
import frc.emul.psg.IVectrexAudio;
import frc.emul.psg.dev.PsgRecording;
import frc.emul.psg.dev.ui.SamplesMonitor;
import frc.emul.util.Utils;
import frc.emul.vectrex.Vectrex;
import frc.emul.vectrex.swing.dev.UIGfxItemLimiter;
import frc.emul.vectrex.swing.menu.UIMenu;
import frc.emul.vectrex.ui.Browser;
import frc.emul.vectrex.ui.Timing;
import frc.emul.vectrex.ui.config.UIAnalogSettings;
import frc.emul.vectrex.ui.config.UIFrameRate;
import frc.emul.vectrex.ui.config.UIKeyMapper;
import frc.emul.vectrex.ui.config.UIUtils;
import frc.emul.vectrex.ui.config.controller.UIJInputSettings;
import frc.emul.vectrex.ui.opengl.Display;
import frc.emul.vectrex.ui.opengl.IJoglRenderer;
import frc.emul.vectrex.ui.opengl.OverlayContext;
import frc.emul.version.Version;
import frc.input.JInputController;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;

import javax.media.opengl.GLCanvas;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileFilter;

/**
 * User Interface abstraction.
 */
public class UI {
  /**
   * Gray lookup table of 256 entries whose intensity is twice the index, clamped to 255: index 100
   * gives gray 200, and index 200 gives 400, clamped to 255.
   */
  private static Color[] colors = new Color[256];
  static {
    for (int i = 0; i < 256; i++) {
      int c = Math.min(2 * i, 255);
      colors[i] = new Color(c, c, c);
    }
  }

  private IUIContainer uiContainer;
  private JFrame emulFrame;
  private UIMenu menu;

  // Reference to the associated DISPLAY
  private Display display;

  // frame Rate editor/selector
  private UIFrameRate uiFrameRate;

  // File chooser for screenshots
  private JFileChooser fileChooser;

  // Remembered answer to the reset question after a reload
  private Integer resetAfterReload;

  // Timing limiter
  private Timing timing;

  // State of emulation
  private volatile boolean paused;
  /**
   * Set by the thread looping in waitEndOfPause and cleared by setPaused before it changes paused,
   * so that setPaused(true) can tell when the pause has really taken effect.
   */
  private volatile boolean pausedEntered;

  // ==========================================================

  public UI(IUIContainer uiContainer, Display display) {

    // A null container means standalone mode, where this class creates and owns its own frame.
    if (uiContainer == null) {
      uiContainer = createStandaloneContainer();
    }

    // A black placeholder panel with a single row; attachCanvas later replaces its children with
    // the GLCanvas.
    JPanel panel = new JPanel(new GridLayout(1, 0));
    panel.setOpaque(true);
    panel.setBackground(Color.BLACK);

    uiContainer.setUiComponent(panel);
    boolean standalone = uiContainer.isStandalone();

    this.uiContainer = uiContainer;
    this.display = display;
    this.timing = new Timing(display.getConfig().timing);
    // The menu is built before the frame is fetched because the container installs its menu bar on
    // that frame.
    this.menu = new UIMenu(this, standalone, display.getConfig());
    uiContainer.setUiMenuBar(this.menu.getMenuBar());
    this.emulFrame = uiContainer.getApplicationFrame();

    // The listener is added to the frame in both modes, so canvas attachment and exit handling
    // also work inside a host container.
    this.emulFrame.addWindowListener(new WindowAdapter() {
      private boolean attached;

      @Override
      public synchronized void windowActivated(WindowEvent e) {
        // Activation fires every time the window regains focus, so the flag limits canvas
        // attachment to one time. invokeLater lets the current window event finish before the
        // canvas is added.
        if (!this.attached) {
          this.attached = true;
          // Delay the JOGL canvas attachment until the window is shown
          SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
              attachCanvas();
            }
          });
        }
      }

      @Override
      public synchronized void windowOpened(WindowEvent e) {
        // Whichever of opened or activated arrives first triggers the attachment. The synchronized
        // methods and the shared flag stop a second attachment.
        windowActivated(e);
      }

      @Override
      public synchronized void windowClosing(WindowEvent e) {
        // Closing is routed to exit(), which saves the configuration and shuts down peripherals
        // before the JVM ends in standalone mode.
        exit();
      }
    });

    if (standalone) {
      // The frame must not close or dispose itself, so closing goes only through the windowClosing
      // handler and exit().
      this.emulFrame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

      Rectangle window = display.getConfig().window;

      // Constraint window dimension to current screen
      int w = Math.max(50, Math.min(window.width, screenSize.width));
      // Size is kept between 50x30 and the screen size: a configured 2000x1500 window on a
      // 1920x1080 screen becomes 1920x1080.
      int h = Math.max(30, Math.min(window.height, screenSize.height));

      // Constraint window position to current screen
      int x = window.x >= 0 ? window.x : (screenSize.width - w) >> 1;
      int y = window.y >= 0 ? window.y : (screenSize.height - h) / 3;
      // These checks pull the window back so it lies fully on the screen. An x of 1500 with w=800
      // on a 1920 screen becomes 1120.
      if (x < 0) {
        x = 0;
      } else if (x + w >= screenSize.width) {
        x = screenSize.width - w;
      }
      if (y < 0) {
        y = 0;
      } else if (y + h >= screenSize.height) {
        y = screenSize.height - h;
      }
      this.emulFrame.setBounds(x, y, w, h);

      boolean fullScreen = display.getConfig().options.display_fullscreen;
      GraphicsDevice device = emulFrame.getGraphicsConfiguration().getDevice();

      // Full screen needs both the option and device support. Decorations are removed before the
      // frame becomes displayable, and setFullScreenWindow shows the frame, so setVisible is
      // called only on the windowed path.
      if (fullScreen && device.isFullScreenSupported()) {
        System.out.println("- Creating UI window (fullscreen)");
        this.emulFrame.setUndecorated(true);
        device.setFullScreenWindow(this.emulFrame);
      } else {
        if (fullScreen) {
          JOptionPane
            .showMessageDialog(
              null,
              "FullScreen mode is not supported by the Graphics Device,\n" + "ParaJVE will run in windowed mode...",
              "ParaJVE - Invalid display mode",
              JOptionPane.WARNING_MESSAGE);
        }
        // In non-standalone mode none of this block runs, and the host decides the frame's bounds
        // and visibility.
        System.out.println("- Creating UI window");
        this.emulFrame.setVisible(true);
      }
    }

  }

  /**
   * Must be called once the Vectrex exists; menu item handlers get their target only through this
   * call.
   */
  public void initialiseListeners(Vectrex vectrex) {
    this.menu.initialiseListeners(vectrex);
  }

  /**
   * Runs on the event thread through invokeLater. It drops the placeholder, adds the GLCanvas and
   * revalidates so the canvas is laid out at once.
   */
  private final void attachCanvas() {
    final CfgItemKeymapping keyMapping = this.display.getConfig().keyMapping;

    final boolean standalone = this.uiContainer.isStandalone();
    Container parent = this.uiContainer.getUiComponent();
    GLCanvas canvas = this.display.getCanvas();

    System.out.println("- Attaching GLCanvas to UI window");

    parent.removeAll();
    parent.add(canvas);
    parent.validate();

    // Focus is requested in a later event so that it happens after the layout above has been
    // applied.
    if (standalone) {
      // Put the focus on the EventProducer component !
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          display.giveFocusToEventProducer();
        }
      });
    }

    // Hotkeys fire the same menu items via doClick(0), so each key runs exactly the menu's
    // handler. A key claimed by a peripheral port is left alone and not consumed.
    canvas.addKeyListener(new KeyAdapter() {
      @Override
      public void keyReleased(KeyEvent ke) {
        // On Windows, a Scroll Lock release is forwarded to keyPressed, so a Scroll Lock mapping
        // still fires there.
        if (ke.getKeyCode() == KeyEvent.VK_SCROLL_LOCK && Utils.isWindowsOS()) {
          // On Windows, Scroll Lock is handled on release
          keyPressed(ke);
        }
      }

      @Override
      public void keyPressed(KeyEvent ke) {
        int keyCode = ke.getKeyCode();
        // The pause test is a separate if rather than part of the else-if chain, so a key mapped
        // to pause and to another action triggers both.
        if (keyCode == keyMapping.keyPause.getCode()) {
          if (isUsedByPeripherals(ke)) {
            return;
          }
          ke.consume();
          menu.miTogglePause.doClick(0);
        }
        // In the rest of the chain, the first matching mapping wins; for example, a key bound to
        // both snapshot and reset fires only snapshot.
        if (keyCode == keyMapping.keySnapShot.getCode()) {
          if (isUsedByPeripherals(ke)) {
            return;
          }
          ke.consume();
          menu.miSnap.doClick(0);
        } else if (keyCode == keyMapping.keyMenu.getCode()) {
          if (isUsedByPeripherals(ke)) {
            return;
          }
          ke.consume();
          menu.miToggleMenu.doClick(0);
        } else if (keyCode == keyMapping.keyReset.getCode()) {
          if (isUsedByPeripherals(ke)) {
            return;
          }
          ke.consume();
          menu.miReset.doClick(0);
        } else if (keyCode == keyMapping.keyExit.getCode()) {
          if (isUsedByPeripherals(ke)) {
            return;
          }
          ke.consume();
          menu.miExit.doClick(0);
        }
      }
    });
  }

  /**
   * The frame is created lazily on first use, so setUiMenuBar and setUiComponent work in either
   * call order. Each one installs its part on that single frame.
   */
  public static IUIContainer createStandaloneContainer() {
    return new IUIContainer() {
      private JComponent comp;
      private JFrame frame;
      private JMenuBar menuBar;

      @Override
      public JFrame getApplicationFrame() {
        if (frame == null) {
          String title = "ParaJVE v" + Version.sSHORT;
          frame = new JFrame(title);
          // The icon is loaded from the classpath through the context class loader.
          URL icon = Thread.currentThread().getContextClassLoader().getResource("frc/emul/vectrex/images/iconSpike.png");
          frame.setIconImage(new ImageIcon(icon).getImage());
          frame.setBackground(Color.BLACK);
        }
        return frame;
      }

      @Override
      public boolean isStandalone() {
        return true;
      }

      @Override
      public void setUiMenuBar(JMenuBar menuBar) {
        this.menuBar = menuBar;
        getApplicationFrame().setJMenuBar(menuBar);
      }

      @Override
      public void setUiComponent(JComponent comp) {
        this.comp = comp;
        getApplicationFrame().getContentPane().add(comp, BorderLayout.CENTER);
      }

      @Override
      public JComponent getUiComponent() {
        return this.comp;
      }

      @Override
      public JMenuBar getMenuBar() {
        return this.menuBar;
      }

      @Override
      public IFrameDelegate createFrame(Object layout) {
        // Creating extra frames is not offered by the standalone container.
        throw new UnsupportedOperationException("ParaJVE does not implement IUIContainer.createFrame() yet!");
      }
    };
  }

  /**
   * A NullPointerException from getPeripherals is taken to mean no peripherals are available yet,
   * and the key is then treated as free. Port 1 is asked before port 0, and port 0 is skipped when
   * port 1 already consumes the key.
   */
  private final boolean isUsedByPeripherals(final KeyEvent ke) {
    IDevicesManager peripherals;
    try {
      peripherals = getPeripherals();
    } catch (NullPointerException e) {
      return false;
    }

    return peripherals.getPort(1).consumes(ke) || peripherals.getPort(0).consumes(ke);
  }

  /**
   * The bar is flipped from its current visibility, not from a stored flag.
   */
  public void toggleMenu() {
    menu.getMenuBar().setVisible(!menu.getMenuBar().isVisible());

    // In full screen the cursor is hidden while the menu is hidden, and it is pushed and popped in
    // pairs as the menu toggles.
    if (getConfig().options.display_fullscreen) {
      // Add/remove the invisible cursor :D
      if (menu.getMenuBar().isVisible()) {
        UIUtils.popHiddenCursor(display.getCanvas());
      } else {
        UIUtils.pushHiddenCursor(display.getCanvas());
      }
    }
  }

  public boolean isSoundEnabled() {
    return this.getConfig().options.snd_enabled;
  }

  /**
   * The new state is taken from the audio object, not from the configuration, and is then written
   * to both.
   */
  public void toggleSound() {
    boolean enabled = !this.getAudio().isSoundEnabled();
    this.getAudio().setSoundEnabled(enabled);
    this.getConfig().options.snd_enabled = enabled;
    this.getConfig().setDirty(true);
  }

  public boolean isSoundChannelMuted(int channel) {
    return this.getAudio().isChannelMuted(channel);
  }

  /**
   * Channel mutes live only in the audio object and are not saved in the configuration.
   */
  public void toggleSoundChannelMuted(int channel) {
    boolean muted = !this.getAudio().isChannelMuted(channel);
    this.getAudio().setChannelMuted(channel, muted);
  }

  public int getSoundSamplingFreq() {
    return this.getConfig().options.snd_samplingFreq;
  }

  public void setSoundSamplingFreq(int snd_samplingFreq) {
    // An unchanged value returns early, so the config is not dirtied and audio is not reconfigured
    // for nothing.
    if (this.getConfig().options.snd_samplingFreq == snd_samplingFreq) {
      return;
    }
    this.getConfig().options.snd_samplingFreq = snd_samplingFreq;
    this.getConfig().setDirty(true);
    this.updateAudio();
  }

  public float getSoundVolume() {
    return this.getConfig().options.snd_volume;
  }

  public void setSoundVolume(float v) {
    // Clamped to 0..1: 1.5 becomes 1.0 and -0.2 becomes 0.0. The equality check then compares the
    // clamped value.
    v = Math.max(0.0f, Math.min(1.0f, v));
    if (this.getConfig().options.snd_volume == v) {
      return;
    }
    this.getConfig().options.snd_volume = v;
    this.getConfig().setDirty(true);
    this.updateAudio();
  }

  public int getDisplayRotation() {
    return this.getOverlay().getRotation();
  }

  public void setDisplayRotation(int rotationStep) {
    this.getOverlay().setRotation(rotationStep);
    // The config stores the rotation read back from the overlay, not the raw step passed in, so
    // both always hold the same value.
    this.getConfig().options.display_rotation = this.getOverlay().getRotation();
    this.getConfig().setDirty(true);

    // Force a resized event (otherwise dimensions may be wrong)
    GLCanvas canvas = this.display.getCanvas();
    // Reshaping with unchanged bounds still makes the canvas process a resize, so dimensions are
    // recomputed for the new rotation.
    canvas.reshape(canvas.getX(), canvas.getY(), canvas.getWidth(), canvas.getHeight());

    this.updateRendering();
  }

  public boolean isAntiAliasEnabled() {
    return this.getOverlay().isAntiAliasEnabled();
  }

  public void toggleAntiAlias() {
    OverlayContext overlay = this.getOverlay();
    boolean enabled = !overlay.isAntiAliasEnabled();
    overlay.setAntiAliasEnabled(enabled);
    this.getConfig().options.display_antialiasing = enabled;
    this.getConfig().setDirty(true);

    this.updateRendering();
  }

  public boolean isPersistenceEnabled() {
    return this.getOverlay().isPersistenceEnabled();
  }

  public void togglePersistence() {
    OverlayContext overlay = this.getOverlay();
    boolean enabled = !overlay.isPersistenceEnabled();
    overlay.setPersistenceEnabled(enabled);
    this.getConfig().options.display_persistence = enabled;
    this.getConfig().setDirty(true);

    this.updateRendering();
  }

  public boolean isOverlayEnabled() {
    return this.getOverlay().isOverlayEnabled();
  }

  public void toggleOverlay() {
    OverlayContext overlay = this.getOverlay();
    boolean enabled = !overlay.isOverlayEnabled();
    overlay.setOverlayEnabled(enabled);
    this.getConfig().options.display_overlay = enabled;
    this.getConfig().setDirty(true);

    this.updateRendering();
  }

  public boolean isDebugRefGridDrawn() {
    return this.getOverlay().isDebugRefGridDrawn();
  }

  /**
   * The debug grid is a session-only setting and is not written to the configuration.
   */
  public void toggleDebugRefGrid() {
    OverlayContext overlay = this.getOverlay();
    overlay.setDebugRefGridDrawn(!overlay.isDebugRefGridDrawn());
    this.updateRendering();
  }

  public boolean isFpsDrawn() {
    return this.getOverlay().isFpsDrawn();
  }

  public void toggleFps() {
    OverlayContext overlay = this.getOverlay();
    boolean fpsDrawn = !overlay.isFpsDrawn();
    overlay.setFpsDrawn(fpsDrawn);
    this.getConfig().options.showFps = fpsDrawn;
    this.getConfig().setDirty(true);

    this.updateRendering();
  }

  /**
   * Called by the paused thread, which parks here in 200 ms steps and keeps setting pausedEntered.
   * It therefore notices a resume up to about 200 ms late. Interrupts are ignored, so only
   * clearing paused releases it.
   */
  public void waitEndOfPause() {
    if (!this.paused) {
      return;
    }
    while (this.paused) {
      this.pausedEntered = true;
      try {
        Thread.sleep(1000 / 5);
      } catch (InterruptedException e) {}
    }
  }

  public boolean isPaused() {
    return this.paused;
  }

  /**
   * Pausing blocks the caller, polling every 50 ms, until a thread in waitEndOfPause has set
   * pausedEntered. Only then is " -- Paused" appended to the title. Resuming does not wait.
   */
  public void setPaused(boolean pause) {
    if (pause != this.paused) {
      this.pausedEntered = false;
      this.paused = pause;
      String title = this.emulFrame.getTitle();
      String t = " -- Paused";
      if (pause) {
        while (!this.pausedEntered) {
          try {
            Thread.sleep(1000 / 20);
          } catch (InterruptedException e) {}
        }
        this.emulFrame.setTitle(title + t);
      } else {
        // The suffix and anything after it are cut off. This relies on the suffix having been
        // added by an earlier pause.
        this.emulFrame.setTitle(title.substring(0, title.indexOf(t)));
      }
    }

    // The checkbox is synced even when the state did not change, so a menu click that repeats the
    // current state still shows the right tick.
    this.menu.miTogglePause.setSelected(pause);
  }

  public void reset() {
    // Pause the emulation while resetting
    setPaused(true);
    Vectrex.INSTANCE.reset();
    setPaused(false);
  }

  public void about() {
    UIAbout about = new UIAbout();
    about.open(this.emulFrame);
  }

  /**
   * The check runs on its own thread so that network access does not block the event thread.
   */
  public void checkNewVersion() {
    // Check in a background thread
    new Thread() {
      @Override
      public void run() {
        UIVersionChecker.check(emulFrame, Version.getVersionDescriptorURL());
      }
    }.start();
  }

  public void openAudioMonitor() {
    SamplesMonitor.monitorPSG(this.getAudio().getPSG());
  }

  public void openGfxItemLimiter() {
    UIGfxItemLimiter.openSettingsEditor(this.emulFrame, Vectrex.INSTANCE.getUI().getDisplay());
  }

  /**
   * Reloads (or rebuilds) the Cartridge image of the selected game and optionally resets the
   * Vectrex.
   */
  public void reloadRoms() {
    // The emulation is paused only if it was running, and the finally block resumes only in that
    // case, so every early return below still restores the previous state.
    boolean isRunning = !this.paused;
    if (isRunning) {
      setPaused(true);
    }

    try {
      CfgItemGame gameDesc = getConfig().getSelectedGame();

      if (gameDesc == null) {
        return;
      }
      if (!gameDesc.hasCartridge()) {
        return;
      }

      // Compute prefix of messages to display
      String prefix = gameDesc.built ? "Rebuilding" : "Reloading";
      String prefixNoun = gameDesc.built ? "rebuilt" : "reloaded";

      // Get the Cartridge image...
      File cartridgeImageFile = Utils.getFile(gameDesc.cartridgePath);

      if (gameDesc.built) {
        // Rebuilding the Cartridge image.
        cartridgeImageFile = new UIGameBuilder().buildGame(this.emulFrame, cartridgeImageFile);
        if (cartridgeImageFile == null) {
          // Rebuilding aborted
          return;
        }
      }

      // Source Cartridge image exists ?
      if (!cartridgeImageFile.isFile()) {
        JOptionPane
          .showMessageDialog(
            this.emulFrame,
            "Cannot find Cartridge ROM file [" + cartridgeImageFile.getPath() + "]",
            "ParaJVE - " + prefix + " aborted",
            JOptionPane.WARNING_MESSAGE);
        return;
      }
      System.out.println("Reloading Cartridge ROM from [" + cartridgeImageFile.getPath() + "]");
      Vectrex vectrex = Vectrex.INSTANCE;
      try {
        // Any load failure is reported and logged, the reset question is skipped, and the old
        // state is kept running.
        vectrex.getMemory().loadCartridge(cartridgeImageFile);
      } catch (Exception e) {
        JOptionPane.showMessageDialog(
          this.emulFrame,
          "Error while reloading the Cartridge ROM file",
          "ParaJVE - " + prefix + " error",
          JOptionPane.ERROR_MESSAGE);
        e.printStackTrace(System.err);
        return;
      }

      // Ask to reset ?
      int optionAnswer;
      // With no remembered answer the user is asked. Ticking the box stores that answer in this
      // field for the rest of the session only, since it is never written to the configuration.
      if (this.resetAfterReload == null) {
        JCheckBox dontShowAgain = new JCheckBox("Do not ask again (until next restart)");
        optionAnswer = JOptionPane
          .showConfirmDialog(
            this.emulFrame,
            new Object[] { "The Cartridge image was successfully reloaded\nDo you want to RESET the execution?\n \n",
                new JSeparator(), dontShowAgain },
            "ParaJVE - Cartridge " + prefixNoun,
            JOptionPane.YES_NO_OPTION);

        if (dontShowAgain.isSelected()) {
          // if this box is ticked we remember the option
          this.resetAfterReload = new Integer(optionAnswer);
        }
      } else {
        optionAnswer = this.resetAfterReload.intValue();
      }

      // Only an explicit Yes resets; No or a closed dialog keeps the running state with the new
      // ROM.
      if (optionAnswer == JOptionPane.YES_OPTION) {
        vectrex.reset();
      }
    } finally {
      if (isRunning) {
        setPaused(false);
      }
    }
  }

  public void browseBlog() {
    Browser.displayURL(Version.getDevBlogInternalURL(), true);
  }

  public void browseGameDoc() {
    URL url = this.getConfig().getSelectedGame().getDocURL();
    if (url != null) {
      Browser.displayURL(url.toExternalForm(), true);
    }
  }

  /**
   * The config is saved only when dirty, and PSG recordings go to a file named after the selected
   * game's ID. The finally block makes sure a standalone run still calls System.exit even if
   * saving or shutdown throws. Inside a host container the method returns instead.
   */
  public void exit() {
    try {
      if (this.getConfig().isDirty()) {
        // Save configuration
        this.getConfig().save();
      }

      // Save PSG recordings, under the selected game's name
      if (getConfig().getSelectedGame() != null)
        PsgRecording.INSTANCE.saveRecords("data-dev/sfx/" + getConfig().getSelectedGame().getID() + ".txt");

      System.out.println("Shutdown...");

      // Shutdown peripherals
      this.getPeripherals().shutdown();
    } finally {
      if (this.uiContainer.isStandalone()) {
        // Exit the Application framework
        System.out.println("Exiting ParaJVE...");
        System.exit(0);
      }
    }
  }

  public void selectFPS() {
    // Created on first use and then reused, so the selector's state carries over between openings.
    if (this.uiFrameRate == null) {
      this.uiFrameRate = new UIFrameRate();
    }
    this.uiFrameRate.openSelector(this.emulFrame, this);
  }

  public boolean isFpsSelectorOpened() {
    return (this.uiFrameRate != null && this.uiFrameRate.isOpened());
  }

  /**
   * Paused for the whole edit. applyConfig runs after openSettingsEditor returns and pushes the
   * key mapping into the shared state, and the config is dirtied only through the editor's
   * configChanged callback.
   */
  public void editKeyMapping() {
    boolean isRunning = !this.paused;
    if (isRunning) {
      setPaused(true);
    }
    try {
      final Configuration conf = this.display.getConfig();

      new UIKeyMapper() {
        @Override
        public void configChanged() {
          conf.setDirty(true);
        }
      }.openSettingsEditor(this.emulFrame, conf);

      UIKeyMapper.applyConfig(conf);
    } finally {
      if (isRunning) {
        setPaused(false);
      }
    }
  }

  /**
   * A null result means no change: the config is neither dirtied nor re-applied. Any non-null
   * result is returned to the caller after the mapping has been re-applied.
   */
  public CfgItemController editControllerSettings(JInputController jic) {
    boolean isRunning = !this.paused;
    if (isRunning) {
      setPaused(true);
    }
    try {
      Configuration conf = this.display.getConfig();
      CfgItemController ret = new UIJInputSettings()
        .editControllerSettings(this.getWindow(), jic, conf);
      if (ret != null) {
        conf.setDirty(true);
        UIKeyMapper.applyConfig(conf); // re-apply config.controller to shared data
      }

      return ret;
    } finally {
      if (isRunning) {
        setPaused(false);
      }
    }
  }

  /**
   * Unlike the other editors, this one does not pause the emulation.
   */
  public void editAnalogSettings() {
    final Configuration conf = this.display.getConfig();

    new UIAnalogSettings() {
      @Override
      public void configChanged() {
        conf.setDirty(true);
      }
    }.openSettingsEditor(this.emulFrame, conf.keyMapping);
  }

  /**
   * Pauses, then loops on the save dialog until a path with a supported format is accepted or the
   * user cancels. On success the emulation is deliberately left paused and the capture is
   * scheduled on the event thread.
   */
  public void snapshot() {
    boolean isRunning = !this.paused;
    if (isRunning) {
      setPaused(true);
    }

    try {
      JFileChooser chooser = this.fileChooser;
      // The chooser is built once and kept, so it remembers the last directory between
      // screenshots.
      if (this.fileChooser == null) {
        this.fileChooser = new JFileChooser(".");
        chooser = this.fileChooser;

        chooser.setDialogTitle("Save Screenshot As...");
        chooser.addChoosableFileFilter(new FileFilter() {
          @Override
          public boolean accept(File f) {
            // Anything that is not a regular file, such as a directory, is always shown so that
            // the user can still navigate.
            return !f.isFile() || Display.isSupportedScreenShotFormat(f);
          }

          @Override
          public String getDescription() {
            return "*.bmp *.jpg *.png";
          }
        });
      }

      // Open the file chooser...
      File target = null;
      while (chooser.showSaveDialog(this.emulFrame) == JFileChooser.APPROVE_OPTION) {
        target = chooser.getSelectedFile();
        if (target == null) {
          return;
        }

        // Check if the file path supports our format
        File opt = Display.getSupportedScreenShotFormat(target);
        // The target is cleared here, so only a path that passes both the format check and the
        // overwrite check can leave the loop.
        target = null;
        if (opt == null) {
          String selectedFile = chooser.getSelectedFile().getName();
          // The text after the last dot is taken as the format: "shot.gif" gives "GIF". A name
          // with no dot gives the whole name upper-cased.
          String format = selectedFile.substring(selectedFile.lastIndexOf('.') + 1).toUpperCase();
          JOptionPane
            .showMessageDialog(
              this.emulFrame,
              "The " + format + " image format is not supported, \n"
                + "Choose BMP, JPG or PNG instead. ",
              "ParaJVE - ScreenShot",
              JOptionPane.WARNING_MESSAGE);
        } else {
          target = opt;
        }

        if (target != null) {
          if (target.exists()) {
            // Ask for overwriting ?
            if (JOptionPane.showConfirmDialog(
              this.emulFrame,
              "The specified image already exists : \"" + target.getName()
                + "\" \nDo you want to overwrite its content? ",
              "ParaJVE - ScreenShot Overwrite?",
              JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
              target = null;
            }
          }
        }

        if (target != null) {
          break;
        }
      }

      if (target == null) {
        return;
      }

      final File tgt = target;
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          display.takeScreenShot(tgt);
        }
      });
      // The emulation stays paused once the screenshot is scheduled
      isRunning = false;
    } finally {
      if (isRunning) {
        setPaused(false);
      }
    }
  }

  // ---------------------------------------------------

  public final OverlayContext getOverlay() {
    // Assumes the display's renderer implements IJoglRenderer; any other renderer would make this
    // cast throw.
    return ((IJoglRenderer) this.display.getRenderer()).getOverlay();
  }

  public final void updateRendering() {
    this.display.getCanvas().repaint();
  }

  public final void updateAudio() {
    this.getAudio().updateSettings();
  }

  public final IVectrexAudio getAudio() {
    // Audio and peripherals are looked up on the Vectrex singleton at every call rather than
    // cached, so they always reflect the current instance.
    return Vectrex.INSTANCE.getAudio();
  }

  public final IDevicesManager getPeripherals() {
    return Vectrex.INSTANCE.getPeripherals();
  }

  public final Configuration getConfig() {
    return this.display.getConfig();
  }

  public final Timing getTiming() {
    return this.timing;
  }

  public final JFrame getWindow() {
    return this.emulFrame;
  }
}
