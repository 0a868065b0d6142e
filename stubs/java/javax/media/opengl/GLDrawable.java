package javax.media.opengl;

/**
 * Stand-in for the JOGL 1.1.1 GLDrawable interface: the drawing surface size in pixels.
 */
public interface GLDrawable {

	int getWidth();

	int getHeight();
}
