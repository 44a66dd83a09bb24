/*
 * Edits key text in a table cell, with word movement and autocompletion that follow the configured
 * key-word separator. For description rows, the real text field floats in the layered pane above
 * the table at the scroll pane's width. The table meanwhile holds a non-focusable proxy field that
 * shares its document, and the proxy moves, stops or hides the floating field as the table scrolls
 * or disappears. Tab and Shift-Tab end the edit and move the table's column selection, Enter
 * commits and Escape cancels. After each letter or separator key, completion is queued on the
 * event thread and the suggested suffix is inserted selected.
 */
package draderel.view.celledit;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.EventObject;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JLayeredPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.table.TableCellEditor;
import javax.swing.text.BadLocationException;

import draderel.JPRManagerLauncher;
import draderel.view.DradeRelFrame;
import draderel.view.TableView;

public class KeyCellEditor extends AbstractCellEditor
	implements TableCellEditor {

	/**
	 * The real editing component; its parent is the table or the layered pane, and hideEditor
	 * detaches it from whichever holds it.
	 */
	private JTextField editor;
	/**
	 * Returned to the table for description rows in place of editor; sharing editor's Document
	 * makes the cell show the floating field's text.
	 */
	private FakeTextField fakeEditor;
	TableView tview;
	private DradeRelFrame frame;


	/** Creates a new instance of KeyCellEditor */
	public KeyCellEditor(DradeRelFrame frame, TableView tview) {

		this.tview = tview;
		this.frame = frame;
		editor = new JTextField() {
			protected void processFocusEvent(java.awt.event.FocusEvent e) {
				super.processFocusEvent(e);
			}

			// Focus traversal keys are cleared on this field below, so Tab and Shift-Tab reach
			// this method instead of being taken by the focus manager; they close the floating
			// field and run the table's own column-move actions.
			protected void processKeyEvent(KeyEvent event) {
				KeyStroke ks = KeyStroke.getKeyStrokeForEvent(event);

				if (forwardFocusKeys.contains(ks)) {
					hideEditor();
					tview.keysTb.requestFocus();
					tview.keysTb.getActionMap().get("selectNextColumn").
						actionPerformed(new ActionEvent(tview.keysTb,
							1,
							"selectNextColumn"));
					event.consume();
				} else if (backFocusKeys.contains(ks)) {
					hideEditor();
					tview.keysTb.requestFocus();
					tview.keysTb.getActionMap().
						get("selectPreviousColumn").
						actionPerformed(new ActionEvent(tview.keysTb,
							1,
							"selectPreviousColumn"));
					event.consume();
				} else {
					super.processKeyEvent(event);

					// Escape is passed to the field first, then the edit is cancelled and focus
					// returned; isCellEditable rejects Escape, so it never starts an edit.
					if (event.getKeyCode() == KeyEvent.VK_ESCAPE) {
						KeyCellEditor.this.cancelCellEditing();
						tview.keysTb.requestFocus();
					}
				}
			}
		};
		// Enter fires the action event: commit the text and give focus back to the table.
		editor.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					stopCellEditing();
					tview.keysTb.requestFocus();
				}
			});

		// The default traversal keystrokes are saved before being cleared so processKeyEvent can
		// still recognise them.
		forwardFocusKeys = editor.getFocusTraversalKeys(
			KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS);
		backFocusKeys = editor.getFocusTraversalKeys(
			KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS);
		editor.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
			Collections.EMPTY_SET);
		editor.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
			Collections.EMPTY_SET);
		editor.setBackground(TableView.ALTERNATE_EDITOR_BACKGROUND);

		fakeEditor = new FakeTextField(this);
		fakeEditor.setDocument(editor.getDocument());

		initComponent();
	}

	Set forwardFocusKeys;
	Set backFocusKeys;


	public Component getComponent() {

		return editor;
	}

	public Object getCellEditorValue() {

		return editor.getText();
	}

	/**
	 * A mouse starts editing only on a double click, any key but Escape starts it, and any other
	 * event, including null, allows it.
	 */
	public boolean isCellEditable(EventObject anEvent) {

		if (anEvent instanceof MouseEvent) {
			return ((MouseEvent) anEvent).getClickCount() > 1;
		} else if (anEvent instanceof KeyEvent) {
			return ((KeyEvent) anEvent).getKeyCode() != KeyEvent.VK_ESCAPE;
		}
		return true;
	}

	public Component getTableCellEditorComponent(JTable table,
												 Object value,
												 boolean isSelected,
												 int row,
												 int column) {

		// Detaches a floating field left over from an earlier edit before this one is set up.
		hideEditor();

		if (value != null) {
			editor.setText((String) value);
		} else {
			editor.setText("");
		}

		// Description rows float the field over the table; other rows edit in place with 16 pixels
		// of left padding inside the black border.
		if (frame.isDescriptionRow(row)) {
			editor.setBorder(
				BorderFactory.createMatteBorder(1, 1, 1, 1, Color.BLACK));
			showEditor(table, row, column);
			return fakeEditor;

		} else {
			editor.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(1, 1, 1, 1, Color.BLACK),
				BorderFactory.createEmptyBorder(0, 16, 0, 0)));

			return editor;
		}

	}

	public void cancelCellEditing() {

		// Both cancel and stop detach the floating field before AbstractCellEditor notifies
		// listeners.
		hideEditor();

		super.cancelCellEditing();
	}

	public boolean stopCellEditing() {

		hideEditor();

		return super.stopCellEditing();
	}

	/**
	 * Removes the floating editor from its parent, if any, and repaints
	 * the table view.
	 */
	final void hideEditor() {

		Container parent = editor.getParent();

		if (parent != null) {
			parent.remove(editor);
		}


		tview.repaint();
	}

	private static class FakeTextField extends JTextField {

		private final KeyCellEditor owner;

		public FakeTextField(KeyCellEditor owner) {

			super();

			this.owner = owner;

			setBorder(BorderFactory.createEmptyBorder());
			setFocusable(false);

			// Without listeners, hierarchy events reach the process methods below only because
			// these masks are enabled.
			enableEvents(AWTEvent.HIERARCHY_BOUNDS_EVENT_MASK);
			enableEvents(AWTEvent.HIERARCHY_EVENT_MASK);
		}

		/**
		 * JTable requests focus on the returned editor component; this field cannot take focus, so
		 * the request goes to the floating field.
		 */
		@Override
		public void requestFocus() {

			owner.editor.requestFocus();
		}

		/**
		 * Runs when an ancestor moves or resizes, as when the viewport scrolls: the floating field
		 * follows the editing row's column-0 cell, or editing stops once that cell's left edge
		 * leaves the visible area.
		 */
		@Override
		protected void processHierarchyBoundsEvent(HierarchyEvent e) {

			int row = owner.tview.keysTb.getEditingRow();

			Rectangle rect =
				owner.tview.keysTb.getCellRect(row, 0, true);

			Point p = SwingUtilities.convertPoint(owner.tview.keysTb,
				rect.x,
				rect.y,
				owner.editor.getParent());

			if (owner.tview.keysTb.getVisibleRect().
				contains(rect.x, rect.y, 1, rect.height)) {
				owner.editor.setLocation(p);
			} else {
				owner.stopCellEditing();
			}

			super.processHierarchyBoundsEvent(e);
		}

		@Override
		protected void processHierarchyEvent(HierarchyEvent e) {

			super.processHierarchyEvent(e);

			// Once the proxy is no longer showing, the floating field is removed from the layered
			// pane too.
			if (!isShowing()) {
				owner.hideEditor();
			}
		}
	}

	/**
	 * Requires the table to sit in a JScrollPane. Width is the larger of the preferred width and
	 * the pane's inner width minus the vertical bar: a 400-pixel pane with 1-pixel insets and a
	 * 15-pixel bar gives 383. Height is the cell height minus one.
	 */
	private void showEditor(JTable table, int row, int column) {

		JLayeredPane lpane = JLayeredPane.getLayeredPaneAbove(table);

		JScrollPane scrollPane =
			(JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class,
				table);

		Border border = scrollPane.getBorder();
		Insets insets;

		if (border != null) {
			insets = border.getBorderInsets(scrollPane);
		} else {
			insets = new Insets(0, 0, 0, 0);
		}

		//Get current editor size
		Dimension cSize = editor.getPreferredSize();

		//Set editor width to scrollPane visible width
		cSize.width = Math.max(cSize.width,
			scrollPane.getWidth() - insets.left - insets.right -
				(scrollPane.getVerticalScrollBar() != null ?
					scrollPane.getVerticalScrollBar().getWidth() :
					0));

		//Get the visible cell coordinates
		Rectangle rect = table.getCellRect(row, column, true);

		//Convert cell coords into layers coords
		Point p = SwingUtilities.convertPoint(table,
			rect.x,
			rect.y,
			lpane);

		//Set editor bounds
		editor.setBounds(p.x,
			p.y,
			cSize.width,
			rect.height - 1);

		//Add editor into the current layer
		lpane.add(editor, JLayeredPane.DEFAULT_LAYER);
	}

	/**
	 * Replaces the standard word-movement actions so Ctrl-arrow moves and selections stop at the
	 * key-word separator instead of default word boundaries.
	 */
	private void initComponent() {

		final JTextField editor = this.editor;

		editor.getActionMap().put("caret-previous-word",
			new MoveCaretPreviousWordAction(this, editor, false));

		editor.getActionMap().put("selection-previous-word",
			new MoveCaretPreviousWordAction(this, editor, true));

		editor.getActionMap().put("caret-next-word",
			new MoveCaretNextWordAction(this, editor, false));

		editor.getActionMap().put("selection-next-word",
			new MoveCaretNextWordAction(this, editor, true));

		editor.addKeyListener(new KeyAdapter() {

				@Override
				public void keyTyped(KeyEvent event) {

					char keyWordCharSeparator = JPRManagerLauncher.getAppConf().getKeyWordCharSeparator();

					// Key listeners run before the field inserts the typed character, so moving
					// the caret to the selection end keeps a selected completion: with "ab" typed
					// and "cd" suggested, the separator lands after "abcd" instead of replacing
					// "cd".
					if (event.getKeyChar() == keyWordCharSeparator) {
						int start = editor.getSelectionStart();
						int end = editor.getSelectionEnd();

						if (start >= 0 && end >= 0) {
							editor.setCaretPosition(Math.max(start, end));
						}
					}
				}

				@Override
				public void keyReleased(KeyEvent event) {

					final char keyWordCharSeparator =
						JPRManagerLauncher.getAppConf().getKeyWordCharSeparator();

					// Only letters and the separator trigger completion, so arrows, Backspace and
					// Delete never re-insert a suggestion.
					if (Character.isLetter(event.getKeyChar()) ||
						event.getKeyChar() == keyWordCharSeparator) {
						SwingUtilities.invokeLater(new Runnable() {

								public void run() {

									analize(editor,
										keyWordCharSeparator);
								}
							});
					}
				}
			});
	}


	/**
	 * Whole-text completion is asked for only with the caret at the end; the candidate's part
	 * beyond the current text is inserted at the caret, and moving the caret back to pos leaves
	 * that part selected with the default caret, so further typing replaces it.
	 */
	final void analize(JTextField editor, char keyWordCharSeparator) {

		int pos = editor.getCaretPosition();
		if (pos - 1 >= 0) {
			int row = tview.keysTb.getEditingRow();
			String editorText = editor.getText();
			String best = null;

			if (pos == editorText.length()) {
				best =
					frame.getAutoComplete().
					getKeyBestCandidate(editorText,
					row,
					tview.tableModel,
					keyWordCharSeparator);
			}

			if (best != null) {
				try {
					editor.getDocument().insertString(pos,
						best.substring(editorText.length()),
						null);
					editor.moveCaretPosition(pos);
				} catch (BadLocationException ex) {
					Logger.getLogger(TableView.class.getName()).
						log(Level.SEVERE, "Error inserting word end", ex);
				}
			} else {
				// Otherwise completes the word ending at the caret, when the caret follows a
				// non-separator and is at the end or before a separator. With separator '.',
				// "ab.cd" and caret 5, lastIndexOf gives 2 and word is "cd"; with no separator it
				// gives -1 and the word starts at 0.
				if (pos > 0 &&
					editorText.charAt(pos - 1) != keyWordCharSeparator &&
					(pos == editorText.length() ||
						editorText.charAt(pos) == keyWordCharSeparator)) {
					String word = null;

					int wordStartIdx = editorText.lastIndexOf(keyWordCharSeparator,
						pos - 1);

					word = editorText.substring(wordStartIdx + 1, pos);

					String candidate =
						frame.getAutoComplete().
						getKeyWordBestCandidate(word,
						row,
						frame.getModel(),
						keyWordCharSeparator);

					if (candidate != null) {
						try {
							editor.getDocument().insertString(pos,
								candidate.substring(word.length()),
								null);
							editor.moveCaretPosition(pos);
						} catch (BadLocationException ex) {

							Logger.getLogger(TableView.class.getName()).
								log(Level.SEVERE, "Error inserting word end", ex);
						}
					}
				}
			}
		}
	}

	/**
	 * Moves just past the next separator: in "ab.cd" caret 0 goes to 3 and 3 goes to 5; at the end
	 * caretPos reaches length+1 and nothing moves. With select set the selection is extended
	 * instead of collapsed.
	 */
	private static class MoveCaretNextWordAction extends AbstractAction {

		private boolean select;
		private JTextField comp;
		private final KeyCellEditor owner;

		public MoveCaretNextWordAction(KeyCellEditor owner,
									   JTextField comp,
									   boolean select) {
			super();
			this.owner = owner;
			this.select = select;
			this.comp = comp;
		}

		public void actionPerformed(ActionEvent arg0) {

			char keyWordCharSeparator =
				JPRManagerLauncher.getAppConf().getKeyWordCharSeparator();

			int caretPos = comp.getCaretPosition();
			caretPos++;
			String text = comp.getText();

			while (caretPos < text.length() &&
				text.charAt(caretPos - 1) != keyWordCharSeparator) {
				caretPos++;
			}

			if (caretPos <= text.length()) {
				if (select) {
					comp.moveCaretPosition(caretPos);
				} else {
					comp.setCaretPosition(caretPos);
				}
			}
		}
	}

	/**
	 * Moves to the start of the word before the caret: in "ab.cd" caret 5 goes to 3 and 3 goes to
	 * 0; at 0 the position becomes -1 and nothing moves.
	 */
	private static class MoveCaretPreviousWordAction extends AbstractAction {

		private boolean select;
		private JTextField comp;
		private final KeyCellEditor owner;

		public MoveCaretPreviousWordAction(KeyCellEditor owner,
										   JTextField comp,
										   boolean select) {
			super();
			this.owner = owner;
			this.select = select;
			this.comp = comp;
		}

		public void actionPerformed(ActionEvent arg0) {

			char keyWordCharSeparator =
				JPRManagerLauncher.getAppConf().getKeyWordCharSeparator();

			int caretPos = comp.getCaretPosition();
			caretPos--;
			String text = comp.getText();

			while (caretPos > 0 &&
				text.charAt(caretPos - 1) != keyWordCharSeparator) {
				caretPos--;
			}

			if (caretPos >= 0) {
				if (select) {
					comp.moveCaretPosition(caretPos);
				} else {
					comp.setCaretPosition(caretPos);
				}
			}
		}
	}
}
