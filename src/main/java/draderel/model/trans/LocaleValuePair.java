package draderel.model.trans;

/**
 * Encapsulates a pair consisting of a locale and a value
 */
public class LocaleValuePair {
    /**
     * A locale with its value. The no-argument constructor leaves both null, and there are no
     * setters.
     */
    private java.util.Locale loc;
    private String value;

    /**
     * Creates an empty locale allue pair
     */
    public LocaleValuePair() {
    }

    /**
     * Creates a new locale value pair
     *
     * @param loc   the locale to be stored
     * @param value the value corresponding to the locale
     */
    public LocaleValuePair(java.util.Locale loc, String value) {
        this.loc = loc;
        this.value = value;
    }

    /**
     * Returns the stored locale
     */
    public java.util.Locale getLocale() {
        return loc;
    }

    /**
     * Returns the value corresponding to the locale
     */
    public String getValue() {
        return value;
    }

    /**
     * Returns the string representation of the object
     */
    public String toString() {
        // For example, "en_US: Hello".
        return loc + ": " + value;
    }
}
