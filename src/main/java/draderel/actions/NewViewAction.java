/*
 * Asks the frame to create another view; the call is queued with invokeLater, so go() returns
 * before the view exists and hands back no follow-up Runnable.
 */
package draderel.actions;

import javax.swing.SwingUtilities;

import draderel.view.DradeRelFrame;

public class NewViewAction extends DradeRelAction {
    private static final String PROPERTIES_FILE_END = ".properties";
    public static final String ID = "action.newView";

    public NewViewAction(DradeRelFrame frame) {
        super(ID, frame);
    }

    protected Runnable go() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                getFrame().createView();
            }
        });
        return null;
    }

}
