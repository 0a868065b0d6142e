package frc.input;

/******************************************************************************/
public interface
JInputControllerListener
{
  /*****************************************************************************
  Notifies that a controller has been plugged. */

  void controllerPlugged( final JInputController controller);
  /*****************************************************************************
  Notifies that a controller has been removed. */

  void controllerUnplugged( final JInputController controller);
}
/*============================================================================*/
