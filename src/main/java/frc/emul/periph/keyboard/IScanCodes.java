/*
 * Scan code values for each emulated key, shared as constants by KeyMapping, which implements this
 * interface. A value above 0xFF holds a prefix byte above the final byte, and ScanCode.reset sends
 * the higher byte first.
 */
package frc.emul.periph.keyboard;

/**
 * Scancodes set 2
 */

public interface IScanCodes
{
	// Function keys
	int SC_F1  = 0x05;
	int SC_F2  = 0x06;
	int SC_F3  = 0x04;
	int SC_F4  = 0x0C;
	int SC_F5  = 0x03;
	int SC_F6  = 0x0B;
	/**
	 * 0x83 still fits in the low byte, so ScanCode sends it as a single byte with no prefix.
	 */
	int SC_F7  = 0x83;
	int SC_F8  = 0x0A;
	int SC_F9  = 0x01;
	int SC_F10 = 0x09;
	int SC_F11 = 0x78;
	int SC_F12 = 0x07;

	// Numbers
	int SC_0 = 0x45;
	int SC_1 = 0x16;
	int SC_2 = 0x1E;
	int SC_3 = 0x26;
	int SC_4 = 0x25;
	int SC_5 = 0x2E;
	int SC_6 = 0x36;
	int SC_7 = 0x3D;
	int SC_8 = 0x3E;
	int SC_9 = 0x46;

	// Numpad numbers
	int SC_NUMPAD0 = 0x70;
	int SC_NUMPAD1 = 0x69;
	int SC_NUMPAD2 = 0x72;
	int SC_NUMPAD3 = 0x7A;
	int SC_NUMPAD4 = 0x6B;
	int SC_NUMPAD5 = 0x73;
	int SC_NUMPAD6 = 0x74;
	int SC_NUMPAD7 = 0x6C;
	int SC_NUMPAD8 = 0x75;
	int SC_NUMPAD9 = 0x7D;

	// Numpad operations
	int SC_DECIMAL  = 0x71;
	int SC_ADD      = 0x79;
	int SC_SUBTRACT = 0x7B;
	int SC_MULTIPLY = 0x7C;
	/**
	 * Two-byte example: a press sends 0xE0 then 0x4A, and a release sends 0xE0, 0xF0, 0x4A,
	 * because ScanCode puts the release byte just before the last byte.
	 */
	int SC_DIVIDE   = 0xE04A;

	// Letters
	int SC_A = 0x1C;
	int SC_B = 0x32;
	int SC_C = 0x21;
	int SC_D = 0x23;
	int SC_E = 0x24;
	int SC_F = 0x2B;
	int SC_G = 0x34;
	int SC_H = 0x33;
	int SC_I = 0x43;
	int SC_J = 0x3B;
	int SC_K = 0x42;
	int SC_L = 0x4B;
	int SC_M = 0x3A;
	int SC_N = 0x31;
	int SC_O = 0x44;
	int SC_P = 0x4D;
	int SC_Q = 0x15;
	int SC_R = 0x2D;
	int SC_S = 0x1B;
	int SC_T = 0x2C;
	int SC_U = 0x3C;
	int SC_V = 0x2A;
	int SC_W = 0x1D;
	int SC_X = 0x22;
	int SC_Y = 0x35;
	int SC_Z = 0x1A;

	// Arrows
	int SC_LEFT  = 0xE06B;
	int SC_RIGHT = 0xE074;
	int SC_UP    = 0xE075;
	int SC_DOWN  = 0xE072;

	// Special function keys
	int SC_INSERT     = 0xE070;
	int SC_DELETE     = 0xE071;
	int SC_HOME       = 0xE06C;
	int SC_END        = 0xE069;
	int SC_PAGE_UP    = 0xE07D;
	int SC_PAGE_DOWN  = 0xE07A;

	// Other special keys
	int SC_TAB         = 0x0D;
	int SC_ESCAPE      = 0x76;
	int SC_SPACE       = 0x29;
	int SC_BACK_SPACE  = 0x66;
	int SC_CAPS_LOCK   = 0x58;
	int SC_NUM_LOCK    = 0x77;
	int SC_SCROLL_LOCK = 0x7E;

	// Modifier keys
	int SC_ALT       = 0x11;
	int SC_ALT_GR    = 0xE011;
	int SC_SHIFT_L   = 0x12;
	int SC_SHIFT_R   = 0x59;
	int SC_CONTROL_L = 0x14;
	int SC_CONTROL_R = 0xE014;

	// Need to differentiate Enter key from Enter numpad key
	int SC_ENTER    = 0x5A;
	/**
	 * The numpad Enter differs from the main Enter only by its prefix byte; KeyMapping picks it
	 * when the key location is the numpad.
	 */
	int SC_ENTER_NP = 0xE05A;
}
