/*
 * Checked exception with an optional message and no state of its own; both constructors only pass
 * their arguments to Exception.
 */
package draderel.actions;

public class OperationCancelledException extends Exception {
    /**
     * Constructor for OperationCancelledException.
     */
    public OperationCancelledException() {
      super();
    }

    /**
     * Constructor for OperationCancelledException.
     */
    public OperationCancelledException(String string) {
      super(string);
    }
}
