/*
 * Marks misspelled words in a cell editor's text component and offers replacement words from a
 * right-click menu. analize clears its earlier underlines, checks whether spell checking applies
 * to the editing column, then splits the text into words and underlines each word the checker
 * rejects. It also stores the result in enabled, which the mouse listener reads, so the popup does
 * nothing until analize has run with checking on. setFrame must be called before analize or a
 * popup, because both get the SpellCheckManager from the frame.
 */
package draderel.view.celledit;

import java.awt.Graphics;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

import draderel.JPRManagerLauncher;
import draderel.model.SpellCheckManager;
import draderel.model.Util;
import draderel.view.DradeRelFrame;
import draderel.view.ViewUtil;

public class SpellCheckTool {
	private DradeRelFrame frame;
	private final PRBCellEditor editor;
	private final JTextComponent comp;
	private MyMouseListener mouseListener;
	private boolean enabled;

	/**
	 * Tags returned by addHighlight for the current underlines, kept so the next analize can
	 * remove exactly those and leave other highlights alone.
	 */
	private ArrayList scHighlights;

	private Highlighter.HighlightPainter highlighter = new Highlighter.HighlightPainter() {
		public void paint(Graphics g, int offs0, int offs1, Shape bounds, JTextComponent c) {
			try {
				// The end offset is passed reduced by one, so the range given to
				// ViewUtil.paintUnderline ends on the word's last character.
				ViewUtil.paintUnderline(g, c, offs0, offs1 - 1);
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
		}
	};

	public SpellCheckTool(PRBCellEditor editor, JTextComponent comp) {
		this.comp = comp;
		this.editor = editor;
		scHighlights = new ArrayList();
		mouseListener = new MyMouseListener(this, comp);
		comp.addMouseListener(mouseListener);
	}

	public void setFrame(DradeRelFrame frame) {
		this.frame = frame;
	}

	/**
	 * Every call starts from no underlines. Checking applies only when the manager is on, has an
	 * index for the column's locale and accepts the column key.
	 */
	public void analize() {
		for (int i = 0; i < scHighlights.size(); i++) {
			comp.getHighlighter().removeHighlight(scHighlights.get(i));
		}
		scHighlights.clear();
		SpellCheckManager spellChecker = frame.getSpellChecker();
		Locale editingColumnLocale = editor.getEditingColumnLocale();
		enabled = spellChecker.isEnabled() && spellChecker.isIndexed(editingColumnLocale) && spellChecker.matchesCriteria(editor.getEditingColumnKey());
		if (enabled) {
			try {
				// Both two-character line-end orders collapse to a single "\n" before the scan.
				String text = comp.getText().replaceAll("\\n\\r", "\n").replaceAll("\\r\\n", "\n"); // make consistent line-ends
				int start = -1;
				// Scans one character at a time: start is -1 between words and holds the first
				// index of the current word. For "ab cd" with a space delimiter, "ab" is checked
				// at the space (range 0..2) and start resets to -1.
				for (int i = 0; i < text.length(); i++) {
					boolean atw = spellChecker.isWordDelimiter(text.charAt(i), editingColumnLocale);
					if (start == -1 && !atw) {
						start = i;
					} else if (start >= 0 && atw) {
						if (!spellChecker.isGood(text.substring(start, i), editingColumnLocale)) {
							try {
								scHighlights.add(comp.getHighlighter().addHighlight(start, i, highlighter));
							} catch (BadLocationException e) {
								e.printStackTrace();
							}
						}
						start = -1;
					}
				}
				// A word that runs to the end of the text has no closing delimiter, so it is
				// checked here. In "ab cd", "cd" gets range 3..5.
				if (start != -1) {
					if (!spellChecker.isGood(text.substring(start), editingColumnLocale)) {
						try {
							scHighlights.add(comp.getHighlighter().addHighlight(start, text.length(), highlighter));
						} catch (BadLocationException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (IOException ioe) {
				spellChecker.setEnabled(false);
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						JPRManagerLauncher.getMessageHandler().showMessage(frame, "mess.error.spellCheck", ioe);
					}
				});
			}
		}
	}


	/**
	 * Menu entry labelled with the suggested word. Choosing it replaces pos..pos+length in the
	 * document with that word: it removes first, then inserts at the same offset.
	 */
	private static class ChangeWordAction extends AbstractAction {
		private JTextComponent comp;
		private String word;
		private int pos;
		private int length;

		private final SpellCheckTool tool;

		public ChangeWordAction(SpellCheckTool tool, JTextComponent comp, String word, int pos, int length) {
			super(word);
			this.tool = tool;
			this.word = word;
			this.pos = pos;
			this.length = length;
			this.comp = comp;
		}

		public void actionPerformed(ActionEvent e) {
			try {
				comp.getDocument().remove(pos, length);
				comp.getDocument().insertString(pos, word, null);
			} catch (BadLocationException e1) {
				e1.printStackTrace();
			}
		}
	}

	private static class MyMouseListener extends MouseAdapter {
		private JPopupMenu pmen;
		private JTextComponent comp;

		private final SpellCheckTool tool;

		public MyMouseListener(SpellCheckTool tool, JTextComponent comp) {
			this.tool = tool;
			this.comp = comp;
		}

		/**
		 * The popup trigger is checked on press, release and click because platforms differ in
		 * which mouse event reports it.
		 */
		public void mousePressed(MouseEvent e) {
			if (e.isPopupTrigger()) {
				popup(e);
			}
		}

		public void mouseReleased(MouseEvent e) {
			if (e.isPopupTrigger()) {
				popup(e);
			}
		}

		public void mouseClicked(MouseEvent e) {
			if (e.isPopupTrigger()) {
				popup(e);
			}
		}

		/**
		 * Finds the word under the pointer by walking left and right from the clicked character
		 * until a delimiter or a text edge. For "hello world" clicked at offset 7, start becomes 6
		 * and end 10, giving "world" with length 5. A click on a delimiter or beyond the text
		 * shows nothing.
		 */
		private void popup(MouseEvent e) {
			Locale editingColumnLocale = tool.editor.getEditingColumnLocale();
			SpellCheckManager spellChecker = tool.frame.getSpellChecker();
			if (editingColumnLocale == null || !tool.enabled)
				return;
			int viewToModel = comp.getUI().viewToModel(comp, e.getPoint());
			String text = comp.getText();
			if (viewToModel == -1 || viewToModel >= text.length())
				return;
			if (!spellChecker.isWordDelimiter(text.charAt(viewToModel), editingColumnLocale)) {
				int start = viewToModel;
				while (start > 0 && !spellChecker.isWordDelimiter(text.charAt(start - 1), editingColumnLocale)) {
					start--;
				}
				int end = viewToModel;
				while (end < text.length() - 1 && !spellChecker.isWordDelimiter(text.charAt(end + 1), editingColumnLocale)) {
					end++;
				}
				String word = text.substring(start, end + 1);
				// The lower-cased word is looked up, asking for up to 10 suggestions. Each
				// suggestion is then passed through Util.matchCase with the clicked word.
				String[] suggestions = spellChecker.suggestSimilar(word.toLowerCase(), editingColumnLocale, 10);
				if (suggestions.length == 0) {
					return; // no suggestions to offer
				}
				for (int i = 0; i < suggestions.length; i++) {
					suggestions[i] = Util.matchCase(suggestions[i], word);
				}
				// One menu is created lazily and emptied before each reuse.
				if (pmen == null) {
					pmen = new JPopupMenu();
				} else {
					pmen.removeAll();
				}
				for (int i = 0; i < suggestions.length; i++) {
					pmen.add(new ChangeWordAction(tool, comp, suggestions[i], start, (end - start) + 1));
				}
				pmen.show(comp, e.getX(), e.getY());
			}
		}
	}
}
