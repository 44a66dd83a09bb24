/*
 * Edits two preference values: a keyword separator string and an ordered table that binds file
 * filters to cell editors. Callers fill the pane with setEditors and setBindings and read it back
 * with getKeyWordCharSeparator and getBindings; setBindings must run before getBindings or any row
 * button, because they cast the table model to MyTableModel while the table starts with a
 * DefaultTableModel. Rows live in MyTableModel as two-element arrays. MyEventHandler reorders,
 * removes or adds rows. The filter column opens FilterSelectionForm in place of inline text
 * editing.
 */
package draderel.view.prefs;

import gui.OkCancelDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListSelectionModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

import draderel.JPRManagerLauncher;
import draderel.model.CellEditorConfigManager;
import draderel.model.Filter;
import draderel.model.LineSettings;
import draderel.view.FilterSelectionForm;
import draderel.view.DradeRelFrame;

/**
 * Configuration panel binding file filters to editors.
 */
public class EditorConfPane extends JPanel implements Configurator {
    DradeRelFrame frame;
    private JTextField
            keyWordCharSepTf;
    JTable bindingTb;
    private JComboBox editorsCb,
            editors2Cb;
    private JButton
            addBt,
            removeBt,
            upBt,
            downBt;
    private List editors;

    public EditorConfPane(DradeRelFrame frame) {
        super(new BorderLayout());
        this.frame = frame;
        initComponent();
    }

    public String getKeyWordCharSeparator() {
        return keyWordCharSepTf.getText();
    }

    public void setKeyWordCharSeparator(String sep) {
        keyWordCharSepTf.setText(sep);
    }

    /**
     * Each combo box gets its own model, filled in list order, because a combo box model also
     * holds the selected item and a shared model would tie the two selections together.
     */
    public void setEditors(List edits) {
        editors = edits;
        DefaultComboBoxModel editors2Model;
        editors2Model = new DefaultComboBoxModel();
        for (ListIterator lit = editors.listIterator(); lit.hasNext(); )
            editors2Model.addElement(lit.next());
        DefaultComboBoxModel editorsModel;
        editorsModel = new DefaultComboBoxModel();
        for (ListIterator lit = editors.listIterator(); lit.hasNext(); )
            editorsModel.addElement(lit.next());

        editorsCb.setModel(editorsModel);
        editors2Cb.setModel(editors2Model);
    }

    /**
     * Builds a fresh model with one row per map entry, in the map's iteration order, and replaces
     * the table's model, so rows from an earlier call are dropped.
     */
    public void setBindings(LinkedHashMap binds) {
        MyTableModel mtm = new MyTableModel(this);
        for (Iterator it = binds.keySet().iterator(); it.hasNext(); ) {
            Filter f = (Filter) it.next();
            mtm.addRow(new Object[]{f, binds.get(f)});
        }
        bindingTb.setModel(mtm);
    }

    /**
     * A LinkedHashMap keeps the table's row order. If two rows hold equal filters, the later row's
     * editor replaces the earlier value but stays at the first row's position.
     */
    public LinkedHashMap getBindings() {
        LinkedHashMap binds = new LinkedHashMap();
        MyTableModel mtm = (MyTableModel) bindingTb.getModel();
        for (int i = 0; i < mtm.getRowCount(); i++)
            binds.put(mtm.getValueAt(i, 0), mtm.getValueAt(i, 1));
        return binds;
    }

    /**
     * Every text and icon key is looked up under the "form.fcSettings." prefix, so "edtBinds"
     * reads "form.fcSettings.edtBinds".
     */
    private static String getText(String key) {
        return JPRManagerLauncher.getResourceData().getText("form.fcSettings." + key);
    }

    private static Icon getIcon(String key) {
        return JPRManagerLauncher.getResourceData().getIcon("form.fcSettings." + key);
    }

