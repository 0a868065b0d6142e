package frc.emul.util;

import frc.emul.api.IMemory;
import frc.emul.mc6809.MC6809;
import frc.emul.mc6809.Operand;
import frc.emul.mc6809.Regs;
import frc.emul.mc6809.dasm.IDasmRegs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Properties;

/**
 * Static general tools.
 */

@SuppressWarnings({"nls"})
public class Utils {

	/**
	 * Returns true if the passed value byte is negative (bit 7 set).
	 */

	public static final boolean isNegativeByte(int b) {
		return ((b & 0x80) != 0);
	}

	/**
	 * Returns true if the passed value byte is positive (bit 7 clear).
	 */

	public static final boolean isPositiveByte(int b) {
		return ((b & 0x80) == 0);
	}

	/**
	 * Clamps the passed value within the byte-size.
	 */

	public static final int clampByte(int b) {
		return (b & 255);
	}

	/**
	 * Changes the size to extend the given byte to the long size.
	 */

	public static final int extendByte(int b) {		// Extend sign
		return ((byte) b);
	}

	/**
	 * Changes the size to extend the given word to the long size.
	 */

	public static final int extendWord(int w) {		// Extend sign
		if ((w & 0x8000) != 0)
			return (0xFFFF0000 | w);
		else
			return w;
	}

	/**
	 * Writes a word value to memory.
	 */

	public static final void write16(int val, byte[] r, int offset, boolean bigEndian) {
		if (bigEndian) {
			r[offset] = (byte) (val >> 8);					// HI
			r[offset + 1] = (byte) val;						// LO
		} else {
			r[offset] = (byte) val;							// LO
			r[offset + 1] = (byte) (val >> 8);				// HI
		}
	}

	/**
	 * Writes a word value to memory, using big-endian order.
	 */

	public static final void write16_BI(int val, byte[] r, int offset) {
		r[offset] = (byte) (val >> 8);					// HI
		r[offset + 1] = (byte) val;						// LO
	}

	/**
	 * Writes a word value to memory, using little-endian order.
	 */

	public static final void write16_LI(int val, byte[] r, int offset) {
		r[offset] = (byte) val;							// LO
		r[offset + 1] = (byte) (val >> 8);				// HI
	}

	/**
	 * Reads a word value from memory.
	 */

	public static final int read16(int dummy, byte[] r, int offset, boolean bigEndian) {
		if (bigEndian) {
			return (((r[offset] & 255) << 8) | (r[offset + 1] & 255));		// HI:LO
		} else {
			return ((r[offset] & 255) | ((r[offset + 1] & 255) << 8));		// LO:HI
		}
	}

	/**
	 * Reads a word value from memory, using big-endian order.
	 */

	public static final int read16_BI(byte[] r, int offset) {
		return (((r[offset] & 255) << 8) | (r[offset + 1] & 255));			// HI:LO
	}

	/**
	 * Reads a word value from memory, using little-endian order.
	 */

	public static final int read16_LI(byte[] r, int offset) {
		return ((r[offset] & 255) | ((r[offset + 1] & 255) << 8));			// LO:HI
	}

	/**
	 * Writes a long value to memory.
	 */

	public static final void write32(int val, byte[] r, int offset, boolean bigEndian) {
		if (bigEndian) {
			r[offset++] = (byte) (val >> 24);				// HI
			r[offset++] = (byte) (val >> 16);
			r[offset++] = (byte) (val >> 8);
			r[offset] = (byte) val;							// LO
		} else {
			r[offset++] = (byte) val;						// LO
			r[offset++] = (byte) (val >> 8);
			r[offset++] = (byte) (val >> 16);
			r[offset] = (byte) (val >> 24);					// HI
		}
	}

	/**
	 * Writes a long value to memory, using big-endian order.
	 */

	public static final void write32_BI(int val, byte[] r, int offset) {
		r[offset++] = (byte) (val >> 24);				// HI
		r[offset++] = (byte) (val >> 16);
		r[offset++] = (byte) (val >> 8);
		r[offset] = (byte) val;							// LO
	}

	/**
	 * Writes a long value to memory, using little-endian order.
	 */

