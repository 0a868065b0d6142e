/*
 * Holds the settings and GPU texture of a picture overlay laid over the emulated vector display,
 * and wraps the vector drawing in a matching pair of transforms. setSettings copies values from
 * the config, then load(gl) turns the image file into a GL texture. Each frame, preRender scales
 * and translates before the vectors are drawn, and postRender undoes that, draws the textured quad
 * and optionally a reference grid. postRender rebuilds the inverse from the current fields, so it
 * cancels preRender exactly only if sx, sy, tx, ty, texture and doOverlay are unchanged in
 * between. A dev window edits those fields live from key presses.
 */
package frc.emul.vectrex.ui.opengl;

import com.sun.opengl.util.texture.Texture;
import com.sun.opengl.util.texture.TextureIO;

import frc.emul.config.data.CfgItemGame;
import frc.emul.config.data.CfgItemOptions;
import frc.emul.config.data.CfgItemOverlay;
import frc.emul.config.data.DevOptions;
import frc.emul.util.Utils;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;

import javax.media.opengl.GL;
import javax.media.opengl.GLCanvas;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * This class handles an overlay defined by a PNG image file for JOGL :
 * <ul>
 * <li>Retrieves the display (computation) settings from the config data,
 * <li>Loads the PNG file and converts it into an OpenGL texure,
 * <li>Provides renderers for the pre and post-raster steps,
 * </ul>
 * 
 */
public class OverlayContext
{
	//****************************************************************************************************
	//                                          Member variables
	//****************************************************************************************************

	//
	// Handle the physical transform of the overlay (Scaling + translation)
	//
	private float sx = CfgItemOverlay.DEFAULT_SX;	// Default values
	/**
	 * With sx, these place the vector image relative to the overlay; sx and sy must be non-zero
	 * because postRender divides by them.
	 */
	private float sy = CfgItemOverlay.DEFAULT_SY;
	private float tx = CfgItemOverlay.DEFAULT_TX;
	private float ty = CfgItemOverlay.DEFAULT_TY;
	/**
	 * Number of times render() emits the overlay quad within one glBegin/glEnd; zero or less emits
	 * nothing.
	 */
	private int renderingPasses = CfgItemOverlay.DEFAULT_NBR_PASSES;

	//
	// Handle the rendering loop
	//
	private boolean doAA = true;
	/**
	 * doPersistence and doFPS are only stored and returned here, while doAA also decides whether
	 * renderGrid toggles GL_LINE_SMOOTH.
	 */
	private boolean doPersistence = true;
	private boolean doOverlay = true;
	private boolean doFPS = true;

	//
	// Debugging : reference grid drawn on the screen
	//
	private boolean dbg_drawGrid;

	//
	// Handle the filename & mipmap property for the texture to use
	//
	private boolean mipmap = true;
	/**
	 * A null or blank path means no overlay; mipmap is passed straight to TextureIO.
	 */
	private String filename = null;

	//
	// Handle the display rotation
	//
	private int rotation;

	//
	// State of the current texture
	//
	private boolean mustFlip;
	/**
	 * GL texture object name; null means nothing is loaded, which turns off preRender, the overlay
	 * part of postRender and isVisible.
	 */
	private Integer texture;
	private Integer altTexture;

	//
	// Related to the ControlLayoutWindow. The float values can be changed through it.
	//
	private float shininessNorm = 2.0f;
	/**
	 * Returned by getShininess and adjustable through the F1–F4 keys of the dev window.
	 */
	private float shininessBlur = 1.5f;

	//****************************************************************************************************
	//                                             Constructor(s)
	//****************************************************************************************************

	public OverlayContext()
	{
	}

	//****************************************************************************************************
	//                                          Management methods
	//****************************************************************************************************

	public void setSettings(CfgItemOptions options,CfgItemGame game)
	{
		// Both game.overlay and game.shininess are dereferenced, so they must be non-null.
		sx = game.overlay.sx;
		sy = game.overlay.sy;
		tx = game.overlay.tx;
		ty = game.overlay.ty;
		renderingPasses = game.overlay.passes;
		shininessNorm = game.shininess.normal;
		shininessBlur = game.shininess.blurred;
		filename = game.overlay.path;
		mipmap = game.overlay.mipmap;

		doAA = options.display_antialiasing;
		doPersistence = options.display_persistence;
		doOverlay = options.display_overlay;
		doFPS = options.showFps;
		// Taken as-is, without the multiple-of-90 check that setRotation applies.
		rotation = options.display_rotation;
	}
	
	public boolean hasTextureFile()
	{
		// Trimming makes a whitespace-only path count as no file.
		if ( filename == null || "".equals(filename.trim()) )
			return false;
		
		return true;
	}

