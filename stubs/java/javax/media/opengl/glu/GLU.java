package javax.media.opengl.glu;

/**
 * Stand-in for the JOGL 1.1.1 GLU class: JOGL 2's GLU, whose gluOrtho2D works on the current
 * context.
 */
public class GLU extends com.jogamp.opengl.glu.GLU {
}
