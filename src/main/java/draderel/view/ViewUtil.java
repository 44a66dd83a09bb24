package draderel.view;

import gui.CloseButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import javax.swing.plaf.TextUI;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import draderel.JPRManagerLauncher;
import draderel.model.Util;

public class ViewUtil {

  
  /**
   * Legs, in pixels, of the small triangle that paintDescriptionMarker draws.
   */
  private static final int DESC_SIZE = 5;
  
  /**
   * Right triangle with corners (0,0), (0,5) and (5,0), with its right angle at the origin.
   */
  private static Polygon POLYGON = new Polygon(
      new int[] {0, 0, DESC_SIZE},
      new int[] {0, DESC_SIZE, 0}, 3);
  
  private static Polygon POLYGON2 = new Polygon(
      new int[] {0, 0, 7},
      new int[] {0, 7, 0}, 3);
  
  
  
  /**
   * Draws at the graphics origin, so the caller translates first. The black outline goes on after
   * the red fill so it stays visible.
   */
  public static void paintDescriptionMarker(Graphics g) {
    g.setColor(Color.RED);
    g.fillPolygon(POLYGON);
    g.setColor(Color.BLACK);
    g.drawPolygon(POLYGON);
  }
  
  
  /**
   * When appendDefaultToDefaultLoc is false, loc must not be null. When it is true, a null loc
   * becomes the configured default language, giving "<main.tc.values text> [<locale name>]".
   */
  public static String getLocaleName(Locale loc, boolean appendDefaultToDefaultLoc) {
    String name;
    if (!appendDefaultToDefaultLoc) {
      name = loc.getDisplayName(JPRManagerLauncher.getLocale());
    } else {
      if (loc == null) {
        loc = Util.parseLocale(JPRManagerLauncher.getAppConf().getDefaultLanguage());
      }
      name = JPRManagerLauncher.getResourceData().getText("main.tc.values") + 
          " [" + loc.getDisplayName(JPRManagerLauncher.getLocale()) + "]";
    }
    return name;
  }
  
  
  /**
   * Displays a window later, in a Swing-friendly way.
   * something like: SwingUtilities.invokeLater(...) will run the code
   * asynchronously, without expecting it to end. 
   * @param win `Window`
   */
  public static void showLater(final Window win) {
    // Returns at once. The window is shown later on the event dispatch thread.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        win.setVisible(true);
      }});
  }
  
  
  public static void paintDescriptionMarker2(Graphics g) {
    g.setColor(Color.RED);
    g.fillPolygon(POLYGON2);
    g.setColor(Color.BLACK);
    g.drawPolygon(POLYGON2);
  }
  
  // Draws a red zigzag line below the text between the two positions.
  public static void paintUnderline(Graphics g, JTextComponent comp,
      int pos0, int pos1) throws BadLocationException {
    g.setColor(Color.RED);
    TextUI tui = comp.getUI();
    // Uses the position after pos1, so endX ends 2 px left of the character that follows the
    // range. Positions outside the document throw BadLocationException.
    Rectangle rec = tui.modelToView(comp, pos1 + 1);
    int y =  rec.y + rec.height - 2;
    int endX = (rec.x - 2);
    int ax = tui.modelToView(comp, pos0).x;
    // Segments start 3 px apart: one slants down 1 px, the next is flat. For example, ax=10 and
    // endX=20 give 10-12, 13-15, 16-18 and 19-20, the last clamped.
    while (ax <= endX) {
      g.drawLine(ax, y, Math.min(ax + 2, endX), y + 1);
      ax += 3;
      // Without this check a segment starting past endX would be drawn backwards to endX.
      if (ax > endX)
        break;
      g.drawLine(ax, y, Math.min(ax + 2, endX), y);
      ax += 3;
    }
  }

  /**
   * Draws a bracket on the top edge of the line: a horizontal line with 2 px ticks down at both
   * ends.
   */
  public static void paintAboveline(Graphics g, JTextComponent comp,
      int pos0, int pos1) throws BadLocationException {
    g.setColor(Color.GREEN.darker());
    TextUI tui = comp.getUI();
    Rectangle rec = tui.modelToView(comp, pos1 + 1);
    int y =  rec.y;
    // One pixel further right than the end of paintUnderline, so the bracket encloses the text.
    int endX = (rec.x - 2) + 1;
    int ax = tui.modelToView(comp, pos0).x - 1;
    g.drawLine(ax, y, endX, y);
    g.drawLine(ax, y + 1, ax, y + 2);
    g.drawLine(endX, y + 1, endX, y + 2);
  }
  
  
  /**
   * Executes the runnable in the awt thread, either via
   * `SwingUtilities.invokeAndWait`, or directly (if
   * already runnning in AWT thread!).
   * 
   * Any exception thrown by `invokeAndWait` is wrapped
   * in a `RuntimeException`.
   * 
   * @param r `Runnable`
   */
  public static void saveInvokeAndWait(Runnable r) {
    // invokeAndWait throws an Error when called from the event dispatch thread, so on that thread
    // the runnable runs directly.
    if (SwingUtilities.isEventDispatchThread())
      r.run();
    else
      try {
        SwingUtilities.invokeAndWait(r);
      } catch (Exception ex) {
        // Covers InterruptedException and InvocationTargetException.
        throw new RuntimeException(ex);
      }
  }
  
  
  /**
   * Needs resource entries "<baseName>.icon" and "<baseName>.shortDesc".
   */
  public static JButton createToolButton(String baseName) {
    JButton button = new JButton(
        JPRManagerLauncher.getResourceData().getIcon(baseName + ".icon"));
    button.setToolTipText(JPRManagerLauncher
        .getResourceData().getText(baseName + ".shortDesc"));
    button.setMargin(new Insets(1, 1, 1, 1));
    return button;
  }
  
  
  /**
   * Shows a closable popup with a title and a description
   * at the given position relative to a component.
   * @param parentComp `Component`
   * @param title `String`
   * @param desc `String`
   * @param x `int`
   * @param y `int`
   */
  public static void showPopup(Component parentComp, String title,
      String desc, int x, int y) {
    JLabel label = new JLabel(desc);
    JLabel titleLabel = new JLabel(title);
    // create btn-panel
    JPanel popupPanel = new JPanel(new BorderLayout());
    JPanel titlePanel = new JPanel(new GridBagLayout());
    titlePanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.GRAY));
    final CloseButton btn = new CloseButton();
    titlePanel.add(btn, new GridBagConstraints(1, 0, 1, 1, 0, 0,
        GridBagConstraints.CENTER, GridBagConstraints.NONE,
        new Insets(2, 0, 5, 0), 0, 0));
    // The title takes all the horizontal weight, which pushes the close button in column 1 to the
    // right edge.
    titlePanel.add(titleLabel, new GridBagConstraints(0, 0, 1, 1, 1, 0,
        GridBagConstraints.WEST, GridBagConstraints.NONE,
        new Insets(5, 0, 2, 5), 0, 0));
    titlePanel.setOpaque(false);
    popupPanel.add(titlePanel, BorderLayout.NORTH);
    popupPanel.add(label, BorderLayout.CENTER);
    popupPanel.setBackground(SystemColor.info);
    popupPanel.setForeground(SystemColor.infoText);
    popupPanel.setOpaque(true);
    popupPanel.setBorder(BorderFactory.createCompoundBorder(
          BorderFactory.createMatteBorder(1, 1, 1, 1, Color.BLACK),
          BorderFactory.createEmptyBorder(0, 5, 5, 5)));
    // Only the close button hides this popup.
    final Popup p = PopupFactory.getSharedInstance().getPopup(parentComp, popupPanel, 
        x, y);
    btn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        p.hide();
      }});
    p.show();
  }
  
  
  
  /**
   * Gets the flag image icon for specified locale
   * @param loc `Locale`
   * @return `ImageIcon`
   */
  public static ImageIcon getImageIcon(Locale loc) {
    return JPRManagerLauncher.getFlagManager().getFlag(loc);
  }
  
  
  public static void resizeColumnToFit(DradeRelFrame frame, 
      TableView table, TableColumn tc, JTable jtable) {
    // Looked up by model index, so a column the user has moved still resolves to its current view
    // index.
    int cix = jtable.convertColumnIndexToView(tc.getModelIndex());
    int width = tc.getWidth();
    for (int i = 0; i < jtable.getRowCount(); i++) {
      // Description resource rows are skipped. If table is null every row is measured; otherwise
      // frame must not be null.
      if (table != null && frame.isDescriptionResourceRow(
          table.tableModel.getModelRowForIndex(i)))
        continue;
      TableCellRenderer render = jtable.getCellRenderer(i, cix);
      // Rendered as selected and unfocused.
      Component comp = render.getTableCellRendererComponent(
          jtable, jtable.getValueAt(i, cix), true, false, i, cix);
      // for JLabel - we force some updates here
      comp.invalidate();
      comp.validate();
      // The width only ever grows, never dropping below the column's current width.
      width = Math.max(width, comp.getPreferredSize().width);
    }
    tc.setPreferredWidth(width);
  }
  
  
  
  
  
  
  
}
