/*
 * Has the user choose a filter, wraps it in a key-pattern bookmark bound to the frame's model, and
 * adds that bookmark to the current view's pane.
 */
package draderel.actions;

import gui.OkCancelDialog;

import draderel.view.DradeRelFrame;
import draderel.view.FilterSelectionForm;
import draderel.view.ViewUtil;
import draderel.view.bookmark.KeyPatternBasedBookmark;

/**
 * Bookmarks the keys that match a filter chosen by the user in the current view.
 */
public class FilterBookmarkAction extends DradeRelAction {
    public static final String ID = "action.filterBookmark";

    public FilterBookmarkAction(DradeRelFrame frame) {
        super(ID, frame);
    }

    protected Runnable go() {
        FilterSelectionForm form = new FilterSelectionForm(getFrame());
        // The empty-cells choice of the form is switched off here, so the filter offered to the
        // bookmark does not use it.
        form.setEmptyCellsEnabled(false);
        if (form.showNowOrLater() != OkCancelDialog.OK)
            return null;
        final KeyPatternBasedBookmark bm = new KeyPatternBasedBookmark(form.getFilter());
        // The model binding and the change to the pane are done together inside the Runnable given
        // to ViewUtil.saveInvokeAndWait, after the bookmark has been built from the filter.
        ViewUtil.saveInvokeAndWait(new Runnable() {
            public void run() {
                bm.setModel(getFrame().getModel());
                getFrame().getCurrentView().getBookmarkPane().addBookmarkModel(bm);
            }
        });
        return null;
    }
}
