/*
 * Modal dialog that yields a Filter, either picked from the saved filters in a combo box or built
 * from a typed regular expression plus negate, match-case and empty-cells options. initComponent
 * builds the panes and wires one MyEventHandler to every control. Each change then runs through
 * optionChanged, patternChanged or selectedFilterChanged, which keep the fields filter and pattern
 * in step with the controls and enable Set only while a usable pattern exists. Set stores result 1
 * and Cancel result 0 before disposing, and the caller then reads the choice through getFilter.
 * setFilter preloads create mode from an existing filter.
 */
package draderel.view;

import gui.OkCancelDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import draderel.JPRManagerLauncher;
import draderel.model.Filter;
import draderel.view.comps.HelpButton;

public class FilterSelectionForm extends OkCancelDialog {

    private JRadioButton selectRb;
    private JComboBox filtersCb;
    private JRadioButton createRb;
    private JLabel patternLb;
    private JTextField filterTf;
    private JCheckBox matchCaseCk;
    private JCheckBox negateCk;
    private JCheckBox emptyCellsCk;
    private JLabel messageLb;
    private JButton setBt;
    private JButton cancelBt;
    /**
     * Caller-controlled gate: the empty-cells checkbox is editable only while this is true and
     * create mode is selected; negateEnabled plays the same role for the negate checkbox.
     */
    private boolean emptyCellsEnabled = true;
    private boolean negateEnabled = true;

    private DradeRelFrame frame;
    /**
     * Current choice: null while the typed pattern is empty or invalid, otherwise a newly built
     * Filter or the combo's own selected object.
     */
    private Filter filter;
    private Pattern pattern;
    private Icon errorIcon;

    /**
     * initComponent must run before pack so the packed size covers every component, and the dialog
     * is then centred on the frame.
     */
    public FilterSelectionForm(DradeRelFrame frame) {
        super(frame, JPRManagerLauncher.getResourceData().getText("form.selFilter.title"), true);
        errorIcon = JPRManagerLauncher.getResourceData().getIcon("form.selFilter.error.icon");

        this.frame = frame;
        initComponent();
        pack();
        setLocationRelativeTo(frame);
    }

    /**
     * Enables and ticks the checkbox together, so passing false leaves it unticked and disabled,
     * and filters built afterwards carry false for empty cells; passing true ticks it and it stays
     * editable only in create mode.
     */
    public void setEmptyCellsEnabled(boolean b) {
        emptyCellsEnabled = b;
        emptyCellsCk.setEnabled(createRb.isSelected() && emptyCellsEnabled);
        emptyCellsCk.setSelected(emptyCellsEnabled);
    }

    public void setNegateEnabled(boolean b) {
        negateEnabled = b;
        negateCk.setEnabled(createRb.isSelected() && negateEnabled);
        negateCk.setSelected(negateEnabled);
    }

    /**
     * Returns a clone so that changes by the caller touch neither this dialog's filter nor a saved
     * filter held by the combo; meant to be read after Set, when filter is non-null.
     */
    public Filter getFilter() {
        return (Filter) filter.clone();
    }

    /**
     * Setting the text fires the document listener, so patternChanged first runs with the old
     * checkbox states. The final optionChanged rebuilds filter from the text and the now-updated
     * checkboxes, with case sensitivity taken from matchCaseCk, rather than keeping the passed
     * object.
     */
    public void setFilter(Filter filter) {
        filterTf.setText(filter.getPattern().pattern());
        matchCaseCk.setSelected(filter.isCaseSensitive());
        negateCk.setSelected(filter.isNegate());
        emptyCellsCk.setSelected(filter.isOnlyEmptyCells());
        pattern = filter.getPattern();
        createRb.setSelected(true);
        optionChanged();
    }

    /**
     * After the superclass handles the close, Set is restored as the root pane's default button so
     * Enter triggers it if this dialog is shown again; dispose does the same.
     */
    protected void closeRequested() {
        super.closeRequested();
        getRootPane().setDefaultButton(setBt);
    }

