/*
 * Keeps one shared list of usable game controllers found by JInput and tells registered listeners
 * when such a controller is plugged in or removed. The single instance is built lazily by
 * getDefaultManager; it filters the environment's controllers through isValidController, wraps
 * each in a JInputController and registers itself for JInput's add and remove events. Instance
 * methods that touch the list or the listeners are synchronized on the manager, and getControllers
 * hands out a copy so callers can iterate while events change the list.
 */
package frc.input;

import java.util.ArrayList;
import java.util.List;

import net.java.games.input.Component;
import net.java.games.input.Controller;
import net.java.games.input.ControllerEnvironment;
import net.java.games.input.ControllerEvent;
import net.java.games.input.ControllerListener;

/******************************************************************************/
public class
JInputManager
implements ControllerListener
{
 //:::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
 private static final boolean TRACE = true;
 /**
  * Read by isValidController whenever controllers are added; getDebugManager clears it once so
  * later instances keep mice.
  */
 private static       boolean DISCARD_MOUSE = true;
 /**
  * Read only in the constructor; setting it to false before the first getDefaultManager call
  * yields a manager with an empty list that never receives events.
  */
 public  static       boolean ENABLED;
 private static JInputManager SINGLETON;

 private final List<JInputControllerListener> listeners = new ArrayList<JInputControllerListener>();
 private final List<JInputController>     controllers;

 static{ ENABLED = true; }
 //:::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
 private
JInputManager()
{
  // When disabled, the list stays empty and no listener is registered, so contains() is false for
  // every controller and JInputController.isAvailable() always fails.
  if( !ENABLED){
    controllers = new ArrayList<JInputController>(0);
    System.out.println("Controllers discovery disabled...");
  }
  else
{
  final ControllerEnvironment env = ControllerEnvironment.getDefaultEnvironment();

  controllers = gatherValidControllers( env);

  env.addControllerListener( this);
}
}
//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
  public final synchronized void
controllerAdded( final ControllerEvent ev )
{
  if( TRACE ) System.out.println( "Controller added ... ");

  // Returns null for an invalid device or a failed wrap, in which case listeners hear nothing.
  final JInputController plugged = addController( ev.getController(), controllers);

  if( plugged != null ) {
    System.out.println( "Valid Controller plugged : " + plugged.getName());

    for( final JInputControllerListener each : listeners )
      each.controllerPlugged( plugged);
  }
}
  public final synchronized void
controllerRemoved( final ControllerEvent ev )
{
  if( TRACE ) System.out.println( "Controller removed ... ");

  // Matched by Controller equality through embodies, so only devices that were accepted when added
  // are found and announced as unplugged.
  final int index = indexOf( ev.getController());

  if( index >= 0) {
    final JInputController unplugged = controllers.remove( index);
    System.out.println( "Valid Controller unplugged : " + unplugged.getName() );

    // Listeners run while the manager's lock is held.
    for( final JInputControllerListener each : listeners )
      each.controllerUnplugged( unplugged);
  }
}
  public final synchronized void
addControllerListener( final JInputControllerListener listener) {
  listeners.add( listener);
}
  public final synchronized void
removeControllerListener( final JInputControllerListener listener) {
  listeners.remove( listener);
}
  public final synchronized int
getControllersCount() {
  return controllers.size();
}
  public final synchronized boolean
contains( final JInputController cont) {
  // JInputController defines no equals of its own, so this is an identity test: a wrapper built by
  // an earlier manager instance is not found.
  return controllers.contains( cont);
}
  public final synchronized List<JInputController>
getControllers() {
  final List<JInputController> copy = new ArrayList<JInputController>( controllers.size());
  copy.addAll( controllers);
  return copy;
}
  /*****************************************************************************
  Get the controller with the given ID, or <CODE>null</CODE> if no controller
  was found.
  @param id   The controller ID. */

  public final synchronized JInputController
getController( final String id ) {
  // The string is compared with each controller's ID as built by JInputController; if two
  // identical devices share an ID, the later one in the list is returned.
  final int index = indexOf( id);
  return index < 0 ? null : controllers.get( index);
}
  /*****************************************************************************
  Find the index of a given controller. Controller ID can be used instead.
  @param ctrl   Can be a controller, a string ID, etc.   */

  private final int
indexOf( final Object ctrl) {
  // Scans from the end, so with several matches the last added one wins.
  int count = controllers.size();

  while( count-- > 0) {
    final JInputController con = controllers.get( count);
    if( con.embodies( ctrl) ) return count;
  }

  return -1;
}
//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
  /**
  Same as <CODE>getDefaultManager()</CODE> except that mouse devices are not
  discarded. */

  public static final synchronized JInputManager
getDebugManager() {
  // Only the first call drops the existing singleton; after it, getDefaultManager and this method
  // both return the mouse-including instance.
  if( DISCARD_MOUSE ) {
    DISCARD_MOUSE = false;
    SINGLETON     = null;
  }

  return getDefaultManager();
}
  /*****************************************************************************
  Get the instance of <CODE>JInputManager</CODE>. This is a singleton that encloses
  the JInput controllers. */

  public static final synchronized JInputManager
getDefaultManager() {
  // Runs under the class lock, so concurrent first calls build a single instance.
  return (SINGLETON == null ) ? (SINGLETON = new JInputManager()) : SINGLETON;
}
/*===========================================================================*/
  /*****************************************************************************
  Get a list of valid controllers. Remind that a "valid" controller is defined
  by the method <CODE>isValidController()</CODE>. */

  private static final List<JInputController>
gatherValidControllers( final ControllerEnvironment env)
{
  final Controller[] controllers = env.getControllers();
  final List<JInputController>  results = new ArrayList<JInputController>();

  for( int i=0; i < controllers.length; i++) addController( controllers[i], results);

  return results;
}
  /*****************************************************************************
  If the controller is valid, returns a new <CODE>JInputController</CODE> wrapper
  added to <CODE>toList</CODE>. Otherwise a null value is returned. */

  private static final JInputController
addController( final Controller newCont, final List<JInputController> toList)
{
  // Exceptions from building the wrapper, such as while it scans its components, are reported and
  // the device is skipped instead of ending discovery.
  try{
    if( !isValidController( newCont) ) return null;

    final JInputController jiController = new JInputController( newCont);
    toList.add( jiController);

    return jiController;
  }catch( final Exception e) {
    System.err.println("*** Error while creating candidate controller");
    e.printStackTrace( System.err);
    return null;
  }
}
  /*****************************************************************************
  Returns <CODE>true</CODE> if <CODE>forCont</CODE> is not a keyboard (nor a
  discarded mouse) and has at least one axis.   */

  private static final boolean
isValidController( final Controller forCont)
{
  final Controller.Type type = forCont.getType();

  if( DISCARD_MOUSE ) {
    if( type == Controller.Type.MOUSE ) return false;
  }

  if( type == Controller.Type.KEYBOARD) return false;
  // Devices reported under another type but whose name contains "keyboard" in any letter case are
  // rejected as well.
  if( forCont.getName().toLowerCase().indexOf("keyboard") >= 0 ) return false;

  final Component[] comps = forCont.getComponents();
  boolean validCont = false;
  int count = comps.length;

  // A device needs at least one axis component, so a controller with only buttons is rejected.
  while( count-- > 0) {
    if( comps[count].getIdentifier() instanceof Component.Identifier.Axis ) {
      validCont = true;
      break;
    }
  }

  return validCont;
}
/******************************************************************************/
}
//------------------------------------------------------------------------------
//------------------------------------------------------------------------------
