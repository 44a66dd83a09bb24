package draderel.model;

/**
 * Receives a call from UndoRedoManager after each change to its undo or redo list.
 */
public interface UndoRedoListener {
	
	/**
	 * This method is called after the undo or redo lists have changed.
	 */
	public void valueChanged();
	
}
