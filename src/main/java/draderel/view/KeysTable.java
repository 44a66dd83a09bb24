/*
 * Left-hand table of a two-table view, with its layout and editing tied to the values table held
 * by the same TableView. Vertical scrolling is handed to the values table. Rows the frame marks as
 * description rows are widened to cover both tables. processKeyBinding records each key stroke, so
 * that the next editCellAt can refuse to start an edit triggered by a toolbar accelerator other
 * than the edit action.
 */
package draderel.view;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.EventObject;

import javax.swing.Action;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

class KeysTable extends JTable {
	/**
	 * Stroke from the latest key binding. The next editCellAt reads and clears it, so it affects
	 * one edit attempt only.
	 */
	private KeyStroke lastKs;

	private final TableView tableView;

	KeysTable(TableView tableView) {
		this.tableView = tableView;
	}

	public Dimension getPreferredScrollableViewportSize() {
		Dimension ps = super.getPreferredScrollableViewportSize();
		int colCount = this.getColumnModel().getColumnCount();
		int horSpace = 0;
		for (int i = 0; i < colCount; i++) 
			horSpace += this.getColumnModel().getColumn(i).getPreferredWidth();
		// Example: columns preferring 80 and 120 give a width of 200, whatever the default
		// viewport width. The height is kept.
		return new Dimension(horSpace, ps.height);
	}

	public void scrollRectToVisible (Rectangle r){
		// vertical scrolling is delegated to the values table
		Rectangle rect = tableView.resTb.getVisibleRect();
		// Only the vertical part of r is taken, so the values table keeps its current horizontal
		// scroll.
		rect.y = r.y;
		rect.height = r.height;
		tableView.resTb.scrollRectToVisible(rect);
	}

	public Rectangle getCellRect (int row, int column, boolean includeSpacing) {
		Rectangle r = super.getCellRect(row, column, includeSpacing);
		// description rows span the values table as well
		if (this.isShowing() && this.getRowCount() > row && row >= 0 
				&& tableView.frame.isDescriptionRow(row)) {
			// Example: a keys table 150 wide beside a values table 400 wide gives x = 0 and width
			// 550.
			r.x = 0;
			r.width = this.getWidth() + tableView.resTb.getWidth();
		}
		return r;
	}

	public boolean editCellAt(int row, int column, EventObject e) {
		KeyStroke ks = lastKs;
		// The stroke is cleared before any check, so it never carries over to a later
		// mouse-started edit.
		lastKs = null;
		// toolbar accelerators other than the edit action must not start editing
		if (ks != null && tableView.frame.getToolbarManager().isAccelerator(ks) &&
				!ks.equals(tableView.frame.getToolbarManager().getActionMap().get("action.edit")
				.getValue(Action.ACCELERATOR_KEY))) {
			return false;
		}
		boolean res = super.editCellAt(row, column, e);
		// After a successful edit on a description row, that row becomes the single selected row.
		if (res && tableView.frame.isDescriptionRow(row)) {
			tableView.keysTb.getSelectionModel().setSelectionInterval(row, row);
		}
		return res;
	}

	protected boolean processKeyBinding (KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
		// The stroke is stored before the binding runs, because a key binding may itself call
		// editCellAt.
		lastKs = ks;
		return super.processKeyBinding(ks, e, condition, pressed);
	}

	public void setBounds(int x, int y, int width, int height) {
		JScrollPane scr = (JScrollPane)SwingUtilities.getAncestorOfClass(
				JScrollPane.class, this);
		if (scr != null) {
			Insets insets = scr.getBorder().getBorderInsets(scr);
			int h = scr.getHeight() - insets.top - insets.bottom;
			// Height is at least the scroll pane's inner height. Example: a 300 pane with 2-pixel
			// top and bottom insets gives a minimum of 296, so a short table still fills the
			// viewport.
			super.setBounds(x, y, width, Math.max(height, h));
		}
		else super.setBounds(x, y, width, height);
	}
}
