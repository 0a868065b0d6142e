/*
 * Decides whether the running program is current by reading an XML version descriptor with SAX,
 * this object serving as both content and error handler. check(url) opens a stream,
 * check(InputStream) parses it while startElement fills the version and link fields, and the
 * private check() compares them with the Version constants. Results are a three-state Boolean:
 * TRUE when current, FALSE when newer, null on failure with the message left for getError(). Parse
 * fields are not reset between calls, so the getters reflect whatever the parses so far have set.
 */
package frc.emul.version;

import frc.emul.config.ConfigLoader;
import frc.emul.vectrex.ui.Browser;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

/**
 * <p>Title: frc.emul.version.VersionChecker</p>
 * <p>Description: Version update checker.
 * Reads the online version descriptor and tells whether the running version is up to date.</p>
 */
public class VersionChecker implements ContentHandler,ErrorHandler {
	/**
	 * Volatile so an abort() from another thread is seen; it is only tested before and after
	 * parsing, not during it.
	 */
	private volatile boolean aborted;

	public VersionChecker() {
	}

	public void abort() {
		this.aborted = true;
	}

	/**
	 * Every failure to open the URL becomes a null result; the more specific exceptions are caught
	 * first to pick a clearer message.
	 */
	public synchronized Boolean check(String url) {
		try {
			URL u = Browser.getEncodedURL(url);
			return check(u.openStream());
		} catch (MalformedURLException e) {
			return setError("The version descriptor's URL is malformed", e);
		} catch (UnknownHostException e) {
			return setError("Could not connect to the version descriptor's host", e);
		} catch (Exception e) {
			return setError("Could not access to the latest version descriptor", e);
		}
	}

	public synchronized Boolean check(InputStream is) {
		if (is == null) {
			return setError("Could not access to the latest version descriptor");
		}
		XMLReader parser = null;
		try {
			if (this.aborted) {
				return setError("Aborted by user");
			}
			// Parser stays null until this succeeds, which is how the catch below tells a reader
			// creation failure from a parse failure.
			parser = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
			try {
				// External entities are turned off where supported; a parser rejecting the feature
				// still parses.
				parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
				parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// parser does not support these features
			}
			parser.setContentHandler(this);
			parser.setErrorHandler(this);
			// Parsing drives the startElement and endElement callbacks, which must fill the fields
			// before check() reads them.
			parser.parse(ConfigLoader.openInputSource(is));
			return check();
		} catch (Throwable t) {
			if (parser == null) {
				return setError("Failed to instanciate an XML reader for the version descriptor", t);
			} else {
				return setError("Failed to download the latest version descriptor", t);
			}
		} finally {
			// Runs on every path, including when parsing throws, so the stream is always closed.
			try { if (is != null) is.close(); } catch (Exception t) {};
		}
	}

	// TRUE when the running version is up to date, FALSE when a newer one is available
	private Boolean check() {
		if (this.aborted) {
			return setError("Aborted by user");
		}
		// Null means no usable version element was met under a build.1 element whose targets
		// matched this OS.
		if (vMajor == null) {
			return setError("Cannot find the major version number in the version descriptor");
		}
		if (vMinor == null) {
			return setError("Cannot find the minor version number in the version descriptor");
		}
		if (vRev == null) {
			return setError("Cannot find the revision number in the version descriptor");
		}
		if (vBuild == null) {
			return setError("Cannot find the build number in the version descriptor");
		}

		// Compares major, then minor, then revision, stopping at the first difference; only on a
		// full tie does the build decide.
		if (vMajor.intValue() > Version.iMAJOR) return Boolean.FALSE;
		if (vMajor.intValue() < Version.iMAJOR) return Boolean.TRUE;

		if (vMinor.intValue() > Version.iMINOR) return Boolean.FALSE;
		if (vMinor.intValue() < Version.iMINOR) return Boolean.TRUE;

		if (vRev.intValue() > Version.iREVISION) return Boolean.FALSE;
		if (vRev.intValue() < Version.iREVISION) return Boolean.TRUE;

		// iBUILD is 70413 here; a descriptor build of 70420 gives FALSE, while an equal build
		// counts as current.
		return (vBuild.intValue() <= Version.iBUILD) ? Boolean.TRUE : Boolean.FALSE;
	}

	public void setDocumentLocator(Locator locator) {
		this.locator = locator;
	}

