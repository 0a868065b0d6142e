package frc.asm;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Assembler run as an external process; its exit code 0 means success.
 */
public abstract class ExecASM extends AbstractASM
{
	/**
	 * Returns a message telling what a given error code means.
	 */
	public abstract String getGenericErrorMessage(int errc);
	
	/**
	 * Calls the assembler by executing the command line provided by this method.
	 * The command line argument must include the executable.
	 */
	protected abstract String[] getExecCommand(AsmOptions options) throws Exception;

	@Override
	protected final void process()
	{
		worker = new Thread("AS09 assembler")
		{
			@Override
			public void run()
			{
				boolean result = false;

				try
				{
					int errc = exec(options);
					result = errc == 0;

					if (result)
						feedback.getOutputStream().println("--- BUILDER COMPLETED SUCCESSFULLY");
					else
						feedback.getOutputStream().println("*** BUILDER ENDED WITH ERROR #"+errc+" : "+getGenericErrorMessage(errc));
				}
				catch (Exception e)
				{
					feedback.getErrorStream().println("*** Error while invoking AS09 assembler :");
					e.printStackTrace(feedback.getErrorStream());
				}
				finally
				{
					// After an abort the waiting thread has already recorded the failure, so the
					// worker does not report.
					if (!abort)
						completed(result);
				}
			}
		};

		abort = false;
		worker.start();
	}

	@Override
	public final void abort()
	{
		abort = true;

		if (worker != null && worker.isAlive())
		{
			// join() is also synchronized on the worker thread object, so it waits up to 4
			// seconds.
			synchronized (worker)
			{
				worker.interrupt();

				// Wait for the worker to end.
				try
				{
					worker.join(4000);
				}
				catch (InterruptedException e) {}
			}
		}
	}

	/**
	 * Allows to specify the directory where the assembler will start execution.
	 * The default implementation returns the parent of the source file.
	 */
	protected File getExecDir(AsmOptions options) throws IOException
	{
		return options.getSourceFile().getCanonicalFile().getParentFile();
	}

	private final int exec(AsmOptions options) throws Exception
	{
		// Command line
		String command[] = getExecCommand(options);
		File path = getExecDir(options);

		// Execute it
        PrintStream out = feedback.getOutputStream();
		out.println("EXEC. FOLDER = ["+path.getPath()+"]");
		out.println("COMMAND LINE = "+command.length+" arguments:");
		for (int a=0; a<command.length; a++)
			out.println("  #"+(a+1)+"\t = ["+command[a]+"]");

		Process p = Runtime.getRuntime().exec(command, null, path);

		// Redirect ouput
        StreamRedirector procStdout = new StreamRedirector(p.getInputStream(),  feedback.getOutputStream());
        StreamRedirector procStderr = new StreamRedirector(p.getErrorStream(), feedback.getErrorStream());
        
        // Wait for build to terminate or for abnormal case
        int errc;
        
        while (true)
        {
            try
            {
                // An interrupt from abort() ends waitFor(); exitValue() then throws while the
                // process is still running.
                p.waitFor();
            }
            catch (InterruptedException e) {}

            try
            {
                errc = p.exitValue();
                break;
            }
            catch (IllegalThreadStateException e)
            {            
            	// Only when aborting is the process killed; otherwise the loop waits again.
            	if (abort)
            	{
            		procStdout.silent();
            		procStderr.silent();
            		
            		System.err.println("*** Killing timed-out process...");
            		p.destroy();
            		errc = -1;
            		break;
            	}
            }
        }

        // The redirectors are joined only on normal completion so output is complete; after an
        // abort they were silenced.
        if (!abort)
        {
            procStdout.join();
            procStderr.join();
        }
        
        return errc;
	}

	private static final boolean dump = true;

	private volatile boolean abort;
	private Thread worker;
}
