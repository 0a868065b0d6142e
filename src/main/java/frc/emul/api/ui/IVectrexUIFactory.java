/*
 * Declares a factory whose single method builds an IVectrexUI.
 */
package frc.emul.api.ui;

public interface IVectrexUIFactory {
    
    IVectrexUI createUI();

}
