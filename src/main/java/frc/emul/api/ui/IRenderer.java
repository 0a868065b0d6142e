/*
 * Declares an empty interface with no methods, usable only as a type tag.
 */
package frc.emul.api.ui;

public interface IRenderer {

}
