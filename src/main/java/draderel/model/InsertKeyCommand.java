package draderel.model;

import draderel.view.DradeRelFrame;

/** Inserts rowCount empty keys at startRow. */
public class InsertKeyCommand implements Command {

	private DradeRelFrame draderel;
	private int startRow;
	private int rowCount;

	public InsertKeyCommand(DradeRelFrame draderel, int startRow, int rowCount) {
		this.draderel = draderel;
		this.startRow = startRow;
		this.rowCount = rowCount;
	}

	/**
	 * Inserts rowCount rows at startRow, both fixed when the command was built.
	 */
	public void go() {
		draderel.insertRow(startRow, rowCount);
	}

}
