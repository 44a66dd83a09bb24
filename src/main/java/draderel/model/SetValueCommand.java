package draderel.model;

import java.util.Locale;

import draderel.view.DradeRelFrame;

/** Sets a value (locale null = default value). */
public class SetValueCommand implements Command {

	private DradeRelFrame frame;
	private int modelRow;
	private Locale locale;
	private String value;

	public SetValueCommand(DradeRelFrame frame, int modelRow, Locale locale, String value) {
		this.frame = frame;
		this.modelRow = modelRow;
		this.locale = locale;
		this.value = value;
	}

	/**
	 * The frame records the inverse command itself.
	 */
	public void go() {
		frame.changeValue(modelRow, locale, value);
	}

}
