package draderel.model;

import draderel.view.DradeRelFrame;

/** Sets the key of a row. */
public class SetKeyCommand implements Command {

	private DradeRelFrame draderel;
	private int modelRow;
	private String key;

	public SetKeyCommand(DradeRelFrame draderel, int modelRow, String key) {
		this.draderel = draderel;
		this.modelRow = modelRow;
		this.key = key;
	}

	/**
	 * The frame records the inverse command itself.
	 */
	public void go() {
		draderel.changeKey(modelRow, key);
	}

}
