/*
 * Builds a modal dialog that merges a second resource model into the frame's model, with four
 * tabs: entries to add, entries to remove, locales to add, and entries whose values differ. Each
 * tab fills from lists of resource indexes or locales that the frame model's compare methods
 * return. Rows or locales carry their own check mark, held in this file's table and list models
 * rather than in the Swing selection. An action button passes the marked indexes to a frame merge
 * method and then rebuilds the affected tabs from a fresh comparison. Keys added or changed
 * through the dialog collect in addedKeys and changedKeys, which callers read after the dialog
 * closes.
 */
package draderel.view;

import gui.JLabelTextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

import draderel.JPRManagerLauncher;
import draderel.model.ResourceModel;
import draderel.model.Util;
import draderel.view.comps.LocaleHeaderRenderer;
import draderel.view.comps.LocaleListCellRenderer;
import draderel.view.comps.TableCellTipManager;

/**
 * Merge form
 */
public class MergeForm extends JDialog
{
    /* i18n access */
    private static final String I18N_KEY = "form.merge.";

    /**
     * Merge target; fill methods call its getModel() on every run, so they compare against the
     * model as it stands after each merge call.
     */
    private DradeRelFrame frame;

    // components
    
        // new entries tab
        private JTable newTb;
        private JButton addSelTb;
        private JButton newSelectAllBt;
        private JButton newUnselectAllBt;
        /**
         * Read-only pane that the event handler fills with the description of the selected cell in
         * the new entries table.
         */
        private JTextPane newDescrTp;
        /**
         * Its state is passed to the frame's add merge call; createDescriptionPane starts it
         * checked.
         */
        private JCheckBox newIncComCb;

        // deleted entries tab
        private JTable deletedTb;
        private JButton removeSelTb;
        private JButton delSelectAllBt;
        private JButton delUnselectAllBt;
        private JTextPane delDescrTp;
        private JCheckBox delIncComCb;

        // new locales tab
        private JList localeLt;
        private JButton locSelectAllBt;
        private JButton locUnselectAllBt;
        private JButton addLocSelTb;

        // changed entries tab
        private JComboBox selLocCb;
        /**
         * Rows pair an entry of the frame model with its counterpart in the merged model, for the
         * locale picked in selLocCb.
         */
        private JTable changedTb;
        private JButton xSelectAllBt;
        private JButton xUnselectAllBt;
        private JButton changeSelTb;

    private JButton closeBt;

    /** Model being marged with frame's one */
    private ResourceModel model;

    /** Keys just added. */
    private ArrayList addedKeys;
    /**
     * Keys, read from the frame model, of the entries sent through the change button; being a set,
     * a key changed twice appears once.
     */
    private HashSet changedKeys;

    /**
     * Creates merge form.
     *
     * @param frame          Main application's frame.
     * @param model          Resource model to merge.
     */
    public MergeForm(DradeRelFrame frame, ResourceModel model)
    {
        // getText is static because it is called inside the super constructor call, before any
        // instance field exists.
        super(frame, getText("title"), true);
        this.frame = frame;
        this.model = model;
        this.addedKeys = new ArrayList();
        this.changedKeys = new HashSet();
        // Components must exist before any fill method runs, since each fill sets models on them.
        initComponent();
        fillNew();
        fillDeleted();
        fillLocales();
        // Must precede fillChanged, which reads the combo's selected index to choose the locale
        // being compared.
        fillCompLoc();
        fillChanged();
    }

    /** For preserving added keys. */
    public Collection getAddedKeys()
    {
        // Read-only view backed by the live list, so keys added after this call also show through
        // it.
        List copy = Collections.unmodifiableList(addedKeys);
        return (copy);
    }

    public Collection getChangedKeys()
    {
        // Live read-only view of the set; later change actions show through it as well.
        return (Collections.unmodifiableSet(changedKeys));
    }
    
    /**
     * Fills table of new entries.
     */
    private void fillNew()
    {
        // get it
        ArrayList vals = frame.getModel().compareReturnNewEntries(model);
        // fill
        MyTableModelImpl ntml = new MyTableModelImpl(model, vals);
        // The table does not build columns from a new model (see configureTable), so initColumns
        // must follow every setModel.
        newTb.setModel(ntml);
        // must init columns based on new model! usually it is copy of
        // frame's one model but who knows...
        initColumns(newTb, model, model.getLocales());
    }
    
    /**
     * Fills table of deleted entries.
     */
    private void fillDeleted()
    {
        // get it
        ArrayList vals = frame.getModel().compareReturnDeletedEntries(model);
        // fill
        MyTableModelImpl dtml = new MyTableModelImpl(frame.getModel(), vals);
        // Indexes here point into the frame's model, so the table model and columns are built from
        // that model, not the merged one.
        deletedTb.setModel(dtml);
        // columns
        initColumns(deletedTb, frame.getModel(), frame.getModel().getLocales());
    }
    
    /**
     * Fills new locales.
     */
    private void fillLocales()
    {
        // get all locales
        List al = new ArrayList(model.getLocales());
        // remove main model locales
        al.removeAll(frame.getModel().getLocales());
        // A new list model each call means marks made before a refill are dropped, along with
        // locales already added.
        MyListModel lml = new MyListModel();
        for (ListIterator lit = al.listIterator(); lit.hasNext();)
            lml.addElement(lit.next());
        localeLt.setModel(lml);
    }

    /**
     * Fills changed entries.
     */
    private void fillChanged()
    {
        Locale l = null;
        // Index 0 holds the default-language entry added in fillCompLoc; it leaves the locale
        // null, which makes the compare and the table use plain default values instead of a
        // locale's values.
        int sel = selLocCb.getSelectedIndex();
        if (sel > 0)
            l = (Locale) selLocCb.getItemAt(sel);
        ArrayList sels = new ArrayList();
        ArrayList mels = new ArrayList();
        // Both lists go in empty and are filled as parallel lists: sels with frame model indexes,
        // mels with merged model indexes, so row r pairs sels[r] with mels[r].
        frame.getModel().compareReturnChangedEntries(model, sels, mels, l);
        MyChangedTableModel mctm = new MyChangedTableModel(frame.getModel(), 
                model, sels, mels, l);
        // The new model starts with every mark cleared, so changing the locale or refilling after
        // an action resets the marks.
        changedTb.setModel(mctm);
        // columns
        initChangedColumns(changedTb);
    }
    
