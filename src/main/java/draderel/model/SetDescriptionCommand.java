package draderel.model;

import java.util.Locale;

import draderel.view.DradeRelFrame;

/** Sets the description of a locale value. */
public class SetDescriptionCommand implements Command {

	private DradeRelFrame draderel;
	private int modelRow;
	private Locale locale;
	private String description;

	public SetDescriptionCommand(DradeRelFrame draderel, int modelRow, Locale locale, String description) {
		this.draderel = draderel;
		this.modelRow = modelRow;
		this.locale = locale;
		this.description = description;
	}

	/**
	 * The frame records the inverse command itself.
	 */
	public void go() {
		draderel.changeDescription(modelRow, locale, description);
	}

}
