/*
 * Tests for parts of the main window that drive Swing components from the test thread, doing all
 * component work on the event dispatch thread through invokeAndWait or invokeLater and asserting
 * afterwards. moveOver and headerPopup build synthetic mouse events. headerPopup opens a column
 * header popup with a press, reads the open popup from the menu selection path, and clicks the
 * item whose text matches the given key. Each test on the application frame takes it from
 * AppFixture.frame, clears its changed flag, and opens a bundle file written by AppFixture before
 * working on it.
 */
package draderel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.MenuSelectionManager;
import javax.swing.RepaintManager;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.junit.Test;

import draderel.view.DradeRelFrame;
import draderel.view.comps.TableCellTipManager;

/** Main window parts: cell tips, the column header popup, reload, save as. */
public class ViewTest {

  /**
   * Sends a plain MOUSE_MOVED at a point two pixels inside the cell and returns only after the
   * table has handled it on the event dispatch thread.
   */
  private static void moveOver(final JTable table, final int row, final int col) throws Exception {
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        Rectangle r = table.getCellRect(row, col, false);
        table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0,
            r.x + 2, r.y + 2, 0, false));
      }
    });
  }

  @Test
  public void tipShowsTheWholeTextOfTruncatedCellsOnly() throws Exception {
    final JFrame f = new JFrame();
    // Column 1 holds the long text and gets a preferred width of 40 below, so its text is cut off,
    // while "short" fits column 0.
    final JTable table = new JTable(new Object[][] { { "short", "a long text that does not fit in the cell" } },
        new Object[] { "a", "b" });
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        table.getColumnModel().getColumn(1).setPreferredWidth(40);
        // With Swing's default auto-resize mode the columns would be stretched to fill the
        // 300-pixel frame, and column 1 could become wide enough to show its whole text.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        new TableCellTipManager(table);
        f.getContentPane().add(table);
        f.setSize(300, 100);
        f.setVisible(true);
      }
    });
    AppFixture.idle();
    try {
      moveOver(table, 0, 0);
      // Tips are found as JToolTip components in the frame's layered pane, and none may appear
      // over the cell whose text fits.
      assertEquals(0, AppFixture.all(f.getLayeredPane(), JToolTip.class).size());
      moveOver(table, 0, 1);
      List tips = AppFixture.all(f.getLayeredPane(), JToolTip.class);
      assertEquals(1, tips.size());
      // The tip must carry the full cell value, not the clipped text drawn in the cell.
      assertEquals("a long text that does not fit in the cell", ((JToolTip) tips.get(0)).getTipText());
    } finally {
      // Disposing in finally keeps a failed assertion from leaving the frame on screen for later
      // tests.
      f.dispose();
    }
  }

  /** Chooses the item of the column header's popup on the column. */
  private static void headerPopup(final JTable resTb, final int col, String item) throws Exception {
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        JTableHeader head = resTb.getTableHeader();
        Rectangle r = head.getHeaderRect(col);
        // A click count of 1 with popupTrigger true makes the header treat this press as the popup
        // gesture.
        head.dispatchEvent(new MouseEvent(head, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
            r.x + 2, r.y + 2, 1, true));
      }
    });
    AppFixture.idle();
    // Element 0 of the selected path is the open popup; if no popup opened, the path is empty and
    // this line throws.
    final JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
    final List items = AppFixture.all(menu, JMenuItem.class);
    final String text = AppFixture.text(item);
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        // The loop does not stop at the first match, so every item with that text is clicked.
        for (int i = 0; i < items.size(); i++)
          if (text.equals(((JMenuItem) items.get(i)).getText()))
            ((JMenuItem) items.get(i)).doClick();
      }
    });
    AppFixture.idle();
  }

  @Test
  public void headerPopupFitsTheDefaultColumnAndHidesTheLastColumn() throws Exception {
    final DradeRelFrame frame = AppFixture.frame();
    frame.setChanged(false);
    AppFixture.open(AppFixture.writeBundle("view"));
    final JTable resTb = frame.getCurrentView().resTb;
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        // A value much wider than column 0 is put in the entry located by "bye", so fitting that
        // column has to widen it.
        frame.changeValue(frame.getModel().locate("bye"), null, "a value far wider than the column of the default values");
      }
    });
    int width = resTb.getColumnModel().getColumn(0).getWidth();
    headerPopup(resTb, 0, "action.resizeColumn");
    assertTrue(resTb.getColumnModel().getColumn(0).getWidth() > width);
    // With three columns, for example, last is 2, and hiding that column must leave exactly 2.
    final int last = resTb.getColumnCount() - 1;
    headerPopup(resTb, last, "action.hideColumn");
    assertEquals(last, resTb.getColumnCount());
    assertEquals(1, frame.getVisibleLocales().size());
  }

  @Test
  public void selectingACellRepaintsIt() throws Exception {
    final DradeRelFrame frame = AppFixture.frame();
    frame.setChanged(false);
    AppFixture.open(AppFixture.writeBundle("view"));
    final JTable resTb = frame.getCurrentView().resTb;
    // A one-element array lets the anonymous Runnable return its result, because locals it
    // captures must be final.
    final boolean[] dirty = new boolean[1];
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        resTb.changeSelection(2, 1, false, false);
        // The check runs in the same event dispatch pass as the selection change, before the
        // repaint manager paints and clears the dirty region.
        dirty[0] = RepaintManager.currentManager(resTb).getDirtyRegion(resTb).intersects(resTb.getCellRect(2, 1, true));
      }
    });
    assertTrue(dirty[0]);
  }

  @Test
  public void changeOnDiskIsNoticedAndReloaded() throws Exception {
    final DradeRelFrame frame = AppFixture.frame();
    frame.setChanged(false);
    File file = AppFixture.writeBundle("reload");
    AppFixture.open(file);
    // The wait makes the rewritten file's modification time at least a second later than at
    // opening, even where timestamps have one-second resolution.
    Thread.sleep(1100);
    AppFixture.write(file, "greeting=Changed outside\n");
    // The window is active already, so its listeners are told as the window system would.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        WindowListener[] ls = frame.getWindowListeners();
        for (int i = 0; i < ls.length; i++)
          ls[i].windowActivated(new WindowEvent(frame, WindowEvent.WINDOW_ACTIVATED));
      }
    });
    AppFixture.answer("Yes");
    // Polls up to 50 times at 100 ms, about five seconds, and the assertion below reports a value
    // that never changed.
    for (int i = 0; i < 50 && !"Changed outside".equals(frame.getModel().getValue(0)); i++)
      Thread.sleep(100);
    assertEquals("Changed outside", frame.getModel().getValue(0));
  }

  @Test
  public void saveAsWritesUnderTheNewNameAndListsIt() throws Exception {
    DradeRelFrame frame = AppFixture.frame();
    frame.setChanged(false);
    File file = AppFixture.writeBundle("saveas");
    AppFixture.open(file);
    // The base path has no extension; saving must create base plus ".properties" and base plus
    // "_de.properties".
    String base = new File(file.getParentFile(), "copy").getAbsolutePath();
    frame.saveAs(base);
    assertTrue(new File(base + ".properties").exists());
    assertTrue(new File(base + "_de.properties").exists());
    assertEquals(base, frame.getLastOpened().get(0));
    assertFalse(frame.isChanged());
  }
}
