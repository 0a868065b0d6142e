package frc.emul.periph.joystick;

import frc.emul.api.IDevice;
import frc.emul.api.IDeviceEvent;
import frc.emul.api.IDeviceEventManager;
import frc.emul.config.Configuration;
import frc.emul.config.data.CfgItemController;
import frc.emul.config.data.CfgItemCurve;
import frc.emul.config.data.CfgItemSensitivity;
import frc.emul.periph.IPeripheral;
import frc.emul.periph.Peripherals;
import frc.emul.periph.misc.AbstractDevice;
import frc.emul.util.AttributesMap;
import frc.emul.util.maths.MathUtils;
import frc.input.JInputComponent;
import frc.input.JInputController;
import frc.input.JInputManager;

import java.awt.Component;
import java.awt.event.KeyEvent;

/**
 * Driver for controllers handled through JInput.
 */
public final class JInputJoystick
     extends AbstractDevice
  implements IDevice, IPeripheral.FrameHandler
{
  public static final String NAME = "Controller";

  /** The ID of the mapped controller. */
  public static final String ATTR_CONTROLLER_ID = "controller";

  /**
   * Size of the response-curve table: 4096 entries, so a raw magnitude in [0, 1] maps to an index
   * in [0, 4095].
   */
  private static final int CALIBRATION_RESOLUTION = (1<<12);

  //================================================================ INSTANCE

  private final IDeviceEventManager evtMgr;

  private final AttributesMap attrs;

  private JInputController ctrl;

  private String ctrlID;

  private CfgItemController.DirControl dirMode;

  private float compSignX, compSignY;
  private float compSensitivityX, compSensitivityY;
  private JInputComponent compAxisX, compAxisY;
  private JInputComponent compAxisU, compAxisD, compAxisL, compAxisR;
  private JInputComponent compAxisPov;
  private JInputComponent compBtn1, compBtn2, compBtn3, compBtn4;

  /** State of the digital buttons, with one bit for each button. */
  private int  buttons;

  /** State of the potentiometer for the X axis. */
  private int  axisX;
  /** State of the potentiometer for the Y axis. */
  private int  axisY;

  /**
   * Signed raw axis input after sign and sensitivity, nominally in [-1, 1]; it indexes the
   * calibration table by its magnitude.
   */
  private float rawX, rawY;
  /**
   * Running totals for relative axes, clamped to [-127, 127] so repeated motion saturates instead
   * of growing without bound.
   */
  private float accuX, accuY;

  /** Are we polling the JInput controller ? */
  private boolean polling;
  /** Do we have to fetch input before the next read ? */
  private boolean needsPolling;
  /** Response curve to use for the potentiometers, as a 12 bits int-to-float LUT. */
  private float[] calibration;

  //================================================================ CONSTRUCTORS

  /**
   * Create a device and initialize it from the controller's definition.
   */
  public final static JInputJoystick createDevice(JInputController ctrl, CfgItemController settings)
  {
    return new JInputJoystick(ctrl, settings);
  }

  /**
   * Create a device with its settings'ed attributes map,
   * this device will lookup its attached controller when its configuration is applied.
   */
  public final static IDevice createDevice(int port, IDeviceEventManager evtMgr, AttributesMap attrs)
  {
    // The controller ID is mandatory; without it the device cannot be bound, so this fails hard
    // rather than returning null.
    String ctrlID = attrs.get(ATTR_CONTROLLER_ID);
    if (ctrlID == null) throw new RuntimeException("No mapped controller ID specified!");
    if (JInputManager.getDefaultManager().getController(ctrlID) == null)
    {
      System.out.println("*** WARNING : Cannot find any controller with ID \""+ctrlID+"\" ... (not connected?)");
      evtMgr.fireErrorEvent(
         port
      , IDeviceEvent.Cause.ERROR_CONTROLLER_NOT_CONNECTED
      , "Cannot find the device that was previously plugged in port #"+(port+1)+"."
      );
      // A missing controller yields no device at all; callers must accept null here, while the
      // error event tells the user which port lost its device.
      return null;
    }
    return new JInputJoystick(evtMgr, attrs);
  }

  /**
   * Create a disconnected device.
   * Created with this constructor, the attributes map must hold an appropriate {@link #ATTR_CONTROLLER_ID}
   * attribute before the configuration is applied to this device.
   */
  public JInputJoystick(IDeviceEventManager evtMgr, AttributesMap attrs)
  {
    this.attrs  = attrs;
    this.evtMgr = evtMgr;
    // The table and sensitivities are set up at once so reads before any configuration see a
    // linear curve and unit sensitivity.
    setResponse(null);
    setSensitivity(null);
  }

  /**
   * Create and plug a joystick device from scratch.
   */
  private JInputJoystick(JInputController ctrl, CfgItemController settings)
  {
    // Built from explicit settings, this instance has no attributes or event manager, so error()
    // only logs.
    attrs  = null;
    evtMgr = null;
    gatherConfiguration(ctrl, settings);
    setActivated(true);
  }

  //---------------------------------------------------------------- IDevice

  public String toString()
  {
    return "Controller "+(attrs != null? attrs.get(ATTR_CONTROLLER_ID) : ctrlID);
  }

  public AttributesMap getAttributes()
  {
    return attrs;
  }

  @Override
  public final void handleNewFrame()
  {
    poll();
  }

  public String getID()
  {
    return Peripherals.ID_CONTROLLER;
  }

  public String getName()
  {
    return NAME;
  }

  public void applyConfiguration(Configuration cfg, int port)
  {
    gatherConfiguration(cfg);
  }

  public void plug(Component source, int port)
  {
    // Polling is enabled only if a controller was found when the configuration was applied.
    setActivated(ctrl != null);
  }

  public void unplug(Component source, int port)
  {
    setActivated(false);
  }

  @Override
  public final boolean consumes(KeyEvent evt)
  {
    return false;
  }

  //---------------------------------------------------------------- IController

  /**
   * @return The state of the 4 buttons, one bit per button, a cleared bit meaning pressed.
   */
  public final int getButtonsState()
  {
    // Input is fetched lazily: at most one poll per frame, made by whichever getter is called
    // first after handleNewFrame().
    if (needsPolling)
      pollImpl();
    return buttons;
  }

  /**
   * @return The value of the potentiometer for the X axis,
   *         between the integer values -127 and 127.
   */
  public final int getAnalogX()
  {
    if (needsPolling)
     pollImpl();
   return axisX;
  }

  /**
   * @return The value of the potentiometer for the Y axis,
   *         between the integer values -127 and 127.
   */
  public final int getAnalogY()
  {
    if (needsPolling)
      pollImpl();
    return axisY;
  }

  /**
   * This applies only to controllers that have a {@link CfgItemController.DirControl#AXIS} mode.
   * @see JInputComponent#isRelative()
   */
  public final boolean isRelativeX()
  {
    if (isAxisMapped())
      if (compAxisX.isRelative())
        return true;
    return false;
  }

  /**
   * This applies only to controllers that have a {@link CfgItemController.DirControl#AXIS} mode.
   * @see JInputComponent#isRelative()
   */
  public final boolean isRelativeY()
  {
    if (isAxisMapped())
      if (compAxisY.isRelative())
        return true;
    return false;
  }

  /**
   * This applies only to controllers that have a {@link CfgItemController.DirControl#AXIS} mode.
   * @see JInputComponent#isAnalog()
   */
  public final boolean isAnalogX()
  {
    if (isAxisMapped())
      if (compAxisX.isAnalog())
        return true;
    return false;
  }

  /**
   * This applies only to controllers that have a {@link CfgItemController.DirControl#AXIS} mode.
   * @see JInputComponent#isAnalog()
   */
  public final boolean isAnalogY()
  {
    if (isAxisMapped())
      if (compAxisY.isAnalog())
        return true;
    return false;
  }

  /**
   * @return The raw analog input, signed, before applying the response curve.
   */
  public final float getRawAnalogX()
  {
    // In non-axis modes this divides two ints, so the result is only -1, 0 or 1 (127 / 127 = 1,
    // 100 / 127 = 0).
    return isAxisMapped()? rawX : axisX / 127;
  }

  /**
   * @return The raw analog input, signed, before applying the response curve.
   */
  public final float getRawAnalogY()
  {
    return isAxisMapped()? rawY : axisY / 127;
  }

  public final boolean isAxisMapped()
  {
    if (dirMode == CfgItemController.DirControl.AXIS)
      return true;
    return false;
  }

  //----------------------------------------------------------------

  /**
   * Setup this joystick's response curve.
   * @param responseCurve The custom response curve, or {@code null} for the linear response.
   */
  public final void setResponse(CfgItemCurve responseCurve)
  {
    // The table is allocated once and refilled in place, so the array from
    // getCalibrationLookupTable() stays current.
    float[] LUT = this.calibration;
    if (LUT == null)
    {
      LUT = this.calibration = new float[CALIBRATION_RESOLUTION];
    }

    // Direct response curve
    if ((responseCurve == null) || !responseCurve.isActive() || responseCurve.getPoints().isEmpty())
    {
      // Linear identity curve: entry i holds i / 4095, so entry 0 is 0 and entry 4095 is 1.
      for(int i = LUT.length; i-- > 0; )
        LUT[i] = (float)i / (LUT.length-1);
    }
    else
    {
      MathUtils.fillCatmullRom(responseCurve.getPoints(), LUT, 5f);
    }
  }

  public final void setSensitivity(CfgItemSensitivity sensitivity)
  {
    this.compSensitivityX = ((sensitivity == null)? 1.0f : sensitivity.axisX);
    this.compSensitivityY = ((sensitivity == null)? 1.0f : sensitivity.axisY);
  }

  /**
   * @return The 12 bits lookup table of the response curve,
   *         indexed by the absolute value of the raw input scaled to the table size.
   * @see #isAxisMapped()
   */
  public final float[] getCalibrationLookupTable()
  {
    return calibration;
  }

  //---------------------------------------------------------------- JInput

  /**
   * Ask for a new fetch of data on the next read.
   */
  public final void poll()
  {
    needsPolling = true;
  }

  //---------------------------------------------------------------- Utilities

  private final void setActivated(boolean activated)
  {
    // Reset state: all button bits set (released, as a cleared bit means pressed) and axes
    // centred.
    buttons = 0xF;
    axisY = axisX = 0;
    rawX = rawY = 0;
    accuX = accuY = 0;
    polling = activated;
    // Forces the next getter to go through pollImpl(), which returns at once if polling is off.
    needsPolling = true;
  }

  private final void pollImpl()
  {
    // Cleared first so a failed poll is not retried on every read within the same frame.
    needsPolling = false;

    // Cannot poll ?
    if (!polling) return;

    if (!ctrl.poll())
    {
      error("*** Cannot poll controller \""+ctrlID+"\"", null);
    }
    else try
    {
      // Starts from all four bits set and clears one bit per pressed button, e.g. buttons 1 and 3
      // down gives 0xF - 1 - 4 = 0xA.
      int buttons = 0xF;
      if (compBtn1.getData() != 0) buttons -= 1;
      if (compBtn2.getData() != 0) buttons -= 2;
      if (compBtn3.getData() != 0) buttons -= 4;
      if (compBtn4.getData() != 0) buttons -= 8;
      this.buttons = buttons;

      switch(dirMode)
      {
        case AXIS:
              // Analog stick: the raw value is looked up in the response curve,
              // then scaled to the potentiometer range.

              // Relative axis component
              if (compAxisX.isRelative())
              {
                // Relative components report deltas, so they are summed and scaled by sensitivity,
                // then clamped and normalised by 127.
                accuX += compSensitivityX * compAxisX.getData();
                if (accuX > +127) accuX = +127; else
                if (accuX < -127) accuX = -127;
                rawX = (compSignX * accuX) / 127;
              }
              else
              {
                rawX = compSignX * compAxisX.getData();
              }

              // Relative axis component
              if (compAxisY.isRelative())
              {
                accuY += compSensitivityY * compAxisY.getData();
                if (accuY > +127) accuY = +127; else
                if (accuY < -127) accuY = -127;
                rawY = (compSignY * accuY) / 127;
              }
              else
              {
                // The Y value is negated, so with no inversion a negative component reading gives
                // a positive (up) axis.
                rawY = compSignY * -compAxisY.getData();
              }

              // Lookup per-axis response curve
              int i  = (int)(rawX*(CALIBRATION_RESOLUTION-1));
              int j  = (int)(rawY*(CALIBRATION_RESOLUTION-1));
              axisX  = (int)(127 * ((i >= 0)? +(calibration[+i]) : -(calibration[-i])));
              axisY  = (int)(127 * ((j >= 0)? +(calibration[+j]) : -(calibration[-j])));
              break;

        case POV:
              // Rotative / POV
              float f = compAxisPov.getData();
              // POV readings are matched at three-decimal precision; any value not listed,
              // including 0, counts as centred.
              switch((int)(f*1000))
              {
                case 125: axisX = -127; axisY = +127; break; // NW
                case 250: axisX =    0; axisY = +127; break; // N
                case 375: axisX = +127; axisY = +127; break; // NE
                case 500: axisX = +127; axisY =    0; break; // E
                case 625: axisX = +127; axisY = -127; break; // SE
                case 750: axisX =    0; axisY = -127; break; // S
                case 875: axisX = -127; axisY = -127; break; // SW
                case 1000:axisX = -127; axisY =    0; break; // W
                default:  axisX =    0; axisY =    0; break; // not moving
              }
              break;

        case BTNS:
              {
                // Digital Pad / 4 Buttons
                axisX = +127*(int)compAxisR.getData() - 127*(int)compAxisL.getData();
                axisY = +127*(int)compAxisU.getData() - 127*(int)compAxisD.getData();
                break;
              }
        // Left unchanged: gatherConfiguration() returns before mapping any component in this mode.
        case UNDEFINED: break;
      }
    }
    catch(Exception exc)
    {
      error("*** Exception while polling controller \""+ctrlID+"\"", exc);
    }
  }

  /**
   * Initialize this device with the last mapped controller settings.
   * If no controller settings have been made, default ones will be used.
   * @param cfg The configuration holding the controller settings.
   * @return {@code false} if the controller cannot be found or handled.
   */
  private final boolean gatherConfiguration(Configuration cfg)
  {
    // Called from applyConfiguration(), so this needs an instance built with an attributes map;
    // the other constructor leaves it null.
    ctrlID = attrs.get(ATTR_CONTROLLER_ID);
    if (ctrlID == null) throw new RuntimeException("No mapped controller ID specified!");
    JInputManager jMgr = JInputManager.getDefaultManager();
    JInputController ctrl = jMgr.getController(ctrlID);
    if (ctrl == null)
    {
      System.out.println("*** Cannot find controller "+ctrlID);
      return false;
    }

    CfgItemController settings = cfg.getController(ctrlID);
    // With no stored settings for this ID, the controller's own defaults are used.
    if (settings == null) settings = ctrl.getDefaults();
    return gatherConfiguration(ctrl, settings);
  }

  /**
   * Initialize this device with the given controller and its settings.
   * @param ctrl The controller to map.
   * @param settings The settings of the controller.
   * @return {@code false} if the directional mode of the controller is undefined.
   */
  private final boolean gatherConfiguration(JInputController ctrl, CfgItemController settings)
  {
    this.ctrl  = ctrl;
    ctrlID     = ctrl.getID();
    dirMode    = settings.dirMode;

    // Directional axis definition
    switch(dirMode)
    {
      case UNDEFINED:
        System.out.println("Cannot handle controller "+ctrlID);
        // Returning here leaves the button components and the response curve unset.
        return false;

      case AXIS:
        compAxisX = ctrl.getNonNullComponent(settings.axisXID);
        compAxisY = ctrl.getNonNullComponent(settings.axisYID);
        compSignX = ((settings.invertX)? -1f : +1f);
        compSignY = ((settings.invertY)? -1f : +1f);
        break;

      case POV:
        compAxisPov = ctrl.getNonNullComponent(settings.povID);
        break;

      case BTNS:
        compAxisU = ctrl.getNonNullComponent(settings.upID);
        compAxisD = ctrl.getNonNullComponent(settings.downID);
        compAxisL = ctrl.getNonNullComponent(settings.leftID);
        compAxisR = ctrl.getNonNullComponent(settings.rightID);
        break;
    }

    // Digital button components
    compBtn1 = ctrl.getNonNullComponent(settings.buttonID[0]);
    compBtn2 = ctrl.getNonNullComponent(settings.buttonID[1]);
    compBtn3 = ctrl.getNonNullComponent(settings.buttonID[2]);
    compBtn4 = ctrl.getNonNullComponent(settings.buttonID[3]);

    // Response curve and sensitivity
    this.setResponse(settings.response);
    this.setSensitivity(settings.sensitivity);

    return true;
  }

  private final void error(String msg, Exception exc)
  {
    // Deactivates first, so further reads return the neutral state instead of failing again every
    // frame.
    setActivated(false);
    System.out.println(msg);
    if (exc != null) exc.printStackTrace();

    if (evtMgr == null) return;

    // The display name is used when a controller is bound; otherwise the ID.
    String name = ((ctrl != null)? ctrl.getName() : ctrlID);
    evtMgr.fireErrorEvent(
       this
     , IDeviceEvent.Cause.ERROR_CONTROLLER_POLL_FAILURE
     , "Failed to poll the controller \""+name+"\""
    );
  }
}
