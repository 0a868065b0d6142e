/*
 * Handles the categories section and creates a CLHCategory for each category element. pushed
 * resets the configuration's default-category index to 0, so the first category stays selected
 * when no category matches the "default" id. That id is kept in defaultID for the children to
 * compare against; if the attribute is missing it is null and no category is flagged.
 */
package frc.emul.config.handler;

import org.xml.sax.Attributes;

/**
 * Categories 
 */
public class CLHCategories extends ConfigLoaderHandler {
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
	public CLHCategories(CLHConfiguration parent) {
		super(parent);
	}

    // ******************************************************************
    // Parsing
    // ******************************************************************

	@Override
	public void pushed(Attributes att) {
        // Resets the categories index
        getConfig().categoryIdx = 0;
        
        // Gets the properties default ID
        defaultID = att.getValue("default"); 
	}
	
	/**
	 * Names are matched case-sensitively; anything other than "category" is handed to the base
	 * class.
	 */
	@Override
	public ConfigLoaderHandler getChildHandler(String qName, Attributes att) {
        // Children handlers
        if (qName.equals("category"))
        	return new CLHCategory(this);
        else
        	return super.getChildHandler(qName, att);
	}
}
