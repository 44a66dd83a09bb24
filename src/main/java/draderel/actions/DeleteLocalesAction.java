/*
 * Lets the user tick locales of the open model in a selection form and passes the ticked ones to
 * DeleteLocaleAction.deleteLocales.
 */
package draderel.actions;

import gui.OkCancelDialog;

import draderel.JPRManagerLauncher;
import draderel.view.DradeRelFrame;
import draderel.view.SelectLocalesForm;

/**
 * Lets the user pick locales of the bundle and deletes them.
 */
public class DeleteLocalesAction extends DradeRelAction {
    public static final String ID = "action.deleteLocales";

    public DeleteLocalesAction(DradeRelFrame frame) {
        super(ID, frame);
    }

    protected Runnable go() {
        // The form title is the resource text stored under this action's ID.
        SelectLocalesForm form = new SelectLocalesForm(getFrame(),
                JPRManagerLauncher.getResourceData().getText(ID),
                JPRManagerLauncher.getResourceData().getText("form.deleteLocales.select"));
        form.setAllLocales(getFrame().getModel().getLocales());
        form.pack();
        form.setLocationRelativeTo(getFrame());
        // Only OK goes on; deleteLocales then still asks for confirmation, and an empty selection
        // makes it return before asking.
        if (form.showNowOrLater() == OkCancelDialog.OK)
            DeleteLocaleAction.deleteLocales(getFrame(), form.getSelectedLocales());
        return null;
    }
}
