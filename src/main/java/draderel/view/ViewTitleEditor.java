/*
 * Tab title editor that also copies each new title onto the view at the same index of the frame's
 * getAllViews.
 */
package draderel.view;

import gui.TabbedPaneTitleEditor;

import javax.swing.JTabbedPane;

class ViewTitleEditor
extends TabbedPaneTitleEditor {

  private final DradeRelFrame frame;


  ViewTitleEditor(DradeRelFrame frame) {
    this.frame = frame;
  }


  protected void titleChanged(JTabbedPane tb, int tabIndex, String newTitle) {
    super.titleChanged(tb, tabIndex, newTitle);
    this.frame.getAllViews()[tabIndex].setTitle(newTitle);
  }

}
