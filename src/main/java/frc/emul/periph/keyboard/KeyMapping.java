/*
 * Translates AWT virtual key codes into the scan code constants of IScanCodes through a single
 * switch. PS2Keyboard creates one of these as its default mapping and calls getScanCode for each
 * key event it queues while its buffer has room. Only the Alt, Control, Shift and Enter cases look
 * at the key location; every other key ignores it.
 */
package frc.emul.periph.keyboard;

import java.awt.event.KeyEvent;

/**
 * Implementing IScanCodes lets the switch use the SC_ constants without qualifying them.
 */
public class KeyMapping implements IKeyMapping, IScanCodes
{
	/**
	 * Maps Java virtual key codes to set 2 scan codes; the key location
	 * separates right-hand modifiers and the numpad Enter key.
	 * Returns 0 for unmapped keys.
	 */
	@Override
	public int getScanCode(int vkCode, int location)
	{
		// Each case returns the full code with any prefix byte in the upper byte; ScanCode later
		// splits it into the bytes that are sent.
		switch (vkCode)
		{
			case KeyEvent.VK_A:
				return SC_A;
			case KeyEvent.VK_B:
				return SC_B;
			case KeyEvent.VK_C:
				return SC_C;
			case KeyEvent.VK_D:
				return SC_D;
			case KeyEvent.VK_E:
				return SC_E;
			case KeyEvent.VK_F:
				return SC_F;
			case KeyEvent.VK_G:
				return SC_G;
			case KeyEvent.VK_H:
				return SC_H;
			case KeyEvent.VK_I:
				return SC_I;
			case KeyEvent.VK_J:
				return SC_J;
			case KeyEvent.VK_K:
				return SC_K;
			case KeyEvent.VK_L:
				return SC_L;
			case KeyEvent.VK_M:
				return SC_M;
			case KeyEvent.VK_N:
				return SC_N;
			case KeyEvent.VK_O:
				return SC_O;
			case KeyEvent.VK_P:
				return SC_P;
			case KeyEvent.VK_Q:
				return SC_Q;
			case KeyEvent.VK_R:
				return SC_R;
			case KeyEvent.VK_S:
				return SC_S;
			case KeyEvent.VK_T:
				return SC_T;
			case KeyEvent.VK_U:
				return SC_U;
			case KeyEvent.VK_V:
				return SC_V;
			case KeyEvent.VK_W:
				return SC_W;
			case KeyEvent.VK_X:
				return SC_X;
			case KeyEvent.VK_Y:
				return SC_Y;
			case KeyEvent.VK_Z:
				return SC_Z;

			case KeyEvent.VK_0:
				return SC_0;
			case KeyEvent.VK_1:
				return SC_1;
			case KeyEvent.VK_2:
				return SC_2;
			case KeyEvent.VK_3:
				return SC_3;
			case KeyEvent.VK_4:
				return SC_4;
			case KeyEvent.VK_5:
				return SC_5;
			case KeyEvent.VK_6:
				return SC_6;
			case KeyEvent.VK_7:
				return SC_7;
			case KeyEvent.VK_8:
				return SC_8;
			case KeyEvent.VK_9:
				return SC_9;

			// Numpad digits arrive as their own virtual key codes, so they need no location test
			// to tell them from the top-row digits.
			case KeyEvent.VK_NUMPAD0:
				return SC_NUMPAD0;
			case KeyEvent.VK_NUMPAD1:
				return SC_NUMPAD1;
			case KeyEvent.VK_NUMPAD2:
				return SC_NUMPAD2;
			case KeyEvent.VK_NUMPAD3:
				return SC_NUMPAD3;
			case KeyEvent.VK_NUMPAD4:
				return SC_NUMPAD4;
			case KeyEvent.VK_NUMPAD5:
				return SC_NUMPAD5;
			case KeyEvent.VK_NUMPAD6:
				return SC_NUMPAD6;
			case KeyEvent.VK_NUMPAD7:
				return SC_NUMPAD7;
			case KeyEvent.VK_NUMPAD8:
				return SC_NUMPAD8;
			case KeyEvent.VK_NUMPAD9:
				return SC_NUMPAD9;

			case KeyEvent.VK_DECIMAL:
				return SC_DECIMAL;
			case KeyEvent.VK_ADD:
				return SC_ADD;
			case KeyEvent.VK_SUBTRACT:
				return SC_SUBTRACT;
			case KeyEvent.VK_MULTIPLY:
				return SC_MULTIPLY;
			// Returns a two-byte value, so ScanCode emits a prefix byte ahead of the final byte
			// for this key.
			case KeyEvent.VK_DIVIDE:
				return SC_DIVIDE;

			case KeyEvent.VK_F1:
				return SC_F1;
			case KeyEvent.VK_F2:
				return SC_F2;
			case KeyEvent.VK_F3:
				return SC_F3;
			case KeyEvent.VK_F4:
				return SC_F4;
			case KeyEvent.VK_F5:
				return SC_F5;
			case KeyEvent.VK_F6:
				return SC_F6;
			case KeyEvent.VK_F7:
				return SC_F7;
			case KeyEvent.VK_F8:
				return SC_F8;
			case KeyEvent.VK_F9:
				return SC_F9;
			case KeyEvent.VK_F10:
				return SC_F10;
			case KeyEvent.VK_F11:
				return SC_F11;
			case KeyEvent.VK_F12:
				return SC_F12;

			case KeyEvent.VK_PAGE_UP:
				return SC_PAGE_UP;
			case KeyEvent.VK_PAGE_DOWN:
				return SC_PAGE_DOWN;
			case KeyEvent.VK_INSERT:
				return SC_INSERT;
			case KeyEvent.VK_HOME:
				return SC_HOME;
			case KeyEvent.VK_END:
				return SC_END;
			case KeyEvent.VK_DELETE:
				return SC_DELETE;
			// The location is not consulted here, so a key reported at any location yields the
			// same code.
			case KeyEvent.VK_LEFT:
				return SC_LEFT;
			case KeyEvent.VK_RIGHT:
				return SC_RIGHT;
			case KeyEvent.VK_UP:
				return SC_UP;
			case KeyEvent.VK_DOWN:
				return SC_DOWN;

			case KeyEvent.VK_ALT:
				// Any location other than the right, including unknown, maps to the left-hand code.
				return KeyEvent.KEY_LOCATION_RIGHT == location? SC_ALT_GR: SC_ALT;
			// Platforms that report AltGr as its own key get the same code as a right Alt.
			case KeyEvent.VK_ALT_GRAPH:
				return SC_ALT_GR;
			case KeyEvent.VK_CONTROL:
				// Same rule as Alt: the left, standard and unknown locations all give the
				// left-hand code.
				return KeyEvent.KEY_LOCATION_RIGHT == location? SC_CONTROL_R: SC_CONTROL_L;
			case KeyEvent.VK_SHIFT:
				return KeyEvent.KEY_LOCATION_RIGHT == location? SC_SHIFT_R: SC_SHIFT_L;

			case KeyEvent.VK_ENTER:
				// Only the numpad location gives the two-byte code; a standard or unknown location
				// gives the one-byte main Enter.
				return KeyEvent.KEY_LOCATION_NUMPAD == location? SC_ENTER_NP: SC_ENTER;
			case KeyEvent.VK_ESCAPE:
				return SC_ESCAPE;
			case KeyEvent.VK_CAPS_LOCK:
				return SC_CAPS_LOCK;
			case KeyEvent.VK_NUM_LOCK:
				return SC_NUM_LOCK;
			case KeyEvent.VK_SCROLL_LOCK:
				return SC_SCROLL_LOCK;
			case KeyEvent.VK_BACK_SPACE:
				return SC_BACK_SPACE;
			case KeyEvent.VK_SPACE:
				return SC_SPACE;
			case KeyEvent.VK_TAB:
				return SC_TAB;
		}
		// Zero marks an unmapped key; PS2Keyboard.appendKey then returns false without taking a
		// ScanCode from its pool.
		return 0;
	}
}
