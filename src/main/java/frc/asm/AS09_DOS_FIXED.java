package frc.asm;

import frc.asm.api.IAsmFeedback;
import frc.emul.util.Utils;

import java.io.File;
import java.io.IOException;

/**
 * AS09 assembler wrapper; the ROM is written to a temporary file through the "-o" option,
 * then copied to the output file.
 */
public class AS09_DOS_FIXED extends ExecASM
{
	@Override
	public final String getName()
	{
		return "AS09 version 1.41 (for MSDOS)";
	}
	
	@Override
	protected boolean setup(AsmOptions options, IAsmFeedback feedback)
	{
		try
		{
			// Unique name in the source folder, because the assembler runs there and receives only
			// the file name.
			binary = Utils.getUniqueFile(options.getSourcesDir(), "ParaJVE", ".ROM"); // supply temporary file where the assembler will place it's output
			return true;
		}
		catch (Exception e)
		{
			feedback.getErrorStream().println("*** Failed to setup AS09 assembly");
			e.printStackTrace(feedback.getErrorStream());
			return false;
		}
	}
	
	@Override
	protected boolean cleanup(AsmOptions options, IAsmFeedback feedback, boolean result)
	{
		if (result)
		{
			// Success must now also require that the ROM was produced and copied.
			result = false;
		
			if (binary != null && binary.isFile())
			{
				try
				{
					// Now move the temporary binary to it's final destination
					File target = options.getOutputFile();
					Utils.copy(binary, target);
					// The copied ROM is also removed when the JVM exits.
					target.deleteOnExit();
					result = true;
				}
				catch (Exception e)
				{
					feedback.getErrorStream().println("*** Failed to copy assembled ROM to target file");
					e.printStackTrace(feedback.getErrorStream());
				}
			}
		}
		
		// The temporary file is removed in all cases; if deleting it fails now, it is removed at
		// exit.
		if (binary != null && binary.isFile())
		{
			// Delete temporary binary.
			if (!binary.delete())
				binary.deleteOnExit();

			binary = null;
		}
	
		return result;
	}
	
	@Override
	public final String getGenericErrorMessage(int errc)
	{
		String errmsg = null;
	
		// Exit codes of the assembler process; -1 is also what exec() returns after killing a
		// timed-out process.
		switch (errc)
		{
			case   0 : errmsg = "Source file assembled without error"; break;
			case   1 : errmsg = "Incorrect parameter specified on the commandline"; break;
			case   2 : errmsg = "Unable to open input or output file"; break;
			case   3 : errmsg = "Assembly error(s)"; break;
			case   4 : errmsg = "No memory could be allocated"; break;
			case  -1 : errmsg = "User aborted"; break;
			default  : errmsg = "Unknown error code ("+errc+")";
		}
	
		return errmsg;
	}
	
	/**
	 * Runs bin/as09.exe on the source file, discarding the listing (-lnul)
	 * and writing the ROM to the temporary binary file (-o).
	 */
	@Override
	protected String[] getExecCommand(AsmOptions options) throws IOException
	{
		return new String[]
		             {
					    "bin/as09.exe", // software path
					    "-iq",
					    "-lnul",
					    "-o"+binary.getName(),
					    options.getSourceFile().getName()
		             };
	}

	private File binary;
}
