/*
 * Captures a keyboard shortcut as text: each key press with its modifiers becomes a KeyStroke, and
 * the field shows the text Util.computeTextFromKeyStroke builds from it. Typed characters never
 * reach the field, and Delete or Backspace clears it.
 */
package draderel.view.comps;

import java.awt.event.KeyEvent;

import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.text.Document;

import draderel.model.Util;

/**
 * A text field for receiving accelerator keyboard events. It translates the received key presses into a
 * text representation.
 */
public class AccelTextField extends JTextField {
	public AccelTextField() {
	}

	public AccelTextField(Document doc, String text, int columns) {
		super(doc, text, columns);
	}

	public AccelTextField(String text, int columns) {
		super(text, columns);
	}

	public AccelTextField(String text) {
		super(text);
	}

	public AccelTextField(int columns) {
		super(columns);
	}

	protected void processKeyEvent(KeyEvent e) {
		// An Escape press reaches normal handling only when the field already shows "ESCAPE".
		// Every other event is consumed.
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE && "ESCAPE".equals(getText())) {
			super.processKeyEvent(e);
			return;
		}
		e.consume();
		// Clearing requires no modifiers and a non-empty field. On an empty field, Delete or
		// Backspace is recorded like any other key.
		if ((e.getKeyCode() == KeyEvent.VK_DELETE || e.getKeyCode() == KeyEvent.VK_BACK_SPACE) && e.getModifiers() == 0
				&& getText().length() > 0 && KeyEvent.KEY_PRESSED == e.getID()) {
			setText("");
		} else {
			// Only KEY_PRESSED events change the text. Typed and released events are dropped.
			if (e.getID() == KeyEvent.KEY_PRESSED) {
				int keyCode = e.getKeyCode();
				// A bare Ctrl, Alt or Shift press, or Tab, leaves the current text alone, so
				// holding a modifier before the main key does not overwrite it.
				if (keyCode == KeyEvent.VK_CONTROL ||
						keyCode == KeyEvent.VK_ALT ||
						keyCode == KeyEvent.VK_SHIFT ||
						keyCode == KeyEvent.VK_TAB) {
					return;
				}
				setText(Util.computeTextFromKeyStroke(KeyStroke.getKeyStroke(keyCode, e.getModifiers())));
			}
		}
	}
}
