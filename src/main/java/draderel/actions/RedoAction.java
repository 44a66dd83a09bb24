/*
 * Calls redo on the frame's undo/redo manager directly inside go and returns no Runnable.
 */
package draderel.actions;

import draderel.view.DradeRelFrame;

public class RedoAction extends DradeRelAction {
    public final static String ID = "action.redo";
    
	public RedoAction(DradeRelFrame frame){
        super(ID, frame);
	}

    protected Runnable go() {
        getFrame().getUndoRedoManager().redo();
        return null;
    }
}
