/*
 * Base SAX handler for the configuration loader and, used as is, the shared skip handler. Each
 * start tag asks the current handler's getChildHandler for a child and pushes it on the context;
 * each end tag pops, so events go to the handler of the innermost open element. Subclasses hook in
 * through pushed, poped and getChildHandler, while the static helpers read attributes with
 * defaults and clamping and build ids unique within a list.
 */
package frc.emul.config.handler;

import frc.emul.config.ConfigConstants;
import frc.emul.config.Configuration;
import frc.emul.config.data.IUnique;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

class ConfigLoaderHandler implements ContentHandler, ConfigConstants {
	private final ConfigLoaderHandler parent;
	private final ConfigLoaderContext ctx;

	public ConfigLoaderHandler(ConfigLoaderContext ctx) {
		super();
		this.parent = null;
		this.ctx = ctx;
	}

	public ConfigLoaderHandler(ConfigLoaderHandler parent) {
		super();
		this.parent = parent;
		this.ctx = parent.getContext();
	}

	// ============================================================
	// <editor-fold defaultstate="collapsed" desc="accessors">

	public void pushed(Attributes attrs) { }

	/**
	 * Runs after the context has removed this handler from the stack.
	 */
	public void poped() { }

	public ConfigLoaderHandler getParent() {
		return parent;
	}

	public ConfigLoaderContext getContext() {
		return ctx;
	}

	public Configuration getConfig() {
		return ctx.getConfiguration();
	}

	/**
	 * The skip handler answers its own children with itself, so a whole unknown subtree is
	 * ignored.
	 */
	public ConfigLoaderHandler getChildHandler(String name, Attributes atts) {
		return ctx.getDefaultHandler();
	}

	// </editor-fold>

	// ============================================================
	// <editor-fold defaultstate="collapsed" desc="interface implementation">

	@Override
	public void setDocumentLocator(Locator locator) {
		ctx.setLocator(locator);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// An end tag arrives at the handler of the element being closed, so the pop removes
		// exactly that handler.
		ctx.pop();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		// The child gets the element's attributes in pushed before it receives any events.
		ctx.push(getChildHandler(qName, atts), atts);
	}

	// <editor-fold defaultstate="collapsed" desc="unimportant">
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException { }

	@Override
	public void endDocument() throws SAXException { }

	@Override
	public void endPrefixMapping(String prefix) throws SAXException { }

	@Override
	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException { }

	@Override
	public void processingInstruction(String target, String data) throws SAXException { }

	@Override
	public void skippedEntity(String name) throws SAXException { }

	@Override
	public void startDocument() throws SAXException { }

	@Override
	public void startPrefixMapping(String prefix, String uri) throws SAXException {	}
	// </editor-fold>
	// </editor-fold>

	// ============================================================
	// <editor-fold defaultstate="collapsed" desc="util methods">

	public static String makeUniqueID(String id, List<?> set) {
		// With SYSROM and SYSROM_1 taken, this tries SYSROM_1 then SYSROM_2 and returns SYSROM_2;
		// a free id is returned unchanged.
		if(!isUniqueID(id, set)){
			String base = id+"_";
			int idx = 1;
			while (!isUniqueID(base+idx, set)) {
				idx++;
			}
			id = (base +idx);
		}
		return id;
	}

	public static boolean isUniqueID(String id, List<?> items) {
		// Items that are not IUnique never collide; an empty list makes every id unique.
		for (int i = items.size(); i-->0; ) {
			Object item = items.get(i);
			if (item instanceof IUnique && id.equals(((IUnique) item).getID())) {
				return false;
			}
		}
		return true;
	}

	public static String getAttribute(Attributes atts, String name, String defaultValue) {
		String attr = atts.getValue(name);
		// Only an absent attribute yields the default; an empty value is returned as is.
		return attr == null ? defaultValue : attr;
	}

	public static float getAttribute(Attributes atts, String name, float defaultValue) throws NumberFormatException {
		// Unlike the loaders, a missing or unparsable value throws here, and the default works as
		// a lower bound rather than a fallback.
		return Math.max(defaultValue, Float.parseFloat(atts.getValue(name)));
	}

	// <editor-fold defaultstate="collapsed" desc="numeric">
	public static int loadInt(Attributes atts, String name, int defaultVal) {
		try {
			String attr = getAttribute(atts, name, null);
			// A missing attribute and one that fails to parse both give defaultVal.
			return attr != null ? Integer.parseInt(attr) : defaultVal;
		} catch (NumberFormatException e) {
			return defaultVal;
		}
	}
	public static int loadInt(Attributes atts, String name, int defaultVal, int min, int max) {
		// The default is clamped too: a default of 5 with min 10 gives 10.
		return Math.min(max, Math.max(min, loadInt(atts, name, defaultVal)));
	}

	public static long loadLong(Attributes atts, String name, long defaultVal) {
		try {
			String attr = getAttribute(atts, name, null);
			return attr != null ? Long.parseLong(attr) : defaultVal;
		} catch (NumberFormatException e) {
			return defaultVal;
		}
	}
	public static long loadLong(Attributes atts, String name, long defaultVal, long min, long max) {
		return Math.min(max, Math.max(min, loadLong(atts, name, defaultVal)));
	}

	public static float loadFloat(Attributes atts, String name, float defaultVal) {
		try {
			String attr = getAttribute(atts, name, null);
			return attr != null ? Float.parseFloat(attr) : defaultVal;
		} catch (NumberFormatException e) {
			return defaultVal;
		}
	}
	public static float loadFloat(Attributes atts, String name, float defaultVal, float min, float max) {
		return Math.min(max, Math.max(min, loadFloat(atts, name, defaultVal)));
	}
	public static Float loadFloat(Attributes atts, String name, float min, float max) {
		assert min != Float.MIN_VALUE;
		// Float.MIN_VALUE marks absence: if min is at most that value, the sentinel survives the
		// clamp and null results; a larger min turns absence into min.
		float val = loadFloat(atts, name, Float.MIN_VALUE, min, max);
		return Float.MIN_VALUE == val ? null : new Float(val);
	}

	public static boolean loadBool(Attributes atts, String name, boolean defaultVal) {
		String attr = getAttribute(atts, name, null);
		// Any present value other than true, ignoring case, gives false.
		return attr == null ? defaultVal : attr.equalsIgnoreCase("true");
	}
	// </editor-fold>

	// </editor-fold>
}
