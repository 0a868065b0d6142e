package javax.media.opengl;

/**
 * Stand-in for the JOGL 1.1.1 GLCanvas class: a JOGL 2 AWT canvas that takes JOGL 1.1.1 event
 * listeners.
 */
public class GLCanvas extends com.jogamp.opengl.awt.GLCanvas {

	private static final long serialVersionUID = 1L;

	public GLCanvas(GLCapabilities caps) {
		super(caps);
	}

	public void addGLEventListener(final GLEventListener listener) {
		final GLAutoDrawable drawable = new GLAutoDrawable() {

			private GL gl;

			@Override
			public GL getGL() {
				// A new context (the canvas was re-added to a window) brings a new GL object.
				final com.jogamp.opengl.GL current = GLCanvas.this.getGL();
				if (gl == null || gl.gl != current)
					gl = new GL(current.getGL2());
				return gl;
			}

			@Override
			public int getWidth() {
				return getSurfaceWidth();
			}

			@Override
			public int getHeight() {
				return getSurfaceHeight();
			}
		};
		super.addGLEventListener(new com.jogamp.opengl.GLEventListener() {

			@Override
			public void init(com.jogamp.opengl.GLAutoDrawable d) {
				listener.init(drawable);
			}

			@Override
			public void display(com.jogamp.opengl.GLAutoDrawable d) {
				listener.display(drawable);
			}

			@Override
			public void reshape(com.jogamp.opengl.GLAutoDrawable d, int x, int y, int width, int height) {
				listener.reshape(drawable, x, y, width, height);
			}

			// JOGL 1.1.1 listeners have no dispose, so this passes nothing on.
			@Override
			public void dispose(com.jogamp.opengl.GLAutoDrawable d) {
			}
		});
	}
}
