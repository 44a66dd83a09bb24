package draderel.view;

import gui.SenseCheckBoxMenuItem;
import gui.TabbedPaneCloseButton;
import gui.TabbedPaneTitleEditor;
import gui.function.FunctionHolderFrame;
import gui.toolbar.ToolBarManager;
import gui.toolbar.ToolBarModel;
import message.MessageHandler;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.CellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.metal.MetalTabbedPaneUI;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.JTextComponent;

import draderel.JPRManagerLauncher;
import draderel.actions.AboutAction;
import draderel.actions.ChangeSampleFontAction;
import draderel.actions.CheckUpdateAction;
import draderel.actions.CloseViewAction;
import draderel.actions.CopyAction;
import draderel.actions.CutAction;
import draderel.actions.DefaultSampleFontAction;
import draderel.actions.DeleteAction;
import draderel.actions.DeleteLocalesAction;
import draderel.actions.EditAction;
import draderel.actions.ExitAction;
import draderel.actions.FilterAction;
import draderel.actions.FilterBookmarkAction;
import draderel.actions.FilterManagementAction;
import draderel.actions.GoToLineAction;
import draderel.actions.HelpAction;
import draderel.actions.HomePageAction;
import draderel.actions.InsertAction;
import draderel.actions.InsertCharAction;
import draderel.actions.InsertCharManagementAction;
import draderel.actions.MergeAction;
import draderel.actions.NewAction;
import draderel.actions.NewLocaleAction;
import draderel.actions.NewViewAction;
import draderel.actions.OpenAction;
import draderel.actions.OpenFindFormAction;
import draderel.actions.OpenRecentAction;
import draderel.actions.PasteAction;
import draderel.actions.PreferencesAction;
import draderel.actions.PrintAction;
import draderel.actions.RedoAction;
import draderel.actions.ReloadModelAction;
import draderel.actions.RemoveAllBookmarksAction;
import draderel.actions.RenameViewAction;
import draderel.actions.SaveAction;
import draderel.actions.SaveAsAction;
import draderel.actions.SetDescriptionPaneVisibleAction;
import draderel.actions.SetSamplePaneVisibleAction;
import draderel.actions.SetVisibleLocalesAction;
import draderel.actions.ShowFileTreeAction;
import draderel.actions.ShowStatisticsAction;
import draderel.actions.SortAction;
import draderel.actions.SpellCheckAction;
import draderel.actions.UndoAction;
import draderel.model.AutoCompleteManager;
import draderel.model.CellEditorConfigManager;
import draderel.model.Command;
import draderel.model.ComposedCommand;
import draderel.model.DeleteKeyCommand;
import draderel.model.Filter;
import draderel.model.HtmlConverterManager;
import draderel.model.InsertKeyCommand;
import draderel.model.LineSettingsManager;
import draderel.model.NullClipboardOwner;
import draderel.model.ResourceModel;
import draderel.model.SetDescriptionCommand;
import draderel.model.SetKeyCommand;
import draderel.model.SetValueCommand;
import draderel.model.SpellCheckManager;
import draderel.model.StringGridDataFlavor;
import draderel.model.StringGridTransferable;
import draderel.model.TableViewData;
import draderel.model.UnableToDeleteLocaleException;
import draderel.model.UndoRedoListener;
import draderel.model.UndoRedoManager;
import draderel.model.Util;
import draderel.model.trans.Translator;
import draderel.model.trans.TranslatorManager;
import draderel.view.celledit.AutoResizeCellEditor;
import draderel.view.celledit.KeyCellEditor;
import draderel.view.celledit.PRBDefaultCellEditor;
import draderel.view.comps.ResourceFolderPane;
import draderel.view.comps.StatusBar;

/**
 * The main application frame.
 */
public class DradeRelFrame extends FunctionHolderFrame {

    private static final int TP_RMARGIN = 18;

    private static final int TP_TBMARGIN = 2;

    private TableView view;

    private JLabel sampleLb;

    private JButton fontBt;

    private JButton defaultsBt;

    private JTextPane descrTf;

    private JButton setDescBt;

    private JPanel descrPane;

    private Box sampleBox;

    private ResourceModel resModel;

    private ToolBarManager toolMan;

    private UndoRedoManager undoRedoMan;

    private InsertCharAction[] insCharActions;

    private boolean changed;

    private StatusBar statusPn;

    private ArrayList lastOpened;

    private ArrayList lastLocalesShown;

    private TabbedPaneTitleEditor titleEditor;

    private LineSettingsManager lineSettingsManager;

    private TranslatorManager translator;

    private SpellCheckManager spellChecker;

    private AutoCompleteManager autoComplete;

    private HtmlConverterManager htmlConvManager;

    private TabbedPaneCloseButton tabCloseBt;

    private CellEditorConfigManager cellEditConfMan;

    private MyEventHandler eventHandler;

    private JSplitPane splitPn;

    private int splitPosition = 100;

    private JPanel viewHolderPn;

    private JPanel centerPn;

    private ResourceFolderPane folderView;

    private TabSelectionChangeListener tabSelListener;

    private JPopupMenu puMenu = new JPopupMenu();

    private JToolBar toolbar;

    private ArrayList registeredKA = new ArrayList();

    private FocusRendererThread frThread;

    private int lastFocusedRow = -1;

    private int lastFocusedColumn = -1;

    /**
     * Creates the object.
     */
    public DradeRelFrame() {
        super();
        setTitle(JPRManagerLauncher.getVersionManager().getCurrentVersion().format(
                JPRManagerLauncher.getResourceData().getText("main.title")));
        setIconImage(((ImageIcon)JPRManagerLauncher.getResourceData().getIcon("main.icon")).getImage());
        lastOpened = new ArrayList();
        lastLocalesShown = new ArrayList();
        lineSettingsManager = new LineSettingsManager();
        undoRedoMan = new UndoRedoManager();
        // The listener uses toolMan, which initComponent creates below. It only runs after
        // commands are recorded.
        undoRedoMan.addUndoRedoListener(new UndoRedoListener() {
            public void valueChanged() {
                toolMan.getActionMap().get("action.undo").setEnabled(undoRedoMan.getUndoSize() > 0);
                toolMan.getActionMap().get("action.redo").setEnabled(undoRedoMan.getRedoSize() > 0);
            }
        });
        // Components and actions must exist before the managers. Autocomplete is set up after the
        // spell checker it is given.
        initComponent();
        initTranslator();
        initSpellCheckManager();
        initAutocompleteManager();
        initCellEditConfManager();
        initHtmlConverterManager();
    }

    /**
     * Sets the temporary message in the status bar.
     * @param message  the message to show.
     */
    public void setTempStatusMessage(String message) {
        statusPn.setTemporaryMessage(message);
    }

    /**
     * Sets the current base folder of the local file system.
     * @param folder  the folder to set as base folder.
     */
    public void setFileTreeBaseFolder(File folder) {
        getFolderView().setBaseFolder(folder);
    }

    private ResourceFolderPane getFolderView() {
        if(folderView == null) {
            folderView = new ResourceFolderPane(this);
        }
        return folderView;
    }

    /**
     * Returns the current base folder of the tree displaying the folder structure of the local file system.
     * @return the current base folder.
     */
    public File getFileTreeBaseFolder() {
        return folderView.getBaseFolder();
    }

    /**
     * Returns whether the tree displaying the folder structure of the local file system is visible.
     * @return whether the tree is visible.
     */
    public boolean isFileTreeVisible() {
        // isShowing is false until the frame is on screen, so this reports false before then.
        return splitPn != null && splitPn.isShowing();
    }

    /**
     * Sets whether the tree displaying the folder structure o the local file system is visible.
     * @param visible  whether the tree should be visible.
     */
    public void setFileTreeVisible(boolean visible) {

        // The split pane is created lazily, the first time the tree is shown.
        if(visible && splitPn == null) {
            splitPn = new JSplitPane();
            splitPn.setOneTouchExpandable(false);
            splitPn.setBorder(null);
        }

        ResourceFolderPane folderView = getFolderView();
        if(visible) {
            // The center panel moves between the content pane and the right side of the split
            // pane. A component can have only one parent.
            getContentPane().remove(centerPn);
            splitPn.setRightComponent(centerPn);
            splitPn.setLeftComponent(folderView);
            getContentPane().add(splitPn, BorderLayout.CENTER);
            splitPn.setDividerLocation(splitPosition);
        } else if(isFileTreeVisible()) {
            splitPosition = splitPn.getDividerLocation();
            splitPn.remove(centerPn);
            splitPn.remove(folderView);
            getContentPane().remove(splitPn);
            getContentPane().add(centerPn, BorderLayout.CENTER);
        }

        ((JComponent)getContentPane()).revalidate();

        toolMan.getActionMap().get("action.showFileTree").putValue(ToolBarManager.SELECTED_KEY,
                                                                   new Boolean(visible));
    }

    /**
     * Returns the current divider location of the split bar.
     * @return the divider location.
     */
    public int getDividerLocation() {
        if(isFileTreeVisible()) {
            return splitPn.getDividerLocation();
        } else {
            return splitPosition;
        }
    }

    /**
     * Sets the divider location.
     * @param location  the divider location.
     */
    public void setDividerLocation(int location) {
        // A location of 0 is treated as unset and replaced by the default of 100.
        splitPosition = location == 0 ? 100 : location;
        if(isFileTreeVisible()) {
            splitPn.setDividerLocation(splitPosition);
        }
    }

    /**
     * Returns the current translator.
     * @return the current translator.
     */
    public Translator getCurrentTranslator() {
        return translator.getDefaultTranslator();
    }

    /**
     * Returns the translator manager.
     * @return the translator manager.
     */
    public TranslatorManager getTranslatorManager() {
        return translator;
    }
    
    /**
     * Returns the current HTML converter.
     * @return the HTML converter.
     */
    public HtmlConverterManager getHtmlConverter() {
        return htmlConvManager;
    }

    /**
     * Returns the spell check manager.
     * @return the spell check manager.
     */
    public SpellCheckManager getSpellChecker() {
        return spellChecker;
    }

    /**
     * Returns the autocomplete manager.
     * @return the autocomplete manager.
     */
    public AutoCompleteManager getAutoComplete() {
        return autoComplete;
    }

    /**
     * Returns the cell edit configuration manager.
     * @return the cell edit configuration manager.
     */
    public CellEditorConfigManager getCellEditConfManager() {
        return cellEditConfMan;
    }

    /**
     * Returns the line settings manager.
     * @return the line settings manager.
     */
    public LineSettingsManager getLineSettingsManager() {
        return lineSettingsManager;
    }

    /**
     * Returns the number of lines.
     * @return the number of lines.
     */
    public int getLineCount() {
        return view.tableModel.getRowCount();
    }

    /**
     * Moves the caret to the specified line.
     * @param line  the line to move the caret to.
     */
    public void goToLine(int line) {
        view.goToLine(line);
    }

    /**
     * Returns the table for the keys.
     * @return the table for the keys.
     */
    public JTable getKeysTable() {
        return view.keysTb;
    }

    /**
     * Returns the resource model.
     * @return the resource model.
     */
    public ResourceModel getModel() {
        return resModel;
    }

    /**
     * Returns the undo/redo manager.
     * @return the undo/redo manager.
     */
    public UndoRedoManager getUndoRedoManager() {
        return undoRedoMan;
    }

    /**
     * Returns the list of the last opened basenames. The content of the list are strings.
     * @return the list of the last opened basenames.
     */
    public List getLastOpened() {
        // A copy is returned, so callers cannot change the frame's list.
        return (List)lastOpened.clone();
    }

    /**
     * Returns the list of last shown Locales.
     * @return the list of last opened Locales.
     */
    public List getLastLocalesShown() {
        return (List)lastLocalesShown.clone();
    }

    /**
     * Returns an array of TableViewData containing the content of
     * the views and data about the views.
     * @return an array of TableViewData containing the content of
     * the views and data about the views.
     */
    public TableViewData[] getTableViewData() {
        TableView[] allViews = getAllViews();
        TableViewData[] datas = new TableViewData[allViews.length];
        for(int i = 0; i < datas.length; i++) {
            Filter filter = allViews[i].getFilter();
            datas[i] = new TableViewData(allViews[i].getTitle(), filter);
        }
        return datas;
    }

    /**
     * Sets the content of the views to the data contained in the array.
     * @param datas  the array of TableViewData.
     */
    public void setTableViewData(TableViewData[] datas) {

        // Null or empty data keeps the current views.
        if(datas == null || datas.length == 0) {
            return;
        }

        // All existing views are discarded and rebuilt from the data. view is cleared so it does
        // not point at a removed view.
        viewHolderPn.removeAll();
        view = null;

        for(int i = 0; i < datas.length; i++) {

            TableView view = new TableView(this, datas[i].getTitle());

            view.initActions();

            if(datas[i].getFilter() != null) {
                setFilter(datas[i].getFilter(), view);
            }

            addView(view);
        }

        // After rebuilding, the first view becomes current, and with tabs the first tab is
        // selected.
        if(viewHolderPn.getComponent(0) instanceof TableView) {
            view = (TableView)viewHolderPn.getComponent(0);
        } else {
            JTabbedPane component = (JTabbedPane)viewHolderPn.getComponent(0);
            component.setSelectedIndex(0);
            view = (TableView)component.getComponentAt(0);
        }
    }

