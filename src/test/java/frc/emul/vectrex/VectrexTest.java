/*
 * Runs whole-machine tests and VIA tests. The machine tests check the system ROM's drawn diamond
 * and its sound-chip writes after a button press, where add-on devices are plugged, the buttons
 * register read through the VIA, and the PS/2 keyboard's serial bytes. The VIA tests drive a
 * Via6522 through a Via6522Mapping at $D000. They check the timers, interrupt flags, the IRQ line,
 * flag clearing by port reads, and register mirroring over 2048 bytes.
 */
package frc.emul.vectrex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import frc.emul.api.IMemory;
import frc.emul.periph.Peripherals;
import frc.emul.periph.keyboard.PS2Keyboard;
import frc.emul.psg.AY38912;
import frc.emul.psg.IPsgCore;
import frc.emul.via6522.Via6522;
import frc.emul.via6522.Via6522Lines;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class VectrexTest {

	@AfterAll
	static void close() {
		Machine.closeWindows();
	}

	@Test
	void systemRomDrawsItsFigureAndProgramsTheSoundChip() throws Exception {
		final Machine m = new Machine(Machine.load("SYSTEM"));
		// Three frames let the ROM complete one full drawing before the lines are read.
		m.runFrames(3);

		// the ROM's diamond: 4 segments of 108 cycles at 40 beam units per cycle on each axis
		final List<float[]> lines = m.lines;
		assertEquals(4, lines.size());
		// 40 × 108 = 4320, so dx ≈ 0.262 and dy ≈ 0.211.
		final float dx = 40 * 108 / 16500f, dy = 40 * 108 / 20500f;
		final float[][] expected = { { dx, dy }, { dx, -dy }, { -dx, -dy }, { -dx, dy } };
		for (int i = 0; i < 4; i++) {
			assertEquals(expected[i][0], lines.get(i)[2] - lines.get(i)[0], 0.005f, "line " + i);
			assertEquals(expected[i][1], lines.get(i)[3] - lines.get(i)[1], 0.005f, "line " + i);
		}
		// The last line ends where the first begins, closing the figure.
		assertEquals(lines.get(0)[0], lines.get(3)[2], 0.005f);

		// button 1 of port 1 held: the ROM programs tone A at full amplitude
		final IPsgCore psg = m.vectrex.getAudio().getPSG();
		// Channel A's amplitude is 0 before the button is pressed.
		assertEquals(0x00, psg.readRegister(8));
		((KeyListener) m.vectrex.getPeripherals().getPort(0)).keyPressed(new KeyEvent(m.display.getCanvas(), KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_1, '1'));
		m.runFrames(1);
		// Register 7 at $3E clears only the tone A enable bit (enables are active low), registers
		// 0 and 1 set tone period $100, and register 8 at $0F is full amplitude.
		assertEquals(0x3E, psg.readRegister(7));
		assertEquals(0x00, psg.readRegister(0));
		assertEquals(0x01, psg.readRegister(1));
		assertEquals(0x0F, psg.readRegister(8));
	}

	@Test
	void addOnDevicesPlugOnPort2OnlyAndAnswerTheButtonsRegister() throws Exception {
		// The add-on configured for port 1 is not placed there: port 1 gets a joystick, while port
		// 2 keeps the goggles.
		final Machine m = new Machine(Machine.parse("<configuration><sound/>"
				+ "<systems><rom path=\"stubs/roms/system.bin\"/></systems>"
				+ "<games><game id=\"G\"><roms/></game></games>"
				+ "<peripherals><peripheral port=\"gameport1\" device=\"VECVOICE\"/>"
				+ "<peripheral port=\"gameport2\" device=\"3D-GOGGLES\"/></peripherals></configuration>"));
		final Peripherals periph = (Peripherals) m.vectrex.getPeripherals();
		assertEquals("JOYSTICK", periph.getPort(0).getID());
		assertEquals("3D-GOGGLES", periph.getPort(1).getID());
		// Replacing port 2's device also updates the configuration's port list.
		periph.setPort(1, "VECVOICE", null);
		assertEquals("VECVOICE", periph.getPort(1).getID());
		assertEquals("VECVOICE", m.conf.portsDevices[1].deviceID);

		// button 2 of port 1's joystick held: register 14 reads port 1 in the low nibble
		((KeyListener) periph.getPort(0)).keyPressed(new KeyEvent(m.display.getCanvas(), KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_2, '2'));
		final IMemory mem = m.vectrex.getMemory();
		// With DDRB set, 14 on port A names the sound register, and the two port B values, each
		// followed by a peripherals step, latch that number and then read the register back onto
		// port A.
		mem.write8(0xD002, 0x9F);
		mem.write8(0xD001, 14);
		mem.write8(0xD000, 0x99);
		periph.step();
		mem.write8(0xD000, 0x89);
		periph.step();
		// $FD has only bit 1 low, which is button 2 held (active low), while the port 2 device's
		// high nibble reads $F.
		assertEquals(0xFD, mem.readU8(0xD001));
	}

	@Test
	void ps2KeyboardSendsEveryByteOfAKeyPressAndRelease() throws Exception {
		final Machine m = new Machine(Machine.load("SYSTEM"));
		final Peripherals periph = (Peripherals) m.vectrex.getPeripherals();
		// The keyboard replaces the device on port 2.
		periph.setPort(1, Peripherals.ID_KEYBOARD, null);
		final PS2Keyboard keyboard = (PS2Keyboard) periph.getPort(1);
		final Component canvas = m.display.getCanvas();
		keyboard.keyReleased(new KeyEvent(canvas, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_SCROLL_LOCK, KeyEvent.CHAR_UNDEFINED));
		keyboard.keyPressed(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_A, 'a'));
		keyboard.keyReleased(new KeyEvent(canvas, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_A, 'a'));
		keyboard.handleWrite(AY38912.REG_PORTA, 0x00);
		keyboard.handleWrite(AY38912.REG_PORTA, 0x40); // rising clock with the line low: scanning on

		// on each falling CLK edge: start bit 0, 8 data bits from the lowest, parity, stop bit
		final List<Integer> bytes = new ArrayList<Integer>();
		int bit = 0, value = 0;
		boolean clk = true;
		// Each tick advances 10 units, and the loop stops after three bytes or 20000 ticks.
		for (int t = 0; t < 20000 && bytes.size() < 3; t++) {
			keyboard.handleTick(10);
			final int out = keyboard.getButtonsState();
			// The line is sampled on a falling edge, where CLK (bit 0) was high and is now low;
			// data is bit 1.
			if (clk && (out & 1) == 0) {
				final int data = (out >> 1) & 1;
				if (bit > 0 && bit < 9)
					value |= data << (bit - 1);
				// Until a frame starts, only a 0 bit counts, as the start bit, so idle high bits
				// are skipped.
				if (bit > 0 || data == 0)
					bit++;
				// After 11 bits (start, 8 data, parity, stop) value holds the byte; parity and
				// stop are not checked.
				if (bit == 11) {
					bytes.add(value);
					bit = value = 0;
				}
			}
			clk = (out & 1) != 0;
		}
		// In scan code set 2, pressing A sends $1C and releasing it sends $F0 $1C.
		assertEquals(List.of(0x1C, 0xF0, 0x1C), bytes);
	}

	/**
	 * These fields are created anew for each test method; the mapping covers the 2048 bytes from
	 * $D000.
	 */
	private final Via6522Lines lines = new Via6522Lines();
	private final Via6522 via = new Via6522(null, lines);
	private final Via6522Mapping regs = new Via6522Mapping(0xD000, 2048);

	private void steps(int n) {
		while (n-- > 0)
			via.step();
	}

	@Test
	void viaTimersRaiseTheirFlagsAndTheIrqLine() {
		regs.setVIA6522(via);
		via.reset();
		regs.write8(0xD00E, 0xA0);                 // IER: enable timer 2
		regs.write16(0xD008, 0x0502);              // high byte first: latch $05, then start $02
		// The counter now holds $0205: $D009 reads its high byte and $D008 its low byte.
		assertEquals(0x02, regs.readU8(0xD009));
		assertEquals(0x05, regs.readU8(0xD008));
		// After $205 ticks the T2 flag ($20) is still clear, and it is raised on the next tick.
		steps(0x205);
		assertEquals(0, regs.readU8(0xD00D) & 0x20);
		steps(1);
		// $A0 is bit 7, set because an enabled flag is active, plus the T2 flag $20.
		assertEquals(0xA0, regs.readU8(0xD00D));
		assertTrue(lines.read_IRQ());
		regs.write8(0xD00D, 0x20);                 // writing a flag clears it
		assertEquals(0, regs.readU8(0xD00D));
		assertFalse(lines.read_IRQ());

		// Timer 1 starts at $0010 and its flag $40 is up after $11 ticks, but IER enables only T2,
		// so neither bit 7 nor IRQ is raised.
		regs.write8(0xD004, 0x10);                 // timer 1, not enabled as an interrupt
		regs.write8(0xD005, 0x00);
		steps(0x11);
		assertEquals(0x40, regs.readU8(0xD00D));
		assertFalse(lines.read_IRQ());
		regs.readU8(0xD004);                       // reading the low counter clears the flag
		assertEquals(0, regs.readU8(0xD00D));

		via.externalLineWritten(Via6522.LINE_CA1, false); // CA1 falling edge
		regs.readU8(0xD00F);                       // port A without handshake keeps the flag
		// The CA1 flag is $02.
		assertEquals(0x02, regs.readU8(0xD00D));
		regs.readU8(0xD001);                       // port A with handshake clears it
		assertEquals(0, regs.readU8(0xD00D));
	}

	@Test
	void viaRegistersRepeatOverTheMappedRange() {
		regs.setVIA6522(via);
		via.reset();
		regs.write8(0xD7F2, 0x9F);                 // DDRB through its last mirror
		assertEquals(0x9F, regs.readU8(0xD002));
		// Registers repeat every 16 bytes, so $D413 is $D003 + $410.
		regs.write8(0xD003, 0xFF);
		assertEquals(0xFF, regs.readU8(0xD413));
		// readS8 sign-extends $FF to -1.
		assertEquals(-1, regs.readS8(0xD413));
		// readU16 joins $D002 and $D003 high byte first, giving $9FFF.
		assertEquals(0x9FFF, regs.readU16(0xD002));
		// The mapping refuses execution.
		assertFalse(regs.canExecute(0xD000, 1));
		assertTrue(regs.canRead(0xD7FF, 1));
		// A 2-byte access at $D7FF would run past the last mapped address.
		assertFalse(regs.canRead(0xD7FF, 2));
	}
}