	public static final void write32_LI(int val, byte[] r, int offset) {
		r[offset++] = (byte) val;						// LO
		r[offset++] = (byte) (val >> 8);
		r[offset++] = (byte) (val >> 16);
		r[offset] = (byte) (val >> 24);					// HI
	}

	/**
	 * Reads a long value from memory.
	 */

	public static final int read32(byte[] r, int offset, boolean bigEndian) {
		if (bigEndian) {
			// Only the top byte skips the & 255 mask; shifting it left by 24 discards the
			// sign-extended bits, so the result is the signed 32-bit value, e.g. FF 00 00 01 gives
			// 0xFF000001.
			return ((r[offset] << 24)							// HI:HI:HI:LO
					| ((r[offset + 1] & 255) << 16)
					| ((r[offset + 2] & 255) << 8)
					| (r[offset + 3] & 255));
		} else {
			return ((r[offset] & 255)							// LO:HI:HI:HI
					| ((r[offset + 1] & 255) << 8)
					| ((r[offset + 2] & 255) << 16)
					| (r[offset + 3] << 24));
		}
	}

	/**
	 * Reads a long value from memory, using big-endian order.
	 */

	public static final int read32_BI(byte[] r, int offset) {
		// The top byte needs no mask because shifting it by 24 drops the sign-extended bits.
		return ((r[offset] << 24)							// HI:HI:HI:LO
				| ((r[offset + 1] & 255) << 16)
				| ((r[offset + 2] & 255) << 8)
				| (r[offset + 3] & 255));
	}

	/**
	 * Reads a long value from memory, using little-endian order.
	 */

	public static final int read32_LI(byte[] r, int offset) {
		// The top byte is left unmasked; the shift by 24 discards its sign extension.
		return ((r[offset] & 255)							// LO:HI:HI:HI
				| ((r[offset + 1] & 255) << 8)
				| ((r[offset + 2] & 255) << 16)
				| (r[offset + 3] << 24));
	}

	/**
	 * Creates a string dump for the given memory space addressed
	 * with <code>addr</code> with a length of <code>n</code> units.
	 */

	public static final String dump(IMemory memory, int addr, int n, boolean printChar) {
		// The plain hex form is used when characters are not wanted. The character form renders
		// each byte as a raw char, so control codes are not filtered.
		if (!printChar) return dump(memory, addr, n);
		if (n <= 0) return "";
		int b = memory.readU8(addr++);
		// The first byte is written without a leading space so separators appear only between
		// bytes. Any n of zero or less returned earlier.
		StringBuffer hex = HEX(2, b, new StringBuffer(n * 4 + 4));
		StringBuffer chr = new StringBuffer(n + 4).append((char) b);
		for (int i = 1; i < n; i++) {
			b = memory.readU8(addr++);
			HEX(2, b, hex.append(' '));
			chr.append((char) b);
		}
		return hex + "  {" + chr + '}';
	}

	/**
	 * Creates a hex string dump for the given memory space addressed
	 * with <code>addr</code> with a length of <code>n</code> units.
	 */

	public static final String dump(IMemory memory, int addr, int n) {
		// A count of zero or less yields an empty string, so the first read only happens when at
		// least one byte is wanted.
		if (n <= 0) return "";
		StringBuffer sb = HEX(2, memory.readU8(addr++), new StringBuffer(n * 3));
		for (int i = 1; i < n; i++)
			HEX(2, memory.readU8(addr++), sb.append(' '));
		return sb.toString();
	}

	/**
	 * Creates a string dump for the given byte array.
	 */

	public static final String dump(byte[] array) {
		return dump(array, 0, array.length);
	}

	/**
	 * Creates a string dump for the given byte array with a length of <code>length</code> units.
	 */

	public static final String dump(byte[] array, int offset, int length) {
		// The first byte goes in before the loop so spaces land only between bytes, e.g. {1, 0xAB}
		// gives "01 AB".
		if (length <= 0) return "";
		StringBuffer sb = HEX(2, 255 & array[offset], new StringBuffer(length * 3));
		for (int i = 1; i < length; i++)
			HEX(2, 255 & array[offset + i], sb.append(' '));
		return sb.toString();
	}

	/**
	 * Returns a string from the provided value into a HEX value.
	 */