    /**
     * Sets the list of the last opened basenames. The content of the list
     * should be strings.
     * @param list  the list containing the last opened basenames.
     */
    public void setLastOpened(List list) {
        lastOpened.clear();
        lastOpened.addAll(list);
        // Menu 0 is the File menu, and it is rebuilt to show the new list.
        JMenu menu = getJMenuBar().getMenu(0);
        menu.removeAll();
        createFileMenu(menu);
    }

    /**
     * Aborts the field editing.
     */
    public void cancelEditing() {
        if(view != null) {
            CellEditor cellEditor = view.keysTb.getCellEditor();
            if(cellEditor != null) {
                cellEditor.cancelCellEditing();
            }
            cellEditor = view.resTb.getCellEditor();
            if(cellEditor != null) {
                cellEditor.cancelCellEditing();
            }
        }
    }

    /**
     * Sets the current model. Passing null parameters is allowed to
     * initialize the models to null.
     * @param model                         the model to set.
     * @param localesToShow                 the locales that should be shown. If no locales are to
     *                                      be shown then this value should be null.
     */
    public void setModel(ResourceModel model, List localesToShow) {

        // A newly set model gets a fresh external-modification check on the next window
        // activation.
        eventHandler.fileModifiedChecked = false;
        // The recent-file menu and the remembered locale list are updated only when a real model
        // is set. Setting null leaves them as they are.
        boolean reMenu = model != null;

        if(reMenu) {
            model.setMaxCharsPerLine(JPRManagerLauncher.getAppConf().getMaxCharsPerLine());
            redoLastOpened(model);
            lastLocalesShown.clear();
            if(localesToShow != null) {
                lastLocalesShown.addAll(localesToShow);
            }
        }

        // The current model is closed first through a recursive null call. The previous model's
        // views and undo history are cleared before the new one is attached.
        if(model != null && resModel != null) {
            // First close the previous model before opening
            // the new one.
            setModel(null, localesToShow);
        }

        // Model swap and view notification run on the event dispatch thread, and this call waits
        // for them to finish.
        ViewUtil.saveInvokeAndWait(new Runnable() {
            public void run() {
                setChanged(false);
                resModel = model;
                TableView[] views = getAllViews();
                for(int i = 0; i < views.length; i++) {
                    views[i].modelChanged();
                }
                modelChangedEnableActions();
                undoRedoMan.removeAll();
                openfilenameChanged(model, reMenu);
            }
        });

        TableView[] allViews = getAllViews();
        for(int i = 0; i < allViews.length; i++) {
            final TableView tv = allViews[i];
            // Filters are re-applied and columns rebuilt on the event dispatch thread, one view at
            // a time, after the views know the new model.
            ViewUtil.saveInvokeAndWait(new Runnable() {
                public void run() {
                    setFilter(tv.getFilter(), tv);
                    tv.initColumns(localesToShow);
                }
            });
        }

        // The file tree reveals the model's ".properties" file later on the event dispatch thread,
        // and only if the tree was ever created.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if(model != null && folderView != null) {
                    folderView.forceFileVisible(new File(model.getBasename() + ".properties"));
                }
            }
        });
    }

    /**
     * Called when the base name changes.
     * @param model    the model.
     * @param reMenu   whether the mainmenu should be recreated.
     */
    private void openfilenameChanged(ResourceModel model, boolean reMenu) {
        if(model != null) {
            statusPn.setOpenFile(new File(model.getBasename()));
        } else {
            statusPn.setOpenFile(null);
        }
        if(reMenu) {
            JMenu menu = getJMenuBar().getMenu(0);
            menu.removeAll();
            createFileMenu(menu);
        }
    }

    /**
     * Redoes the list of last opened files (viewable under the menu File).
     * @param model  the model to open.
     */
    private void redoLastOpened(ResourceModel model) {
        String basename = model.getBasename();
        // Most-recently-used list. A repeated basename moves to the front, and the list is cut to
        // 5 entries. For example, opening "c" with [a, b, c] gives [c, a, b].
        lastOpened.remove(basename);
        lastOpened.add(0, basename);
        while(lastOpened.size() > 5) {
            lastOpened.remove(lastOpened.size() - 1);
        }
    }

    /**
     * Adds the specified Locale.
     * @param locale  the locale to add.
     */
    public void addLocale(final Locale locale) {
        setChanged(true);
        resModel.addLocale(locale);
        lastLocalesShown.add(locale);
        // The model gains the locale immediately. Columns are added later, first to the current
        // view and then to the others.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                view.addDisplayColumn((DefaultTableColumnModel)view.resTb.getColumnModel(), resModel.getLocales(),
                                      locale);
                // Now add the locale to the columns of the other views.
                TableView[] views = getAllViews();
                for(int i = 0; i < views.length; i++) {
                    if(views[i] != view) {
                        views[i].addDisplayColumn(
                                (DefaultTableColumnModel)views[i].resTb.getColumnModel(),
                                resModel.getLocales(),
                                locale);
                    }
                }
            }
        });
    }

    /**
     * Deletes the specified Locale.
     * @param locale                         the locale to delete.
     * @exception UnableToDeleteLocaleException
     *                                      if the Locale could not be deleted.
     */
    public void deleteLocale(final Locale locale) throws UnableToDeleteLocaleException {

        // First try to remove all columns.
        TableView[] allViews = getAllViews();
        // Columns are removed from every view before the model drops the locale. If a view fails,
        // the exception leaves the model unchanged.
        for(int i = 0; i < allViews.length; i++) {
            deleteLocaleInternal(locale, allViews[i]);
        }

        // Must come after the columns are removed, because deleteLocaleInternal looks up the
        // locale's position in this list.
        resModel.removeLocale(locale);

        // Now fire that the tabledata changed.
        for(int i = 0; i < allViews.length; i++) {
            final TableView tv = allViews[i];
            // Each view's data-changed event is queued for later on the event dispatch thread.
            // Callers return before the tables repaint.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    tv.tableModel.fireTableDataChanged();
                }
            });
        }
    }

    /**
     * Tries to remove a tablecolumn.
     * @param locale  the locale to delete.
     * @param view    the view to delete the column from.
     * @throws UnableToDeleteLocaleException
     *                    if the column couldn't be removed.
     */
    private void deleteLocaleInternal(final Locale locale, final TableView view)
            throws UnableToDeleteLocaleException {

        // Locale columns use model index = position in the model's locale list + 2. Indexes 0 and
        // 1 are the key and the default value.
        final int idx = resModel.getLocales().indexOf(locale);

        // The table model is cut off from the resource model while columns change, and the finally
        // block always reconnects it, even when removal fails.
        view.tableModel.setResModelAvailable(false);

        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    // First remove the table column. If this fails then an exception
                    // should be thrown.
                    TableColumn column = null;
                    DefaultTableColumnModel columnModel = (DefaultTableColumnModel)view.resTb.getColumnModel();

                    for(int i = 0; i < columnModel.getColumnCount() && column == null; i++) {
                        // Finds the view column showing this locale. If the column is hidden in
                        // this view, nothing is removed, but the undo history is still cleared.
                        if(columnModel.getColumn(i).getModelIndex() == idx + 2) {
                            column = columnModel.getColumn(i);
                        }
                    }

                    // Undo history is dropped because recorded commands refer to locale positions
                    // that are about to shift.
                    undoRedoMan.removeAll();

                    if(column != null) {
                        columnModel.removeColumn(column);
                    }

                    // Now shift the model index of the columns that followed
                    // the removed one, whether or not it was shown.
                    for(int i = 0; i < columnModel.getColumnCount(); i++) {
                        TableColumn column1 = columnModel.getColumn(i);
                        // Columns to the right of the removed locale move down one model
                        // index. This keeps them aligned with the locale list once the model
                        // drops the locale. For example, removing locale 1 (model index 3)
                        // turns index 4 into 3 and index 5 into 4.
                        if(column1.getModelIndex() > idx + 2) {
                            column1.setModelIndex(column1.getModelIndex() - 1);
                        }
                    }
                }
            });
        } catch(Exception e) {
            // Any failure inside invokeAndWait, including an exception thrown by the runnable, is
            // reported as UnableToDeleteLocaleException.
            throw new UnableToDeleteLocaleException();
        } finally {
            view.tableModel.setResModelAvailable(true);
        }
    }

    /**
     * Sets whether the connection to the model should be killed.
     * @param disconnected  whether the connection to the model should be killed.
     */
    public void setDisconnectedFromModel(final boolean disconnected) {
        view.tableModel.setResModelAvailable(!disconnected);
    }

    /**
     * Refreshes the views. This is necessary for example if a translator
     * changed.
     */
    public void refreshViews() {
        TableView[] allViews = getAllViews();
        for(int i = 0; i < allViews.length; i++) {
            setFilter(allViews[i].getFilter(), allViews[i]);
        }
    }

    /**
     * Returns the current selected locale or null if no locale
     * is selected.
     * @return the current selected locale or null if no locale
     * is selected.
     */
    public Locale getSelectedLocale() {
        int selectedColumn = view.resTb.getSelectedColumn();
        if(selectedColumn < 0) {
            return null;
        }
        Object headerValue = view.resTb.getColumnModel().getColumn(selectedColumn).getHeaderValue();
        // Only locale columns have a Locale header, so key and default columns give null.
        if(headerValue instanceof Locale) {
            return (Locale)headerValue;
        } else {
            return null;
        }
    }

    /**
     * Enters the editing mode of the selected cell. If no cell is selected,
     * nothing happens.
     */
    public void editCell() {
        if(resModel != null) {
            int selectedRow = view.keysTb.getSelectedRow();
            int selectedColumn = view.keysTb.getSelectedColumn();
            // The key table's selection takes priority over the value table's.
            if(selectedRow >= 0 && selectedColumn >= 0) {
                view.keysTb.editCellAt(selectedRow, selectedColumn);
            } else {
                selectedRow = view.resTb.getSelectedRow();
                selectedColumn = view.resTb.getSelectedColumn();
                if(selectedRow >= 0 && selectedColumn >= 0) {
                    view.resTb.editCellAt(selectedRow, selectedColumn);
                }
            }
        }
    }

    /**
     * Copies the selected string or the selected resource information.
     */
    public void copy() {

        String[][] grid = null;
        int[] selectedRows = view.keysTb.getSelectedRows();
        int[] selectedColumns = view.keysTb.getSelectedColumns();
        // When key rows are selected, whole rows are copied. Each row holds the key followed by
        // every value-table column in its view order.
        if(selectedRows != null && selectedRows.length > 0) {
            selectedRows = view.keysTb.getSelectedRows();
            // The whole rows are selected
            if(selectedRows != null && selectedRows.length > 0) {
                // The width is the visible value columns plus one, for the key.
                grid = new String[selectedRows.length][view.resTb.getColumnCount() + 1];
                for(int i = 0; i < grid.length; i++) {
                    grid[i][0] = (String)view.keysTb.getValueAt(selectedRows[i], 0);
                    for(int ii = 1; ii < grid[i].length; ii++) {
                        grid[i][ii] = (String)view.resTb.getValueAt(selectedRows[i], ii - 1);
                    }
                }
            }
        } else {
            // Otherwise, only the selected value cells are copied, as a rectangle of the selected
            // rows and columns.
            selectedRows = view.resTb.getSelectedRows();
            selectedColumns = view.resTb.getSelectedColumns();
            grid = new String[selectedRows.length][selectedColumns.length];
            for(int i = 0; i < grid.length; i++) {
                for(int ii = 0; ii < grid[i].length; ii++) {
                    grid[i][ii] = (String)view.resTb.getValueAt(selectedRows[i], selectedColumns[ii]);
                }
            }
        }

        // Nothing is placed on the clipboard when no cells are selected.
        if(grid == null || grid.length <= 0) {
            return;
        }

        final StringGridTransferable sgt = new StringGridTransferable(grid);
        // The grid goes onto the system clipboard with an owner that ignores losing ownership.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(sgt, new NullClipboardOwner());
    }

    /**
     * Cuts the selected string or the selected resource information.
     */
    public void cut() {
        copy();
        deleteRow();
    }

    /**
     * Pastes the contents of the clipboard in the current cell.
     */
    public void paste() {

        String[][] grid = null;

        Transferable cb = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
        if(cb != null) {
            try {
                if(cb.isDataFlavorSupported(StringGridDataFlavor.STRING_GRID_DF)) {
                    grid = (String[][])cb.getTransferData(StringGridDataFlavor.STRING_GRID_DF);
                } else if(cb.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                    grid = getStringGridFromText(grid, cb);
                }
            } catch(Exception e) {
                Logger.getLogger(getClass().getName()).log(Level.WARNING, "Paste operation aborted", e);
            }
        }


        // Paste coordinates use one combined column index. Index 0 is the key column and index n+1
        // is value-table column n, which explains the +1 for a value-table selection.
        int selectedRow = view.keysTb.getSelectedRow();
        int selectedColumn = view.keysTb.getSelectedColumn();
        if(selectedRow == -1) {
            selectedRow = view.resTb.getSelectedRow();
            selectedColumn = view.resTb.getSelectedColumn() + 1;
        }

        if(selectedRow == -1 || selectedColumn == -1) {
            return;
        }

        if(grid == null || grid.length <= 0) {
            return;
        }

        ComposedCommand command = new ComposedCommand();

        for(int i = 0; i < grid.length; i++) {
            for(int ii = 0; ii < grid[i].length; ii++) {
                // Grid cells that fall beyond the last row or last column are skipped. The rest of
                // the grid is still pasted.
                if(selectedRow + i >= view.resTb.getRowCount() || selectedColumn + ii >= view.resTb.getColumnCount()
                   + view.keysTb.getColumnCount()) {
                    continue;
                }
                // The model row is looked up per target row, because a filter or sort can make
                // view rows map to scattered model rows.
                int modelRowForIndex = view.tableModel.getModelRowForIndex(selectedRow + i);

                // The key is written first, and the previous key is kept for undo.
                if(selectedColumn + ii == 0) {
                    String valueAt = (String)view.tableModel.getValueAt(selectedRow + i, 0);
                    changeKeyInternal(modelRowForIndex, grid[i][ii]);
                    command.addCommand(new SetKeyCommand(this, modelRowForIndex, valueAt));
                } else {
                    // Converts the combined index back to a value-table column, then to its model
                    // index. That index decides whether the cell is the default value (1) or a
                    // locale (2 or more).
                    int modelIndex
                            = view.resTb.getColumnModel().getColumn(selectedColumn - 1 + ii).getModelIndex();
                    String valueAt = (String)view.tableModel.getValueAt(selectedRow + i, modelIndex);
                    if(modelIndex == 1) {
                        changeValueInternal(modelRowForIndex, null, grid[i][ii]);
                        command.addCommand(new SetValueCommand(this, modelRowForIndex, null, valueAt));
                    } else if(modelIndex < resModel.getLocales().size() + 2) {

                        SetDescriptionCommand sdc = null;
                        Locale locale = (Locale)resModel.getLocales().get(modelIndex - 2);
                        // Pasting an empty or blank value into a locale also clears that locale's
                        // description. Its own undo command is added after the value's undo
                        // command.
                        if(grid[i][ii] == null || grid[i][ii].trim().length() == 0) {
                            String description = resModel.getDescription(modelRowForIndex, locale);
                            resModel.setDescription(modelRowForIndex, locale, null);
                            sdc = new SetDescriptionCommand(this, modelRowForIndex, locale, description);
                        }

                        changeValueInternal(modelRowForIndex, (Locale)resModel.getLocales().get(modelIndex - 2),
                                            grid[i][ii]);
                        command.addCommand(new SetValueCommand(this, modelRowForIndex, locale, valueAt));
                        if(sdc != null) {
                            command.addCommand(sdc);
                        }

                    }
                }
            }
        }

        // Select the last pasted key.
        if(selectedColumn == 0) {
            // Only a paste that starts in the key column moves the selection, to the key of the
            // last pasted row.
            view.resTb.clearSelection();
            view.keysTb.getSelectionModel().setSelectionInterval(selectedRow + grid.length - 1,
                                                                 selectedRow + grid.length - 1);
            view.keysTb.getColumnModel().getSelectionModel().setSelectionInterval(0, 0);
        }

        // The whole paste is recorded as a single undo step, even when no cell is changed.
        undoRedoMan.addCommand(command);

        setChanged(true);
    }

    /**
     * Splits the clipboard text into rows (lines) and columns (tabs).
     */
    private String[][] getStringGridFromText(String[][] grid, Transferable cb)
            throws UnsupportedFlavorException, IOException {
        String transferData = (String)cb.getTransferData(DataFlavor.stringFlavor);
        BufferedReader br = new BufferedReader(new StringReader(transferData));

        ArrayList rows = new ArrayList();

        int maxElems = 0;
        String readLine = br.readLine();
        while(readLine != null) {

            // Splits one clipboard line into cells. The tokenizer returns the tab delimiters too,
            // so every tab starts a new empty cell, and the text that follows it fills that cell.
            // Adjacent, leading and trailing tabs therefore all give empty cells. For example,
            // "a\t\tb" gives ["a", "", "b"], "\tx" gives ["", "x"], "x\t" gives ["x", ""], and an
            // empty line gives [""]. Rows may end up with different lengths.
            StringTokenizer st = new StringTokenizer(readLine, "\t", true);
            // maxElems is only used as the initial capacity of the next row. It does not pad rows
            // to a common width.
            ArrayList columns = new ArrayList(Math.max(maxElems, 10));
            // Each line starts with one empty cell, so the first token, or the first tab, has a
            // cell to fill or to follow.
            columns.add("");
            while(st.hasMoreTokens()) {
                String next = st.nextToken();
                if("\t".equals(next)) {
                    columns.add("");
                } else {
                    columns.set(columns.size() - 1, next);
                }
            }
            rows.add(columns);
            maxElems = Math.max(maxElems, columns.size());

            readLine = br.readLine();
        }

        grid = new String[rows.size()][];
        for(int i = 0; i < grid.length; i++) {
            ArrayList arr = (ArrayList)rows.get(i);
            grid[i] = (String[])arr.toArray(new String[arr.size()]);
        }

        return grid;
    }

    /**
     * Adds locales of the specified model (if they don't already exist).
     * @param locales  the locales of the specified model that should be added.
     * @param model    the model to add values from.
     */
    public void mergeAddLocales(final List locales, final ResourceModel model) {

        // Merges change the model in bulk and are not undoable, so the history is cleared first.
        // The view is disconnected while the model changes.
        getUndoRedoManager().removeAll();
        setDisconnectedFromModel(true);
        setChanged(true);

        try {
            resModel.includeLocales(locales, model);
        } finally {
            // Reconnection and refresh are queued even if the merge throws, so the view is never
            // left disconnected.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    setDisconnectedFromModel(false);
                    refreshViews();
                }
            });
        }
    }

    /**
     * Sets the values of the specified rows to the resources of
     * the specified model.
     * @param modelRows  the rows of the model that should be set.
     * @param model      the model to get the values from.
     * @param locale     the locale of which values should be
     *                   overwritten. If null then the keys get
     *                   overwritten.
     */
    public void mergeChangeValues(final int[] modelRows, final ResourceModel model, final Locale locale) {

        // Same sequence as mergeAddLocales: clear undo, disconnect, change, then reconnect later.
        getUndoRedoManager().removeAll();
        setDisconnectedFromModel(true);
        setChanged(true);

        try {
            resModel.changeValues(modelRows, model, locale);
        } finally {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    setDisconnectedFromModel(false);
                    refreshViews();
                }
            });
        }
    }

    /**
     * Includes the keys of the specified rows of the specified model in this model.
     * All values of the other model will be included, including the keys when desired.
     * @param modelRows            the rows of the model that should be included.
     * @param model                the model to get the keys and the values from.
     * @param includeDescriptions  indicates whether the descriptions of the calling
     *                             model should be included.
     */
    public void mergeAddIndexes(final int[] modelRows, final ResourceModel model, final boolean includeDescriptions) {

        // Same sequence as mergeAddLocales: clear undo, disconnect, change, then reconnect later.
        getUndoRedoManager().removeAll();
        setDisconnectedFromModel(true);
        setChanged(true);

        try {
            resModel.includeKeys(modelRows, model, includeDescriptions);
        } finally {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    setDisconnectedFromModel(false);
                    refreshViews();
                }
            });
        }
    }

    /**
     * Removes keys of the resourcemodel.
     * @param modelRows            the rows of the model that should be removed.
     * @param includeDescriptions  indicates whether the descriptions should also be removed.
     */
    public void mergeRemoveIndexes(final int[] modelRows, final boolean includeDescriptions) {

        // Same sequence as mergeAddLocales: clear undo, disconnect, change, then reconnect later.
        getUndoRedoManager().removeAll();
        setDisconnectedFromModel(true);
        setChanged(true);

        try {
            resModel.removeKeys(modelRows, includeDescriptions);
        } finally {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    setDisconnectedFromModel(false);
                    refreshViews();
                }
            });
        }
    }

    /**
     * Sets the specified value to the specified locale.
     * @param modelRow  the row of the model to set.
     * @param locale    the locale to set the value to.
     * @param value     the value to set.
     */
    public void changeValue(int modelRow, Locale locale, String value) {

        if(resModel == null) {
            return;
        }

        setChanged(true);
        String oldValue;
        if(locale == null) {
            oldValue = resModel.getValue(modelRow);
        } else {
            oldValue = resModel.getValue(modelRow, locale);
        }

        SetDescriptionCommand sdc = null;
        // Setting a locale value to null or blank also clears its description. Undo then restores
        // the description and the value as one step.
        if(locale != null && (value == null || value.trim().length() == 0)) {
            String description = resModel.getDescription(modelRow, locale);
            resModel.setDescription(modelRow, locale, null);
            sdc = new SetDescriptionCommand(this, modelRow, locale, description);
        }
        changeValueInternal(modelRow, locale, value);

        if(sdc == null) {
            undoRedoMan.addCommand(new SetValueCommand(this, modelRow, locale, oldValue));
        } else {
            ComposedCommand cc = new ComposedCommand();
            cc.addCommand(sdc);
            cc.addCommand(new SetValueCommand(this, modelRow, locale, oldValue));
            undoRedoMan.addCommand(cc);
        }
    }

    /**
     * Sets the specified description.
     * @param modelRow     the row of the model to set.
     * @param locale       the locale to set the value to.
     * @param description  the description to set.
     */
    public void changeDescription(int modelRow, Locale locale, String description) {

        if(resModel == null) {
            return;
        }

        setChanged(true);
        String oldDescription = resModel.getDescription(modelRow, locale);
        changeDescriptionInternal(modelRow, locale, description);
        undoRedoMan.addCommand(new SetDescriptionCommand(this, modelRow, locale, oldDescription));
    }

    /**
     * Sets the specified value to the specified index.
     * @param modelRow     the row of the model to set.
     * @param locale       the language for which the value should
     *                     be changed.
     * @param value        the value to set.
     */
    private void changeValueInternal(int modelRow, Locale locale, String value) {

        int col = 0;
        int modelIndex = 0;
        int row = 0;

        // A null locale means the default value, which is model column 1. Locales are at their
        // list position + 2.
        if(locale == null) {
            modelIndex = 1;
            resModel.setValue(modelRow, value);
            row = view.tableModel.getIndexForModelRow(modelRow);
            if(row != -1) {
                view.tableModel.fireTableCellUpdated(row, 1);
            }
        } else {
            modelIndex = resModel.getLocales().indexOf(locale) + 2;
            resModel.setValue(modelRow, locale, value);
            row = view.tableModel.getIndexForModelRow(modelRow);
            if(row != -1) {
                view.tableModel.fireTableCellUpdated(row, resModel.getLocales().indexOf(locale) + 2);
            }
        }

        // If the edited column is hidden in this view, col stays 0 and the first value column is
        // selected.
        for(int i = 0; i < view.resTb.getColumnModel().getColumnCount(); i++) {
            if(view.resTb.getColumnModel().getColumn(i).getModelIndex() == modelIndex) {
                col = i;
                break;
            }
        }

        row = view.tableModel.getIndexForModelRow(modelRow);
        if(row != -1) {
            view.resTb.scrollRectToVisible(view.resTb.getCellRect(row, col, true));
            view.resTb.getSelectionModel().setSelectionInterval(row, row);
            view.resTb.getColumnModel().getSelectionModel().setSelectionInterval(col, col);
        }
    }

    /**
     * Sets the specified description to the specified index.
     * @param modelRow     the row of the model to set.
     * @param locale       the language for which the value should
     *                     be changed.
     * @param description  the description to set.
     */
    private void changeDescriptionInternal(int modelRow, Locale locale, String description) {

        int col = 0;
        int modelIndex = resModel.getLocales().indexOf(locale) + 2;
        resModel.setDescription(modelRow, locale, description);
        int row = view.tableModel.getIndexForModelRow(modelRow);
        // A row the filter hides has nothing to update or select.
        if(row == -1) {
            return;
        }
        view.tableModel.fireTableCellUpdated(row, modelIndex);

        for(int i = 0; i < view.resTb.getColumnModel().getColumnCount(); i++) {
            if(view.resTb.getColumnModel().getColumn(i).getModelIndex() == modelIndex) {
                col = i;
                break;
            }
        }

        view.resTb.scrollRectToVisible(view.resTb.getCellRect(row, col, true));
        view.resTb.getSelectionModel().setSelectionInterval(row, row);
        view.resTb.getColumnModel().getSelectionModel().setSelectionInterval(col, col);
    }

    /**
     * Sets the new key of the row.
     * @param modelRow  the row that should be changed.
     * @param newKey    the new key.
     */
    public void changeKey(int modelRow, String newKey) {

        if(resModel == null) {
            return;
        }

        setChanged(true);
        String oldKey = resModel.getKey(modelRow);
        changeKeyInternal(modelRow, newKey);

        undoRedoMan.addCommand(new SetKeyCommand(this, modelRow, oldKey));
    }

    /**
     * Sets the key of the row and updates the key table.
     * @param modelRow  the row that should be changed.
     * @param key       the key to set.
     */
    private void changeKeyInternal(int modelRow, String key) {
        resModel.setKey(modelRow, key);
        int row = view.tableModel.getIndexForModelRow(modelRow);
        if(row != -1) {
            view.tableModel.fireTableCellUpdated(row, 0);
            view.keysTb.scrollRectToVisible(view.resTb.getCellRect(row, 0, true));
            view.keysTb.getSelectionModel().setSelectionInterval(row, row);
            view.keysTb.getColumnModel().getSelectionModel().setSelectionInterval(0, 0);
        }
    }

    /**
     * In case a value cell is being edited, this special character gets inserted
     * into its editor.
     * @param character  the character.
     */
    public void insertChar(String character) {

        if(view.resTb.isEditing()) {
            // Editors shown in a viewport are reached through it, as the search does.
            JTextComponent editorComponent = getFindEditorComponent(view.resTb);
            if(editorComponent != null) {
                insertChar(character, editorComponent);
                editorComponent.requestFocus();
            }
        }
    }

    /**
     * Inserts the specified character into the specified field.
     * @param character  the character.
     * @param field      the field to insert the character to.
     */
    public void insertChar(String character, JTextComponent field) {
        String selectedText = field.getSelectedText();
        // A selection is replaced. Otherwise the text goes in at the caret, and the caret moves
        // past it.
        if(selectedText != null && selectedText.length() > 0) {
            field.replaceSelection(character);
        } else {
            int caretPosition = field.getCaretPosition();
            try {
                field.getDocument().insertString(caretPosition, character, null);
            } catch(BadLocationException e) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Unable to insert String", e);
            }
            field.setCaretPosition(caretPosition + character.length());
        }
    }

    /**
     * Inserts count rows before the specified row.
     * @param modelRow  the row to insert.
     * @param count     the number of keys to insert.
     */
    public void insertRow(int modelRow, int count) {
        insertKey(modelRow, count);
    }

    /**
     * Inserts a new key, either before or after the current key.
     * @param after   whether the row should be added after the selected row.
     * @return the index of the key that was added.
     */
    public int insertRow(boolean after) {

        int index;

        int selectedRow = view.keysTb.getSelectedRow();
        if(selectedRow == -1) {
            selectedRow = view.resTb.getSelectedRow();
        }

        // With no selection in either table, the new key is appended after the last model row.
        if(selectedRow == -1) {
            index = resModel.size();
        } else {
            index = view.tableModel.getModelRowForIndex(selectedRow);
            // The selected view row is mapped to its model row. "After" inserts just below it.
            if(after) {
                index++;
            }
        }

        insertKey(index, 1);

        return index;
    }

    /**
     * Inserts count empty keys one at a time, notifying every view after each one. Only the
     * current view selects and scrolls to the new row.
     */
    private void insertKey(int modelRow, int count) {

        for(int i = 0; i < count; i++) {
            final int toSelect = modelRow + i;
            ViewUtil.saveInvokeAndWait(new Runnable() {
                public void run() {
                    resModel.insertKey(toSelect, "");
                    setChanged(true);
                }
            });

            TableView[] views = getAllViews();
            for(int ii = 0; ii < views.length; ii++) {
                final TableView tv = views[ii];
                ViewUtil.saveInvokeAndWait(new Runnable() {
                    public void run() {
                        tv.tableModel.rowInserted(toSelect);
                        if(tv == view) {
                            int indexForModelRow = tv.tableModel.getIndexForModelRow(toSelect);
                            tv.keysTb.getSelectionModel().setSelectionInterval(indexForModelRow, indexForModelRow);
                            tv.keysTb.scrollRectToVisible(
                                    view.keysTb.getCellRect(indexForModelRow, 0, true));
                        }
                    }
                });
            }
        }

        // The whole insertion is undone as one block deletion starting at modelRow.
        undoRedoMan.addCommand(new DeleteKeyCommand(this, modelRow, count));
    }

    /**
     * Deletes count keys starting at the specified row.
     * @param modelRow  the row to delete.
     * @param count     the number of keys to delete.
     */
    public void deleteRow(int modelRow, int count) {
        deleteKey(modelRow, count);
    }

    /**
     * Deletes the selected keys or, if no key is selected, clears the
     * selected values.
     */
    public void deleteRow() {

        int[] selectedRows = view.keysTb.getSelectedRows();
        Arrays.sort(selectedRows);

        if(selectedRows.length != 0) {

            // Without a filter, the selection is handed over as one block that starts at its
            // lowest view row and spans as many rows as are selected.
            if(!view.tableModel.isFilterSet()) {
                deleteKey(selectedRows[0], selectedRows.length);
            } else {
                // As there is a filter set, the key indexes cannot be continuous.
                ComposedCommand command = new ComposedCommand();
                // With a filter, view rows map to scattered model rows, so each one is converted
                // and deleted separately.
                int[] modelRowForIndex = view.tableModel.getModelRowForIndex(selectedRows);
                Arrays.sort(modelRowForIndex);
                // Deletion goes from the highest model row down, so each removal leaves the
                // smaller indexes still to be deleted unchanged. Inserting every undo command at
                // position 0 leaves the composed command in ascending row order.
                for(int i = modelRowForIndex.length - 1; i >= 0; i--) {
                    command.addCommand(0, deleteKeyInternal(modelRowForIndex[i], 1));
                }
                undoRedoMan.addCommand(command);
            }
            setChanged(true);

        } else {

            // With no key row selected, nothing is deleted. Instead, the selected value cells are
            // cleared.
            selectedRows = view.resTb.getSelectedRows();
            int[] modelRowForIndex = view.tableModel.getModelRowForIndex(selectedRows);

            if(modelRowForIndex.length > 0) {
                ComposedCommand command = new ComposedCommand();
                int[] selectedColumns = view.resTb.getSelectedColumns();
                for(int i = 0; i < modelRowForIndex.length; i++) {
                    for(int ii = 0; ii < selectedColumns.length; ii++) {
                        int modelIndex = view.resTb.getColumnModel().getColumn(selectedColumns[ii]).getModelIndex();
                        String valueAt = (String)view.tableModel.getValueAt(selectedRows[i], modelIndex);
                        // Model index 1 is the default value, which has no description. Locale
                        // cells also lose their description, and both old values are recorded for
                        // undo.
                        if(modelIndex == 1) {
                            resModel.setValue(modelRowForIndex[i], "");
                            command.addCommand(new SetValueCommand(this, modelRowForIndex[i], null, valueAt));
                        } else {
                            Locale locale = (Locale)resModel.getLocales().get(modelIndex - 2);
                            resModel.setValue(modelRowForIndex[i], locale, "");
                            String description = resModel.getDescription(modelRowForIndex[i], locale);
                            resModel.setDescription(modelRowForIndex[i], locale, null);
                            command.addCommand(new SetDescriptionCommand(this, modelRowForIndex[i], locale,
                                                                         description));
                            command.addCommand(new SetValueCommand(this, modelRowForIndex[i], locale, valueAt));
                        }
                        view.tableModel.fireTableCellUpdated(selectedRows[i], modelIndex);
                    }
                }
                undoRedoMan.addCommand(command);
            }

            setChanged(true);
        }
    }

    /**
     * Deletes count keys starting at the specified row and returns the undo command.
     * @param modelRow  the row to delete.
     * @param count     the number of keys to delete.
     * @return the undocommand.
     */
    private Command deleteKeyInternal(int modelRow, int count) {

        final TableView[] views = getAllViews();
        final int start = modelRow;
        final int rows = count;

        // Captures each row's key, default value, locale values and descriptions before removal.
        // The undo command can then insert empty rows and refill them.
        ArrayList valuesAndDescriptions = new ArrayList();
        for(int i = start; i < start + rows; i++) {
            valuesAndDescriptions.add(new SetKeyCommand(this, i, resModel.getKey(i)));
            valuesAndDescriptions.add(new SetValueCommand(this, i, null, resModel.getValue(i)));
            ListIterator listIterator = resModel.getLocales().listIterator();
            while(listIterator.hasNext()) {
                Locale locale = (Locale)listIterator.next();
                valuesAndDescriptions.add(new SetValueCommand(this, i, locale, resModel.getValue(i, locale)));
                valuesAndDescriptions.add(new SetDescriptionCommand(this, i, locale, resModel.getDescription(i, locale)));
            }
        }

        int scrollRow = -1;

        for(int i = 0; i < rows; i++) {

            // The scroll target is computed on the last pass, before the final removal, from the
            // view position of the first removed row.
            if(i == rows - 1) {
                scrollRow = view.tableModel.getIndexForModelRow(start);
            }

            ViewUtil.saveInvokeAndWait(new Runnable() {
                public void run() {
                    // Always removes at start: each removal shifts the following rows up. For
                    // example, start 4 with count 3 removes index 4 three times, taking the old
                    // rows 4, 5 and 6.
                    resModel.removeKey(start);
                    for(int ii = 0; ii < views.length; ii++) {
                        views[ii].tableModel.rowRemoved(start);
                    }
                }
            });
        }

        // Undo first re-inserts the empty rows, then applies the captured values in their recorded
        // order.
        ComposedCommand command = new ComposedCommand();
        command.addCommand(new InsertKeyCommand(this, start, rows));
        for(int i = 0; i < valuesAndDescriptions.size(); i++) {
            command.addCommand((Command)valuesAndDescriptions.get(i));
        }

        if(scrollRow >= 0) {
            // Clamped because the view may now have fewer rows. For example, deleting the last 2
            // of 10 rows leaves 8 rows, so the target becomes row 7.
            scrollRow = Math.min(scrollRow, view.keysTb.getRowCount() - 1);
            view.keysTb.scrollRectToVisible(view.keysTb.getCellRect(scrollRow, 0, true));
            view.keysTb.getSelectionModel().setAnchorSelectionIndex(scrollRow);
            view.keysTb.getColumnModel().getSelectionModel().setAnchorSelectionIndex(0);
        }

        return command;
    }

    /**
     * Deletes count keys starting at the specified row.
     * @param modelRow  the row to delete.
     * @param count     the number of keys to delete.
     */
    private void deleteKey(int modelRow, int count) {
        setChanged(true);
        Command command = deleteKeyInternal(modelRow, count);
        undoRedoMan.addCommand(command);
    }

    /**
     * Returns the action with the given id.
     * @param id  the id.
     * @return the action or null.
     */
    public Action getAction(String id) {
        return toolMan.getActionMap().get(id);
    }

    /**
     * Removes the highlights of the search.
     */
    public void removeHighlights() {
        JTextComponent c = getFindEditorComponent(view.keysTb);
        if(c != null) {
            c.getHighlighter().removeAllHighlights();
        }
        c = getFindEditorComponent(view.resTb);
        if(c != null) {
            c.getHighlighter().removeAllHighlights();
        }

    }

    /**
     * Replaces the current selection with the passed String.
     * @param replaceStr  the string to replace the selection with.
     */
    public void replace(String replaceStr) {
        if(view.keysTb.getSelectedRow() >= 0) {
            JTextComponent editorComponent = getFindEditorComponent(view.keysTb);
            if(editorComponent != null) {
                editorComponent.replaceSelection(replaceStr);
            }
        } else if(view.resTb.getSelectedRow() >= 0) {
            JTextComponent editorComponent = getFindEditorComponent(view.resTb);
            if(editorComponent != null) {
                editorComponent.replaceSelection(replaceStr);
            }
        }
    }

    /**
     * Returns the JTextComponent that is currently editing the table.
     * @param table  the table whose editor is requested.
     * @return the JTextComponent or null if no JTextComponent is editing the table.
     */
    private JTextComponent getFindEditorComponent(JTable table) {
        Component editorComponent = table.getEditorComponent();
        // Editors shown in a scroll pane are reached through the viewport. The key table's editor
        // is taken from its KeyCellEditor.
        if(editorComponent instanceof JViewport) {
            editorComponent = ((JViewport)editorComponent).getView();
        } else if(table == view.keysTb && editorComponent != null) {
            editorComponent = ((KeyCellEditor)view.keysTb.getCellEditor()).getComponent();
        }
        return (JTextComponent)editorComponent;
    }

    /**
     * Sets the current selection.
     * @param findData                    the FindData class that includes the search criteria.
     * @return  true if the search cretiria were matched.
     */
    public boolean find(FindData findData) {
        try {
            // Cell editors are limited to the default configuration while searching, and the
            // finally block always restores them.
            cellEditConfMan.setRestrictToDefault(true);

            String findStr = null;
            Pattern pt = null;
            if(!findData.isRegExpr()) {
                findStr = findData.getFindStr();
                if(!findData.isMatchCase()) {
                    findStr = findStr.toLowerCase();
                }
            } else {
                // Regular expressions are compiled on each call, and case-insensitivity is passed
                // as a flag. A plain search lowercases both sides instead.
                pt = Pattern.compile(findData.getFindStr(), findData.isMatchCase() ? 0 : Pattern.CASE_INSENSITIVE);
            }

            // The search starts at the selected cell and at the caret inside its editor. A caret
            // left after the previous match makes the next call continue past it.
            int startRow = 0;
            int startCol = 0;
            int caretPos = 0;

            // Find out current column and comonent.
            if(view.keysTb.getSelectedRow() >= 0) {
                startRow = view.keysTb.getSelectedRow();

                JTextComponent findEditorComponent = getFindEditorComponent(view.keysTb);
                if(findEditorComponent != null) {
                    caretPos = findEditorComponent.getCaretPosition();
                }

                // Stop editing the current cell.
                TableCellEditor cellEditor = view.keysTb.getCellEditor();
                if(cellEditor != null) {
                    cellEditor.stopCellEditing();
                }

            } else if(view.resTb.getSelectedRow() >= 0) {
                startRow = view.resTb.getSelectedRow();
                startCol = view.resTb.getSelectedColumn() + 1;

                JTextComponent findEditorComponent = getFindEditorComponent(view.resTb);
                if(findEditorComponent != null) {
                    caretPos = findEditorComponent.getCaretPosition();
                }

                TableCellEditor cellEditor = view.resTb.getCellEditor();
                if(cellEditor != null) {
                    cellEditor.stopCellEditing();
                }
            }

            // Scans row by row. Column 0 is the key and column ii (1 or more) is value-table
            // column ii - 1. The search never wraps around, so it returns false at the end of the
            // table.
            for(int i = startRow; i < view.keysTb.getRowCount(); i++) {

                for(int ii = startCol; ii < view.resTb.getColumnCount() + 1; ii++) {

                    if(ii == 0) {

                        // With "search in values" on, the key column is skipped.
                        if(findData.isSearchInValues()) {
                            continue;
                        }

                        String searchIn = (String)view.keysTb.getValueAt(i, ii);
                        int matchPos = 0;
                        String matchStr = findStr;
                        if(searchIn != null) {
                            if(!findData.isRegExpr()) {
                                if(!findData.isMatchCase()) {
                                    searchIn = searchIn.toLowerCase();
                                }
                                matchPos = searchIn.indexOf(findStr, caretPos);
                            } else {
                                Matcher m = pt.matcher(searchIn);
                                // For regular expressions, matchStr becomes the text actually
                                // matched, so the highlight covers the real match length.
                                matchPos = m.find(caretPos) ? m.start() : -1;
                                matchStr = matchPos >= 0 ? m.group() : matchStr;
                            }
                        }

                        if(searchIn != null && matchPos >= 0) {
                            view.keysTb.getSelectionModel().setSelectionInterval(i, i);
                            view.keysTb.getColumnModel().getSelectionModel().setSelectionInterval(ii, ii);
                            view.keysTb.scrollRectToVisible(view.keysTb.getCellRect(i, ii, true));
                            view.keysTb.editCellAt(i, ii);
                            JTextComponent findEditorComponent = getFindEditorComponent(view.keysTb);
                            if(findEditorComponent != null) {
                                hightlightText(matchStr, matchPos, findEditorComponent);
                            }
                            return true;
                        }
                    } else {
                        String searchIn = (String)view.resTb.getValueAt(i, ii - 1);

                        // When special characters are shown for this key, the value is converted
                        // back before matching, so match positions refer to the editor's text.
                        if(searchIn != null && htmlConvManager.isShowSpecialChars() &&
                           htmlConvManager.matchesCriteria((String)view.keysTb.getValueAt(i, 0))) {
                            searchIn = htmlConvManager.reverseConvert(searchIn);
                        }

                        int matchPos = 0;
                        String matchStr = findStr;
                        if(searchIn != null) {
                            if(!findData.isRegExpr()) {
                                if(!findData.isMatchCase()) {
                                    searchIn = searchIn.toLowerCase();
                                }
                                matchPos = searchIn.indexOf(findStr, caretPos);
                            } else {
                                Matcher m = pt.matcher(searchIn);
                                matchPos = m.find(caretPos) ? m.start() : -1;
                                matchStr = matchPos >= 0 ? m.group() : matchStr;
                            }
                        }

                        if(searchIn != null && matchPos >= 0) {
                            view.resTb.getSelectionModel().setSelectionInterval(i, i);
                            view.resTb.getColumnModel().getSelectionModel().setSelectionInterval(ii - 1, ii - 1);
                            view.resTb.scrollRectToVisible(view.resTb.getCellRect(i, ii - 1, true));
                            view.resTb.editCellAt(i, ii - 1);
                            JTextComponent findEditorComponent = getFindEditorComponent(view.resTb);
                            if(findEditorComponent != null) {
                                hightlightText(matchStr, matchPos, findEditorComponent);
                            }
                            return true;
                        }
                    }
                    // The caret offset applies only to the first cell searched. Every later cell
                    // is searched from position 0.
                    caretPos = 0;
                }
                // The start column applies only to the first row. Later rows start at the key
                // column.
                startCol = 0;
            }

            return false;
        } finally {
            cellEditConfMan.setRestrictToDefault(false);
        }
    }

    /**
     * Highlights the string at the given position.
     * @param findStr  the string to find.
     * @param matchPos the position to start.
     * @param component the component to search.
     */
    private void hightlightText(String findStr, int matchPos, JTextComponent component) {
        component.requestFocusInWindow();
        component.getHighlighter().removeAllHighlights();
        try {
            component.getHighlighter().addHighlight( matchPos, matchPos + findStr.length(), // range of string
                                                     new DefaultHighlighter.DefaultHighlightPainter(
                                                             component.getSelectionColor()));
        } catch(Exception e) {
            e.printStackTrace();
        }
        // Selecting the match puts the caret at its end, which is where the next find continues.
        component.select(matchPos, matchPos + findStr.length());
    }

    /**
     * Returns the list of visible Locales.
     * @return the list of visible Locales.
     */
    public List getVisibleLocales() {
        ArrayList list = new ArrayList();
        if(resModel != null) {
            List locales = resModel.getLocales();
            TableColumnModel columnModel = view.resTb.getColumnModel();
            for(int i = 0; i < columnModel.getColumnCount(); i++) {
                TableColumn column = columnModel.getColumn(i);
                // Columns with model index above 1 are locales, listed in column view order.
                if(column.getModelIndex() > 1) {
                    list.add(locales.get(column.getModelIndex() - 2));
                }
            }
        }
        return list;
    }

    /**
     * Sets the Locales that should be shown.
     * @param locales  the list of locales that should be show.
     */
    public void setVisibleLocales(final List locales) {

        ViewUtil.saveInvokeAndWait(new Runnable() {
            public void run() {
                view.initColumns(locales);
                TableView[] views = getAllViews();
                for(int i = 0; i < views.length; i++) {
                    if(views[i] != view) {
                        views[i].initColumns(locales);
                    }
                }
            }
        });

        lastLocalesShown.clear();
        if(locales != null) {
            lastLocalesShown.addAll(locales);
        }
    }

    /**
     * Returns the current view.
     * @return the current view.
     */
    public TableView getCurrentView() {
        Component component = viewHolderPn.getComponent(0);
        if(component instanceof TableView) {
            return (TableView)component;
        } else {
            return (TableView)((JTabbedPane)component).getSelectedComponent();
        }
    }

    /**
     * Returns all views of the frame.
     */
    final TableView[] getAllViews() {
        // viewHolderPn holds exactly one child: either a single TableView or a JTabbedPane whose
        // tabs are all TableViews. Both methods assume that child exists.
        Component component = viewHolderPn.getComponent(0);
        TableView[] views;
        if(component instanceof TableView) {
            views = new TableView[1];
            views[0] = (TableView)component;
        } else {
            JTabbedPane tbp = (JTabbedPane)component;
            views = new TableView[tbp.getTabCount()];
            for(int i = 0; i < views.length; i++) {
                views[i] = (TableView)tbp.getComponentAt(i);
            }
        }
        return views;
    }

    /**
     * Returns whether the model has been changed.
     * @return whether the model has been changed.
     */
    public boolean isChanged() {
        return changed;
    }

    /**
     * Returns the toolbar manager.
     * @return the toolbar manager.
     */
    public ToolBarManager getToolbarManager() {
        return toolMan;
    }

    /**
     * Saves the current model.
     * @exception IOException                if an I/O error occured.
     */
    public void save() throws IOException {

        resModel.save(JPRManagerLauncher.getAppConf().isSaveNewLineCharacters());

        setChanged(false);

        // After saving, the next activation checks again for external changes.
        eventHandler.fileModifiedChecked = false;
    }

    /**
     * Saves the model at the new location.
     * @param basename            the new location.
     * @exception IOException                if an I/O error occured.
     */
    public void saveAs(String basename) throws IOException {
        eventHandler.fileModifiedChecked = false;
        if(resModel == null) {
            return;
        }
        resModel.setBasename(basename);
        save();
        redoLastOpened(resModel);
        ViewUtil.saveInvokeAndWait(new Runnable() {
            public void run() {
                undoRedoMan.removeAll();
                openfilenameChanged(resModel, true);
            }
        });
    }

    /**
     * Sets the filter to null.
     */
    public void unsetFilter() {
        unsetFilter(view);
    }

    /**
     * Unsets the filter of the specified table-view.
     * @param tv  the table view.
     */
    private void unsetFilter(final TableView tv) {
        ViewUtil.saveInvokeAndWait(new Runnable() {
            public void run() {
                tv.setFilter(null);
                tv.tableModel.setFilterIndexes(null);
            }
        });
    }

    /**
     * Returns the current statusbar.
     * @return the current statusbar.
     */
    public StatusBar getStatusBar() {
        return statusPn;
    }

    /**
     * Sets the specified filter.
     */
    public void setFilter(final Filter filter) {
        setFilter(filter, view);
    }

    /**
     * Sets a filter to the table view.
     * @param filter  the filter to set.
     * @param tv      the view to set to.
     */
    private void setFilter(final Filter filter, final TableView tv) {

        // A null filter, or one without a pattern, removes filtering for that view.
        if(filter == null || filter.getPattern() == null) {
            unsetFilter(tv);
            return;
        }

        final ArrayList elems = new ArrayList();
        if(resModel != null) {
            // Only visible locales take part in the "only empty cells" test.
            Locale[] locales = (Locale[])getVisibleLocales().toArray(new Locale[getVisibleLocales().size()]);
            int size = resModel.size();
            for(int i = 0; i < size; i++) {
                boolean doNotMatch = !filter.matches(resModel.getKey(i));
                // A row whose key matches passes only if its default value, or any visible locale
                // value, is null or blank. For example, a row with default "x" and visible locales
                // {"y", ""} passes.
                if(!doNotMatch && filter.isOnlyEmptyCells()) {
                    boolean isEmpty = resModel.getValue(i) == null || resModel.getValue(i).trim().length() == 0;
                    for(int ii = 0; !isEmpty && ii < locales.length; ii++) {

                        String value = resModel.getValue(i, locales[ii]);
                        isEmpty = value == null || value.trim().length() == 0;
                    }
                    doNotMatch = !isEmpty;
                }
                if(!doNotMatch) {
                    elems.add(new Integer(i));
                }
            }
        }

        // The row list is built on the calling thread and handed to the view on the event dispatch
        // thread, after any edit is cancelled.
        ViewUtil.saveInvokeAndWait(new Runnable() {
            public void run() {
                tv.cancelEditing();
                tv.setFilter(filter);
                tv.tableModel.setFilterIndexes(elems);
            }
        });
    }

    /**
     * Returns the font of the sample.
     * @return the font of the sample.
     */
    public Font getSampleFont() {
        return sampleLb.getFont();
    }

    /**
     * Sets the font of the sample to the specified font.
     * @param font  the font to set.
     */
    public void setSampleFont(Font font) {
        sampleLb.setFont(font);
    }

    /**
     * Returns the foreground of the sample.
     * @return the foreground of the sample.
     */
    public Color getSampleForeground() {
        return sampleLb.getForeground();
    }

    /**
     * Sets the foreground of the sample to the specified color.
     * @param color  the color to set the foreground to.
     */
    public void setSampleForeground(Color color) {
        sampleLb.setForeground(color);
    }

    /**
     * Returns the background of the sample.
     * @return the background of the sample.
     */
    public Color getSampleBackground() {
        return sampleLb.getBackground();
    }

    /**
     * Sets the background of the sample to the specified color.
     * @param color  the color to set the background to.
     */
    public void setSampleBackground(Color color) {
        sampleLb.setBackground(color);
    }

    /**
     * Sets whether the model should be rated as changed.
     * @param changed  whether the model should be rated as changed.
     */
    public void setChanged(boolean changed) {
        this.changed = changed;
        statusPn.setChanged(changed);
        // The save action is enabled exactly while there are unsaved changes.
        toolMan.getActionMap().get("action.save").setEnabled(this.changed);
    }

    /**
     * The actions listed here do not depend on a loaded model and keep their state. Every other
     * action is enabled exactly when a model is present.
     */
    private void modelChangedEnableActions() {

        Object[] allKeys = toolMan.getActionMap().allKeys();
        for(int i = 0; i < allKeys.length; i++) {
            if(!"action.open".equals(allKeys[i]) && !"action.new".equals(allKeys[i]) &&
               !"action.changeSampleFont".equals(allKeys[i]) && !"action.exit".equals(allKeys[i]) &&
               !((String)allKeys[i]).startsWith("action.insertChar.") &&
               !"action.defaultSampleFont".equals(allKeys[i]) && !"action.about".equals(allKeys[i]) &&
               !"action.homePage".equals(allKeys[i]) && !"action.help".equals(allKeys[i]) &&
               !"action.filterMng".equals(allKeys[i]) && !"action.checkUpdate".equals(allKeys[i]) &&
               !"action.preferences".equals(allKeys[i]) && !"action.renameView".equals(allKeys[i]) &&
               !"action.closeView".equals(allKeys[i]) && !"action.newView".equals(allKeys[i]) &&
               !"action.setDescriptionPaneVisible".equals(allKeys[i]) &&
               !"action.setSamplePaneVisible".equals(allKeys[i]) && !"action.insCharMng".equals(allKeys[i])
               && !"action.showFileTree".equals(allKeys[i])) {
                toolMan.getActionMap().get(allKeys[i]).setEnabled(resModel != null);
            }
        }

        // After a model change, undo, redo and save always start disabled.
        toolMan.getActionMap().get("action.undo").setEnabled(false);
        toolMan.getActionMap().get("action.redo").setEnabled(false);
        toolMan.getActionMap().get("action.save").setEnabled(false);
    }

    /**
     * Adds a new View to the top level of the frame. The view gets added either
     * to a tabbed pane or to the view container depending on the number
     * of already added views.
     * @param view  the view to add.
     */
    private void addView(TableView view) {

        // The first view goes straight into the holder. The second one wraps both views in a
        // tabbed pane. Later views become extra tabs.
        if(viewHolderPn.getComponentCount() == 0) {
            viewHolderPn.add(view, BorderLayout.CENTER);
        } else if(viewHolderPn.getComponent(0) instanceof JTabbedPane) {
            JTabbedPane component = (JTabbedPane)viewHolderPn.getComponent(0);
            view.setBorder(BorderFactory.createEmptyBorder(12, 12, 11, 0));
            component.addTab(view.getTitle(), view);
            component.setSelectedComponent(view);
        } else {

            // Turning one view into tabs: the existing view becomes tab 0 and the new one tab 1.
            // Tab 1 is then selected so the new view is current.
            JTabbedPane tb = new JTabbedPane();
            tb.setUI(new MyTabUI());

            tb.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 11));

            tabCloseBt.register(tb);
            TableView component = (TableView)viewHolderPn.getComponent(0);
            component.setBorder(BorderFactory.createEmptyBorder(12, 12, 11, 0));

            view.setBorder(BorderFactory.createEmptyBorder(12, 12, 11, 0));

            tb.addTab(component.getTitle(), component);
            tb.addTab(view.getTitle(), view);
            viewHolderPn.add(tb, BorderLayout.CENTER);
            if(tabSelListener == null) {
                tabSelListener = new TabSelectionChangeListener();
            }
            tb.addChangeListener(tabSelListener);
            tb.setSelectedIndex(1);
            titleEditor.register(tb);

            tb.addMouseListener(new TabPopupMouseListener(this));
        }
    }

    /**
     * Shows the global popup menu
     * @param tbp  the tab the popup menu has been requested for.
     * @param x    the x coordinate.
     * @param y    the y coordinate.
     */
    final void showPopupMenu(JTabbedPane tbp, int index, int x, int y) {
        puMenu.removeAll();
        puMenu.add(new RenameTabAction(this, tbp, index));
        puMenu.add(new CloseTabAction(this, tbp, index));
        puMenu.add(new CloseOtherTabsAction(this, tbp, index));
        puMenu.show(tbp, x, y);
    }

    /**
     * Renames the current view.
     */
    public void renameView() {
        if(getAllViews().length > 1) {
            JTabbedPane tbp = (JTabbedPane)viewHolderPn.getComponent(0);
            titleEditor.editTitleAt(tbp, tbp.getSelectedIndex());
        }
    }

    /**
     * Closes the current view.
     */
    public void closeView() {
        if(getAllViews().length > 1) {
            JTabbedPane tbp = (JTabbedPane)viewHolderPn.getComponent(0);
            closeView(tbp, tbp.getSelectedIndex());
        }
    }

    /**
     * CLoses the view at the specified index of the specified tabbedpane.
     * @param tbp    the TabbedPane.
     * @param index  the index of the component to close.
     */
    private void closeView(JTabbedPane tbp, int index) {

        TableView old = view;

        // The selection listener is detached while the tab is removed. The view switch is instead
        // done below, with a single selected() call.
        tbp.removeChangeListener(tabSelListener);
        tbp.removeTabAt(index);
        tbp.addChangeListener(tabSelListener);

        view = (TableView)tbp.getSelectedComponent();

        // Once one tab is left, the tabbed pane is dropped and the remaining view goes back into
        // the holder without its tab border.
        if(tbp.getTabCount() < 2) {
            if(tabCloseBt.getRegisteredPane() != null) {
                tabCloseBt.unregister();
            }
            viewHolderPn.removeAll();
            TableView tv = (TableView)tbp.getComponentAt(0);
            viewHolderPn.add(view, BorderLayout.CENTER);
            tv.setBorder(null);
        }

        // The newly current view is told which view it replaced, only when the current view
        // actually changed.
        if(old != view) {
            view.selected(old);
        }
    }

    /**
     * Creates a new View. If the total number of views exceedes 1,
     * the mainpanel become tabs.
     */
    public void createView() {
        final TableView newView = new TableView(this, "TableView");
        newView.initActions();
        // A new view copies the columns the current view displays. They are applied later on the
        // event dispatch thread.
        List loc = null;
        if(view != null) {
            loc = view.getDisplayedLocales();
        }
        addView(newView);
        if(loc != null) {
            final List shownLocales = loc;
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    newView.initColumns(shownLocales);
                }
            });
        }
        // With tabs present, title editing starts on the new last tab.
        if(viewHolderPn.getComponent(0) instanceof JTabbedPane) {
            final JTabbedPane tbp = (JTabbedPane)viewHolderPn.getComponent(0);
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    titleEditor.editTitleAt(tbp, tbp.getTabCount() - 1);
                }
            });
        }
        // The new view becomes current after the tabbed pane's selection has already moved to it.
        view = newView;
    }

    /**
     * Returns whether the specified row is a description row or not.
     * @param row  the row to check.
     * @return whether the specified row is a description row or not.
     */
    public boolean isDescriptionRow(int row) {
        return isDescriptionResourceRow(view.tableModel.getModelRowForIndex(row));
    }

    /**
     * Returns whether the specified row is a description row or not.
     * @param row  the resourcemodel row to check.
     * @return whether the specified row is a description row or not.
     */
    public boolean isDescriptionResourceRow(int row) {

        // While disconnected, no row counts as a description row.
        if(!view.tableModel.isResModelAvailable()) {
            return false;
        }

        return resModel != null && resModel.isDescriptionKey(row);
    }

    /**
     * Returns wheter the description pane is visible or not.
     * @return wheter the description pane is visible or not.
     */
    public boolean isDescriptionPaneVisible() {
        return descrPane.isVisible();
    }

    /**
     * Sets whether the description pane is visible or not.
     * @param visible wheter the description pane is visible or not.
     */
    public void setDescriptionPaneVisible(boolean visible) {
        descrPane.setVisible(visible);
    }

    /**
     * Returns wheter the sample pane is visible or not.
     * @return wheter the sample pane is visible or not.
     */
    public boolean isSamplePaneVisible() {
        return sampleBox.isVisible();
    }

    /**
     * Sets whether the sample pane is visible or not.
     * @param visible wheter the sample pane is visible or not.
     */
    public void setSamplePaneVisible(boolean visible) {
        sampleBox.setVisible(visible);
    }

    private void initComponent() {

        // Needed for processComponentEvent to receive resize events without a listener.
        enableEvents(AWTEvent.COMPONENT_EVENT_MASK);
        // Closing the window goes through the exit action in windowClosing, not straight to
        // disposal.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

        tabCloseBt = new TabCloseButton(this);

        centerPn = new JPanel(new BorderLayout());

        viewHolderPn = new JPanel(new BorderLayout());
        centerPn.add(viewHolderPn, BorderLayout.CENTER);

        sampleBox = Box.createHorizontalBox();
        sampleLb = new JLabel(" ");
        sampleLb.setOpaque(true);
        JScrollPane sampleScrollPn = new TabScrollPane(this, sampleLb);
        sampleScrollPn.setBorder(null);
        fontBt = new JButton();
        defaultsBt = new JButton();
        sampleBox.add(sampleScrollPn);
        sampleBox.add(Box.createHorizontalGlue());
        JPanel bPn = new JPanel(new BorderLayout());
        JPanel p2 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        p2.add(fontBt);
        p2.add(defaultsBt);
        bPn.add(p2, BorderLayout.SOUTH);
        sampleBox.add(bPn);
        sampleBox.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(3, 0, 0, 0),
                BorderFactory.createCompoundBorder(
                        BorderFactory.createTitledBorder(
                                JPRManagerLauncher.getResourceData().getText("main.sample")),
                        BorderFactory.createEmptyBorder(0, 6, 6, 6))));
        // The sample box cannot grow beyond its initial preferred size.
        sampleBox.setMaximumSize(sampleBox.getPreferredSize());

        descrTf = new JTextPane();
        JPanel tempPn = new JPanel(new BorderLayout());
        tempPn.add(sampleBox, BorderLayout.NORTH);
        descrPane = new JPanel(new BorderLayout());
        descrPane.setBorder(BorderFactory.createEmptyBorder(11, 0, 0, 0));
        JScrollPane scrollP = new JScrollPane(descrTf);
        scrollP.setPreferredSize(new Dimension(100, 50));
        descrPane.add(scrollP, BorderLayout.CENTER);
        setDescBt = new JButton(JPRManagerLauncher.getResourceData().getText("main.setDesc"));
        setDescBt.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(0, 5, 0, 0), setDescBt.getBorder()));
        setDescBt.setEnabled(false);
        descrTf.setEnabled(false);
        descrPane.add(setDescBt, BorderLayout.EAST);
        tempPn.add(descrPane, BorderLayout.CENTER);
        tempPn.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 11));
        centerPn.add(tempPn, BorderLayout.SOUTH);

        Box statusBox = Box.createVerticalBox();
        JSeparator sep = new JSeparator(JSeparator.HORIZONTAL);
        statusBox.add(sep);
        statusPn = new StatusBar();
        statusBox.add(statusPn);
        statusPn.setBorder(BorderFactory.createEmptyBorder(2, 4, 4, 4));

        getContentPane().add(centerPn, BorderLayout.CENTER);
        getContentPane().add(statusBox, BorderLayout.SOUTH);

        centerPn.setBorder(BorderFactory.createEmptyBorder(5, 12, 11, 0));
        // The actions must exist before their enabled state is set and before the first view is
        // created.
        initActions();
        modelChangedEnableActions();

        titleEditor = new ViewTitleEditor(this);
        titleEditor.setRightMargin(12);

        createView();

        eventHandler = new MyEventHandler(this);
        addWindowListener(eventHandler);
        setDescBt.addActionListener(eventHandler);

        // Starts with no insert-character actions. setInsCharActions rebuilds the toolbar later.
        computeToolBar(new InsertCharAction[0]);
        computeMenuBar();
    }

    /**
     * Set the InsertCharActions enabled.
     * @param enabled  whether the InsertCharActions should be enabled.
     */
    public void setICActionsEnabled(boolean enabled) {
        if(insCharActions != null) {
            for(int i = 0; i < insCharActions.length; i++) {
                insCharActions[i].setEnabled(enabled);
            }
        }
    }

    private void initActions() {

        toolMan = new ToolBarManager();
        toolMan.getActionMap().put("action.exit", new ExitAction(this));
        toolMan.getActionMap().put("action.open", new OpenAction(this));
        toolMan.getActionMap().put("action.new", new NewAction(this));
        toolMan.getActionMap().put("action.newLocale", new NewLocaleAction(this));
        toolMan.getActionMap().put("action.save", new SaveAction(this));
        toolMan.getActionMap().put("action.saveAs", new SaveAsAction(this));
        toolMan.getActionMap().put("action.reloadModel", new ReloadModelAction(this));
        toolMan.getActionMap().put("action.undo", new UndoAction(this));
        toolMan.getActionMap().put("action.redo", new RedoAction(this));
        toolMan.getActionMap().put("action.insertRow", new InsertAction(this));
        toolMan.getActionMap().put("action.delete", new DeleteAction(this));
        toolMan.getActionMap().put("action.copy", new CopyAction(this));
        toolMan.getActionMap().put("action.cut", new CutAction(this));
        toolMan.getActionMap().put("action.paste", new PasteAction(this));
        toolMan.getActionMap().put("action.print", new PrintAction(this));
        toolMan.getActionMap().put("action.openFindForm", new OpenFindFormAction(this));
        toolMan.getActionMap().put("action.filter", new FilterAction(this));
        toolMan.getActionMap().put("action.filterMng", new FilterManagementAction(this));
        toolMan.getActionMap().put("action.setVisibleLocales", new SetVisibleLocalesAction(this));
        toolMan.getActionMap().put("action.deleteLocales", new DeleteLocalesAction(this));
        toolMan.getActionMap().put("action.insCharMng", new InsertCharManagementAction(this));
        toolMan.getActionMap().put("action.changeSampleFont", new ChangeSampleFontAction(this));
        toolMan.getActionMap().put("action.defaultSampleFont", new DefaultSampleFontAction(this));
        toolMan.getActionMap().put("action.goToLine", new GoToLineAction(this));
        toolMan.getActionMap().put("action.newView", new NewViewAction(this));
        toolMan.getActionMap().put("action.closeView", new CloseViewAction(this));
        toolMan.getActionMap().put("action.renameView", new RenameViewAction(this));
        toolMan.getActionMap().put("action.preferences", new PreferencesAction(this));
        toolMan.getActionMap().put("action.about", new AboutAction(this));
        toolMan.getActionMap().put("action.help", new HelpAction(this));
        toolMan.getActionMap().put("action.checkUpdate", new CheckUpdateAction(this));
        toolMan.getActionMap().put("action.homePage", new HomePageAction(this));
        toolMan.getActionMap().put("action.showStats", new ShowStatisticsAction(this));
        toolMan.getActionMap().put("action.sort", new SortAction(this));
        toolMan.getActionMap().put("action.spellCheck", new SpellCheckAction(this));
        toolMan.getActionMap().put("action.edit", new EditAction(this));
        toolMan.getActionMap().put("action.showFileTree", new ShowFileTreeAction(this));
        toolMan.getActionMap().put("action.setDescriptionPaneVisible", new SetDescriptionPaneVisibleAction(this));
        toolMan.getActionMap().put("action.setSamplePaneVisible", new SetSamplePaneVisibleAction(this));
        toolMan.getActionMap().put("action.merge", new MergeAction(this));
        toolMan.getActionMap().put("action.filterBookmark", new FilterBookmarkAction(this));
        toolMan.getActionMap().put("action.clearAllBookmarks", new RemoveAllBookmarksAction(this));

        fontBt.setAction(toolMan.getActionMap().get("action.changeSampleFont"));
        defaultsBt.setAction(toolMan.getActionMap().get("action.defaultSampleFont"));

    }

    /**
     * Returns the current InsertCharActions or null if no InsertCharAction
     * defined.
     * @return the current InsertCharActions.
     */
    public InsertCharAction[] getInsCharActions() {
        return insCharActions;
    }

    /**
     * Sets the InsertChar actions possible.
     */
    public void setInsCharActions(InsertCharAction[] actions) {

        Object[] keys = toolMan.getActionMap().allKeys();
        for(int i = 0; i < keys.length; i++) {
            Action action = toolMan.getActionMap().get(keys[i]);
            if(action instanceof InsertCharAction) {
                toolMan.getActionMap().remove(keys[i]);
            }
        }

        // New insert-character actions start disabled. They are excluded from
        // modelChangedEnableActions and stay disabled until setICActionsEnabled.
        for(int i = 0; i < actions.length; i++) {
            actions[i].setEnabled(false);
            toolMan.getActionMap().put(actions[i].getId(), actions[i]);
        }

        this.insCharActions = actions;
        computeToolBar(actions);
        modelChangedEnableActions();
    }

    private void computeToolBar(InsertCharAction[] actions) {

        // Accelerators registered by an earlier call are removed first, so repeated calls do not
        // bind a keystroke twice.
        for(int i = 0; i < registeredKA.size(); i++) {
            getRootPane().unregisterKeyboardAction((KeyStroke)registeredKA.get(i));
        }

        registeredKA.clear();

        // define toolbar.
        ToolBarModel tbm = new ToolBarModel();
        tbm.addAction("action.new");
        tbm.addAction("action.open");
        tbm.addAction("action.print");
        tbm.addAction("action.save");
        tbm.addSeparator();
        tbm.addAction("action.undo");
        tbm.addAction("action.redo");
        tbm.addAction("action.insertRow");
        tbm.addAction("action.delete");
        tbm.addSeparator();
        tbm.addAction("action.copy");
        tbm.addAction("action.cut");
        tbm.addAction("action.paste");
        tbm.addAction("action.openFindForm");
        tbm.addAction("action.filter");
        tbm.addAction("action.newView");
        tbm.addSeparator();
        tbm.addAction("action.newLocale");
        tbm.addAction("action.setVisibleLocales");
        tbm.addAction("action.deleteLocales");
        tbm.addSeparator();
        ArrayList list = new ArrayList();
        list.add("action.insCharMng");
        for(int i = 0; i < actions.length; i++) {
            list.add(actions[i].getId());
            KeyStroke ks = (KeyStroke)actions[i].getValue(Action.ACCELERATOR_KEY);
            if(ks != null) {
                registeredKA.add(ks);
                // Accelerators of insert-character actions work anywhere in the focused window,
                // not only from the toolbar.
                getRootPane().registerKeyboardAction(actions[i], ks, JComponent.WHEN_IN_FOCUSED_WINDOW);
            }
        }
        tbm.addActionGroup(list);
        tbm.addSeparator();
        tbm.addAction("action.showFileTree");

        toolMan.putDefaultToolBar("main", tbm);

        // The previous toolbar is replaced, not stacked, in the NORTH area.
        if(toolbar != null) {
            getContentPane().remove(toolbar);
        }
        toolbar = toolMan.createToolBar("main");
        toolbar.setRollover(true);
        toolbar.setFloatable(false);
        getContentPane().add(toolbar, BorderLayout.NORTH);
    }

    /**
     * Add the file menu to the specified JMenu.
     * @param mfile  the JMenu to add the JMenuItems to.
     * @return the input JMenu.
     */
    private JMenu createFileMenu(JMenu mfile) {
        mfile.setMnemonic(JPRManagerLauncher.getResourceData().getMnemonic("main.menu.file.mnemonic").intValue());
        mfile.add(toolMan.getActionMap().get("action.new"));
        mfile.add(toolMan.getActionMap().get("action.open"));
        mfile.add(toolMan.getActionMap().get("action.save"));
        mfile.add(toolMan.getActionMap().get("action.saveAs"));
        mfile.add(toolMan.getActionMap().get("action.reloadModel"));
        mfile.add(toolMan.getActionMap().get("action.merge"));
        mfile.add(toolMan.getActionMap().get("action.print"));
        mfile.addSeparator();

        if(lastOpened.size() > 0) {
            for(int i = 0; i < lastOpened.size(); i++) {
                mfile.add(new OpenRecentAction(this, (String)lastOpened.get(i)));
            }
            mfile.addSeparator();
        }

        mfile.add(toolMan.getActionMap().get("action.exit"));

        return mfile;
    }

    private void computeMenuBar() {

        JMenuBar mbar = new JMenuBar();

        JMenu mfile = new JMenu(JPRManagerLauncher.getResourceData().getText("main.menu.file"));
        mfile = createFileMenu(mfile);
        mbar.add(mfile);

        JMenu medit = new JMenu(JPRManagerLauncher.getResourceData().getText("main.menu.edit"));
        medit.setMnemonic(JPRManagerLauncher.getResourceData().getMnemonic("main.menu.edit.mnemonic").intValue());
        medit.add(toolMan.getActionMap().get("action.undo"));
        medit.add(toolMan.getActionMap().get("action.redo"));
        medit.addSeparator();
        medit.add(toolMan.getActionMap().get("action.insertRow"));
        medit.add(toolMan.getActionMap().get("action.delete"));
        medit.addSeparator();
        medit.add(toolMan.getActionMap().get("action.copy"));
        medit.add(toolMan.getActionMap().get("action.cut"));
        medit.add(toolMan.getActionMap().get("action.paste"));
        mbar.add(medit);

        JMenu mview = new JMenu(JPRManagerLauncher.getResourceData().getText("main.menu.view"));
        mview.setMnemonic(JPRManagerLauncher.getResourceData().getMnemonic("main.menu.view.mnemonic").intValue());
        mview.add(toolMan.getActionMap().get("action.newView"));
        mview.add(toolMan.getActionMap().get("action.closeView"));
        mview.add(toolMan.getActionMap().get("action.renameView"));
        mview.addSeparator();

        mview.add(toolMan.getActionMap().get("action.filter"));
        mview.add(toolMan.getActionMap().get("action.filterBookmark"));
        mview.add(toolMan.getActionMap().get("action.clearAllBookmarks"));

        mview.addSeparator();
        SenseCheckBoxMenuItem samplePaneItem = new SenseCheckBoxMenuItem(toolMan.getActionMap().get(
                "action.setSamplePaneVisible"));
        SenseCheckBoxMenuItem descPaneItem = new SenseCheckBoxMenuItem(toolMan.getActionMap().get(
                "action.setDescriptionPaneVisible"));

        mview.add(samplePaneItem);
        mview.add(descPaneItem);

        mbar.add(mview);

        JMenu mtools = new JMenu(JPRManagerLauncher.getResourceData().getText("main.menu.tools"));
        mtools.setMnemonic(JPRManagerLauncher.getResourceData().getMnemonic("main.menu.tools.mnemonic").intValue());
        mtools.add(toolMan.getActionMap().get("action.openFindForm"));
        mtools.add(toolMan.getActionMap().get("action.goToLine"));
        mtools.add(toolMan.getActionMap().get("action.filterMng"));
        mtools.add(toolMan.getActionMap().get("action.insCharMng"));
        mtools.add(toolMan.getActionMap().get("action.sort"));
        mtools.add(toolMan.getActionMap().get("action.spellCheck"));
        mtools.add(toolMan.getActionMap().get("action.showStats"));
        mtools.addSeparator();
        mtools.add(toolMan.getActionMap().get("action.preferences"));
        mbar.add(mtools);

        JMenu mlocales = new JMenu(JPRManagerLauncher.getResourceData().getText("main.menu.locale"));
        mlocales.setMnemonic(JPRManagerLauncher.getResourceData().getMnemonic("main.menu.locale.mnemonic").intValue());
        mlocales.add(toolMan.getActionMap().get("action.newLocale"));
        mlocales.add(toolMan.getActionMap().get("action.setVisibleLocales"));
        mlocales.add(toolMan.getActionMap().get("action.deleteLocales"));
        mbar.add(mlocales);

        JMenu mhelp = new JMenu(JPRManagerLauncher.getResourceData().getText("main.menu.help"));
        mhelp.setMnemonic(JPRManagerLauncher.getResourceData().getMnemonic("main.menu.help.mnemonic").intValue());
        mhelp.add(toolMan.getActionMap().get("action.help"));
        mhelp.add(toolMan.getActionMap().get("action.checkUpdate"));
        mhelp.addSeparator();
        mhelp.add(toolMan.getActionMap().get("action.about"));
        mhelp.add(toolMan.getActionMap().get("action.homePage"));
        mbar.add(mhelp);

        mbar.add(Box.createHorizontalGlue());

        JLabel memLb = new MemoryUsageLabel(this, JPRManagerLauncher.getResourceData().getIcon("main.menu.memory.icon"));
        memLb.setToolTipText(""); //To turn tooltip on.
        memLb.addMouseListener(new GcClickListener(this));
        mbar.add(memLb);

        setJMenuBar(mbar);

    }

    /**
     * On resize, the sample label and the content pane are laid out again.
     */
    protected void processComponentEvent(ComponentEvent e) {
        super.processComponentEvent(e);
        if(e.getID() == ComponentEvent.COMPONENT_RESIZED) {
            sampleLb.invalidate();
            getContentPane().invalidate();
            getContentPane().validate();
        }
    }

