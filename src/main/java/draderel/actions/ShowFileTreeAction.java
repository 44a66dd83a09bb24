/*
 * Shows or hides the frame's file tree, and keeps SELECTED_KEY equal to the tree's new visibility
 * so the toolbar toggle matches. SELECTED_KEY starts true.
 */
package draderel.actions;

import gui.toolbar.ToolBarManager;

import draderel.view.DradeRelFrame;

public class ShowFileTreeAction extends DradeRelAction {

  public static final String ID = "action.showFileTree";

  public ShowFileTreeAction(DradeRelFrame frame) {
    super(ID, frame);
    putValue(ToolBarManager.SELECTED_KEY, new Boolean(true));
  }

  protected boolean isThreaded() {
    // isThreaded is overridden to return false.
    return false;
  }

  protected Runnable go() throws Throwable {
    DradeRelFrame frame = getFrame();
    boolean visible = frame.isFileTreeVisible();
    frame.setFileTreeVisible(!visible);
    // The new state is stored under SELECTED_KEY so the toggle matches the frame.
    putValue(ToolBarManager.SELECTED_KEY, new Boolean(!visible));
    return null;
  }

}
