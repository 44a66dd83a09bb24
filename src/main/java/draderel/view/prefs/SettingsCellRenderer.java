/*
 * Renders column 1 as a localized sample text drawn in the row's own font and colors.
 */
package draderel.view.prefs;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import draderel.model.LineSettings;

class SettingsCellRenderer extends DefaultTableCellRenderer {
    private final FontColorSettingsConfPane pane;

    SettingsCellRenderer(FontColorSettingsConfPane pane) {
        this.pane = pane;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        LineSettings settings = (LineSettings) value;
        // The cell shows the same sample text in every row; only the styling differs.
        Component label = super.getTableCellRendererComponent(table, FontColorSettingsConfPane.getText("setExample"), isSelected, hasFocus, row, column);
        label.setFont(settings.getFont());
        // Colors are applied only to unselected rows, so selected rows keep the table's selection
        // highlight. The font is applied in both cases.
        if (!isSelected) {
            label.setForeground(settings.getForeground());
            label.setBackground(settings.getBackground());
        }
        return label;
    }
}
