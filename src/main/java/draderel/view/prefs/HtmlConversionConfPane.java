/*
 * Builds the preferences page for HTML conversion. It has two check boxes, two editable lists of
 * regular-expression `Pattern` objects (matches and non-matches), and a read-only table of
 * code/character pairs read from the frame's HTML converter. Callers move settings in and out
 * through the getter/setter pairs; each list's `DefaultListModel` stores the `Pattern` objects
 * themselves. Each list gets its own button column and a `PatternListButtonController`, which
 * keeps the buttons' enabled state in step with the selection and adds, edits or removes entries.
 * Two renderers turn the stored objects into readable text when cells are painted.
 */
package draderel.view.prefs;

import gui.OkCancelDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import draderel.JPRManagerLauncher;
import draderel.model.Filter;
import draderel.model.HtmlConverterManager;
import draderel.view.FilterSelectionForm;
import draderel.view.DradeRelFrame;
import draderel.view.ViewUtil;

/**********************************************************************************************************************/

public class HtmlConversionConfPane extends JPanel implements Configurator {

    /**
     * Supplies the conversion pairs for the table and is the owner passed to every
     * `FilterSelectionForm` this page opens.
     */
    private DradeRelFrame frame;
    private JCheckBox enableConverterCb;
    private JCheckBox showSpecialCb;
    /**
     * Its model is always a `DefaultListModel` of `Pattern` objects; the getters and setters cast
     * it on that basis.
     */
    private JList matchLt;
    private JList nomatchLt;
    /**
     * Rows are filled once in `initComponent` and cannot be edited in the cells.
     */
    private JTable conversionTb;

    public HtmlConversionConfPane(DradeRelFrame frame) {

        // `GridBagLayout` stacks the two check boxes above the tabbed pane, one row each.
        super(new GridBagLayout());

        this.frame = frame;

        // Must run after `frame` is assigned, because it calls `frame.getHtmlConverter()`; until
        // it returns, the check box and list fields are null.
        initComponent();

    }

    /**********************************************************************************************************************/

    public String getConfName() {
        return JPRManagerLauncher.getResourceData().getText("form.configurator.html");
    }

    public JComponent getConfPanel() {
        return this;
    }

    /**
     * The page holds no resources, so there is nothing to release when the dialog closes.
     */
    public void closed() {
    }

    /**********************************************************************************************************************/

    public boolean isHtmlConverterEnabled() {
        return enableConverterCb.isSelected();
    }

    public void setHtmlConverterEnabled(boolean enabled) {
        enableConverterCb.setSelected(enabled);
    }

    public boolean isShowSpecialChars() {
        return showSpecialCb.isSelected();
    }

    public void setShowSpecialChars(boolean show) {
        showSpecialCb.setSelected(show);
    }

    /**
     * Copies the list in display order into a new array; an empty list yields a zero-length array,
     * and any non-`Pattern` element would throw `ClassCastException`.
     */
    public Pattern[] getScMatches() {
        DefaultListModel model = (DefaultListModel)matchLt.getModel();
        Pattern[] patterns = new Pattern[model.getSize()];
        for (int i = 0; i < patterns.length; i++)
            patterns[i] = (Pattern)model.get(i);
        return patterns;
    }

    /**
     * Replaces the list contents rather than appending, since the model is cleared first; with a
     * null array the list is emptied before the `NullPointerException` is thrown.
     */
    public void setScMatches(Pattern[] patterns) {
        DefaultListModel model = (DefaultListModel)matchLt.getModel();
        model.clear();
        for (int i = 0; i < patterns.length; i++)
            model.addElement(patterns[i]);
    }

    /**
     * Same copy as `getScMatches`, but for the non-match list.
     */
    public Pattern[] getScNoMatches() {
        DefaultListModel model = (DefaultListModel)nomatchLt.getModel();
        Pattern[] patterns = new Pattern[model.getSize()];
        for (int i = 0; i < patterns.length; i++)
            patterns[i] = (Pattern)model.get(i);
        return patterns;
    }

