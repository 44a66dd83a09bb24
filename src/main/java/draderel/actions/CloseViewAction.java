/*
 * Closes the frame's current view by calling its closeView method; the action keeps no state and
 * returns no follow-up Runnable.
 */
package draderel.actions;

import draderel.view.DradeRelFrame;

/**
 * Closes the current view.
 */
public class CloseViewAction extends DradeRelAction {
    public static final String ID = "action.closeView";

    public CloseViewAction(DradeRelFrame frame) {
        super(ID, frame);
    }

    protected boolean isThreaded() {
        return false;
    }

    protected Runnable go() {
        getFrame().closeView();
        return null;
    }
}
