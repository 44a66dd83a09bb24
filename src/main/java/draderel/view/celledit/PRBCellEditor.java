/*
 * Cell editor contract: configured with a frame and table view, it reports the editing model row,
 * column key and locale.
 */
package draderel.view.celledit;

import java.util.Locale;

import javax.swing.table.TableCellEditor;

import draderel.view.DradeRelFrame;
import draderel.view.TableView;

public interface PRBCellEditor extends TableCellEditor {
	void setConfigData(DradeRelFrame frame, TableView tableView);
	Locale getEditingColumnLocale();
	int getEditingModelRow();
	String getEditingColumnKey();
}
