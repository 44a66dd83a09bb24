package draderel.model;

import java.awt.Color;
import java.awt.Font;

/**
 * The font and colours of the table lines whose key matches a filter.
 */
public interface LineSettings {
	public Filter getFilter();

	/**
	 * May be null: callers then use the table's font.
	 */
	public Font getFont();

	public Color getForeground();

	public Color getBackground();
}
