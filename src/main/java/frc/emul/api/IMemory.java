package frc.emul.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * R/W memory API.
 */
public interface IMemory extends IReadOnlyMemory {

	/**
	 * Write 8-bit value to a given address.
	 * 
	 * @param addr address to write to.
	 * @param val value to write to given address.
	 */
	public void write8( int addr, int val );

	/**
	 * Write 16-bit value to a given address.
	 * 
	 * @param addr address to write to.
	 * @param val value to write to given address.
	 */
	public void write16( int addr, int val );

	/**
	 * Check if the entire range described by the given parameters is available to writing operations.
	 * 
	 * @param addr address to check start from.
	 * @param len length of range to check.
	 */
	public boolean canWrite( int addr, int len );

	/**
	 * Fill all memory with a given byte.
	 * 
	 * @param value value to set all memory to.
	 */
	public void fill( byte value );

	/**
	 * Dump memory contents to a given output stream.
	 * 
	 * @param os output stream to dump memory.
	 */
	public boolean dump( OutputStream os ) throws IOException;

	/**
	 * Save memory to a given output stream.
	 * 
	 * @param os output stream to save to.
	 * @param dumpOnly true to write the contents only, without the memory's header.
	 */
	public boolean save( OutputStream os, boolean dumpOnly ) throws IOException;

	/**
	 * Load previously saved memory from a given input stream into this memory instance.
	 * 
	 * @param is input stream to load memory from.
	 * @param dumpOnly true to read the contents only, without the memory's header.
	 */
	public boolean load( InputStream is, boolean dumpOnly ) throws IOException;

	/**
	 * Load memory data from byte array.
	 * 
	 * @param array array to load memory from.
	 * @param offs offset into the array to start from.
	 * @param logicalAddr logical address to load the array into.
	 * @param len length of data to load.
	 */
	public boolean load( byte[] array, int offs, int logicalAddr, int len );
}
