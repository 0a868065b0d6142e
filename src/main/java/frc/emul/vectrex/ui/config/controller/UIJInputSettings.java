/*
 * Builds and runs a modal Swing dialog that maps a game controller's buttons and directional
 * inputs into a CfgItemController entry. editControllerSettings takes the stored entry, or the
 * controller's defaults, and builds a tree of IEditablePanel objects: a buttons pane and a
 * directions pane whose three mode sub-panels sit behind a combo box. It then blocks on the
 * dialog. OK first asks the composite panel canValidate, then has validate write every selection
 * into the entry; the canceled flag decides whether that entry is added to the configuration and
 * returned. Each detect button opens a second modal dialog that runs JInputDetector over its
 * combo's items and selects the result.
 */
package frc.emul.vectrex.ui.config.controller;

import frc.emul.config.ConfigLoader;
import frc.emul.config.Configuration;
import frc.emul.config.data.CfgItemController;
import frc.emul.config.data.CfgItemCurve;
import frc.emul.config.data.CfgItemSensitivity;
import frc.emul.vectrex.ui.config.AALabel;
import frc.emul.vectrex.ui.config.UIUtils;
import frc.input.JInputComponent;
import frc.input.JInputController;
import frc.input.JInputDetector;
import frc.input.JInputManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

import net.java.games.input.Component.Identifier.Axis;

public class UIJInputSettings

{


	/**
	 * Has an empty body, so calling it has no effect.
	 */
	public void configChanged() {
	}


	/**
	 * Instance state shared by editControllerSettings and the composite validate in
	 * buildControlsPane; editControllerSettings is synchronized, so one edit at a time assigns it.
	 */
	private CfgItemSensitivity editedSensitivity;
        
	/**
	 * Built alongside editedSensitivity and handed to the entry by the same composite validate.
	 */
	private CfgItemCurve editedResponse;


	/**
	 * Set true just before the modal dialog shows and cleared only by the OK listener, so it is
	 * read after setVisible returns to tell OK apart from every other way of closing.
	 */
	private volatile boolean canceled;


	/**
	 * getComponent gives the Swing component to place, and canValidate reports whether every
	 * required combo has a selection. validate writes the selections into the given entry; callers
	 * run it only after canValidate returned true, because the implementations cast and
	 * dereference the selected items.
	 */
	private interface IEditablePanel {
		public JComponent getComponent();
		public boolean canValidate();
		public void validate(CfgItemController cfgItemController);
	}


