package gui;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JTree;
import javax.swing.ToolTipManager;

/**
 * Gives a tree a tool tip for the row under the mouse; subclasses say what it holds.
 */
public class TreeNodeDescriptionManager {
  protected JTree tree;

  public TreeNodeDescriptionManager(JTree tree) {
    this.tree = tree;
    ToolTipManager.sharedInstance().registerComponent(tree);
    tree.addMouseMotionListener(new MouseMotionAdapter() {
      public void mouseMoved(MouseEvent e) {
        // getTipText is asked only over a row; elsewhere there is no tip.
        TreeNodeDescriptionManager.this.tree.setToolTipText(
            TreeNodeDescriptionManager.this.tree.getRowForLocation(e.getX(), e.getY()) < 0
            ? null : getTipText(e));
      }
    });
  }

  /**
   * Called only while the mouse is over a row. By default the row's text.
   */
  protected String getTipText(MouseEvent e) {
    return String.valueOf(tree.getPathForLocation(e.getX(), e.getY()).getLastPathComponent());
  }
}
