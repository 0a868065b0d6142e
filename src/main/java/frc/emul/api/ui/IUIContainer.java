/*
 * Declares a Swing host that reports whether it is standalone, exposes its application frame,
 * creates frame delegates and holds a menu bar and component.
 */
package frc.emul.api.ui;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuBar;

public interface IUIContainer {

    boolean isStandalone();

    JFrame getApplicationFrame();


    IFrameDelegate createFrame(Object callback);


    void setUiMenuBar(JMenuBar menuBar);

    void setUiComponent(JComponent jcomp);


    JComponent getUiComponent();

    JMenuBar getMenuBar();

}
