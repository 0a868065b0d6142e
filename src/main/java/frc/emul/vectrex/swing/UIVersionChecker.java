package frc.emul.vectrex.swing;

import frc.emul.vectrex.ui.Browser;
import frc.emul.vectrex.ui.config.AALabel;
import frc.emul.vectrex.ui.config.UIUtils;
import frc.emul.version.Version;
import frc.emul.version.VersionChecker;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

/**
 * Version checker open and displays a window when fetching
 * for version updates.
 * The current version is compared to the latest version available
 * and a report is displayed.
 */
public class UIVersionChecker
{
	/**
	 * Checks the current version.<br>
	 */
	public static void check(Window owner, String url)
	{
		(new UIVersionChecker()).checkImpl(owner, url);
	}

	//-----------------------------------------------------------------------------------------------
	// Implementations
	
	private UIVersionChecker() {}
	  
	/**
	 * Each check() runs on a new instance, so the fields always start as false or null.
	 */
	private void checkImpl(Window owner, final String url)
	{
		// The owner must be a JDialog or a JFrame: any other Window fails the cast.
		if (owner instanceof JDialog)
			dlg = new JDialog((JDialog)owner, "ParaJVE - Version Checking", true);
		else
			dlg = new JDialog((JFrame)owner, "ParaJVE - Version Checking", true);

		// The version is checked in a background thread, which hides the dialog once done
		new Thread("ParaJVE version checker's worker") {
			// The worker waits until the dialog is really shown before hiding it. Hiding it
			// earlier would let the later modal setVisible(true) block with nobody to close it.
			// Hiding the dialog also releases that modal call.
			public void run() {
				Boolean utd = checker.check(url);
				while (!opened) {
					try {
						Thread.sleep(50);
					} catch (Exception ex) {}
				}
				// upToDate is written before the hide, and it is read only after the modal call
				// returns.
				upToDate = utd;
				dlg.setVisible(false);
		}}.start();

		// This panel will hosts the CLOSE button
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		
        final JButton bCLOSE = new JButton("Cancel");
        panel.add(bCLOSE);
        
        bCLOSE.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// canceled is set before dispose() so the code after the first modal call takes
				// the cancel branch.
				canceled = true;
				checker.abort();
				dlg.dispose();
			}});
		
		// The title-bar close icon is routed through the Cancel button, so checker.abort() always
		// runs.
		dlg.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		dlg.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				bCLOSE.doClick(0);
			}

			public void windowOpened(WindowEvent e) {
				// windowOpened fires when the dialog is first shown. This is what releases the
				// worker's polling loop.
				opened = true;
			}});

		// Adds components to the window
		Container cp = dlg.getContentPane();
		cp.setLayout(new BorderLayout(10, 10));
		AALabel lblWait = new AALabel("<html>ParaJVE is checking for version updates.<br>This may take a few seconds...<br><br></html>");

		cp.add(lblWait, BorderLayout.CENTER);
		cp.add(panel, BorderLayout.SOUTH);
		UIUtils.setContainerBorder(cp);
		
		// Requests the CLOSE button to have the default behavior
		dlg.pack();
		UIUtils.center(dlg, owner, 0, 0);
		dlg.getRootPane().setDefaultButton(bCLOSE);

		dlg.setResizable(false);
		// This call blocks until either the worker hides the dialog or Cancel disposes it.
		dlg.setVisible(true);

		// Version Checking complete !
		
		if (canceled) {

			// Cancel requested
			System.out.println("Canceled");

		} else {
		
			// Removes "wait" label, replace by relevant information
			cp.remove(lblWait);
			// The same button and listener are kept, and only the label changes.
			bCLOSE.setText("Close");
			JButton defaultButton = bCLOSE;
	
			// null means the check failed, true means up to date, and false means a newer version
			// exists.
			if (upToDate == null) {
				
				StringBuffer txt = new StringBuffer();
				String error = checker.getError();
				txt.append("<html><b><font color=\"#C00000\">ParaJVE cannot check for the latest version available.</font></b><br><br>")
				   .append("<b>Error Cause</b> :<br>")
				   .append((error == null) ? "No diagnosis available" : error)
				   .append("</html>");
	      
				AALabel errorLabel = new AALabel( txt.toString());
				setBevelBorder(errorLabel);
				cp.add(errorLabel, BorderLayout.CENTER);
	
			} else if (upToDate) {
				
				// Victory ! The user is running latest version...
				AALabel upToDateLabel = new AALabel( "<html><center><b>You are running ParaJVE's latest version.</b><br><br><i>Maybe next time! </i><code>;)</code></center></html>");
				setBevelBorder(upToDateLabel);
				cp.add(upToDateLabel, BorderLayout.CENTER);
	
			} else {
				
				// An updated version is available, invite user to download it
				StringBuffer txt = new StringBuffer();
				String fullVersionNum = checker.getNewVersionFullNumber();
				final String updateURL = checker.getNewVersionUpdateURL();
				String releaseDate = checker.getNewVersionReleaseDate();
	
				txt.append("<html><center><b><font size=+1>A new version of ParaJVE is available !</font></b>");
				txt.append("<br><br>");
				// The download URL is optional, and its line and link are left out when it is
				// null.
				if (updateURL != null) {
					txt.append("You can download it from the following URL :<br>");
					txt.append("<a href=\"").append(updateURL).append("\">").append(updateURL).append("</a><br><br>");
				}
				txt.append("<code>Your version : ").append(Version.sFULL);
				txt.append("<br>Last version : <b>").append(fullVersionNum);
				txt.append("</b><br></code>");
				if (releaseDate != null)
					txt.append("<br><i>(Release date : ").append(releaseDate).append(")</i><br>");
				txt.append("<br></center></html>");
	
				AALabel versionLabel = new AALabel(txt.toString());
				setBevelBorder(versionLabel);
				cp.add(versionLabel, BorderLayout.CENTER);

				if (updateURL != null) {

					JButton bOpen = new JButton("Open Download Page...");
					// The button is removed and added again so the panel can switch to
					// BorderLayout, with Open on the left and Close on the right.
					panel.remove(bCLOSE);

					panel.setLayout(new BorderLayout(0, 0));
					panel.add(bOpen, BorderLayout.WEST);
					panel.add(bCLOSE, BorderLayout.EAST);
					
					bOpen.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							Browser.displayURL(updateURL, true);
						}});
					defaultButton = bOpen;
				}
			}
			
			// When there is a download URL, Enter opens the download page. Otherwise Enter closes
			// the dialog.
			dlg.getRootPane().setDefaultButton(defaultButton);
			dlg.setResizable(true);
			// The dialog is packed again because the result label replaced the shorter wait label.
			dlg.pack();
			UIUtils.center(dlg, owner, 0, 0);
			dlg.setResizable(false);
			// This is the second modal showing of the same dialog. It blocks until Close is
			// pressed.
			dlg.setVisible(true);
		}
	}

	//-----------------------------------------------------------------------------------------------
	// Utilities
	
  /**
   * Sets an etched border with an inner margin around a component.
   */
  public static final void setBevelBorder(JComponent c)
  {
    c.setBorder(new CompoundBorder(new EtchedBorder(EtchedBorder.LOWERED),
                                   new EmptyBorder(10, 10, 10, 10)));
  }

  //-----------------------------------------------------------------------------------------------
  // Internal Objects
  
  private JDialog dlg;
  /**
   * opened is set on the event thread and polled by the worker thread.
   */
  private volatile boolean opened;
  private boolean canceled;
  // NULL = Check failed
  // TRUE = Up to date
  // FALSE = Not Up to date
  private Boolean upToDate;
	private VersionChecker checker = new VersionChecker();
}
