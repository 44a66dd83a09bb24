package draderel.model;

import draderel.view.DradeRelFrame;

public class DeleteKeyCommand implements Command {

	private DradeRelFrame draderel;
	private int startRow;
	private int rowCount;

	public DeleteKeyCommand(DradeRelFrame draderel, int startRow, int rowCount) {
		this.draderel = draderel;
		this.startRow = startRow;
		this.rowCount = rowCount;
	}

	/**
	 * Deletes rowCount rows from startRow, both fixed when the command was built.
	 */
	public void go() {
		draderel.deleteRow(startRow, rowCount);
	}

}
