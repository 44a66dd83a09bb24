/*
 * Table column whose preferred width, while the keys table is showing, is capped at the enclosing
 * scroll pane's visible width minus 2. Example: a preferred 300 with 250 visible gives 248.
 */
package draderel.view;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

class PreferredWidthColumn extends TableColumn {
	private final TableView tableView;

	PreferredWidthColumn(TableView tableView, int i) {
		super(i);
		this.tableView = tableView;
	}

	public int getPreferredWidth() {
		int res = super.getPreferredWidth();
		if(tableView.keysTb.isShowing()) {
			res = Math.min(res, 
					((JComponent)SwingUtilities.getAncestorOfClass(
							JScrollPane.class, 
							tableView.keysTb)).getVisibleRect().width - 2);
		}
		return res;
	}
}