	public void startElement(String namespaceURI, String localName, String qName, Attributes attrs) throws SAXException {
		if (qName.equalsIgnoreCase("build")) {
			// goodTarget keeps this value for every element until the next build element replaces
			// it.
			this.goodTarget = this.checkOsTarget( (attrs == null) ? null : attrs.getValue("targets") );
		} else
		// We only catch 'version' and 'links' elements defined in 'build.1'
		if (attrs != null && getParentItem(1).equalsIgnoreCase("build.1") && this.goodTarget) {
			if (qName.equals("version")) {
				this.vMajor = getIntValue(attrs, "major");
				this.vMinor = getIntValue(attrs, "minor");
				this.vRev = getIntValue(attrs, "revision");
				this.vBuild = getIntValue(attrs, "build");
				this.vDate = attrs.getValue("date");
			}
			if (qName.equals("links")) {
				updateURL = attrs.getValue("update_url");
				if (updateURL != null) {
					// Macros substitutions in URL
					updateURL = updateURL.replaceAll("\\$VERSION\\$", Version.sSHORT);
					updateURL = updateURL.replaceAll("\\$BUILD\\$", Version.sBUILD);
				}
			}
		}
		String format = (attrs == null) ? null : attrs.getValue("format");
		// Pushed after the checks above, so the current element is not its own parent.
		qName = format == null ? qName : qName + "." + format;
		this.stack.add(qName);
	}

	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		// Drops the entry pushed by the matching startElement, keeping the stack in step with
		// nesting.
		this.stack.remove(this.stack.size() - 1);
	}

	// Document
	public void characters(char[] ch, int start, int length) throws SAXException {
	}

	public void endDocument() throws SAXException {
	}

	public void endPrefixMapping(String prefix) throws SAXException {
	}

	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
	}

	public void processingInstruction(String target, String data) throws SAXException {
	}

	public void skippedEntity(String name) throws SAXException {
	}

	public void startDocument() throws SAXException {
	}

	public void startPrefixMapping(String prefix, String uri) throws SAXException {
	}

	public void warning(SAXParseException exception) {
		System.err.println("*** " + appendLocation("Version file parsing warning"));
		exception.printStackTrace(System.err);
	}

	public void error(SAXParseException exception) {
		System.err.println("*** " + appendLocation("Version file parsing error"));
		exception.printStackTrace(System.err);
	}

	public void fatalError(SAXParseException exception) throws SAXException {
		System.err.println("*** " + appendLocation("FATAL ERROR during version file parsing"));
		exception.printStackTrace(System.err);
		// The RuntimeException escapes parse() and reaches the Throwable catch in
		// check(InputStream), which reports a download failure.
		throw new RuntimeException("Version file parsing fatal error");
	}

	private final String appendLocation(String errorName) {
		if (this.locator == null) {
			return errorName + " at undefined location.";
		} else {
			// Uses the locator the parser handed to setDocumentLocator.
			return errorName + " at line " + this.locator.getLineNumber() + ", column " + this.locator.getColumnNumber() + ".";
		}
	}

	private Boolean setError(String msg) {
		return setError(msg, null);
	}

	/**
	 * Returns null so callers can return its result directly as the error outcome.
	 */
	private Boolean setError(String msg, Throwable t) {
		this.errorMsg = msg;
		System.err.println(this.errorMsg);
		if (t != null) {
			t.printStackTrace(System.err);
		}
		return null;
	}

	private String getParentItem(int level) {
		int size = this.stack.size();
		// Asking deeper than the stack yields "" rather than throwing, so the string comparison in
		// startElement stays valid near the root.
		return level > size ? "" : this.stack.get(size - level);
	}

	private Integer getIntValue(Attributes attrs, String name) {
		try {
			// A missing attribute or non-numeric text throws here and yields null, which check()
			// reports as a missing number.
			return new Integer(attrs.getValue(name));
		} catch (Exception e2) {
		}
		return null;
	}

	private boolean checkOsTarget(String targets) {
		if (targets == null)
			return false;
		// Commas around both ends make matches whole tokens: "windows,mac" becomes
		// ",windows,mac,", and a "*" token accepts every OS.
		targets = "," + targets + ",";
		if (targets.indexOf(",*,") >= 0) {
			return true;
		}
		String os = System.getProperty("os.name").toLowerCase();
		// Feel free to add other interesting platforms definitions.
		if (os.startsWith("windows")) {
			return (targets.indexOf(",windows,") >= 0) ? true : false;
		} else if (os.startsWith("mac")) {
			return (targets.indexOf(",mac,") >= 0) ? true : false;
		} else {
			// Any OS name not starting with windows or mac is treated as linux.
			return (targets.indexOf(",linux,") >= 0) ? true : false;
		}
	}

	public String getError() {
		return this.errorMsg;
	}

	public String getNewVersionUpdateURL() {
		// A missing or blank URL gives null.
		return (updateURL == null) || "".equals(updateURL.trim()) ? null : updateURL;
	}

	public String getNewVersionFullNumber() {
		StringBuffer sb = new StringBuffer(20);
		// Fields never found are appended as "null".
		sb.append(vMajor).append('.').append(vMinor).append('.').append(vRev).append('.').append(vBuild);
		return sb.toString();
	}

	public String getNewVersionReleaseDate() {
		if (vDate == null)
			return null;
		// parse latest version DD/MM/YYYY
		try {
			// For "20/04/2007", i is 2 and i2 is 5, giving day 20, month 4, year 2007; a missing
			// slash throws and yields null.
			int i = vDate.indexOf('/');
			int i2 = vDate.lastIndexOf('/');
			int d = Integer.parseInt(vDate.substring(0, i));
			int m = Integer.parseInt(vDate.substring(i + 1, i2));
			int y = Integer.parseInt(vDate.substring(i2 + 1));
			// Month is lowered by one because GregorianCalendar months start at zero.
			GregorianCalendar cal = new GregorianCalendar(y, m - 1, d);
			return DateFormat.getDateInstance(DateFormat.FULL).format(cal.getTime());
		} catch (Exception e) {
			System.err.println("Non fatal error while parsing the new version release date [" + vDate + "]");
			return null;
		}
	}

	/**
	 * Names of the currently open elements, innermost last.
	 */
	private List<String> stack = new ArrayList<String>();
	private Locator locator;
	private String errorMsg;
	private boolean goodTarget;
	private Integer vMajor;
	private Integer vMinor;
	private Integer vRev;
	private Integer vBuild;
	private String vDate;
	private String updateURL;

}
