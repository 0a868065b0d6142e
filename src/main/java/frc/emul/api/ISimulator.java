package frc.emul.api;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Standardisation API for CPU emulation.
 * 
 * @see #setLineIRQ( boolean )
 * @see #execute( IInstruction )
 * @see Execution
 */
public interface ISimulator {

	/**
	 * Return code: normal behavior.
	 */
	public static final int EXEC_NORMAL = 0;

	/**
	 * Return code: illegal instruction or operand.
	 */
	public static final int EXEC_ILLEGAL = 1;

	/**
	 * Return code: CPU is in the NMI state.
	 */
	public static final int EXEC_NMI = 2;

	/**
	 * Return code: CPU is in the FIRQ state.
	 */
	public static final int EXEC_FIRQ = 3;

	/**
	 * Return code: CPU is in the IRQ state.
	 */
	public static final int EXEC_IRQ = 4;

	/**
	 * Return code: CPU is in the RESET state.
	 */
	public static final int EXEC_RESET = 5;

	/**
	 * Return code: CPU is in the SYNC state.
	 */
	public static final int EXEC_SYNC = 6;

	/**
	 * Return code: CPU is in the CWAI state.
	 */
	public static final int EXEC_CWAI = 7;

	/**
	 * Save CPU status to a given output stream.
	 * 
	 * @param os output stream to write CPU state to.
	 * @param allDevices save all devices registers.
	 */
	public boolean save( DataOutputStream os, boolean allDevices ) throws IOException;

	/**
	 * Load CPU status from a given input stream.
	 * 
	 * @param is input stream to read CPU state from.
	 * @param allDevices load all devices registers.
	 */
	public boolean load( DataInputStream is, boolean allDevices ) throws IOException;

	/**
	 * Initialise the simulator.
	 * 
	 * @param mapper symbol binder.
	 */
	public void initialise( IAddressBinder mapper );

	/**
	 * Clear pending states.
	 * 
	 * @see #setLineNMI( boolean )
	 * @see #setLineFIRQ( boolean )
	 * @see #setLineIRQ( boolean )
	 * @see #setLineRESET( boolean )
	 */
	public void clearPendingStates();

	/**
	 * Set/clear line named NMI (Non-Maskable Interrupt Request).
	 * 
	 * @param newValue value the line is selected to be changed to.
	 */
	public void setLineNMI( boolean newValue );

	/**
	 * Set/clear line named FIRQ (Fast Interrupt Request).
	 * 
	 * @param newValue value the line is selected to be changed to.
	 */
	public void setLineFIRQ( boolean newValue );

	/**
	 * Set/clear line named IRQ (Interrupt Request).
	 * 
	 * @param newValue value the line is selected to be changed to.
	 */
	public void setLineIRQ( boolean newValue );

	/**
	 * Set/clear line named RESET.
	 * 
	 * @param newValue value the line is selected to be changed to.
	 */
	public void setLineRESET( boolean newValue );

	/**
	 * Reset CPU.
	 */
	public void reset();

	/**
	 * Execute the given instruction decoded by the simulated CPU.
	 */
	public Execution execute( IInstruction decoded );

	/**
	 * Get the last exception.
	 */
	public Exception getLastError();
}
