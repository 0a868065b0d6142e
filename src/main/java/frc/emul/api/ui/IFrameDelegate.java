/*
 * Declares a window wrapper that takes a Swing component, a menu bar, a title and close-button
 * listeners, and can open or close.
 */
package frc.emul.api.ui;

import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JMenuBar;

public interface IFrameDelegate {

    void setComponent(JComponent component);

    void setMenuBar(JMenuBar menuBar);

    void addCloseButtonListener(ActionListener listener);

    void setTitle(String title);

    void close();

    void open();


}
