/*
 * Forwards each listed call unchanged to a JOGL 2 GL2 object. Unlike JOGL 1.1.1, where GL is an
 * interface covering the whole API, this is a class with only the constants and calls shown here.
 */
package javax.media.opengl;

import com.jogamp.opengl.GL2;

/**
 * Stand-in for the JOGL 1.1.1 GL interface: the calls and constants this project uses, handed on
 * to a JOGL 2 GL2 (compatibility profile) object.
 */
public class GL {

	public static final int GL_BLEND = GL2.GL_BLEND;
	public static final int GL_COLOR_BUFFER_BIT = GL2.GL_COLOR_BUFFER_BIT;
	public static final int GL_CULL_FACE = GL2.GL_CULL_FACE;
	public static final int GL_DEPTH_TEST = GL2.GL_DEPTH_TEST;
	public static final int GL_LIGHTING = GL2.GL_LIGHTING;
	public static final int GL_LINES = GL2.GL_LINES;
	public static final int GL_LINE_LOOP = GL2.GL_LINE_LOOP;
	public static final int GL_LINE_SMOOTH = GL2.GL_LINE_SMOOTH;
	public static final int GL_LINE_SMOOTH_HINT = GL2.GL_LINE_SMOOTH_HINT;
	public static final int GL_LINE_STRIP = GL2.GL_LINE_STRIP;
	public static final int GL_MODELVIEW = GL2.GL_MODELVIEW;
	public static final int GL_NICEST = GL2.GL_NICEST;
	public static final int GL_ONE_MINUS_SRC_ALPHA = GL2.GL_ONE_MINUS_SRC_ALPHA;
	public static final int GL_POINTS = GL2.GL_POINTS;
	public static final int GL_POINT_SMOOTH = GL2.GL_POINT_SMOOTH;
	public static final int GL_POINT_SMOOTH_HINT = GL2.GL_POINT_SMOOTH_HINT;
	public static final int GL_PROJECTION = GL2.GL_PROJECTION;
	public static final int GL_QUADS = GL2.GL_QUADS;
	public static final int GL_SRC_ALPHA = GL2.GL_SRC_ALPHA;
	public static final int GL_TEXTURE_1D = GL2.GL_TEXTURE_1D;
	public static final int GL_TEXTURE_2D = GL2.GL_TEXTURE_2D;
	public static final int GL_TEXTURE_3D = GL2.GL_TEXTURE_3D;

	final GL2 gl;

	/**
	 * The constructor is package-private, so only this package can build a GL; the GLCanvas here
	 * builds one around the GL2 of each new context.
	 */
	GL(GL2 gl) {
		this.gl = gl;
	}

	public void glBegin(int mode) { gl.glBegin(mode); }
	public void glEnd() { gl.glEnd(); }
	public void glBindTexture(int target, int texture) { gl.glBindTexture(target, texture); }
	public void glBlendFunc(int sfactor, int dfactor) { gl.glBlendFunc(sfactor, dfactor); }
	public void glClear(int mask) { gl.glClear(mask); }
	public void glClearColor(float r, float g, float b, float a) { gl.glClearColor(r, g, b, a); }
	public void glColor3f(float r, float g, float b) { gl.glColor3f(r, g, b); }
	public void glColor4f(float r, float g, float b, float a) { gl.glColor4f(r, g, b, a); }
	public void glDepthMask(boolean flag) { gl.glDepthMask(flag); }
	public void glDisable(int cap) { gl.glDisable(cap); }
	public void glEnable(int cap) { gl.glEnable(cap); }
	public void glHint(int target, int mode) { gl.glHint(target, mode); }
	public void glLineWidth(float width) { gl.glLineWidth(width); }
	public void glLoadIdentity() { gl.glLoadIdentity(); }
	public void glMatrixMode(int mode) { gl.glMatrixMode(mode); }
	public void glPointSize(float size) { gl.glPointSize(size); }
	public void glPushMatrix() { gl.glPushMatrix(); }
	public void glPopMatrix() { gl.glPopMatrix(); }
	public void glRasterPos2i(int x, int y) { gl.glRasterPos2i(x, y); }
	public void glRotatef(float angle, float x, float y, float z) { gl.glRotatef(angle, x, y, z); }
	public void glScaled(double x, double y, double z) { gl.glScaled(x, y, z); }
	public void glScalef(float x, float y, float z) { gl.glScalef(x, y, z); }
	public void glTexCoord2f(float s, float t) { gl.glTexCoord2f(s, t); }
	public void glTranslatef(float x, float y, float z) { gl.glTranslatef(x, y, z); }
	public void glVertex2f(float x, float y) { gl.glVertex2f(x, y); }
	public void glViewport(int x, int y, int width, int height) { gl.glViewport(x, y, width, height); }
}