	public static final String hex(int length, int val) {
		String s = Integer.toHexString(val);
		int l = s.length();
		// Pads with zeros up to the requested width, e.g. length 4 and "1f" gives "001f". A longer
		// result is never cut, so a negative value always yields 8 digits. The pad source holds 8
		// zeros, so length must not exceed 8.
		if (l < length) s = "00000000".substring(8 - length + l) + s;
		return s;
	}

	/**
	 * Returns a string from the provided value into a HEX UPPER case value.
	 */

	public static final String HEX(int length, int val) {
		String s = Integer.toHexString(val).toUpperCase();
		int l = s.length();
		// Same padding rule as the lowercase form: the width is a minimum, never a cap, and at
		// most 8.
		if (l < length) s = "00000000".substring(8 - length + l) + s;
		return s;
	}

	/**
	 * Appends a string from the provided value into a HEX value to the given {@link StringBuffer}.
	 */

	public static final StringBuffer hex(int length, int value, StringBuffer sb) {
		String s = Integer.toHexString(value);
		// The loop appends nothing when the hex text is already as long as length or longer, so
		// wide values are never cut.
		for (int l = length - s.length(); l-- > 0; ) sb.append('0');
		return sb.append(s);
	}

	/**
	 * Appends a string from the provided value into a HEX UPPER case value to the given {@link StringBuffer}.
	 */

	public static final StringBuffer HEX(int length, int value, StringBuffer sb) {
		String s = Integer.toHexString(value).toUpperCase();
		for (int l = length - s.length(); l-- > 0; ) sb.append('0');
		return sb.append(s);
	}

	/**
	 * Returns a string from the provided value into a decimal value.
	 */

	public static final String dec(int length, int val) {
		String s = Integer.toString(val);
		int l = s.length();
		// The pad source holds 16 zeros, so length must not exceed 16. A minus sign counts toward
		// the width and zeros go before it, e.g. length 4 and -5 gives "00-5".
		if (l < length) s = "0000000000000000".substring(16 - length + l) + s;
		return s;
	}

	/**
	 * Returns a string from the provided value into a decimal value.
	 */

	public static final String dec(int length, long val) {
		String s = Long.toString(val);
		int l = s.length();
		if (l < length) s = "0000000000000000".substring(16 - length + l) + s;
		return s;
	}

	/**
	 * Return a string binary representation of the given value.
	 */

	public static final String bin(int length, int val) {
		return bin(length, val, new StringBuffer()).toString();
	}

	/**
	 * Appends a string binary representation of the given value.
	 */

	public static final StringBuffer bin(int length, int val, StringBuffer sb) {
		// A mask starting at bit length-1 and shifting down prints exactly length digits, most
		// significant first; the high bits of val are ignored. With length 0 the mask starts at
		// bit 31, and the signed shift then keeps it nonzero so the loop never ends.
		for (int mask = (1 << (length - 1)); mask != 0; mask >>= 1)
			sb.append((val & mask) == 0 ? '0' : '1');
		return sb;
	}

	/**
	 * Appends the given string padding at right with the given character to reach <code>length</code> string size.
	 */

	public static final StringBuffer appendPad(String s, int length, char padC, StringBuffer sb) {
		sb.append(s);
		// The pad count uses the length of s alone, not the buffer's existing content. This
		// differs from pad, which counts the whole buffer.
		for (int l = length - s.length(); l-- > 0; )
			sb.append(padC);
		return sb;
	}

	/**
	 * Pads to specified length the given {@link StringBuffer} with the specified character.
	 */

	public static final StringBuffer pad(int length, char padC, StringBuffer sb) {
		// The pad target is the total buffer length, so text already in sb counts toward it.
		for (int l = length - sb.length(); l-- > 0; )
			sb.append(padC);
		return sb;
	}

	/**
	 * Appends the length characters of the specified character to the given {@link StringBuffer}.
	 */

	public static final StringBuffer fill(int length, char padC, StringBuffer sb) {
		for (int l = length; l-- > 0; )
			sb.append(padC);
		return sb;
	}

	/**
	 * Check if data input stream contains the given header.
	 * <P>
	 * The read data are NOT resetted in the stream after this check.
	 */

