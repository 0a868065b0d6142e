package frc.emul.via6522;

import frc.emul.api.ILogger;
import frc.emul.util.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Via6522 implements I6522InternalListener, I6522Core {

	// Turn on to perform detailed tracing
	private static final boolean DO_TRACE = false;

	// Control bits in the ACR register
	/**
	 * Enables latching of the port A input on a CA1 transition ({@value}).
	 */
	public static final int AC_LATCH_A = 0x01;

	/**
	 * Enables latching of the port B input on a CB1 transition ({@value}).
	 */
	public static final int AC_LATCH_B = 0x02;

	/**
	 * Shift register mode control, bit 0 ({@value}).
	 */
	public static final int AC_SR0 = 0x04;

	/**
	 * Shift register mode control, bit 1 ({@value}).
	 */
	public static final int AC_SR1 = 0x08;

	/**
	 * Shift register mode control, bit 2 ({@value}).
	 */
	public static final int AC_SR2 = 0x10;

	/**
	 * Let T2 count pulses on PB6 instead of clock cycles ({@value}).
	 */
	public static final int AC_T2_PB6 = 0x20;

	/**
	 * Enable continuous interrupt (free run) for T1 - otherwise fires only once ({@value}).
	 */
	public static final int AC_T1_FREE = 0x40;

	/**
	 * Output the state of T1 on PB7. If not set PB7 is used as normal IO pin ({@value}).
	 */
	public static final int AC_PB7_OUT = 0x80;

	/**
	 * Control (aka mask) for the SR bits of the ACR register ({@value}).
	 */
	public static final int AC_SR = 0x1C;

	/**
	 * Selects the active edge of CA1; when set the positive edge is active ({@value}).
	 */
	public static final int PC_CA1 = 0x01;

	/**
	 * CA2 control, bit 0 ({@value}).
	 */
	public static final int PC_CA2_B0 = 0x02;

	/**
	 * CA2 control, bit 1 ({@value}).
	 */
	public static final int PC_CA2_B1 = 0x04;

	/**
	 * CA2 control, bit 2 ({@value}).
	 */
	public static final int PC_CA2_B2 = 0x08;

	/**
	 * Selects the active edge of CB1; when set the positive edge is active ({@value}).
	 */
	public static final int PC_CB1 = 0x10;

	/**
	 * CB2 control, bit 0 ({@value}).
	 */
	public static final int PC_CB2_B0 = 0x20;

	/**
	 * CB2 control, bit 1 ({@value}).
	 */
	public static final int PC_CB2_B1 = 0x40;

	/**
	 * CB2 control, bit 2 ({@value}).
	 */
	public static final int PC_CB2_B2 = 0x80;

	/**
	 * Shortcut for the three most significant bits of the PCR that are used for CB2
	 */
	public static final int PC_CB2 = PC_CB2_B0 | PC_CB2_B1 | PC_CB2_B2;

	/**
	 * Shortcut for the three bits of the PCR that are used for CA2
	 */
	public static final int PC_CA2 = PC_CA2_B0 | PC_CA2_B1 | PC_CA2_B2;

	public static final int IF_CA2 = 0x01;
	public static final int IF_CA1 = 0x02;
	public static final int IF_SHIFT = 0x04;
	public static final int IF_CB2 = 0x08;
	public static final int IF_CB1 = 0x10;
	public static final int IF_TIMER2 = 0x20;
	public static final int IF_TIMER1 = 0x40;
	public static final int IF_IRQ = 0x80;

	public static final int IE_CA2 = 0x01;
	public static final int IE_CA1 = 0x02;
	public static final int IE_SHIFT = 0x04;
	public static final int IE_CB2 = 0x08;
	public static final int IE_CB1 = 0x10;
	public static final int IE_TIMER2 = 0x20;
	public static final int IE_TIMER1 = 0x40;
	public static final int IE_SETCLR = 0x80;

	public static final int SR_MODE_MASK = 0x10;
	public static final int SR_MODE_INPUT = 0x00;
	public static final int SR_MODE_OUTPUT = 0x10;

	public static final int SR_OFF = 0;
	public static final int SR_IN_T2 = 0x04;
	public static final int SR_IN_CLOCK = 0x08;
	public static final int SR_IN_CB1 = 0x0C;
	public static final int SR_OUT_T2_FREE = 0x10;
	public static final int SR_OUT_T2 = 0x14;
	public static final int SR_OUT_CLOCK = 0x18;
	public static final int SR_OUT_CB1 = 0x1C;

	public static final int CA2_MODE_MASK = 0x08;
	public static final int CA2_MODE_INPUT = 0x00;
	public static final int CA2_MODE_OUTPUT = 0x08;

	public static final int CA2_IN_LOW = 0;
	public static final int CA2_IN_LOW_INDEP = 2;
	public static final int CA2_IN_HI = 4;
	public static final int CA2_IN_HIGH_INDEP = 6;
	public static final int CA2_HANDSHAKE = 8;
	public static final int CA2_PULSE = 10;
	public static final int CA2_LOW = 12;
	public static final int CA2_HIGH = 14;

	public static final int CB2_MODE_MASK = 0x80;
	public static final int CB2_MODE_INPUT = 0x00;
	public static final int CB2_MODE_OUTPUT = 0x80;

	public static final int CB2_IN_LOW = 0;
	public static final int CB2_IN_LOW_INDEP = 32;
	public static final int CB2_IN_HI = 64;
	public static final int CB2_IN_HIGH_INDEP = 96;
	public static final int CB2_HANDSHAKE = 128;
	public static final int CB2_PULSE = 160;
	public static final int CB2_LOW = 192;
	public static final int CB2_HIGH = 224;

	/**
	 * Marker value of the shift delay when shifting out under control of T2 ({@value}).
	 */
	private static final int SR_DELAY_T2L = 0xCAFE;

	// ================================================================================================================
	// The constructor

	public Via6522(ILogger logger, I6522InternalLines lines) {
		this.logger = logger;
		this.lines = lines;
		this.lines.add6522Listener(this);
	}

	// ================================================================================================================
	// Life cycle

	public void initialise() {
		SR_bits = 8;
	}

	@Override
	public void reset() {
		DDRB = ORB = IRB = 0;
		DDRA = ORA = IRA = 0;
		PCR = ACR = 0;
		IER = 0;
		clearIF(~IF_IRQ);
		T2_run = T1_run = false;
		SR_bits = 8;
		SR_delay = 0;

		outputPA();
		outputPB();

		setCB1(false);
		setCB2(false);
		setCA2(false);
	}

	// ================================================================================================================
	// Timer listeners

	public void addTimerListener(I6522TimerListener listener) {
		timerListeners.add(listener);
	}

	public void removeTimerListener(I6522TimerListener listener) {
		timerListeners.remove(listener);
	}

	// ================================================================================================================
	// Clock step

	public void step() {
		if (T1_run) {
			// Note: we overlap decrementing and checking.
			stepTimer1();
		}
		if (T2_run) {
			// Note: we overlap decrementing and checking.
			stepTimer2();
		}
		if ((ACR & AC_SR) != 0) {
			shiftOut();
		}
	}

	// ------------------------------------------------------------------------------------------------------------
	// Timer/IO functions

	private void shiftOut() {
		if (SR_bits > 7)
			return;

		if (SR_delay >= SR_DELAY_T2L) {
			// Mode: shift out under control of T2, this mode is special
			if ((T2C & 0xFF) != 0) {
				// Wait until the low byte of T2 reaches zero

				if (SR_delay > SR_DELAY_T2L) {
					// Delay the first cycle
					SR_delay--;
				} else {
					setCB1(false);
				}
				return;
			} else {
				SR_delay = SR_DELAY_T2L + 2;
			}
		} else {
			if (--SR_delay > 0) {
				setCB1(false);
				return;
			}
			SR_delay = 2; // CB1 positive delay
		}

		SR_bits++;
		final int msb = (SR >> 7) & 0x01;

		// Rotate shift register
		SR = ((SR << 1) | msb) & 0xFF;

		setCB2(msb == 1);
		setCB1(true);

		if (SR_bits == 8) {
			if (SR_armed) {
				SR_armed = false;
				setIF(IF_SHIFT);
			}
		}
	}

	private void stepTimer1() {
		final int r = --T1C;
		if (r >= 0)
			// There is no timeout
			return;

		if ((ACR & AC_T1_FREE) != 0) {
			T1C = T1LH << 8 | T1LL;
		} else {
			// One shot
			T1_run = false;
		}
		setT1PB7(!T1_pb7);
		setIF(IF_TIMER1);
		fireTimerTimeout(1);
	}

	private void stepTimer2() {
		if ((ACR & AC_T2_PB6) != 0) {
			final int pb6 = (lines.via_read_PB() & 0x40);
			// Clock = falling edge of PB6
			if ((pb6 ^ T2_pb6) == 0)
				return;
			T2_pb6 = pb6;
			if (pb6 != 0)
				return;
			// Clock T2
			T2C = (T2C - 1) & 0xFFFF;
			// Fire if count reaches 0
			if (T2C > 0)
				return;
		} else {
			// Note: to keep the decrement execution and the check for timeout in the
			// same line we invert the test (no effect on logic)
			// Decrement T2C
			if (--T2C >= 0)
				return;
			// Wrap T2C around to 16 bits
			T2C &= 0xFFFF;
		}

		// T2C elapsed
		if (T2_armed) {
			T2_armed = false; // Disarm
			setIF(IF_TIMER2);
			fireTimerTimeout(2);
		}
	}

	public synchronized void externalPortWritten(int index, int value) {
		switch (index) {
		case PORT_A:
			if ((ACR & AC_LATCH_A) == 0) {
				IRA = value;
			}
			break;
		case PORT_B:
			if ((ACR & AC_LATCH_B) == 0) {
				IRB = value;
			}
			break;
		}
	}

	public synchronized void externalLineWritten(int index, boolean value) {
		switch (index) {
		case LINE_CA1: {
			// CA1
			boolean ca1_trans = (value ^ ((PCR & PC_CA1) == 0));
			if (ca1_trans) {
				if ((ACR & AC_LATCH_A) != 0) {
					IRA = lines.via_read_PA();
				}
				setIF(IF_CA1);
			}
		}
			break;
		case LINE_CB1: {
			// CB1
			boolean cb1_trans = (value ^ ((PCR & PC_CB1) == 0));
			if (cb1_trans) {
				if ((ACR & AC_LATCH_B) != 0) {
					IRB = lines.via_read_PB();
				}
				setIF(IF_CB1);
			}
		}
			break;
		}
	}

	// ================================================================================================================
	// Implementation of the I6522Core interface

	private int getViaPortA(boolean handshake) {
		int val = ((ACR & AC_LATCH_A) != 0) ? IRA : lines.via_read_PA();
		if (handshake) clearIF_CAx();
		return val;
	}

	@Override
	public int getViaPortB() {
		int val = DDRB;
		val &= ORB;
		// For input bits we read either the latch or the lines
		if ((ACR & AC_LATCH_B) != 0) {
			val |= ~DDRB & IRB;
		} else {
			val |= ~DDRB & lines.via_read_PB();
		}
		if ((ACR & AC_PB7_OUT) != 0) {
			val = (T1_pb7) ? val | 0x80 : val & 0x7F;
		}
		clearIF_CBx();
		return val;
	}

	@Override
	public int getViaPortA() {
		return getViaPortA(true);
	}

	@Override
	public int getViaDDRB() {
		return DDRB;
	}

	@Override
	public int getViaDDRA() {
		return DDRA;
	}

	@Override
	public int getViaT1CL() {
		clearIF(IF_TIMER1);
		return T1C & 0xFF;
	}

	@Override
	public int getViaT1CH() {
		return (T1C >> 8) & 0xFF;
	}

	@Override
	public int getViaT1LL() {
		return T1LL;
	}

	@Override
	public int getViaT1LH() {
		return T1LH;
	}

	@Override
	public int getViaT2CL() {
		clearIF(IF_TIMER2);
		return T2C & 0xFF;
	}

	@Override
	public int getViaT2CH() {
		return (T2C >> 8) & 0xFF;
	}

	@Override
	public int getViaSR() {
		// Prepare shifting out - delay time itself is taken care of
		// in the step() method
		SR_delay = (SR_OUT_T2 == (ACR & AC_SR)) ? SR_DELAY_T2L : 3;
		SR_bits = 0;
		SR_armed = true;

		clearIF(IF_SHIFT);
		return SR;
	}

	@Override
	public int getViaACR() {
		return ACR;
	}

	@Override
	public int getViaPCR() {
		return PCR;
	}

	@Override
	public int getViaIFR() {
		return IFR;
	}

	@Override
	public int getViaIER() {
		return IER | IE_SETCLR;
	}

	@Override
	public int getViaAnoHS() {
		return getViaPortA(false);
	}

	private void setViaPortA(int val, boolean handshake) {
		ORA = val;
		if (handshake) clearIF_CAx();
		outputPA();
	}

	@Override
	public void setViaPortB(int val) {
		ORB = val;
		outputPB();
		clearIF_CBx();
	}

	@Override
	public void setViaPortA(int val) {
		setViaPortA(val, true);
	}

	@Override
	public void setViaDDRB(int val) {
		DDRB = val;
		outputPB();
	}

	@Override
	public void setViaDDRA(int val) {
		DDRA = val;
	}

	@Override
	public void setViaT1CL(int val) {
		T1LL = val;
	}

	@Override
	public void setViaT1CH(int val) {
		clearIF(IF_TIMER1);
		T1LH = val;
		// Now copy 16-bit counter
		T1C = (T1LH << 8) | T1LL;
		T1_run = true;
		setT1PB7(false);
		fireTimerStarting(1, T1C);
	}

	@Override
	public void setViaT1LL(int val) {
		// Set low-order latch for T1
		T1LL = val;
	}

	@Override
	public void setViaT1LH(int val) {
		// Set high-order latch for T1
		T1LH = val;
		// Reset T1 interrupt flag
		clearIF(IF_TIMER1);
	}

	@Override
	public void setViaT2CL(int val) {
		// Just fill the low-order latch for now
		T2LL = val;
	}

	@Override
	public void setViaT2CH(int val) {
		clearIF(IF_TIMER2);
		T2C = (val << 8) | T2LL;
		T2_run = true;
		T2_armed = true;
		T2_pb6 = lines.via_read_PB() & 0x40;
		fireTimerStarting(2, T2C);
	}

	@Override
	public void setViaSR(int val) {
		SR = val;
		getViaSR();
	}

	@Override
	public void setViaACR(int val) {
		final int p = ACR;
		ACR = val;
		if ((val & AC_T2_PB6) != (p & AC_T2_PB6)) {
			T2_pb6 = lines.via_read_PB() & 0x40;
		}
		if ((val & AC_PB7_OUT) != (p & AC_PB7_OUT)) {
			outputPB();
		}

		switch (val & AC_SR) {
		case SR_OFF:
			SR_bits = 8;
			break;
		case SR_OUT_T2:
		case SR_OUT_CLOCK:
			break;
		default:
			throw new RuntimeException("Unsupported SHIFT mode (ACR=" + Utils.bin(8, ACR) + ")");
		}
	}

	@Override
	public void setViaPCR(int val) {
		PCR = val;
		switch (val & PC_CA2) {
		case CA2_LOW:
			setCA2(false);
			break;
		case CA2_HIGH:
			setCA2(true);
			break;
		default:
			throw new RuntimeException("Unsupported CA2 mode (PCR=" + Utils.bin(8, PCR) + ")");
		}
		switch (val & PC_CB2) {
		case CB2_LOW:
			setCB2(false);
			break;
		case CB2_HIGH:
			setCB2(true);
			break;
		default:
			throw new RuntimeException("Unsupported CB2 mode (PCR=" + Utils.bin(8, PCR) + ")");
		}
	}

	@Override
	public void setViaIFR(int val) {
		clearIF(val & ~IF_IRQ);
	}

	@Override
	public void setViaIER(int val) {
		if ((val & IE_SETCLR) == 0) {
			IER &= ~(val & ~IF_IRQ);
		} else {
			IER |= (val & ~IF_IRQ);
		}
		updateIRQ();
	}

	@Override
	public void setViaAnoHS(int val) {
		setViaPortA(val, false);
	}

	private void setCA2(boolean caStatus) {
		lines.via_write_CA2(caStatus);
	}

	private void setCB1(boolean cbStatus) {
		lines.via_write_CB1(cbStatus);
	}

	private void setCB2(boolean cbStatus) {
		lines.via_write_CB2(cbStatus);
	}

	private void setT1PB7(boolean pbStatus) {
		T1_pb7 = pbStatus;
		if ((ACR & AC_PB7_OUT) != 0) {
			outputPB();
		}
	}

	private void outputPB() {
		int virtualOutput = ORB & DDRB | lines.via_read_PB() & ~DDRB;
		if ((ACR & AC_PB7_OUT) != 0) {
			virtualOutput = (T1_pb7) ? virtualOutput | 0x80 : virtualOutput & 0x7F;
		}
		lines.via_write_PB(virtualOutput);
	}

	private void outputPA() {
		lines.via_write_PA(ORA);
	}

	private void updateIRQ() {
		if ((IFR & IF_IRQ) != 0) {
			// IRQ may need to be cleared (falling edge)
			clearIF(0);
		} else {
			// IRQ may need to be set (leading edge)
			setIF(0);
		}
	}

	private void setIF(final int value) {
		IFR |= value;
		if (((IFR & IER) != 0) && ((IFR & IF_IRQ) == 0)) {
			IFR |= IF_IRQ;
			lines.via_write_IRQ(true);
		}
	}

	private void clearIF(final int value) {
		IFR &= ~value;

		if (((IFR & IER) == 0) && ((IFR & IF_IRQ) != 0)) {
			IFR &= ~IF_IRQ;
			lines.via_write_IRQ(false);
		}
	}

	private void clearIF_CAx() {
		clearIF(((PCR & (PC_CA2_B0 | PC_CA2_B2)) == 0) ? (IF_CA1 + IF_CA2) : IF_CA1);
	}

	private void clearIF_CBx() {
		clearIF(((PCR & (PC_CB2_B0 | PC_CB2_B2)) == 0) ? (IF_CB1 + IF_CB2) : IF_CB1);
	}

	/**
	 * Notify that a timer has started
	 * 
	 * @param timer
	 *            The number of the timer
	 * @param count
	 *            The count down value to start from
	 */
	private final void fireTimerStarting(int timer, int count) {
		int l = timerListeners.size();
		while (l-- > 0) {
			timerListeners.get(l).timerStarting(timer, count);
		}
	}

	/**
	 * Notify that a timer has timed out
	 * 
	 * @param timer
	 *            The number of the timer
	 */
	private final void fireTimerTimeout(int timer) {
		int l = timerListeners.size();
		while (l-- > 0) {
			timerListeners.get(l).timerTimeout(timer);
		}
	}

	// ----------------------------------------------------------------------------------------

	private void trace(String text) {
	}

	// ================================================================================================================
	// Definition of the state of this component for the purpose of snapshots

	@Override
	public boolean save(DataOutputStream out, boolean light) throws IOException {
		if (!light) {
			out.write(HEADER);
		}
		out.writeInt(ORB);
		out.writeInt(IRB);
		out.writeInt(DDRB);
		out.writeInt(ORA);
		out.writeInt(IRA);
		out.writeInt(DDRA);
		out.writeInt(T1C);
		out.writeInt(T1LL);
		out.writeInt(T1LH);
		out.writeInt(T2C);
		out.writeInt(T2LL);
		out.writeInt(SR);
		out.writeInt(ACR);
		out.writeInt(PCR);
		out.writeInt(IFR);
		out.writeInt(IER);
		out.writeInt(SR_bits);
		out.writeInt(SR_delay);
		out.writeBoolean(SR_armed);
		out.writeBoolean(T1_run);
		out.writeBoolean(T1_pb7);
		out.writeBoolean(T2_run);
		out.writeBoolean(T2_armed);
		out.writeInt(T2_pb6);

		return true;
	}

	@Override
	public boolean load(DataInputStream in, boolean light) throws IOException {
		if (!light) {
			if (!Utils.checkHeader(in, HEADER)) {
				return false;
			}
		}
		ORB = in.readInt();
		IRB = in.readInt();
		DDRB = in.readInt();
		ORA = in.readInt();
		IRA = in.readInt();
		DDRA = in.readInt();
		T1C = in.readInt();
		T1LL = in.readInt();
		T1LH = in.readInt();
		T2C = in.readInt();
		T2LL = in.readInt();
		SR = in.readInt();
		ACR = in.readInt();
		PCR = in.readInt();
		IFR = in.readInt();
		IER = in.readInt();
		SR_bits = in.readInt();
		SR_delay = in.readInt();
		SR_armed = in.readBoolean();
		T1_run = in.readBoolean();
		T1_pb7 = in.readBoolean();
		T2_run = in.readBoolean();
		T2_armed = in.readBoolean();
		T2_pb6 = in.readInt();

		return true;
	}

	/**
	 * The header that we use for our state
	 */
	private static final byte[] HEADER = "".getBytes();

	// ================================================================================================================
	// THE FOLLOWING METHODS AND VARIABLES ARE TRANSIENT

	/**
	 * The object that provides access to the logging system.
	 */
	private transient ILogger logger;

	/**
	 * The module used to communicate with our I/O lines.
	 */
	private transient I6522InternalLines lines;

	/**
	 * This is a reference to all the listeners to the timer interface
	 */
	private transient List<I6522TimerListener> timerListeners = new ArrayList<I6522TimerListener>();

	// ------------------------------------------------------------------------------------------------------------
	// PORT RELATED

	/**
	 * Output Register B - The value written by the CPU to port B.
	 */
	private int ORB;

	/**
	 * Input Register B - At the input we read whatever values are connected to the external IO pins and set up the input
	 * latch.
	 */
	private int IRB;

	/**
	 * Data Direction Register for Port B
	 */
	private int DDRB;

	/**
	 * Output Register A - The value written by the CPU to port A.
	 */
	private int ORA;

	/**
	 * Input Register A - At the input we read whatever values are connected to the external IO pins and set up the input
	 * latch.
	 */
	private int IRA;

	/**
	 * Data Direction Register for Port A
	 */
	private int DDRA;

	// ------------------------------------------------------------------------------------------------------------
	// TIMER RELATED

	/**
	 * T1 Timer Counter - Decremented at every step. When it counts below 0, PB7 is toggled, a timeout is signalled and
	 * the counter is reloaded from the latches in free-running mode, or stopped otherwise.
	 */
	private int T1C;

	/**
	 * T1 Low-Order Latch.
	 */
	private int T1LL;

	/**
	 * T1 High-Order Latch - Together with the low-order latch it holds the value the counter is reloaded with.
	 */
	private int T1LH;

	/**
	 * T2 Timer Counter - 16-bit counter, loaded from the low-order latch and the written high-order byte.
	 */
	private int T2C;

	/**
	 * T2 Low-Order Latch.
	 */
	private int T2LL;

	// ------------------------------------------------------------------------------------------------------------
	// SHIFT REGISTER RELATED

	/**
	 * Shift Register
	 */
	private int SR;

	// ------------------------------------------------------------------------------------------------------------
	// CONTROL, INTERRUPT and IRQ RELATED

	/**
	 * Auxiliary Control Register - This register is used to configure port latches (for HS mode), the shift register
	 * (SR) and timers.
	 */
	private int ACR;

	/**
	 * Peripheral Control Register - This register is used to manage the lowest-order handshaking lines (CB1 & CA1) and
	 * is split to control the high-order ones (CA2 & CB2).
	 */
	private int PCR;

	/**
	 * Interrupt Flag Register - This is checked to find out which interrupt fired by the CPU and is also used to clear
	 * interrupts.
	 */
	private int IFR;

	/**
	 * Interrupt Enable Register - This register is used to enable/disable interrupts on the CPU.
	 */
	private int IER;

	// ------------------------------------------------------------------------------------------------------------
	// TIMING RELATED

	/**
	 * Shift Register Bits - Number of bits shifted so far. Set to 0 when the shift register is accessed and
	 * incremented at every shift; 8 means no shift is in progress.
	 */
	private int SR_bits;

	/**
	 * Shift Register Delay - Steps to wait before the next shift, or a value from {@link #SR_DELAY_T2L} up when
	 * shifting under control of T2.
	 */
	private int SR_delay;

	/**
	 * Shift Register Armed - Set when the shift register is accessed and cleared when the shift interrupt is raised
	 * after the eighth bit.
	 */
	private boolean SR_armed;

	/**
	 * Timer 1 Running - Flag used to tell whether T1 has expired or not. Used by step() to determine it needs to count
	 * T1 any further or not.
	 */
	private boolean T1_run;

	/**
	 * PB7 Output Toggle - Reset when T1 starts and toggled every time T1 times out.
	 */
	private boolean T1_pb7;

	/**
	 * Timer 2 Running - Flag used to check whether T2 has expired or not and should be counted any further.
	 */
	private boolean T2_run;

	/**
	 * Timer 2 Armed - Set when T2CH is written and cleared when T2 times out. Used to ensure that only one interrupt
	 * is generated.
	 */
	private boolean T2_armed;

	/**
	 * PB6 Remembered State - Last seen state of PB6, used to detect its falling edge when T2 counts pulses on PB6.
	 */
	private int T2_pb6;

}
