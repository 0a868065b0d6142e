/*
 * Emulates a joystick from the keyboard, with an optional analog mode driven by the mouse. Key
 * presses and releases set the axis values and clear or set the button bits. Releasing the port's
 * mouse button twice within 500 ms arms analog mode: a Robot is created, the cursor is hidden and
 * the pointer is warped to the window centre. From then on, mouseMoved adds each relative move to
 * float axes and warps the pointer back. plug must run before any events arrive, and setKeyMapping
 * must run before analog moves, because mouseMoved reads the sensitivity it sets.
 */
package frc.emul.periph.joystick;

import frc.emul.api.IDevice;
import frc.emul.config.Configuration;
import frc.emul.config.data.CfgItemJoystick;
import frc.emul.config.data.CfgItemKeymapping;
import frc.emul.config.data.CfgItemSensitivity;
import frc.emul.periph.Peripherals;
import frc.emul.periph.misc.AbstractDevice;
import frc.emul.vectrex.ui.config.UIUtils;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;

/**
 * A joystick emulated with the keyboard, with an optional analog mode driven by the mouse.
 */
public class Joystick
     extends AbstractDevice
  implements IDevice
           , MouseInputListener
           , KeyListener
{
  public static final String NAME = "Joystick";

  //================================================================ CONSTANTS

  private final static boolean ANALOG_SUPPORT = true;
  /** Max delay between the two clicks that map the mouse on the analog stick. */
  private final static long DOUBLE_CLICK_MAX_DELAY = 500;

  //================================================================ VARIABLES

  /** State of the digital buttons, with one bit for each button. */
  private int  buttons = 0xF;

  /** State of the potentiometer for the X axis. */
  private int  axisX = 0;
  /** State of the potentiometer for the Y axis. */
  private int  axisY = 0;

  /**
   * Component the listeners are attached to at plug; also the parent for the warning dialog and
   * the target of the hidden-cursor calls.
   */
  private Component  source;

  /**
   * Port index given to plug. 0 arms analog mode with the left mouse button and any other value
   * with the right one; port 1 also has priority on shared keys.
   */
  private int joyID;

  // ================================================================ KEYMAPPING
  private int	vk_BTN1 = KeyEvent.VK_Q;
  private int	vk_BTN2 = KeyEvent.VK_S;
  private int	vk_BTN3 = KeyEvent.VK_W;
  private int	vk_BTN4 = KeyEvent.VK_X;
  private int	vk_UP = KeyEvent.VK_UP;
  private int	vk_DOWN = KeyEvent.VK_DOWN;
  private int	vk_LEFT = KeyEvent.VK_LEFT;
  private int	vk_RIGHT = KeyEvent.VK_RIGHT;

  /**
   * Set only by setKeyMapping and null before that, while mouseMoved dereferences it.
   */
  private CfgItemSensitivity sensitivity;

  //---------------------------------------------------------------- Analog

  private boolean recentering;
  /**
   * Non-null exactly while the mouse is mapped, so it serves as the analog-mode flag.
   */
  private Robot analogRobot;
  /**
   * Screen coordinates of the window centre, used as the Robot's warp target.
   */
  private Point analogCenter;
  /**
   * Component coordinates of the pointer after the last warp; each move is measured from this
   * point.
   */
  private Point analogRef;

  /**
   * Float accumulators keep fractional motion between moves; with sensitivity 0.5, two 1-pixel
   * moves give 0.5 then 1.0, so axisX reads 0 then 1.
   */
  private float  axisXf;
  private float  axisYf;

  /**
   * Time of the first release of a double click; reset to 0 after activation.
   */
  private long firstClick;

  public String getID()
  {
    return Peripherals.ID_JOYSTICK;
  }

  public String getName()
  {
    return NAME;
  }

  /**
   * Port 0 takes the joy1 mapping and every other port takes joy2.
   */
  public void applyConfiguration(Configuration cfg, int port)
  {
    CfgItemKeymapping keymapping = cfg.keyMapping;
    setKeyMapping((port == 0)? keymapping.joy1 : keymapping.joy2);
  }

  public void plug(Component source, int joyID)
  {
    this.joyID  = joyID;
    this.source = source;

    source.addKeyListener(this);

    if (ANALOG_SUPPORT)
    {
      source.addMouseListener(this);
      source.addMouseMotionListener(this);
    }
  }

  /**
   * Removes the listeners from the given component rather than the stored one, and does not leave
   * analog mode.
   */
  public void unplug(Component source, int port)
  {
    source.removeKeyListener(this);

    if (ANALOG_SUPPORT)
    {
      source.removeMouseListener(this);
      source.removeMouseMotionListener(this);
    }
  }

  public final boolean consumes(KeyEvent evt)
  {
    // A mapped key is consumed unless the joystick on port #2 claims it.
    int vk = evt.getKeyCode();
    if (  vk == vk_LEFT
       || vk == vk_RIGHT
       || vk == vk_DOWN
       || vk == vk_UP
       || vk == vk_BTN1
       || vk == vk_BTN2
       || vk == vk_BTN3
       || vk == vk_BTN4
     )
    {
      return available(evt);
    }
    return false;
  }

  /**
   * A cleared bit means pressed, so 0xF means all four buttons are up.
   */
  public final int getButtonsState()
  {
    return buttons;
  }

  public final int getAnalogX()
  {
    return axisX;
  }

  public final int getAnalogY()
  {
    return axisY;
  }

  public void mouseDragged(MouseEvent evt)
  {
  }

  public void mousePressed(MouseEvent evt)
  {
  }

  public void mouseClicked(MouseEvent evt)
  {
  }

  public void mouseEntered(MouseEvent evt)
  {
  }

  public void mouseExited(MouseEvent evt)
  {
  }

  public final void mouseReleased(MouseEvent evt)
  {
    // Modifier mask that arms analog mapping: the left mouse button for port 0 and the right one
    // for port 1.
    int mask = (joyID == 0)? InputEvent.BUTTON1_MASK : InputEvent.BUTTON3_MASK;
    // On a release event, the old-style modifiers carry the mask of the released button.
    int btns = evt.getModifiers();

    if (analogRobot != null)
    {
      // While mapped, releasing any of the three buttons recentres the axes; the left and right
      // ones also unmap the mouse and restore the cursor.
      if ((btns & (InputEvent.BUTTON1_MASK | InputEvent.BUTTON2_MASK | InputEvent.BUTTON3_MASK)) != 0)
        recenterAxis();

      if ((btns & (InputEvent.BUTTON1_MASK | InputEvent.BUTTON3_MASK)) != 0)
      {
        analogRobot = null;
        UIUtils.popHiddenCursor(source);
        System.out.println("Unmapped analog joystick #"+(joyID+1));
      }
    }
    else if ((btns & mask) != 0)
    {
      // Double-click for activation
      long now = System.currentTimeMillis();
      // The first release stores its time; for example, a second release 300 ms later is under 500
      // ms and proceeds. With firstClick at 0, the difference is always large, so a release is
      // stored.
      if (now-firstClick >= DOUBLE_CLICK_MAX_DELAY)
      {
        firstClick = now;
        return;
      }
      // Reset so that the next pair of releases after unmapping starts afresh.
      firstClick = 0;
      recenterAxis();

      try
      {
        analogRobot = new Robot();
      }
      catch(AWTException exc)
      {
        // analogRobot stays null, so analog mode stays off.
        JOptionPane.showMessageDialog(source, "Cannot gain control of low-level mouse input!\nThe analog mode is not available...", "ParaJVE - Analog Input", JOptionPane.WARNING_MESSAGE);
        return;
      }

      // The centre is the window location plus half its size; a window at (100,50) sized 800x600
      // gives (500,350).
      Window win	= SwingUtilities.getWindowAncestor(source);
      Dimension size = win.getSize();
      analogCenter = win.getLocation();
      analogCenter.x += size.width/2;
      analogCenter.y += size.height/2;
      UIUtils.pushHiddenCursor(source);

      recenterMouse();
      System.out.println("Mouse mapped on analog stick #"+(joyID+1));
    }
  }

  public final void mouseMoved(MouseEvent evt)
  {
    if (analogRobot != null)
    {
      // The move generated by the Robot only sets the new reference point
      if (recentering)
      {
        recentering = false;
        analogRef = evt.getPoint();
      }
      else
      {
        // Compute new axis states
        final float sensX = sensitivity.axisX;
        final float sensY = sensitivity.axisY;
        // Y is inverted so that moving up gives a positive value; reference (400,300), event
        // (404,298) and sensitivity 1 give xf 4 and yf 2.
        float xf = (evt.getX() - analogRef.x) * sensX;
        float yf = (analogRef.y - evt.getY()) * sensY;
        // Clamped to -128..127, the same extremes the arrow keys produce.
        axisX = (int)(axisXf = Math.max(-128, Math.min(127, axisXf+xf)));
        axisY = (int)(axisYf = Math.max(-128, Math.min(127, axisYf+yf)));

        // Recenter mouse to unlock axis limits
        recenterMouse();
      }
    }
  }

  private final void recenterMouse()
  {
    // The flag is set before the warp so that the mouseMoved caused by the warp is taken as the
    // new reference and not as motion.
    recentering = true;
    analogRobot.mouseMove(analogCenter.x, analogCenter.y);
  }

  private final void recenterAxis()
  {
    axisXf = axisYf = axisX = axisY = 0;
  }

  public void keyTyped(KeyEvent evt)
  {
  }

  public void keyPressed(KeyEvent evt)
  {
    // When the port 1 device claims the key, this joystick leaves it alone.
    if (!available(evt)) return;
    int vk = evt.getKeyCode();

    if      (vk == vk_LEFT)  { axisX = -128; evt.consume(); }
    else if (vk == vk_RIGHT) { axisX =  127; evt.consume(); }
    else if (vk == vk_DOWN)  { axisY = -128; evt.consume(); }
    else if (vk == vk_UP)    { axisY =  127; evt.consume(); }
    else if (vk == vk_BTN1)  { buttons &= ~(1<<0); evt.consume(); }
    else if (vk == vk_BTN2)  { buttons &= ~(1<<1); evt.consume(); }
    else if (vk == vk_BTN3)  { buttons &= ~(1<<2); evt.consume(); }
    else if (vk == vk_BTN4)  { buttons &= ~(1<<3); evt.consume(); }
  }

  public void keyReleased(KeyEvent evt)
  {
    if (!available(evt)) return;
    int vk = evt.getKeyCode();

    // A release clears the axis only if it still points the released way; pressing right, then
    // left, then releasing right keeps -128.
    if      (vk == vk_LEFT)  { if (axisX < 0) { axisX = 0; } evt.consume(); }
    else if (vk == vk_RIGHT) { if (axisX > 0) { axisX = 0; } evt.consume(); }
    else if (vk == vk_DOWN)  { if (axisY < 0) { axisY = 0; } evt.consume(); }
    else if (vk == vk_UP)    { if (axisY > 0) { axisY = 0; } evt.consume(); }
    else if (vk == vk_BTN1)  { buttons |= (1<<0); evt.consume(); }
    else if (vk == vk_BTN2)  { buttons |= (1<<1); evt.consume(); }
    else if (vk == vk_BTN3)  { buttons |= (1<<2); evt.consume(); }
    else if (vk == vk_BTN4)  { buttons |= (1<<3); evt.consume(); }
  }

  /**
   * On port 1 itself, keys are always available.
   */
  private final boolean available(KeyEvent evt)
  {
    // Keys claimed by the device on port #2 are left to it.
    if (joyID != 1 && getManager().getPort(1).consumes(evt))
      return false;
    return true;
  }

  //---------------------------------------------------------------- Utilities

  public final boolean isButtonPressed(int n)
  {
    // True when bit n is cleared; n ranges 0 to 3 for the four buttons.
    return (((buttons >> n) & 1) == 0)
         ? true
         : false;
  }

  public final int getDigitalX()
  {
    // Reduces the axis to its sign: -1, 0 or 1.
    return (axisX == 0) ? 0 : (axisX < 0) ? -1 : 1;
  }

  public final int getDigitalY()
  {
    return (axisY == 0) ? 0 : (axisY < 0) ? -1 : 1;
  }

  public void setKeyMapping(CfgItemJoystick joymap)
  {
    // Replaces the default keys Q, S, W, X and the arrows.
    sensitivity = joymap.mouseSensitivity;
    vk_BTN1     = joymap.keyBtn1.getCode();
    vk_BTN2     = joymap.keyBtn2.getCode();
    vk_BTN3     = joymap.keyBtn3.getCode();
    vk_BTN4     = joymap.keyBtn4.getCode();
    vk_UP       = joymap.keyUp.getCode();
    vk_DOWN     = joymap.keyDown.getCode();
    vk_LEFT     = joymap.keyLeft.getCode();
    vk_RIGHT    = joymap.keyRight.getCode();
  }
}