// Render Thread ////////////////////////////////////////////////////////

    /**
     * Records the focused cell and lets the render thread update the
     * sample and the description.
     * @param keysFocus  the focused row.
     * @param resFocus   the focused column.
     */
    public void focused(int keysFocus, int resFocus) {

        // Repeated notifications for the same cell are dropped. No render is queued and the status
        // line is not touched.
        if(lastFocusedRow == keysFocus && lastFocusedColumn == resFocus) {
            return;
        }

        lastFocusedRow = keysFocus;
        lastFocusedColumn = resFocus;

        statusPn.setCurrentLine(keysFocus + 1);

        // The render thread is created lazily on the first focus change, and at most once, because
        // creation happens under the frame's lock.
        synchronized(this) {
            if(frThread == null) {
                frThread = new FocusRendererThread(this);
                frThread.start();
            }
        }

        frThread.addFocusedEvent(keysFocus, resFocus);
    }

    /**
     * Runs on the event dispatch thread, some time after the focus change. Every index is
     * therefore checked again against the current view and model. The row or column count may have
     * shrunk, or the view may have been replaced since the event was recorded.
     */
    final void focusedInternal(final int trow, final int column) {

        if(view == null) {
            return;
        }

        if(view.tableModel == null) {
            return;
        }

        if(view.tableModel.getRowCount() <= trow) {
            return;
        }

        if(view.tableModel.getModelRowForIndex(trow) < 0) {
            return;
        }

        if(view.resTb.getColumnModel().getColumnCount() <= column) {
            return;
        }

        int modelRow = view.tableModel.getModelRowForIndex(trow);

        int resColumn = view.resTb.getColumnModel().getColumn(column).getModelIndex();

        boolean enableBt = false;
        String descript = null;

        // Only locale columns, with model index 2 or more, carry descriptions. The description
        // button is enabled only when that locale's value is non-blank, and the text pane follows
        // the button's state.
        if(resColumn >= 2) {
            Locale locale = (Locale)resModel.getLocales().get(resColumn - 2);

            descript = resModel.getDescription(modelRow, locale);

            String byValue = resModel.getValue(modelRow, locale);
            enableBt = byValue != null && byValue.trim().length() > 0;
        }

        if(descript != null) {
            descrTf.setText(descript);
            descrTf.setCaretPosition(0);
        } else {
            descrTf.setText("");
        }
        setDescBt.setEnabled(enableBt);
        descrTf.setEnabled(setDescBt.isEnabled());

        String sampleText = "";
        if(resColumn == 1) {
            sampleText = Util.getText(resModel, modelRow, null);
        } else if(resColumn > 1) {
            sampleText = Util.getText(resModel, modelRow, (Locale)resModel.getLocales().get(resColumn - 2));
        }

        // Show multi-line or tabbed plain text as HTML.
        if( !sampleText.toUpperCase().startsWith("<HTML>")
            && (sampleText.indexOf("\n") >= 0 || sampleText.indexOf("\t") >= 0)) {
            // Plain text that contains newlines or tabs is wrapped as HTML so the label shows its
            // line breaks. "&" is escaped before "<" so that the "&lt;" produced by the second
            // replacement is not escaped again. For example, "a<b\n\tc" becomes
            // "<html>a&lt;b<br>&nbsp;&nbsp;&nbsp;&nbsp;c</html>".
            sampleText = sampleText.replaceAll("&", "&amp;").replaceAll("<",
                                                                        "&lt;").replaceAll("\n", "<br>").replaceAll(
                    "\t", "&nbsp;&nbsp;&nbsp;&nbsp;");
            sampleText = "<html>" + sampleText + "</html>";
        }

        statusPn.setCurrentLine(trow + 1);

        // An empty sample is shown as a single space so the label keeps its text height.
        if(sampleText.length() == 0) {
            sampleLb.setText(" ");
        } else {
            sampleLb.setText(sampleText);
        }
        sampleBox.validate();
        // The nested invokeLater calls let the center panel lay out first. The focused cell is
        // scrolled into view only after that, using the new geometry.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                centerPn.validate();
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        view.keysTb.scrollRectToVisible(view.keysTb.getCellRect(trow, column, true));
                    }
                });
            }
        });

    }

