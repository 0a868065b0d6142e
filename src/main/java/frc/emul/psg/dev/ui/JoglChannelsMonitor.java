/*
 * Draws the PSG sample history as oscilloscope-style line strips with OpenGL through JOGL, either
 * as four stacked panels (mix, A, B, C) or as one enlarged channel. The canvas calls init once per
 * context, reshape on resize and display on each repaint; updateDisplay and setZoomedChannel only
 * request those repaints. Each panel reads its arrays through an IChannelAccessor bound to the
 * shared SamplesProcessor. Rendering holds the processor's lock, so the ring buffers, write index
 * and full flag are read as one consistent state. Subclasses can hide every maximum curve by
 * overriding paintMaxSamples.
 */
package frc.emul.psg.dev.ui;

import frc.emul.config.data.DevOptions;

import java.awt.Color;
import java.awt.Component;

import javax.media.opengl.GL;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLCanvas;
import javax.media.opengl.GLCapabilities;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.glu.GLU;

public abstract class JoglChannelsMonitor implements GLEventListener, IChannelsMonitor {

	private static final Color COL_MAX = new Color(0.0F, 0.0F, 0.4F);

	private static final Color COL_AVG_MIXED = new Color(1.0F, 1.0F, 0.0F);

	private static final Color COL_AVG_CHANNEL = new Color(1.0F, 1.0F, 1.0F);

	private static final float LINE_WIDTH_NORM = 1.25F;

	private static final float LINE_WIDTH_MAX = 0.9F;

	private static final float LINE_WIDTH_GRID = 1.0F;

	/**
	 * Shrinks each panel inside its slot so the contours of stacked panels stay apart; with four
	 * panels the vertical gap is 2 × 0.25 × 0.025 = 0.0125 in view units.
	 */
	private static final double XSCALE = 0.99D;

	private static final double YSCALE = 0.975D;
	
	private final IChannelAccessor[] channels;// Channel accessors

	private final SamplesProcessor processor; // The processor from which get sample data

	private final GLCanvas canvas; // The canvas on which the channels are drawn

	private final GLU glu; // GL Utilities interface

	private int zoomed; // Index of zoomed channel (0 = none, otherwise channel index + 1)

	{
		glu = new GLU();
	}

	public JoglChannelsMonitor(final SamplesProcessor proc)
	{
		this.processor = proc;
		// Array order fixes both the stacking order (index 0 drawn on top) and the zoom mapping,
		// where zoomed n draws channels[n-1]. Each accessor reads proc's array fields on every
		// call, so arrays replaced by setHistorySize are picked up at the next paint.
		channels = new IChannelAccessor[]{
				new AbstractChannelAccessor(proc, COL_AVG_MIXED, COL_MAX)
				{
					public boolean paintMaximum()
					{
						// All four accessors delegate here, so one override of paintMaxSamples
						// switches every maximum curve at once.
						return paintMaxSamples();
					}

					public int[] getSamplesAverage()
					{
						return proc.listABC;
					}

					public int[] getSamplesMaximum()
					{
						return proc.lMaxABC;
					}
				},
				new AbstractChannelAccessor(proc, COL_AVG_CHANNEL, COL_MAX)
				{
					public boolean paintMaximum()
					{
						return paintMaxSamples();
					}

					public int[] getSamplesAverage()
					{
						return proc.listA;
					}

					public int[] getSamplesMaximum()
					{
						return proc.lMaxA;
					}
				},
				new AbstractChannelAccessor(proc, COL_AVG_CHANNEL, COL_MAX)
				{
					public boolean paintMaximum()
					{
						return paintMaxSamples();
					}

					public int[] getSamplesAverage()
					{
						return proc.listB;
					}

					public int[] getSamplesMaximum()
					{
						return proc.lMaxB;
					}
				},
				new AbstractChannelAccessor(proc, COL_AVG_CHANNEL, COL_MAX)
				{
					public boolean paintMaximum()
					{
						return paintMaxSamples();
					}

					public int[] getSamplesAverage()
					{
						return proc.listC;
					}

					public int[] getSamplesMaximum()
					{
						return proc.lMaxC;
					}
				}};

		GLCapabilities caps = new GLCapabilities();
		caps.setRedBits(8);
		caps.setBlueBits(8);
		caps.setGreenBits(8);
		caps.setAlphaBits(8);
		caps.setDepthBits(8);

		// Registering this object as listener makes the canvas call init, reshape and display on
		// it.
		canvas = new GLCanvas(caps);
		canvas.addGLEventListener(this);
	}

	/**
	 * Overridable hook evaluated on every paint, so a changed answer shows at the next repaint.
	 */
	protected boolean paintMaxSamples()
	{
		return true;
	}
	public Component getDisplayComponent()
	{
		return canvas;
	}

