/*
 * Deferred reset for the keys table. It ends any edit in progress, registers the handler once more
 * as selection listener, and refreshes which edit actions are enabled.
 */
package draderel.view;

class KeysTbSelectionTask implements Runnable {
	private final TableView.MyEventHandler handler;

	KeysTbSelectionTask(TableView.MyEventHandler handler) {
		this.handler = handler;
	}

	public void run() {
		if(handler.tableView.keysTb.isEditing()) {
			int row = handler.tableView.keysTb.getEditingRow();
			int col = handler.tableView.keysTb.getEditingColumn();
			handler.tableView.keysTb.getCellEditor(row, col).stopCellEditing();
			handler.tableView.keysTb.getCellEditor(row, col).cancelCellEditing();
			handler.tableView.keysTb.editCellAt(-1, -1, null);
		}
		// Removing before adding keeps the handler registered exactly once, even if it was already
		// listening.
		handler.tableView.keysTb.getSelectionModel().removeListSelectionListener(handler);
		handler.tableView.keysTb.getSelectionModel().addListSelectionListener(handler);
		handler.tableView.enableEditActionsIfSomethingSelected();
	}
}
