package javax.media.opengl;

/**
 * Stand-in for the JOGL 1.1.1 GLAutoDrawable interface, as handed to a GLEventListener.
 */
public interface GLAutoDrawable extends GLDrawable {

	GL getGL();
}
