package frc.emul.periph.keyboard;

public class ScanCode
{
	/**
	 * Encodes scancode into sent bytes: a release puts 0xF0 before the last byte, so 0x1C releases
	 * as F0 1C and 0xE06B as E0 F0 6B. Codes of four bytes or more throw.
	 */
	public final synchronized void reset(boolean released, int scancode)
	{
		byteIdx = 0;
		int mask = 0xFF;
		int idx;
		if ((scancode & ~mask) != 0)
		{
			// The release adds one byte for 0xF0; a third significant byte adds one more.
			idx = (released)? 1: 0;
			if ((scancode & ~0x00FFFFFF) != 0) throw new UnsupportedOperationException("4 bytes wide scancodes (or more) are not supported!");
			if ((scancode & 0x00FF0000) != 0) idx += 3; else idx += 2;
			nbBytes = idx;
			int bi;
			// Fill from the last byte; a release inserts the 0xF0 prefix before the final byte
			while (true)
			{
				bi = idx - 1;
				if ((idx = bi) < 0) break;
				bytes[bi] = (byte)(scancode & mask);
				scancode >>>= 8;
				// On a release, 0xF0 goes just before the last byte, and the remaining bytes before it.
				if (released && (bi == nbBytes - 1))
				{
					bytes[--idx] = SCANCODE_KEY_RELEASED;
				}
			}
		}
		else
		{
			int ii = 0;
			if (released)
			{
				ii = 1;
				bytes[0] = SCANCODE_KEY_RELEASED;
			}
			bytes[ii] = (byte)scancode;
			nbBytes = ii + 1;
		}
	}

	public final synchronized int getNextByte()
	{
		byte b = bytes[byteIdx++];
		// Masks the sign so 0xF0 and 0xE0 come out as 240 and 224, never negative, and never as
		// the 0 that means no more data.
		return 0xFF & b;
	}

	public final synchronized void rewind()
	{
		byteIdx = 0;
	}

	public final synchronized boolean hasNextByte()
	{
		if (byteIdx < nbBytes)
			return true;
		else return false;
	}

	public final synchronized byte[] getBytes()
	{
		byte[] bs = new byte[nbBytes];
		System.arraycopy(bytes, 0, bs, 0, nbBytes);
		return bs;
	}

	private byte[] bytes = new byte[4];

	private int byteIdx, nbBytes;

	public static final byte SCANCODE_KEY_RELEASED = (byte)0xF0;
}