	public boolean isVisible()
	{
		if ( texture == null )
			return false;
		
		return true;
	}

	public int getRotation()
	{
		return rotation;
	}

	public void setRotation(int angle)
	{
		// For example, 450 passes and is stored as 90, while 45 throws. -90 also passes and stays
		// -90, since Java's % keeps the sign of the dividend.
		if ( (angle % 90) != 0 )
			throw new IllegalArgumentException("The rotation must be a multiple of 90");
		
		rotation = (angle % 360);
	}
	
	public void setAntiAliasEnabled(boolean bool)
	{
		doAA = bool;
	}
	
	public boolean isAntiAliasEnabled()
	{
		return doAA;
	}
	
	public void setPersistenceEnabled(boolean bool)
	{
		doPersistence = bool;
	}
	
	public boolean isPersistenceEnabled()
	{
		return doPersistence;
	}

	public void setOverlayEnabled(boolean bool)
	{
		doOverlay = bool;
	}
	
	public boolean isOverlayEnabled()
	{
		return doOverlay;
	}
	
	public void setDebugRefGridDrawn(boolean bool)
	{
		dbg_drawGrid = bool;
	}

	public boolean isDebugRefGridDrawn()
	{
		return dbg_drawGrid;
	}
	
	public void setFpsDrawn(boolean bool)
	{
		doFPS = bool;
	}
	
	public boolean isFpsDrawn()
	{
		return doFPS;
	}
	
	public void openOverlayAdjustmentDialog(GLCanvas canvas)
	{
		// Each call opens a new window that edits this same context.
		new ControlLayoutWindow(canvas);
	}

	/**
	 * This method loads the texture file (i.e. PNG format) and prepares it for GPU use.
	 * 
	 * @return true if everything went fine (or there is no texture file), false if something wrong happened.
	 */
	public boolean load(GL gl)
	{
		// Both names are cleared first, so a failed or skipped load leaves the overlay invisible
		// and drops any earlier alternate.
		texture = null;
		altTexture = null;
		if ( hasTextureFile() )
		{
			File file = Utils.getFile(filename);
			// A missing or unreadable file is reported and yields false without attempting a load.
			if ( file.isFile() && file.canRead() )
			{
				try
				{
					// The local Texture shadows the field; only its integer object name and flip
					// flag are kept.
					Texture texture = loadTexture(gl,file,mipmap);
					this.texture = texture.getTextureObject();
					mustFlip = texture.getMustFlipVertically();
					return true;
				}
				catch(Exception e)
				{
					System.out.println("Error while loading overlay : " + filename);
					e.printStackTrace(System.out);
					return false;
				}
			}
			System.out.println("File does not exist or cannot be read : " + filename);
			return false;
		}

		// Having no overlay configured counts as success.
		return true;
	}

	/**
	 * Modifies the current frame buffer BEFORE rasterizing the vectrex screen (translation, scaling).
	 * 
	 * @param gl the JOGL facade
	 */
	public void preRender(GL gl)
	{
		// Overlay available.
		//
		if ( (texture != null) && doOverlay )
		{
			// Translate then scale maps a vertex x to x*sx + tx. For example, with sx=0.9 and
			// tx=0.05, x=1 lands at 0.95.
			gl.glTranslatef(tx,ty,0);
			gl.glScalef(sx,sy,1);
		}
	}

	/**
	 * Cancels the transform applied by preRender() and draws the overlay, then the debug grid if enabled.<br>
	 * Does not modify the GL_BLEND state.
	 * 
	 * @param gl the JOGL facade
	 */
	public void postRender(GL gl)
	{
		//
		// Preferences : "Show screen overlay"
		//
		boolean drawOverlay = (texture != null) && doOverlay;
		//
		// We must do the opposite of preRender() : cancel the scaling & translating we did.
		//
		if ( drawOverlay )
		{
			// Applying the inverses in reverse order (scale by 1/s, then translate by -t) cancels
			// preRender's product, so the overlay quad covers the untransformed -1..1 square.
			gl.glScalef(1/sx,1/sy,1);
			gl.glTranslatef(-tx,-ty,0);

			render(gl);
		}

		if ( dbg_drawGrid )
		{
			// The first grid is drawn in overlay space. When the overlay is shown, the transform
			// is reapplied to draw a second grid in vector space, and that transform is still in
			// effect when postRender returns.
			renderGrid(gl,true);
			if ( drawOverlay )
			{
				gl.glTranslatef(tx,ty,0);
				gl.glScalef(sx,sy,1);
				renderGrid(gl,true);
			}
		}
	}
	
	public float getShininess(boolean blurred)
	{
		return blurred ? shininessBlur : shininessNorm;
	}

