package com.sun.opengl.util;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GLContext;
import com.jogamp.opengl.util.awt.AWTGLReadBufferUtil;

import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Stand-in for the JOGL 1.1.1 Screenshot class: reads the current context's frame buffer through
 * JOGL 2 and writes it as an image whose format follows the file's extension.
 */
public class Screenshot {

	private Screenshot() {
	}

	public static void writeToFile(File file, int width, int height) throws IOException {
		final String name = file.getName();
		final String format = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		final GL gl = GLContext.getCurrentGL();
		if (!ImageIO.write(new AWTGLReadBufferUtil(gl.getGLProfile(), false).readPixelsToBufferedImage(gl, 0, 0, width, height, true), format, file))
			throw new IOException("Unsupported image format: " + format);
	}
}
