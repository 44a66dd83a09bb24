package draderel.model;

import javax.swing.KeyStroke;

/**
 * Characters that an insert-character action inserts, and its key stroke (may be null).
 */
public class InsCharData {

	private String chars;
	private KeyStroke keyStroke;

	public InsCharData(String chars, KeyStroke keyStroke) {
		this.chars = chars;
		this.keyStroke = keyStroke;
	}

	public String getChars() {
		return chars;
	}

	public KeyStroke getKeyStroke() {
		return keyStroke;
	}

}