// Utility //////////////////////////////////////////////////////////////

    /**
     * Loads the translators.
     */
    private void initTranslator() {
        translator = new TranslatorManager();
        InputStream inputStream = TranslatorManager.class.getResourceAsStream(JPRManagerLauncher.TRANSLATOR_XML);
        try {
            try {
                translator.load(inputStream);
            } finally {
                inputStream.close();
            }
        } catch(Throwable e) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Unable to load translators", e);
        }
    }

    private void initSpellCheckManager() {
        spellChecker = new SpellCheckManager();
        try {
            spellChecker.setupAll();
        } catch(IOException e) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Unable to setup spell checker", e);
        }
    }

    /**
     * Copies the stream byte by byte. The output file is closed even on failure.
     */
    private void createFile(File f, InputStream inputStream) throws IOException {
        FileOutputStream os = new FileOutputStream(f);
        try {
            int i = inputStream.read();
            while(i != -1) {
                os.write(i);
                i = inputStream.read();
            }
        } finally {
            os.close();
        }
    }

    /**
     * Loads the built-in editor configuration, then the local "cellEditors.xml". Built-in editors
     * missing from the local list are added back.
     */
    private void initCellEditConfManager() {

        cellEditConfMan = new CellEditorConfigManager();

        try {
            InputStream inputStream = CellEditorConfigManager.class.getResourceAsStream(JPRManagerLauncher.CELL_EDITORS_XML);
            cellEditConfMan.load(inputStream);
            inputStream.close();

            List originalEditors = cellEditConfMan.getEditors();

            File fCellEditors = new File(JPRManagerLauncher.CELL_EDITORS_XML);

            // The local file is created from the built-in resource when it does not exist or the
            // path is a directory.
            if(!fCellEditors.exists() || fCellEditors.isDirectory()) {
                InputStream is = CellEditorConfigManager.class.getResourceAsStream(JPRManagerLauncher.CELL_EDITORS_XML);
                try {
                    createFile(fCellEditors, is);
                } finally {
                    is.close();
                }
            }

            inputStream = new BufferedInputStream(new FileInputStream(fCellEditors));
            try {
                cellEditConfMan.load(inputStream);
            } finally {
                inputStream.close();
            }

            List newEditors = cellEditConfMan.getEditors();

            boolean save = false;

            boolean containsAutoResizeCellEditor = false;
            CellEditorConfigManager.CellEditorData autoResizeCellEditor = null;

            // Add the built-in editors that are missing in the local configuration.
            for(int i = 0; i < originalEditors.size(); i++) {

                CellEditorConfigManager.CellEditorData ced =
                        (CellEditorConfigManager.CellEditorData)originalEditors.get(i);

                // Comparison uses the editors' equals, so an editor counts as missing only when no
                // equal entry exists locally.
                if(!newEditors.contains(ced)) {
                    if(ced.getImplementingClass().equals(AutoResizeCellEditor.class.getName())) {
                        containsAutoResizeCellEditor = true;
                        autoResizeCellEditor = ced;
                    }
                    newEditors.add(ced);
                    save = true;
                }
            }

            cellEditConfMan.setEditors(newEditors);

            // If the auto-resize editor had to be added, every binding to the default editor is
            // rebound to it, in the original binding order.
            if(containsAutoResizeCellEditor) {
                LinkedHashMap bindings = cellEditConfMan.getBindings();
                LinkedHashMap newbindings = new LinkedHashMap();
                Iterator iterator = bindings.keySet().iterator();
                while(iterator.hasNext()) {
                    Object key = iterator.next();
                    CellEditorConfigManager.CellEditorData ced = (CellEditorConfigManager.CellEditorData)bindings.get(key);
                    if(ced.getImplementingClass().equals(PRBDefaultCellEditor.class.getName())) {
                        ced = autoResizeCellEditor;
                    }
                    newbindings.put(key, ced);
                }
                cellEditConfMan.setBindings(newbindings);
            }

            // The configuration is written back only when editors were added.
            if(save) {
                PreferencesAction.saveCellEditorManagerConfiguration(cellEditConfMan);
            }

        } catch(Throwable e) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Unable to load cell editors", e);
        }
    }

    private void initHtmlConverterManager() {
        htmlConvManager = new HtmlConverterManager();
        try {
            InputStream inputStream = getClass().getClassLoader().getResourceAsStream(
                    JPRManagerLauncher.HTML_CHARS_XML);
            try {
                htmlConvManager.loadCharacters(inputStream);
            } finally {
                inputStream.close();
            }

            // The optional local file is loaded after the built-in characters.
            File configFile = new File(JPRManagerLauncher.HTML_CONV_XML);
            if(configFile.exists()) {
                inputStream = new BufferedInputStream(new FileInputStream(configFile));
                try {
                    htmlConvManager.load(inputStream);
                } finally {
                    inputStream.close();
                }
            }
        } catch(Throwable e) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Unable to configure HTM Converter", e);
        }
    }

    private void initAutocompleteManager() {
        autoComplete = new AutoCompleteManager();
        autoComplete.setSpellChecker(spellChecker);
    }

    /**
     * (Re-)Initializes the autocomplete. This method is called after some
     * translation information finished loading.
     */
    public void initAutoComplete() {
        autoComplete.setTranslatorManager(translator);
    }

