/*
 * An action tied to one string: its name and id are built from that string, and running it returns
 * a follow-up that asks the frame to insert the string.
 */
package draderel.actions;

import draderel.view.DradeRelFrame;

public class InsertCharAction extends DradeRelAction {
    public static final String PARTIAL_ID = "action.insertChar.";
    private String theChar;

    public InsertCharAction(DradeRelFrame frame, String theChar) {
        super(frame);
        putValue(NAME, "" + theChar);
        // The id is the shared prefix plus the string, so each distinct string gives a distinct
        // id.
        setId(PARTIAL_ID + theChar);
        this.theChar = theChar;
    }

    public String getChar() {
        return theChar;
    }

    @Override
    protected boolean shouldCancelTableEdit() {
        return false;
    }

    protected boolean isThreaded() {
        return false;
    }

    @Override
    protected Runnable go() {
        // The insert happens in the returned Runnable, not inside go() itself.
        return new Runnable() {
            public void run() {
                getFrame().insertChar(theChar);
            }
        };
    }

}