	public static boolean checkHeader(InputStream is, byte[] header) throws IOException {
		byte[] hdr = new byte[header.length];
		// Bytes left unfilled at the end of the stream stay zero. The bytes read are consumed from
		// the stream whether or not they match.
		is.readNBytes(hdr, 0, hdr.length);
		for (int i = header.length; i-- > 0; ) {
			if (hdr[i] != header[i]) return false;
		}
		return true;
	}

	/**
	 * Returns the temporary directory.
	 */

	public static final File getTempDir() {
		return getTempDir(null);
	}

	/**
	 * Returns the temporary directory or a sub-temporary directory if the path parameter is not null.
	 */

	public static final File getTempDir(String path) {
		// The path is relative, so it resolves against the working directory. Missing parents are
		// created, and a failure is thrown rather than returning an unusable directory.
		File tempDir = new File((path == null) ? "data/temp" : "data/temp/" + path);
		if (!tempDir.isDirectory() && !tempDir.mkdirs())
			throw new RuntimeException("Failed to create the temporary directory [" + tempDir.getPath() + "]");
		return tempDir;
	}

	/**
	 * <p>Resolves a file path that may contain Linux semantics which are not
	 * recognized by Java.</p>
	 *
	 * @param filePath a UNIX or Windows path
	 * @return a <code>java.io.File</code> representation of the path
	 */

	public static File getFile(String filePath) {
		return (filePath == null) ? null : getFile(new File(filePath));
	}

	/**
	 * <p>Resolves a file path that may contain Linux semantics which are not
	 * recognized by Java.</p>
	 *
	 * @param file a UNIX or Windows <code>java.io.File</code> object
	 * @return a <code>java.io.File</code> representation of the path
	 */

	public static File getFile(File file) {
		// The tilde and $HOME forms are expanded only when os.name is exactly "Linux"; everywhere
		// else the file is returned unchanged.
		if (file != null && "Linux".equals(System.getProperty("os.name"))) {
			String path = file.getPath();
			if ((path.startsWith("~/")) || (path.startsWith("$HOME/"))) {
				// This keeps everything from the first slash onward, so "~/a/b" becomes the user
				// home plus "/a/b".
				return new File(System.getProperty("user.home") + path.substring(path.indexOf('/')));
			}
		}
		return file;
	}

	/**
	 * Get the relative path of the specified file.
	 *
	 * @param path the file path.
	 * @return The relative path or <code>null</code> if no file argument is supplied.
	 */

	public static String getRelativePath(String path) {
		return path == null ? null : getRelativePath(new File(path));
	}

	/**
	 * Get the relative path of the specified file.
	 *
	 * @param file The file object.
	 * @return The relative path or <code>null</code> if no file argument is supplied.
	 */

	public static String getRelativePath(File file) {
		if (file == null) return null;
		File cwd = new File(".");
		String path;
		try {
			path = file.getCanonicalPath();
		} catch (IOException e) {
			path = file.getPath();
		}
		String cwdPath;
		try {
			cwdPath = cwd.getCanonicalPath();
		} catch (IOException e) {
			cwdPath = cwd.getPath();
		}
		// The trailing separator makes sure only true sub-paths are cut, so a sibling such as
		// "/work2" is not taken as being inside "/work". The +1 drops that separator.
		return (path.startsWith(cwdPath + File.separator)) ? path.substring(cwdPath.length() + 1) : path;
	}

	/**
	 * Gets a unique filename for the specified directory and prefix.
	 *
	 * @param directory The directory where the file should be created.
	 * @param prefix    The prefix for the file name.
	 * @param suffix    The filename suffix.
	 * @return The filename.
	 */

	public static synchronized File getUniqueFile(File directory, String prefix, String suffix) {
		// The bare prefix+suffix name is tried first, then prefix_1, prefix_2 and so on. The check
		// and the later creation are separate steps, so the file may appear in between.
		File file = new File(directory, prefix + suffix);
		String prefixPart = prefix + '_';
		int n = 1;
		while (file.exists()) {
			file = new File(directory, prefixPart + (n++) + suffix);
		}
		return file;
	}

	/**
	 * Copies the contents of a file to another file.
	 *
	 * @param srcFile  The source file.
	 * @param destFile The destination file.
	 * @throws IOException
	 */

