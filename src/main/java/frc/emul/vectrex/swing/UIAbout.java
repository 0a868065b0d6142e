package frc.emul.vectrex.swing;

import frc.emul.vectrex.ui.config.AALabel;
import frc.emul.vectrex.ui.config.UIUtils;
import frc.emul.version.Version;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Random;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;

/**
 * Opens and displays the dialog box dedicated to the information about the application.
 */
public class UIAbout
{
	/**
	 * Opens a modal dialog box displaying information
	 * about the application. 
	 */
	public void open(Window owner)
	{
		//================================================================================
		// Window preparation
		
		final String TITLE = "About ParaJVE...";
		// The owner must be a JDialog or a JFrame: any other kind of Window fails the cast to
		// JFrame. The dialog is modal.
		final JDialog dlg;
		if (owner instanceof JDialog)
			dlg = new JDialog((JDialog)owner, TITLE, true);
		else
			dlg = new JDialog((JFrame)owner, TITLE, true);

		// OK button preparation
		JPanel okPanel = new JPanel(new BorderLayout(0, 0));
		JButton bOK = new JButton(" O K ");
		okPanel.add(bOK, BorderLayout.EAST);
		bOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Disposing the dialog ends its modal loop, so open() returns once OK is pressed.
				dlg.dispose();
			}});
		
		// Adds components to the window (pseudo-random image injected at each call)
		Container cp = dlg.getContentPane();
		cp.setLayout(new BorderLayout(10, 10));
		// The image goes to the left of the text and the text takes the remaining center area,
		// with 10 pixel gaps between them.
		cp.add(buildImageComp(), BorderLayout.WEST);
		cp.add(buildAboutPane(okPanel), BorderLayout.CENTER);
		UIUtils.setContainerBorder(cp);
		
		// Requests the OK button to have the default behavior
		dlg.pack();
		// Centering comes after pack() because the dialog has no final size before that.
		UIUtils.center(dlg, owner, 0, 0);
		// Pressing Enter anywhere in the dialog triggers OK.
		dlg.getRootPane().setDefaultButton(bOK);

		dlg.setResizable(false);
		// This call blocks until OK closes the dialog.
		dlg.setVisible(true);
	}

	/**
	 * Constructs the component that manages the image.
	 */
	private JComponent buildImageComp()
	{
		// The image ranges from "about1.png" to "about9.png"
		// Chooses a pseudo-random int value between 1 and 9.
		int nIndex = 1 + (new Random().nextInt()&0x7FFFFFFF)%9;

		// The image has a lowered bevel and a black border with a 5 pixels width.
		final Image image = UIUtils.loadImage("frc/emul/vectrex/images/about" + nIndex + ".png");
		// The preferred size is the image plus the border insets. The bevel adds 2 and the line
		// adds 5 on each side, so a 100x150 image gives 114 x 162 (150+14-2).
		JComponent imageComp = new JComponent() {
			public Dimension getPreferredSize() {
				Insets i = getInsets();
				// The height is reduced by 2 pixels.
				return new Dimension(i.left+image.getWidth(null)+i.right,
									 i.top+image.getHeight(null)+i.bottom-2);
			}

			// The image is drawn at the inset origin so it sits inside the border. There is no
			// background fill.
			public void paintComponent(Graphics g) {
				Insets i = getInsets();
				g.drawImage(image, i.left, i.top, null);
			}
		};
		imageComp.setBorder(new CompoundBorder(new BevelBorder(BevelBorder.LOWERED), new LineBorder(Color.BLACK, 5)));

		// In the NORTH slot the image keeps its preferred height and is not stretched when the
		// text pane is taller.
		JPanel retPanel = new JPanel(new BorderLayout(0, 0));
		retPanel.add(imageComp, BorderLayout.NORTH);
		return retPanel;
	}

	/**
	 * Constructs the component that displays the application's information,
	 * with the OK panel at the bottom.
	 */
	private JComponent buildAboutPane(JComponent okPanel)
	{
		JPanel retPanel = new JPanel(new BorderLayout(10, 10));
		
		StringBuffer sb = new StringBuffer(500);
		
		// Automated version information
		Calendar calendar = new GregorianCalendar(Version.iYEAR, Version.iMONTH - 1, Version.iDAY);
		// The build date is formatted in the default locale's long style.
		String sBUILD = DateFormat.getDateInstance(DateFormat.LONG).format(calendar.getTime());
		String email = Version.getContactEmail();
		String sURL = Version.getDevBlogURL();
		String sURL2 = Version.getDevBlogInternalURL();
		// This HTML is rendered by the label. The contact and blog values are inserted as they
		// are, and the blog link shows sURL but points to sURL2.
		sb.append("<html><center><b><u>ParaJVE ")
		  .append(Version.sSHORT)
		  .append("</u></b><br><i>Build ")
		  .append(Version.sBUILD)
		  .append(" (")
		  .append(sBUILD)
		  .append(")</i><br><br><hr><br>Coded by Sam Example (aka. Sample)</center><br><hr><br>")
		  .append("Comments are welcome at <a href=\"mail://")
		  .append(email).append("\">").append(email)
		  .append("</a><br><br>Feel free to visit ParaJVE development's blog at:<br><a href=\"")
		  .append(sURL2).append("\">").append(sURL)
		  .append("</a>");
		// With no constraint, BorderLayout puts the label in CENTER.
		retPanel.add(new AALabel(sb.toString()));
		retPanel.add(okPanel, BorderLayout.SOUTH);
		return retPanel;
	}
}
