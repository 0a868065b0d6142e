package frc.emul.config;

import java.io.PrintStream;

/**
 * This class is a helper to print with indentation.
 */
public class IndentedPrinter
{
	private static final String INDENT_STEP = "\t";
	private static final int INDENT_CACHE = 20;
	// Cached indentation strings, from 0 to INDENT_CACHE steps.
	private static final String[] INDENTS = new String[INDENT_CACHE + 1];
	private PrintStream out;
	private int indent;

	// Init data: fill data array
	static {
		// INDENTS[i] holds i tabs, from the empty string up to 20 tabs. The buffer is sized for
		// the longest one.
		StringBuffer str = new StringBuffer(INDENT_CACHE * INDENT_STEP.length());
		for (int i = 0; i <= INDENT_CACHE; i++) {
			INDENTS[i] = str.toString();
			str.append(INDENT_STEP);
		}
	}

	public IndentedPrinter(PrintStream out)
	{
		this.out = out;
	}

	/**
	 * Adjust the current optimized display indent. 
	 */
	public void push()
	{
		indent++;
	}

	/**
	 * Calls must pair with push(), and the level must stay at zero or above for getIndent().
	 */
	public void pop()
	{
		indent--;
	}

	/**
	 * Provide an optimized access to indentation strings.
	 * 
	 * @return The requested tabulation/spaces needd for the current indent level.
	 */
	public final String getIndent()
	{
		String ret;
		// Levels above 20 are joined from cached pieces: 45 gives 20 + 20 + 5 tabs.
		if (indent <= INDENT_CACHE) {
			ret = INDENTS[indent];
		}
		else {
			ret = INDENTS[INDENT_CACHE];
			int remaining = indent - INDENT_CACHE;
			while (remaining > 0)
			{
				int split = remaining < INDENT_CACHE ? remaining : INDENT_CACHE;
				remaining -= split;
				ret += INDENTS[split];
			}
		}
		return ret;
	}

	/**
	 * 	Write optimized display indent.
	 */
	public final void print()
	{
		out.print(getIndent());
	}

	/**
	 * Write delimiter string.
	 */
	public final void println()
	{
		// Writes only the line end, with no indentation.
		out.println();
	}

	/**
	 * 	Write optimized display indented string.
	 */
	public final void print(String string)
	{
		out.print(getIndent() + string);
	}

	/**
	 * 	Write optimized display indented string.
	 */
	public final void println(String string)
	{
		out.println(getIndent() + string);
	}

	/**
	 * 	Write optimized display indented string.
	 */
	public final void print(StringBuffer string)
	{
		out.print(getIndent() + string);
	}

	/**
	 * 	Write optimized display indented string.
	 */
	public final void println(StringBuffer string)
	{
		out.println(getIndent() + string);
	}
}
