/*
 * Toggles the frame's sample pane and stores the new state under ACTION_SELECTED, so a check box
 * bound to this action shows whether the pane is visible.
 */
package draderel.actions;

import gui.SenseCheckBoxMenuItem;

import draderel.view.DradeRelFrame;

public class SetSamplePaneVisibleAction extends DradeRelAction {

  public static final String ID = "action.setSamplePaneVisible";



  public SetSamplePaneVisibleAction(DradeRelFrame frame) {
    super(ID, frame);
    // The pane starts out shown, so the selected value starts true.
    setSelectedValue(true);
  }



  /**
   * Keeps the frame's pane and the action's ACTION_SELECTED value in step.
   */
  public void setSamplePaneVisible(boolean b) {
    getFrame().setSamplePaneVisible(b);
    setSelectedValue(b);
  }



  protected Runnable go() {
    // Flips the state the frame reports now, not the stored flag.
    setSamplePaneVisible(!getFrame().isSamplePaneVisible());
    return null;
  }



  public void setSelectedValue(boolean b) {
    putValue(SenseCheckBoxMenuItem.ACTION_SELECTED, new Boolean(b));
  }



}
