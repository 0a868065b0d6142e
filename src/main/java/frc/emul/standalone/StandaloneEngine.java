package frc.emul.standalone;

import frc.emul.api.engine.IEngine;
import frc.emul.api.ui.IVectrexUI;
import frc.emul.util.Utils;
import frc.emul.vectrex.Vectrex;

import java.io.File;
import java.io.IOException;

/**
 * Engine that runs a Vectrex on its own worker thread; the system ROM must be loaded before runVM.
 */
public class StandaloneEngine implements IEngine {

	public StandaloneEngine(IVectrexUI ui) {
		this.vectrex = new Vectrex(ui);
		this.worker = new RunEngineThread(this.vectrex);
	}

	@Override
	public void loadSystemROM(File file) throws IOException {
		this.vectrex.loadSystemROM(file);
		// Set only after the load returns, so a failed load (IOException) leaves runVM refusing to
		// start.
		this.systemLoaded = true;
	}

	@Override
	public void loadCartridgeROM(File file) throws IOException {
		this.vectrex.loadCartridgeROM(file);
	}

	@Override
	public void runVM() {
		// Starting without a system ROM would execute an empty machine, so it is rejected up
		// front.
		if (!this.systemLoaded) {
			throw new IllegalStateException("System ROM is not loaded!");
		}

		this.vectrex.initialise();
		// A Thread can be started once only; a second runVM call throws
		// IllegalThreadStateException.
		this.worker.start();
	}

	/* ---------------------------------------------------------- */

	/** Vectrex instance that is executed. */
	private Vectrex vectrex;

	/** Executor thread. */
	private RunEngineThread worker;

	/** Whether the system ROM has been loaded. */
	private boolean systemLoaded;

	/** Asynchronous Vectrex executor. */
	class RunEngineThread extends Thread
	{

		/** @param core Vectrex to execute. */
		RunEngineThread(Vectrex core) {
			this.core = core;
			this.setName("ParaJVE - VM Engine");
			// Priority 4 sits just below NORM_PRIORITY (5), so the UI threads are favoured over
			// emulation.
			this.setPriority(4);
		}

		/** @return Return code of the engine thread. */
		public int getReturnCode() {
			return this.returnCode;
		}

		/** @return Whether the engine is being terminated. */
		public boolean isTerminating() {
			return this.terminating;
		}

		/**
		 * Terminate the VM triggering the thread. The function
		 * optionally waits until the thread is really finished.
		 * @param waitForEnd Wait for thread to be really ended.
		 */
		public void terminate(boolean waitForEnd) {
			// A thread that never started or already ended needs no termination.
			if(! this.isAlive())
				return;
			this.terminating = true;
			this.core.terminate();

			if(waitForEnd) {
				synchronized (this) {
					// Waits on the thread's own monitor, which the JVM notifies when the thread
					// dies, so the loop ends once run() returns.
					while(this.isAlive()) {
						try { wait(); } catch(InterruptedException e) {}
					} //while
				} //sync
			} //if
		}

		/* ---------------------------------------------------------- */

		/** Vectrex instance to execute. */
		private Vectrex core;

		/** Whether the engine is being terminated. */
		private boolean terminating;

		/** Return code of the engine thread. */
		private int returnCode;

		/** @see java.lang.Thread#run() */
		@Override
		public void run() {
			boolean execStatus = true;
			Exception e = null;

			try {
				execStatus = this.core.exec();
				// Return codes: 0 for a clean exit, -1 when exec reports failure, -2 when it
				// throws.
				this.returnCode = execStatus ? 0 : -1;
			}
			catch (Exception err) {
				e = err;
				execStatus = false;
				this.returnCode = -2;
			}

			if(! execStatus) {
				System.out.println("*** SIMULATION ENDED ON ERROR ***");
				// Dumps CPU registers and 20 stack entries to help find where emulation failed.
				Utils.dumpProc(this.core.getCPU(), false);
				Utils.dumpStack(this.core.getCPU(), 20);
				if(e != null)
					e.printStackTrace(System.out);
			}
			else
				System.out.println("*** SIMULATION ENDED SUCCESSFULLY ***");
		}

	}

}
