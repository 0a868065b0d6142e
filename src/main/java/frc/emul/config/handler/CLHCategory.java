/*
 * Builds one CfgItemCategory from a category element and appends it to the configuration's
 * category list. It rejects a missing id or name, and any id that an earlier category already
 * uses. The parent CLHCategories supplies the section's default id, which decides which category
 * is flagged as default and where the configuration's category index points.
 */
package frc.emul.config.handler;

import frc.emul.config.Configuration;
import frc.emul.config.data.CfgItemCategory;

import java.util.List;

import org.xml.sax.Attributes;

/**
 * Category
 */
public class CLHCategory extends ConfigLoaderHandler {
    // ******************************************************************
    // Constructors
    // ******************************************************************
    
	/**
	 * Constructor
	 * @param parent
	 */
	public CLHCategory(CLHCategories parent) {
		super(parent);
	}

    // ******************************************************************
    // Parsing
    // ******************************************************************

	@Override
	public void pushed(Attributes att) {
        // Shortcuts
        Configuration cfg = getConfig();
        List<CfgItemCategory> categories = cfg.categories;
        CfgItemCategory item = new CfgItemCategory();
        
        // Gets the properties
        item.id = att.getValue("id");
        item.name = att.getValue("name");
        if (item.id == null)
        	throw new RuntimeException("Empty category ID");
        if (item.name == null)
        	throw new RuntimeException("Empty category name");
        // The lookup only sees categories added before this one, so a repeated id throws on its
        // second occurrence.
        if (cfg.getCategory(item.id) != null)
        	throw new RuntimeException("Duplicate category ID \""+item.id+"\"");
        
        // Adds the item
        if (item.id.equals(((CLHCategories)getParent()).defaultID)) {
        	// size() before the add is the new item's position: a default category that is first
        	// in the list gives index 0.
        	cfg.categoryIdx = categories.size();
        	item.isDefault = true;
        }
        categories.add(item);
	}
}
