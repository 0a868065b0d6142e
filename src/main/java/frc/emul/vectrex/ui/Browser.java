package frc.emul.vectrex.ui;

import frc.emul.util.Utils;

import java.awt.Desktop;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.swing.JOptionPane;

/**
 * Opens web pages and documents in the user's browser.
 */
public class Browser
{
	/** Printable ASCII characters that a URL cannot hold as they are. */
	private static final String ILLEGAL = "\"<>\\^`{|}";

	private Browser() {}

	/**
	 * Opens an http or file URL in the user's browser: through the desktop when it can browse,
	 * else through the desktop's opener command.
	 * 
	 * @param url the URL to open
	 * @param showErrors tells whether a failure is reported in a dialog as well as in the log
	 */
	public static void displayURL(String url, boolean showErrors)
	{
		System.out.println("Opening URL [" + url + "]");
		try
		{
			// When the desktop cannot browse, the URL goes to xdg-open.
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
				Desktop.getDesktop().browse(getEncodedURL(url).toURI());
			else
				Runtime.getRuntime().exec(new String[] { "xdg-open", getEncodedURL(url).toExternalForm() });
		}
		catch (Exception e)
		{
			// A failure is always logged; the dialog is only shown on request.
			System.out.println("*** Cannot open URL [" + url + "] : " + e);
			if (showErrors)
				JOptionPane.showMessageDialog(null, "Could not open the web browser on:\n" + url, "Web Browser", JOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	 * Builds a URL from a string, escaping as %XX the UTF-8 bytes that a URL cannot hold (spaces,
	 * quotes, non-ASCII letters...); '%' itself is kept, so an escaped URL stays as it is.
	 */
	public static URL getEncodedURL(String url) throws MalformedURLException
	{
		final StringBuffer sb = new StringBuffer(url.length() + 16);
		// Works on the UTF-8 bytes: 'é' becomes %C3%A9 and a space becomes %20.
		for (byte b : url.getBytes(StandardCharsets.UTF_8))
		{
			// Masks the byte so that bytes of non-ASCII characters are 128..255 rather than
			// negative.
			final int c = b & 0xFF;
			// '%' is not in ILLEGAL, so existing escapes pass through unchanged.
			if (c > ' ' && c < 0x7F && ILLEGAL.indexOf(c) < 0)
				sb.append((char) c);
			else
				Utils.HEX(2, c, sb.append('%'));
		}
		// Throws MalformedURLException when the result has no known protocol.
		return new URL(sb.toString());
	}
}
