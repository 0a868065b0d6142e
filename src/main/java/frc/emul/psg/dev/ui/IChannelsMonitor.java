/*
 * Contract for a channel display: exposes its AWT component, repaints on request, and tracks which
 * channel is enlarged.
 */
package frc.emul.psg.dev.ui;

import java.awt.Component;

public interface IChannelsMonitor {

	public enum Channel
	{
		CHANNEL_NONE, CHANNEL_MIX, CHANNEL_A, CHANNEL_B, CHANNEL_C
		// Мешаем, А, Б и С канал
	}
	
	public Component getDisplayComponent();

	public void updateDisplay();

	public void setZoomedChannel(Channel channel);

	public Channel getZoomedChannel();
}
