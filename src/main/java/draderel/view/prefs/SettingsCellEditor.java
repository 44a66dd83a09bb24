/*
 * Column-1 cell editor that, instead of editing text, schedules a SettingsEditTask to change the
 * row's font and colors through a dialog.
 */
package draderel.view.prefs;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

class SettingsCellEditor extends DefaultCellEditor {
    final FontColorSettingsConfPane pane;

    SettingsCellEditor(FontColorSettingsConfPane pane, JTextField jTextField) {
        super(jTextField);
        this.pane = pane;
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        Component result = super.getTableCellEditorComponent(table, value, isSelected, row, column);
        // Deferred so that the table finishes starting the edit before the task cancels it and
        // opens the font dialog.
        SwingUtilities.invokeLater(new SettingsEditTask(this, value));
        return result;
    }
}
