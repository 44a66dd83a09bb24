/*
 * Tab close control that turns close clicks into the frame's CloseTabAction and menu clicks into
 * its popup menu.
 */
package draderel.view;

import gui.TabbedPaneCloseButton;

import java.awt.Rectangle;

import javax.swing.JTabbedPane;

class TabCloseButton
extends TabbedPaneCloseButton {

  private final DradeRelFrame frame;


  TabCloseButton(DradeRelFrame frame) {
    this.frame = frame;
  }


  protected void closeRequested(JTabbedPane tb, int tabIndex) {
    new DradeRelFrame.CloseTabAction(this.frame, tb, tabIndex).actionPerformed(null);
  }


  protected void menuRequested(JTabbedPane tb, int tabIndex) {
    Rectangle r = tb.getBoundsAt(tabIndex);
    // The menu opens below the tab, 16 px left of its right edge: bounds x=100, width=80, y=0,
    // height=20 give (164, 20).
    this.frame.showPopupMenu(
      tb,
      tabIndex,
      ((int)r.getX())+((int)r.getWidth())-16, ((int)r.getY())+((int)r.getHeight())
    );
  }

}
