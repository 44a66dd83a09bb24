/*
 * Column-0 cell editor that, instead of editing text, schedules a PatternFilterEditTask to change
 * the row's filter through a dialog.
 */
package draderel.view.prefs;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

class PatternCellEditor extends DefaultCellEditor {
    final FontColorSettingsConfPane pane;

    PatternCellEditor(FontColorSettingsConfPane pane, JTextField jTextField) {
        super(jTextField);
        this.pane = pane;
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        Component result = super.getTableCellEditorComponent(table, value, isSelected, row, column);
        // Deferred so that the table finishes starting the edit before the task cancels it and
        // opens the dialog.
        SwingUtilities.invokeLater(new PatternFilterEditTask(this, value));
        return result;
    }
}