	/**
	 * Returns the edited entry after OK, or null after Cancel, the window close box or Escape-free
	 * closing; parentFrame may be null, as main passes.
	 */
	public final synchronized CfgItemController editControllerSettings(Window parentFrame, JInputController controller, Configuration cfg) {
		final JDialog dlg;

		// A null parent passes either cast; a Window that is neither a JDialog nor a JFrame would
		// fail the JFrame cast.
		if(parentFrame instanceof JDialog)
			dlg = new JDialog((JDialog)parentFrame, "ParaJVE - Controller Settings", true);
		else
			dlg = new JDialog((JFrame)parentFrame, "ParaJVE - Controller Settings", true);


		// The entry found here, or the defaults, is the very object the OK path mutates and
		// returns.
		CfgItemController cfgItemController = cfg.getController(controller.getID());
		if(cfgItemController == null)
			cfgItemController = controller.getDefaults();


		//-- prepare a copy of the Joystick's Sensitivity & Response settings
		this.editedSensitivity = new CfgItemSensitivity(cfgItemController.sensitivity);
		this.editedResponse = new CfgItemCurve(cfgItemController.response);


		//-- create the controls for the Joystick's settings
		final IEditablePanel controls = this.buildControlsPane(controller, cfgItemController);


		//-- prepare the dialog's buttons
		final JPanel blOuter = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));

		// One row with as many columns as buttons, so OK and Cancel get equal widths, while the
		// right-aligned FlowLayout keeps the pair at preferred size against the right edge.
		final JPanel blInner = new JPanel(new GridLayout(1, 0, 10, 10));
		final JButton bOK = new JButton(" OK "), bCancel = new JButton(" Cancel ");

		blOuter.add(blInner);
		blInner.add(bOK);
		blInner.add(bCancel);


		//-- setup the dialog's controls and layout
		final CfgItemController cfgFinal = cfgItemController;


		// An invalid form shows a message and leaves the dialog open. A valid one is written into
		// cfgFinal, the same object as cfgItemController, and the dialog is then closed through
		// the Cancel button so that disposal happens in one place.
		bOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(!controls.canValidate())
				{
					JOptionPane.showMessageDialog(controls.getComponent(), "This configuration is invalid, and cannot be used!", "ParaJVE - Invalid Settings", JOptionPane.INFORMATION_MESSAGE);
					return;
				}

				controls.validate(cfgFinal);

				canceled = false;
				// doClick runs Cancel's listener, which disposes the dialog, so canceled must
				// already be false here.
				bCancel.doClick(0);
			}
		});

		bCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dlg.dispose();
			}
		});


		// Closing through the window frame also disposes without touching canceled, so it counts
		// as a cancel.
		dlg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);


		final JPanel content = new JPanel(new BorderLayout(10, 10));
		content.add(controls.getComponent(), BorderLayout.CENTER);
		content.add(blOuter, BorderLayout.SOUTH);

		dlg.getContentPane().add(content);
		UIUtils.setContainerBorder(dlg.getContentPane());

		//-- configure the dialog position, and show it modally
		dlg.pack();
		// Centres on the owner after pack, so the final size is known.
		UIUtils.center(dlg, dlg.getOwner(), 0, 0);
		// Pressing Enter triggers OK, including its validity check.
		dlg.getRootPane().setDefaultButton(bOK);
		dlg.setResizable(false);


		// Must be set before setVisible, because on a modal dialog that call blocks until the
		// dialog is disposed.
		this.canceled = true;

		dlg.setVisible(true);


		// On cancel, the configuration gets no addController call.
		if(this.canceled)
			return(null);

		//-- on Ok, add changes to the configuration
		cfg.addController(cfgItemController);

		return(cfgItemController);
	}






	/**
	 * Stacks three rows: the controller name with its test button, the buttons pane and the
	 * directions pane. The returned composite's canValidate requires both sub-panes to be valid,
	 * and its validate writes both and then attaches the edited sensitivity and response objects.
	 */
	private final IEditablePanel buildControlsPane(JInputController controller, CfgItemController cfgItemController) {
		final JPanel pane = new JPanel(new SpringLayout());


		//-- build the "buttons" and "directions" panes
		IEditablePanel joyBtnsPane = this.buildJoyButtonsPane(controller, cfgItemController);
		IEditablePanel joyDirsPane = this.buildJoyDirsPane(controller, cfgItemController);


		IEditablePanel controlsPane = new IEditablePanel() {
			public boolean canValidate() {
				return(joyBtnsPane.canValidate() && joyDirsPane.canValidate());
			}

			public JComponent getComponent() {
				return(pane);
			}

			public void validate(CfgItemController cfgItemController) {
				joyBtnsPane.validate(cfgItemController);
				joyDirsPane.validate(cfgItemController);

				// Assigns the instances created in editControllerSettings, not new copies, so the
				// entry shares them with this dialog.
				cfgItemController.sensitivity = editedSensitivity;
				cfgItemController.response = editedResponse;
			}
		};

		// Receives the composite so the Test button can check and copy the whole current form,
		// including unconfirmed choices.
		pane.add(this.buildControllerPane(controller, controlsPane));

		pane.add(joyBtnsPane.getComponent());
		pane.add(joyDirsPane.getComponent());

		// Three rows by one column with 10 px gaps; the row count must match the three components
		// added above.
		UIUtils.makeCompactGrid(pane, 3, 1, 0, 0, 10, 10);

		return(controlsPane);
	}


	private final JComponent buildControllerPane(JInputController controller, IEditablePanel validator) {
		final JLabel lName = new AALabel(controller.getName());
		lName.setHorizontalAlignment(JLabel.CENTER);
		lName.setBorder(new CompoundBorder(new EtchedBorder(EtchedBorder.LOWERED), new EmptyBorder(1, 4, 1, 4)));

		final JButton bTest = new JButton(" Test & Calibrate... ");
		final JPanel pMain = new JPanel(new BorderLayout(10, 10));

		pMain.add(lName, BorderLayout.CENTER);
		pMain.add(bTest, BorderLayout.EAST);

		bTest.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The test uses a fresh entry carrying only the controller ID, so unconfirmed
				// choices are tried without touching the entry being edited. Because the composite
				// validate also assigns editedSensitivity and editedResponse, this temporary entry
				// shares those same objects.
				final CfgItemController cfgItemController = new CfgItemController(controller.getID());
				String sMsg = null, sTitle = null;
				int iMessageType = JOptionPane.INFORMATION_MESSAGE;

				// An invalid form is reported before the image preload is tried, and only the
				// first failing check produces a message.
				if(!validator.canValidate()) {
					sTitle = "ParaJVE - Invalid Settings";
					sMsg = "This configuration is invalid, and cannot be tested!";
				}
				else if(!UIJInputCalibration.preloadImages()) {
					sTitle = "ParaJVE - Internal Error";
					sMsg = "Internal Error : Failed to load the tester images.";
					iMessageType = JOptionPane.ERROR_MESSAGE;
				}

				if(sTitle != null) {
					JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(pMain), sMsg, sTitle, iMessageType);
					return;
				}


				//-- copy the user's input to a temporary cfgItemController, used for the test
				validator.validate(cfgItemController);

				//-- show the image tester...
				UIJInputCalibration tester = new UIJInputCalibration();
				tester.calibrate(SwingUtilities.getWindowAncestor(bTest), controller, cfgItemController);
			}
		});


		return(pMain);
	}






	/**
	 * Builds the three mode sub-panels up front from the same entry, and the combo index picks the
	 * one shown. The order 0 axis, 1 PoV, 2 buttons must agree across the combo labels, iPanel,
	 * pCtrls and the switch below.
	 */
	private final IEditablePanel buildJoyDirsPane(final JInputController controller, final CfgItemController cfgItemController) {
		final JComboBox cbMode = new JComboBox(new String[] {" Axis & Sliders", " PoV Buttons", " Digital Buttons"});
		final IEditablePanel[] iPanel = new IEditablePanel[] {
				this.buildJoyDirsPaneAxis(controller, cfgItemController),
				this.buildJoyDirsPanePov(controller, cfgItemController),
				this.buildJoyDirsPaneBtns(controller, cfgItemController),
		};

		final JComponent[] pCtrls = new JComponent[] {iPanel[0].getComponent(), iPanel[1].getComponent(), iPanel[2].getComponent()};
		final JPanel pContent = new JPanel(new BorderLayout(0, 0)) {
			//-- large enough to hold any of the mode panels
			public Dimension getPreferredSize() {
				// Takes the largest width and height over all three sub-panels so the dialog,
				// packed once and not resizable, fits any mode. For example, sizes 200x60, 150x30
				// and 180x120 give 200x120.
				int w = 0, h = 0, idx, tw, th;
				Dimension d;

				for(idx = pCtrls.length; idx-- > 0; ) {
					d = pCtrls[idx].getPreferredSize();
					if((tw = d.width) > w)
						w = tw;
					if((th = d.height) > h)
						h = th;
				}

				return(new Dimension(w, h));
			}
		};
		final JPanel panel = new JPanel(new BorderLayout(10, 10));


		// Clears the default selection before the listener attaches. The listener indexes pCtrls
		// directly, and the switch below always selects 0 to 2, which fires it to install the
		// initial sub-panel.
		cbMode.setSelectedIndex(-1);
		cbMode.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int idx = cbMode.getSelectedIndex();

				// Swaps the visible sub-panel, then invalidate, validate and repaint lay the
				// container out again and redraw it.
				pContent.removeAll();
				pContent.add(pCtrls[idx], BorderLayout.NORTH);

				pContent.invalidate();
				pContent.validate();
				pContent.repaint();
			}
		});


		// Maps the stored mode to a combo index; AXIS and any other value fall through to the axis
		// panel.
		switch(cfgItemController.dirMode)
		{
			case POV :
				cbMode.setSelectedIndex(1);
				break;

			case BTNS :
				cbMode.setSelectedIndex(2);
				break;

			case AXIS :
			default :
				cbMode.setSelectedIndex(0);
		}


		panel.add(cbMode, BorderLayout.NORTH);
		panel.add(pContent, BorderLayout.CENTER);

		final JComponent main = makeTitledPanel(" DIRECTIONS", panel);

		return(new IEditablePanel() {
			public void validate(CfgItemController cfgItemController) {
				// Only the visible mode is checked and written, so the stored IDs of the other two
				// modes stay as they were, and dirMode becomes the chosen mode.
				iPanel[cbMode.getSelectedIndex()].validate(cfgItemController);
			}

			public boolean canValidate() {
				return(iPanel[cbMode.getSelectedIndex()].canValidate());
			}

			public JComponent getComponent() {
				return(main);
			}
		});
	}



	/**
	 * Two rows, X then Y, each with a detect button, an Inverted check box and a combo over the
	 * controller's analog axes. Each combo gets its own model over the shared array, so the two
	 * selections are independent.
	 */
	private final IEditablePanel buildJoyDirsPaneAxis(final JInputController controller, final CfgItemController cfgItemController) {
		final JPanel pCtrl = new JPanel(new SpringLayout());

		final Object[] items = controller.getAnalogAxis().toArray();

		final JCheckBox checks[] = new JCheckBox[2];
		final JComboBox combos[] = new JComboBox[2];


		for(int idx = 0; idx < 2; idx++)
		{
			final boolean isXAxis = (idx == 0);

			final String sTitle = (isXAxis ? "X" : "Y") + " Axis";
			final JCheckBox check = new JCheckBox("Inverted", isXAxis ? cfgItemController.invertX : cfgItemController.invertY);
			final JComboBox combo = new JComboBox(new DefaultComboBoxModel(items));


			//-- 1. remember the combo, so we can pick their data later;
			//-- 2. add all controls in the pane...
			checks[idx] = check;
			combos[idx] = combo;

			pCtrl.add(this.buildDetectButton(controller, combo, sTitle));
			pCtrl.add(check);
			pCtrl.add(combo);

			// DefaultComboBoxModel preselects the first item of a non-empty array, so only an
			// empty axis list leaves the combos without a selection, which makes canValidate
			// false.
			if(items.length == 0)
			{
				combo.setEnabled(false);
				check.setEnabled(false);
			}


			// When the stored ID matches no component, the combo keeps the first axis as its
			// default.
			JInputComponent axis = controller.getComponent(isXAxis ? cfgItemController.axisXID : cfgItemController.axisYID);
			if(axis != null)
				combo.setSelectedItem(axis);
		}

		
		// Two rows by three columns, matching the three adds in each pass of the loop.
		UIUtils.makeCompactGrid(pCtrl, 2, 3, 0, 0, 6, 4);


		return(new IEditablePanel() {
			public JComponent getComponent() {
				return(pCtrl);
			}

			public boolean canValidate() {
				if((combos[0].getSelectedItem() != null) && (combos[1].getSelectedItem() != null))
					return(true);
				return(false);
			}

			// Also sets dirMode to AXIS, which is how choosing this panel switches the entry's
			// directional mode.
			public void validate(CfgItemController cfgItemController) {
				cfgItemController.axisXID = ((JInputComponent)combos[0].getSelectedItem()).getID();
				cfgItemController.axisYID = ((JInputComponent)combos[1].getSelectedItem()).getID();

				cfgItemController.invertX = checks[0].isSelected();
				cfgItemController.invertY = checks[1].isSelected();
				cfgItemController.dirMode = CfgItemController.DirControl.AXIS;
			}
		});
	}


	/**
	 * Single row: a detect button and a combo over the controller's digital axes, preselecting the
	 * stored povID when the controller still has it.
	 */
	private final IEditablePanel buildJoyDirsPanePov(final JInputController controller, final CfgItemController cfgItemController) {
		final String sTitle = "PoV Control";
		final JPanel pCtrl = new JPanel(new SpringLayout());

		final Object[] items = controller.getDigitalAxis().toArray();

		final JComboBox cb = new JComboBox(new DefaultComboBoxModel(items));

		pCtrl.add(this.buildDetectButton(controller, cb, sTitle));
		pCtrl.add(cb);

		if(items.length == 0)
			cb.setEnabled(false);

		JInputComponent axis = controller.getComponent(cfgItemController.povID);
		if(axis != null)
			cb.setSelectedItem(axis);


		UIUtils.makeCompactGrid(pCtrl, 1, 2, 0, 0, 6, 4);


		return(new IEditablePanel() {
			public JComponent getComponent() {
				return(pCtrl);
			}

			public boolean canValidate() {
				if(cb.getSelectedItem() != null)
					return(true);
				return(false);
			}

			public void validate(CfgItemController cfgItemController) {
				cfgItemController.povID = ((JInputComponent)cb.getSelectedItem()).getID();
				cfgItemController.dirMode = CfgItemController.DirControl.POV;
			}
		});
	}


	/**
	 * Four rows in the fixed order Left, Right, Up, Down. The array from getDirectionButtonIDs is
	 * read in that order, and validate rebuilds a four-element array in the same order for
	 * setDirectionButtonIDs.
	 */
	private final IEditablePanel buildJoyDirsPaneBtns(final JInputController controller, final CfgItemController cfgItemController) {
		final JPanel pCtrl = new JPanel(new SpringLayout());

		final Object[] items = controller.getButtons().toArray();
		final String[] sTitles = {"Left", "Right", "Up", "Down"};
		final String ids[] = cfgItemController.getDirectionButtonIDs();
		final JComboBox cbs[] = new JComboBox[4];


		for(int idx = 0; idx < 4; idx++)
		{
			final JComboBox cb = new JComboBox(new DefaultComboBoxModel(items));

			//-- 1. remember the CB, so we can pick their data later;
			//-- 2. add both buttons + CB's in the pane...
			cbs[idx] = cb;

			pCtrl.add(this.buildDetectButton(controller, cb, sTitles[idx]));
			pCtrl.add(cb);

			if(items.length == 0)
				cb.setEnabled(false);

			// A stored ID with no matching component leaves the combo on its first button.
			JInputComponent axis = controller.getComponent(ids[idx]);
			if(axis != null)
				cb.setSelectedItem(axis);
		}


		UIUtils.makeCompactGrid(pCtrl, 4, 2, 0, 0, 6, 4);


		return(new IEditablePanel() {
			public JComponent getComponent() {
				return(pCtrl);
			}

			public boolean canValidate() {
				int idx = 4;

				while(idx-- > 0)
				{
					if(cbs[idx].getSelectedItem() == null)
						return(false);
				}

				return(true);
			}

			public void validate(CfgItemController cfgItemController) {
				String[] ss = new String[4];

				for(int idx = 4; idx-- > 0; )
					ss[idx] = ((JInputComponent)cbs[idx].getSelectedItem()).getID();

				cfgItemController.setDirectionButtonIDs(ss);
				cfgItemController.dirMode = CfgItemController.DirControl.BTNS;
			}
		});
	}





	/**
	 * Four combos over the controller's buttons, labelled from 1, so index 0 is "Button 1". Each
	 * preselects the stored buttonID at its index, and validate writes indexes 0 to 3 back into
	 * the same slots.
	 */
	private final IEditablePanel buildJoyButtonsPane(final JInputController controller, final CfgItemController cfgItemController) {
		final JComboBox[] cbs = new JComboBox[4];
		final JPanel panel = new JPanel(new SpringLayout());

		final Object[] items = controller.getButtons().toArray();

		for(int i = 0; i < 4; i++)
		{
			JComboBox cb = new JComboBox(new DefaultComboBoxModel(items));
			cbs[i] = cb;


			JInputComponent btn = controller.getComponent(cfgItemController.buttonID[i]);
			if(btn != null)
				cb.setSelectedItem(btn);


			panel.add(this.buildDetectButton(controller, cb, "Button " + (i + 1)));
			panel.add(cb);


			// With no buttons, every combo is disabled and has no selection, so canValidate
			// returns false.
			cb.setEnabled(items.length > 0);
		}


		UIUtils.makeCompactGrid(panel, 4, 2, 0, 0, 6, 4);

		final JComponent main = makeTitledPanel(" BUTTONS", panel);

		return(new IEditablePanel() {
			public JComponent getComponent() {
				return(main);
			}

			public boolean canValidate() {
				int idx = 4;

				while(idx-- > 0)
				{
					if(cbs[idx].getSelectedItem() == null)
						return(false);
				}

				return(true);
			}

			public void validate(CfgItemController cfgItemController) {
				for(int idx = 4; idx-- > 0; )
					cfgItemController.buttonID[idx] = ((JInputComponent)cbs[idx].getSelectedItem()).getID();
			}
		});
	}






	/**
	 * Returns a bordered HTML label with usage notes about the analog mode.
	 */
	public static final JComponent buildCommentsPane() {
		final String sHTML = ""
			+ "<html>"
			+ "<b>To activate the analog mode for Joystick #1, double-click the game<br>"
			+ "area with the Left mouse button (or use the Right mouse button for<br>"
			+ "Joystick #2).</b><br><br>"

			+ "When in analog mode, click the Middle mouse button to reset both axis, or any<br>"
			+ "other mouse button to return to digital mode."
			+ "</html>";

		return(buildCommentsLabel(sHTML));
	}



	/**
	 * Uses a dark gray caption background.
	 */
	public static final JComponent makeTitledPanel(String sTitle, JComponent component) {
		return(makeTitledPanel(sTitle, component, Color.DARK_GRAY));
	}

	/**
	 * A null title only gives component a lowered bevel with 10 px padding and returns it
	 * unwrapped. Otherwise component is wrapped under a bold italic white caption. In both cases
	 * the component's own border is replaced.
	 */
	public static final JComponent makeTitledPanel(String sTitle, JComponent component, Color titleBack) {
		if(sTitle == null)
		{
			component.setBorder(new CompoundBorder(new BevelBorder(BevelBorder.LOWERED), new EmptyBorder(10, 10, 10, 10)));
			return(component);
		}

		final JPanel panel = new JPanel(new BorderLayout(0, 0));
		final JLabel caption = new AALabel(" " + sTitle);

		caption.setOpaque(true);
		caption.setFont(caption.getFont().deriveFont(Font.BOLD | Font.ITALIC));
		caption.setBackground(titleBack);
		caption.setForeground(Color.WHITE);
		caption.setBorder(new BevelBorder(BevelBorder.RAISED));


		panel.add(caption, BorderLayout.NORTH);
		panel.add(component, BorderLayout.CENTER);

		panel.setBorder(new CompoundBorder(new BevelBorder(BevelBorder.LOWERED), new EmptyBorder(1, 1, 0, 1)));
		// The sides add up to 1 + 9 = 10 px and the bottom to 0 + 10 = 10 px, matching the padding
		// of the untitled form.
		component.setBorder(new EmptyBorder(10, 9, 10, 9));

		return(panel);
	}

	/**
	 * Wraps sHTML in an etched border with 10 px padding.
	 */
	public static final JLabel buildCommentsLabel(String sHTML) {
		final JLabel lbl = new AALabel(sHTML);
		lbl.setBorder(new CompoundBorder(new EtchedBorder(EtchedBorder.LOWERED), new EmptyBorder(10, 10, 10, 10)));

		return(lbl);
	}


	/**
	 * Takes a snapshot of the combo's items when the button is built, so later model changes do
	 * not reach the detector. With no items, the button is disabled and gets no listener.
	 */
	private JComponent buildDetectButton(final JInputController ctrl, final JComboBox target, String sTitle) {
		final ComboBoxModel model = target.getModel();

		final JInputComponent[] candidates = new JInputComponent[model.getSize()];
		final JButton btn = new JButton(sTitle);
        
		btn.setToolTipText("Click this button to start the detection of \"" + sTitle + "\".");


		if(candidates.length == 0)
		{
			btn.setEnabled(false);
			return(btn);
		}


		for(int idx = candidates.length; idx-- > 0; )
			candidates[idx] = (JInputComponent)model.getElementAt(idx);


		btn.addActionListener(new ActionListener() {
			@SuppressWarnings("rawtypes")
			public void actionPerformed(ActionEvent e) {
				//-- check if the Input Library is available and functional
				if(!JInputDetector.check(btn, ctrl))
					return;

				// The first candidate decides the kind. POV is itself an Axis identifier in
				// JInput, so isPOV is tested first and, in windowOpened, hat switches go through
				// detectButton along with plain buttons.
				final boolean isAxis = (candidates[0].getType() instanceof Axis);
				final boolean isPOV = (candidates[0].getType().equals(Axis.POV));
				final String sTypeClass = isPOV ? "Hat Switch" : isAxis ? "Axis" : "Button";

        
				// The cast relies on the button sitting inside the settings dialog, which is
				// always a JDialog; its bounds are reused below so the detect dialog covers it
				// exactly.
				final JDialog windowAncestor = (JDialog)SwingUtilities.getWindowAncestor(btn);
				final JDialog d = new JDialog(windowAncestor, "ParaJVE - Detect " + sTypeClass + "...", true);
				final Container content = d.getContentPane();

				UIUtils.setContainerBorder(content);
				content.setLayout(new GridLayout(0, 1));


				d.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

				final String msg = isPOV ? "Move the controller's new Hat Switch for :" : isAxis ? "Move the controller along the new axis for :" : "Press the controller's new button for :";
				final JLabel label = new AALabel("<html><center>" + msg + "<br><font size=+1>" + sTitle + "</font><br><br><br>(click in this dialog or press ESCAPE to cancel)");

				label.setHorizontalAlignment(JLabel.CENTER);
				content.add(label);


				// A click on the label or a released Escape key disposes the dialog, leaving the
				// detector's result as it stands.
				label.addMouseListener(new MouseAdapter() {
					public void mouseClicked(MouseEvent e) {
						d.dispose();
					}
				});

				d.addKeyListener(new KeyAdapter() {
					public void keyReleased(KeyEvent e) {
						if(e.getKeyCode() == KeyEvent.VK_ESCAPE)
							d.dispose();
					}
				});


				//-- create a Detector instance, and show the waiting dialog...
				final JInputDetector detector = new JInputDetector();

				// Detection starts in windowOpened because setVisible on this modal dialog blocks
				// the caller. windowClosed removes the listener and applies the result, and a null
				// result leaves the combo's selection unchanged.
				d.addWindowListener(new WindowAdapter() {
					public void windowOpened(WindowEvent e) {
						if(isPOV || !isAxis)
							detector.detectButton(d, ctrl, candidates);
						else
							detector.detectAxis(d, ctrl, candidates);
					}

					public void windowClosed(WindowEvent e) {
						//-- now, select the detected component in the original Combo Box (if any)
						d.removeWindowListener(this);

						JInputComponent result = detector.getResult();
						if(result != null)
							target.setSelectedItem(result);
					}
				});


				//-- ... and show the "detect" dialog !
				d.setBounds(windowAncestor.getBounds());
				d.setResizable(false);
                
				d.setVisible(true);
			}
		});

		return(btn);
	}






	/**
	 * Runs the dialog on its own with no parent, using the first controller from the debug manager
	 * and the configuration loaded from the default file. A failure to set the system look and
	 * feel is ignored.
	 */
	public static final void main(String[] args) {
		try
		{
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch(Exception exc)
		{}


		List<JInputController> controllers = JInputManager.getDebugManager().getControllers();
		JInputController controller = controllers.isEmpty() ? null : controllers.get(0);

		UIJInputSettings me = new UIJInputSettings();
		me.editControllerSettings(null, controller, new ConfigLoader().load(ConfigLoader.CONF_FILENAME));
	}


}
