/*
 * Holds the display settings of a line (an optional filter, a font and foreground and background
 * colours) as plain get and set pairs.
 */
package draderel.model;

import java.awt.Color;
import java.awt.Font;

public class DefaultLineSettings implements LineSettings {

	private Filter filter;
	private Font font;
	private Color foreground;
	private Color background;

	/**
	 * All fields start null; the other constructor sets the font and colours but never the filter,
	 * which only setFilter assigns.
	 */
	public DefaultLineSettings() {}

	public DefaultLineSettings(Font font, Color foreground, Color background) {
		this.font = font;
		this.foreground = foreground;
		this.background = background;
	}

	public Filter getFilter() {
		return filter;
	}

	public void setFilter(Filter filter) {
		this.filter = filter;
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public Color getForeground() {
		return foreground;
	}

	public void setForeground(Color foreground) {
		this.foreground = foreground;
	}

	public Color getBackground() {
		return background;
	}

	public void setBackground(Color background) {
		this.background = background;
	}

}
