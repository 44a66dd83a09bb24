/*
 * go returns a Runnable that calls the frame's renameView; the rename happens only when whoever
 * calls go runs that Runnable.
 */
package draderel.actions;

import draderel.view.DradeRelFrame;

public class RenameViewAction extends DradeRelAction {
    private final static String PROPERTIES_FILE_END = ".properties";
    public final static String ID = "action.renameView";

    public RenameViewAction(DradeRelFrame frame) {
        super(ID, frame);
    }

    protected Runnable go() {
        return new Runnable() {
            public void run() {
                getFrame().renameView();
            }
        };
    }
}
