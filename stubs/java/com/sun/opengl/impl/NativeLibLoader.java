package com.sun.opengl.impl;

/**
 * Stand-in for the JOGL 1.1.1 NativeLibLoader class: JOGL 2 loads its own native libraries, so
 * there is nothing to disable.
 */
public class NativeLibLoader {

	private NativeLibLoader() {
	}

	public static void disableLoading() {
	}
}
