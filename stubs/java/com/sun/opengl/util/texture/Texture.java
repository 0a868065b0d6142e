package com.sun.opengl.util.texture;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.util.texture.TextureData;

/**
 * Stand-in for the JOGL 1.1.1 Texture class: a JOGL 2 texture.
 */
public class Texture extends com.jogamp.opengl.util.texture.Texture {

	Texture(GL gl, TextureData data) {
		super(gl, data);
	}
}
