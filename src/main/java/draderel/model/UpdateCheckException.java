/*
 * Checked exception with the usual Exception constructors: no arguments, a message, a cause, or
 * both.
 */
package draderel.model;

public class UpdateCheckException extends Exception {
	
	public UpdateCheckException() {
	}
	
	
	public UpdateCheckException(String msg) {
		super(msg);
	}
	
	
	public UpdateCheckException(String msg, Throwable source) {
		super(msg, source);
	}
	

	public UpdateCheckException(Throwable source) {
		super(source);
	}

}
