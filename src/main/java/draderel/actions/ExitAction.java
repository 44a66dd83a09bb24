package draderel.actions;

import draderel.JPRManagerLauncher;
import draderel.view.DradeRelFrame;

/**
 * Ends the program, after asking to save unsaved changes; cancelling keeps it running.
 */
public class ExitAction extends DradeRelAction {
    public static final String ID = "action.exit";

    public ExitAction(DradeRelFrame frame) {
        super(ID, frame);
    }

    protected Runnable go() {
        try {
            ActionUtil.saveModelIfNeeded(getFrame());
        } catch (OperationCancelledException e) {
            return null;
        }
        JPRManagerLauncher.exit();
        return null;
    }
}
