/*
 * Starts editing the selected cell through the frame's editCell method; go returns null, so no
 * follow-up Runnable exists.
 */
package draderel.actions;

import draderel.view.DradeRelFrame;

/**
 * Starts editing the selected cell.
 */
public class EditAction extends DradeRelAction {
    public static final String ID = "action.edit";

    public EditAction(DradeRelFrame frame) {
        super(ID, frame);
    }

    protected boolean isThreaded() {
        return false;
    }

    protected Runnable go() {
        getFrame().editCell();
        return null;
    }
}