    /**
     * Same replace-all behavior as `setScMatches`, applied to the non-match list.
     */
    public void setScNoMatches(Pattern[] patterns) {
        DefaultListModel model = (DefaultListModel)nomatchLt.getModel();
        model.clear();
        for (int i = 0; i < patterns.length; i++)
            model.addElement(patterns[i]);
    }

    /**********************************************************************************************************************/

    private void initComponent() {

        //enabled
        enableConverterCb = new JCheckBox(JPRManagerLauncher.getResourceData().getText("form.configurator.html.check"));

        //main tabs
        int j = 0;
        // One renderer instance is shared by both lists; Swing uses a renderer to paint one cell
        // at a time, so sharing it is fine.
        MyCellRenderer renderer = new MyCellRenderer();
        // `j++` puts this check box in row 0 and moves to row 1; `weighty` 0 keeps the row at its
        // preferred height.
        this.add(enableConverterCb, new GridBagConstraints(0, j++, GridBagConstraints.REMAINDER, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));

        //show special characters
        showSpecialCb = new JCheckBox(JPRManagerLauncher.getResourceData().getText("form.configurator.html.showSpecial"));
        this.add(showSpecialCb, new GridBagConstraints(0, j++, GridBagConstraints.REMAINDER, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));

        //conversion tabs
        JTabbedPane tabbedPane = new JTabbedPane();
        // Row 2 with `weighty` 1 and fill `BOTH`, so the tabbed pane absorbs all extra height and
        // width of the page.
        this.add(tabbedPane, new GridBagConstraints(0, j, GridBagConstraints.REMAINDER, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        //to complete height
        this.add(new JLabel(), new GridBagConstraints(0, j, 0, 0, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 6), 0, 0));

        //matches pane
        int i = 0;
        JPanel matchesPane = new JPanel(new GridBagLayout());
        matchesPane.setBorder(BorderFactory.createEmptyBorder(6, 6, 5, 5));

        // Within the tab, `i` numbers rows: label 0, match list 1, label 2, non-match list 3.
        matchesPane.add(new JLabel(JPRManagerLauncher.getResourceData().getText("form.configurator.html.matches")), new GridBagConstraints(0, i++, GridBagConstraints.REMAINDER, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));

        matchLt = new JList(new DefaultListModel());
        matchLt.setCellRenderer(renderer);
        // Fill is `BOTH` but `weighty` is 0, so each list panel keeps the 100-pixel preferred
        // height set in `createPatternListPn`.
        matchesPane.add(createPatternListPn(matchLt), new GridBagConstraints(0, i++, GridBagConstraints.REMAINDER, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 11, 0), 0, 0));

        matchesPane.add(new JLabel(JPRManagerLauncher.getResourceData().getText("form.configurator.html.nomatches")), new GridBagConstraints(0, i++, GridBagConstraints.REMAINDER, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));

        nomatchLt = new JList(new DefaultListModel());
        nomatchLt.setCellRenderer(renderer);
        matchesPane.add(createPatternListPn(nomatchLt), new GridBagConstraints(0, i++, GridBagConstraints.REMAINDER, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));

        //to complete height
        matchesPane.add(new JLabel(), new GridBagConstraints(0, i, 0, 0, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 6), 0, 0));

        // First tab: the two pattern lists.
        tabbedPane.addTab(JPRManagerLauncher.getResourceData().getText("form.configurator.html.title"), matchesPane);

        //conversion pane
        i = 0;
        // `BorderLayout` lets the table's scroll pane fill the whole tab.
        JPanel convPane = new JPanel(new BorderLayout());
        convPane.setBorder(BorderFactory.createEmptyBorder(6, 6, 5, 5));

