/*
 * Copies a stream line by line to a PrintStream on a thread started by the constructor. silent()
 * drops later lines while the source is still read to its end; join() waits for that thread.
 */
package frc.asm;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

public class StreamRedirector implements Runnable
{
    private final BufferedReader in;
    private final Thread worker;
    private volatile PrintStream out;

	public StreamRedirector(InputStream source, PrintStream out)
    {
        in = new BufferedReader(new InputStreamReader(source));
        
        this.out = out;

        // Create and launch worker thread
        worker = new Thread(this);
        worker.start();
    }
    
    public final void silent()
    {
    	out = null;
    }

    public final void run()
    {
		try
		{
	        String read;
	        
			while ((read = in.readLine()) != null)
			{
				// The volatile field is read once, so a concurrent silent() cannot null it between
				// the check and println.
				PrintStream out = this.out;
				
				if (out != null)
					out.println(read);
			}
			
			try
			{
				in.close();
			}
			catch(Exception e) {}
		}
		catch(IOException e)
		{
			throw new RuntimeException("I/O Error when redirecting stream:", e);
		}
    }
    
    public final void join() throws InterruptedException
    {
    	worker.join();
    }
}
