/*
 * Mouse listener on a tabbed pane that opens the frame's popup menu for the tab under the pointer.
 */
package draderel.view;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTabbedPane;

class TabPopupMouseListener
extends MouseAdapter {

  private final DradeRelFrame frame;


  TabPopupMouseListener(DradeRelFrame frame) {
    this.frame = frame;
  }


  public void mouseClicked(MouseEvent e) {
    popup(e);
  }


  public void mousePressed(MouseEvent e) {
    popup(e);
  }


  public void mouseReleased(MouseEvent e) {
    popup(e);
  }


  private boolean popup(MouseEvent e) {
    // Checked on click, press and release because platforms differ in which of these events is the
    // popup trigger.
    boolean triggered = e.isPopupTrigger();
    if (triggered) {
      JTabbedPane tb = (JTabbedPane)e.getSource();
      int tabIndex = tb.indexAtLocation(e.getX(), e.getY());
      // Index -1 means the point lies outside every tab, so no menu is shown.
      if (tabIndex != -1) {
        this.frame.showPopupMenu(tb, tabIndex, e.getX(), e.getY());
      }
    }

    return triggered;
  }

}
