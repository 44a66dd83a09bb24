/*
 * Runs after a column-1 edit starts: it ends the text edit and opens a font chooser preset with
 * the row's font and colors, then writes the choice back into the row.
 */
package draderel.view.prefs;

import draderel.view.FontChooserForm;

class SettingsEditTask implements Runnable {
    private final Object value;
    private final SettingsCellEditor editor;

    SettingsEditTask(SettingsCellEditor settingsCellEditor, Object value) {
        this.editor = settingsCellEditor;
        this.value = value;
    }

    public void run() {
        // Skips everything if the pane is no longer on screen when the queued task runs.
        if (!editor.pane.isShowing()) {
            return;
        }

        // Cancelling first stops the placeholder text field from writing a string into the row.
        editor.cancelCellEditing();
        final FontColorSettingsConfPane.MyLineSettings lineSettings = (FontColorSettingsConfPane.MyLineSettings) value;
        final FontChooserForm form = new FontChooserForm();
        // Publishing the form lets the pane's closed() hide it while it is open.
        editor.pane.fontChooserForm = form;
        form.setSelectedForeground(lineSettings.getForeground());
        form.setSelectedBackground(lineSettings.getBackground());

        // On OK all three values are copied into the row object in place. Any other result leaves
        // the row as it was.
        if (FontChooserForm.OK == form.showDialog(editor.pane.frame, FontColorSettingsConfPane.getText("cfTitle"), lineSettings.getFont())) {
            lineSettings.setFont(form.getSelectedFont());
            lineSettings.setForeground(form.getSelectedForeground());
            lineSettings.setBackground(form.getSelectedBackground());
        }
        // Cleared whether or not the dialog was confirmed.
        editor.pane.fontChooserForm = null;
    }
}
