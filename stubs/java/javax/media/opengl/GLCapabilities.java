package javax.media.opengl;

import com.jogamp.opengl.GLProfile;

/**
 * Stand-in for the JOGL 1.1.1 GLCapabilities class: JOGL 2 capabilities in the GL2 profile, which
 * keeps the fixed-function calls the project makes.
 */
public class GLCapabilities extends com.jogamp.opengl.GLCapabilities {

	public GLCapabilities() {
		super(GLProfile.get(GLProfile.GL2));
	}
}
