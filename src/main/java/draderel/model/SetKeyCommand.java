package draderel.model;

import draderel.view.DradeRelFrame;

/** Sets the key of a row. */
public class SetKeyCommand implements Command {

	private DradeRelFrame frame;
	private int modelRow;
	private String key;

	public SetKeyCommand(DradeRelFrame frame, int modelRow, String key) {
		this.frame = frame;
		this.modelRow = modelRow;
		this.key = key;
	}

	/**
	 * The frame records the inverse command itself.
	 */
	public void go() {
		frame.changeKey(modelRow, key);
	}

}
