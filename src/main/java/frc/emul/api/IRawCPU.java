package frc.emul.api;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Raw CPU interface.
 */
public interface IRawCPU {

	/**
	 * Set memory used by this CPU.
	 * 
	 * @param raw raw memory to use for CPU operations.
	 * @param binder symbol binder.
	 */
	public void setMemory( IMemory raw, IAddressBinder binder );

	/**
	 * Get memory from this raw CPU.
	 */
	public IMemory getMemory();

	/**
	 * Get the logger used by this CPU.
	 */
	public ILogger getLogger();

	/**
	 * Get the simulator used by this CPU.
	 */
	public ISimulator getSimulator();

	/**
	 * Get current PC address.
	 */
	public int getCurrentPC();

	/**
	 * Get the number of cycles spent in runtime.
	 */
	public long getCycles();

	/**
	 * Execute current opcode at given PC and step over it.
	 * 
	 * @return the status of the execution.
	 * 
	 * @see Execution
	 */
	public Execution step();

	/**
	 * Save CPU status to a given output stream.
	 * 
	 * @param os output stream to save to.
	 * @param allDevices save all devices registers.
	 */
	public boolean save( DataOutputStream os, boolean allDevices ) throws IOException;

	/**
	 * Load CPU status from a given input stream.
	 * 
	 * @param is input stream to load from.
	 * @param allDevices load all devices registers.
	 */
	public boolean load( DataInputStream is, boolean allDevices ) throws IOException;
}