    /**
     * Fills comparing locales.
     */
    private void fillCompLoc()
    {
        // compute both models locales
        ArrayList l = new ArrayList(frame.getModel().getLocales());
        // Keeps only locales both models have, in the frame model's order.
        l.retainAll(model.getLocales());
        // add default at start
        String dl = JPRManagerLauncher.getAppConf().getDefaultLanguage();
        // Position 0 is the default-language entry; fillChanged and the change action treat index
        // 0 as meaning no locale.
        l.add(0, Util.parseLocale(dl));
        DefaultComboBoxModel dcbm = new DefaultComboBoxModel(l.toArray());
        selLocCb.setModel(dcbm);
    }
    
    /**
     * Standart initialization.
     */
    private void initComponent()
    {
        // Closing via the window frame is left to MyEventHandler.windowClosing, which calls close.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        getContentPane().add(createHeader(), BorderLayout.NORTH);
        getContentPane().add(createCenterPn());
        getContentPane().add(createButtonPn(), BorderLayout.SOUTH);
        ((JPanel)getContentPane()).setPreferredSize(new Dimension(600, 550));

        // One handler serves every button and both table selections; it dispatches on the event
        // source.
        MyEventHandler eHandler = new MyEventHandler();
        closeBt.addActionListener(eHandler);
        newSelectAllBt.addActionListener(eHandler);
        newUnselectAllBt.addActionListener(eHandler);
        delSelectAllBt.addActionListener(eHandler);
        delUnselectAllBt.addActionListener(eHandler);
        locSelectAllBt.addActionListener(eHandler);
        locUnselectAllBt.addActionListener(eHandler);
        addSelTb.addActionListener(eHandler);
        removeSelTb.addActionListener(eHandler);
        addLocSelTb.addActionListener(eHandler);
        xSelectAllBt.addActionListener(eHandler);
        xUnselectAllBt.addActionListener(eHandler);
        changeSelTb.addActionListener(eHandler);
        // Row selection changes refresh the description pane for the new and deleted tables.
        newTb.getSelectionModel().addListSelectionListener(eHandler);
        deletedTb.getSelectionModel().addListSelectionListener(eHandler);
        // Another column of the same row changes only the column selection.
        newTb.getColumnModel().getSelectionModel().addListSelectionListener(eHandler);
        deletedTb.getColumnModel().getSelectionModel().addListSelectionListener(eHandler);
        addWindowListener(eHandler);

        // Space toggles the check mark of the selected rows in all three tables.
        MyKeyListener keyListener = new MyKeyListener();
        newTb.addKeyListener(keyListener);
        deletedTb.addKeyListener(keyListener);
        changedTb.addKeyListener(keyListener);
        
        // A press near the left edge of the key column toggles that row's check mark.
        MyMouseListener mmListener = new MyMouseListener();
        newTb.addMouseListener(mmListener);
        deletedTb.addMouseListener(mmListener);
        changedTb.addMouseListener(mmListener);
        
        // Clicks and space toggle a locale's mark in the new locales list.
        MySelectionHandler sh = new MySelectionHandler();
        localeLt.addMouseListener(sh);
        localeLt.addKeyListener(sh);
        
        // An item change fires once for the deselected and once for the selected item, so
        // fillChanged runs twice per change; each run rebuilds the table model.
        selLocCb.addItemListener(
            new ItemListener()
            {
                public void itemStateChanged(ItemEvent e)
                {
                    fillChanged();
                }
            }
        );

        // escape closes the form
        getRootPane().registerKeyboardAction(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent actionEvent)
                {
                    close();
                }
            },
            KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
            JComponent.WHEN_IN_FOCUSED_WINDOW
        );
    }
    
    /**
     * Creates center form part.
     * @return A panel with table and buttons below it.
     */
    private Component createCenterPn()
    {
        // Tab order here is the order users see: new, deleted, new locales, changed.
        JTabbedPane tp = new JTabbedPane();
        tp.addTab(getText("newTab"), createNewTab());
        tp.addTab(getText("deletedTab"), createDeletedTab());
        tp.addTab(getText("newLocTab"), createLocalesTab());
        tp.addTab(getText("xEntsTab"), createChangedEntriesTab());
        tp.setBorder(BorderFactory.createEmptyBorder(0, 12, 0, 11));
        return (tp);
    }

    /**
     * Changed entries tab creation.
     * @return Changed entries panel.
     */
    private JPanel createChangedEntriesTab()
    {
        JPanel pn = new JPanel(new BorderLayout());

        JPanel locPn = new JPanel(new BorderLayout());
        JLabel jl = new JLabel(getText("xEntsLoc"));
        jl.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 6));
        locPn.add(jl, BorderLayout.WEST);
        selLocCb = new JComboBox();
        selLocCb.setRenderer(new DefaultListCellRenderer()
        {
            public Component getListCellRendererComponent(JList jList, Object
                    object, int i, boolean b, boolean b1)
            {
                Component c = super.getListCellRendererComponent(jList, object,
                        i, b, b1);
                // The combo's model is built only from Locale objects in fillCompLoc, so the cast
                // holds.
                Locale l = (Locale) object;
                setIcon(ViewUtil.getImageIcon(l));
                // The flag is true for the first list entry (the default language) and for the
                // closed combo's own display, which Swing renders with index -1.
                setText(ViewUtil.getLocaleName(l, i <= 0));
                return (c);
            }
        });
        locPn.add(selLocCb, BorderLayout.CENTER);
        jl = new JLabel(getText("xEntsDescr"));
        jl.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        locPn.add(jl, BorderLayout.SOUTH);
        locPn.setBorder(BorderFactory.createEmptyBorder(12, 12, 0, 11));
        pn.add(locPn, BorderLayout.NORTH);
        
        // Assigned to the field here because initChangedColumns and the listeners look it up
        // later.
        JTable table = changedTb = new JTable();
        pn.add(configureTable(table), BorderLayout.CENTER);
        
        changeSelTb = new JButton(getText("changeSelected"));
        xSelectAllBt = new JButton(getText("selectAll"));
        xUnselectAllBt = new JButton(getText("unselectAll"));

        JPanel btPn = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        btPn.setBorder(BorderFactory.createEmptyBorder(0, 7, 6, 6));
        btPn.add(xSelectAllBt);
        btPn.add(xUnselectAllBt);
        // Separators sit between the select buttons and the action button to set the action apart.
        btPn.add(new JSeparator());
        btPn.add(new JSeparator());
        btPn.add(new JSeparator());
        btPn.add(changeSelTb);

        pn.add(btPn, BorderLayout.SOUTH);

        return (pn);
    }

    private JPanel createLocalesTab()
    {
        JPanel pn = new JPanel(new BorderLayout());

        // Items and marks come from MyListModel, set in fillLocales; the renderer asks that model
        // for each locale's mark.
        localeLt = new JList();
        localeLt.setCellRenderer(new MyListCellRenderer());
        JScrollPane sp = new JScrollPane(localeLt);

        addLocSelTb = new JButton(getText("addSelected"));
        locSelectAllBt = new JButton(getText("selectAll"));
        locUnselectAllBt = new JButton(getText("unselectAll"));

        JLabel jl = new JLabel(getText("localesDescr"));
        jl.setBorder(BorderFactory.createEmptyBorder(12, 12, 0, 11));
        pn.add(jl, BorderLayout.NORTH);
        // Wraps the scroll pane's own border in an outer margin, so both the spacing and the usual
        // frame show.
        Border b = sp.getBorder();
        sp.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(12, 12, 7, 11), b));
        pn.add(sp, BorderLayout.CENTER);

        JPanel btPn = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        btPn.setBorder(BorderFactory.createEmptyBorder(0, 7, 6, 6));
        btPn.add(locSelectAllBt);
        btPn.add(locUnselectAllBt);
        btPn.add(new JSeparator());
        btPn.add(new JSeparator());
        btPn.add(new JSeparator());
        btPn.add(addLocSelTb);
        pn.add(btPn, BorderLayout.SOUTH);

        return (pn);
    }

    /**
     * Deleted entries tab creation.
     *
     * @return Deleted entries panel with table and buttons below it.
     */
    private JPanel createDeletedTab()
    {
        JPanel pn = new JPanel(new BorderLayout());

        deletedTb = new JTable();
        // The returned scroll pane is what goes into the layout; initColumns later finds it again
        // as the table's ancestor.
        Component c = configureTable(deletedTb);

        removeSelTb = new JButton(getText("removeSelected"));
        delSelectAllBt = new JButton(getText("selectAll"));
        delUnselectAllBt = new JButton(getText("unselectAll"));

        JLabel jl = new JLabel(getText("deletedDescr"));
        jl.setBorder(BorderFactory.createEmptyBorder(12, 12, 0, 11));
        pn.add(jl, BorderLayout.NORTH);

        JPanel tbPn = new JPanel(new BorderLayout());
        tbPn.add(c, BorderLayout.CENTER);
        delDescrTp = new JTextPane();
        delIncComCb = new JCheckBox();
        // The same pane and checkbox pairing is used on the new entries tab, with its own pair of
        // components.
        c = createDescriptionPane(delDescrTp, delIncComCb);
        tbPn.add(c, BorderLayout.SOUTH);
        pn.add(tbPn, BorderLayout.CENTER);

        JPanel btPn = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        btPn.setBorder(BorderFactory.createEmptyBorder(0, 7, 6, 6));
        btPn.add(delSelectAllBt);
        btPn.add(delUnselectAllBt);
        btPn.add(new JSeparator());
        btPn.add(new JSeparator());
        btPn.add(new JSeparator());
        btPn.add(removeSelTb);
        pn.add(btPn, BorderLayout.SOUTH);

        return (pn);
    }
    
    /**
     * Configures table - tool tips, header renderer and resize mode.
     *
     * @param t Table to configure.
     * @return <code>JScrollPane</code> with table inside.
     */
    private JScrollPane configureTable(JTable t)
    {
        new TableCellTipManager(t);
        t.getTableHeader().setDefaultRenderer(
            new LocaleHeaderRenderer(t.getTableHeader().getDefaultRenderer()));
        // Auto-resize off lets initColumns set column widths that may exceed the viewport, with a
        // horizontal scroll bar instead.
        t.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Needed so setModel keeps the column model; initColumns and initChangedColumns then build
        // columns by hand after each new table model.
        t.setAutoCreateColumnsFromModel(false);
        JScrollPane sp = new JScrollPane(t);
        Border b = sp.getBorder();
        sp.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(12, 12, 6, 11), b));
        return (sp);
    }
    
    /**
     * Creates description area for new and deleted entries tabs.
     *
     * @param tp Edit component where description for selected entry will be
     * displayed.
     * @return A panel to insert on scroll area containing descriptions. In
     * which will be provided description for selected table's entry and
     * comment selection check box.
     * @param cCb Comment selection checkbox.
     */
    private Component createDescriptionPane(JTextComponent tp, JCheckBox
            cCb)
    {
        // The pane only shows descriptions; the event handler writes it through setText.
        tp.setEditable(false);
        
        JPanel pn = new JPanel(new BorderLayout());
        JLabel jl = new JLabel(getText("descr"));
        jl.setBorder(BorderFactory.createEmptyBorder(0, 0, 6, 0));
        pn.add(jl, BorderLayout.NORTH);
        
        JScrollPane sp = new JScrollPane(tp);
        // Fixed preferred size keeps the description area a short strip below the table.
        sp.setPreferredSize(new Dimension(100, 60));
        pn.add(sp, BorderLayout.CENTER);

        cCb.setBorder(BorderFactory.createEmptyBorder(6, 0, 0, 0));
        // Starts checked, so merge calls include comments unless the user clears it.
        cCb.setSelected(true);
        cCb.setText(getText("incComments"));
        pn.add(cCb, BorderLayout.SOUTH);

        pn.setBorder(BorderFactory.createEmptyBorder(5, 12, 7, 11));
        return(pn);
    }
    
    /**
     * New entries tab creation.
     *
     * @return New entries panel with table and buttons below it.
     */
    private JPanel createNewTab()
    {
        JPanel pn = new JPanel(new BorderLayout());
        
        newTb = new JTable();
        Component c = configureTable(newTb);

        addSelTb = new JButton(getText("addSelected"));
        newSelectAllBt = new JButton(getText("selectAll"));
        newUnselectAllBt = new JButton(getText("unselectAll"));
        
        JLabel jl = new JLabel(getText("newDescr"));
        jl.setBorder(BorderFactory.createEmptyBorder(12, 12, 0, 11));
        pn.add(jl, BorderLayout.NORTH);

        JPanel tbPn = new JPanel(new BorderLayout());
        tbPn.add(c, BorderLayout.CENTER);
        newDescrTp = new JTextPane();
        newIncComCb = new JCheckBox();
        c = createDescriptionPane(newDescrTp, newIncComCb);
        tbPn.add(c, BorderLayout.SOUTH);
        pn.add(tbPn, BorderLayout.CENTER);

        JPanel btPn = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        btPn.setBorder(BorderFactory.createEmptyBorder(0, 7, 6, 6));
        btPn.add(newSelectAllBt);
        btPn.add(newUnselectAllBt);
        btPn.add(new JSeparator());
        btPn.add(new JSeparator());
        btPn.add(new JSeparator());
        btPn.add(addSelTb);
        pn.add(btPn, BorderLayout.SOUTH);
        
        return (pn);
    }
    
    /**
     * Standart button panel creation.
     * @return Panel containing close button.
     */
    private Component createButtonPn()
    {
        JPanel pn = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        closeBt = new JButton(JPRManagerLauncher.getResourceData().getText(
                "form.close"));
        pn.add(closeBt);
        pn.setBorder(BorderFactory.createEmptyBorder(7, 7, 6, 6));
        return (pn);
    }

    /**
     * Standart header creation.
     * @return Panel with model name.
     */
    private Component createHeader()
    {
        JPanel pn = new JPanel(new BorderLayout());
        JLabel jl = new JLabel(getText("file"));
        jl.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 6));
        pn.add(jl, BorderLayout.WEST);
        // Shows the base name of the model being merged, not of the frame's model.
        pn.add(new JLabelTextField(model.getBasename()));
        pn.setBorder(BorderFactory.createEmptyBorder(12, 12, 11, 11));
        return (pn);
    }

    /**
     * Builds three columns for the changed table: key with check mark, the frame model's value,
     * and the merged model's value. Widths follow the same rule as initColumns.
     */
    private void initChangedColumns(JTable t)
    {
        DefaultTableColumnModel dc = new DefaultTableColumnModel();
        TableColumn tc = new TableColumn(0);
        tc.setHeaderValue(JPRManagerLauncher.getResourceData().getText(
                "main.tc.keys"));
        tc.setCellRenderer(new KeyCellRenderer());
        MyCellRenderer mcr = new MyCellRenderer();
        dc.addColumn(tc);
        // source
        TableColumn source = new TableColumn(1);
        source.setHeaderValue(getText("xColSource"));
        source.setCellRenderer(mcr);
        dc.addColumn(source);
        // target
        TableColumn target = new TableColumn(2);
        target.setHeaderValue(getText("xColTarget"));
        target.setCellRenderer(mcr);
        dc.addColumn(target);
        t.setColumnModel(dc);
        // Sizes the key column first; its preferred width is then subtracted from the space left
        // for the value columns.
        ViewUtil.resizeColumnToFit(frame, null, tc, t);
        // enlarge columns...
        JScrollPane sp = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, t);
        // validate component to fit columns
        sp.invalidate();
        // Forces layout now so the viewport width read below is current rather than stale.
        sp.doLayout();
        sp.validate();
        // Example: viewport 600, key column 120, three columns gives (600 - 120) / 3 = 160 for
        // each value column; with 5 columns, 96 is raised to the 150 floor. An unsized viewport of
        // width 0 gives a negative share and so the floor.
        int mw = tc.getPreferredWidth();
        int cl = sp.getViewport().getWidth() - mw;
        cl /= dc.getColumnCount();
        cl = Math.max(150, cl);
        for (int i = 1; i < dc.getColumnCount(); i++)
            dc.getColumn(i).setPreferredWidth(cl);
    }
    
    /**
     * Initializes columns.
     * @param t Table to initialize.
     * @param model Model from which to get locales.
     * @param locales Locales.
     */
    private void initColumns(JTable t, ResourceModel model,
            List locales)
    {
        // Column 0 shows the key with its check mark, column 1 the default value, and one column
        // per locale follows. Each locale column's model index is 2 plus that locale's position in
        // the given model.
        DefaultTableColumnModel dc = new DefaultTableColumnModel();
        TableColumn tc = new TableColumn(0);
        tc.setHeaderValue(JPRManagerLauncher.getResourceData().getText(
                "main.tc.keys"));
        tc.setCellRenderer(new KeyCellRenderer());
        MyCellRenderer mcr = new MyCellRenderer();
        dc.addColumn(tc);
        // values (default)
        TableColumn vc = new TableColumn(1);
        // A null header value leaves the default value column without a header.
        vc.setHeaderValue(null);
        vc.setCellRenderer(mcr);
        dc.addColumn(vc);
        // locales
        List modLoc = model.getLocales();
        // Iterates the given locales but maps each through the model's own locale order, so the
        // model index matches what the table model returns.
        for (int i = 0; i < locales.size(); i++)
        {
            Locale l = (Locale)locales.get(i);
            int index = modLoc.indexOf(l);
            // A locale the model lacks has no data column, so it gets no view column.
            if (index < 0)
                continue;
            // Example: locales [de, fr] with fr looked up gives index 1, so model column 3, which
            // the table model reads as getLocales().get(1).
            TableColumn lc = new TableColumn(2 + index);
            lc.setHeaderValue(l);
            lc.setCellRenderer(mcr);
            dc.addColumn(lc);
        }
        // The column selection, and who listens to it, carries over to the new columns.
        dc.setSelectionModel(t.getColumnModel().getSelectionModel());
        t.setColumnModel(dc);
        // Key column is sized to its content before the remaining width is shared out.
        ViewUtil.resizeColumnToFit(frame, null, tc, t);
        // enlarge columns...
        JScrollPane sp = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, t);
        // validate component to fit columns
        sp.invalidate();
        sp.doLayout();
        sp.validate();
        // Same split as initChangedColumns: (viewport width minus key width) divided by the total
        // column count, at least 150 pixels, applied to every column but the key.
        int mw = tc.getPreferredWidth();
        int cl = sp.getViewport().getWidth() - mw;
        cl /= dc.getColumnCount();
        cl = Math.max(150, cl);
        for (int i = 1; i < dc.getColumnCount(); i++)
            dc.getColumn(i).setPreferredWidth(cl);
    }
    
    /**
     * Creates text from id.
     */
    private static String getText(String key)
    {
        // Every dialog text key is looked up under the form.merge. prefix.
        return (JPRManagerLauncher.getResourceData().getText(I18N_KEY + key));
    }
    
    /**
     * Closes form.
     */
    private void close()
    {
        // dispose releases the dialog; since it is modal, the caller's show call returns and it
        // can then read the added and changed keys.
        dispose();
    }
    
    /**
     * Simple cell renderer supporting descriptions.
     * Do not react on document and sub component changes.
     */
    private static class MyCellRenderer extends JTextArea
    implements TableCellRenderer
    {
        /**
         * Set per cell when a non-blank description exists, so a marker is painted on top of the
         * text.
         */
        private boolean paintComments;
        /**
         * Remembers the focus state of the last cell rendered; paintBorder uses it to draw the
         * focus frame.
         */
        private boolean focused;

        public MyCellRenderer()
        {
            setOpaque(true);
            // Empty border only gives text insets; the visible frame comes from paintBorder when
            // the cell has focus.
            setBorder(BorderFactory.createEmptyBorder(0, 1, 2, 2));
        }

        /**
         * Draws the text first and the description marker over it, so the marker is not covered.
         */
        protected void paintComponent(Graphics g)
        {
            super.paintComponent(g);
            if (paintComments)
                ViewUtil.paintDescriptionMarker(g);
        }

        /**
         * Replaces normal border painting: focused cells get a one-pixel black rectangle, others
         * get nothing drawn.
         */
        protected void paintBorder(Graphics g)
        {
            if (focused)
            {
                g.setColor(Color.BLACK);
                g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
            }
        }

        /**
         * One instance renders every value cell of a table, so each call must reset text, colors,
         * marker and focus from the arguments.
         */
        public Component getTableCellRendererComponent(JTable t, Object value,
                boolean isS, boolean hasF, int row ,int col)
        {
            if (t.getModel() instanceof MyTableModelImpl)
            {
                String descr = ((MyTableModelImpl)t.getModel())
                        .getDescription(row, col);
                // Only MyTableModelImpl offers descriptions, so cells of the changed table never
                // show the marker. The renderer's column index is passed as the description
                // column.
                paintComments = descr != null && descr.trim().length() > 0;
            }
            else
            {
                paintComments = false;
            }
            // Values are the strings returned by the table models; a null value leaves the area
            // empty.
            setText((String) value);
            // eventually colors
            if (isS)
            {
                setBackground(t.getSelectionBackground());
                setForeground(t.getSelectionForeground());
            }
            else
            {
                setBackground(t.getBackground());
                setForeground(t.getForeground());
            }
            // remember
            this.focused = hasF;
            // Returns the shared instance; the table paints it at each cell's position in turn.
            return (this);
        }

        /**
         * Overridden as no-op.
         */
        public void repaint()
        {
        }
    
        /**
         * Overridden as no-op.
         */
        public void revalidate()
        {
        }
    
        /**
         * Overridden as no-op.
         */
        public void validate()
        {
        }

        /**
         * Overridden as no-op.
         */
        public void repaint(long tm, int x, int y, int width, int height)
        {
        }
    
        /**
         * Overridden as no-op.
         */
        public void repaint(Rectangle r)
        {
        }

        /**
         * Dropped entirely; the renderer is repainted by the table, so these change notices serve
         * no purpose.
         */
        public void firePropertyChange(String propertyName, boolean oldValue,
                boolean newValue)
        {
        }
    
        /**
         * Only a name identical to the literal "document" is passed on; every other property
         * change is dropped.
         */
        protected void firePropertyChange(String propertyName, Object oldValue,
                Object newValue)
        {
            // only document changes are propagated
            if (propertyName == "document")
                super.firePropertyChange(propertyName, oldValue, newValue);
        }
    }

    /**
     * Handles table's mouse events.
     */
    private class MyMouseListener extends MouseAdapter
    {
        /**
         * Acts only for rows that exist and for the column whose model index is 0, the key and
         * check mark column, wherever it sits in the view.
         */
        public void mousePressed(MouseEvent e)
        {
            JTable t = (JTable) e.getSource();
            int row = t.rowAtPoint(e.getPoint());
            int col = t.columnAtPoint(e.getPoint());
            // Dragging a column elsewhere still works, since the test uses the model index and not
            // the view position.
            if (row < 0 || t.getColumnModel().getColumn(col).getModelIndex()
                    != 0)
            {
                // not for us...
                return;
            }
            Rectangle r = t.getCellRect(row, col, true);
            // Only the leftmost 16 pixels count as the checkbox. Example: a cell starting at x =
            // 0, clicked at x = 10, toggles; clicked at x = 40, it only selects the row.
            if (e.getX() < r.x + 16)
            {
                // click on check box - change state
                MyTableModel smodel = (MyTableModel) t.getModel();
                smodel.setSelected(row, !smodel.isSelected(row));
            }
        }
    }
    
    /**
     * Handles table's key events (selection change).
     */
    private class MyKeyListener extends KeyAdapter
    {
        /**
         * Handles the key release so the table has already processed the key press and its
         * selection.
         */
        public void keyReleased(KeyEvent e)
        {
            JTable t = (JTable) e.getSource();
            // No selected row means no target for the toggle.
            if (t.getSelectedRow() < 0)
                return;
            if (e.getKeyCode() == KeyEvent.VK_SPACE)
            {
                // Each selected row flips on its own, so a mix of marked and unmarked rows stays
                // mixed, inverted.
                int[] srs = t.getSelectedRows();
                MyTableModel lmodel = (MyTableModel) t.getModel();
                for (int i = 0; i < srs.length; i++)
                    lmodel.setSelected(srs[i], !lmodel.isSelected(srs[i]));
            }
        }
    }
 
    /**
     * Key column cell renderer.
     */
    private static class KeyCellRenderer extends JCheckBox
    implements TableCellRenderer
    {
        /**
         * Fixed one-pixel empty border used when the cell has no focus; it matches the focus
         * border's usual inset so the text does not shift.
         */
        private Border defaultBorder;
        
        public KeyCellRenderer()
        {
            defaultBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);
            setBorderPainted(true);
        }
        
        /**
         * Shows the row's check mark from the table model and the key as the checkbox label.
         */
        public Component getTableCellRendererComponent(JTable t, Object value,
                boolean isS, boolean hasF, int row ,int col)
        {
            TableModel m = t.getModel();
            // Both table model classes implement MyTableModel, so the mark is read through that
            // interface.
            if (m instanceof MyTableModel)
                setSelected(((MyTableModel) m).isSelected(row));
            else
                setSelected(((MyChangedTableModel) m).isSelected(row));
            // eventually colors
            if (isS)
            {
                setBackground(t.getSelectionBackground());
                setForeground(t.getSelectionForeground());
            }
            else
            {
                // Clears the colors set while rendering an earlier selected row, since the same
                // instance renders every key cell.
                setBackground(null);
                setForeground(null);
            }
            // eventually focus
            if (hasF)
            {
                // Uses the look-and-feel focus border so focus on the key column looks like the
                // table's other cells.
                setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
            }
            else
            {
                setBorder(defaultBorder);
            }
            // The checkbox label is the key text, drawn to the right of the box area that the
            // mouse listener tests.
            setText((String) value);
            return (this);
        }
    }

    private class MyListCellRenderer extends LocaleListCellRenderer
    {
        /**
         * Answers from the list model's marks rather than from the JList selection, so marking and
         * list selection stay separate.
         */
        public boolean isSelected(Locale l)
        {
            MyListModel model = (MyListModel) localeLt.getModel();
            return (model.isSelected(l));
        }
    }
    
    /**
     * List selection listener.
     */
    private class MySelectionHandler extends MouseAdapter implements KeyListener
    {
        /**
         * Toggles the mark of the locale under the click.
         */
        public void mouseClicked(MouseEvent e)
        {
            int index = localeLt.locationToIndex(e.getPoint());
            if (index >= 0)
                changeSelected(index);
        }
        
        public void keyTyped(KeyEvent e)
        {
        }
        
        public void keyPressed(KeyEvent e)
        {
        }
        
        /**
         * Space toggles the mark of the currently selected locale; other keys are ignored.
         */
        public void keyReleased(KeyEvent e)
        {
            if (e.getKeyCode() != KeyEvent.VK_SPACE)
                return;
            int index = localeLt.getSelectedIndex();
            if (index >= 0)
                changeSelected(index);
        }

        /**
         * Goes through the list model so the change fires an update and the row repaints with its
         * new mark.
         */
        private void changeSelected(int index)
        {
            Locale l = (Locale) localeLt.getModel().getElementAt(index);
            MyListModel model = (MyListModel) localeLt.getModel();
            model.setSelected(l, !model.isSelected(l));
        }
    }

    /**
     * Rows pair an entry of the frame model (sindexes) with its counterpart in the merged model
     * (mindexes). Column 1 shows the frame model's value and column 2 the merged one, in the given
     * locale, or default values when the locale is null.
     */
    private static class MyChangedTableModel extends AbstractTableModel
    implements MyTableModel
    {
        private ArrayList sindexes;
        private ArrayList mindexes;
        private ResourceModel smodel;
        private ResourceModel mmodel;
        private boolean[] selected;
        private Locale locale;

        public MyChangedTableModel(ResourceModel smodel,
                ResourceModel mmodel, ArrayList sindexes, ArrayList mindexes, 
                Locale locale)
        {
            this.smodel = smodel;
            this.mmodel = mmodel;
            this.locale = locale;
            this.sindexes = sindexes;
            this.mindexes = mindexes;
            // One mark per row, all false at first; the lists are not copied, so they must not
            // change while the model is in use.
            this.selected = new boolean[sindexes.size()];
        }

        /**
         * Returns frame model indexes of marked rows in row order. Example: marks [F, T, T] with
         * sindexes [4, 9, 12] give [9, 12].
         */
        public int[] getSelectedIndexes()
        {
            int cnt = 0;
            for (int i = 0; i < selected.length; i++)
                if (selected[i])
                    cnt++;
            int[] sel = new int[cnt];
            // The loop stops once j fills the array, so it never reads past the last marked row.
            for (int i = 0, j = 0; j < sel.length; i++)
                if (selected[i])
                    sel[j++] = ((Integer) sindexes.get(i)).intValue();
            return (sel);
        }

        public boolean isSelected(int index)
        {
            return (selected[index]);
        }

        public void setSelected(int index, boolean sel)
        {
            selected[index] = sel;
            // Only the key column shows the mark, so only that cell is repainted.
            fireTableCellUpdated(index, 0);
        }

        public void selectAll(boolean select)
        {
            Arrays.fill(selected, select);
            // Reports a full data change so every row's checkbox repaints.
            fireTableDataChanged();
        }

        public int getColumnCount()
        {
            // Columns actually shown are those built by initChangedColumns, which look up only
            // model indexes 0 to 2.
            return (smodel.getLocales().size() + 1);
        }
    
        public int getRowCount()
        {
            return (sindexes.size());
        }
    
        public Object getValueAt(int row, int column)
        {
            // Both lists are read for each row; the indexes were filled together, so row counts
            // match.
            Integer sIndex = (Integer) sindexes.get(row);
            Integer mIndex = (Integer) mindexes.get(row);
            if (column == 0)
                return (smodel.getKey(sIndex.intValue()));
            else if (column == 1)
                return (locale == null ? smodel.getValue(sIndex.intValue()) :
                        smodel.getValue(sIndex.intValue(), locale));
            else
                return (locale == null ? mmodel.getValue(mIndex.intValue()) :
                        mmodel.getValue(mIndex.intValue(), locale));
        }
    }
    
    /**
     * Table model implementation providing information about translations
     * for given key index.
     */
    private static class MyTableModelImpl extends AbstractTableModel
    implements MyTableModel
    {
        /**
         * Resource indexes shown as rows, in the order the compare method returned them.
         */
        private ArrayList indexes;
        private ResourceModel model;
        private boolean[] selected;

        /**
         * Creates new model.
         * @param model Resource model holding the entries.
         * @param indexes Indexes of the entries.
         */
        public MyTableModelImpl(ResourceModel model, ArrayList indexes)
        {
            this.model = model;
            this.indexes = indexes;
            // One mark per row, all cleared at first; the index list is held as given, not copied.
            this.selected = new boolean[indexes.size()];
        }

        /**
         * Collects resource indexes, not row numbers, of marked rows in two passes: count, then
         * fill. Example: marks [T, F, T] over indexes [3, 7, 8] give [3, 8].
         */
        public int[] getSelectedIndexes()
        {
            int cnt = 0;
            for (int i = 0; i < selected.length; i++)
                if (selected[i])
                    cnt++;
            int[] sel = new int[cnt];
            for (int i = 0, j = 0; j < sel.length; i++)
                if (selected[i])
                    sel[j++] = ((Integer) indexes.get(i)).intValue();
            return (sel);
        }

        public boolean isSelected(int index)
        {
            return (selected[index]);
        }

        /**
         * Returns the text shown in the description pane and tested for the cell marker; it never
         * returns null.
         */
        public String getDescription(int row, int column)
        {
            int index = ((Integer) indexes.get(row)).intValue();
            String descr = "";
            
            if (column == 0 || column == 1)
            {
                // for key and default values
                StringBuffer sb = new StringBuffer();
                // Starting one line above the entry, the loop walks upward while lines are
                // descriptions or empty lines.
                int i = 1;
                while (true)
                {
                    if (index - i < 0)
                        break;
                    // The first line that is neither a description nor empty ends the block; index
                    // 0 is the last line checked.
                    if (model.isDescriptionKey(index - i) ||
                        model.isEmptyLine(index - i))
                    {
                        // something to assemble
                        String line = model.getKey(index - i);
                        sb.insert(0, '\n');
                        sb.insert(0, line == null ? "" : line);
                    }
                    else
                        // out of loop
                        break;
                    i++;
                }
                descr = sb.toString();
                // Trimming drops the trailing newline and any leading or trailing empty lines
                // gathered by the walk.
                descr = descr.trim();
            }
            else
            {
                // Locale columns start at model column 2, so column 2 maps to the first locale of
                // the model.
                descr = model.getDescription(index,
                        (Locale) model.getLocales().get(column - 2));
            }
            if (descr == null)
                descr = "";
            return (descr);
        }

        /**
         * Only the key column displays the mark, so only that cell is reported changed.
         */
        public void setSelected(int row, boolean selected)
        {
            this.selected[row] = selected;
            fireTableCellUpdated(row, 0);
        }

        public void selectAll(boolean select)
        {
            Arrays.fill(selected, select);
            fireTableDataChanged();
        }

        public int getColumnCount()
        {
            // Key column plus one per locale; the default value column used by getValueAt is not
            // counted.
            return (model.getLocales().size() + 1);
        }
        
        public int getRowCount()
        {
            return (indexes.size());
        }
    
        public Object getValueAt(int row, int column)
        {
            // Column 0 is the key, 1 the default value, and 2 onward a locale value in the model's
            // locale order.
            Integer index = (Integer) indexes.get(row);
            if (column == 0)
                return (model.getKey(index.intValue()));
            else if (column == 1)
                return (model.getValue(index.intValue()));
            else
                return (model.getValue(index.intValue(), (Locale) 
                        model.getLocales().get(column - 2)));
        }
    }
        
    /**
     * Shared mark access for both table models, so the key renderer and the mouse and key
     * listeners work on any of the three tables.
     */
    private static interface MyTableModel
    {
        boolean isSelected(int index);

        void setSelected(int index, boolean selected);
    }
    
    /**
     * List model used for new locales.
     */
    private class MyListModel extends DefaultListModel
    {
        /**
         * Marked locales, kept apart from the JList selection; setSelected keeps each locale at
         * most once.
         */
        private ArrayList selected;
        
        public MyListModel()
        {
            selected = new ArrayList();
        }

        public boolean isSelected(Locale l)
        {
            return (selected.contains(l));
        }

        /**
         * Removing first, then adding only when marked, stops a locale from appearing twice.
         */
        public void setSelected(Locale l, boolean sel)
        {
            // remove uses equals, so an equal Locale instance counts as the same entry.
            selected.remove(l);
            if (sel)
                selected.add(l);
            int index = indexOf(l);
            fireContentsChanged(localeLt, index, index);
        }

        public List getSelected()
        {
            return (new ArrayList(selected));
        }
        
        /**
         * Widened to public so the enclosing form can fire updates; it only delegates.
         */
        public void fireContentsChanged(Object source, int index0, int index1)
        {
            super.fireContentsChanged(source, index0, index1);
        }

        /**
         * Clears all marks, and when select is true re-marks every element in list order; one
         * event covers the whole range.
         */
        public void selectAll(boolean select)
        {
            selected.clear();
            if (select)
            {
                for (Enumeration e = elements(); e.hasMoreElements();)
                    selected.add(e.nextElement());
            }
            // For an empty list the range becomes 0 to -1.
            fireContentsChanged(localeLt, 0, getSize() - 1);
        }
    }
    
    /**
     * All events are handled here.
     */
    private class MyEventHandler extends WindowAdapter implements ActionListener,
            ListSelectionListener
    {
        /**
         * Updates the description pane for changes to the row or column selection of the new or
         * deleted table; other sources are ignored.
         */
        public void valueChanged(ListSelectionEvent e)
        {
            // new entries table selection
            // deleted entries table selection
            JTable t;
            // Column selection events are matched too, so moving to another cell of the same row
            // refreshes the description.
            if (e.getSource() == newTb.getSelectionModel()
                    || e.getSource() == newTb.getColumnModel().getSelectionModel())
                t = newTb;
            else if (e.getSource() == deletedTb.getSelectionModel()
                    || e.getSource() == deletedTb.getColumnModel().getSelectionModel())
                t = deletedTb;
            else
                return;
            int row = t.getSelectedRow();
            int col = t.getSelectedColumn();
            String descr = "";
            // Without both a selected row and column, the pane is cleared to an empty string.
            if (row != -1 && col != -1)
            {
                descr = ((MyTableModelImpl) t.getModel()).getDescription(
                            row, t.convertColumnIndexToModel(col));
            }
            JTextPane tp = newDescrTp;
            if (t == deletedTb)
                tp = delDescrTp;
            tp.setText(descr);
            // Moves the caret to the start so a long description shows from its top.
            tp.setCaretPosition(0);
        }

        public void actionPerformed(ActionEvent e)
        {
            try
            {
                // Each branch matches one button; after a merge call, the tabs it affects are
                // refilled.
                if (e.getSource() == closeBt)
                {
                    close();
                }
                else if (e.getSource() == newSelectAllBt)
                {
                    MyTableModelImpl ntm = (MyTableModelImpl)newTb.getModel();
                    ntm.selectAll(true);
                }
                else if (e.getSource() == newUnselectAllBt)
                {
                    MyTableModelImpl ntm = (MyTableModelImpl)newTb.getModel();
                    ntm.selectAll(false);
                }
                else if (e.getSource() == delSelectAllBt)
                {
                    MyTableModelImpl ntm = (MyTableModelImpl)
                            deletedTb.getModel();
                    ntm.selectAll(true);
                }
                else if (e.getSource() == delUnselectAllBt)
                {
                    MyTableModelImpl ntm = (MyTableModelImpl)
                            deletedTb.getModel();
                    ntm.selectAll(false);
                }
                else if (e.getSource() == locSelectAllBt)
                {
                    MyListModel model = (MyListModel)localeLt.getModel();
                    model.selectAll(true);
                }
                else if (e.getSource() == locUnselectAllBt)
                {
                    MyListModel model = (MyListModel)localeLt.getModel();
                    model.selectAll(false);
                }
                else if (e.getSource() == xSelectAllBt)
                {
                    MyChangedTableModel model =
                            (MyChangedTableModel) changedTb.getModel();
                    model.selectAll(true);
                }
                else if (e.getSource() == xUnselectAllBt)
                {
                    MyChangedTableModel model =
                            (MyChangedTableModel) changedTb.getModel();
                    model.selectAll(false);
                }                
                else if (e.getSource() == addSelTb)
                {
                    // new entries button
                    // add it
                    MyTableModelImpl ntm = (MyTableModelImpl)newTb.getModel();
                    // Resource indexes into the merged model, not row numbers.
                    int[] selected = ntm.getSelectedIndexes();
                    for (int i = 0; i < selected.length; i++)
                        addedKeys.add(model.getKey(selected[i]));
                    // Keys are read from the merged model before the frame call, so addedKeys
                    // holds the keys of the entries submitted.
                    frame.mergeAddIndexes(selected, model,
                            newIncComCb.isSelected());
                    // and refill
                    fillNew();
                    // Adding entries changes every comparison, so the new, deleted and changed
                    // tables are rebuilt; marks are cleared.
                    fillDeleted();
                    fillChanged();
                }
                else if (e.getSource() == removeSelTb)
                {
                    // delete button
                    MyTableModelImpl dtm = (MyTableModelImpl)deletedTb.getModel();
                    int[] selected = dtm.getSelectedIndexes();
                    // Indexes point into the frame's model, as the deleted table model was built
                    // on it.
                    frame.mergeRemoveIndexes(selected, delIncComCb.isSelected());
                    // refill
                    fillNew();
                    fillDeleted();
                    fillChanged();
                }
                else if (e.getSource() == addLocSelTb)
                {
                    // add locales button
                    MyListModel model = (MyListModel) localeLt.getModel();
                    // retrieve selected
                    List locales = model.getSelected();
                    // and add it
                    frame.mergeAddLocales(locales, MergeForm.this.model);
                    // refill
                    fillLocales();
                }
                else if (e.getSource() == changeSelTb)
                {
                    MyChangedTableModel model =
                            (MyChangedTableModel)changedTb.getModel();
                    // Frame model indexes, so keys are read from the frame model before the values
                    // change.
                    int[] selected = model.getSelectedIndexes();
                    for (int i = 0; i < selected.length; i++)
                        changedKeys.add(frame.getModel().getKey(selected[i]));
                    // Index 0 is the default-language entry, so the merge call gets null and
                    // handles default values.
                    Locale l = null;
                    if (selLocCb.getSelectedIndex() > 0)
                        l = (Locale) selLocCb.getSelectedItem();
                    // The local variable named model shadows the field, so the merged resource
                    // model is reached through MergeForm.this.
                    frame.mergeChangeValues(selected, MergeForm.this.model, l);
                    // refill
                    fillChanged();
                }
            }
            catch (Throwable t)
            {
                // Any failure in a handler, errors included, is reported through the message
                // handler with the frame as parent, rather than left to the event thread.
                JPRManagerLauncher.getMessageHandler().showMessage(
                        MergeForm.this.frame, "mess.error.unknown",
                        new Object[]{t.getMessage()}, t);
            }
        }
        
        /**
         * Together with DO_NOTHING_ON_CLOSE, the window close box goes through the same close path
         * as the button and Escape.
         */
        public void windowClosing(WindowEvent e)
        {
            close();
        }
    }
}
