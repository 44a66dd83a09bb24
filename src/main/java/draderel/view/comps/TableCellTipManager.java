package draderel.view.comps;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JRootPane;
import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;

/**
 * Shows the whole text of a table cell in a tip laid over the cell while the mouse rests on it, when
 * the cell is too narrow for it or partly hidden. Mouse presses on the tip go to the table.
 */
public class TableCellTipManager {
  private JTable table;
  private JToolTip tip;
  private int row = -1;
  private int col = -1;

  public TableCellTipManager(JTable table) {
    this.table = table;
    MouseAdapter tableHandler = new MouseAdapter() {
      public void mouseMoved(MouseEvent e) {
        showTip(e);
      }

      public void mouseExited(MouseEvent e) {
        // Moving onto the tip itself keeps it.
        if (tip == null || !tip.getBounds().contains(SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), tip.getParent())))
          hideTip();
      }

      public void mousePressed(MouseEvent e) {
        hideTip();
      }
    };
    table.addMouseListener(tableHandler);
    table.addMouseMotionListener(tableHandler);
  }

  /**
   * Whether the tip should be shown: the text is wider than the cell or the cell is not fully
   * visible.
   */
  protected boolean shouldShowTip(Rectangle cellRect, int row, int col, Rectangle visibleRect, JComponent tip) {
    return tip.getPreferredSize().width > cellRect.width || !visibleRect.contains(cellRect);
  }

  /**
   * Where the tip goes in the layered pane: over the cell's top left corner.
   */
  protected Point getTipLocation(JLayeredPane pane, Rectangle cellRect, MouseEvent e, JComponent tip) {
    return SwingUtilities.convertPoint(table, cellRect.x, cellRect.y, pane);
  }

  private void showTip(MouseEvent e) {
    int r = table.rowAtPoint(e.getPoint());
    int c = table.columnAtPoint(e.getPoint());
    if (r == row && c == col && tip != null)
      return;
    hideTip();
    row = r;
    col = c;
    JRootPane root = table.getRootPane();
    if (r < 0 || c < 0 || root == null || table.isEditing())
      return;
    Object value = table.getValueAt(r, c);
    if (value == null || value.toString().length() == 0)
      return;
    JToolTip newTip = table.createToolTip();
    newTip.setTipText(value.toString());
    Rectangle cellRect = table.getCellRect(r, c, false);
    if (!shouldShowTip(cellRect, r, c, table.getVisibleRect(), newTip))
      return;
    JLayeredPane pane = root.getLayeredPane();
    Dimension size = newTip.getPreferredSize();
    size.height = Math.max(size.height, cellRect.height);
    newTip.setBounds(new Rectangle(getTipLocation(pane, cellRect, e, newTip), size));
    MouseAdapter tipHandler = new MouseAdapter() {
      public void mouseExited(MouseEvent ev) {
        hideTip();
      }

      public void mousePressed(MouseEvent ev) {
        forward(ev);
      }

      public void mouseReleased(MouseEvent ev) {
        forward(ev);
      }

      public void mouseClicked(MouseEvent ev) {
        forward(ev);
      }
    };
    newTip.addMouseListener(tipHandler);
    tip = newTip;
    pane.add(tip, JLayeredPane.POPUP_LAYER);
    tip.repaint();
  }

  private void forward(MouseEvent e) {
    Component source = e.getComponent();
    MouseEvent converted = SwingUtilities.convertMouseEvent(source, e, table);
    if (e.getID() == MouseEvent.MOUSE_PRESSED)
      hideTip();
    table.dispatchEvent(converted);
  }

  private void hideTip() {
    if (tip != null) {
      java.awt.Container parent = tip.getParent();
      if (parent != null) {
        parent.remove(tip);
        parent.repaint(tip.getX(), tip.getY(), tip.getWidth(), tip.getHeight());
      }
      tip = null;
    }
    row = -1;
    col = -1;
  }
}
