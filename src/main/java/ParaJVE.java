/*
 * Launches the emulator: standard output and error are redirected to data/temp/ParaJVE.log, the
 * JRE version is checked (its dialogs may exit the process), native libraries are loaded from
 * libs/natives unless -disableloading is given, and VectrexEmulator.run is invoked by reflection.
 * If run returns true, main joins the AWT event dispatch thread so the log stays open until the
 * GUI ends; otherwise it logs an abort. The static debug flag, set from -debug, is read by
 * checkJRE and loadJOGL for extra console output.
 */
import com.sun.opengl.impl.NativeLibLoader;

import frc.emul.launcher.LauncherCreator;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public final class ParaJVE
{
	private ParaJVE() {}

	public static final void main(String[] args) throws Exception
	{
		boolean redirected;
		// Starts as the original System.out so messages still reach the console if redirection
		// fails.
		PrintStream out = System.out;

		try
		{
			File tmpFile = new File("data/temp");
			tmpFile.mkdirs();

			tmpFile = new File(tmpFile,"ParaJVE.log");
			// FileOutputStream truncates any previous log; autoflush writes each println at once.
			out = new PrintStream(new BufferedOutputStream(new FileOutputStream(tmpFile)), true);
			System.setOut(out);
			System.setErr(out);
			redirected = true;
		}
		catch (Exception e)
		{
			// Output stays on the console, and the finally block then leaves the stream open.
			redirected = false;
		}

		try
		{
			boolean result = mainImpl(args);

			if (result)
			{
				// invokeAndWait runs this on the event dispatch thread, so awtThread holds that
				// thread once the call returns.
				SwingUtilities.invokeAndWait(new Runnable()
				{
					@Override
					public void run()
					{
						awtThread = Thread.currentThread();
					}
				});

				awtThread.join();
			}
			else
				out.println("Emulation aborted...");
		}
		catch (Exception e)
		{
			out.println("### UNHANDLED EXCEPTION ###");
			e.printStackTrace(out);
		}
		finally
		{
			out.println("Closing log system.");
			out.flush();

			// Only the log file stream is closed; the console stream is never closed here.
			if (redirected)
				out.close();
		}
	}

	private static final boolean mainImpl(String[] args) throws Exception
	{
		// Must be set before checkJRE and loadJOGL, which both read it.
		debug = searchParam(args,"-debug");
		checkJRE();

		if (!searchParam(args, "-disableloading"))
			loadJOGL();
		
		// The emulator class is loaded by name, so this class links even if the JRE check is about
		// to stop the launch.
		Method run = Thread.currentThread().getContextClassLoader().loadClass("frc.emul.standalone.VectrexEmulator").getMethod("run", new Class[] { String[].class });

		// run must return a Boolean; its value decides whether main waits for the AWT thread.
		return ((Boolean) run.invoke(null, new Object[] { args })).booleanValue();
	}

	/**
	 * Case-insensitive exact match against any argument; null args yields false. For example
	 * "-DEBUG" matches "-debug", but "-debugx" does not.
	 */
	private static final boolean searchParam(String[] args, String p)
	{
		if (args == null)
			return false;

		int i = args.length;

		while (i-- > 0)
			if (args[i].equalsIgnoreCase(p))
				return true;

		return false;
	}

	private static final void checkJRE()
	{
		final String minVersion = "1.5";
		final String appName    = "ParaJVE";
		final String badVerLst[]= { "1.1", "1.2", "1.3", "1.4" };

		String javaVer = System.getProperty("java.specification.version",null);
		StringBuffer msg = new StringBuffer();
		boolean weird = false;

		if (debug)
			System.out.println("# JRE version is \""+javaVer+"\"");

		if (javaVer != null)
		{
			int i = badVerLst.length;

			while (i-- > 0)
			{
				// Matches an exact entry or a dotted prefix: "1.4" and "1.4.2" match, while "1.5"
				// or "1.6" matches none, leaving msg empty so checkJRE returns without a dialog.
				if (javaVer.equals(badVerLst[i]) || javaVer.startsWith(badVerLst[i]+"."))
				{
					msg.append("<b>"+appName+" has determined that it is running with the version <i>"+javaVer+"</i>&nbsp;&nbsp;<br>");
					msg.append("of the Java Runtime Environment (JRE).</b><br>");
					weird = true;
					break;
				}
			}
		}
		else
			msg.append("<b>"+appName+" was unable to get the Java Runtime Environment (JRE) version.</b><br>");

		// Non-empty only for a listed old version (weird) or a missing version property.
		if (msg.length() > 0)
		{
			// A failure here is ignored and the dialog keeps the default look and feel.
			try { UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName()); } catch (Exception e) {}

			msg.append("<br><hr><i>As specified in the documentation, "+appName+" requires at least a version<br>");
			msg.append(minVersion+" of the Sun Java Runtime Environment, in order to run correctly.<br>");

			if (weird)
				msg.append("<br>You must edit the launcher to make it use a compatible JRE.<br>");
			else
			{
				msg.append("<br>Please check that you selected a correct JRE when installing "+appName+".<br>");
				msg.append("<br>If not, you are strongly advised to edit the launcher.<br>");
			}

			msg.append("</i><hr><br>");

			boolean windows = System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0;

			if (!weird)
				msg.append("Do you want to bypass this warning, and continue anyway (not advised)?<br><br>");
			else
			{
				msg.append(appName+" will now be terminated.<br>");

				if (windows)
				{
					msg.append("<br><b>Howhever, "+appName+" can help you to create a correct launcher.<br>");
					msg.append("Do you want to run the launcher wizard now?<b><br>");
				}
			}

			Toolkit.getDefaultToolkit().beep();

			int choice = JOptionPane.CANCEL_OPTION;

			JLabel label = createAALabel("<html>"+msg+"</html>");

			// An old JRE on a non-Windows system gets only an error dialog; choice stays
			// CANCEL_OPTION, so the check below exits.
			if (weird && !windows)
				JOptionPane.showMessageDialog(null, label, appName+" -- Incompatible JRE version", JOptionPane.ERROR_MESSAGE);
			else
				choice = JOptionPane.showConfirmDialog(null, label, appName+(weird ? " -- Incompatible JRE version" : " -- Unknown JRE version"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

			// On Windows, YES runs the launcher wizard for an old JRE, then exits.
			if (choice == JOptionPane.YES_OPTION && windows && weird)
			{
				System.out.println("*** Starting "+appName+"'s launcher wizard!");
				new LauncherCreator().open(null);
				System.exit(0);
			}

			// For an unknown version, YES is the only way through.
			if (choice != JOptionPane.YES_OPTION)
			{
				System.out.println("*** "+appName+" launch aborted!");
				System.exit(0);
			}
		}
	}

	/**
	 * Disables JOGL's own native loading, then loads each regular file in libs/natives with
	 * System.load. A missing directory or zero successful loads only prints a warning; each failed
	 * file is logged and skipped, so later files are still tried.
	 */
	private static final void loadJOGL() throws Exception
	{
		String userPath = System.getProperty("user.dir");
		String libsPath = new File(userPath,"libs").getCanonicalPath()+File.separator;
		File natPath = new File(libsPath + File.separator + "natives");

		if (debug)
		{
			System.out.println("# User dir  path is ["+userPath+"]");
			System.out.println("# Libraries path is ["+libsPath+"]");
			System.out.println("# Natives   path is ["+natPath.getCanonicalPath()+"]");
		}

		NativeLibLoader.disableLoading();

		// Force AWT initialization.
		if (debug)
			System.out.println("Loading awt");
			
		Toolkit.getDefaultToolkit();

		// Try to load jawt; failure is ignored.
		if (debug)
			System.err.println("Loading jawt");
		try
		{
			System.loadLibrary("jawt");
		}
		catch (Throwable tr)
		{
			if (debug)
				System.err.println(" --> "+tr.getClass().getName()+" : "+tr.getMessage());
		}

		File nativeFiles[] = natPath.listFiles();

		int count = 0;

		// listFiles returns null when the path is not a directory or cannot be read.
		if (nativeFiles == null)
		{
			System.out.println("*** WARNING : No native library found in ["+natPath.getCanonicalPath()+"]");
			return;
		}
		else
		{
			int i = 0;

			while (i < nativeFiles.length)
			{
				File f = nativeFiles[i++];
				if (f.isFile())
				{
					String path = f.getCanonicalPath();

					try
					{
						if (debug)
							System.err.println("Loading "+f.getName());
						
						System.load(path);
						count++;
					}
					catch (Throwable e)
					{
						System.err.println("*** ERROR : Failed to load native library ["+path+"]");
					}
				}
			}
		}

		if (count == 0)
		{
			System.out.println("*** WARNING : No native library could be loaded!");
			return;
		}
	}

	/**
	 * Returns a JLabel that turns on text antialiasing before painting; checkJRE uses it for its
	 * HTML message.
	 */
	private static final JLabel createAALabel(String s)
	{
		return new JLabel(s)
		{
			public void paintComponent(Graphics g)
			{
				((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

				super.paintComponent(g);
			}
		};
	}

	/**
	 * Written on the event dispatch thread inside invokeAndWait and read by main after that call
	 * returns.
	 */
	private static Thread awtThread = null;

	public  static boolean debug = false;
	public  static Object FORCE_AWT_LOADING;
}
