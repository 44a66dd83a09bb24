/*
 * Undoes the last change by calling undo on the frame's undo/redo manager.
 */
package draderel.actions;

import draderel.view.DradeRelFrame;

public class UndoAction extends DradeRelAction {

  public static final String ID = "action.undo";



  public UndoAction(DradeRelFrame frame) {
    super(ID, frame);
  }



  protected Runnable go() {
    getFrame().getUndoRedoManager().undo();
    return null;
  }

}