	//****************************************************************************************************
	//                                         Auxiliary methods
	//****************************************************************************************************
	
	private final Texture loadTexture(GL gl,File file,boolean mipmap) throws IOException
	{
		// Backslashes are turned into slashes only for the log line.
		System.out.println("Loading overlay texture [" + file.getPath().replace('\\','/') + "]");
		System.out.flush();
		
		Texture texture = TextureIO.newTexture(file,mipmap);
		
		if ( DevOptions.loadAlternateOverlay )
		{
			// The alternate is looked up by the same file name under data-dev/new_overlays and is
			// kept only as a texture name.
			File f = Utils.getFile(new File("data-dev/new_overlays",file.getName()));
			if ( f.exists() )
			{
				System.out.println("Loading alternate overlay ...");
				System.out.flush();
				
				Texture t = TextureIO.newTexture(f,mipmap);
				altTexture = t.getTextureObject();
			}
			else
			{
				System.out.println("No alternate overlay ...");
			}
		}

		return texture;
	}

	public final boolean hasAlternateTexture()
	{
		return (altTexture != null);
	}

	/**
	 * Swaps the current texture and the alternate texture.
	 */
	public final void switchTextures()
	{
		// Nothing happens without an alternate. mustFlip is not swapped, so both textures share
		// the main file's flip flag.
		Integer alt = altTexture;
		if ( alt != null )
		{
			altTexture = texture;
			texture = alt;
		}
	}

	/**
	 * X = 1.0 = half-screen width, Y = 1.0 = half-screen height (Y is at the top).
	 * 
	 * @param gl the JOGL facade
	 * @param fullScreen also draw the center axes
	 */
	private void renderGrid(GL gl,boolean fullScreen)
	{
		// Line smoothing is turned off for the grid and turned back on afterwards only when doAA
		// is set.
		if ( doAA )
		{
			gl.glDisable(GL.GL_LINE_SMOOTH);
		}

		if ( fullScreen )
		{
			// Blue, partly transparent centre axes from -1 to +1 on each axis.
			gl.glBegin(GL.GL_LINES);
				gl.glColor4f(0,0,1.0f,0.75f);
				gl.glVertex2f(-1,0);
				gl.glVertex2f(+1,0);
				gl.glVertex2f(0,-1);
				gl.glVertex2f(0,+1);
			gl.glEnd();
		}

		// Yellow frame on the edges of the unit square, matching the quad drawn by render().
		gl.glBegin(GL.GL_LINE_LOOP);
			gl.glColor4f(1.0f,1.0f,0,1.0f);
			gl.glVertex2f(-1,-1);
			gl.glVertex2f(-1,+1);
			gl.glVertex2f(+1,+1);
			gl.glVertex2f(+1,-1);
		gl.glEnd();

		if ( doAA )
		{
			gl.glEnable(GL.GL_LINE_SMOOTH);
		}
	}

	private final void render(GL gl)
	{
		if ( texture == null || !doOverlay )
			return;

		// Sets opaque white as the current colour before texturing.
		gl.glColor4f(1,1,1,1);

		gl.glEnable(GL.GL_TEXTURE_2D);
		gl.glBindTexture(GL.GL_TEXTURE_2D,texture);

		gl.glBegin(GL.GL_QUADS);
			// If mustFlip is true, the bottom vertices get v=1 and the top vertices v=0, turning
			// the image upright.
			float v0 = mustFlip ? 1 : 0;
			float v1 = 1-v0;

			int passes = renderingPasses;
			// The pre-decrement loop runs exactly renderingPasses times. For example, 3 emits
			// three identical quads, while 0 or a negative value emits none.
			while( --passes >= 0 )
			{
				gl.glTexCoord2f(0,v0);
				gl.glVertex2f(-1,-1);
	
				gl.glTexCoord2f(1,v0);
				gl.glVertex2f(+1,-1);
	
				gl.glTexCoord2f(1,v1);
				gl.glVertex2f(+1,+1);
	
				gl.glTexCoord2f(0,v1);
				gl.glVertex2f(-1,+1);
			}
		gl.glEnd();

		// Texturing is disabled again so that later vector drawing is untextured.
		gl.glDisable(GL.GL_TEXTURE_2D);
	}

	//****************************************************************************************************
	//                                  Overlay Modification Window class
	//****************************************************************************************************

	class ControlLayoutWindow
	{
		private JButton button;

