package frc.emul.api;

/**
 * R/O memory API.
 */
public interface IReadOnlyMemory {

	/**
	 * @return a signed 8-bit value from memory.
	 * 
	 * @param addr address to read from.
	 */
	public int readS8( int addr );

	/**
	 * @return an unsigned 8-bit value from memory.
	 * 
	 * @param addr address to read from.
	 */
	public int readU8( int addr );

	/**
	 * @return a signed 16-bit value from memory.
	 * 
	 * @param addr address to read from.
	 */
	public int readS16( int addr );

	/**
	 * @return an unsigned 16-bit value from memory.
	 * 
	 * @param addr address to read from.
	 */
	public int readU16( int addr );

	/**
	 * Check the validity of an address range.
	 * 
	 * @param addr address to check start from.
	 * @param len length of range to check.
	 */
	public boolean isValidArea( int addr, int len );

	/**
	 * Check if the entire range described by the given parameters is accessible as a reading operation.
	 * 
	 * @param addr address to check start from.
	 * @param len length of range to check.
	 */
	public boolean canRead( int addr, int len );

	/**
	 * Check if the entire range described by the given parameters is executable.
	 * 
	 * @param addr address to check start from.
	 * @param len length of range to check.
	 */
	public boolean canExecute( int addr, int len );

	/**
	 * Get total memory length.
	 */
	public int getSize();

	/**
	 * Get first logical address.
	 */
	public int getFirstAddress();

	/**
	 * Get last logical address (inclusive).
	 */
	public int getLastAddress();
}
