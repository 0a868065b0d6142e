/*
 * Gives callers direct access to an engine's Vectrex core object.
 */
package frc.emul.api.engine;

import frc.emul.vectrex.Vectrex;

public interface IOpenEngine {

    Vectrex getCore();

}
