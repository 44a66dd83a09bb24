/*
 * Copies the current selection by handing the work to the frame's copy method; go returns null, so
 * nothing follows it.
 */
package draderel.actions;

import draderel.view.DradeRelFrame;

/**
 * Copies the selected cells to the clipboard.
 */
public class CopyAction extends DradeRelAction {
    public static final String ID = "action.copy";

    public CopyAction(DradeRelFrame frame) {
        super(ID, frame);
    }

    protected boolean isThreaded() {
        return false;
    }

    protected Runnable go() {
        getFrame().copy();
        return null;
    }
}
