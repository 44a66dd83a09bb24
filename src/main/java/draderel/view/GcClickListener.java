/*
 * Mouse listener that requests a garbage collection on each click and shows a wait cursor on the
 * frame meanwhile.
 */
package draderel.view;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class GcClickListener
extends MouseAdapter {

  private final DradeRelFrame frame;


  GcClickListener(DradeRelFrame frame) {
    this.frame = frame;
  }


  public void mouseClicked(MouseEvent e) {
    this.frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    System.gc();
    // A null cursor makes the frame use its parent's cursor again.
    this.frame.setCursor(null);
  }

}
