/*
 * Completes the word being typed in a text component when a letter key is released. The handler
 * finds the partial word before the caret, looks up a best candidate through the frame's
 * autocomplete using the editor's column locale and model row, and inserts the rest of that
 * candidate after the caret. setFrame must be called before any letter key is released, because
 * the lookup goes through the frame.
 */
package draderel.view.celledit;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import draderel.model.SpellCheckManager;
import draderel.view.DradeRelFrame;
import draderel.view.TableView;

public class AutoCompleteTool extends KeyAdapter {
    private final PRBCellEditor editor;
    private final JTextComponent comp;
    private DradeRelFrame frame;
    /**
     * True only while this tool inserts a completion, so document listeners can tell its edit
     * apart from typing.
     */
    private boolean editedByAutoComplete;

    /** Creates a new instance of AutoCompleteTool */
    public AutoCompleteTool(PRBCellEditor editor, JTextComponent comp) {
        this.editor = editor;
        this.comp = comp;
    }

    public boolean isEditedByAutoComplete() {
        return editedByAutoComplete;
    }

    public void setFrame(DradeRelFrame frame) {
        this.frame = frame;
    }

    public void keyReleased(KeyEvent e) {
        // Only letters start a completion, so keys such as Backspace, space, arrows or modifiers
        // never insert text.
        if (!Character.isLetter(e.getKeyChar())) {
            return;
        }
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                // The caret is read on the event thread later, after the typed letter is in the
                // document; caret 0 means there is no word before it.
                int endi = comp.getCaretPosition();
                if (endi - 1 < 0) {
                    return;
                }
                Locale loc = editor.getEditingColumnLocale();
                SpellCheckManager scm = frame.getSpellChecker();
                String text = comp.getText();
                // If the character right after the caret is not a delimiter, the caret is inside a
                // word and no completion is made.
                if (text.length() > endi) {
                    if (!scm.isWordDelimiter(text.charAt(endi), loc)) {
                        return;
                    }
                }
                // Walks left from the caret to the nearest delimiter. For example, with the text
                // "go hel" and the caret at 6, starti stops at 3, so partialWord is "hel".
                int starti = endi;
                while (starti > 0) {
                    if (!scm.isWordDelimiter(text.charAt(starti - 1), loc)) {
                        --starti;
                    } else {
                        break;
                    }
                }
                String partialWord = text.substring(starti, endi);
                // The candidate is looked up in lower case, but its tail is cut at the partial
                // word's length, so the candidate must be at least that long.
                String bc = frame.getAutoComplete().getBestCandidate(partialWord.toLowerCase(), loc, frame.getModel(), editor.getEditingModelRow());
                if (bc != null) {
                    try {
                        editedByAutoComplete = true;
                        // Inserts only the missing tail, such as "lo" for "hel" and "hello".
                        // Moving the caret back to endi then selects that tail, so the next typed
                        // letter replaces it.
                        comp.getDocument().insertString(endi, bc.substring(partialWord.length()), null);
                        comp.moveCaretPosition(endi);
                    } catch (BadLocationException ex) {
                        Logger.getLogger(TableView.class.getName()).log(Level.SEVERE, "Error inserting word end", ex);
                    }
                    editedByAutoComplete = false;
                }
            }
        });
    }
}