	public static synchronized void copy(File srcFile, File destFile) throws IOException {
		if (!srcFile.exists()) {
			throw new RuntimeException("*** File Copy Failed : Source file does not exists : " + srcFile.getPath());
		}
		// Zero-length reads are skipped, and only a negative return ends the loop.
		byte[] buf = new byte[8192];
		InputStream is = null;
		OutputStream os = null;
		try {
			is = new FileInputStream(srcFile);
			os = new FileOutputStream(destFile);
			int len;
			while ((len = is.read(buf)) >= 0) {
				if (len > 0) os.write(buf, 0, len);
			}
		} finally {
			// Each stream is closed separately and close errors are swallowed, so a failing input
			// close still lets the output close.
			if (is != null) try {
				is.close();
			} catch (Exception e) {
			}
			if (os != null) try {
				os.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Encodes the specified string for HTML.
	 */

	public static final StringBuffer encodeHTML(String s, StringBuffer sb) {
		StringCharacterIterator iterator = new StringCharacterIterator(s);
		char c = iterator.current();
		while (c != CharacterIterator.DONE) {
			if (c == '<') sb.append("&lt;");
			else if (c == '>') sb.append("&gt;");
			else if (c == '"') sb.append("&quot;");
			else if (c == '\'') sb.append("&#039;");
			else if (c == '\\') sb.append("&#092;");
			else if (c == '&') sb.append("&amp;");
			else sb.append(c);
			c = iterator.next();
		}
		return sb;
	}

	/**
	 * Returns a string representation of the MC6809 CC register flags status.
	 */

	public static final StringBuffer getRegCCFlags(int cc, StringBuffer sb) {
		// The bits are printed from 7 down to 0 as E F H I N Z V C, which matches the CC column
		// heading used in the dumps.
		return sb.append((cc & 0b10000000) != 0 ? "E" : "-")
				.append((cc & 0b01000000) != 0 ? "F" : "-")
				.append((cc & 0b00100000) != 0 ? "H" : "-")
				.append((cc & 0b00010000) != 0 ? "I" : "-")
				.append((cc & 0b00001000) != 0 ? "N" : "-")
				.append((cc & 0b00000100) != 0 ? "Z" : "-")
				.append((cc & 0b00000010) != 0 ? "V" : "-")
				.append((cc & 0b00000001) != 0 ? "C" : "-");
	}

	/**
	 * Returns a string representation of the MC6809 CC register flags status.
	 */

	public static final String getRegCCFlags(int cc) {
		return getRegCCFlags(cc, new StringBuffer(8)).toString();
	}

	/**
	 * Prints a formated debug dump of the specified core.
	 */

	public static final void dumpProc(MC6809 mc6809, boolean noHeader) {
		Regs regs = mc6809.getRegisters();
		if (!noHeader)
			System.out.println("+------------+------------------------+------+----CC----+");
		System.out.println("| A   B   DP |  X     Y     U     S   |  PC  | EFHINZVC | Cycles");
		System.out.println(
				"| "
						+ hex(2, regs.A()) + "  "
						+ hex(2, regs.B()) + "  "
						+ hex(2, regs.DP()) + " | "
						+ hex(4, regs.X()) + "  "
						+ hex(4, regs.Y()) + "  "
						+ hex(4, regs.U()) + "  "
						+ hex(4, regs.S()) + " | "
						+ hex(4, regs.PC()) + " | "
						+ bin(8, regs.CC()) + " | "
						+ mc6809.getCycles()
		);
		System.out.println("+------------+------------------------+------+----------+");
	}

	/**
	 * Returns a string representation of the registers.
	 */

	public static final String dumpRegs(MC6809 mc6809) {
		StringBuffer sb = new StringBuffer(80);
		Regs regs = mc6809.getRegisters();
		HEX(2, regs.A(), sb.append("A="));
		HEX(2, regs.B(), sb.append(" / B="));
		HEX(2, regs.DP(), sb.append(" / DP="));
		HEX(4, regs.X(), sb.append(" / X="));
		HEX(4, regs.Y(), sb.append(" / Y="));
		HEX(4, regs.U(), sb.append(" / U="));
		HEX(4, regs.S(), sb.append(" / S="));
		HEX(4, regs.PC(), sb.append(" / PC="));
		bin(8, regs.CC(), sb.append(" / CC="));
		getRegCCFlags(regs.CC(), sb.append(" (")).append(')');
		return sb.toString();
	}

	/**
	 * Short register dump : Format is :
	 * <P>
	 * "CC=?? A=?? B=?? DP=?? X=???? Y=???? S=???? U=???? N=?? P=????"
	 * <P>
	 * Without initial register history.
	 */

	public static final String shortRegs(IDasmRegs dasmRegs) {
		if (dasmRegs instanceof Regs) {
			Regs regs = (Regs) dasmRegs;
			StringBuffer sb = new StringBuffer(64);
			HEX(2, regs.CC(), sb.append("CC="));
			HEX(2, regs.A(), sb.append(" A="));
			HEX(2, regs.B(), sb.append(" B="));
			HEX(2, regs.DP(), sb.append(" DP="));
			HEX(4, regs.X(), sb.append(" X="));
			HEX(4, regs.Y(), sb.append(" Y="));
			HEX(4, regs.S(), sb.append(" S="));
			HEX(4, regs.U(), sb.append(" U="));
			// N is always printed as 00; only a Regs instance supplies real values, and any other
			// register set gets the placeholder line.
			HEX(2, 0, sb.append(" N="));
			HEX(4, regs.PC(), sb.append(" P="));
			return sb.toString();
		}
		return "CC=?? A=?? B=?? DP=?? X=???? Y=???? S=???? U=???? N=?? P=????";
	}

	/**
	 * Returns a string representation of currently side stacked values.
	 */

	public static final String stackContent(MC6809 mc6809, int length) {
		// The dump starts at the current S value, which is the top of the hardware stack.
		int addr = mc6809.getRegisters().S();
		return dump(mc6809.getMemory(), addr, length);
	}

	/**
	 * Prints a dump of currently side stacked values.
	 */

	public static final void dumpStack(MC6809 mc6809, int length) {
		int addr = mc6809.getRegisters().S();
		System.out.println("Stack (" + HEX(4, addr) + ") --> " + dump(mc6809.getMemory(), addr, length));
	}

	/**
	 * Prints a dump of side stacked values referenced by the specified pointer.
	 */

	public static final void dumpPtr(MC6809 mc6809, Operand register, int length) {
		int addr = mc6809.getRegisters().getRegU(register);
		System.out.println(register.toString() + " [" + HEX(4, addr) + "] --> " + dump(mc6809.getMemory(), addr, length));
	}

	/**
	 * Prints a dump of side stacked values referenced by the specified pointer.
	 */

	public static final void dumpPtr(MC6809 mc6809, int addr, int length) {
		System.out.println("[" + HEX(4, addr) + "] --> " + dump(mc6809.getMemory(), addr, length));
	}

	/**
	 * Returns true if the running OS is based on any flavour of Microsoft Windows.
	 */

	public static final boolean isWindowsOS() {
		// This matches "windows" anywhere in os.name, ignoring case.
		return System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0;
	}

	/**
	 * Performs a backup of all non-transient fields on a {@link Properties} object.
	 */
	public static Properties backup(Object inst) throws Exception {
		Properties properties = new Properties();
		Class<?> clazz = inst.getClass();
		// Only fields declared by the instance's own class are visited, never inherited ones.
		// Static fields are included unless they are transient.
		for (Field field : clazz.getDeclaredFields()) {
			if (!Modifier.isTransient(field.getModifiers())) {
				field.setAccessible(true);
				Object value = field.get(inst);
				// Properties cannot hold null, so null fields are left out of the backup.
				if (value != null) properties.put(field.getName(), value);
			}
		}
		return properties;
	}

	/**
	 * Performs a restoration of all non-transient fields from a {@link Properties} object.
	 */

	public static void restore(Object inst, Properties properties) throws Exception {
		Class<?> clazz = inst.getClass();
		for (Field field : clazz.getDeclaredFields()) {
			if (!Modifier.isTransient(field.getModifiers())) {
				// Every value is set as backed up, and an absent key (a null field) sets null.
				field.setAccessible(true);
				field.set(inst, properties.get(field.getName()));
			}
		}
	}

	/**
	 * Hidden default constructor.
	 */

	private Utils() {
	}

}
