package javax.media.opengl.glu;

import com.jogamp.opengl.GLProfile;

/**
 * Stand-in for the JOGL 1.1.1 GLU class: JOGL 2's GLU, whose gluOrtho2D works on the current
 * context.
 */
public class GLU extends com.jogamp.opengl.glu.GLU {

	static {
		// JOGL 2 sets its profiles up through the AWT event thread, which a thread creating a
		// canvas may hold up; every renderer makes its GLU before any canvas, so it is done here.
		GLProfile.initSingleton();
	}
}
