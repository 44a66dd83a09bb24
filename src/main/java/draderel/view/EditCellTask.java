/*
 * Deferred task that focuses the keys table, selects exactly one row, and starts editing that
 * row's first column with the original event.
 */
package draderel.view;

import java.util.EventObject;

class EditCellTask implements Runnable {
	private final int row;
	private final EventObject e;
	private final ResTable vt;

	EditCellTask(ResTable vt, int row, EventObject e) {
		this.vt = vt;
		this.row = row;
		this.e = e;
	}

	public void run() {
		vt.tableView.keysTb.requestFocus();
		vt.tableView.keysTb.getSelectionModel().setSelectionInterval(row, row);
		vt.tableView.keysTb.editCellAt(row, 0, e);
	}
}
