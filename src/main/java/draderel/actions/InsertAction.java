/*
 * Inserts a row through the frame, either at the default place or, via insertNext, with the "next"
 * flag set, then returns a follow-up that gives the keys table focus.
 */
package draderel.actions;

import draderel.view.DradeRelFrame;

public class InsertAction extends DradeRelAction {
    public static final String ID = "action.insertRow";

    private boolean isNext = false;

    public InsertAction(DradeRelFrame frame) {
        super(ID, frame);
    }
    public void insertNext() {
        isNext = true;
        this.actionPerformed(null);
    }

    protected boolean isThreaded() {
        return false;
    }

    @Override
    protected Runnable go() {
        getFrame().insertRow(isNext);
        // Reset after each insert so a later plain trigger inserts without the "next" flag.
        isNext = false;
        return new Runnable() {
            public void run() {
                InsertAction.this.getFrame().getKeysTable().requestFocus();
            }
        };
    }

}
