/*
 * Right-hand values table, paired with the keys table through the shared TableView. Cell selection
 * is always on. Description rows are drawn across both tables by moving their rectangle left by
 * the keys table's width. Edits on description rows are handed to the keys table on a later event.
 * A successful edit calls setICActionsEnabled(true) and attaches a new editor listener.
 */
package draderel.view;

import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.EventObject;

import javax.swing.Action;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

class ResTable extends JTable {
    /**
     * Stroke from the most recent key binding; the next editCellAt consumes it.
     */
    private KeyStroke lastKs;
    final TableView tableView;

    ResTable(TableView tableView) {
        this.tableView = tableView;
	}

    public boolean getCellSelectionEnabled (){
        return true;
    }

	public Rectangle getCellRect (int row, int column, boolean includeSpacing) {
		Rectangle r = super.getCellRect(row, column, includeSpacing);
		// description rows span the keys table as well
		if (row > -1 && this.isShowing() && this.getRowCount() > row && 
				tableView.frame.isDescriptionRow(row)) {
			// Example: keys table 150 wide, values table 400 wide gives x = -150 and width 550, so
			// the cell starts under the keys table.
			r.x = -tableView.keysTb.getWidth();
			r.width = tableView.keysTb.getWidth() + this.getWidth();
		}
		return r;
	}

    public boolean editCellAt(int row, int column, EventObject e) {
		// Negative rows, such as the -1 used to end editing, never start an edit.
		if (row < 0) return false;
		if (tableView.frame.isDescriptionRow(row)) {
			// Returns false here, and EditCellTask later edits column 0 of the same row in the
			// keys table instead.
			SwingUtilities.invokeLater(new EditCellTask(this, row, e));
			return false;
		}
		KeyStroke ks = lastKs;
		lastKs = null;
		// toolbar accelerators other than the edit action must not start editing
		if (ks != null && tableView.frame.getToolbarManager().isAccelerator(ks) &&
				!ks.equals(tableView.frame.getToolbarManager().getActionMap().get("action.edit")
				.getValue(Action.ACCELERATOR_KEY))) {
			return false;
		}
        boolean res = super.editCellAt(row, column, e);
		if(res) {
			tableView.frame.setICActionsEnabled(true);
			TableCellEditor editor = this.getCellEditor(row, column);
			// Each successful edit attaches a new MyCellEditorListener to that cell's editor.
			editor.addCellEditorListener(tableView.new MyCellEditorListener());
		}
		return res;
    }

    protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
		lastKs = ks;
		return super.processKeyBinding(ks, e, condition, pressed);
	}

	public void setBounds(int x, int y, int width, int height) {
		JScrollPane scr = (JScrollPane)SwingUtilities.getAncestorOfClass(JScrollPane.class, this);
		if (scr != null) {
			Insets insets = scr.getBorder().getBorderInsets(scr);
			int h = scr.getHeight() - insets.top - insets.bottom;
			// Width is kept at zero or more, and height is at least the scroll pane's inner
			// height.
			super.setBounds(x, y, Math.max(width, 0), Math.max(height, h));
		} else super.setBounds(x, y, width, height);
	}
}
