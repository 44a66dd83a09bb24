/*
 * Deferred reset for the values table. It ends any edit in progress, registers the handler once
 * more as selection listener, and refreshes the enabled edit actions.
 */
package draderel.view;

class ResTbSelectionTask implements Runnable {
	private final TableView.MyEventHandler handler;

	ResTbSelectionTask(TableView.MyEventHandler handler) {
		this.handler = handler;
	}

	public void run() {
		if(handler.tableView.resTb.isEditing()) {
			int row = handler.tableView.resTb.getEditingRow();
			int col = handler.tableView.resTb.getEditingColumn();
			handler.tableView.resTb.getCellEditor(row, col).stopCellEditing();
			handler.tableView.resTb.getCellEditor(row, col).cancelCellEditing();
			// ResTable refuses negative rows, so this call starts no new edit.
			handler.tableView.resTb.editCellAt(-1, -1, null);
		}
		handler.tableView.resTb.getSelectionModel().removeListSelectionListener(handler);
		handler.tableView.resTb.getSelectionModel().addListSelectionListener(handler);
		handler.tableView.enableEditActionsIfSomethingSelected();
	}
}
