package gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JLayeredPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * A <b>TabbedPaneTitleEditor</b> implements a way for a user to edit the title
 * of a <b>JTabbedPane</b> component directly. The
 * <b>TabbedPaneTitleEditor</b> receives mouse events from the <b>JTabbedPane</b>
 * which the object is added to.
 * <p>
 * Use it as follows: <br>
 * <pre>
 * TabbedPaneTitleEditor titleEditor = new TabbedPaneTitleEditor();
 * titleEditor.register(aTabbedPane);
 * </pre>
 * <p>
 * The editing is started by double clicking a <b>JTabbedPane</b> component. You can also overload
 * the titleChanged method to get control to the end of the title editing session.
 *
 * @see TabbedPaneCloseButton
 */
public class TabbedPaneTitleEditor extends java.awt.event.MouseAdapter {
	/**
	 * One text field serves every edit, so only one title can be edited at a time.
	 */
	private JTextField editor = new JTextField();
	private int editingTab;
	private JTabbedPane tabPane;
	private int rightMargin;

	/**
	 * Set extra space kept free at the right edge of the tab while editing (e.g. for an x-button)
	 */
	public void setRightMargin(int margin) {
		rightMargin = margin;
	}

	/**
	 * Called when the user has changed the title of a tab.
	 * Override to add control to this event.<br>
	 * The default implementation sets the new title of the tab.
	 *
	 * @param pane The tabbed pane which tab title changed.
	 * @param selected The index (0..) of the selected tab.
	 * @param newTitle The new title of the pane.
	 */
	protected void titleChanged(JTabbedPane pane, int selected, String newTitle) {
		pane.setTitleAt(selected, newTitle);
	}

	/**
	 * Creates a new TabbedPaneTitleEditor
	 */
	public TabbedPaneTitleEditor() {
		// Enter hides the field first, then reports the text for the tab recorded when editing
		// began.
		editor.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				hideEditor();
				titleChanged(tabPane, editingTab, editor.getText());
			}
		});
		// Losing focus closes the field without calling titleChanged, so the typed text is
		// discarded.
		editor.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusLost(java.awt.event.FocusEvent e) {
				hideEditor();
			}
		});
		editor.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyPressed(java.awt.event.KeyEvent e) {
				if (e.getKeyCode() == java.awt.event.KeyEvent.VK_ESCAPE) {
					hideEditor();
					// Consumed so the Escape key goes no further once it has cancelled the edit.
					e.consume();
				}
			}
		});
	}

	/**
	 * Does nothing when the field is not currently shown.
	 */
	final void hideEditor() {
		Container par = editor.getParent();
		if (par != null) {
			par.remove(editor);
			par.repaint();
		}
	}

	/**
	 * Registers a TabbedPane whose tab titles may be edited by double clicking.
	 */
	public void register(JTabbedPane p) {
		// Unlike the close button, several panes may be registered. tabPane and editingTab track
		// only the most recent edit.
		p.addMouseListener(this);
	}

	/**
	 * Unregisters a TabbedPane registered with register(JTabbedPane p).
	 */
	public void unregister(JTabbedPane p) {
		p.removeMouseListener(this);
	}

	private JLayeredPane getLayeredPane(Component comp) {
		return (JLayeredPane) SwingUtilities.getAncestorOfClass(JLayeredPane.class, comp);
	}

	/**
	 * Start editing the title of a title tab - if your really need it
	 */
	public void editTitleAt(JTabbedPane aPane, int index) {
		// For example, with a tab 100 wide and a right margin of 16, the space reserved is 19. The
		// field is then 100-8-19=73 wide, placed 8 px in from the tab's left and 2 px down.
		int reservedXSpace = 3 + rightMargin;
		if (aPane.getTabCount() <= index) {
			return;
		}
		editingTab = index;
		tabPane = aPane;
		JLayeredPane lp = getLayeredPane(aPane);
		// A pane with no layered-pane ancestor cannot show the field. tabPane and editingTab have
		// already been updated at this point.
		if (lp == null) {
			return;
		}
		lp.add(editor);
		lp.setLayer(editor, (JLayeredPane.DEFAULT_LAYER.intValue() + JLayeredPane.PALETTE_LAYER.intValue()) / 2, 0);
		Rectangle bounds = aPane.getBoundsAt(index);
		editor.setText(tabPane.getTitleAt(index));
		editor.setFont(aPane.getFont());
		editor.setSize(new Dimension(bounds.width - 8 - reservedXSpace, editor.getPreferredSize().height - 2 - 0));
		editor.setLocation(SwingUtilities.convertPoint(aPane, bounds.x + 8, bounds.y + 2, lp));
		editor.setVisible(true);
		editor.requestFocus();
	}

	public void mouseClicked(java.awt.event.MouseEvent evt) {
		if (evt.getClickCount() == 2) {
			JTabbedPane p = (JTabbedPane) evt.getSource();
			int idx = p.indexAtLocation(evt.getX(), evt.getY());
			// indexAtLocation returns -1 when the double click is not on a tab.
			if (idx != -1) {
				editTitleAt(p, idx);
			}
		}
	}
}