    /**
     * The panes are built before listeners are attached because the handler and the listener calls
     * refer to the component fields created there.
     */
    private void initComponent() {
        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

        getContentPane().add(createCenterPane());
        getContentPane().add(createButtonsPane());
        getContentPane().add(createMessagePane());

        getRootPane().setDefaultButton(setBt);

        MyEventHandler eventHandler = new MyEventHandler();
        setBt.addActionListener(eventHandler);
        cancelBt.addActionListener(eventHandler);
        filterTf.getDocument().addDocumentListener(eventHandler);
        filtersCb.addActionListener(eventHandler);
        selectRb.addActionListener(eventHandler);
        createRb.addActionListener(eventHandler);
        matchCaseCk.addActionListener(eventHandler);
        negateCk.addActionListener(eventHandler);
        emptyCellsCk.addActionListener(eventHandler);

        // With no saved filters, select mode has nothing to choose, so it is disabled and create
        // mode is forced. Otherwise select mode starts, and the combo's initially selected item
        // becomes the filter.
        if (filtersCb.getModel().getSize() == 0) {
            selectRb.setEnabled(false);
            createRb.setSelected(true);
        } else
            selectRb.setSelected(true);

        // Sets the initial enabled states, filter and message to match the chosen mode.
        optionChanged();
    }

