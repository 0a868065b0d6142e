/*
 * Takes one trace message string per call.
 */
package frc.emul.api;

public interface ILogger {

	public void trace( String msg );

}