	public void updateDisplay()
	{
		canvas.repaint();
	}

	public void setZoomedChannel(final Channel channel)
	{
		// The previous index is kept so a repaint is issued only when the zoom actually changes;
		// CHANNEL_NONE falls to the default branch and gives 0.
		final int zoomed = this.zoomed;
		switch (channel)
		{
		case CHANNEL_MIX:
			this.zoomed = 1;
			break;

		case CHANNEL_A:
			this.zoomed = 2;
			break;

		case CHANNEL_B:
			this.zoomed = 3;
			break;

		case CHANNEL_C:
			this.zoomed = 4;
			break;

		default:
			this.zoomed = 0;
		}

		if (this.zoomed != zoomed)
			updateDisplay();
	}

	public Channel getZoomedChannel()
	{
		// Inverse of the mapping in setZoomedChannel; any other index reads as CHANNEL_NONE.
		switch (zoomed)
		{
		case 1:
			return Channel.CHANNEL_MIX;
		
		case 2:
			return Channel.CHANNEL_A;
		
		case 3:
			return Channel.CHANNEL_B;
		
		case 4:
			return Channel.CHANNEL_C;
		
		default:
			return Channel.CHANNEL_NONE;
		}
	}

	public void init(GLAutoDrawable drawable)
	{
		// The option is read only here, so a later change takes effect only when the GL context is
		// initialised again.
		boolean useAntiAliasingInDebugTools = DevOptions.useAntiAliasingInDebugTools;
		GL gl = drawable.getGL();

		// Only flat 2D lines are drawn, so textures, lighting, culling and depth are switched off
		// and colors come straight from glColor.
		gl.glDisable(GL.GL_TEXTURE_1D);
		gl.glDisable(GL.GL_TEXTURE_2D);
		gl.glDisable(GL.GL_TEXTURE_3D);

		gl.glDisable(GL.GL_LIGHTING);
		gl.glDisable(GL.GL_CULL_FACE);
		gl.glDisable(GL.GL_DEPTH_TEST);
		gl.glDepthMask(false);

		if (useAntiAliasingInDebugTools)
		{
			// Smoothed lines produce partial alpha at their edges, which only shows when blending
			// is enabled with this source-alpha function.
			gl.glHint(GL.GL_LINE_SMOOTH_HINT, GL.GL_NICEST);
			gl.glEnable(GL.GL_LINE_SMOOTH);
			gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
			gl.glEnable(GL.GL_BLEND);
		}
		else
		{
			gl.glDisable(GL.GL_LINE_SMOOTH);
			gl.glDisable(GL.GL_BLEND);
		}

		gl.glClearColor(0.0F, 0.0F, 0.0F, 1.0F); // Black background
	}

	public void display(final GLAutoDrawable drawable)
	{
		// WARNING: Use of immediate mode rendering. --> May be considered deprecated.

		GL gl = drawable.getGL();
		gl.glClear(GL.GL_COLOR_BUFFER_BIT);
		// The modelview is reset each frame because the transforms below accumulate.
		gl.glLoadIdentity();

		final int nb = channels.length;

		if (zoomed == 0)
		{
			// Standard display
			gl.glScalef(1.0F, 1.0F / nb, 1.0F);
			// Worked example with nb = 4: y is scaled by 1/4 and shifted up 5 units, and each loop
			// step moves down 2 before drawing. Panel centres therefore fall at 3, 1, −1 and −3,
			// which is 0.75, 0.25, −0.25 and −0.75 in view units, each panel 0.5 tall.
			gl.glTranslatef(0.0F, (float) (nb + 1), 0.0F);

			for (int i = 0; i < nb; i++)
			{
				gl.glTranslatef(0.0F, -2.0F, 0.0F);

				// render applies its own scale and translation; without push/pop these would add
				// to the next panel's offset.
				gl.glPushMatrix();
				{
					// processData and setHistorySize lock the same processor, so arrays and
					// indices cannot change in the middle of a strip.
					synchronized (processor)
					{
						render(gl, channels[i]);
					}
				}
				gl.glPopMatrix();
			}
		}
		else
		{
			// Zoom on one channel, drawn over the whole area
			gl.glScaled(1.0D, 1.0075D, 1.0D); // Visual adjustement :-)
			synchronized (processor)
			{
				// zoomed holds channel index + 1, so 1 draws the mixing channel.
				render(gl, channels[zoomed - 1]);
			}
		}
	}