    private void initComponent() {
        editorsCb = new JComboBox();
        // The combo box holds CellEditorData objects, so the renderer shows each one's name. A
        // null value, such as an empty selection, is passed through unchanged.
        editorsCb.setRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                Object shown = value;
                if (value != null)
                    shown = ((CellEditorConfigManager.CellEditorData) value).getName();
                return super.getListCellRendererComponent(list, shown, index, isSelected, cellHasFocus);
            }
        });
        editorsCb.setEditable(false);
        editors2Cb = new JComboBox();
        editors2Cb.setEditable(false);
        ((JComponent) editors2Cb.getEditor().getEditorComponent()).setBorder(BorderFactory.createEmptyBorder());
        System.out.println();
        // Both combo boxes share one renderer, so editors show by name in each.
        editors2Cb.setRenderer(editorsCb.getRenderer());
        add(createTopPn(), BorderLayout.NORTH);
        add(createCenterPn(), BorderLayout.CENTER);

        // The buttons are created by createTopPn and createCenterPn above, so the listener can
        // only be attached after those calls.
        MyEventHandler handler = new MyEventHandler();
        upBt.addActionListener(handler);
        downBt.addActionListener(handler);
        addBt.addActionListener(handler);
        removeBt.addActionListener(handler);

    }

    private Component createCenterPn() {
        JPanel pan = new JPanel(new BorderLayout());
        JLabel lab = new JLabel(getText("edtBinds"));
        lab.setBorder(BorderFactory.createEmptyBorder(0, 0, 6, 0));

        pan.add(lab, BorderLayout.NORTH);

        bindingTb = new JTable();

        TableColumn tc;
        tc = new TableColumn(0);
        tc.setHeaderValue(getText("edtPattern"));
        tc.setCellRenderer(new DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                // Shows the filter's regular expression source text, not the Filter's own string
                // form.
                return super.getTableCellRendererComponent(table, ((Filter) value).getPattern().pattern(), isSelected, hasFocus, row, column);
            }
        });
        // The text field is returned only to satisfy the editor contract. The real edit happens in
        // a dialog started on a later event-loop turn, after the table has finished installing the
        // editor.
        tc.setCellEditor(new DefaultCellEditor(new JTextField()) {
            public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
                Component comp = super.getTableCellEditorComponent(table, value, isSelected, row, column);
                // edit the filter in a dialog instead of the text field
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // see if the panel is still on screen or not
                        if (!EditorConfPane.this.isShowing())
                            return;
                        // Cancelling first removes the placeholder text field, so nothing typed
                        // into it is ever committed over the Filter.
                        cancelCellEditing();
                        Filter f = (Filter) value;
                        FilterSelectionForm fsf;
                        fsf = new FilterSelectionForm(EditorConfPane.this.frame);
                        fsf.setFilter(f);
                        // check again after the dialog
                        if (EditorConfPane.this.isShowing() && OkCancelDialog.OK == fsf.showNowOrLater()) {
                            Filter newf = fsf.getFilter();
                            MyTableModel mtm = (MyTableModel) bindingTb.getModel();
                            // The dialog's result is written straight into the model. The view
                            // column is converted to a model index in case the user has dragged
                            // the columns into another order.
                            mtm.setValueAt(newf, row, bindingTb.convertColumnIndexToModel(column));
                        }
                    }
                });
                return comp;
            }
        });
        TableColumn editorTc;
        editorTc = new TableColumn(1);
        editorTc.setCellRenderer(new DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                Object shown = value;
                if (value != null)
                    shown = ((CellEditorConfigManager.CellEditorData) value).getName();
                return super.getTableCellRendererComponent(table, shown, isSelected, hasFocus, row, column);
            }
        });
        // Choosing an editor edits through editorsCb, so its selected item becomes the cell value
        // when editing stops.
        editorTc.setCellEditor(new DefaultCellEditor(editorsCb));
        editorTc.setHeaderValue(getText("edtEditor"));


        bindingTb.addColumn(tc);
        bindingTb.addColumn(editorTc);
        // Auto-creation is turned off before setModel. Left on, every setModel call would rebuild
        // default columns from the model and discard the two custom columns with their renderers
        // and editors.
        bindingTb.setAutoCreateColumnsFromModel(false);
        bindingTb.setModel(new DefaultTableModel());
        JScrollPane js = new JScrollPane(bindingTb);
        pan.add(js);
        js.setPreferredSize(new Dimension(200, 200));


        JComponent jc = createCenterControlPn();
        jc.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        pan.add(jc, BorderLayout.EAST);
        return pan;
    }

    private JComponent createCenterControlPn() {
        Box bo = Box.createVerticalBox();
        Insets ins = new Insets(2, 2, 2, 2);
        addBt = new JButton(getIcon("addBt.icon"));
        addBt.setToolTipText(getText("addBt.shortDesc"));
        addBt.setMargin(ins);
        removeBt = new JButton(getIcon("removeBt.icon"));
        removeBt.setToolTipText(getText("removeBt.shortDesc"));
        removeBt.setMargin(ins);
        upBt = new JButton(getIcon("upBt.icon"));
        upBt.setToolTipText(getText("upBt.shortDesc"));
        upBt.setMargin(ins);
        downBt = new JButton(getIcon("downBt.icon"));
        downBt.setToolTipText(getText("downBt.shortDesc"));
        downBt.setMargin(ins);
        bo.add(addBt);
        bo.add(Box.createVerticalStrut(5));
        bo.add(removeBt);
        bo.add(Box.createVerticalStrut(5));
        bo.add(upBt);
        bo.add(Box.createVerticalStrut(5));
        bo.add(downBt);
        return bo;
    }

    private Component createTopPn() {
        Box bo = Box.createHorizontalBox();
        bo.add(new JLabel(getText("edtKeySep")));
        bo.add(Box.createHorizontalStrut(6));
        // A one-column field, capped at its preferred size so the horizontal box cannot stretch it
        // across the panel.
        keyWordCharSepTf = new JTextField(1);
        keyWordCharSepTf.setMaximumSize(keyWordCharSepTf.getPreferredSize());
        bo.add(keyWordCharSepTf);
        bo.add(Box.createHorizontalGlue());
        bo.setBorder(BorderFactory.createEmptyBorder(0, 0, 17, 0));
        return bo;
    }

    public void closed() {
    }

    public String getConfName() {
        return "Editors";
    }

    public JComponent getConfPanel() {
        return this;
    }

    /**
     * Discards any edit in progress. Used before the filter dialog opens, so the placeholder text
     * field never commits.
     */
    private void cancelCellEditing() {
        if (bindingTb.isEditing()) {
            TableCellEditor tce = bindingTb.getCellEditor(bindingTb.getEditingRow(), bindingTb.getEditingColumn());
            tce.cancelCellEditing();
        }
    }

    /**
     * Commits any edit in progress into the model before rows are moved, removed or added.
     * Otherwise the open editor would later write its value into whatever row now sits at the old
     * index.
     */
    private void stopCellEditing() {
        if (bindingTb.isEditing()) {
            TableCellEditor tce = bindingTb.getCellEditor(bindingTb.getEditingRow(), bindingTb.getEditingColumn());
            tce.stopCellEditing();
        }
    }

    /**
     * Each row is an Object[] of {Filter, CellEditorData}. getValueAt and setValueAt index
     * straight into that array, so column 0 is the filter and column 1 is the editor.
     */
    static class MyTableModel extends AbstractTableModel {
        private ArrayList list;
        private final EditorConfPane owner;

        private MyTableModel(EditorConfPane pane) {
            owner = pane;
            list = new ArrayList();
        }

        public void addLineSettings(LineSettings ls) {
            list.add(ls);
            fireTableRowsInserted(list.size() - 1, list.size() - 1);
        }

        public void addRow(Object[] row) {
            list.add(row);
            fireTableRowsInserted(list.size() - 1, list.size() - 1);
        }

        public void removeRow(int i) {
            list.remove(i);
            fireTableRowsDeleted(i, i);
        }

        /**
         * Inserts a copy of row i above row i-1, then removes the original, which the insert
         * pushed to i+1. With [a,b,c,d] and i=3 this gives [a,b,d,c,d], then [a,b,d,c]. Requires i
         * >= 1.
         */
        public void moveUp(int i) {
            list.add(i - 1, list.get(i));
            list.remove(i + 1);
            fireTableRowsUpdated(i - 1, i);
        }

        /**
         * Inserts a copy of row i below row i+1, then removes the original at i. With [a,b,c,d]
         * and i=1 this gives [a,b,c,b,d], then [a,c,b,d]. Requires i+2 <= row count, so i cannot
         * be the last row.
         */
        public void moveDown(int i) {
            list.add(i + 2, list.get(i));
            list.remove(i);
            fireTableRowsUpdated(i, i + 1);
        }

        public boolean isCellEditable(int row, int column) {
            return true;
        }

        public int getColumnCount() {
            return 2;
        }

        public String getColumnName(int i) {
            return "";
        }

        public int getRowCount() {
            return list.size();
        }

        public Object getValueAt(int row, int column) {
            return ((Object[]) list.get(row))[column];
        }

        public void setValueAt(Object value, int row, int column) {
            ((Object[]) list.get(row))[column] = value;
            fireTableCellUpdated(row, column);
        }
    }

    /**
     * Handles events sent by up, down, add, and remove buttons.
     */
    private class MyEventHandler implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Works on the sorted selection from the top down. Row sel[i] is left alone when it
            // equals i, meaning it and every selected row above it already form a block at the
            // top. For selection {0,1,3}, rows 0 and 1 stay and row 3 moves to 2, giving {0,1,2}.
            // Going top-down keeps a contiguous selected block in its original order.
            if (e.getSource() == upBt) {
                stopCellEditing();
                // move up
                MyTableModel mtm = (MyTableModel) bindingTb.getModel();
                int[] sel = bindingTb.getSelectedRows();
                Arrays.sort(sel);
                for (int i = 0; i < sel.length; i++) {
                    if (i != sel[i]) {
                        mtm.moveUp(sel[i]);
                        sel[i]--;
                    }
                }
                // reselects the moved rows
                bindingTb.clearSelection();
                // sel now holds the new indices, so the moved rows stay selected and repeated
                // clicks keep moving the same rows.
                for (int i = 0; i < sel.length; i++)
                    ((DefaultListSelectionModel) bindingTb.getSelectionModel()).addSelectionInterval(sel[i], sel[i]);
            } else if (e.getSource() == downBt) {
                stopCellEditing();
                // move down
                MyTableModel mtm = (MyTableModel) bindingTb.getModel();
                int[] sel = bindingTb.getSelectedRows();
                Arrays.sort(sel);
                int le = mtm.getRowCount();
                // Works from the bottom up. A row stays when the rows from it to the end (le -
                // sel[i]) are exactly the selected rows from index i onward (sel.length - i),
                // meaning it is packed at the bottom. With 5 rows and selection {1,4}, row 4 stays
                // because 1 == 1, and row 1 moves to 2 because 4 != 2, giving {2,4}. This check
                // also keeps moveDown away from the last row.
                for (int i = sel.length - 1; i >= 0; i--) {
                    if (le - sel[i] != sel.length - i) {
                        mtm.moveDown(sel[i]);
                        sel[i]++;
                    }
                }
                // reselects the moved rows
                bindingTb.clearSelection();
                for (int i = 0; i < sel.length; i++)
                    ((DefaultListSelectionModel) bindingTb.getSelectionModel()).addSelectionInterval(sel[i], sel[i]);
            } else if (e.getSource() == removeBt) {
                stopCellEditing();
                MyTableModel mtm = (MyTableModel) bindingTb.getModel();
                int[] sel = bindingTb.getSelectedRows();
                Arrays.sort(sel);
                // Removes from the highest index down, so each removal leaves the lower indices
                // still to be removed unchanged.
                for (int i = sel.length - 1; i >= 0; i--) {
                    mtm.removeRow(sel[i]);
                }

            } else if (e.getSource() == addBt) {
                stopCellEditing();
                FilterSelectionForm fsf = new FilterSelectionForm(frame);
                if (OkCancelDialog.OK == fsf.showNowOrLater()) {
                    Filter fi = fsf.getFilter();
                    MyTableModel mtm = (MyTableModel) bindingTb.getModel();
                    // A new binding starts with the first editor in editorsCb. If no editors are
                    // set, getItemAt(0) yields null, and the editor renderer shows it as an empty
                    // cell.
                    mtm.addRow(new Object[]{fi, editorsCb.getItemAt(0)});
                }

            }
        }
    }
}
