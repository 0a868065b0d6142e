/*
 * Copies the info attributes of the game currently being built by the parent CLHGame into its
 * CfgItemGameInfo. It resolves the optional author and category ids against the items already
 * loaded into the configuration. Free-text attributes that are absent become null.
 */
package frc.emul.config.handler;

import frc.emul.config.Configuration;
import frc.emul.config.data.CfgItemGame;
import frc.emul.config.data.CfgItemGameInfo;

import org.xml.sax.Attributes;

/**
 * Game info
 */
public class CLHGameInfo extends ConfigLoaderHandler {
    // ******************************************************************
    // Constructors
    // ******************************************************************
    
	/**
	 * Constructor
	 * @param parent
	 */
	public CLHGameInfo(CLHGame parent) {
		super(parent);
	}

    // ******************************************************************
    // Parsing
    // ******************************************************************

	@Override
	public void pushed(Attributes att) {
        // Shortcuts
		Configuration cfg = getConfig();
        CfgItemGame game = ((CLHGame)getParent()).game;
        CfgItemGameInfo info = game.info;
        
        // Gets the properties
        info.picPath = att.getValue("screenshot");
        info.docPath = att.getValue("doc");
        info.date = att.getValue("date");
        info.version = att.getValue("version");
        info.comments = att.getValue("comments");
        
        // Resolve the author
        String authorID = att.getValue("author");
        // The lookup only finds authors that the authors section has already added, so that
        // section has to come before the games. An id that is not found throws, and the message
        // names the game.
        if (authorID != null) {
        	if ((info.author = cfg.getAuthor(authorID)) == null)
        		throw new RuntimeException("Unknown author id \""+authorID+"\" for game \""+game.name+"\"");
        }

        // Resolve the category
        String categoryID = att.getValue("category");
        // Categories resolve in the same way: an id must already be loaded, or the game fails to
        // parse.
        if (categoryID != null) {
        	if ((info.category = cfg.getCategory(categoryID)) == null)
        		throw new RuntimeException("Unknown category id \""+categoryID+"\" for game \""+game.name+"\"");
        }
        
	}
}
