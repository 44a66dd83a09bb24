package draderel.actions;

import draderel.view.DradeRelFrame;

/**
 * Deletes the selected keys, or clears the selected values.
 */
public class DeleteAction extends DradeRelAction {
    public static final String ID = "action.delete";

    public DeleteAction(DradeRelFrame frame) {
        super(ID, frame);
    }

    protected boolean isThreaded() {
        return false;
    }

    protected Runnable go() {
        getFrame().deleteRow();
        return null;
    }
}