    /**
     * Grid layout: row 0 holds the select radio and the combo, row 1 the create radio, and rows 2
     * to 5 the pattern label and field and the three checkboxes. These last rows are indented 18
     * pixels to read as options of create mode.
     */
    private Component createCenterPane() {
        JPanel centerPane = new JPanel(new GridBagLayout());
        filterTf = new JTextField(25);
        matchCaseCk = new JCheckBox(JPRManagerLauncher.getResourceData().getText("form.selFilter.case"));
        matchCaseCk.setMargin(new Insets(0, 0, 0, 0));
        matchCaseCk.setBorder(BorderFactory.createEmptyBorder(6, 0, 1, 0));
        negateCk = new JCheckBox(JPRManagerLauncher.getResourceData().getText("form.selFilter.negate"));
        negateCk.setMargin(new Insets(0, 0, 0, 0));
        negateCk.setBorder(BorderFactory.createEmptyBorder(6, 0, 1, 0));
        emptyCellsCk = new JCheckBox(JPRManagerLauncher.getResourceData().getText("form.selFilter.emptyCells"));
        emptyCellsCk.setMargin(new Insets(0, 0, 0, 0));
        emptyCellsCk.setBorder(BorderFactory.createEmptyBorder(6, 0, 1, 0));
        selectRb = new JRadioButton(JPRManagerLauncher.getResourceData().getText("form.selFilter.select"));
        createRb = new JRadioButton(JPRManagerLauncher.getResourceData().getText("form.selFilter.create"));

        filtersCb = createFiltersComponent();

        ButtonGroup bg = new ButtonGroup();
        bg.add(selectRb);
        bg.add(createRb);

        // build options panel.
        centerPane.add(selectRb, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 6, 6), 0, 0));
        centerPane.add(filtersCb, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 6, 0), 0, 0));

        centerPane.add(createRb, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 6, 6), 0, 0));

        patternLb = new JLabel(JPRManagerLauncher.getResourceData().getText("form.selFilter.pattern"));
        centerPane.add(patternLb, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 18, 6, 6), 0, 0));
        // Only the text field has horizontal weight 1.0, so it takes any extra width.
        centerPane.add(filterTf, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 6, 0), 0, 0));
        centerPane.add(negateCk, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 18, 6, 0), 0, 0));
        centerPane.add(matchCaseCk, new GridBagConstraints(0, 4, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 18, 6, 0), 0, 0));
        centerPane.add(emptyCellsCk, new GridBagConstraints(0, 5, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 18, 0, 0), 0, 0));

        centerPane.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 11));

        return centerPane;
    }

    /**
     * If reading the filters throws IOException, the error is logged and an empty array is used,
     * so the dialog still opens, with select mode disabled by initComponent.
     */
    private JComboBox createFiltersComponent() {
        Filter[] filters;
        try {
            filters = JPRManagerLauncher.readFilters();
        } catch (IOException e) {
            filters = new Filter[0];
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Error reading filters", e);
        }

        JComboBox cb = new JComboBox(filters);
        // The renderer shows each Filter by its name instead of its toString text.
        cb.setRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                if (value instanceof Filter) {
                    value = ((Filter) value).getName();
                }
                return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            }
        });
        return cb;
    }

    private Component createMessagePane() {
        JPanel messagePanel = new JPanel(new BorderLayout());
        messagePanel.add(new JSeparator(), BorderLayout.NORTH);
        // A single space rather than empty text keeps the label's line height in the packed
        // layout, so showing a message later does not change the layout.
        messageLb = new JLabel(" ");
        messageLb.setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 0));
        messagePanel.add(messageLb);
        return messagePanel;
    }

    private Component createButtonsPane() {
        JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        setBt = new JButton(JPRManagerLauncher.getResourceData().getText("form.selFilter.set"));
        // Set starts disabled and is enabled only once patternChanged or selectedFilterChanged
        // finds a pattern.
        setBt.setEnabled(false);
        cancelBt = new JButton(JPRManagerLauncher.getResourceData().getText("form.cancel"));
        buttonPane.add(new HelpButton(frame));
        buttonPane.add(Box.createHorizontalStrut(12));
        buttonPane.add(setBt);
        buttonPane.add(cancelBt);
        buttonPane.setBorder(BorderFactory.createEmptyBorder(0, 7, 6, 6));
        return buttonPane;
    }

    /**
     * The text is trimmed before compiling, so " abc " compiles as "abc". Empty text or a
     * PatternSyntaxException (for example "a[") clears pattern and filter, disables Set and shows
     * the error icon and message. With match case unticked, "abc" compiles with CASE_INSENSITIVE.
     */
    private void patternChanged() {
        String patternStr = filterTf.getText().trim();
        if (patternStr.length() > 0) {
            try {
                if (matchCaseCk.isSelected())
                    pattern = Pattern.compile(patternStr);
                else
                    pattern = Pattern.compile(patternStr, Pattern.CASE_INSENSITIVE);
                // The new filter has a null name and takes the current empty-cells and negate
                // ticks, in that argument order.
                filter = new Filter(null, pattern, emptyCellsCk.isSelected(), negateCk.isSelected());
            } catch (PatternSyntaxException ex) {
                pattern = null;
                filter = null;
            }
        } else {
            pattern = null;
            filter = null;
        }
        setBt.setEnabled(pattern != null);
        if (pattern == null) {
            messageLb.setIcon(errorIcon);
            messageLb.setText(JPRManagerLauncher.getResourceData().getText("form.selFilter.error.mess"));
        } else {
            messageLb.setIcon(null);
            messageLb.setText(" ");
        }
    }

    /**
     * The combo's own object becomes filter, Set is always enabled, and the message line shows the
     * filter's pattern source without an icon as information rather than an error.
     */
    private void selectedFilterChanged() {
        filter = (Filter) filtersCb.getSelectedItem();
        pattern = filter.getPattern();
        setBt.setEnabled(true);
        messageLb.setIcon(null);
        messageLb.setText(((Filter) filtersCb.getSelectedItem()).getPattern().pattern());
    }

    /**
     * Enables the controls of the selected mode only and then recomputes filter for that mode, so
     * switching modes never leaves a result from the other mode.
     */
    private void optionChanged() {
        boolean select = selectRb.isSelected();
        boolean create = createRb.isSelected();
        filtersCb.setEnabled(select);
        patternLb.setEnabled(create);
        filterTf.setEnabled(create);
        matchCaseCk.setEnabled(create);
        negateCk.setEnabled(negateEnabled && create);
        emptyCellsCk.setEnabled(emptyCellsEnabled && create);

        if (create)
            patternChanged();
        else if (select)
            selectedFilterChanged();
    }

    public void dispose() {
        super.dispose();
        getRootPane().setDefaultButton(setBt);
    }

    /**
     * Every document change (insert, remove or attribute) revalidates the pattern. Action events
     * are dispatched by source, and the three checkboxes only need patternChanged because they are
     * disabled outside create mode.
     */
    private class MyEventHandler implements ActionListener, DocumentListener {

        public void changedUpdate(DocumentEvent e) {
            patternChanged();
        }

        public void insertUpdate(DocumentEvent e) {
            patternChanged();
        }

        public void removeUpdate(DocumentEvent e) {
            patternChanged();
        }

        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == setBt) {
                setResult(1);
                dispose();
            } else if (e.getSource() == negateCk)
                patternChanged();
            else if (e.getSource() == matchCaseCk)
                patternChanged();
            else if (e.getSource() == emptyCellsCk)
                patternChanged();
            else if (e.getSource() == cancelBt) {
                setResult(0);
                dispose();
            } else if (e.getSource() == selectRb)
                optionChanged();
            else if (e.getSource() == createRb) {
                optionChanged();
                // Switching to create mode moves focus to the pattern field so typing can start at
                // once.
                filterTf.requestFocus();
            } else if (e.getSource() == filtersCb)
                selectedFilterChanged();
        }
    }
}
