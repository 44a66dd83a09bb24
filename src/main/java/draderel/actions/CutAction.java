package draderel.actions;

import draderel.view.DradeRelFrame;

/**
 * Copies the selected cells to the clipboard and deletes them.
 */
public class CutAction extends DradeRelAction {
    public static final String ID = "action.cut";

    public CutAction(DradeRelFrame frame) {
        super(ID, frame);
    }

    protected boolean isThreaded() {
        return false;
    }

    protected Runnable go() {
        getFrame().cut();
        return null;
    }
}
