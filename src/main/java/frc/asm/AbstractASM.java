package frc.asm;

import frc.asm.api.IAsmFeedback;
import frc.asm.api.IAsmOptions;
import frc.asm.api.IAssembler;

import java.io.File;

import javax.swing.JComponent;

/**
 * Runs an assembler in the background and waits for it to signal completion through completed(),
 * or for the timeout.
 */
public abstract class AbstractASM implements IAssembler
{
	/**
	 * Must start the work asynchronously and end by calling completed(); assembleImpl waits on the
	 * lock while it runs.
	 */
	protected abstract void process();

	@Override
	public abstract void abort();

	/**
	 * Called before the assembly process.
	 * Default behavior : does nothing, returns true.
	 */
	protected boolean setup(AsmOptions options, IAsmFeedback feedback) { return true; }
	/**
	 * Called after the assembly process, with its result.
	 * Default behavior : does nothing, returns the <code>result</code> parameter value.
	 */
	protected boolean cleanup(AsmOptions options, IAsmFeedback feedback, boolean result) { return result; }
	
	/**
	 * Creates and returns an empty instance of an option object.
	 * Default behavior : returns a new <code>AsmOptions</code>.
	 */
	protected AsmOptions instanciateOptions() { return new AsmOptions(); }

	/**
	 * Returns the maximum processing time allowed for this assembler, in milliseconds.
	 * Default value : the processing timeout of the options.
	 */
	protected long getProcessingTimeout(AsmOptions options)
	{
		return options.getProcessingTimeout();
	}

	/**
	 * Prepare the built-in options object.
	 * This method may be overriden in order to set additional options.
	 * Default implementation does nothing.
	 */
	protected void prepareOptions(JComponent parent) {}

	/**
	 * Creates the options for the given source file.
	 * @param sourcesFile the input file that will be processed.
	 * @param parent passed to <code>prepareOptions()</code>.
	 */
	@Override
	public IAsmOptions getOptions(File sourcesFile, JComponent parent)
	{
		AsmOptions options = instanciateOptions();

		options.setSourceFile(sourcesFile);

		// Called with parent only; subclasses change their own options through the field or by
		// overriding instanciateOptions().
		prepareOptions(parent); // this may be overriden by subclasses

		return options;
	}

	/**
	 * The entry point for the assembling process.
	 */
	@Override
	public synchronized boolean assemble(IAsmOptions options, IAsmFeedback frame)
	{
		boolean result = false;
	
		if (frame == null)
			frame = new FeedbackAdapter(); // fall back to standard streams

		this.options = (AsmOptions) options;

		try
		{
			if (setup(this.options, frame))
				result = assembleImpl(this.options, frame);
		}
		catch (Throwable t)
		{
			// Cleanup runs on failure as well so temporary files are removed before the throwable
			// is rethrown.
			cleanup(this.options, frame, result);
			throw t;
		}

		return cleanup(this.options, frame, result);
	}

	/**
	 * Runs the process and waits for its completion or timeout.
	 */
	protected boolean assembleImpl(AsmOptions options, IAsmFeedback frame)
	{
		feedback = frame; // save it
		success  = false;

		// The lock is held from process() through wait() so a completed() call from the worker
		// cannot happen before the wait begins.
		synchronized (COMPLETION)
		{
			completed = false;
	
			try
			{
				process();

				// Wait until exec completed or time is out
				try
				{
					// wait() releases the lock; it may also wake early or spuriously, and
					// completed is checked afterwards.
					COMPLETION.wait(getProcessingTimeout(options));
				}
				catch (InterruptedException e) {}

				if (!completed)
				{
					// Marked as failed before abort(), so a late call from the worker has no
					// effect.
					completed(false);
					
					frame.getErrorStream().println("*** Processing timeout, aborting...");
					abort();
				}
			}
			catch (Exception e)
			{
				frame.getErrorStream().println("*** Error while building source, aborting...");
				
				if (!completed)
				{
					completed(false);
					abort();
				}
			}
			finally
			{
				frame.completed(completed && success);
			}
		}

		return success;
	}

	/**
	 * Only the first call counts; later calls, including after a timeout, are ignored.
	 */
	protected final void completed(boolean success)
	{
		synchronized (COMPLETION)
		{
			if (!completed)
			{
				this.success = success;
				completed    = true;
				COMPLETION.notifyAll();
			}
		}
	}

	private Object COMPLETION = new Object();
	private volatile boolean success;
	private volatile boolean completed;

	protected IAsmFeedback feedback;
	protected AsmOptions options;
}
