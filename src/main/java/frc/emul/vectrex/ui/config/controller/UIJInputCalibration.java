/*
 * Runs a modal controller-calibration dialog showing a keypad picture with live stick and buttons,
 * mapped and raw input grids, and tabs for the analog response curve and sensitivity. calibrate
 * creates the joystick device and GUI, starts an UpdaterThread, then blocks on the dialog. The
 * thread polls through needsUpdate, repaints the registered displays and moves the grid cursors
 * whenever a sample changes. lastSampleI and lastSampleF are shared between that thread and the
 * keypad's paint, guarded by locking on lastSampleI. Curve and sensitivity settings are written to
 * the CfgItemController only when OK closes the dialog.
 */
package frc.emul.vectrex.ui.config.controller;

import frc.emul.config.ConfigLoader;
import frc.emul.config.data.CfgItemController;
import frc.emul.config.data.CfgItemSensitivity;
import frc.emul.periph.joystick.JInputJoystick;
import frc.emul.vectrex.ui.config.UIUtils;
import frc.input.JInputController;
import frc.input.JInputManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class UIJInputCalibration {
    // --- Inner classes -----------------------------------------------------/
    private static interface IEditablePanel {
        JComponent getComponent();
        void       saveData(final Object data);
    }
    
    /**
     * Polls at a fixed interval until shutdown, repainting its targets and moving the grid cursors
     * when the sample changes.
     */
    private class UpdaterThread extends Thread {
        private UpdaterThread(final List<Component> targets) {
            super("Calibration pool thread");
            this.targets = targets;
        }
        public void shutdown() {
            shutdown = true;
        }
        @Override
        public void run() {
            // Set ready state
            SwingUtilities.invokeLater(new Runnable() {
                // Runs on the event dispatch thread, so ready turns true only once that thread
                // gets to this queued task.
                public void run() { UpdaterThread.this.ready = true; } 
            });
            // Wait for GUI get created
            while (!ready) {
                try { Thread.sleep(50); } catch (Exception e) { /* Ignore all */ }
            }
            // Update loop
            while (!shutdown) {
                try {Thread.sleep(UPDATER_INTERVAL); } catch (Exception e) { /* Ignore all */ }
                // Use curve enabling state as master
                if (UIJInputCalibration.this.needsUpdate(curveComp.isEnabled())) {
                    for (int it = 0; it < targets.size(); ++it)
                        targets.get(it).repaint();
                    // Sync cursors
                    gridMapped.setCursor(lastSampleI[0], lastSampleI[1]); 
                    gridRaw   .setCursor(lastSampleF[0], lastSampleF[1]); 
                }
            }
        }
        // --- Variables -----------------------------------------------------/
        private final List<Component> targets;
        /**
         * Volatile, so writes from other threads reach this loop without locking.
         */
        private volatile boolean      shutdown;
        private volatile boolean      ready;
    }
    
    // --- Static vars -------------------------------------------------------/
    /** About 60Hz */
    private static final long    UPDATER_INTERVAL = 15;
    
    /**
     * Loaded once by preloadImages; IMG_BACKGROUND is read last and marks that all four images are
     * present.
     */
    private static Image IMG_BACKGROUND;
    private static Image IMG_BUTTON_OFF;
    private static Image IMG_BUTTON_ON;
    private static Image IMG_STICK;
    
    // --- Variables ---------------------------------------------------------/
    private boolean        canceled;
    private JInputJoystick joystick;
    private List<Component>   displays;
    // Update support
    private int[]            lastSampleI;
    private float[]          lastSampleF;
    
    private UICalibrationGrid gridRaw;
    private UICalibrationGrid gridMapped;
    private UIResponseCurve  curveComp;
    private IEditablePanel   sensiComp;

    // --- Business methods --------------------------------------------------/
    public static synchronized boolean preloadImages () {
        // A non-null background means every earlier read succeeded; after a failure it stays null,
        // so the next call retries all four.
        if (IMG_BACKGROUND != null) return true;
        
        final Class cls = UIJInputCalibration.class;
        try {
            // getResource resolves these names relative to this class's package.
            IMG_BUTTON_OFF  = ImageIO.read(cls.getResource("images/keypad_button_off.png"));
            IMG_BUTTON_ON   = ImageIO.read(cls.getResource("images/keypad_button_on.png"));
            IMG_STICK       = ImageIO.read(cls.getResource("images/keypad_stick.png"));
            IMG_BACKGROUND  = ImageIO.read(cls.getResource("images/keypad_bgnd.png"));
            return true;
        } catch (Exception e) {
            System.err.println("Failed to preload images!");
            e.printStackTrace(System.err);
        }
        return false;
    }
    
    /**
     * Returns true only when the images load and the dialog is closed with OK.
     */
    public final synchronized boolean calibrate(final Window owner, final JInputController c, final CfgItemController cfg) {
        if (!preloadImages()) return false;
        // Create the dialog
        final JDialog               dlg;
        // The JDialog constructor is chosen by owner type so the modal dialog attaches to its
        // owner.
        if (owner instanceof JDialog)
            dlg = new JDialog((JDialog)owner, "ParaJVE - Controller Calibration", true);
        else
            dlg = new JDialog((JFrame) owner, "ParaJVE - Controller Calibration", true);
        joystick = JInputJoystick.createDevice(c, cfg);
        // Seeds lastSampleI and lastSampleF before the GUI exists, so the keypad's paint has a
        // non-null lock and sample values from the start.
        needsUpdate(true);
        // Build the panel
        final JPanel    bPanel  = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0,0)); 
        final JPanel    pButtons = new JPanel(new GridLayout(1, 0, 10, 10));
        final JButton   bOK     = new JButton(   " OK ");
        final JButton   bCancel = new JButton(" Cancel ");
        bPanel.add(pButtons);
        pButtons.add(bOK);
        pButtons.add(bCancel);
        bCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dlg.dispose();
            } 
        });
        // OK clears canceled, then closes through the Cancel button, so both buttons leave by the
        // same dispose path.
        bOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                UIJInputCalibration.this.canceled = false;
                bCancel.doClick(0);
            } 
        });
        // Dialog properties
        dlg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // Build GUI
        final JPanel  root = new JPanel(new BorderLayout(10, 10));
        root.add(buildMainPane(cfg),BorderLayout.CENTER);
        root.add(bPanel,            BorderLayout.SOUTH);
        dlg.getContentPane().add(root);
        // Pack
        UIUtils.setContainerBorder(dlg.getContentPane());
        dlg.pack();
        // Properties
        UIUtils.center(dlg, dlg.getOwner(), 0, 0);
        // Enter in the dialog triggers OK.
        dlg.getRootPane().setDefaultButton(bOK);
        dlg.setResizable(false);
        
        // Create UpdaterThread
        final UpdaterThread t = new UpdaterThread(displays);
        t.start();
        
        // Execute it
        canceled = true;
        // Blocks until the modal dialog is disposed.
        dlg.setVisible(true);
        
        // Shutdown Updater
        t.shutdown();
        
        // On OK... push changes back to CONFIG
        if (!canceled) {
            // Only on OK are the curve and sensitivity copied into the caller's config.
            curveComp.saveCurve(cfg.response);
            sensiComp.saveData(cfg.sensitivity);
        }
        return !canceled;        
    }
    
    /**
     * Polls once and reports whether anything shown has changed; the first call only stores the
     * sample and returns true. Raw values are stored even when updateXY is false, so the raw
     * cursor is current once it counts again.
     */
    private final boolean needsUpdate(final boolean updateXY) {
        // Get currently sampled state
        joystick.poll();
        final int      buttons = joystick.getButtonsState();
        final int      sampX  = joystick.getAnalogX();
        final int      sampY  =-joystick.getAnalogY();
        final float  sampXF  = joystick.getRawAnalogX();
        final float  sampYF  =-joystick.getRawAnalogY();
        
        // Just in case is the first time
        if (lastSampleI == null) {
            lastSampleI = new int[]  {sampX,  sampY,  buttons};
            lastSampleF = new float[]{sampXF, sampYF};
            return true;
        }
        // Calculate
        boolean changed = false;
        // Raw value changes only count when updateXY is set
        synchronized(lastSampleI) {
            // Holding the lock keeps the keypad paint from reading a half-updated set of X, Y and
            // buttons.
            if (lastSampleF[0] != sampXF)    {lastSampleF[0]  = sampXF ;  if (updateXY) changed = true;} 
            if (lastSampleF[1] != sampYF)    {lastSampleF[1]  = sampYF ;  if (updateXY) changed = true;}
            if (lastSampleI[0] != sampX)     {lastSampleI[0]  = sampX;    changed = true;} 
            if (lastSampleI[1] != sampY)     {lastSampleI[1]  = sampY;    changed = true;} 
            if (lastSampleI[2] != buttons)     {lastSampleI[2]  = buttons;    changed = true;} 
        }
        return changed;
    }
    
    /** Register an update-able display */
    private final void registerDisplay(final Component c) {
        // Lazy list allocation
        if (displays == null)
            displays = new ArrayList();
        // The UpdaterThread holds this same list and repaints every component in it.
        displays.add(c);
    }
    
    private final JComponent buildMainPane(final CfgItemController cfg) {
        // Grid radius and curve size
        final int W   = 75;
        final int cW  = 133;
        gridMapped    = new UICalibrationGrid(W, 5,"Mapped Input", false);
        // Only the raw grid gets a spline, so it alone can compute marks from a curve.
        gridRaw       = new UICalibrationGrid(W, 5,"Raw Input",    true);
        curveComp     = new UIResponseCurve  (cW, cfg.response, joystick, gridRaw, gridMapped);
        sensiComp     = createSensitivityComp(cfg.sensitivity, joystick);
        // Lay out Grids
        final JPanel  gPanel = new JPanel(new BorderLayout(10,0));
        gPanel.setBorder(new EmptyBorder(0,0,1,0));
        gPanel.add(gridMapped.getComponent(), BorderLayout.NORTH);
        gPanel.add(gridRaw.getComponent(),    BorderLayout.SOUTH);
        // Lay out Curve
        final JPanel  cPanel = new JPanel(new BorderLayout(10,10));
        cPanel.setBorder(new CompoundBorder(new EtchedBorder(EtchedBorder.LOWERED), new EmptyBorder(10, 10, 10,10)));
        cPanel.add(curveComp.getComponent(), BorderLayout.CENTER);
        // Lay out Sensitivity
        final JPanel  sPanel = new JPanel(new BorderLayout(10,10));
        // Reuses the curve panel's border instance, giving both tabs the same frame.
        sPanel.setBorder(cPanel.getBorder());
        sPanel.add(sensiComp.getComponent(), BorderLayout.NORTH);
        // Lay out Tabbed
        final JTabbedPane tabs = new JTabbedPane();
        tabs.addTab("Analog Response", cPanel);
        tabs.addTab("Sensitivity",     sPanel);
        

        // Build body, all about grids
        final JPanel  bPanel = new JPanel(new BorderLayout(15,10));
        bPanel.setBorder(new CompoundBorder(
                    new BevelBorder(BevelBorder.LOWERED),
                    new EmptyBorder(10,10,10,10)));
        bPanel.add(gPanel, BorderLayout.WEST);
        bPanel.add(tabs,BorderLayout.CENTER);
        
        // Build Keypad
        final JComponent kPanel = createJoyPanel();
        
        // Keypad on top, body below
        final JPanel  ret = new JPanel(new BorderLayout(10,20));
        ret.add(kPanel, BorderLayout.NORTH);
        ret.add(bPanel, BorderLayout.CENTER);
        return ret; 
    }
    
    /**
     * Edits a copy, so the caller's model changes only through saveData; each change is also
     * pushed to the joystick at once, so the live display reflects it while editing.
     */
    private static final IEditablePanel createSensitivityComp(final CfgItemSensitivity model, final JInputJoystick joy) {
        // Work on a copy of the model
        final CfgItemSensitivity cis = new CfgItemSensitivity(model);
        // Create pane
        final JComponent c = UISensitivityPane.buildControlsPane(cis, new ChangeListener() {
            public final void stateChanged(ChangeEvent e) {
                // Push changes to the joystick
                joy.setSensitivity(cis);
            }}, joy.isRelativeX(), joy.isRelativeY());
        // Create saver
        return new IEditablePanel() {
            @Override
            public void saveData(final Object data) {
                ((CfgItemSensitivity)data).copyFrom(cis);
            }
            @Override
            public JComponent getComponent() { return c; }
        };
    }
    
    // --- Keypad ------------------------------------------------------------/
    private static final int   BTN_X[] = {206, 275, 343, 412};
    /**
     * With BTN_X, the top-left pixel of each of the four button images over the background.
     */
    private static final int   BTN_Y   = 49;

    /**
     * Top-left of the stick image at rest; RADIUS_H and RADIUS_V bound its travel in pixels.
     */
    private static final int   CENTER_X = 104;
    private static final int   CENTER_Y = 66;
    private static final float RADIUS_H = 46;
    private static final float RADIUS_V = 46;
    
    /**
     * Builds the keypad view sized to the background image and registers it for repainting by the
     * updater.
     */
    private final JComponent createJoyPanel() {
        final int      W    = IMG_BACKGROUND.getWidth (null);
        final int      H    = IMG_BACKGROUND.getHeight(null);
        final JComponent ret = new JComponent() {
            public void paintComponent(final Graphics g0) {
                final Graphics2D g = (Graphics2D)g0;
                super.paintComponent(g);
                // Get values
                final int      posX, posY, buttons;
                // Reads all three under the same lock as needsUpdate, so they come from one poll.
                synchronized(lastSampleI) {
                    posX = lastSampleI[0];
                    posY = lastSampleI[1];
                    buttons= lastSampleI[2];
                }
                // Calculate dX / dY
                final float X   = posX / 127f;
                final float Y   = posY / 127f;
                // Maps the square ±127 input onto a disk: full right gives dX = 46, while a full
                // diagonal (X = Y = 1) gives 46·√0.5 ≈ 32 on each axis, about 45 pixels from the
                // centre.
                final int   dX  = (int)(RADIUS_H * X * Math.sqrt(1 - Y*Y / 2));
                final int   dY  = (int)(RADIUS_V * Y * Math.sqrt(1 - X*X / 2));
                
                // Paint background
                g.drawImage(IMG_BACKGROUND, 0, 0, null);
                // Draw buttons as ON | OFF
                for (int J = 0, btn = 1; J < 4; ++J, btn <<= 1)
                    g.drawImage((buttons & btn) == 0 ? IMG_BUTTON_ON : IMG_BUTTON_OFF, BTN_X[J], BTN_Y, null);
                // Paint stick position
                g.drawImage(IMG_STICK, CENTER_X+dX, CENTER_Y+dY, null); 
            }
        };
        // Non-opaque, so Swing paints what lies behind it first.
        ret.setOpaque(false);
        UIUtils.forceSize(ret, W, H);
        registerDisplay(ret);
        JPanel  pList = new JPanel(new FlowLayout(FlowLayout.CENTER,0,0));
        pList.add(ret);
        return pList;
    }
    
    /** Main for standalone execution */
    public static final void main(final String[] args) throws Exception {
        // Set LnF
        try { UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName()); } catch (Exception e) { /* Ignore all */ }
        // Get a joystick
        final List                  jcs = JInputManager.getDebugManager().getControllers();
        // Takes the first controller the debug manager reports.
        final JInputController      jc  = jcs.isEmpty() ? null : (JInputController)jcs.get(0);
        // Instantiate dialog
        final UIJInputCalibration cd    = new UIJInputCalibration();
        // Get defaults from jInput / Stored
        final ConfigLoader    cl  = new ConfigLoader();
        // Uses stored settings for this controller's ID, or the controller's defaults when none
        // are stored.
        CfgItemController     is  = cl.load(ConfigLoader.CONF_FILENAME).getController(jc.getID());
        if (is == null) {
            is = jc.getDefaults();
        }
        // Forces inverted Y for this standalone run.
        is.invertY = true;
        // Dialog owner
        final JFrame   f  = new JFrame();
        // An undecorated, zero-size visible frame serves only as the dialog's owner.
        f.setUndecorated(true);
        f.setBounds(0, 0, 0, 0);
        f.setVisible(true);
        // Test
        cd.calibrate(f, jc, is);
        System.exit(0);
    }
}
