package draderel.actions;

import gui.OkCancelDialog;

import draderel.view.DradeRelFrame;
import draderel.view.FilterSelectionForm;

/**
 * Lets the user choose or create a filter and sets it on the current view.
 */
public class FilterAction extends DradeRelAction {
    public static final String ID = "action.filter";

    public FilterAction(DradeRelFrame frame) {
        super(ID, frame);
    }

    protected Runnable go() {
        FilterSelectionForm form = new FilterSelectionForm(getFrame());
        // Only a result of 1 (OK) sets the filter.
        if (form.showNowOrLater() == OkCancelDialog.OK)
            getFrame().setFilter(form.getFilter());
        return null;
    }
}
