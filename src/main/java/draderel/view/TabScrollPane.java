/*
 * Scroll pane for tab content whose preferred height is capped at the frame's content-pane height
 * minus 300, never below zero.
 */
package draderel.view;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JScrollPane;

class TabScrollPane
extends JScrollPane {

  private final DradeRelFrame frame;


  TabScrollPane(DradeRelFrame frame, Component view) {
    super(view);

    this.frame = frame;
  }


  public Dimension getPreferredSize() {
    Dimension d = super.getPreferredSize();
    // For example, content pane 700 tall and preferred 600 give 400; content pane 250 gives 0.
    d.height =  Math.max(0, Math.min(d.height, this.frame.getContentPane().getSize().height - 300));
    return d;
  }

}
