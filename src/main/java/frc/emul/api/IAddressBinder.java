package frc.emul.api;

/**
 * Address binder API. An address binder is like the traditional map of the symbols of a loaded
 * executable. It binds or associates a label to an address.
 */
public interface IAddressBinder {

	/**
	 * Bind a label to an address.
	 * 
	 * @param address address to bind (if a label is already present, it gets removed)
	 * @param label label to bind
	 */
	public void bind( int address, String label );

	/**
	 * Unbind a label from an address or release a label from a symbol.
	 * 
	 * @param address address to release.
	 */
	public void unbind( int address );

	/**
	 * Unbind a symbol from a label.
	 * 
	 * @param label label to unbind.
	 */
	public void unbind( String label );

	/**
	 * Get the label if it exists or null otherwise.
	 *  
	 * @param address address to resolve
	 * @return label or null if none associated with this address
	 */
	public String getLabel( int address );

	/**
	 * Get the address if it exists or -1 otherwise.
	 *  
	 * @param label label to resolve
	 * @return address or -1 if none associated with this label
	 */
	public int getAddress( String label );
}
