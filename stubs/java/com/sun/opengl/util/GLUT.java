package com.sun.opengl.util;

/**
 * Stand-in for the JOGL 1.1.1 GLUT class: JOGL 2's GL2 GLUT (bitmap fonts included).
 */
public class GLUT extends com.jogamp.opengl.util.gl2.GLUT {
}
