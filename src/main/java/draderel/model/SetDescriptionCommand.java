package draderel.model;

import java.util.Locale;

import draderel.view.DradeRelFrame;

/** Sets the description of a locale value. */
public class SetDescriptionCommand implements Command {

	private DradeRelFrame frame;
	private int modelRow;
	private Locale locale;
	private String description;

	public SetDescriptionCommand(DradeRelFrame frame, int modelRow, Locale locale, String description) {
		this.frame = frame;
		this.modelRow = modelRow;
		this.locale = locale;
		this.description = description;
	}

	/**
	 * The frame records the inverse command itself.
	 */
	public void go() {
		frame.changeDescription(modelRow, locale, description);
	}

}
