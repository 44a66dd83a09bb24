/*
 * Shows a resource table as two linked JTables: a fixed key column in the scroll pane's row
 * header, and a scrolling table holding the default value and one column per displayed locale.
 * Both tables share one MyTableModel, which maps view rows to model rows through an optional
 * ascending list of model indices. Selecting in one table clears the other, and replaced
 * key-binding actions move focus between them. One shared renderer paints both tables, adds
 * bookmark, spell-check and HTML markers, and feeds a spell-mistake cache. A static daemon thread
 * holds spell checking back while the viewport scrolls, then repaints; the constructor doesn't
 * call initActions, which wires toolbar actions into both tables.
 */
package draderel.view;

import gui.toolbar.ToolBarManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToolTip;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.BadLocationException;

import draderel.JPRManagerLauncher;
import draderel.actions.BookmarkKeyAddAction;
import draderel.actions.BookmarkKeyRemoveAction;
import draderel.actions.DeleteLocaleAction;
import draderel.actions.InsertAction;
import draderel.actions.PreferencesAction;
import draderel.actions.TranslateAction;
import draderel.model.CellEditorConfigManager;
import draderel.model.Filter;
import draderel.model.HtmlConverterManager;
import draderel.model.Util;
import draderel.model.LineSettings;
import draderel.model.LineSettingsManager;
import draderel.model.ResourceModel;
import draderel.model.SpellCheckManager;
import draderel.model.WordTokenizer;
import draderel.model.trans.Translator;
import draderel.view.bookmark.BookmarkModel;
import draderel.view.celledit.KeyCellEditor;
import draderel.view.celledit.PRBCellEditor;
import draderel.view.celledit.PRBDefaultCellEditor;
import draderel.view.comps.BookmarkPane;
import draderel.view.comps.FilterPane;
import draderel.view.comps.LocaleHeaderRenderer;
import draderel.view.comps.TableCellTipManager;

public class TableView extends JPanel {

  /**
   * Left inset in pixels kept free in key cells for the marker icons and bookmark flag; the
   * renderer's key border adds it, and the tip manager trims the tip rectangle and shifts the tip
   * location by the same amount.
   */
  public static final int KEYS_MARGIN = 16;
  public static final Color ALTERNATE_EDITOR_BACKGROUND = new Color(250, 255, 220);
  DradeRelFrame frame;
  /**
   * Main table: model column 1 (default value) plus model columns 2 and up, one per displayed
   * locale; it scrolls horizontally while keysTb stays fixed in the row header.
   */
  public JTable resTb;
  /**
   * Key table: holds only model column 0 and shares the vertical scroll with resTb, so view row n
   * in one table is view row n in the other.
   */
  public JTable keysTb;
  private FilterPane filterPn;
  private BookmarkPane bookmarkPn;
  /**
   * Single model behind both tables, so firing a row update on it repaints that row in both.
   */
  public MyTableModel tableModel;
  /**
   * One renderer instance serves every column of both tables; it is reconfigured on each call, so
   * a returned component is only good until the next call.
   */
  private TableCellRenderer columnRenderer = new MyCellRenderer(this);
  /**
   * Shared by the value column and every locale column; it picks the concrete editor per row each
   * time editing starts.
   */
  private MyValuesCellEditor editor = new MyValuesCellEditor();
  /**
   * Editor for the key column only; it is built in the constructor because it needs the frame and
   * this view.
   */
  private KeyCellEditor keyEditor;
  /**
   * Remembers which rows had misspelled words when last painted, so the key column can show a
   * mistake marker without rechecking text.
   */
  private SpellMistakeCache spellMistakes = new SpellMistakeCache();
  private String title;
  /**
   * Shared by every view: true from the last viewport change until the repainter thread clears it,
   * and while true spell checking is skipped during painting.
   */
  private static boolean spellCheckDisabled = false;
  /**
   * Time in ms of the last viewport change, or 0 once the repainter has finished; volatile because
   * the repainter reads it in its sleep loop outside any lock.
   */
  private static volatile long spellCheckDisableTime;
  private static SpellCheckerRepainter scrThread;
  /**
   * Set by the "edit with" popup entry right before editCellAt, then read once and reset to null
   * by MyValuesCellEditor.getCurrent(int).
   */
  CellEditorConfigManager.CellEditorData editorChosen = null;

  public TableView(DradeRelFrame frame, String title) {
    super(new BorderLayout());
    this.frame = frame;
    keyEditor = new KeyCellEditor(frame, this);
    // One repainter serves every view.
    if (scrThread == null)
      scrThread = new SpellCheckerRepainter(frame);
    this.title = title;
    initComponent();
  }


  public DradeRelFrame getFrame() {
    return frame;
  }


  /**
   * Reports whether the filter pane is visible, not whether tableModel currently holds filter
   * indexes.
   */
  public boolean isFiltered() {
    return filterPn.isVisible();
  }


  public Filter getFilter() {
    return filterPn.getFilter();
  }


  /**
   * Resets the table model (which clears its filter and spell cache) and lets the bookmark pane
   * reload from the frame's current model.
   */
  public void modelChanged() {
    tableModel.modelChanged();
    bookmarkPn.modelChanged(frame.getModel());
  }


  /**
   * A null filter hides the pane; any other filter shows it.
   */
  public void setFilter(Filter filter) {
    filterPn.filterSet(filter);
    filterPn.setVisible(filter != null);
  }


  /**
   * Moves the bookmark pane's state over from the previously selected view; does nothing for null
   * or for this same view.
   */
  public void selected(TableView tv) {
    if (tv != null && tv != this) {
      bookmarkPn.transfer(tv.bookmarkPn);
    }
  }


  public BookmarkPane getBookmarkPane() {
    return bookmarkPn;
  }


  /**
   * line is a view row; selecting it in keysTb also clears any resTb selection through
   * MyEventHandler, and the key cell is scrolled into view before focus moves there.
   */
  public void goToLine(int line) {
    keysTb.getSelectionModel().setSelectionInterval(line, line);
    keysTb.scrollRectToVisible(keysTb.getCellRect(line, 0, true));
    keysTb.requestFocus();
  }


  /**
   * Model columns 0 and 1 are key and default value, so the locale of model column m is entry m -
   * 2 of the model's locale list. Example: view columns with model indices 1, 4, 2 yield locales
   * at positions 2 and 0, in view order.
   */
  public List getDisplayedLocales() {
    List newLocs = new ArrayList();
    if (frame.getModel() != null) {
      List allLocs = frame.getModel().getLocales();
      TableColumnModel cm = resTb.getColumnModel();
      for (int i = 0; i < cm.getColumnCount(); i++) {
        int model = cm.getColumn(i).getModelIndex();
        if (model >= 2) {
          newLocs.add(allLocs.get(model - 2));
        }
      }
    }
    return newLocs;
  }


  public String getTitle() {
    return title;
  }


  public void setTitle(String title) {
    this.title = title;
  }


  /**
   * Reads the static flag, so it is true while any view has scrolled within the repainter's delay.
   */
  public boolean isScrolling() {
    return spellCheckDisabled;
  }


  /**
   * Pauses spell checking while the viewport moves. The repainter thread is started on the first
   * scroll only. notify() must be called while holding scrThread's monitor, and wakes the thread
   * if it sits in wait(). The first view builds the static scrThread, and every view starts and
   * wakes that one thread.
   */
  private void disableSpellCheckerTemporarily() {
    synchronized (scrThread) {
      spellCheckDisabled = true;
      // Refreshed on every viewport change, so a continuous scroll keeps pushing the repaint
      // deadline forward.
      spellCheckDisableTime = System.currentTimeMillis();
      if (!scrThread.isAlive()) {
        scrThread.start();
      }
      scrThread.notify();
    }
  }


