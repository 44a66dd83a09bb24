/*
 * Deferred task that shows the spell-check error message for a stored IOException, parented on the
 * renderer's frame.
 */
package draderel.view;

import java.io.IOException;

import draderel.JPRManagerLauncher;

class SpellCheckErrorTask implements Runnable {
	private final IOException ioe;
	private final TableView.MyCellRenderer renderer;

	SpellCheckErrorTask(TableView.MyCellRenderer renderer, IOException ioe) {
		this.renderer = renderer;
		this.ioe = ioe;
	}

	public void run() {
		JPRManagerLauncher.getMessageHandler().showMessage(renderer.tableView.frame, "mess.error.spellCheck", ioe);
	}
}
