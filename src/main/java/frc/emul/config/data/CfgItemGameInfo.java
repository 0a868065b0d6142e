package frc.emul.config.data;

/**
 * Represents an game-information item configuration used in the applications configuration.
 * This class only keeps track of settings saved to disk.
 */
public class CfgItemGameInfo
{
	// Author or null if none.
	public CfgItemAuthor	author;

	// Category or null if none.
	public CfgItemCategory	category;

	// Date of game ROM elaboration.
	public String			date;
	// Version and optional build.
	public String			version;

	// Full path to game's optional picture.
	public String			picPath;
	// Full path to game's optional documentation file.
	public String			docPath;
	// Optional game's comments.
	public String			comments;

	/**
	 * True if any text field is non-empty, or if the author or category is set and is not a
	 * default one. Text made only of whitespace still counts as information.
	 */
	public boolean hasInfo()
	{
		if (((date != null) && (date.length() > 0)) || ((version != null) && (version.length() > 0))
				|| ((docPath != null) && (docPath.length() > 0))
				|| ((picPath != null) && (picPath.length() > 0)) || ((comments != null) && (comments.length() > 0))
				|| ((author != null) && !author.isDefault)
				|| ((category != null) && !category.isDefault)) {
			return true;
		}
		return false;
	}
}