  /**
   * Builds both tables on one model, installs the row header, filter pane and bookmark pane, and
   * attaches the shared handlers. initColumns runs before the scroll pane exists, so its
   * width-spreading step is skipped here.
   */
  private void initComponent() {
    tableModel = new MyTableModel(this);
    resTb = new ResTable(this) {
      // Returns the column's own renderer when its class name, or the model's column class name,
      // ends in "JTextArea"; otherwise JTable's lookup runs, which also returns a column's
      // renderer when one is set and falls back to a default by class.
      public TableCellRenderer getCellRenderer(int r, int c) {
        TableColumn tCol = columnModel.getColumn(c);
        String clsName = null;
        if (tCol.getCellRenderer() != null) {
          clsName = tCol.getCellRenderer().getClass().getName();
        } else {
          clsName = getColumnClass(c).getName();
        }
        if (clsName.endsWith("JTextArea")) {
          return tCol.getCellRenderer();
        } else {
          return super.getCellRenderer(r, c);
        }
      }
      // Tooltips use a multi-line tip component so long values can wrap.
      public JToolTip createToolTip() {
        return new ToolTipMultiLineBuilder();
      }
    };
    // Must come before setModel: with automatic creation on, JTable would build one column per
    // model column (key, value and every locale) in both tables, whereas initColumns builds them
    // by hand.
    resTb.setAutoCreateColumnsFromModel(false);
    resTb.setModel(tableModel);
    resTb.setRowSelectionAllowed(true);
    resTb.setColumnSelectionAllowed(true);
    // Rows and columns are each limited to one contiguous interval, so a selection is always a
    // single rectangular block.
    resTb.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
    resTb.getColumnModel().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
    // Columns keep their set widths and resTb scrolls horizontally instead of squeezing locales
    // into the viewport.
    resTb.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    // Typing in a cell starts editing and hands keyboard focus to the editor component.
    resTb.setSurrendersFocusOnKeystroke(true);
    resTb.getTableHeader().setDefaultRenderer(new LocaleHeaderRenderer(resTb.getTableHeader().getDefaultRenderer()));
    // Created for its effect on resTb; no reference to the tip manager is kept in this view.
    new MyTableCellTipManager(this, resTb);
    keysTb = new KeysTable(this) {
      public TableCellRenderer getCellRenderer(int r, int c) {
        TableColumn tCol = columnModel.getColumn(c);
        String clsName = null;
        if (tCol.getCellRenderer() != null) {
          clsName = tCol.getCellRenderer().getClass().getName();
        } else {
          clsName = getColumnClass(c).getName();
        }
        if (clsName.endsWith("JTextArea")) {
          return tCol.getCellRenderer();
        } else {
          return super.getCellRenderer(r, c);
        }
      }
      public JToolTip createToolTip() {
        return new ToolTipMultiLineBuilder();
      }
    };
    keysTb.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    keysTb.setAutoCreateColumnsFromModel(false);
    keysTb.setModel(tableModel);
    keysTb.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
    keysTb.setCellSelectionEnabled(true);
    keysTb.setSurrendersFocusOnKeystroke(true);
    // Both tables use the custom UI so a description row is painted as one cell rather than one
    // per column.
    keysTb.setUI(new DescriptionRowTableUI(this));
    resTb.setUI(new DescriptionRowTableUI(this));
    new MyTableCellTipManager(this, keysTb);
    filterPn = new FilterPane(frame);
    filterPn.setBorder(BorderFactory.createEmptyBorder(0, 0, 11, 11));
    filterPn.setVisible(false);
    // With no locales requested, only the key column and the default value column are created.
    initColumns(Collections.EMPTY_LIST);
    JScrollPane scroll = new JScrollPane(resTb);
    // keysTb becomes the row header, so it scrolls vertically with resTb but never horizontally;
    // its header fills the upper-left corner above it.
    scroll.setRowHeaderView(keysTb);
    scroll.setCorner(JScrollPane.UPPER_LEFT_CORNER, keysTb.getTableHeader());
    // Every viewport move or resize pauses spell checking until scrolling has been quiet long
    // enough for the repainter.
    scroll.getViewport().addChangeListener(new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
          disableSpellCheckerTemporarily();
        }
      });
    scroll.addComponentListener(new ComponentAdapter() {
        public void componentResized(ComponentEvent ev) {
          validate();
        }
      });
    scroll.addComponentListener(new TableResizeAdapter(this));
    bookmarkPn = new BookmarkPane(this);
    // Only the width of 11 matters in the EAST slot of BorderLayout; the height is stretched to
    // fill.
    bookmarkPn.setPreferredSize(new Dimension(11, 5));
    JPanel mainPn = new JPanel(new BorderLayout());
    mainPn.add(scroll, BorderLayout.CENTER);
    mainPn.add(bookmarkPn, BorderLayout.EAST);
    add(filterPn, BorderLayout.NORTH);
    add(mainPn, BorderLayout.CENTER);
    // One header handler and one event handler are shared by both tables, so they tell the tables
    // apart by event source.
    HeaderEventHandler headerHandler = new HeaderEventHandler(this);
    keysTb.getTableHeader().addMouseListener(headerHandler);
    resTb.getTableHeader().addMouseListener(headerHandler);
    MyEventHandler eventHandler = new MyEventHandler(this);
    keysTb.getSelectionModel().addListSelectionListener(eventHandler);
    resTb.getSelectionModel().addListSelectionListener(eventHandler);
    resTb.addMouseListener(eventHandler);
    keysTb.addMouseListener(eventHandler);
  }


  /**
   * Model column 0 lives only in keysTb; any other model index belongs to resTb.
   */
  private void resizeToFit(TableColumn col) {
    JTable tb = null;
    if (col.getModelIndex() == 0) {
      tb = keysTb;
    } else {
      tb = resTb;
    }
    ViewUtil.resizeColumnToFit(frame, this, col, tb);
  }

  /**
   * Bound to keysTb's last-column key: with a key row selected, moves focus to the same row in
   * resTb and selects the last view column. Example: with three resTb columns, column 2 is
   * selected.
   */
  private static class EndNavAction extends AbstractAction {
    private final TableView tableView;

    public EndNavAction(final TableView tableView) {
      this.tableView = tableView;
    }

    public void actionPerformed(ActionEvent e) {
      int selRow = tableView.keysTb.getSelectedRow();
      if (selRow >= 0) {
        tableView.resTb.requestFocus();
        tableView.resTb.getSelectionModel().setSelectionInterval(selRow, selRow);
        int lastCol = tableView.resTb.getColumnCount();
        tableView.resTb.getColumnModel().getSelectionModel().setSelectionInterval(lastCol - 1, lastCol - 1);
      }
    }

  }

  /**
   * Enter first commits whichever table is editing; with no edit active it runs the toolbar
   * insert-row action, inserting after the selected resTb row when there is one, otherwise running
   * the action with a null event.
   */
  private static class EnterAction extends AbstractAction {
    private final TableView tableView;

    public EnterAction(final TableView tableView) {
      this.tableView = tableView;
    }

    public void actionPerformed(ActionEvent e) {
      if (tableView.resTb.isEditing()) {
        tableView.resTb.getCellEditor().stopCellEditing();
      } else if (tableView.keysTb.isEditing()) {
        tableView.keysTb.getCellEditor().stopCellEditing();
      } else {
        InsertAction ea = (InsertAction) tableView.frame.getToolbarManager().getActionMap().get("action.insertRow");
        if (tableView.resTb.getSelectedRow() != -1) {
          ea.insertNext();
        } else {
          ea.actionPerformed(null);
        }
      }
    }

  }

  /**
   * Bound to resTb's first-column key: jumps to the key cell of the same row instead of column 0
   * of resTb.
   */
  private static class HomeNavAction extends AbstractAction {
    private final TableView tableView;

    public HomeNavAction(final TableView tableView) {
      this.tableView = tableView;
    }

    public void actionPerformed(ActionEvent e) {
      int selRow = tableView.resTb.getSelectedRow();
      if (selRow >= 0) {
        tableView.keysTb.requestFocus();
        tableView.keysTb.getSelectionModel().setSelectionInterval(selRow, selRow);
      }
    }

  }

  /**
   * Wraps resTb's own left-arrow action: only at view column 0 does it leave resTb for the key
   * cell of the same row; elsewhere the original action moves one column left.
   */
  private static class LeftNavAction extends AbstractAction {
    private Action source;
    private final TableView tableView;

    public LeftNavAction(final TableView tableView, Action source) {
      this.tableView = tableView;
      this.source = source;
    }

    public void actionPerformed(java.awt.event.ActionEvent e) {
      if (tableView.resTb.getSelectedColumn() == 0) {
        int selRow = tableView.resTb.getSelectedRow();
        tableView.keysTb.requestFocus();
        tableView.keysTb.getSelectionModel().setSelectionInterval(selRow, selRow);
      } else {
        source.actionPerformed(e);
      }
    }

  }

  /**
   * Right arrow in keysTb goes to view column 0 of resTb in the same row, since keysTb has no
   * second column.
   */
  private static class RightNavAction extends AbstractAction {
    private final TableView tableView;

    public RightNavAction(final TableView tableView) {
      this.tableView = tableView;
    }

    public void actionPerformed(ActionEvent e) {
      int selRow = tableView.keysTb.getSelectedRow();
      tableView.resTb.requestFocus();
      tableView.resTb.getSelectionModel().setSelectionInterval(selRow, selRow);
      tableView.resTb.setColumnSelectionInterval(0, 0);
    }

  }

  /**
   * Shift-Tab in resTb behaves normally except at view column 0, where the edit is committed first
   * so the value isn't lost when focus leaves, then the key cell of the same row is selected and
   * scrolled into view.
   */
  private static class ResShiftTabNavAction extends AbstractAction {
    private Action src;
    private final TableView tableView;

    public ResShiftTabNavAction(final TableView tableView, Action src) {
      this.tableView = tableView;
      this.src = src;
    }

    public void actionPerformed(java.awt.event.ActionEvent e) {
      if (tableView.resTb.getSelectedColumn() != 0) {
        src.actionPerformed(e);
      } else {
        if (tableView.resTb.isEditing()) {
          tableView.resTb.getCellEditor(tableView.resTb.getEditingRow(), tableView.resTb.getEditingColumn()).stopCellEditing();
        }
        int selRow = tableView.resTb.getSelectedRow();
        tableView.keysTb.requestFocus();
        tableView.keysTb.getSelectionModel().setSelectionInterval(selRow, selRow);
        tableView.keysTb.setColumnSelectionInterval(0, 0);
        tableView.keysTb.scrollRectToVisible(tableView.keysTb.getCellRect(selRow, 0, true));
      }
    }

  }

  /**
   * Shift-Tab from a key cell goes to the last resTb column of the previous row, wrapping from row
   * 0 to the last row. Example: with 10 rows, row 0 goes to row 9, row 4 goes to row 3.
   */
  private static class KeyShiftTabNavAction extends AbstractAction {
    private final TableView tableView;

    public KeyShiftTabNavAction(final TableView tableView) {
      this.tableView = tableView;
    }

    public void actionPerformed(ActionEvent e) {
      if (tableView.keysTb.isEditing()) {
        tableView.keysTb.getCellEditor(tableView.keysTb.getEditingRow(), tableView.keysTb.getEditingColumn()).stopCellEditing();
      }
      int selRow = tableView.keysTb.getSelectedRow();
      selRow--;
      if (selRow < 0) {
        selRow = tableView.keysTb.getRowCount() - 1;
      }
      int col = tableView.resTb.getColumnCount() - 1;
      tableView.resTb.requestFocus();
      tableView.resTb.getSelectionModel().setSelectionInterval(selRow, selRow);
      tableView.resTb.setColumnSelectionInterval(col, col);
      tableView.keysTb.scrollRectToVisible(tableView.keysTb.getCellRect(selRow, col, true));
    }

  }

  /**
   * Tab in resTb moves normally except at the last view column, where the edit is committed and
   * focus goes to the key cell of the next row, wrapping by modulo. Example: with 10 rows, row 9
   * gives (9 + 1) % 10 = 0.
   */
  private static class ResTabNavAction extends AbstractAction {
    private Action src;
    private final TableView tableView;

    public ResTabNavAction(final TableView tableView, Action src) {
      this.tableView = tableView;
      this.src = src;
    }

    public void actionPerformed(java.awt.event.ActionEvent e) {
      if (tableView.resTb.getSelectedColumn() != tableView.resTb.getColumnCount() - 1) {
        src.actionPerformed(e);
      } else {
        if (tableView.resTb.isEditing()) {
          tableView.resTb.getCellEditor(tableView.resTb.getEditingRow(), tableView.resTb.getEditingColumn()).stopCellEditing();
        }
        int selRow = tableView.resTb.getSelectedRow();
        selRow = (selRow + 1) % tableView.keysTb.getRowCount();
        tableView.keysTb.requestFocus();
        tableView.keysTb.getSelectionModel().setSelectionInterval(selRow, selRow);
        tableView.keysTb.setColumnSelectionInterval(0, 0);
        tableView.keysTb.scrollRectToVisible(tableView.keysTb.getCellRect(selRow, 0, true));
      }
    }

  }

  /**
   * Tab from a key cell commits any key edit, then moves to view column 0 of resTb in the same
   * row.
   */
  private static class KeyTabNavAction extends AbstractAction {
    private final TableView tableView;

    public KeyTabNavAction(final TableView tableView) {
      this.tableView = tableView;
    }

    public void actionPerformed(ActionEvent e) {
      if (tableView.keysTb.isEditing()) {
        tableView.keysTb.getCellEditor(tableView.keysTb.getEditingRow(), tableView.keysTb.getEditingColumn()).stopCellEditing();
      }
      int selRow = tableView.keysTb.getSelectedRow();
      tableView.resTb.requestFocus();
      tableView.resTb.getSelectionModel().setSelectionInterval(selRow, selRow);
      tableView.resTb.setColumnSelectionInterval(0, 0);
      tableView.keysTb.scrollRectToVisible(tableView.keysTb.getCellRect(selRow, 0, true));
    }

  }

  /**
   * Names under which actions sit in the tables' ActionMaps; putting an action under a name that
   * the table UI's input map already uses replaces what that keystroke does, while the other names
   * are bound to keystrokes in initActions.
   */
  private static interface TableKeys {
    public static final String ENTER_KEY = "selectNextRowCell";
    public static final String RIGHT_KEY = "selectNextColumn";
    public static final String LEFT_KEY = "selectPreviousColumn";
    public static final String COPY_KEY = "copy";
    public static final String CUT_KEY = "cut";
    public static final String PASTE_KEY = "paste";
    public static final String DELETE_KEY = "delete";
    public static final String HOME_KEY = "selectFirstColumn";
    public static final String END_KEY = "selectLastColumn";
    public static final String TAB_KEY = "selectNextColumnCell";
    public static final String SHIFT_TAB_KEY = "selectPreviousColumnCell";
    public static final String EDIT_KEY = "startEditing";
    public static final String UNDO = "undo";
    public static final String REDO = "redo";
  }

  /**
   * Each wrapped default action is read from the map before its replacement is stored (for Tab and
   * Shift-Tab the read happens inside the put call's argument), so the wrapper delegates to the
   * original and not to itself.
   */
  public void initActions() {
    ToolBarManager tbm = frame.getToolbarManager();
    Action origLeft = resTb.getActionMap().get(TableKeys.LEFT_KEY);
    LeftNavAction actionLeft = new LeftNavAction(this, origLeft);
    resTb.getActionMap().put(TableKeys.LEFT_KEY, actionLeft);
    resTb.getActionMap().put(TableKeys.ENTER_KEY, new EnterAction(this));
    resTb.getActionMap().put(TableKeys.COPY_KEY, tbm.getActionMap().get("action.copy"));
    resTb.getActionMap().put(TableKeys.CUT_KEY, tbm.getActionMap().get("action.cut"));
    resTb.getActionMap().put(TableKeys.PASTE_KEY, tbm.getActionMap().get("action.paste"));
    resTb.getActionMap().put(TableKeys.HOME_KEY, new HomeNavAction(this));
    resTb.getActionMap().put(TableKeys.TAB_KEY,
      new ResTabNavAction(this, resTb.getActionMap().get(TableKeys.TAB_KEY)));
    resTb.getActionMap().put(TableKeys.SHIFT_TAB_KEY,
      new ResShiftTabNavAction(this, resTb.getActionMap().get(TableKeys.SHIFT_TAB_KEY)));
    // The edit, undo and redo keystrokes come from the toolbar actions' accelerators and are bound
    // only when one is set.
    KeyStroke ksE = (KeyStroke) tbm.getActionMap().get("action.edit").getValue(Action.ACCELERATOR_KEY);
    if (ksE != null) {
      resTb.getInputMap().put(ksE, TableKeys.EDIT_KEY);
      resTb.getActionMap().put(TableKeys.EDIT_KEY, tbm.getActionMap().get("action.edit"));
      keysTb.getInputMap().put(ksE, TableKeys.EDIT_KEY);
      keysTb.getActionMap().put(TableKeys.EDIT_KEY, tbm.getActionMap().get("action.edit"));
    }
    keysTb.getActionMap().put(TableKeys.TAB_KEY, new KeyTabNavAction(this));
    keysTb.getActionMap().put(TableKeys.SHIFT_TAB_KEY, new KeyShiftTabNavAction(this));
    keysTb.getActionMap().put(TableKeys.RIGHT_KEY, new RightNavAction(this));
    keysTb.getActionMap().put(TableKeys.ENTER_KEY, new EnterAction(this));
    keysTb.getActionMap().put(TableKeys.COPY_KEY, tbm.getActionMap().get("action.copy"));
    keysTb.getActionMap().put(TableKeys.CUT_KEY, tbm.getActionMap().get("action.cut"));
    keysTb.getActionMap().put(TableKeys.PASTE_KEY, tbm.getActionMap().get("action.paste"));
    // Delete, with no modifiers, runs the toolbar delete action in both tables.
    KeyStroke delete = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
    resTb.getInputMap().put(delete, TableKeys.DELETE_KEY);
    resTb.getActionMap().put(TableKeys.DELETE_KEY, tbm.getActionMap().get("action.delete"));
    keysTb.getInputMap().put(delete, TableKeys.DELETE_KEY);
    keysTb.getActionMap().put(TableKeys.DELETE_KEY, tbm.getActionMap().get("action.delete"));
    keysTb.getActionMap().put(TableKeys.END_KEY, new EndNavAction(this));
    KeyStroke undoKS = (KeyStroke) tbm.getActionMap().get("action.undo").getValue(Action.ACCELERATOR_KEY);
    if (undoKS != null) {
      resTb.getInputMap().put(undoKS, TableKeys.UNDO);
      keysTb.getInputMap().put(undoKS, TableKeys.UNDO);
      resTb.getActionMap().put(TableKeys.UNDO, tbm.getActionMap().get("action.undo"));
      keysTb.getActionMap().put(TableKeys.UNDO, tbm.getActionMap().get("action.undo"));
    }
    KeyStroke redoKS = (KeyStroke) tbm.getActionMap().get("action.redo").getValue(Action.ACCELERATOR_KEY);
    if (redoKS != null) {
      resTb.getInputMap().put(redoKS, TableKeys.REDO);
      keysTb.getInputMap().put(redoKS, TableKeys.REDO);
      resTb.getActionMap().put(TableKeys.REDO, tbm.getActionMap().get("action.redo"));
      keysTb.getActionMap().put(TableKeys.REDO, tbm.getActionMap().get("action.redo"));
    }
  }


  /**
   * Discards any edit in progress in either table without writing the value back.
   */
  public void cancelEditing() {
    if (keysTb.isEditing()) {
      keysTb.getCellEditor().cancelCellEditing();
    }
    if (resTb.isEditing()) {
      resTb.getCellEditor().cancelCellEditing();
    }
  }


  /**
   * Rebuilds both column models from scratch and clears the spell cache, since its entries refer
   * to the old columns. resTb always gets the value column (model 1, no header) followed by one
   * column per requested locale known to the model.
   */
  public void initColumns(List newDis) {
    spellMistakes.reset();
    ResourceModel model = frame.getModel();
    DefaultTableColumnModel cmk = new DefaultTableColumnModel();
    DefaultTableColumnModel cms = new DefaultTableColumnModel();
    // The header text is fetched again on every getHeaderValue call, so it follows the current
    // resource texts rather than the value stored just below.
    TableColumn clk = new PreferredWidthColumn(this, 0) {
      public Object getHeaderValue() {
        return JPRManagerLauncher.getResourceData().getText("main.tc.keys");
      }
    };
    clk.setHeaderValue(JPRManagerLauncher.getResourceData().getText("main.tc.keys"));
    cmk.addColumn(clk);
    clk.setCellRenderer(columnRenderer);
    clk.setCellEditor(keyEditor);
    TableColumn cl = new TableColumn(1);
    cl.setHeaderValue(null);
    cl.setCellRenderer(columnRenderer);
    cl.setCellEditor(editor);
    cms.addColumn(cl);
    if (model != null) {
      List mll = model.getLocales();
      for (int i = 0; i < newDis.size(); i++) {
        addDisplayColumn(cms, mll, (Locale) newDis.get(i));
      }
    }
    cms.setColumnSelectionAllowed(true);
    keysTb.setColumnModel(cmk);
    resTb.setColumnModel(cms);
    resizeToFit(cmk.getColumn(0));
    // During construction resTb has no parent yet, so this block runs only on later calls, once
    // the scroll pane exists.
    if (resTb.getParent() != null) {
      keysTb.invalidate();
      keysTb.validate();
      // Layout is forced first so the viewport width used below is current.
      JScrollPane scroll = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, resTb);
      scroll.invalidate();
      scroll.doLayout();
      scroll.validate();
      // Each column gets the viewport width split evenly, but at least 150 px. Example: a 900 px
      // viewport with 3 columns gives 300 each; with 8 columns 900 / 8 = 112, raised to 150, and
      // resTb scrolls horizontally.
      int rw = Math.max(150, scroll.getViewport().getWidth() / cms.getColumnCount());
      for (int i = 0; i < cms.getColumnCount(); i++) {
        cms.getColumn(i).setPreferredWidth(rw);
      }
    }
  }

  /**
   * A locale missing from the model's list is skipped without a column; otherwise its model index
   * is 2 plus its list position, and the Locale itself is the header value.
   */
  public void addDisplayColumn(DefaultTableColumnModel cm, List mll, Locale l) {
    int modelIdx = mll.indexOf(l);
    if (modelIdx >= 0) {
      TableColumn col = new TableColumn(2 + modelIdx);
      col.setHeaderValue(l);
      col.setCellRenderer(columnRenderer);
      col.setCellEditor(editor);
      cm.addColumn(col);
    }
  }


  /**
   * Returns view rows from resTb when it has a selection, otherwise from keysTb; the selection
   * handler normally leaves only one of them selected.
   */
  private int[] getSelectedRows() {
    int[] rows = resTb.getSelectedRows();
    if (rows == null || rows.length == 0) {
      rows = keysTb.getSelectedRows();
    }
    return rows;
  }


  /**
   * The copy, cut, delete, paste and insert-row toolbar actions are enabled only while either
   * table has a selected row.
   */
  final void enableEditActionsIfSomethingSelected() {
    boolean enable = keysTb.getSelectedRowCount() > 0 || resTb.getSelectedRowCount() > 0;
    ToolBarManager tbm = frame.getToolbarManager();
    tbm.getActionMap().get("action.copy").setEnabled(enable);
    tbm.getActionMap().get("action.cut").setEnabled(enable);
    tbm.getActionMap().get("action.delete").setEnabled(enable);
    tbm.getActionMap().get("action.paste").setEnabled(enable);
    tbm.getActionMap().get("action.insertRow").setEnabled(enable);
  }

  /**
   * Keeps selection exclusive between the two tables and tracks description rows. A description
   * row renders as selected when either table selects it, so those rows are repainted when picked
   * and again on the next selection change, through selDescRows.
   */
  static class MyEventHandler extends MouseAdapter implements ListSelectionListener {
    private ArrayList selDescRows;
    final TableView tableView;

    private MyEventHandler(final TableView tableView) {
      this.tableView = tableView;
      selDescRows = new ArrayList();
    }

    public void valueChanged(ListSelectionEvent e) {
      // Repaints the description rows highlighted by the previous change so their selection colour
      // goes away before the new state is drawn.
      for (int i = 0; i < selDescRows.size(); i++) {
        int viewRow = ((Integer) selDescRows.get(i)).intValue();
        tableView.tableModel.fireTableRowsUpdated(viewRow, viewRow);
      }
      selDescRows.clear();
      if (e.getSource() == tableView.keysTb.getSelectionModel()) {
        if (tableView.keysTb.getSelectedRowCount() > 0) {
          // The handler is removed from the other table's selection model before clearing it, so
          // clearSelection doesn't re-enter valueChanged and wipe the selection just made.
          tableView.resTb.getSelectionModel().removeListSelectionListener(this);
          try {
            tableView.resTb.getSelectionModel().clearSelection();
            int[] rows = tableView.keysTb.getSelectedRows();
            for (int i = 0; i < rows.length; i++) {
              if (tableView.frame.isDescriptionRow(rows[i])) {
                selDescRows.add(new Integer(rows[i]));
                tableView.tableModel.fireTableRowsUpdated(rows[i], rows[i]);
              }
            }
          } finally {
            // The finally block posts a task holding this handler to the event queue, so that step
            // runs even if the loop throws, and only after the current event is done.
            SwingUtilities.invokeLater(new ResTbSelectionTask(MyEventHandler.this));
          }
        }
      } else if (e.getSource() == tableView.resTb.getSelectionModel()) {
        if (tableView.resTb.getSelectedRowCount() > 0) {
          tableView.keysTb.getSelectionModel().removeListSelectionListener(this);
          try {
            tableView.keysTb.getSelectionModel().clearSelection();
            int[] rows = tableView.resTb.getSelectedRows();
            for (int i = 0; i < rows.length; i++) {
              if (tableView.frame.isDescriptionRow(rows[i])) {
                selDescRows.add(new Integer(rows[i]));
                tableView.tableModel.fireTableRowsUpdated(rows[i], rows[i]);
              }
            }
          } finally {
            SwingUtilities.invokeLater(new KeysTbSelectionTask(MyEventHandler.this));
          }
        }
      }
      tableView.enableEditActionsIfSomethingSelected();
    }


    public void mousePressed(MouseEvent e) {
      mouse(e);
    }


    public void mouseReleased(MouseEvent e) {
      mouse(e);
    }


    public void mouseClicked(MouseEvent e) {
      mouse(e);
    }


    /**
     * Press, release and click all come here because which of them is the popup trigger depends on
     * the platform. The menu is rebuilt each time from the current selection.
     */
    private void mouse(MouseEvent e) {
      if (!e.isPopupTrigger()) {
        return;
      }
      JPopupMenu menu = new JPopupMenu();
      ToolBarManager tbm = tableView.frame.getToolbarManager();
      menu.add(tbm.getActionMap().get("action.edit"));
      // "Edit with" appears only when a resTb cell is selected; each entry names a configured
      // editor for that cell.
      if (tableView.resTb.getSelectedColumn() >= 0 && tableView.resTb.getSelectedRow() >= 0) {
        JMenu submenu = new JMenu(JPRManagerLauncher.getResourceData().getText("main.editWith"));
        for (ListIterator it = tableView.frame.getCellEditConfManager().getEditors().listIterator(); it.hasNext(); ) {
          final CellEditorConfigManager.CellEditorData ced = (CellEditorConfigManager.CellEditorData) it.next();
          submenu.add(new AbstractAction(ced.getName()) {
              public void actionPerformed(ActionEvent e) {
                tableView.editorChosen = ced;
                tableView.resTb.editCellAt(tableView.resTb.getSelectedRow(), tableView.resTb.getSelectedColumn());
                // editorChosen is cleared again here because, when the cell is not editable,
                // editCellAt never reaches the editor that would consume it.
                tableView.editorChosen = null;
              }
            });
        }
        menu.add(submenu);
      }
      menu.addSeparator();
      menu.add(tbm.getActionMap().get("action.copy"));
      menu.add(tbm.getActionMap().get("action.cut"));
      menu.add(tbm.getActionMap().get("action.paste"));
      // View rows; the compute methods turn them into key strings, via model rows for the bookmark
      // checks.
      int[] rows = tableView.getSelectedRows();
      java.util.List spellerKeys = computeSpellCheckRows(rows);
      java.util.List htmlConvKeys = computeHtmlConvRows(rows);
      if (spellerKeys.size() > 0 || htmlConvKeys.size() > 0) {
        menu.addSeparator();
      }
      if (spellerKeys.size() > 0) {
        menu.add(new SpellCheckerKeyDisablerAction(tableView, JPRManagerLauncher.getResourceData().getText("main.action.spellCheck.disSel"), spellerKeys));
      }
      if (htmlConvKeys.size() > 0) {
        menu.add(new HtmlConvKeyDisablerAction(tableView, JPRManagerLauncher.getResourceData().getText("main.action.htmlConv.disSel"), htmlConvKeys));
      }
      menu.addSeparator();
      java.util.List nbKeys = computeKeyBasedNoBookmarkRows(rows);
      BookmarkKeyAddAction keyBmAdd = new BookmarkKeyAddAction(tableView.frame, nbKeys);
      keyBmAdd.setEnabled(nbKeys.size() > 0);
      menu.add(keyBmAdd);
      java.util.List bKeys = computeKeyBasedBookmarkRows(rows);
      BookmarkKeyRemoveAction keyBmRem = new BookmarkKeyRemoveAction(tableView.frame, bKeys);
      keyBmRem.setEnabled(bKeys.size() > 0);
      menu.add(keyBmRem);
      menu.addSeparator();
      JMenu transMenu = new JMenu(JPRManagerLauncher.getResourceData().getText("main.menu.translateWith"));
      Translator[] trs = tableView.frame.getTranslatorManager().getTranslators();
      for (int i = 0; i < trs.length; i++) {
        TranslateAction trans = new TranslateAction(tableView.frame, trs[i]);
        // Each translator action gets the current resTb row and column selection as view indices.
        trans.setSelection(tableView.resTb.getSelectedRows(), tableView.resTb.getSelectedColumns());
        transMenu.add(trans);
      }
      menu.add(transMenu);
      menu.show(e.getComponent(), e.getX(), e.getY());
    }

    /**
     * Keys of the selected rows that the spell checker would check; empty when nothing is selected
     * or the checker is off, which hides the menu entry.
     */
    private java.util.List computeSpellCheckRows(int[] rows) {
      SpellCheckManager scm = tableView.frame.getSpellChecker();
      if (rows == null ||
        rows.length == 0 || !scm.isEnabled()) {
        return Collections.EMPTY_LIST;
      }
      ArrayList arl = new ArrayList();
      for (int i = 0; i < rows.length; i++) {
        String key = (String) tableView.keysTb.getValueAt(rows[i], 0);
        if (scm.matchesCriteria(key)) {
          arl.add(key);
        }
      }
      return arl;
    }

    /**
     * Bookmarks are looked up by model row, so each view row is converted first; a filtered view
     * would otherwise test the wrong rows.
     */
    private java.util.List computeKeyBasedBookmarkRows(int[] rows) {
      if (rows == null || rows.length == 0) {
        return Collections.EMPTY_LIST;
      }
      ArrayList arl = new ArrayList();
      for (int i = 0; i < rows.length; i++) {
        int mRow = tableView.tableModel.getModelRowForIndex(rows[i]);
        if (tableView.bookmarkPn.isBookmarked(mRow, BookmarkModel.KEY_BASED_BOOKMARKS)) {
          arl.add((String) tableView.keysTb.getValueAt(rows[i], 0));
        }
      }
      return arl;
    }

    private java.util.List computeKeyBasedNoBookmarkRows(int[] rows) {
      if (rows == null || rows.length == 0) {
        return Collections.EMPTY_LIST;
      }
      ArrayList arl = new ArrayList();
      for (int i = 0; i < rows.length; i++) {
        int mRow = tableView.tableModel.getModelRowForIndex(rows[i]);
        if (!tableView.bookmarkPn.isBookmarked(mRow, new String[]{"keyListBm"})) {
          arl.add((String) tableView.keysTb.getValueAt(rows[i], 0));
        }
      }
      return arl;
    }

    /**
     * Same selection logic as the spell-check list, using the HTML converter's enabled flag and
     * key criteria.
     */
    private java.util.List computeHtmlConvRows(int[] rows) {
      HtmlConverterManager hcm = tableView.frame.getHtmlConverter();
      if (rows == null ||
        rows.length == 0 || !hcm.isEnabled()) {
        return Collections.EMPTY_LIST;
      }
      ArrayList arl = new ArrayList();
      for (int i = 0; i < rows.length; i++) {
        String key = (String) tableView.keysTb.getValueAt(rows[i], 0);
        if (hcm.matchesCriteria(key)) {
          arl.add(key);
        }
      }
      return arl;
    }
  }


  /**
   * Excludes the chosen keys from spell checking by adding one literal pattern per key to the
   * checker's no-match list, then repaints keysTb so their markers change.
   */
  private static class SpellCheckerKeyDisablerAction extends AbstractAction {
    private java.util.List toDisable;
    private final TableView tableView;

    public SpellCheckerKeyDisablerAction(final TableView tableView, String text, java.util.List toDisable) {
      super(text);
      this.tableView = tableView;
      this.toDisable = toDisable;
    }

    public void actionPerformed(ActionEvent e) {
      ArrayList noKeys = new ArrayList(Arrays.asList(tableView.frame.getSpellChecker().getNoMatchPatterns()));
      for (int i = 0; i < toDisable.size(); i++) {
        // Each key is quoted, so characters such as '.' match only themselves. The list is saved
        // to preferences straight away.
        noKeys.add(Pattern.compile(Pattern.quote((String) toDisable.get(i))));
      }
      tableView.frame.getSpellChecker().setNoMatchPatterns((Pattern[]) noKeys.toArray(new Pattern[noKeys.size()]));
      PreferencesAction.saveSpellCheckerConfiguration(tableView.frame.getSpellChecker());
      tableView.keysTb.repaint();
    }

  }

  /**
   * Same as the spell-check disabler, but for the HTML converter's no-match list and its saved
   * configuration.
   */
  private static class HtmlConvKeyDisablerAction extends AbstractAction {
    private java.util.List toDisable;
    private final TableView tableView;

    public HtmlConvKeyDisablerAction(final TableView tableView, String text, java.util.List toDisable) {
      super(text);
      this.tableView = tableView;
      this.toDisable = toDisable;
    }

    public void actionPerformed(ActionEvent e) {
      ArrayList noKeys = new ArrayList(Arrays.asList(tableView.frame.getHtmlConverter().getNoMatchPatterns()));
      for (int i = 0; i < toDisable.size(); i++) {
        noKeys.add(Pattern.compile(Pattern.quote((String) toDisable.get(i))));
      }
      tableView.frame.getHtmlConverter().setNoMatchPatterns((Pattern[]) noKeys.toArray(new Pattern[noKeys.size()]));
      PreferencesAction.saveHtmlConverterConfiguration(tableView.frame.getHtmlConverter());
      tableView.keysTb.repaint();
    }

  }


  /**
   * Tip manager that accounts for the marker inset in key cells and shows no tips on description
   * rows.
   */
  private static class MyTableCellTipManager extends TableCellTipManager {
    private JTable table;
    private final TableView tableView;

    public MyTableCellTipManager(final TableView tableView, JTable table) {
      super(table);
      this.tableView = tableView;
      this.table = table;
    }

    /**
     * For key cells the width is reduced by KEYS_MARGIN before the base check. When a tip is shown
     * it takes the font the renderer gives that cell, so per-line fonts carry over.
     */
    protected boolean shouldShowTip(Rectangle cellRect, int rowIdx, int colIdx, Rectangle visibleRect, JComponent tip) {
      Rectangle rect = new Rectangle(cellRect);
      if (table == tableView.keysTb) {
        rect.width -= KEYS_MARGIN;
      }
      boolean should = !tableView.frame.isDescriptionRow(rowIdx) && super.shouldShowTip(rect, rowIdx, colIdx, visibleRect, tip);
      if (should) {
        java.awt.Component comp = tableView.resTb.getCellRenderer(rowIdx, colIdx).
          getTableCellRendererComponent(tableView.resTb, tableView.resTb.getValueAt(rowIdx, colIdx), false, false, rowIdx, colIdx);
        tip.setFont(comp.getFont());
      }
      return should;
    }

    /**
     * Key-cell tips are moved right by the same margin so they sit over the text, not the markers.
     */
    protected Point getTipLocation(JLayeredPane pane, Rectangle cellRect, MouseEvent e, JComponent tip) {
      Point p = super.getTipLocation(pane, cellRect, e, tip);
      if (table == tableView.keysTb) {
        p.x += KEYS_MARGIN;
      }
      return p;
    }
  }

  /**
   * Table UI that paints only the rows crossing the clip, and gives a description row a single
   * cell.
   */
  private static class DescriptionRowTableUI extends BasicTableUI {
    private final TableView tableView;

    private DescriptionRowTableUI(final TableView tableView) {
      this.tableView = tableView;
    }

    public void paint(Graphics g, JComponent c) {
      Rectangle clip = g.getClipBounds();
      Point upperLeft = new Point(0, clip.y);
      Point lowerRight = new Point(0, clip.y + clip.height);
      // rowAtPoint returns -1 below the last row, so the upper end falls back to the last row.
      final int rsMin = table.rowAtPoint(upperLeft);
      int rsMax = table.rowAtPoint(lowerRight);
      if (rsMax < 0) {
        rsMax = table.getRowCount() - 1;
      }
      for (int i = rsMin; i <= rsMax; i++) {
        paintRow(i, g);
      }
    }


    /**
     * For a description row, the column-0 renderer is painted into the rectangle of the first
     * column that meets the clip, and the rest of that row's columns are skipped.
     */
    private void paintRow(int rsNow, Graphics g) {
      Rectangle clip = g.getClipBounds();
      for (int cesNow = 0; cesNow < table.getColumnCount(); cesNow++) {
        Rectangle cellRect = table.getCellRect(rsNow, cesNow, true);
        if (cellRect.intersects(clip)) {
          if (tableView.frame.isDescriptionRow(rsNow)) {
            paintCell(rsNow, 0, g, cellRect);
            return;
          }
          paintCell(rsNow, cesNow, g, cellRect);
        }
      }
    }

    private void paintCell(int rsNow, int cesNow, Graphics g, Rectangle cellRect) {
      // Each cell gets a grid-coloured outline, then the rectangle is inset by half the row and
      // column margins. The editing cell is handled by moving the live editor component into
      // place; every other cell is stamped by the renderer through rendererPane, which needs the
      // renderer as a child.
      int rspc = table.getRowMargin();
      int cspc = table.getColumnModel().getColumnMargin();
      Color c = g.getColor();
      g.setColor(table.getGridColor());
      g.drawRect(cellRect.x, cellRect.y, cellRect.width - 1, cellRect.height - 1);
      g.setColor(c);
      cellRect.setBounds(cellRect.x + cspc / 2, cellRect.y + rspc / 2, cellRect.width - cspc, cellRect.height - rspc);
      if (table.isEditing() && table.getEditingRow() == rsNow &&
        table.getEditingColumn() == cesNow) {
        Component component = table.getEditorComponent();
        component.setBounds(cellRect);
        component.validate();
      } else {
        TableCellRenderer renderer = table.getCellRenderer(rsNow, cesNow);
        Component component = table.prepareRenderer(renderer, rsNow, cesNow);
        if (component.getParent() == null) {
          rendererPane.add(component);
        }
        rendererPane.paintComponent(g, component, table,
          cellRect.x, cellRect.y, cellRect.width, cellRect.height, true);
      }
    }
  }

  /**
   * Double-click within MARGIN px of a header edge fits a column to its content. Example: for a
   * column spanning x 100 to 250, a click at 247 fits that column, and a click at 103 fits the
   * column to its left.
   */
  private static class HeaderEventHandler extends MouseAdapter {
    private JPopupMenu menu;
    private static final int MARGIN = 5;
    private final TableView tableView;

    private HeaderEventHandler(final TableView tableView) {
      this.tableView = tableView;
      menu = new JPopupMenu();
    }

    public void mouseClicked(MouseEvent e) {
      if (e.getClickCount() == 2) {
        JTableHeader head = (JTableHeader) e.getComponent();
        TableColumnModel cmodel = head.getColumnModel();
        int cidx = cmodel.getColumnIndexAtX(e.getX());
        Rectangle r = head.getHeaderRect(cidx);
        int right = r.x + r.width;
        if (e.getX() <= right && e.getX() >= right - MARGIN) {
          tableView.resizeToFit(cmodel.getColumn(cidx));
        } else if (cidx > 0 && e.getX() <= r.x + MARGIN && e.getX() >= r.x) {
          tableView.resizeToFit(cmodel.getColumn(cidx - 1));
        }
      } else {
        mouse(e);
      }
    }


    public void mousePressed(MouseEvent e) {
      mouse(e);
    }


    public void mouseReleased(MouseEvent e) {
      mouse(e);
    }


    /**
     * Popup for a header column: resize for any column; in resTb, non-value columns also get hide
     * and delete-locale entries, and every resTb column gets a translate submenu targeting that
     * whole column.
     */
    private void mouse(MouseEvent e) {
      if (!e.isPopupTrigger()) {
        return;
      }
      ResourceModel model = tableView.frame.getModel();
      menu.removeAll();
      JTableHeader head = (JTableHeader) e.getComponent();
      int column = head.columnAtPoint(e.getPoint());
      if (column == -1) {
        return;
      }

      TableColumn tcolumn = head.getColumnModel().getColumn(column);
      menu.add(new ResizeColumnAction(tableView, tcolumn));
      if (head.getTable() != tableView.keysTb) {
        // Model column 1 is the default value column, which has no locale, so it can be neither
        // hidden nor deleted; any other model index m maps to locale m - 2.
        if (tcolumn.getModelIndex() != 1) {
          menu.add(new HideColumnAction(tableView, column));
          Locale loc = (Locale) model.getLocales().get(tcolumn.getModelIndex() - 2);
          menu.add(new DeleteLocaleAction(tableView.frame, loc));
        }
        menu.addSeparator();
        JMenu transMenu = new JMenu(JPRManagerLauncher.getResourceData().getText("main.menu.translateWith"));
        Translator[] trs = tableView.frame.getTranslatorManager().getTranslators();
        for (int i = 0; i < trs.length; i++) {
          TranslateAction trans = new TranslateAction(tableView.frame, trs[i]);
          trans.setSelection(null, new int[]{column});
          transMenu.add(trans);
        }
        menu.add(transMenu);
      }
      menu.show(head, e.getX(), e.getY());
    }
  }

  private static class ResizeColumnAction extends AbstractAction {
    private TableColumn column;
    private final TableView tableView;

    public ResizeColumnAction(final TableView tableView, TableColumn column) {
      super(JPRManagerLauncher.getResourceData().getText("action.resizeColumn"));
      this.tableView = tableView;
      this.column = column;
    }

    public void actionPerformed(ActionEvent e) {
      tableView.resizeToFit(column);
    }

  }

  /**
   * Removes the view column from resTb's column model only; the model data is kept. The index is
   * the one captured when the popup was built.
   */
  private static class HideColumnAction extends AbstractAction {
    private int column;
    private final TableView tableView;

    public HideColumnAction(final TableView tableView, int column) {
      super(JPRManagerLauncher.getResourceData().getText("action.hideColumn"));
      this.tableView = tableView;
      this.column = column;
    }


    public void actionPerformed(ActionEvent e) {
      int modelColumn = tableView.resTb.convertColumnIndexToModel(column);
      tableView.resTb.getColumnModel().removeColumn(tableView.resTb.getColumnModel().getColumn(column));
      // Spell cache entries are stored by model column, so the model index is computed before the
      // column disappears.
      tableView.spellMistakes.columnRemoved(modelColumn);
    }

  }


  /**
   * JTextArea used as a rubber-stamp renderer: each paint reconfigures the single instance, and
   * the repaint, revalidate, validate and boolean property-change overrides do nothing, so the
   * many setText and setFont calls per cell don't queue work.
   */
  static class MyCellRenderer extends JTextArea implements TableCellRenderer {
    private ArrayList spellHighlights;
    private ArrayList htmlHighlights;
    private boolean focused;
    private boolean hasDesc;
    private boolean isHtmler;
    private boolean isSpeller;
    private boolean isNoSpeller;
    private boolean isSpellerMistake;
    private Color[] bookmark;
    private Icon spellerImg;
    private Icon spellerMistakeImg;
    private Icon noSpellerImg;
    private Icon htmlerImg;
    private Border keysTbBorder;
    private Border resTbBorder;
    final TableView tableView;

    public MyCellRenderer(final TableView tableView) {
      this.tableView = tableView;
      spellHighlights = new ArrayList();
      htmlHighlights = new ArrayList();
      hasDesc = false;
      setOpaque(true);
      keysTbBorder = BorderFactory.createEmptyBorder(0, KEYS_MARGIN + 1, 2, 2);
      resTbBorder = BorderFactory.createEmptyBorder(0, 1, 2, 2);
      spellerImg = JPRManagerLauncher.getResourceData().getIcon("main.marker.spellCheck");
      spellerMistakeImg = JPRManagerLauncher.getResourceData().getIcon("main.marker.spellCheckMistake");
      noSpellerImg = JPRManagerLauncher.getResourceData().getIcon("main.marker.noSpellCheck");
      htmlerImg = JPRManagerLauncher.getResourceData().getIcon("main.marker.htmlConv");
    }


    /**
     * A focused cell gets a black frame; otherwise a cell with spell mistakes is framed in the
     * configured mistake colour.
     */
    protected void paintBorder(Graphics g) {
      if (focused) {
        g.setColor(Color.BLACK);
        g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
      } else if (spellHighlights.size() > 0) {
        g.setColor(tableView.frame.getLineSettingsManager().getSpellMistakeBorderColor());
        g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
      }
    }


    /**
     * When the text is wider than the cell, the offset at 12 px short of the right edge is found,
     * the text is cut there with "..." added, painted, and the full text restored. Example:
     * preferred width 302, cell width 200: the cut is at the offset under x 188.
     */
    protected void paintComponent(Graphics g) {
      int bestWidth = (int) getPreferredSize().getWidth() - 2;
      int currWidth = getWidth();
      int pointAt = -1;
      String text = null;
      if (currWidth < bestWidth) {
        // text does not fit: paint it cut off with an ellipsis, then restore it
        pointAt = getUI().viewToModel(this, new java.awt.Point(currWidth - 12, 1));
        text = getText();
        StringBuffer buf = new StringBuffer();
        buf.append(text.substring(0, pointAt));
        buf.append("...");
        setText(buf.toString());
      }
      super.paintComponent(g);
      if (text != null) {
        setText(text);
      }
      try {
        // spellHighlights hold inclusive start and end offsets; htmlHighlights hold a start offset
        // and a length, hence the end of x + y - 1.
        for (int i = 0; i < spellHighlights.size(); i++) {
          Point p = (Point) spellHighlights.get(i);
          ViewUtil.paintUnderline(g, this, p.x, p.y);
        }
      } catch (BadLocationException ble) {
        ble.printStackTrace();
      }
      try {
        for (int i = 0; i < htmlHighlights.size(); i++) {
          Point p = (Point) htmlHighlights.get(i);
          ViewUtil.paintAboveline(g, this, p.x, p.x + p.y - 1);
        }
      } catch (BadLocationException ble) {
        ble.printStackTrace();
      }
      if (hasDesc) {
        ViewUtil.paintDescriptionMarker(g);
      }
      // Spell-state icons share the top-left corner, and the renderer sets at most one of them per
      // cell; the HTML icon sits at the bottom-left.
      if (isSpeller) {
        spellerImg.paintIcon(this, g, 0, 0);
      }
      if (isNoSpeller) {
        noSpellerImg.paintIcon(this, g, 0, 0);
      }
      if (isSpellerMistake) {
        spellerMistakeImg.paintIcon(this, g, 0, 0);
      }
      if (isHtmler) {
        htmlerImg.paintIcon(this, g, 0, getHeight() - htmlerImg.getIconHeight());
      }
      if (bookmark != null && bookmark.length > 0) {
        paintBookmark(g, bookmark);
      }
    }

    /**
     * Draws a black pole at x 9 and one flag per colour, last colour first, each one pixel lower.
     * Example: three colours put flags at y 4, 3 and 2, the first colour on top.
     */
    private void paintBookmark(Graphics g, Color[] bookmark) {
      g.setColor(Color.BLACK);
      g.fillRect(9, 1, 2, 12);
      for (int i = bookmark.length - 1; i >= 0; i--) {
        g.setColor(bookmark[i]);
        g.fillRect(10, 2 + i, 4, 6);
        g.setColor(bookmark[i].darker());
        g.drawRect(10, 2 + i, 4, 6);
      }
    }


    /**
     * Rebuilds the whole renderer state for one cell: text, font, colours, markers, and spell
     * highlights found with the current locale. The spell outcome is stored in the mistake cache
     * before returning.
     */
    public Component getTableCellRendererComponent(JTable table,
      Object value, boolean isSelected,
      boolean focused, int row, int column) {
      // Bookmark colours are only shown in the key column, looked up by model row.
      bookmark = (table == tableView.keysTb && tableView.bookmarkPn != null && tableView.tableModel != null ?
        tableView.bookmarkPn.getBookmarkColors(tableView.tableModel.getModelRowForIndex(row)) : null);
      spellHighlights.clear();
      htmlHighlights.clear();
      ResourceModel model = tableView.frame.getModel();
      int modelRow = tableView.tableModel.getModelRowForIndex(row);
      String key = model.getKey(modelRow);
      boolean hasDesc = tableView.frame.isDescriptionResourceRow(modelRow);
      this.hasDesc = hasDesc;
      if (table == tableView.keysTb && !hasDesc) {
        setBorder(keysTbBorder);
      } else {
        setBorder(resTbBorder);
      }
      setFont(table.getFont());
      isSpeller = false;
      isNoSpeller = false;
      isSpellerMistake = false;
      isHtmler = false;
      // The key is read at the view row from keysTb, so this works for cells of either table.
      boolean matches = tableView.frame.getHtmlConverter().matchesCriteria((String) tableView.keysTb.getValueAt(row, 0));
      isHtmler = !hasDesc && matches && tableView.frame.getHtmlConverter().isEnabled() && table == tableView.keysTb;
      // A description row shows its key text and counts as selected or focused when either table
      // selects or anchors that row.
      if (hasDesc) {
        setText(key);
        isSelected = table.isRowSelected(row) ||
          (table == tableView.resTb ? tableView.keysTb : tableView.resTb).isRowSelected(row);
        focused = table.getSelectionModel().getAnchorSelectionIndex() == row && table.isFocusOwner() ||
          (table == tableView.resTb ? tableView.keysTb : tableView.resTb).getSelectionModel().getAnchorSelectionIndex() == row &&
          (table == tableView.resTb ? tableView.keysTb : tableView.resTb).isFocusOwner();
      } else if (value == null) {
        setText("");
      } else if (table == tableView.resTb && matches && tableView.frame.getHtmlConverter().isShowSpecialChars()) {
        HtmlConverterManager.ConversionInfo conv = tableView.frame.getHtmlConverter().reverseConvertFull((String) value);
        setText(conv.getResult());
        htmlHighlights.addAll(conv.getChangePoints());
      } else {
        setText((String) value);
      }
      LineSettingsManager lsm = tableView.frame.getLineSettingsManager();
      LineSettings settings = null;
      if (hasDesc) {
        settings = lsm.getDescriptionLineSettings();
      } else {
        // Line settings depend on the key plus every displayed resTb value in this row.
        String[] currKeys = new String[tableView.resTb.getColumnCount()];
        for (int i = 0; i < currKeys.length; i++) {
          currKeys[i] = (String) tableView.resTb.getValueAt(row, i);
        }
        settings = lsm.getLineSettings((String) tableView.keysTb.getValueAt(row, 0), currKeys);
      }
      setFont(settings.getFont() != null ? settings.getFont() : table.getFont());
      if (isSelected) {
        setBackground(table.getSelectionBackground());
        setForeground(table.getSelectionForeground());
      } else {
        Color bg = settings.getBackground();
        // Rows using the default background alternate: odd view rows such as row 3 get
        // DEFAULT_ODD_BG, even rows keep the default.
        if (LineSettingsManager.DEFAULT_BG.equals(bg) && row % 2 == 1) {
          bg = LineSettingsManager.DEFAULT_ODD_BG;
        }
        setBackground(bg);
        setForeground(settings.getForeground());
      }
      this.focused = focused;
      if (focused) {
        // Painting the focused cell is what reports the focus position to the frame.
        tableView.frame.focused(row, column);
      }
      SpellCheckManager sm = tableView.frame.getSpellChecker();
      boolean isSpellCheckable = sm.isEnabled() && sm.matchesCriteria(model.getKey(modelRow));
      // Key-column spell markers: the paused icon while scrolling, otherwise the OK icon unless
      // the cache holds a mistake for this row, which gives the mistake icon. The cache is filled
      // when resTb cells are painted.
      if (!hasDesc && isSpellCheckable && table == tableView.keysTb) {
        isNoSpeller = tableView.isScrolling();
        isSpeller = !isNoSpeller && !tableView.spellMistakes.hasSpellMistake(row);
        isSpellerMistake = !isNoSpeller && !isSpeller;
      }
      if (table == tableView.resTb) {
        // In resTb the hasDesc field is reused to mark a locale cell whose description is not
        // blank.
        int mIdx = tableView.resTb.getColumnModel().getColumn(column).getModelIndex();
        if (mIdx >= 2) {
          String desc = model.getDescription(modelRow, (Locale) model.getLocales().get(mIdx - 2));
          this.hasDesc = desc != null && desc.trim().length() > 0;
        } else {
          this.hasDesc = false;
        }
        // The value column is checked against the application's default language; locale columns
        // use their own locale.
        Locale l = Util.parseLocale(JPRManagerLauncher.getAppConf().getDefaultLanguage());
        if (mIdx > 1) {
          l = (Locale) model.getLocales().get(mIdx - 2);
        }
        if (!hasDesc && isSpellCheckable && !spellCheckDisabled && sm.isIndexed(l)) {
          try {
            WordTokenizer tokenizer = sm.getWordTokenizer(getText(), l);
            while (tokenizer.hasMoreWords()) {
              String word = tokenizer.nextWord();
              if (!sm.isGood(word, l)) {
                int pos = tokenizer.getWordPosition();
                // Stores the word's inclusive range. Example: "teh" found at offset 4 gives (4,
                // 6).
                spellHighlights.add(new Point(pos, pos + word.length() - 1));
              }
            }
          } catch (IOException ioe) {
            // A dictionary load failure turns the spell checker off so later cells skip checking,
            // and the message is deferred to the event queue instead of being shown in the middle
            // of painting.
            tableView.frame.getSpellChecker().setEnabled(false);
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                  JPRManagerLauncher.getMessageHandler().showMessage(tableView.frame, "mess.error.loadSpellDict", new Object[0], ioe);
                }
              });
          }
        }
      } else {
        this.hasDesc = false;
      }
      // Recorded by model column so that hiding a column can drop its entries; key cells always
      // record no mistake.
      tableView.spellMistakes.setSpellMistake(row, table.convertColumnIndexToModel(column), spellHighlights.size() != 0);
      return this;
    }


    public void repaint() {
    }


    public void revalidate() {
    }


    public void validate() {
    }


    public void repaint(long tm, int x, int y, int width, int height) {
    }


    public void repaint(java.awt.Rectangle r) {
    }


    public void firePropertyChange(String p, boolean oldValue, boolean newValue) {
    }


    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
      // Only the document change is passed on, because the text UI listens for it to rebuild its
      // views.
      if (propertyName == "document") {
        super.firePropertyChange(propertyName, oldValue, newValue);
      }
    }
  }

  /**
   * Delegating cell editor: each time editing starts it picks and builds a concrete editor by
   * reflection, either the one chosen in the popup or the one configured for the row's key. It
   * re-fires its delegate's stop and cancel events with itself as source, to its own listeners.
   */
  class MyValuesCellEditor implements javax.swing.table.TableCellEditor, javax.swing.event.CellEditorListener {
    private ArrayList listeners = new ArrayList();
    private PRBCellEditor current;
    private boolean selected;
    private int row;
    private int column;


    private MyValuesCellEditor() {
    }


    public void addCellEditorListener(javax.swing.event.CellEditorListener l) {
      listeners.add(l);
    }


    public void cancelCellEditing() {
      getCurrent().cancelCellEditing();
    }


    public Object getCellEditorValue() {
      return getCurrent().getCellEditorValue();
    }


    /**
     * F2 in the editor (or in the view inside a viewport) switches to the general editor; the row,
     * column and selected flag are kept for that switch.
     */
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
      final Component c = getCurrent(row).getTableCellEditorComponent(table, value, isSelected, row, column);
      if (c instanceof JComponent) {
        JComponent comp = (JComponent) c;
        if (comp instanceof JViewport) {
          comp = (JComponent) ((JViewport) comp).getView();
        }
        comp.getInputMap().put(javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), "activate-general-editor");
        comp.getActionMap().put("activate-general-editor", new GeneralEditorAction(this));
      }
      this.selected = isSelected;
      this.row = row;
      this.column = column;
      return c;
    }


    /**
     * Mouse editing needs a double-click, any key but Escape starts editing, and other events,
     * such as a call to editCellAt, always may.
     */
    public boolean isCellEditable(EventObject anEvent) {
      if (anEvent instanceof MouseEvent) {
        return (((MouseEvent) anEvent).getClickCount() > 1);
      } else if (anEvent instanceof KeyEvent) {
        return ((KeyEvent) anEvent).getKeyCode() != KeyEvent.VK_ESCAPE;
      } else {
        return true;
      }
    }


    public void removeCellEditorListener(javax.swing.event.CellEditorListener l) {
      listeners.remove(l);
    }


    /**
     * This and the other delegating methods assume getTableCellEditorComponent has already set up
     * a delegate.
     */
    public boolean shouldSelectCell(EventObject anEvent) {
      return getCurrent().shouldSelectCell(anEvent);

    }


    public boolean stopCellEditing() {
      return getCurrent().stopCellEditing();
    }


    public void editingCanceled(javax.swing.event.ChangeEvent e) {
      javax.swing.event.ChangeEvent se = new javax.swing.event.ChangeEvent(this);
      // Listeners are copied first because a listener may remove itself while being notified.
      ArrayList cp = new ArrayList(listeners);
      for (int i = 0; i < cp.size(); i++) {
        ((javax.swing.event.CellEditorListener) cp.get(i)).editingCanceled(se);
      }
    }


    public void editingStopped(javax.swing.event.ChangeEvent e) {
      javax.swing.event.ChangeEvent se = new javax.swing.event.ChangeEvent(this);
      ArrayList cp = new ArrayList(listeners);
      for (int i = 0; i < cp.size(); i++) {
        ((javax.swing.event.CellEditorListener) cp.get(i)).editingStopped(se);
      }
    }

    /**
     * A pending editorChosen wins once and is cleared; otherwise the editor class configured for
     * this row's key is used.
     */
    private PRBCellEditor getCurrent(int row) {
      String editor = null;
      if (editorChosen != null) {
        editor = editorChosen.getImplementingClass();
        editorChosen = null;
      } else {
        editor = frame.getCellEditConfManager().getCellEditor((String) keysTb.getValueAt(row, 0));
      }
      setupEditor(editor);
      return current;
    }

    /**
     * The listener is detached from the old delegate first, so events from an editor being
     * replaced don't reach the table. A class that can't be built falls back to
     * PRBDefaultCellEditor after logging and a message.
     */
    private void setupEditor(String editor) {
      if (current != null) {
        current.removeCellEditorListener(this);
      }
      try {
        current = (PRBCellEditor) Class.forName(editor).newInstance();
      } catch (Throwable t) {
        Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Unable to instantiate editor", t);
        JPRManagerLauncher.getMessageHandler().showMessage(frame, "mess.error.unknown",
          new Object[]{t.getMessage()}, t);
        current = new PRBDefaultCellEditor();
      }
      current.setConfigData(frame, TableView.this);
      current.addCellEditorListener(this);
    }

    /**
     * The general editor is set up before the old one is stopped, so the old editor's stop event
     * no longer reaches this editor's listeners. Its value then seeds the new editor's component.
     */
    final void changeToGeneralEditor() {
      PRBCellEditor ce = current;
      setupEditor(frame.getCellEditConfManager().getGeneralEditor());
      ce.stopCellEditing();
      Object val = ce.getCellEditorValue();
      current.getTableCellEditorComponent(resTb, val, selected, row, column);
    }

    private PRBCellEditor getCurrent() {
      return current;
    }
  }

  /**
   * Two most-recent-first lists: cells with mistakes as (view row, model column) up to
   * MAX_MISTAKES, and rows having any mistake up to MAX_ROWS; the oldest entries drop off past the
   * limits.
   */
  private class SpellMistakeCache {
    public static final int MAX_MISTAKES = 1000;
    public static final int MAX_ROWS = 200;
    private ArrayList list = new ArrayList(MAX_MISTAKES);
    private ArrayList rows = new ArrayList(MAX_ROWS);


    public boolean hasSpellMistake(int row) {
      return rows.contains(new Integer(row));
    }


    /**
     * Walks backwards so removing entries doesn't shift the ones still to be visited.
     */
    public void columnRemoved(int column) {
      for (int i = list.size() - 1; i >= 0; i--) {
        MistakeEntry entry = (MistakeEntry) list.get(i);
        if (entry.column == column) {
          list.remove(i);
          recomputeRowMistake(entry.row);
        }
      }
    }


    /**
     * The old entry, if any, is removed and re-added at the front only when the cell still has a
     * mistake. The row is recomputed only when its state could change. Example: a clean cell with
     * no entry does no work.
     */
    public void setSpellMistake(int row, int column, boolean mistake) {
      MistakeEntry entry = new MistakeEntry(row, column);
      boolean removed = list.remove(entry);
      if (mistake) {
        list.add(0, entry);
      }
      if (mistake) {
        while (list.size() > MAX_MISTAKES) {
          list.remove(MAX_MISTAKES);
        }
      }
      if (removed || mistake) {
        recomputeRowMistake(row);
      }
    }

    /**
     * rows.remove takes an Integer object, so it removes by value, not by position. The row goes
     * back to the front only if some entry still names it, and its key cell is repainted later,
     * since this runs while painting.
     */
    private void recomputeRowMistake(int row) {
      rows.remove(new Integer(row));
      boolean found = false;
      for (int j = 0; j < list.size() && !found; j++) {
        MistakeEntry e = (MistakeEntry) list.get(j);
        if (e.row == row) {
          found = true;
          rows.add(0, new Integer(row));
          while (rows.size() > MAX_ROWS) {
            rows.remove(MAX_ROWS);
          }
        }
      }
      SwingUtilities.invokeLater(
        new Runnable() {
          public void run() {
            tableModel.fireTableCellUpdated(row, 0);
          }
        });
    }


    public void reset() {
      list.clear();
      rows.clear();
    }

    private class MistakeEntry {
      private int row;
      private int column;


      public MistakeEntry(int row, int column) {
        this.row = row;
        this.column = column;
      }


      /**
       * Two entries are equal when row and column match, which lets list.remove find an entry by
       * value; hashCode uses the same two fields.
       */
      public boolean equals(Object obj) {
        if (!(obj instanceof MistakeEntry)) {
          return false;
        }
        MistakeEntry other = (MistakeEntry) obj;
        return other.row == row && other.column == column;
      }


      public int hashCode() {
        return (row + "#" + column).hashCode();
      }
    }
  }

  /**
   * Low-priority daemon thread shared by all views. It waits on its own monitor until a scroll is
   * flagged, sleeps until DELAY_TIME ms have passed since the latest scroll, then clears the flag
   * and repaints the current view's two tables.
   */
  private static class SpellCheckerRepainter extends Thread {
    private static final int DELAY_TIME = 333;
    private DradeRelFrame frame;


    public SpellCheckerRepainter(DradeRelFrame frame) {
      super("SpellCheckerRepainter");
      this.frame = frame;
      setDaemon(true);
      setPriority(Thread.MIN_PRIORITY);
    }


    public void run() {
      try {
        while (true) {
          if (interrupted()) {
            break;
          }
          synchronized (this) {
            // Looping on the condition guards against waking while no scroll is pending.
            while (!spellCheckDisabled || spellCheckDisableTime == 0) {
              wait();
            }
          }
          // repaint only once scrolling has been quiet for DELAY_TIME ms
          long delayToGo = System.currentTimeMillis() - spellCheckDisableTime;
          // Each new scroll moves the timestamp, so the wait starts over. Example: last scroll at
          // t=1000 and now 1100 gives a 233 ms sleep; a scroll at 1200 during that sleep leads to
          // another sleep until 1533.
          while (delayToGo < DELAY_TIME) {
            Thread.sleep(DELAY_TIME - delayToGo);
            delayToGo = System.currentTimeMillis() - spellCheckDisableTime;
          }
          synchronized (this) {
            spellCheckDisabled = false;
            spellCheckDisableTime = 0;
          }
          // repaint only queues a paint request, which Swing allows from threads other than the
          // event thread.
          frame.getCurrentView().resTb.repaint();
          frame.getCurrentView().keysTb.repaint();
        }
      } catch (InterruptedException ie) {
      }
    }
  }

  /**
   * Columns are 0 key, 1 default value, 2 and up one per model locale. The filter holds the
   * displayed model rows in ascending order; null shows every row in model order.
   */
  public static class MyTableModel extends AbstractTableModel {
    private java.util.ArrayList filter;
    private boolean resModelAvailable;
    private final TableView tableView;

    public MyTableModel(final TableView tableView) {
      this.tableView = tableView;
      resModelAvailable = true;
    }


    /**
     * getTableRowForIndex binary-searches this list, so it must be in ascending order.
     */
    public void setFilterIndexes(java.util.ArrayList filter) {
      this.filter = filter;
      fireTableDataChanged();
      tableView.bookmarkPn.refresh();
    }


    public boolean isFilterSet() {
      return filter != null;
    }


    public boolean isResModelAvailable() {
      return resModelAvailable;
    }


    public void setResModelAvailable(boolean resModelAvailable) {
      this.resModelAvailable = resModelAvailable;
    }


    public void modelChanged() {
      tableView.spellMistakes.reset();
      filter = null;
      fireTableDataChanged();
    }


    /**
     * Keeps the filter in step after a model insert at row: the new index goes before the first
     * entry at or above row, and later entries go up by one. Example: filter [1, 4, 7], insert at
     * 4, gives [1, 4, 5, 8] with view row 1 inserted.
     */
    public void rowInserted(int row) {
      ResourceModel model = tableView.frame.getModel();
      if (filter != null) {
        if (row != model.size()) {
          int idx = 0;
          while (idx < filter.size()) {
            if (((Integer) filter.get(idx)).intValue() >= row) {
              filter.add(idx, new Integer(row));
              break;
            }
            idx++;
          }
          // A row below every filtered row is added at the end.
          if (idx == filter.size()) {
            filter.add(new Integer(row));
          }
          int insertedAt = idx++;
          while (idx < filter.size()) {
            Integer in = (Integer) filter.get(idx);
            filter.set(idx, new Integer(in.intValue() + 1));
            idx++;
          }
          fireTableRowsInserted(insertedAt, insertedAt);
        } else {
          // When row equals the model size, the index is appended to the filter with no event
          // fired.
          filter.add(new Integer(row));
        }
      } else {
        fireTableRowsInserted(row, row);
      }
    }


    /**
     * Keeps the filter in step after a model delete: a filtered-in row is removed with an event,
     * and later entries go down by one. Example: [1, 4, 7] minus row 4 gives [1, 6]; minus row 5
     * gives [1, 4, 6] with no event.
     */
    public void rowRemoved(int row) {
      if (filter != null) {
        int idx = 0;
        while (idx < filter.size()) {
          if (((Integer) filter.get(idx)).intValue() == row) {
            filter.remove(idx);
            fireTableRowsDeleted(idx, idx);
            break;
          }
          // A row the filter leaves out still moves the later entries down.
          if (((Integer) filter.get(idx)).intValue() > row) {
            break;
          }
          idx++;
        }
        while (idx < filter.size()) {
          Integer inte = (Integer) filter.get(idx);
          filter.set(idx, new Integer(inte.intValue() - 1));
          idx++;
        }
      } else {
        fireTableRowsDeleted(row, row);
      }
    }


    /**
     * Linear search; -1 means the model row is filtered out.
     */
    public int getIndexForModelRow(int mRowC) {
      if (filter == null) {
        return mRowC;
      }
      for (int i = 0; i < filter.size(); i++) {
        if (((Integer) filter.get(i)).intValue() == mRowC) {
          return i;
        }
      }
      return -1;
    }


    public int[] getModelRowForIndex(int[] rows) {
      int[] cmRows = new int[rows.length];
      for (int i = 0; i < cmRows.length; i++) {
        cmRows[i] = getModelRowForIndex(rows[i]);
      }
      return cmRows;
    }


    public int getModelRowForIndex(int index) {
      if (filter != null) {
        return ((Integer) filter.get(index)).intValue();
      } else {
        return index;
      }
    }


    /**
     * Same answer as getIndexForModelRow, but found by binary search over the ascending filter.
     */
    public int getTableRowForIndex(int indexc) {
      if (filter == null) {
        return indexc;
      }
      int idx = Collections.binarySearch(filter, new Integer(indexc));
      if (idx >= 0 && idx < filter.size() && ((Integer) filter.get(idx)).intValue() == indexc) {
        return idx;
      } else {
        return -1;
      }
    }


    public int getColumnCount() {
      ResourceModel model = tableView.frame.getModel();
      if (model == null) {
        return 2;
      }
      int l = model.getLocales().size();
      return 2 + l;
    }


    /**
     * Each call also reports the row count to the status bar when there is one.
     */
    public int getRowCount() {
      ResourceModel model = tableView.frame.getModel();
      int size = 0;
      if (model == null) {
        size = 0;
      } else if (filter != null) {
        size = filter.size();
      } else {
        size = model.size();
      }
      if (tableView.frame.getStatusBar() != null) {
        tableView.frame.getStatusBar().setTotalLines(size);
      }
      return size;
    }


    /**
     * Keys are always editable; values are editable only in non-description rows with a non-blank
     * key, and a refusal leaves a temporary status message saying why.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
      boolean hasDescriptionKey =
        tableView.frame.getModel().isDescriptionKey(getModelRowForIndex(rowIndex));
      boolean editable = columnIndex == 0 ||
        (!hasDescriptionKey && getValueAt(rowIndex, 0) != null && ((String) getValueAt(rowIndex, 0)).trim().length() > 0);
      if (!editable) {
        if (hasDescriptionKey) {
          tableView.frame.setTempStatusMessage(
            JPRManagerLauncher.getResourceData().getText("sbmess.edt.descr"));
        } else {
          tableView.frame.setTempStatusMessage(
            JPRManagerLauncher.getResourceData().getText("sbmess.edt.novalue"));
        }
      }
      return editable;
    }


    /**
     * Returns "" while the resource model is marked unavailable and null for out-of-range input;
     * otherwise column 0 is the key, column 1 the default value, and column m the value of locale
     * m - 2.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
      ResourceModel model = tableView.frame.getModel();
      if (!resModelAvailable) {
        return "";
      }
      if (rowIndex < 0 || columnIndex < 0 || model == null ||
        rowIndex >= model.size() || (filter != null && rowIndex > filter.size())) {
        return null;
      }
      int cmodelrow = getModelRowForIndex(rowIndex);
      switch(columnIndex) {
        case 0: {
            return model.getKey(cmodelrow);
          }
        case 1: {
            return model.getValue(cmodelrow);
          }
        default: {
            return model.getValue(cmodelrow, (Locale) model.getLocales().get(columnIndex - 2));
          }
      }
    }


    /**
     * Changes go through the frame and not straight to the model; an unchanged value, with "" and
     * null treated alike, is dropped.
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
      ResourceModel model = tableView.frame.getModel();
      int cmodelrow = getModelRowForIndex(rowIndex);
      if (model != null) {
        if (equals((String) getValueAt(rowIndex, columnIndex), (String) aValue)) {
          return;
        }
        if (columnIndex == 0) {
          tableView.frame.changeKey(cmodelrow, (String) aValue);
        } else if (columnIndex == 1) {
          tableView.frame.changeValue(cmodelrow, null, (String) aValue);
        } else {
          Locale l = (Locale) tableView.frame.getModel().getLocales().get(columnIndex - 2);
          tableView.frame.changeValue(cmodelrow, l, (String) aValue);
        }
      }
    }

    /**
     * Empty strings count as null. Example: (null, "") is equal, ("a", "a") is equal, ("a", null)
     * is not.
     */
    private boolean equals(String o1, String o2) {
      if (o1 != null && o1.equals("")) {
        o1 = null;
      }
      if (o2 != null && o2.equals("")) {
        o2 = null;
      }
      return o1 == null && o2 == null || o1 != null && o1.equals(o2);
    }
  }


  /**
   * Listener for one edit session: on stop or cancel it turns the frame's IC actions off and
   * removes itself from the editor that fired.
   */
  class MyCellEditorListener implements CellEditorListener {

    public void editingCanceled(ChangeEvent e) {
      frame.setICActionsEnabled(false);
      ((TableCellEditor) e.getSource()).removeCellEditorListener(this);
    }


    public void editingStopped(ChangeEvent e) {
      frame.setICActionsEnabled(false);
      ((TableCellEditor) e.getSource()).removeCellEditorListener(this);
    }
  }
}
