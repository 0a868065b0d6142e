/*
 * Runs a background poll loop that waits for the user to press one of a set of buttons or move one
 * of a set of axes on a controller, then closes the window it was given. detectButton or
 * detectAxis starts the worker thread, and the caller later calls getResult to stop the loop and
 * read what was found. Each pass, every 50 ms, polls the controller, copies the values of the
 * candidate components and compares them with the first reading taken.
 */
package frc.input;

import java.awt.Component;
import java.awt.Window;

import javax.swing.JOptionPane;

//------------------------------------------------------------------------------
//------------------------------------------------------------------------------
public class
JInputDetector
{
 //:::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
 private static final float THRESHOLD_RELATIVE = 35f;
 /**
  * Minimum spread between the lowest and highest reading of an absolute axis; on an axis resting
  * at 0 and spanning -1 to 1, a full push to one side (spread 1.0) is enough, while a push from 0
  * to 0.5 is not.
  */
 private static final float THRESHOLD_ABSOLUTE = 0.95f;
 /**
  * Written only by the worker thread; a non-null value ends its loop.
  */
 private JInputComponent detected;
 private Thread  worker;
 /**
  * Set by getResult to stop the worker; volatile so the worker's loop sees the change.
  */
 private volatile boolean abort;
 //:::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
 //:::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
 public void
detectButton( final Window parent, final JInputController forController, final JInputComponent[] among)
{
 detect(false, parent, forController, among);
}
//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
  public void
detectAxis( final Window parent, final JInputController forController, final JInputComponent[] among)
{
  detect( true, parent, forController, among );
}
//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
  /*****************************************************************************
  Get the detection result (if a detection thread is in progress, it is
  cancelled if there is no already a result). If no component
  is found, the method returns <CODE>null</CODE>. */

  public final JInputComponent
getResult()
{
  // Shares the worker's lock with the end of detectImpl, so either abort is set before the
  // worker's final check and the worker leaves the window open, or the worker has already disposed
  // it.
  synchronized( worker) {
    abort = true; return detected;
  }
}
//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
  private final void
detect( final boolean     isAxis,
        final Window              parent,
        final JInputController    forController,
        final JInputComponent[]   among )
{
  // Reset before each run so the result or cancel of a previous run does not end the new loop at
  // once.
  abort    = false;
  detected = null;

  worker = new Thread() {
    public void
    run() {
      detectImpl( isAxis, parent, forController, among);
    }
  };

  worker.start();
}
//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
  /*****************************************************************************
  Perform the actual detection*/

  private final void
detectImpl( final boolean   isAxis,
            final Window            parent,
            final JInputController  forController,
            final JInputComponent[] among ) {

  final int axisCount = among.length;

  final float[] tmpCur   = new float[axisCount]; // Current value
  float[] tmpLow = null; // Lowest registered value
  float[] tmpHig = null; // Highest registered value

  for(;;) {
    if( abort || detected != null ) break;

    try { Thread.sleep( 50); } catch( final InterruptedException e) {}

    // A false poll means the controller was unplugged or could not be polled; a warning dialog has
    // already been shown and the loop ends with no result.
    if( !poll( parent, forController, among, tmpCur ) ) break;

    // The first successful reading becomes the reference; tmpHig, used only for axes, starts from
    // the same values.
    if( tmpLow == null ) { /* Get the initial axis state */
      tmpLow = new float[axisCount];
      System.arraycopy( tmpCur, 0, tmpLow, 0, axisCount);

      if( isAxis ) {
        tmpHig = new float[axisCount];
        System.arraycopy( tmpCur, 0, tmpHig, 0, axisCount);
      }
    }

    // Reassigned on every pass, so detected stays null until a check succeeds; checkAxis updates
    // the reference arrays in place between passes.
    detected = ( isAxis ) ? checkAxis( among, tmpCur, tmpLow, tmpHig) : checkButton( among, tmpCur, tmpLow);
  }

  synchronized( worker) {
    // Closes the window only when the loop ended by itself, with a result or after a poll failure;
    // once getResult has run, the caller keeps the window.
    if( !abort ) parent.dispose();
  }
}
/******************************************************************************/
  private final JInputComponent
checkButton( final JInputComponent[] among,
                     final float[] current, final float[] initial)
{
  int count = among.length;

  while( count-- > 0) {
    // Any change from the first reading counts; the scan runs from the last index down, so the
    // highest-index changed button wins.
    if( current[count] != initial[count] ) return among[count];
  }

  return null;
}
  /*****************************************************************************
  Check axis for "move event". */

  private final JInputComponent
checkAxis( final JInputComponent[] among,
                   final float[] current, final float[] initial, final float[] initialHig) {
  int count = among.length;

  while( count-- > 0 ) {
    final float val = current[count];
    final JInputComponent affected = among[count];

    // Relative axes report motion per poll rather than a position, so their magnitudes are summed:
    // after a zero first reading, readings of 10, 15 and 12 total 37 and pass 35 on the third. A
    // non-zero initialHig means the first reading was non-zero; it is cleared once so the sum
    // restarts from the current value.
    if( affected.isRelative() ) {
      /* Relative axis: the magnitudes of successive values are accumulated
      until they reach the threshold. */

      if( 0f != initialHig[count] ) {
        /* Non-zero reference: restart the accumulation from the current value. */
        initialHig[count] = 0f;
        initial[count]    = Math.abs(val);
      } else {
        initial[count] += Math.abs(val);

        if( initial[count] >= THRESHOLD_RELATIVE )
          return affected;
      }
    } else {
      // For an absolute axis, initial and initialHig hold the running minimum and maximum seen so
      // far.
      if( val < initial[count] ) initial[count] = val;
      if( val > initialHig[count] ) initialHig[count] = val;

      if( initialHig[count] - initial[count] >= THRESHOLD_ABSOLUTE )
        return affected;
    }
  }

  return null;
}
/******************************************************************************/
  /*****************************************************************************
  Poll the controller and get associated information. The method returns false
  if controller unplugged or the controller cannot be polled. */

  public static final boolean
poll( final Component parent, final JInputController forController,
                           final JInputComponent[] among, final float[] applyValueTo)
{
  if( !check( parent, forController) ) return false;

  if( applyValueTo != null) {
    int count = among.length;

    while( count-- > 0) applyValueTo[count] = among[count].getData();
  }

  return true;
}
/******************************************************************************/
  public static final boolean
check( final Component parent, final JInputController forController)
{
  // Availability is tested before polling, because a controller whose removal event has arrived is
  // no longer in the manager's list.
  if( !forController.isAvailable() ) {
    JOptionPane.showMessageDialog( parent, "The selected controller has been unplugged", "Controller Unavailable", JOptionPane.WARNING_MESSAGE );
    return false;
  } else if( !forController.poll() ) {
    JOptionPane.showMessageDialog( parent, "The selected controller cannot be polled", "Controller Unavailable", JOptionPane.WARNING_MESSAGE );
    return false;
  } else {
    return true;
  }
}
/******************************************************************************/
}
//------------------------------------------------------------------------------
//------------------------------------------------------------------------------
