package javax.media.opengl;

/**
 * Stand-in for the JOGL 1.1.1 GLEventListener interface; GLCanvas calls it from JOGL 2.
 */
public interface GLEventListener {

	void init(GLAutoDrawable drawable);

	void display(GLAutoDrawable drawable);

	void reshape(GLAutoDrawable drawable, int x, int y, int width, int height);

	void displayChanged(GLAutoDrawable drawable, boolean modeChanged, boolean deviceChanged);
}
