/*
 * Renders column 0 by showing the text of the row filter's pattern in a default table cell.
 */
package draderel.view.prefs;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import draderel.model.LineSettings;

class PatternCellRenderer extends DefaultTableCellRenderer {
    private final FontColorSettingsConfPane pane;

    PatternCellRenderer(FontColorSettingsConfPane pane) {
        this.pane = pane;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Object object = value;
        if (object instanceof LineSettings) {
            LineSettings l = (LineSettings) object;
            // Requires every row to have a filter with a pattern; values that are not LineSettings
            // are passed to the default renderer unchanged.
            object = l.getFilter().getPattern().pattern();
        }
        return super.getTableCellRendererComponent(table, object, isSelected, hasFocus, row, column);
    }
}
