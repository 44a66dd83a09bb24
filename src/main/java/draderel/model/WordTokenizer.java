package draderel.model;

/**
 * An object that splits a full text in words.
 */
public interface WordTokenizer {
    /**
     * Returns true if token is available in text.
     */
    public boolean hasMoreWords();

    /**
     * Returns next word or null if there isn't any.
     */
    public String nextWord();

    /**
     * Poisiton of last token.
     */
    public int getWordPosition();
}
