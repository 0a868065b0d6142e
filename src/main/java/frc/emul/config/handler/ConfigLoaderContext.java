/*
 * Drives SAX parsing of a configuration file with a stack of handlers, one per open element. Each
 * start tag pushes a handler chosen by the current one and makes it the reader's content handler;
 * each end tag pops it and restores the one below. All handlers share the one Configuration made
 * here.
 */
package frc.emul.config.handler;

import frc.emul.config.Configuration;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.XMLReader;

public class ConfigLoaderContext {

	private final XMLReader reader;
	private final Configuration conf;
	private final List<ConfigLoaderHandler> handlers;
	private final ConfigLoaderHandler skipHandler;
	private Locator locator;

	public ConfigLoaderContext(XMLReader reader, String filename) {
		super();
		this.conf = new Configuration();
		conf.filename = filename;
		this.reader = reader;
		this.handlers  	= new ArrayList<ConfigLoaderHandler>();
		// One shared skip handler serves every unknown element and can sit on the stack several
		// times at once.
		this.skipHandler= new ConfigLoaderHandler(this);
		// The root goes in with null attributes and stays at index 0 while tags balance.
		this.push(new CLHRoot(this), null);
	}

	// ============================================================
	// <editor-fold defaultstate="collapsed" desc="accessors">

	public void setLocator(Locator locator) {
		this.locator = locator;
	}

	public Configuration getConfiguration() {
		return conf;
	}

	public Locator getLocator(){
		return locator;
	}

	public ConfigLoaderHandler getRootHandler(){
		return handlers.get(0);
	}

	public ConfigLoaderHandler getCurrentHandler() {
		return handlers.get(handlers.size()-1);
	}

	public ConfigLoaderHandler getDefaultHandler() {
		return skipHandler;
	}

	public int getLevel() {
		return handlers.size();
	}

	// </editor-fold>

	// ============================================================
	// <editor-fold defaultstate="collapsed" desc="push & pop methods">

	public void push(ConfigLoaderHandler cfh, Attributes atts) {
		// pushed runs before the handler joins the stack, so getCurrentHandler called there still
		// returns the parent.
		cfh.pushed(atts);
		this.handlers.add(cfh);
		reader.setContentHandler(cfh);
	}

	public void pop() {
		int n = this.handlers.size();
		this.handlers.remove(n-1).poped();
		// Index n-2 is the new top because the list is already one shorter; this needs at least
		// two handlers on the stack.
		reader.setContentHandler(this.handlers.get(n-2));
	}

	// </editor-fold>

	// ============================================================
	// <editor-fold defaultstate="collapsed" desc="inner/debug util">

	protected void dump(String name, boolean start) {
		for (int n=getLevel(); n-->0; ) {
			System.out.print("  ");
		}
		if (start) {
			String cn = getCurrentHandler().getClass().getName();
			cn = cn.substring(cn.lastIndexOf('.')+1);
			if (cn.equals("ConfigLoaderHandler")) {
				cn = "???";
			}
			System.out.println("<"+name+">"+"          \t"+cn);
		} else {
			System.out.println("</"+name+">");
		}
	}

	// </editor-fold>
}
