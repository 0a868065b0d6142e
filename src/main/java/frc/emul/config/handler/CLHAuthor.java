/*
 * Builds one CfgItemAuthor from an author element and appends it to the configuration's author
 * list. It rejects a missing id or name, and any id that an earlier author already uses. The
 * parent CLHAuthors supplies the section's default id, which decides which author is flagged as
 * default and where the configuration's author index points.
 */
package frc.emul.config.handler;

import frc.emul.config.Configuration;
import frc.emul.config.data.CfgItemAuthor;

import java.util.List;

import org.xml.sax.Attributes;

/**
 * Author
 */
public class CLHAuthor extends ConfigLoaderHandler {
    // ******************************************************************
    // Constructors
    // ******************************************************************
    
	/**
	 * Constructor
	 * @param parent
	 */
	public CLHAuthor(CLHAuthors parent) {
		super(parent);
	}

    // ******************************************************************
    // Parsing
    // ******************************************************************

	@Override
	public void pushed(Attributes att) {
        // Shortcuts
        Configuration cfg = getConfig();
        List<CfgItemAuthor> authors = cfg.authors;
        CfgItemAuthor item = new CfgItemAuthor();
        
        // Gets the properties
        item.id = att.getValue("id");
        item.name = att.getValue("name");
        item.url = att.getValue("url");
        if (item.id == null)
        	throw new RuntimeException("Empty author ID");
        if (item.name == null)
        	throw new RuntimeException("Empty author name");
        // The lookup only sees authors added before this one, so the first author with a given id
        // wins and any later copy throws.
        if (cfg.getAuthor(item.id) != null)
        	throw new RuntimeException("Duplicate author ID \""+item.id+"\"");
        
        // Adds the item
        if (item.id.equals(((CLHAuthors)getParent()).defaultID)) {
        	// size() before the add is the new item's position: a default author that is third in
        	// the list gives index 2.
        	cfg.authorIdx = authors.size();
        	item.isDefault = true;
        }
        authors.add(item);
	}
}
