package frc.input;

import frc.emul.config.data.CfgItemController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.java.games.input.Component;
import net.java.games.input.Controller;

//CSOFF: JavadocMethod
public class
JInputController
{
 //:::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
 private final Controller       controller;
 /**
  * Built once by scrutinize() from the cleaned device name plus component counts, so identical
  * devices can share an ID.
  */
 private final String           ID;
 /**
  * Every component in JInput order; the axis and button lists below are subsets of it, sharing the
  * same wrapper objects.
  */
 private final List<JInputComponent> allComps = new ArrayList<JInputComponent>();
 private final List<JInputComponent> axisAll = new ArrayList<JInputComponent>();
 private final List<JInputComponent> axisAnalog = new ArrayList<JInputComponent>();
 private final List<JInputComponent> axisDigital = new ArrayList<JInputComponent>();
 private final List<JInputComponent> buttons = new ArrayList<JInputComponent>();
 //:::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
 //:::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
 public
JInputController( final Controller plugin) {
  controller = plugin;
  // Must run after the lists are initialised, since scrutinize() fills them.
  ID         = scrutinize();
}
//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
 public final String
toString() {
  return " " + getName() + " ";
}

  public final boolean
isAvailable() {
  // Equality is by identity here, so a wrapper rebuilt for a replugged device is a different
  // entry.
  return JInputManager.getDefaultManager().contains( this );
}

  public final List<JInputComponent>
getAllAxis() {
  // The returned lists are the live internal lists, not copies.
  return axisAll;
}

  public final List<JInputComponent>
getAnalogAxis() {
  return axisAnalog;
}

  public final List<JInputComponent>
getDigitalAxis() {
  return axisDigital;
}

  public final List<JInputComponent>
getButtons() {
  return buttons;
}

  public final List<JInputComponent>
getComponents() {
  return allComps;

}

  public final String
getID() { return ID; }

  public final String
getName() { return controller.getName(); }

  public final Controller.Type
getType() { return controller.getType();}

  public final JInputComponent
getComponent( final String forComponentID ) {
  for( int i = 0; i < allComps.size(); i++) {
    final JInputComponent each = allComps.get( i );

    // Matches by component ID only, since a String argument is compared with getID().
    if( each.embodies( forComponentID ) ) return each;
  }

  return null;
}
  /*****************************************************************************
  Same as <CODE>getComponent()</CODE> except that this method never returns
  <CODE>null</CODE>, a "dummy" component being returned instead (in the case
  where a component with the given ID cannot be found). */

  public final JInputComponent
getNonNullComponent( final String forComponentID ) {
  final JInputComponent comp = getComponent( forComponentID );

  // A new fake is created on every miss, so two misses with the same ID give distinct objects.
  return (  comp != null ) ? comp : JInputComponent.createFake( this, forComponentID );
}
/*===========================================================================*/
  /**
  Return <CODE>true</CODE> if this embodies an equivalent controller.
  Accepted objects are:
  <UL>
   <LI>{@link net.java.games.input.Controller Controller}
   <LI>{@link frc.input.JInputController JInputController}
   <LI>{@link java.lang.String String}
  </UL> */

  public final boolean
embodies( final Object obj)
{
  if( obj instanceof JInputController  ) return ((JInputController)obj).controller.equals( this.controller  );
  if( obj instanceof Controller ) return obj.equals( this.controller  );
  if( obj instanceof String     ) return obj.equals( this.ID          );

  return false;
}

  /**
  Poll this controller. This will retrieve new values for components. */

  public final boolean
poll() {
  try {
    // Failures are logged and reported as false so callers treat them like an unpollable device.
    return controller.poll();
  }catch( final Exception e ) {
    System.err.println( "Error while polling controller \"" + getName() + "\" :" );
    e.printStackTrace( System.err);
    return false;
  }
}

  public final CfgItemController
getDefaults() {
  final CfgItemController ctrl = new CfgItemController( this.getID() );

  // Buttons are chosen first because selectDefaultAxis reads ctrl.buttonID to avoid reusing them.
  selectDefaultButtons( ctrl );
  selectDefaultAxis( ctrl, true );

  return ctrl;
}

  public final void
selectDefaultAxis( final CfgItemController ctrl, final boolean defaultButtons) {
  final List<JInputComponent> axisAna = getAnalogAxis();

  final List<JInputComponent> axisDigit = getDigitalAxis();

  JInputComponent axis;

  /* Look for the axis */
  axis = find( axisAna, Component.Identifier.Axis.X );

  if( axis != null) {
    final JInputComponent axis1 = find( axisAna, Component.Identifier.Axis.Y );

    if( axis1 != null) {
      ctrl.dirMode = CfgItemController.DirControl.AXIS;
      ctrl.axisXID = axis.getID();
      ctrl.axisYID = axis1.getID();
      ctrl.invertX = false;
      ctrl.invertY = false;

      return;
    }
  }

  /* A POV is prefered over an arbitrary analog axis */
  axis = find( axisDigit, Component.Identifier.Axis.POV );

  if( axis != null) {
    ctrl.dirMode = CfgItemController.DirControl.POV;
    ctrl.povID   = axis.getID();
    return;
  }

  /* Otherwise take the first two axis */
  if( axisAna.size() >= 2) {
    ctrl.dirMode = CfgItemController.DirControl.AXIS;
    ctrl.axisXID = (axisAna.get(0)).getID();
    ctrl.axisYID = (axisAna.get(1)).getID();
    ctrl.invertX = false;
    ctrl.invertY = false;

    return;
  }

  /* Ok, just take four buttons */
  if( getButtons().size() >= 4 ) {

    // Always four entries, possibly repeated when the device has fewer distinct buttons.
    final String[] ids = getDefaultButtonIDs();
    ctrl.dirMode = CfgItemController.DirControl.BTNS;

    // With fewer than 8 buttons there are not enough distinct buttons for both fire and
    // directions, so directions may overlap the fire buttons.
    if( !defaultButtons || getButtons().size() < 8 ) {
      ctrl.leftID  = ids[0]; ctrl.downID  = ids[1];
      ctrl.rightID = ids[2]; ctrl.upID    = ids[3];

      return;
    }

    // These are the fire buttons chosen by selectDefaultButtons; directions must avoid them.
    final String butLeftID  = ctrl.buttonID[0];
    final String butDownID  = ctrl.buttonID[1];
    final String butRightID = ctrl.buttonID[2];
    final String butUpID    = ctrl.buttonID[3];
    int i = 0;
    int index = 0;

    // At most four fire IDs are skipped among the eight or more buttons, so four remain.
    do {
      final String id = getButtons().get( i++).getID();

      if( !id.equals( butLeftID  ) && !id.equals( butDownID  ) &&
          !id.equals( butRightID ) && !id.equals( butUpID    ) ) {

        switch( index++ ) {
          case 0: ctrl.leftID  = id; break;
          case 1: ctrl.downID  = id; break;
          case 2: ctrl.rightID = id; break;
          case 3: ctrl.upID    = id; break;
        }
      }
    }while( index < 4);

    return;
  }

  /* No directional button or axis found */
  ctrl.dirMode = CfgItemController.DirControl.UNDEFINED;
}
/*===========================================================================*/
  /*****************************************************************************
  Select any four valid buttons (try to select ":::0",":::1",":::2",":::3")
  and record their ID in <CODE>forCtrl</CODE>.*/

  public final void
selectDefaultButtons( final CfgItemController forCtrl) {
  selectDefaultButtons( forCtrl.buttonID);
}
  /*****************************************************************************
  Select and get ID of any four valid buttons (try to select ":::0",":::1",
  ":::2",":::3"). */

  public final void
selectDefaultButtons( final String[] applyIDTo) {
  // Fills from index 3 down to 0 and stops at the first missing standard button, then all four
  // slots are refilled below.
  boolean validIDS = true;
  int i = 4;

  /* Look for the default buttons "Button(0), Button(1)..." */
  final JInputComponent[] buts = {
    find( buttons, Component.Identifier.Button._0 ),
    find( buttons, Component.Identifier.Button._1 ),
    find( buttons, Component.Identifier.Button._2 ),
    find( buttons, Component.Identifier.Button._3 ) };

  while( i-- > 0 && validIDS) {
    final JInputComponent but = buts[i];

    if( but  != null ) applyIDTo[i] = but.getID();
    else validIDS = false;
  }

  // Overwrites every slot, including any already set from the standard buttons.
  if( !validIDS ) getDefaultButtonIDs( applyIDTo);
}
/*===========================================================================*/
  /*****************************************************************************
  Search for the component that embodies <CODE>forObj</CODE>, in the given
  <CODE>list</CODE>, and return it (return <CODE>null</CODE> if this component
  could not be found). */

  public static final JInputComponent
find( final List<JInputComponent> list, final Object forObj) {
  final Iterator<JInputComponent> it = list.iterator();

  while( it.hasNext() ) {
    final JInputComponent comp = it.next();

    if( comp.embodies( forObj) ) return comp;
  }

  return null;
}
  /*****************************************************************************
  Search for the component that embodies <CODE>forObj</CODE>, in the given
  <CODE>list</CODE>, and return its index. */

  public static final int
indexOf( final List<JInputComponent> list, final Object forObj)
{
  final int size = list.size();

  for( int i = 0; i < size; i++)
    if( list.get(i).embodies( forObj) ) return i;

  return -1;
}
/*===========================================================================*/
  /*****************************************************************************
  Find/guess the buttons IDs attached to the four first buttons. */

  private final String[]
getDefaultButtonIDs() {
  final String[] ids = new String[4];
  getDefaultButtonIDs(ids);

  return ids;
}
  /*****************************************************************************
  Find/guess the buttons IDs attached to the four first buttons. */

  private final void
getDefaultButtonIDs( final String[] idsFor) {
  // Slots left null on entry are the ones the fallback fills; a non-null slot from earlier use
  // would be kept by the null test below.
  assert idsFor.length == 4;

  final List<JInputComponent> buts = getButtons();
  final List<Integer> butIDS = new ArrayList<Integer>(4);

  // -1 marks a standard button the device lacks; the list also records indexes already claimed.
  butIDS.add( new Integer( indexOf( buts, Component.Identifier.Button._0 ) ) );
  butIDS.add( new Integer( indexOf( buts, Component.Identifier.Button._1 ) ) );
  butIDS.add( new Integer( indexOf( buts, Component.Identifier.Button._2 ) ) );
  butIDS.add( new Integer( indexOf( buts, Component.Identifier.Button._3 ) ) );

  for( int i = 0; i < 4; i++) {
    final int index = butIDS.get(i).intValue();

    if( index < 0 ) {
      /* This button is invalid... Search another button */
      for( int j = 0; j < buts.size(); j++) {
        final Integer each = new Integer(j);
        if( butIDS.indexOf( each) < 0 ) {
          // Claims index j so later slots pick a different button.
          butIDS.add( each);
          idsFor[i] = buts.get(j).getID();
          break;
        }
      }

      // No unclaimed button left: reuse the previous slot, or for slot 0 the last button; with no
      // buttons at all the slot stays null.
      if( idsFor[i] == null) {
        /* Ok, a same component may has to be used several times */
        if( i > 0 ) idsFor[i] = idsFor[i-1];
        else if( buts.size() > 0 ) idsFor[i] = buts.get( buts.size() -1 ).getID();
      }
    } else {
      idsFor[i] = buts.get( index).getID();
    }
  }
}
/*===========================================================================*/
  /*****************************************************************************
    Construct a unique identifier for this controller, using relevant informations.
    Also place all relevant components in their lists. */
  private final String
scrutinize()
{
  int buttonsCnt = 0;
  int allAxisCnt = 0;
  int analogCnt  = 0;
  int relativeCnt= 0;

  final Component[] input = controller.getComponents();

  for( int j = 0; j < input.length; j++)
{
  final JInputComponent comp = new JInputComponent( this, input[j] );
  // Axis and button are told apart by the identifier's nested class name; components that are
  // neither still go into allComps.
  final String key          = comp.getType().getClass().getName();
  final boolean  isAnalog    = comp.isAnalog();
  final boolean  isRelative  = comp.isRelative();

  if( key.indexOf("$Axis") >= 0 ) {
    allAxisCnt++; axisAll.add( comp );

    if( isAnalog ) axisAnalog.add( comp );
    else axisDigital.add( comp );
  }
  else if( key.indexOf("$Button") >= 0 ) {
    buttonsCnt++; buttons.add( comp );
  }

  allComps.add( comp );

  if( isRelative ) relativeCnt++;
  if( isAnalog   ) analogCnt++;
}

  // Must run after all components are collected, since duplicates are counted across the whole
  // list.
  enforceUniqueIDS();

  final StringBuffer buffer = new StringBuffer( 100);
  final String rawName = controller.getName();

 {
  final int rawNameLength = rawName.length();
  char key;

  for( int i = 0; i < rawNameLength; i++)
{
  key = rawName.charAt(i);
  // Letters and digits are kept, space, '.', '_' and '-' become '_', anything else is dropped.
  if( (key >= '0' && key <= '9' ) || ( key >= 'a' && key <= 'z' ) || ( key >= 'A' && key <= 'Z' ) ) buffer.append(key);
  else if( (key == ' ' || key == '.' || key == '_' || key == '-' ) ) buffer.append('_');
}
}
   // Counts are appended without separators, e.g. 0 rumblers, 0 subcontrollers, 14 components, 0
   // relative, 4 analog, 6 axes, 8 buttons give "_0014046 8" minus the space, so different count
   // sets can produce the same text.
   buffer.append('_').append(controller.getRumblers().length).append(controller.getControllers().length).append(input.length).append(relativeCnt).append(analogCnt).append(allAxisCnt).append(buttonsCnt);

  return buffer.toString();
}
/*===========================================================================*/
private final void
enforceUniqueIDS()
{
  /* Check for identical IDS and names */
  final Map<String,Integer> listAllIDS   = new HashMap<String,Integer>();
  final Map<String,Integer> listAllNames = new HashMap<String,Integer>();

  // First occurrence keeps its ID and name unchanged; only the second and later copies get a
  // suffix.
  final Integer ONE = new Integer(1);

  for( final JInputComponent comp: allComps)
{
  final String id = comp.getID();

  final Integer val = listAllIDS.get( id);
  if( val == null ) listAllIDS.put( id, ONE);
  else
{
  final int newVal = val.intValue() + 1;
  listAllIDS.put( id, newVal);
  // The second duplicate becomes "id#2"; the suffixed ID is not rechecked, so it could still
  // collide with another component's original ID.
  comp.setID( id + "#" + newVal);
}

  final String name = comp.getName();

  final Integer val1 = listAllNames.get( name);
  if( val1 == null ) listAllNames.put( name, ONE);
  else
{
  final int newVal = val1.intValue() + 1;
  listAllNames.put( name, newVal);
  // The second "Trigger" becomes "Trigger (2)".
  comp.setName( name + " (" + newVal + ")");
}
}
}
/*===========================================================================*/
}
//------------------------------------------------------------------------------
//------------------------------------------------------------------------------
// CSON: JavadocMethod
