/*
 * Loads the saved filters into the management form, lets the user edit them, and writes them back
 * when the user confirms.
 */
package draderel.actions;

import gui.OkCancelDialog;

import java.io.IOException;

import draderel.JPRManagerLauncher;
import draderel.view.DradeRelFrame;
import draderel.view.FilterManagerForm;

/**
 * Edits the saved filters (filters.xml) that the filter forms offer.
 */
public class FilterManagementAction extends DradeRelAction {
    public static final String ID = "action.filterMng";

    public FilterManagementAction(DradeRelFrame frame) {
        super(ID, frame);
    }

    protected Runnable go() {
        FilterManagerForm form = new FilterManagerForm(getFrame());
        // If reading fails, an error message is shown and the form is never opened, so no edit can
        // be made over a list that failed to load.
        try {
            form.setFilters(JPRManagerLauncher.readFilters());
        } catch (IOException e) {
            JPRManagerLauncher.getMessageHandler().showMessage(getFrame(), "mess.error.filterRead", e);
            return null;
        }
        form.pack();
        form.setLocationRelativeTo(getFrame());
        // Only OK writes the list; Cancel discards the form's edits, and a failed write shows an
        // error message.
        if (form.showNowOrLater() == OkCancelDialog.OK) {
            try {
                JPRManagerLauncher.writeFilters(form.getFilters());
            } catch (IOException e) {
                JPRManagerLauncher.getMessageHandler().showMessage(getFrame(), "mess.error.filterWrite", e);
            }
        }
        return null;
    }
}