// Internal ////////////////////////////////////////////////////////////

    private static class MyTabUI extends MetalTabbedPaneUI {
        /**
         * Top and bottom tab insets are fixed at 2 and the right inset at 18. The look and feel's
         * left inset is kept.
         */
        protected Insets getTabInsets(int tabPlacement, int tabIndex) {
            Insets insets = super.getTabInsets(tabPlacement, tabIndex);
            return new Insets(TP_TBMARGIN, insets.left, TP_TBMARGIN, TP_RMARGIN);
        }
    }

    /**
     * Low-priority daemon thread that coalesces focus changes. Only the most recent cell is kept.
     * Rendering runs once no newer event has arrived for 250 ms, so fast keyboard navigation does
     * not rebuild the sample and description for every row passed. Being a daemon, it does not
     * keep the JVM alive.
     */
    static class FocusRendererThread extends Thread {

        private ArrayList focusList;

        private long lastAdd;

        final DradeRelFrame owner;

        public FocusRendererThread(DradeRelFrame owner) {
            super("FocusRendererThread");
            this.owner = owner;
            setDaemon(true);
            this.focusList = new ArrayList();
            setPriority(Thread.MIN_PRIORITY);
        }

        /**
         * Adds a focus event point to the thread;
         */
        public void addFocusedEvent(int row, int column) {
            // A new event replaces any pending one rather than queueing behind it. lastAdd records
            // its time for the 250 ms quiet-period check.
            synchronized(focusList) {
                focusList.clear();
                focusList.add(new Point(row, column));
                lastAdd = System.currentTimeMillis();
                focusList.notifyAll();
            }
        }

        public void run() {
            try {
                while( !interrupted()) {

                    Point p = null;

                    // Wait for events.
                    synchronized(focusList) {
                        // Blocks until addFocusedEvent stores a point and calls notifyAll.
                        while(isListEmpty()) {
                            focusList.wait();
                        }
                    }

                    // Debounce loop. Each pass takes the latest point and sleeps for the rest of
                    // 250 ms, counted from that event's arrival. If another event arrives
                    // meanwhile, the loop runs again. For example, an event at t=0 picked up at
                    // t=10 sleeps 240 ms; a further event at t=100 leads to a second sleep that
                    // ends near t=350.
                    while( !isListEmpty()) {
                        long laAdd;

                        synchronized(focusList) {
                            p = (Point)focusList.get(focusList.size() - 1);
                            focusList.clear();
                            laAdd = lastAdd;
                        }

                        // Wait until no further event arrived for 250ms.
                        Thread.sleep(Math.max(0, 250 - (System.currentTimeMillis() - laAdd)));
                    }

                    final int x = p.x;
                    final int y = p.y;

                    // The rendering itself runs on the event dispatch thread, because it touches
                    // Swing components.
                    SwingUtilities.invokeLater(new FocusRunnable(this, x, y));
                }

            } catch(InterruptedException exc) {
            }
        }

        private synchronized boolean isListEmpty() {
            return focusList.isEmpty();
        }

    }

    private static class CloseOtherTabsAction extends AbstractAction {

        private JTabbedPane tbp;

        private int index;

        private final DradeRelFrame owner;

        /**
         * Creates the action.
         */
        public CloseOtherTabsAction(DradeRelFrame owner, JTabbedPane tbp, int index) {
            super(JPRManagerLauncher.getResourceData().getText("main.action.closeOtherTabs"));
            this.owner = owner;
            this.tbp = tbp;
            this.index = index;
        }

        /**
         * Keeps only the view of the tab and removes the others.
         * @param e  the event.
         */
        public void actionPerformed(ActionEvent e) {
            // Keeps only the clicked tab's view. The tabbed pane and all other views are dropped
            // from the holder.
            TableView tv = (TableView)tbp.getComponentAt(index);
            owner.view = tv;
            if(owner.tabCloseBt.getRegisteredPane() != null) {
                owner.tabCloseBt.unregister();
            }
            owner.viewHolderPn.removeAll();
            owner.viewHolderPn.add(owner.view, BorderLayout.CENTER);
            owner.viewHolderPn.revalidate();
            owner.viewHolderPn.repaint();
        }

    }

    private static class RenameTabAction extends AbstractAction {

        private JTabbedPane tbp;

        private int index;

        private final DradeRelFrame owner;

        /**
         * Creates the action.
         */
        public RenameTabAction(DradeRelFrame owner, JTabbedPane tbp, int index) {
            super(JPRManagerLauncher.getResourceData().getText("main.action.renameTab"));
            this.owner = owner;
            this.tbp = tbp;
            this.index = index;
        }

        /**
         * Starts editing the title of the tab.
         * @param e  the event.
         */
        public void actionPerformed(ActionEvent e) {
            owner.titleEditor.editTitleAt(tbp, index);
        }

    }

    static class CloseTabAction extends AbstractAction {

        private JTabbedPane tbp;

        private int index;

        private final DradeRelFrame owner;

        /**
         * Creates the action.
         */
        public CloseTabAction(DradeRelFrame owner, JTabbedPane tbp, int index) {
            super(JPRManagerLauncher.getResourceData().getText("main.action.closeTab"));
            this.owner = owner;
            this.tbp = tbp;
            this.index = index;
        }

        /**
         * Closes the tab.
         * @param e  the event.
         */
        public void actionPerformed(ActionEvent e) {
            owner.closeView(tbp, index);
        }

    }

    private static class MyEventHandler extends WindowAdapter implements ActionListener {

        private boolean fileModifiedChecked;

        private final DradeRelFrame owner;

        private MyEventHandler(DradeRelFrame owner) {
            this.owner = owner;
            fileModifiedChecked = false;
        }

        /**
         * Called when the window is closing.
         * @param e  the WindowEvent.
         */
        public void windowClosing(WindowEvent e) {
            owner.toolMan.getActionMap().get("action.exit").actionPerformed(null);
        }

        /**
         * Called when the window gets activated in order to check whether
         * the filesystem has changed files and to apply changes if desired.
         * @param e  the WindowEvent.
         */
        public void windowActivated(WindowEvent e) {

            // The change check runs once per load or save, and is skipped while the frame is
            // blocked or has no model.
            if(owner.resModel == null || fileModifiedChecked || owner.isBlocked()) {
                return;
            }

            if(owner.resModel.checkFilesModified()) {
                int res = JPRManagerLauncher.getMessageHandler().showMessage(owner, "mess.warning.extChange");

                fileModifiedChecked = true;

                // Only Yes reloads. The check stays done either way.
                if(res == MessageHandler.YES_OPTION) {
                    owner.getAction("action.reloadModel").actionPerformed(null);
                }

            }
        }

        public void actionPerformed(ActionEvent e) {

            if(e.getSource() == owner.setDescBt) {

                owner.view.keysTb.getSelectedRow();
                int resSelectedRow = owner.view.resTb.getSelectedRow();

                if(resSelectedRow >= 0) {

                    int modelRow = owner.view.tableModel.getModelRowForIndex(resSelectedRow);

                    int selectedColumn = owner.view.resTb.getSelectedColumn();
                    int resColumn = owner.view.resTb.getColumnModel().getColumn(selectedColumn).getModelIndex();

                    if(resColumn >= 2) {
                        Locale locale = (Locale)owner.resModel.getLocales().get(resColumn - 2);

                        String descript = owner.resModel.getDescription(modelRow, locale);

                        // A description is stored and made undoable only when the text differs
                        // from the stored one.
                        if( !owner.descrTf.getText().equals(descript)) {
                            owner.setChanged(true);
                            owner.resModel.setDescription(modelRow, locale, owner.descrTf.getText());

                            owner.undoRedoMan.addCommand(
                                    new SetDescriptionCommand(owner, modelRow, locale, descript));
                            owner.view.tableModel.fireTableCellUpdated(resSelectedRow, resColumn);
                        }
                    }

                }

            } else if(e.getSource() == owner.descrTf) {
                // The description pane's action does the same as pressing the button.
                owner.setDescBt.doClick();
            }
        }

    }

    private final class TabSelectionChangeListener implements ChangeListener {

        public void stateChanged(ChangeEvent e) {
            TableView old = view;
            TableView tv = (TableView)((JTabbedPane)e.getSource()).getSelectedComponent();
            if(tv != null) {
                if(view != null) {
                    // Any edit in the previously current view is cancelled before switching.
                    view.cancelEditing();
                }
                view = tv;
                if(old != view) {
                    view.selected(old);
                }
            }
        }

    }

}
