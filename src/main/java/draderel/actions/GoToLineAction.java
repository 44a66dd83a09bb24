/*
 * Asks the user for a line number and moves the frame to that line.
 */
package draderel.actions;

import gui.OkCancelDialog;

import draderel.view.DradeRelFrame;
import draderel.view.GoToLineForm;

/**
 * Moves to a line that the user gives (1-based in the form).
 */
public class GoToLineAction extends DradeRelAction {
    public static final String ID = "action.goToLine";

    public GoToLineAction(DradeRelFrame frame) {
        super(ID, frame);
    }

    protected boolean isThreaded() {
        return false;
    }

    protected Runnable go() {
        // The form gets the frame's line count as its upper bound.
        GoToLineForm form = new GoToLineForm(getFrame(), getFrame().getLineCount());
        form.pack();
        form.setLocationRelativeTo(getFrame());
        if (form.showNowOrLater() == OkCancelDialog.OK)
            getFrame().goToLine(form.getSelectedLine() - 1);
        return null;
    }
}
