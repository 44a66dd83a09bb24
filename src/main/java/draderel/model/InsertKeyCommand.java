package draderel.model;

import draderel.view.DradeRelFrame;

/** Inserts rowCount empty keys at startRow. */
public class InsertKeyCommand implements Command {

	private DradeRelFrame frame;
	private int startRow;
	private int rowCount;

	public InsertKeyCommand(DradeRelFrame frame, int startRow, int rowCount) {
		this.frame = frame;
		this.startRow = startRow;
		this.rowCount = rowCount;
	}

	/**
	 * Inserts rowCount rows at startRow, both fixed when the command was built.
	 */
	public void go() {
		frame.insertRow(startRow, rowCount);
	}

}
