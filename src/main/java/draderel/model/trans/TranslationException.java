/*
 * Checked exception for a failed translation, with an optional underlying cause.
 */
package draderel.model.trans;

/**
 * An error of a translation.
 */
public class TranslationException extends Exception {
    public TranslationException(String message) {
        super(message);
    }

    public TranslationException(String message, Throwable cause) {
        super(message, cause);
    }
}
