/*
 * Stores a frame and a row range and, when run, asks the frame to delete rowCount rows starting at
 * startRow.
 */
package draderel.model;

import draderel.view.DradeRelFrame;

public class DeleteKeyCommand implements Command {

	private DradeRelFrame frame;
	private int startRow;
	private int rowCount;

	public DeleteKeyCommand(DradeRelFrame frame, int startRow, int rowCount) {
		this.frame = frame;
		this.startRow = startRow;
		this.rowCount = rowCount;
	}

	public void go() {
		frame.deleteRow(startRow, rowCount);
	}

}
