/*
 * On each resize, both tables' heights are set to zero while their widths are kept. Their
 * setBounds overrides then raise the height to the viewport's inner height.
 */
package draderel.view;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class TableResizeAdapter extends ComponentAdapter {
	private final TableView tableView;

	TableResizeAdapter(TableView tableView) {
		this.tableView = tableView;
	}

	public void componentResized (ComponentEvent e) {
		tableView.resTb.setSize(tableView.resTb.getWidth(), 0);
		tableView.keysTb.setSize(tableView.keysTb.getWidth(), 0);
	}
}
