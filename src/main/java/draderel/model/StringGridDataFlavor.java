package draderel.model;

import java.awt.datatransfer.DataFlavor;

/**
 * The flavor of a grid of strings (String[][]); it is not a text flavor.
 */
public class StringGridDataFlavor extends DataFlavor {

	public static final StringGridDataFlavor STRING_GRID_DF = new StringGridDataFlavor();

	public StringGridDataFlavor() {
		super(String[][].class, "String grid");
	}

}
