/*
 * Feedback sink that writes to the current System.out and System.err and records the completion
 * result.
 */
package frc.asm;

import frc.asm.api.IAsmFeedback;

import java.io.PrintStream;

public class FeedbackAdapter implements IAsmFeedback
{
	@Override
	public PrintStream getOutputStream()
	{
		return System.out;
	}

	@Override
	public PrintStream getErrorStream()
	{
		return System.err;
	}

	@Override
	public void completed(boolean success)
	{
		this.success = success;
	}

	public Boolean success; // unknown at creation time
}