	public void reshape(final GLAutoDrawable drawable, final int x, final int y, final int width, final int height)
	{
		GL gl = drawable.getGL();
		gl.glViewport(x, y, width, height);

		gl.glMatrixMode(GL.GL_PROJECTION);
		gl.glLoadIdentity();

		// The view spans −1 to 1.001 on both axes, so contour lines drawn at exactly +1 stay
		// inside the visible area.
		glu.gluOrtho2D(-1D, 1.001D, -1D, 1.001D);

		gl.glMatrixMode(GL.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	public void displayChanged(final GLAutoDrawable drawable, final boolean modeChanged, final boolean deviceChanged)
	{
	}

	// Generic data action

	public static final void render(final GL gl, final IChannelAccessor accessor)
	{
		// Contour and origin axis -------------------------------------------------------

		gl.glScaled(XSCALE, YSCALE, 1.0F);
		{
			// Grid lines
			gl.glColor3f(0.3F, 0.3F, 0.3F);
			// A thin horizontal axis is drawn at y = 0, the centre of the panel.
			gl.glLineWidth(LINE_WIDTH_GRID * 0.5F);
			gl.glBegin(GL.GL_LINES);
			{
				gl.glVertex2f(-1F, 0F);
				gl.glVertex2f(1F, 0F);
			}
			gl.glEnd();

			// Contour
			gl.glLineWidth(LINE_WIDTH_GRID);
			gl.glBegin(GL.GL_LINE_LOOP);
			{
				gl.glVertex2f(-1F, -1F);
				gl.glVertex2f(-1F, 1F);
				gl.glVertex2f(1F, 1F);
				gl.glVertex2f(1F, -1F);
			}
			gl.glEnd();
		}

		// Data --------------------------------------------------------------------------

		final SamplesProcessor processor = accessor.getProcessor();
		// A muted processor still gets its grid and contour, but no curves are drawn.
		if (processor.isMute())
			return;

		final boolean full = processor.full;
		final int hs = processor.getHistorySize();
		final int w = processor.writeIdx;
		// r is the oldest sample: once the buffer has wrapped it is the slot about to be
		// overwritten, otherwise slot 0.
		final int r = (full ? w : 0);

		// Before the buffer first wraps, at least 10 samples (w ≥ 10) are needed before any curve
		// is drawn.
		if (full || (w - r >= 10))
		{
			// Samples are scaled so that 32767 maps to 2.0, then shifted down by 1.0

			final float dx = 2F / hs;
			final float coef = 6.103702e-05F; // == (2F/32767F)

			// Worked example: a sample of 16384 scales to about 1.0 and lands on the centre axis
			// after this −1 shift; 0 lands on the bottom edge.
			gl.glTranslatef(0F, -1F, 0F);

			// The maximum curve is drawn first so the average curve is painted over it.
			if (accessor.paintMaximum())
			{
				gl.glLineWidth(LINE_WIDTH_MAX);
				setColor(gl, accessor.getColorMaximum());
				drawData(gl, accessor.getSamplesMaximum(), r, w, hs, dx, coef);
			}

			if (accessor.paintAverage())
			{
				gl.glLineWidth(LINE_WIDTH_NORM);
				setColor(gl, accessor.getColorAverage());
				drawData(gl, accessor.getSamplesAverage(), r, w, hs, dx, coef);
			}
		}
	}

	/**
	 * Emits one vertex per sample from r up to, but not including, w, wrapping at length. With a
	 * full buffer of 300 and w = 120, indices 120…299 and then 0…119 are drawn, 300 vertices in
	 * all. Before the first wrap (r = 0), only w vertices are drawn, and the strip covers just the
	 * left part of the panel.
	 */
	private static final void drawData(final GL gl, final int[] data, int r, final int w, final int length,
			final float dx, final float coef)
	{
		gl.glBegin(GL.GL_LINE_STRIP);
		{
			// Each sample sits at the centre of its dx-wide column, so with hs = 300 the x values
			// run from −1 + dx/2 to 1 − dx/2.
			float x = -1F + 0.5F * dx;
			gl.glVertex2f(x, data[r++] * coef);

			int i = r;
			// Applying the modulo in the test wraps i back to 0 past the end, and also covers r++
			// reaching length.
			while (w != (i %= length))
			{
				x += dx;
				gl.glVertex2f(x, data[i++] * coef);
			}
		}
		gl.glEnd();
	}

	public static final void setColor(final GL gl, final Color color)
	{
		// AWT's 0–255 channels become GL's 0–1 range; alpha is not passed. For example, the 0.4F
		// blue of COL_MAX becomes 102, then 0.4.
		gl.glColor3f((float) color.getRed() / 255F, (float) color.getGreen() / 255F, (float) color.getBlue() / 255F);
	}
}
