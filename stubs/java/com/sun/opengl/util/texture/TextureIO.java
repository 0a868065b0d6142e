package com.sun.opengl.util.texture;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GLContext;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the JOGL 1.1.1 TextureIO class: loads an image file into a texture of the current
 * context through JOGL 2.
 */
public class TextureIO {

	private TextureIO() {
	}

	public static Texture newTexture(File file, boolean mipmap) throws IOException {
		final GL gl = GLContext.getCurrentGL();
		return new Texture(gl, com.jogamp.opengl.util.texture.TextureIO.newTextureData(gl.getGLProfile(), file, mipmap, null));
	}
}
