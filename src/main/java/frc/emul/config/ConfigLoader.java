/*
 * Reads an XML configuration into a Configuration object using a SAX parser. The path-based load
 * looks the name up as a classpath resource and then on disk, and hands the stream to the
 * stream-based load. That method builds the parser, registers this object as its error handler,
 * parses through a ConfigLoaderContext and returns that context's result. The context is held in a
 * field only for the length of one parse, so the error callbacks can report the parser's location.
 * Failures in the path-based load end the process with status -1, while the stream-based load
 * throws RuntimeException instead.
 */
package frc.emul.config;

import frc.emul.config.handler.ConfigLoaderContext;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

public class ConfigLoader implements ErrorHandler {

	/**
	 * A relative path, so load(String) would resolve it first as a classpath resource and then
	 * against the process working directory.
	 */
	public static final String CONF_FILENAME = "data/configuration.xml";
	

	/**
	 * Set only while load(InputStream, String) runs and cleared in its finally block;
	 * appendLocation reads it from inside the parser's error callbacks.
	 */
	private ConfigLoaderContext ctx;
	

	/**
	 * On any failure it prints a message and calls System.exit(-1) instead of returning to the
	 * caller.
	 */
	public final Configuration load(final String filename) {
		if (filename == null || filename.length() == 0) {
			System.err.println("*** Error : no configuration filename provided, aborting!");
			System.exit(-1);
		}

		InputStream stream = null;
		try {
			// look on the classpath first, then fall back to the file system
			try {
				// getResourceAsStream yields null when no resource matches, and any exception here
				// is ignored, so both cases fall through to the file lookup below.
				stream = Thread.currentThread().getContextClassLoader().getResourceAsStream(filename);
			} catch (Exception e) {}

			try {
				if (stream == null) {
					// A missing file throws; that exception is swallowed and leaves stream null,
					// which the check below catches.
					stream = new FileInputStream(filename);
				}
			} catch (Exception e) {}

			if (stream == null) {
				System.err.println(new StringBuilder("*** Error while opening configuration file [").append(filename).append("], aborting!").toString());
				System.exit(-1);
			}
			
			// The stream overload closes the stream itself and turns every failure into a
			// RuntimeException, which lands in the catch below.
			return load(stream, filename);
			
		} catch (Exception e) {
			System.err.println(new StringBuilder("*** Error while loading configuration file [").append(filename).append("], aborting!").toString());
			e.printStackTrace(System.err);
			System.exit(-1);
			
			// System.exit does not return normally, but Java still requires a return statement on
			// this path.
			return null;
			
		} finally {
			try {
				if (stream != null) {
					stream.close();
				}
			} catch (final Exception ex) {}
		}
	}

	
	/**
	 * Synchronized because ctx is a single instance field; two concurrent parses on one loader
	 * would overwrite each other's context.
	 */
	public final synchronized Configuration load(final InputStream is, final String filename) {
		XMLReader xr = null;
		
		try {
			final SAXParserFactory xmlFactory = SAXParserFactory.newInstance();
			// do not resolve external entities
			xmlFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			
			final SAXParser saxp = xmlFactory.newSAXParser();
			xr = saxp.getXMLReader();
			
			// ctx is assigned before parsing starts, so the error callbacks that call
			// appendLocation find it non-null.
			ctx = new ConfigLoaderContext(xr, filename);
			xr.setErrorHandler(this);
			
			final InputSource source = openInputSource(is);
			// Warnings and recoverable errors are only logged and parsing continues; fatalError
			// throws, which ends the parse and reaches the catch below.
			xr.parse(source);
			
			return ctx.getConfiguration();
			
		} catch (final Throwable t) {
			// A null reader means the failure came from creating the factory, setting its features
			// or building the parser, before any input was read.
			if (xr == null) {
				throw new RuntimeException("Failed to instanciate an XML reader for the configuration loader.", t);
			} else {
				throw new RuntimeException("Failed to load the XML configuration file", t);  
			}
			
		} finally {
			// Cleared on every exit, success or failure, so neither the context nor its parser is
			// kept after the call.
			ctx = null;
			
			try {
				// Closes the caller's stream on every path, so callers must not reuse it
				// afterwards.
				is.close();
			} catch (final Exception ex) {}
		}
	}
	
	
	/**
	 * warning and error both log and then return normally, which lets the SAX parser continue past
	 * the problem.
	 */
	@Override
	public void warning(SAXParseException e) {
		System.err.println(new StringBuilder("*** ").append(appendLocation("Configuration file parsing warning")).toString());
		e.printStackTrace(System.err);
	}

	@Override
	public void error(SAXParseException e) {
		System.err.println(new StringBuilder("*** ").append(appendLocation("Configuration file parsing error")).toString());
		e.printStackTrace(System.err);
	}
	
	/**
	 * Throws RuntimeException rather than SAXException; it propagates out of parse and is wrapped
	 * by load as a load failure.
	 */
	@Override
	public void fatalError(SAXParseException e) throws SAXException {
			System.err.println(new StringBuilder("*** ").append(appendLocation("FATAL ERROR during configuration file parsing")).toString());
			e.printStackTrace(System.err);
			throw new RuntimeException("Configuration file parsing fatal error");
	}

	
	private final String appendLocation(final String errMsg) {
		final Locator l = ctx.getLocator();
		if (l == null) {
			return new StringBuilder(errMsg).append(" at undefined location.").toString();
			
		} else {
			return new StringBuilder(errMsg).append(" at line ").append(l.getLineNumber()).append(", column ").append(l.getColumnNumber()).append(".").toString();
		}
	}
	
	
	

    /**
     * Only wraps the stream: it reads nothing and does not close it, and the UTF-8 setting is
     * passed to the parser as the byte stream's encoding.
     */
    public static final InputSource openInputSource(final InputStream in) throws IOException {
        final InputSource src = new InputSource();
        src.setEncoding("UTF-8");
        src.setByteStream(in);
        
        return src;
    }

}
