/*
 * Declares a user interface that supplies its Configuration and its IDisplay.
 */
package frc.emul.api.ui;

import frc.emul.config.Configuration;

public interface IVectrexUI {

    Configuration getConfig();


    IDisplay getDisplay();

}