        //code creation
        DefaultTableModel model = new DefaultTableModel(new Object[]{JPRManagerLauncher.getResourceData().getText("form.configurator.html.convTable.colCode"), JPRManagerLauncher.getResourceData().getText("form.configurator.html.convTable.colChar")},
                0) {
            // Every cell refuses editing, so the table only displays the converter's pairs.
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return false;
            }
        };
        // Snapshot taken at construction; pairs the converter gains later will not appear until a
        // new page is built.
        HtmlConverterManager.ConvPair[] convPairs = frame.getHtmlConverter().getConversionPairs();
        for (int k = 0; k < convPairs.length; k++) {
            model.addRow(new Object[]{convPairs[k].getHtmlCode(), convPairs[k].getSpecialChar()});
        }

        // Single selection only; nothing in this class reads the selected row.
        conversionTb = new JTable(model);
        conversionTb.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        //renderer for table
        MyTableCellRenderer tableRenderer = new MyTableCellRenderer();
        // Both columns share one renderer; values that are neither `Locale` nor `Boolean` are
        // passed to the default renderer unchanged.
        conversionTb.getColumnModel().getColumn(0).setCellRenderer(tableRenderer);
        conversionTb.getColumnModel().getColumn(1).setCellRenderer(tableRenderer);

        JScrollPane scrollPane = new JScrollPane(conversionTb);
        scrollPane.setPreferredSize(new Dimension(200, 200));
        convPane.add(scrollPane, BorderLayout.CENTER);

        // Second tab: the read-only conversion table.
        tabbedPane.addTab(JPRManagerLauncher.getResourceData().getText("form.configurator.html.convTable.title"), convPane);

    }

    /**
     * Wraps `listLt` in a 200×100 scroll pane with an add/edit/remove column on its east side. The
     * controller created here attaches itself as a listener, so no reference to it needs to be
     * kept.
     */
    private Component createPatternListPn(final JList listLt) {
        JPanel pane = new JPanel(new BorderLayout());

        //list
        JScrollPane scrollPane = new JScrollPane(listLt);
        scrollPane.setPreferredSize(new Dimension(200, 100));
        pane.add(scrollPane, BorderLayout.CENTER);

        //buttons
        Box box = Box.createVerticalBox();
        Insets insets = new Insets(1, 1, 1, 1);
        JButton addBt = new JButton();
        JPRManagerLauncher.getResourceData().configureButton("form.configurator.addBt", addBt);
        addBt.setMargin(insets);
        JButton editBt = new JButton();
        JPRManagerLauncher.getResourceData().configureButton("form.configurator.editBt", editBt);
        editBt.setMargin(insets);
        // Edit and remove start disabled; `valueChanged` enables them once something is selected.
        editBt.setEnabled(false);
        JButton removeBt = new JButton();
        JPRManagerLauncher.getResourceData().configureButton("form.configurator.removeBt", removeBt);
        removeBt.setMargin(insets);
        removeBt.setEnabled(false);
        box.add(addBt);
        box.add(Box.createVerticalStrut(5));
        box.add(editBt);
        box.add(Box.createVerticalStrut(5));
        box.add(removeBt);
        box.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        pane.add(box, BorderLayout.EAST);

        //listener
        new PatternListButtonController(addBt, editBt, removeBt, listLt);

        return pane;
    }

    /**********************************************************************************************************************/

    //class pour la gestion des boutons de la liste
    class PatternListButtonController implements ActionListener, ListSelectionListener {
        
        /**
         * Key that ties the Delete keystroke in the list's `InputMap` to the action in its
         * `ActionMap`.
         */
        private final String ACTION_COMMAND="delete";
        
        private JButton addBt;
        private JButton editBt;
        private JButton removeBt;
        private JList listLt;

        public PatternListButtonController(JButton addBt, JButton editBt, JButton removeBt, JList listLt) {
            this.addBt = addBt;
            this.editBt = editBt;
            this.removeBt = removeBt;
            this.listLt = listLt;

            this.addBt.addActionListener(this);
            this.editBt.addActionListener(this);
            this.removeBt.addActionListener(this);

            // Listens on the selection model, so both mouse and keyboard selection changes update
            // the buttons.
            listLt.getSelectionModel().addListSelectionListener(this);

            //delete key
            listLt.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), ACTION_COMMAND);

            //delete
            listLt.getActionMap().put(ACTION_COMMAND, new AbstractAction() {
                // Forwards the key action to the shared handler. The event's source is the list,
                // which sends it into the remove branch.
                public void actionPerformed(ActionEvent e) {
                    PatternListButtonController.this.actionPerformed(e);
                }
            });

        }

        /**
         * Edit needs exactly one selected entry; remove accepts one or more. Example: selecting 3
         * entries enables remove and disables edit.
         */
        public void valueChanged(ListSelectionEvent e) {
            int[] indices = listLt.getSelectedIndices();
            editBt.setEnabled(indices.length == 1);
            removeBt.setEnabled(indices.length > 0);
        }

        /**
         * Picks the operation by comparing the event source to the three buttons and to the list,
         * which is the source when Delete is pressed.
         */
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == addBt) {
                final FilterSelectionForm form = new FilterSelectionForm(frame);
                form.setEmptyCellsEnabled(false);
                form.setNegateEnabled(false);
                // On OK, the form's filter is read and the pattern appended in a task queued with
                // `invokeLater`, not inline. Cancel leaves the list untouched.
                if (form.showNowOrLater() == OkCancelDialog.OK) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            Filter f = form.getFilter();
                            Pattern pattern = f.getPattern();
                            ((DefaultListModel) listLt.getModel()).addElement(pattern);
                        }
                    });
                }
            } else if (e.getSource() == editBt) {
                final FilterSelectionForm form = new FilterSelectionForm(frame);
                form.setEmptyCellsEnabled(false);
                form.setNegateEnabled(false);
                // The index is read before the dialog opens, so the queued `set` replaces that
                // slot even if the selection changes in the meantime.
                final int idx = listLt.getSelectedIndex();
                Pattern pattern = (Pattern)listLt.getSelectedValue();
                // Pre-loads the form with the selected pattern so the user edits it rather than
                // starting from empty.
                form.setFilter(new Filter(null, pattern, false, false));
                if (form.showNowOrLater() == OkCancelDialog.OK) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            Filter f = form.getFilter();
                            Pattern pattern = f.getPattern();
                            ((DefaultListModel) listLt.getModel()).set(idx, pattern);
                        }
                    });
                }
            } else if (e.getSource() == removeBt || e.getSource() == listLt) {
                // Removes by value, not index, so earlier removals cannot shift the positions of
                // later ones. `Pattern` keeps `Object` equality, so each call removes that exact
                // instance.
                DefaultListModel model = (DefaultListModel)listLt.getModel();
                Object[] selected = listLt.getSelectedValues();
                for (int i = 0; i < selected.length; i++)
                    model.removeElement(selected[i]);
            }
        }

    }

    /**********************************************************************************************************************/

    private static class MyCellRenderer extends DefaultListCellRenderer {

        /**
         * Shows a `Pattern` as its source text. Example: `abc` compiled with `CASE_INSENSITIVE`
         * shows as `abc`; without that flag the text goes through the `patternMatchesCase`
         * resource format to mark it as case-sensitive. Other values pass through unchanged.
         */
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            Object v = value;
            if (value instanceof Pattern) {
                Pattern p = (Pattern)value;
                v = p.pattern();
                if ((p.flags() & Pattern.CASE_INSENSITIVE) == 0)
                    v = JPRManagerLauncher.getResourceData().format("form.configurator.patternMatchesCase", new Object[]{v});
            }
            return super.getListCellRendererComponent(list, v, index, isSelected, cellHasFocus);
        }

    }

    /**********************************************************************************************************************/

    private static class MyTableCellRenderer extends DefaultTableCellRenderer {

        /**
         * A `Locale` becomes its display name in the application locale plus its icon from
         * `ViewUtil`. A `Boolean` becomes the localized true/false text with no icon. Anything
         * else goes straight to the default renderer.
         */
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            Object v = value;
            if (value instanceof Locale) {
                v = ((Locale)value).getDisplayName(JPRManagerLauncher.getLocale());
                this.setIcon(ViewUtil.getImageIcon((Locale) value));
            } else if (value instanceof Boolean) {
                v = ((Boolean)value).booleanValue() ? JPRManagerLauncher.getResourceData().getText("form.configurator.dictio.colState.true") : JPRManagerLauncher.getResourceData().getText("form.configurator.dictio.colState.false");
                this.setIcon(null);
            }
            return super.getTableCellRendererComponent(table, v, isSelected, hasFocus, row, column);
        }

    }

    /**********************************************************************************************************************/

}
