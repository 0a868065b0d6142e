package frc.asm;

import frc.asm.api.IAsmOptions;
import frc.emul.util.Utils;

import java.io.File;
import java.io.IOException;

public class AsmOptions implements IAsmOptions
{
	/**
	 * Changing the source resets the output file, which is derived from the source name.
	 */
	protected synchronized void setSourceFile(File file)
	{
		source = file;
		output = null;
	}

	@Override
	public File getSourceFile()
	{
		return source;
	}

	public File getSourcesDir() throws IOException
	{
		// Canonicalised first, so a bare relative name still has a parent directory.
		return getSourceFile().getCanonicalFile().getParentFile();
	}

	/**
	 * The directory where the ROM will be generated.
	 */
	public File getOutputDir() throws IOException
	{
		return getOutputFile().getCanonicalFile().getParentFile();
	}

	/**
	 * Builds and returns a file located in the output directory (as returned by <code>getOutputDir()</code>),
	 * and named <code>filename</code>.
	 */
	public File buildOutputFile(String filename) throws IOException
	{
		return new File(getOutputDir(), filename);
	}

	/**
	 * Builds and returns a file located in the output directory (as returned by <code>getOutputDir()</code>),
	 * with the name of the input file and the specified extension.
	 */
	public File buildOutputFileFromExt(String ext) throws IOException
	{
		return new File(getOutputDir(), changeExtension(ext));
	}

	/**
	 * Allows the caller to set a processing timeout specific to the assembler.
	 */
	public void setProcessingTimeout(long timeout)
	{
		this.timeout = timeout;
	}

	/**
	 * Returns the processing timeout, in milliseconds (10000 unless set
	 * using <code>setProcessingTimeout()</code>).
	 */
	public long getProcessingTimeout()
	{
		return timeout;
	}

	@Override
	public synchronized File getOutputFile()
	{
		// Created lazily in the temporary folder: "demo.asm" gives "demo.bin".
		if (output == null)
			output = new File(Utils.getTempDir(), changeExtension("bin")); 

		return output;
	}

	private String changeExtension(String ext)
	{
		if (source == null)
			throw new IllegalStateException("No source file specified!");

		String name = source.getName();

		// This will give "foo" in case of "foo.ext"
		// and "xx.foo" in case of "xx.foo.ext"
		// and "noext"  in case of "noext"
		int i = name.lastIndexOf('.');
		
		// i > 0 keeps a leading-dot name such as ".hidden" whole.
		if (i > 0)
			name = name.substring(0, i);

		// A null extension returns the name without its extension.
		return ext == null ? name : name+"."+ext;
	}

	private File source; // input file
	private File output; // output file

	private long timeout = 10000;
}
