/*
 * Declares a renderer that is also a JOGL GLEventListener, so one object takes emulator draw items
 * and answers OpenGL callbacks.
 */
package frc.emul.vectrex.ui.opengl;

import frc.emul.api.ui.IRenderer;
import frc.emul.vectrex.ui.GfxItem;

import java.io.File;
import java.util.List;

import javax.media.opengl.GLEventListener;

public interface IJoglRenderer extends IRenderer, GLEventListener
{
    /**
     * Takes the GfxItem list to draw; the interface sets no rule on copying it or on which thread
     * calls this.
     */
    public void setLines(final List<GfxItem> lines);

    public OverlayContext getOverlay();
    public boolean isInitialised();

	public boolean isTakingScreenShot();
	public void takeScreenShot(final File file);
}
