/*
 * Handles the authors section and creates a CLHAuthor for each author element. pushed resets the
 * configuration's default-author index to 0, so the first author stays selected when no author
 * matches the "default" id. That id is kept in defaultID for the children to compare against; if
 * the attribute is missing it is null and no author is flagged.
 */
package frc.emul.config.handler;

import org.xml.sax.Attributes;

/**
 * Authors 
 */
public class CLHAuthors extends ConfigLoaderHandler {
    // ******************************************************************
    // Properties
    // ******************************************************************
    String defaultID;
    
    // ******************************************************************
    // Constructors
    // ******************************************************************
    
	/**
	 * Constructor
	 * @param parent
	 */
	public CLHAuthors(CLHConfiguration parent) {
		super(parent);
	}

    // ******************************************************************
    // Parsing
    // ******************************************************************

	@Override
	public void pushed(Attributes att) {
        // Resets the authors index
        getConfig().authorIdx = 0;
        
        // Gets the properties default ID
        defaultID = att.getValue("default"); 
	}
	
	/**
	 * Names are matched case-sensitively; anything other than "author" is handed to the base
	 * class.
	 */
	@Override
	public ConfigLoaderHandler getChildHandler(String qName, Attributes att) {
        // Children handlers
        if (qName.equals("author"))
        	return new CLHAuthor(this);
        else
        	return super.getChildHandler(qName, att);
	}
}
