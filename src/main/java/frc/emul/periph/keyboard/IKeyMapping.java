/*
 * Turns a virtual key code and key location into a scan code.
 */
package frc.emul.periph.keyboard;

public interface IKeyMapping
{
	int getScanCode(int vkCode, int location);
}