		ControlLayoutWindow(final GLCanvas canvas)
		{
			// DISPOSE_ON_CLOSE closes only this window and leaves the emulator running.
			JFrame frame = new JFrame("Overlay Adjusting (dev-tool)");
			frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

			JComponent component = (JComponent)frame.getContentPane();
			// The HTML text starts empty and is filled in by updateContent; the paint override
			// turns on text antialiasing.
			button = new JButton("<html></html>")
			{
				public void paint(Graphics g)
				{
					((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
											RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
					super.paint(g);
				}
			};
			updateContent();
			component.add(button);

			button.addKeyListener(new KeyAdapter()
			{
				public void keyPressed(KeyEvent event)
				{
					OverlayContext owner = OverlayContext.this;

					// Base step 0.005. SHIFT makes it 0.05, CONTROL makes it 0.0005, and both
					// together give 0.005 again.
					float step = 0.005f;

					if ( (event.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) != 0 )
						step *= 10;
					if ( (event.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0 )
						step /= 10;

					switch( event.getKeyCode() )
					{
						case KeyEvent.VK_J:
							owner.sx -= step;
							break;
						case KeyEvent.VK_L:
							owner.sx += step;
							break;
						case KeyEvent.VK_I:
							owner.sy += step;
							break;
						case KeyEvent.VK_K:
							owner.sy -= step;
							break;
						case KeyEvent.VK_U:
							owner.tx -= step;
							break;
						case KeyEvent.VK_O:
							owner.tx += step;
							break;
						case KeyEvent.VK_H:
							owner.ty -= step;
							break;
						case KeyEvent.VK_Y:
							owner.ty += step;
							break;
						case KeyEvent.VK_PAGE_UP:
							owner.renderingPasses++;
							break;
						case KeyEvent.VK_PAGE_DOWN:
							// The pass count cannot go below zero. PAGE_UP has no upper limit.
							owner.renderingPasses = Math.max(0,owner.renderingPasses-1);
							break;
						case KeyEvent.VK_F1:
							// Shininess moves by ten times the step (0.05 by default) and is
							// clamped so it never becomes negative.
							owner.shininessNorm = Math.max(0.0f,owner.shininessNorm - step*10.0f);
							break;
						case KeyEvent.VK_F2:
							owner.shininessNorm = Math.max(0.0f,owner.shininessNorm + step*10.0f);
							break;
						case KeyEvent.VK_F3:
							owner.shininessBlur = Math.max(0.0f,owner.shininessBlur - step*10.0f);
							break;
						case KeyEvent.VK_F4:
							owner.shininessBlur = Math.max(0.0f,owner.shininessBlur + step*10.0f);
							break;
					}

					// Runs after any key, even an unmapped one, so the label and the next rendered
					// frame reflect the current values.
					updateContent();

					canvas.repaint();
				}
			});

			frame.pack();
			// Fixed screen position in pixels.
			frame.setLocation(610,100);
			frame.setVisible(true);
		}

		private void updateContent()
		{
			OverlayContext owner = OverlayContext.this;

			StringBuffer sb = new StringBuffer();
			sb.append("<html><br>")
			  .append("<b><u>Current Overlay Values</u></b><br><ul>")
			  .append("<li>Scaling X = " + owner.sx + "</li>")
			  .append("<li>Scaling Y = " + owner.sy + "</li>")
			  .append("<li>Translation X = " + owner.tx + "</li>")
			  .append("<li>Translation Y = " + owner.ty + "</li>")
			  .append("<li>Shininess (norm) = " + owner.shininessNorm + "</li>")
			  .append("<li>Shininess (blur) = " + owner.shininessBlur + "</li>")
			  .append("<li>Overlay passes = " + (owner.renderingPasses > 0 ? owner.renderingPasses : "0 <i>(OFF)</i>") + "</li>")
			  .append("</ul><p>")
			  .append("<i>To change the values, give focus to this button and press :</i><br><ul>")
			  .append("<li><b>J</b> / <b>L</b> = Horizontal scaling (-/+) </li>")
			  .append("<li><b>I</b> / <b>K</b> = Vertical scaling (-/+) </li>")
			  .append("<li><b>U</b> / <b>O</b> = Horizontal translation (-/+) </li>")
			  .append("<li><b>H</b> / <b>Y</b> = Vertical translation (-/+) </li>")
			  .append("<li><b>F1/F2</b> = change normal shininess </li>")
			  .append("<li><b>F3/F4</b> = change blur shininess </li>")
			  .append("<li><b>SHIFT</b> = step x 10 (-/+) </li>")
			  .append("<li><b>CONTROL</b> = step / 10 (-/+) </li>")
			  .append("<li><b>PGDN/PGUP</b> = change number of overlay passes </li>")
			  .append("</ul><p><br>");

			// The closing tag is added only here, after all list items have been appended.
			button.setText(sb.append("</html>").toString());
		}
	}
}
