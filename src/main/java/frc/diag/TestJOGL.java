/*
 * Opens a fixed 300x300 window holding an OpenGL canvas and animates an octagon outline beside a
 * letter K to show that JOGL renders. main reads the arguments and calls run, which builds the
 * canvas and frame and starts a Swing timer. Each timer tick repaints the canvas and advances
 * theta, which display turns into a rotation angle. JOGL calls init and reshape itself; init reads
 * the antialiasing flag, so run sets it before the canvas is shown.
 */
package frc.diag;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.media.opengl.GL;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLCanvas;
import javax.media.opengl.GLCapabilities;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.glu.GLU;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.Timer;

/**
 * JOGL tool.
 */
public class TestJOGL implements GLEventListener, ActionListener {

	private final GLU glu;

	private boolean antialiasing;

	private GLCanvas canvas;

	private double theta;

	private TestJOGL() {
		glu = new GLU();
	}
	
	private final void run( boolean aa ) {
		antialiasing = aa;

		GLCapabilities caps = new GLCapabilities();
		caps.setRedBits( 8 );
		caps.setBlueBits( 8 );
		caps.setGreenBits( 8 );
		caps.setAlphaBits( 8 );
		caps.setDepthBits( 16 );
		canvas = new GLCanvas( caps );

		canvas.addGLEventListener( this );

		JFrame mw = new JFrame( "ParaJVE Tests - JOGL library" );
		mw.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
		mw.getContentPane().add( canvas );
		( ( JComponent )mw.getContentPane() ).setPreferredSize( new Dimension( 300, 300 ) );
		mw.pack();
		mw.setResizable( false );
		mw.setVisible( true );
		
		// The Swing timer fires on the event thread about every 16 ms, so repaint requests never
		// overlap the frame setup done in run.
		Timer timer = new Timer( 16, this );
		timer.start();
		
		return;
	}

	@Override
	public void actionPerformed( ActionEvent e ) {
		canvas.repaint();
		// theta wraps into [0, 1); at the nominal 16 ms delay a full cycle of 3334 steps takes
		// about 53 seconds.
		theta = ( theta + 0.0003 ) % 1.0;
		return;
	}

	/**
	 * Implement GLEventListener: display mode or device changed. 
	 */
	@Override
	public void displayChanged( GLAutoDrawable drawable, boolean modeChanged, boolean deviceChanged ) {
		return;
	}

	/**
	 * Implement GLEventListener: initialize rendering environment
	 */
	@Override
	public void init( GLAutoDrawable drawable ) {

		GL gl = drawable.getGL();

		gl.glHint( GL.GL_LINE_SMOOTH_HINT, GL.GL_NICEST );

		gl.glDisable( GL.GL_TEXTURE_1D );
		gl.glDisable( GL.GL_TEXTURE_2D );
		gl.glDisable( GL.GL_TEXTURE_3D );
		gl.glDisable( GL.GL_LIGHTING );
		gl.glDisable( GL.GL_CULL_FACE );
		gl.glDisable( GL.GL_DEPTH_TEST );

		gl.glLineWidth( 2.5f );
		gl.glDepthMask( false );

		if( antialiasing ) {
			// Line smoothing only shows when blending mixes the partial-coverage alpha into the
			// background.
			gl.glBlendFunc( GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA );
			gl.glEnable( GL.GL_BLEND );
			gl.glEnable( GL.GL_LINE_SMOOTH );
		} else {
			gl.glDisable( GL.GL_BLEND );
			gl.glDisable( GL.GL_LINE_SMOOTH );
		}

		gl.glClearColor( 0f, 0f, 0f, 1f );
		gl.glColor3f( 1f, 1f, 1f );

		return;
	}
	
	/**
	 * Implement GLEventListener: reshape rendering environment
	 */
	@Override
	public void reshape( GLAutoDrawable drawable, int x, int y, int width, int height ) {

		GL gl = drawable.getGL();

		gl.glViewport( x, y, width, height );

		gl.glMatrixMode( GL.GL_PROJECTION );
		gl.glLoadIdentity();
		// Maps about -1..1 on both axes onto the whole viewport.
		glu.gluOrtho2D( -1.0, 1.001, -1.0, 1.001 );

		gl.glMatrixMode( GL.GL_MODELVIEW );
		gl.glLoadIdentity();

		return;
	}

	/**
	 * Implement GLEventListener: draw something.
	 */
	@Override
	public void display( GLAutoDrawable drawable ) {

		GL gl = drawable.getGL();

        gl.glClear( GL.GL_COLOR_BUFFER_BIT );

		// Resets the modelview matrix each frame so the transforms below do not pile up across
		// repaints.
		gl.glLoadIdentity();

		// Octagonal silhouette.

		gl.glTranslatef( -0.45f, 0f, 0f );
		gl.glScalef( 0.35f, 0.35f, 1f );
		// Pivots at local x 1.25, midway between the octagon and the K drawn 2.5 units right, so
		// both shapes swing together about about world x -0.01.
		gl.glTranslatef( 1.25f, 0f, 0f );

		// Math.sin takes radians, so theta*360 sweeps many sine periods per theta cycle and the
		// swing stays within plus or minus 11 degrees; for example theta 0.0003 gives sin(0.108)
		// times 11, about 1.19 degrees.
		gl.glRotatef( ( float )Math.sin( theta * 360.0 ) * 11f, 0f, 0f, 1f );
		gl.glTranslatef( -1.25f, 0f, 0f );

		gl.glBegin( GL.GL_LINE_LOOP );
		gl.glVertex2f( -0.7f,  1.0f );
		gl.glVertex2f( -1.0f,  0.7f );
		gl.glVertex2f( -1.0f, -0.7f );
		gl.glVertex2f( -0.7f, -1.0f );
		gl.glVertex2f(  0.7f, -1.0f );
		gl.glVertex2f(  1.0f, -0.7f );
		gl.glVertex2f(  1.0f,  0.7f );
		gl.glVertex2f(  0.7f,  1.0f );
		gl.glEnd();

		gl.glTranslatef( 2.5f, 0f, 0f );

		// Letter K: vertical line, middle stroke and chevron.

		gl.glBegin( GL.GL_LINES );
		gl.glVertex2f( -1f, 1f );
		gl.glVertex2f( -1f, -1f );

		gl.glVertex2f( -1f, 0f );
		gl.glVertex2f( -0.3f, 0f );
		gl.glEnd();

		gl.glBegin( GL.GL_LINE_STRIP );
		gl.glVertex2f(  1.0f,  1.0f );
		gl.glVertex2f( -0.3f, 0f);
		gl.glVertex2f(  1.0f, -1.0f );
		gl.glEnd();

		gl.glTranslatef( 2.5f, 0f, 0f );

		return;
	}

	/**
	 * Entry point.
	 */
	public static final void main( String[] args ) {

		boolean aa = true;

		// Any "-aa" argument, in any case, turns antialiasing off.
		for( int i = args.length; i-- > 0; ) {
			if( args[ i ].equalsIgnoreCase( "-aa" ) )
				aa = false;
		}

		boolean success = false;
		try {
			TestJOGL ts = new TestJOGL();
			ts.run( aa );
			success = true;
		} finally {
			// The flag lets the dialog show for any throwable from construction or run while the
			// throwable still propagates.
			if( !success ) {
				JOptionPane.showMessageDialog( null, "Could not run the JOGL test successfully!", "ParaJVE Test Failed", JOptionPane.ERROR_MESSAGE );
			}
		}
	}
}
