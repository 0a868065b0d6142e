/*
 * Emulates a PS/2 keyboard that turns AWT key events into set 2 scan codes and shifts them out bit
 * by bit on a clock line and a data line. Key events are accepted only while the configured switch
 * keys have engaged the device; they are converted by the key mapping into ScanCode objects taken
 * from a fixed pool and queued in buffer. Writes to the PSG port A register start or stop the
 * transfer. handleTick then drives the CLK and DATA bits of out, which getButtonsState exposes,
 * and fetches bytes through readNextByte until the queue runs dry.
 */
package frc.emul.periph.keyboard;

import frc.emul.config.Configuration;
import frc.emul.config.data.CfgItemKeySwitch;
import frc.emul.periph.IPeripheral;
import frc.emul.periph.Peripherals;
import frc.emul.periph.misc.AbstractDevice;
import frc.emul.psg.AY38912;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;

public class PS2Keyboard extends AbstractDevice
		implements IPeripheral.TickHandler, IPeripheral.WriteHandler, KeyListener
{
	public final static boolean TRACE = false;

	public final static String NAME = "Keyboard";

	public PS2Keyboard()
	{
		// Reset the buffers
		this.buffer = new ArrayList<>(BUFFER_SIZE);
		this.pool = new ArrayList<>(BUFFER_SIZE);
		resetBuffer();
	}

	public void setMapping(IKeyMapping keyMapping)
	{
		this.mapping = keyMapping;
	}

	// Input

	public final synchronized boolean isBufferEmpty()
	{
		return buffer.isEmpty();
	}

	public final synchronized boolean isBufferFull()
	{
		// Free ScanCode objects live in pool, so an empty pool means all 16 are queued or being
		// sent.
		return pool.isEmpty();
	}

	public final synchronized ScanCode readBuffer()
	{
		return isBufferEmpty()?
							null:
							buffer.remove(0);
	}

	public final boolean appendKeyPressed(KeyEvent e)
	{
		return appendKey(e.getKeyCode(), e.getKeyLocation(), false);
	}

	public final boolean appendKeyReleased(KeyEvent e)
	{
		return appendKey(e.getKeyCode(), e.getKeyLocation(), true);
	}

	/**
	 * Returns false and drops the key when the pool is empty or the mapping yields 0; otherwise a
	 * pooled ScanCode is refilled, so no object is allocated per key.
	 */
	public final synchronized boolean appendKey(int vkCode, int location, boolean released)
	{
		if (!isBufferFull())
		{
			int scanCode = mapping.getScanCode(vkCode, location);
			if (scanCode != 0)
			{
				ScanCode sc = pool.remove(pool.size()-1);
				sc.reset(released, scanCode);
				buffer.add(sc);
				return true;
			} else return false;
		}
		else return false;
	}

	@Override
	public synchronized void reset()
	{
		clearOutput();
		resetBuffer();
	}

	// Peripheral extension

	@Override
	public String getName()
	{
		return NAME;
	}

	@Override
	public String getID()
	{
		return Peripherals.ID_KEYBOARD;
	}

	public final int getButtonsState()
	{
		return out;
	}

	@Override
	public void plug(Component component, int slot)
	{
		component.addKeyListener(this);
		engaged = false;
	}

	@Override
	public void unplug(Component component, int slot)
	{
		component.removeKeyListener(this);
	}

	@Override
	public boolean consumes(KeyEvent event)
	{
		return engaged;
	}

	@Override
	public void applyConfiguration(Configuration config, int slot)
	{
		CfgItemKeySwitch cfg = config.keyMapping.keyboard;
		vkOFF = cfg.keyOFF.getCode();
		vkON  = cfg.keyON.getCode();
	}

	// Input

	@Override
	public void keyTyped(KeyEvent e) {}

	@Override
	public void keyPressed(KeyEvent e)
	{
		// Neither the press nor the release of the disengage key is ever queued.
		if (engaged && e.getKeyCode() != vkOFF)
		{
			appendKeyPressed(e);
		}
	}

	@Override
	public void keyReleased(KeyEvent e)
	{
		int vkCode = e.getKeyCode();
		// Engagement switches on key release; if vkON and vkOFF are the same key, that key toggles
		// it.
		if (engaged)
		{
			if (vkCode != vkOFF)
			{
				appendKeyReleased(e);
			} else
			{
				engaged = false;
				System.out.println("Keyboard disengaged");
			}
		}
		else if (vkCode == vkON)
		{
			engaged = true;
			System.out.println("Keyboard engaged");
		}
	}

	// Output

	@Override
	public void handleWrite(int addr, int b)
	{
		if (AY38912.REG_PORTA != addr) return; // only port 14 drives the keyboard

		// Bit 6 is the clock, and only its rising edge samples bit 7: 0 starts sending and 1 stops
		// it. For example, writing 0x00 then 0x40 starts the transfer.
		boolean clk = (b & 0x40) != 0;
		if (clk & !lastWrittenClk)
			setScanned((b & 0x80) == 0);

		lastWrittenClk = clk;
	}

	@Override
	public final void handleTick(int cycles)
	{
		if (!scanned) return;

		countDown -= cycles;
		if (countDown <= 0)
		{
			if (newPeriod && (bitOut != STATUS_ACTIVATING))
				// Full clock sent ? -> Resend a clock flip-flop
				out ^= OUT_CLK;

			boolean clk = (out & OUT_CLK) == OUT_CLK;
			// With a 160-cycle period, DATA is set 40 cycles before CLK falls, CLK stays low for
			// 80 cycles, and DATA changes again 40 cycles after CLK rises, so each bit takes 160
			// cycles.
			if (!clk) countDown += CYCLES_CLK_SWITCH;
			else
			{
				countDown += CYCLES_DATA_ACCESS_DELAY;
				// Each bit spans two expiries with CLK high: the first one after a rise only
				// advances bitOut, and the second one sets that bit's DATA.
				if (newPeriod) { newPeriod = false;  bitOut += 1;  return; } else newPeriod = true;

				switch (bitOut)
				{
					case 0: // start bit: fetch the next byte to send
						currentByteOut = readNextByte();
						// A zero byte means the queue is empty, so the lines go idle; the next
						// rising clock edge with bit 7 clear restarts the transfer.
						if (currentByteOut == 0)
						{
							clearOutput();
							return;
						}
						// Odd parity: the flag starts true and flips for each 1 bit, so 0x1C,
						// which has three ones, ends false and the frame's count of ones stays
						// odd.
						parity = true;
						setData(false);
						break;
					case 1:case 2:case 3:case 4:
					case 5:case 6:case 7:case 8:
						if ((currentByteOut & 1) == 1)
						{
							setData(true);
							parity = !parity;
						}
						else setData(false);
						// Data bits go out least significant bit first.
						currentByteOut >>= 1;
						break;
					case 9: setData(parity);  break;
					case 10: setData(true);  break;
					// Going back to the activating state makes the next step increment bitOut to 0,
					// the next byte's start bit, with CLK held high in between.
					case 11: // a byte has completed
						setData(true);
						bitOut = STATUS_ACTIVATING;
						break;
					default: throw new RuntimeException("Invalid bit state #" + bitOut);
				}
			}
		}
	}

	// Private code

	private final synchronized void setScanned(boolean scanned)
	{
		if (scanned == this.scanned) return;

		if (scanned)
		{
			bitOut = STATUS_ACTIVATING;
			countDown = CYCLES_ACTIVATION;
			// CLK and DATA start high, and CYCLES_ACTIVATION delays the first step by 80 cycles.
			out = 0b0011;
			newPeriod = true;
			this.scanned = true;
		}
		else clearOutput();
	}

	private final void clearOutput()
	{
		scanned = false;
		bitOut = STATUS_OFF;
		out = OUT_BUTTONS_OFF; // DATA=UP, CLK=UP
	}

	private final void resetBuffer()
	{
		currentScanCode = null;
		pool.clear();
		buffer.clear();
		int i = BUFFER_SIZE;
		while (i-->0)
			pool.add(new ScanCode());
	}

	private final synchronized int readNextByte()
	{
		// A ScanCode returns to pool only after its last byte has been sent and the next byte is
		// requested, so the one being sent is never reused mid-transfer.
		if (currentScanCode != null)
		{
			if (currentScanCode.hasNextByte()) return currentScanCode.getNextByte();
			else pool.add(currentScanCode);
		}

		if (isBufferEmpty()) // no more ScanCodes
		{
			currentScanCode = null;
			return 0;
		}
		else
		{
			currentScanCode = buffer.remove(0);
			return currentScanCode.getNextByte();
		}
	}

	private final void setData(boolean data)
	{
		if (data) out |= OUT_DATA;
		else out &= ~OUT_DATA;
	}

	private final static int STATUS_OFF        = -2;
	private final static int STATUS_ACTIVATING = -1;

	private final static int CYCLES_ACTIVATION = 80;

	private final static float CLK_PERIOD    = 100e-6f;
	private final static float CLK_FREQUENCY = 1/CLK_PERIOD;
	private final static int   CYCLES_CLK_PERIOD = 160;

	private final static int CYCLES_CLK_SWITCH       = CYCLES_CLK_PERIOD/2;
	private final static int CYCLES_DATA_ACCESS_DELAY = CYCLES_CLK_PERIOD/4;

	private int     bitOut = STATUS_ACTIVATING;
	private int     countDown;
	private boolean newPeriod;
	private boolean scanned;
	private boolean lastWrittenClk;

	private IKeyMapping mapping = new KeyMapping();

	private final static int BUFFER_SIZE = 16;
	private final List<ScanCode> pool;
	private final List<ScanCode> buffer;
	private ScanCode currentScanCode;
	private int currentByteOut;
	private int out = OUT_BUTTONS_OFF; // DATA=UP, CLK=UP
	private boolean parity;

	private final static int OUT_DATA = 1 << 1;
	private final static int OUT_CLK  = 1 << 0;
	private final static int OUT_BUTTONS_OFF = 0b1111;

	private boolean engaged;
	private int vkON, vkOFF;
}
