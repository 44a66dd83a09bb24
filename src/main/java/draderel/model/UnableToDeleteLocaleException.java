/*
 * Checked exception with the usual Exception constructors: no arguments, a message, a cause, or
 * both.
 */
package draderel.model;

public class UnableToDeleteLocaleException extends Exception {
  
  public UnableToDeleteLocaleException() {
  }
  
  
  public UnableToDeleteLocaleException(String msg) {
    super(msg);
  }
  
  
  public UnableToDeleteLocaleException(Throwable source) {
    super(source);
  }
  
  
  public UnableToDeleteLocaleException(String msg, Throwable source) {
    super(msg, source);
  }
}
