package frc.input;

import net.java.games.input.Component;

// CSOFF: JavadocMethod
//------------------------------------------------------------------------------
//------------------------------------------------------------------------------
public class
JInputComponent
{
 //:::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
 private final Component    component;
 /**
  * Owning controller; fake components also keep it so lookups that fail still report which
  * controller was asked.
  */
 private final JInputController    controller;

 /**
  * Starts as the filtered identifier name plus component name, e.g. "x.X Axis" becomes "x.XAxis";
  * enforceUniqueIDS may later append "#2", "#3".
  */
 private String             ID                     ;
 /**
  * Null until a duplicate name is found; getName() then falls back to the JInput component name.
  */
 private String             name                   ;

 /**
  * Cached display string; setID and setName clear it so it is rebuilt on next use.
  */
 private String             toString               ;

 //:::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
 //:::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
 public JInputComponent( final JInputController _controller, final Component _comp)
{
  // The ID depends only on the JInput component, so duplicates are possible here and are resolved
  // by the owning controller afterwards.
  this(_controller, _comp, buildID( _comp));
}
  /******************************************************************************
  @param id   Identifier for this component. "#n" is appended when needed. */
  private JInputComponent( final JInputController _controller,
                           final Component      _comp, final String id )
{
  controller = _controller;
  component  = _comp;
  ID         = id;
}
//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
 public final String
toString()
{
  // Built lazily because the name can change after construction through setName.
  if( toString == null )
{
    String name = getName();
    final Component.Identifier key = getType();

    // Buttons are recognised by the nested class name of their identifier, the same test
    // scrutinize() uses to fill the button list; a fake has no identifier and shows its name.
    if( key != null && key.getClass().getName().indexOf("$Button") >= 0 )
  {
    /* If the button identifier is not a number, display it instead of the name */
    try { Integer.parseInt( key.getName() ); } catch( NumberFormatException nfe ) { name = key.getName(); }
  }

  // The padding spaces are part of the cached value returned to callers.
  toString = " " + name + " ";
}

  return toString;
}
  /*****************************************************************************
  Get an identifying name for that button. The name is made unique within its
  controller, and only contains A-Z,a-z,0-9,".",_ (plus a "#n" suffix when
  needed). */

  public final String
getID()
{
  return ID;
}
  /**
  Get the controller that this component belongs to */

  public final JInputController
getController()
{
  return controller;
}
  /*****************************************************************************
  Get the type of this component. For axis, use <CODE>Axis.X</CODE>,
  <CODE>Axis.RX</CODE>, etc. For buttons, use <CODE>Button._0</CODE>,
  <CODE>Button._1</CODE>, etc. */

  public Component.Identifier
getType()
{
  return component.getIdentifier();
}
  /**
  Get the data of the last poll for this component. */

  public float
getData()
{
  return component.getPollData();
}
  /*****************************************************************************
  Return the name of this button. It is made unique within its controller. */

  public String
getName()
{
  // A name set by enforceUniqueIDS takes precedence, e.g. "Trigger (2)" for the second component
  // called "Trigger".
  return ( name != null ) ? name : component.getName();
}
  /**
  Returns <CODE>true</CODE> if this is analog, else <CODE>false</CODE>. */

  public boolean
isAnalog()
{
  return component.isAnalog();
}
  /*****************************************************************************
  Returns <CODE>true</CODE> if this is relative, else <CODE>false</CODE>. */

  public boolean
isRelative()
{
  return component.isRelative();
}
/*===========================================================================*/
  /**
  Return <CODE>true</CODE> if this embodies an equivalent component.
  Accepted objects are:
  <UL>
   <LI>{@link net.java.games.input.Component Component}
   <LI>{@link net.java.games.input.Component.Identifier Component.Identifier}
   <LI>{@link frc.input.JInputComponent JInputComponent}
   <LI>{@link java.lang.String String}
  </UL> */

  public final boolean
embodies( final Object obj )
{
  // Two wrappers match when they wrap equal JInput components, regardless of their IDs or names.
  if( obj instanceof JInputComponent    ) return this.component.equals( ((JInputComponent)obj).component );
  if( obj instanceof Component         ) return obj.   equals( this.component  );
  // Strings are matched against the unique ID only, never against the display name.
  if( obj instanceof String            ) return obj.   equals( this.ID         );
  // Identifier matching is not unique: find() and indexOf() return the first component whose type
  // matches.
  if( obj instanceof Component.Identifier ) return obj.   equals( this.getType()  );

  // Null and any other type never match.
  return false;
}
/*===========================================================================*/
  final void
setID( final String newID )
{
  ID       = newID;
  toString = null ; // Reset to force toString() method to re-create a new one
}
  /*****************************************************************************
  This method is not public, as it relates to an internal event. */

  final void
setName( final String newName )
{
  name     = newName;
  toString = null; // Reset to force toString() method to re-create a new one
}
/*===========================================================================*/
  /*****************************************************************************
  Return an identifier based on the component's name, with all characters that
  are not A-Z,a-z,0-9,".",_ erased. */

  private static final String
buildID( final Component forComp )
{
  // Identifier name and component name joined by a dot; the dot survives the filter below, so "_0"
  // and "Fire 1" give "_0.Fire1".
  final String source = forComp.getIdentifier().getName() + "." + forComp.getName();
  final int charLength = source.length();
  final StringBuffer buffer = new StringBuffer( source.length());

  char key;

  for( int i = 0; i < charLength; i++ ) {
    key = source.charAt( i );

    // Only ASCII letters, digits, '.' and '_' are kept; spaces and other characters are dropped
    // rather than replaced.
    if( (key >= '0' && key <= '9' ) || ( key >= 'a' && key <= 'z' ) || ( key >= 'A' && key <= 'Z' ) || key == '.' || key == '_' )
      buffer.append( key );
  }

  return buffer.toString();
}
/******************************************************************************/
  /*****************************************************************************
  Create a "fake" component that is not associated to any real controller and
  for which each methods return null or neutral values. */

  static JInputComponent
createFake( final JInputController ctrl, final String id)
{
  // Passes a null component, so every method that reads the component must be overridden;
  // toString() and embodies() are not overridden: toString() allows a null getType(), and a fake
  // is only ever the argument of embodies(), never its receiver.
  return new JInputComponent( ctrl, null, "FAKE." + id) {
    public final Component.Identifier
    getType() { return null; }

    public final float
    getData() { return 0; }

    public final String
    getName() { return "Fake Component"; }

    public final boolean
    isAnalog() { return false; }

    public final boolean
    isRelative() { return false; }
  };
}
/******************************************************************************/
}
//------------------------------------------------------------------------------
//------------------------------------------------------------------------------
// CSON: JavadocMethod
