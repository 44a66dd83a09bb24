/*
 * Runs after a column-0 edit starts: it ends the text edit and lets the user pick a new filter for
 * the row in a dialog, which closed() can dispose.
 */
package draderel.view.prefs;

import gui.OkCancelDialog;

import draderel.view.FilterSelectionForm;

class PatternFilterEditTask implements Runnable {
    private final Object value;
    private final PatternCellEditor editor;

    PatternFilterEditTask(PatternCellEditor patternCellEditor, Object value) {
        this.editor = patternCellEditor;
        this.value = value;
    }

    public void run() {
        // Skips everything if the pane is no longer on screen when the queued task runs.
        if (!editor.pane.isShowing()) {
            return;
        }

        // Cancelling first stops the placeholder text field from writing a string into the row.
        editor.cancelCellEditing();
        final FontColorSettingsConfPane.MyLineSettings value = (FontColorSettingsConfPane.MyLineSettings) this.value;
        final FilterSelectionForm form = new FilterSelectionForm(editor.pane.frame);
        // Publishing the form lets the pane's closed() dispose it while it is showing.
        editor.pane.filterForm = form;
        form.setFilter(value.getFilter());
        if (editor.pane.isShowing()) {
            if (OkCancelDialog.OK == form.showNowOrLater()) {
                // On OK the row's filter is replaced in place, and the table shows it when it next
                // repaints the row.
                value.filter = form.getFilter();
            }
        }
        // Cleared whether or not the dialog was confirmed.
        editor.pane.filterForm = null;
    }
}
