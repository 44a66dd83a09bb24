/*
 * Builds a preferences panel for display fonts and colors, made of a table of filter-based line
 * settings plus three rows for description, spell-mistake and default text styles. The three
 * default styles live only in their sample labels: the getters read the label's font, colors or
 * border back, and the setters write them. Every button goes to one MyEventHandler, which
 * dispatches on the event source. Table cells are edited through editors that queue a dialog task
 * on the event thread. closed() closes any filter or font dialog those tasks left open.
 */
package draderel.view.prefs;

import gui.OkCancelDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListSelectionModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.MatteBorder;
import javax.swing.table.AbstractTableModel;

import draderel.JPRManagerLauncher;
import draderel.model.DefaultLineSettings;
import draderel.model.Filter;
import draderel.model.LineSettings;
import draderel.model.LineSettingsManager;
import draderel.view.FilterSelectionForm;
import draderel.view.FontChooserForm;
import draderel.view.DradeRelFrame;

/**
 * The 'configuration pane' with configurations about font and colors used to display a data model.
 *
 */
public class FontColorSettingsConfPane extends JPanel implements Configurator {

    /**
     * Owner window for the filter and font dialogs opened from the add button and the cell edit
     * tasks.
     */
    DradeRelFrame frame;

    // -------------- default line settings
    private JLabel defaults;
    /**
     * Each style row has an icon button that opens a chooser dialog and a text button that resets
     * the row to the LineSettingsManager defaults.
     */
    private JButton defSetBt;
    private JButton defSetDefBt;
    private JLabel descrDefaults;
    private JButton descrDefSetBt;
    private JButton descrDefSetDefBt;
    private JLabel spellDefault;
    private JButton spellDefSetBt;
    private JButton spellDefSetDefBt;

    // -------------- context filter based
    private JTable patternSetTb;
    /**
     * Holds the working copies shown in the table; getLineSettings and setLineSettings go through
     * it.
     */
    private MyTableModel tableModel;
    private JButton addBt;
    private JButton removeBt;
    private JButton upBt;
    private JButton downBt;
    /**
     * Set by PatternFilterEditTask while its dialog is open and cleared afterwards, so closed()
     * can dispose a dialog that is still showing.
     */
    FilterSelectionForm filterForm;
    /**
     * Set by SettingsEditTask while its font dialog is open, for the same reason as filterForm.
     */
    FontChooserForm fontChooserForm;

    /**
     * The frame must be stored before initComponent, because the handlers read it when a dialog
     * opens.
     */
    public FontColorSettingsConfPane(DradeRelFrame frame) {
        super(new BorderLayout());
        this.frame = frame;
        initComponent();
    }

    public String getConfName() {
        return getText("title");
    }

    public JComponent getConfPanel() {
        return this;
    }

    /**
     * Returns a shallow copy of the table's list, so later edits to rows or row order in the table
     * do not change the returned list. The elements are the same objects the table edits in place.
     */
    public List/*<LineSettings>*/ getLineSettings() {
        return tableModel.getLineSettings();
    }

    /**
     * Wraps each entry in a new MyLineSettings, so dialog edits in the table change these wrappers
     * and not the caller's objects. An empty list clears the table.
     */
    public void setLineSettings(List/*<LineSettings>*/ lineSettings) {
        List/*<LineSettings>*/ list = new ArrayList/*<LineSettings>*/(lineSettings.size());
        for (ListIterator itr = lineSettings.listIterator(); itr.hasNext(); ) {
            list.add(new MyLineSettings((LineSettings) itr.next()));
        }
        tableModel.setLineSettings(list);
    }

    /**
     * The default style has no separate field: the sample label's own font and colors are the
     * stored values.
     */
    public Font getDefaultFont() {
        return defaults.getFont();
    }

    public Color getDefaultFgColor() {
        return defaults.getForeground();
    }

    public Color getDefaultBgColor() {
        return defaults.getBackground();
    }

    public void setDefaultFont(Font font) {
        defaults.setFont(font);
    }

    public void setDefaultFgColor(Color fgColor) {
        defaults.setForeground(fgColor);
    }

    public void setDefaultBgColor(Color bgColor) {
        defaults.setBackground(bgColor);
    }

    public Font getDescriptionFont() {
        return descrDefaults.getFont();
    }

    public Color getDescriptionFgColor() {
        return descrDefaults.getForeground();
    }

    public Color getDescriptionBgColor() {
        return descrDefaults.getBackground();
    }

    public void setDescriptionFont(Font font) {
        descrDefaults.setFont(font);
    }

    public void setDescriptionFgColor(Color fgColor) {
        descrDefaults.setForeground(fgColor);
    }

    public void setDescriptionBgColor(Color bgColor) {
        descrDefaults.setBackground(bgColor);
    }

    /**
     * The spell color is kept only as the label's one-pixel matte border, so it is read back from
     * the border that applySpellMistakeBorderColor installs.
     */
    public Color getSpellMistakeColor() {
        return ((MatteBorder) spellDefault.getBorder()).getMatteColor();
    }

    public void setSpellMistakeColor(Color spellColor) {
        applySpellMistakeBorderColor(spellColor);
    }

    /**
     * Replaces the whole border with a new 1-pixel MatteBorder of the given color.
     */
    private void applySpellMistakeBorderColor(Color color) {
        spellDefault.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, color));
    }

    /**
     * Prefixes every key with the form's resource namespace, e.g. "title" is looked up as
     * "form.fcSettings.title".
     */
    static String getText(String key) {
        return JPRManagerLauncher.getResourceData().getText("form.fcSettings." + key);
    }

    private static Icon getIcon(String key) {
        return JPRManagerLauncher.getResourceData().getIcon("form.fcSettings." + key);
    }

    /**
     * The pattern pane has to be built first, because it creates addBt, removeBt, upBt and downBt,
     * which get listeners at the end of this method.
     */
    private void initComponent() {
        Box mainPanel = Box.createVerticalBox();
        add(mainPanel, BorderLayout.CENTER);

        // The table sits at the top, above the description, spell-mistake and default rows, which
        // are stacked with 5-pixel gaps.
        mainPanel.add(createPatternBasedSettingsPane());

        //-------------- LineSettings default component
        descrDefaults = new JLabel(getText("defaultDescrText"));
        descrDefaults.setOpaque(true);
        // A fixed preferred width lets the description and default sample labels line up.
        descrDefaults.setPreferredSize(new Dimension(200, 20));
        descrDefSetBt = new JButton(getIcon("defBtDef.icon"));
        descrDefSetBt.setToolTipText(getText("defBtDef.shortDesc"));
        descrDefSetBt.setMargin(new Insets(1, 1, 1, 1));
        descrDefSetDefBt = new JButton(getText("defaultBt"));
        descrDefSetDefBt.setMargin(new Insets(1, 1, 1, 1));
        Box descrPanel = Box.createHorizontalBox();
        descrPanel.add(descrDefaults);
        descrPanel.add(Box.createHorizontalStrut(5));
        descrPanel.add(Box.createHorizontalGlue());
        descrPanel.add(descrDefSetBt);
        descrPanel.add(Box.createHorizontalStrut(5));
        descrPanel.add(descrDefSetDefBt);

        defaults = new JLabel(getText("defaultText"));
        defaults.setOpaque(true);
        defaults.setPreferredSize(new Dimension(200, 20));
        defSetBt = new JButton(getIcon("defBtDef.icon"));
        defSetBt.setToolTipText(getText("defBtDef.shortDesc"));
        defSetBt.setMargin(new Insets(1, 1, 1, 1));
        defSetDefBt = new JButton(getText("defaultBt"));
        defSetDefBt.setMargin(new Insets(1, 1, 1, 1));
        Box defPanel = Box.createHorizontalBox();
        defPanel.add(defaults);
        defPanel.add(Box.createHorizontalStrut(5));
        defPanel.add(Box.createHorizontalGlue());
        defPanel.add(defSetBt);
        defPanel.add(Box.createHorizontalStrut(5));
        defPanel.add(defSetDefBt);

        spellDefault = new JLabel(getText("spellMistakeText"));
        spellDefault.setOpaque(true);
        spellDefSetBt = new JButton(getIcon("defBtDef.icon"));
        spellDefSetBt.setToolTipText(getText("defBtDef.shortDesc"));
        spellDefSetBt.setMargin(new Insets(1, 1, 1, 1));
        spellDefSetDefBt = new JButton(getText("defaultBt"));
        spellDefSetDefBt.setMargin(new Insets(1, 1, 1, 1));
        Box spellMistakePanel = Box.createHorizontalBox();
        spellMistakePanel.add(spellDefault);
        spellMistakePanel.add(Box.createHorizontalStrut(5));
        spellMistakePanel.add(Box.createHorizontalGlue());
        spellMistakePanel.add(spellDefSetBt);
        spellMistakePanel.add(Box.createHorizontalStrut(5));
        spellMistakePanel.add(spellDefSetDefBt);

        mainPanel.add(descrPanel);
        mainPanel.add(Box.createVerticalStrut(5));
        mainPanel.add(spellMistakePanel);
        mainPanel.add(Box.createVerticalStrut(5));
        mainPanel.add(defPanel);

        // One shared handler serves all ten buttons and tells them apart by event source.
        MyEventHandler evh = new MyEventHandler();

        descrDefSetBt.addActionListener(evh);
        descrDefSetDefBt.addActionListener(evh);
        defSetBt.addActionListener(evh);
        defSetDefBt.addActionListener(evh);
        spellDefSetBt.addActionListener(evh);
        spellDefSetDefBt.addActionListener(evh);
        addBt.addActionListener(evh);
        removeBt.addActionListener(evh);
        upBt.addActionListener(evh);
        downBt.addActionListener(evh);
    }

    private Component createPatternBasedSettingsPane() {
        JPanel patternBasedPanel = new JPanel(new BorderLayout());

        // Column 0 shows and edits the filter pattern, and column 1 shows and edits font and
        // colors. Both columns receive the whole row object from the model.
        tableModel = new MyTableModel(this);
        patternSetTb = new JTable(tableModel);
        patternSetTb.getColumnModel().getColumn(0).setCellRenderer(new PatternCellRenderer(this));
        // The text field is only a placeholder: the editor at once queues a task that cancels the
        // edit and opens a dialog.
        patternSetTb.getColumnModel().getColumn(0).setCellEditor(new PatternCellEditor(this, new JTextField()));
        patternSetTb.getColumnModel().getColumn(1).setCellRenderer(new SettingsCellRenderer(this));
        patternSetTb.getColumnModel().getColumn(1).setCellEditor(new SettingsCellEditor(this, new JTextField()));
        // The scroll pane reports a fixed preferred size, so the table does not grow with its row
        // count.
        JScrollPane patternBasedScroll = new PatternTableScrollPane(this, patternSetTb);

        patternBasedPanel.add(patternBasedScroll, BorderLayout.CENTER);

        Box buttonPane = Box.createVerticalBox();
        patternBasedPanel.add(buttonPane, BorderLayout.EAST);

        Insets insets = new Insets(2, 2, 2, 2);

        addBt = new JButton(getIcon("addBt.icon"));
        addBt.setToolTipText(getText("addBt.shortDesc"));
        addBt.setMargin(insets);

        removeBt = new JButton(getIcon("removeBt.icon"));
        removeBt.setToolTipText(getText("removeBt.shortDesc"));
        removeBt.setMargin(insets);

        upBt = new JButton(getIcon("upBt.icon"));
        upBt.setToolTipText(getText("upBt.shortDesc"));
        upBt.setMargin(insets);

        downBt = new JButton(getIcon("downBt.icon"));
        downBt.setToolTipText(getText("downBt.shortDesc"));
        downBt.setMargin(insets);

        buttonPane.add(addBt);
        buttonPane.add(Box.createVerticalStrut(5));
        buttonPane.add(removeBt);
        buttonPane.add(Box.createVerticalStrut(5));
        buttonPane.add(upBt);
        buttonPane.add(Box.createVerticalStrut(5));
        buttonPane.add(downBt);

        // Adds 11 pixels of space below the table while keeping the scroll pane's own border.
        patternBasedScroll.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 0, 11, 0), patternBasedScroll.getBorder()));
        buttonPane.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        return patternBasedPanel;
    }

    /**
     * Runs on the event queue, so it happens after any pending edit task has stored its dialog in
     * filterForm or fontChooserForm. Each field is copied into a local before its null check.
     */
    public void closed() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                FilterSelectionForm form = filterForm;
                if(form != null) {
                    form.dispose();
                }
                FontChooserForm fontForm = fontChooserForm;
                if(fontForm != null) {
                    fontForm.hideDialog();
                }
            }
        });
    }

    /**
     * A mutable, serializable row value that the table edits in place. PatternFilterEditTask
     * writes filter directly because that field is package-visible.
     */
    static class MyLineSettings implements LineSettings, Serializable {

        Filter filter;

        private Font font;
        private Color foreground;
        private Color background;

        /**
         * Copies the four references of another LineSettings into a new object. The font, filter
         * and color objects themselves are shared.
         */
        public MyLineSettings(LineSettings l) {
            this(l.getFilter(), l.getFont(), l.getForeground(), l.getBackground());
        }

        public MyLineSettings(Filter filter, Font font, Color foreground, Color background) {
            this.filter = filter;
            this.font = font;
            this.foreground = foreground;
            this.background = background;
        }

        public Filter getFilter() {
            return filter;
        }

        public void setFilter(Filter filter) {
            this.filter = filter;
        }

        public Color getBackground() {
            return background;
        }

        public void setBackground(Color background) {
            this.background = background;
        }

        public Font getFont() {
            return font;
        }

        public void setFont(Font font) {
            this.font = font;
        }

        public Color getForeground() {
            return foreground;
        }

        public void setForeground(Color foreground) {
            this.foreground = foreground;
        }
    }

    /**
     * Every cell returns the whole row object, and the renderers and editors of each column pick
     * out the parts they need.
     */
    private static class MyTableModel extends AbstractTableModel {
        private ArrayList/*<LineSettings>*/ list;
        private final FontColorSettingsConfPane pane;

        private MyTableModel(FontColorSettingsConfPane pane) {
            this.pane = pane;
            list = new ArrayList/*<LineSettings>*/();
        }

        /**
         * Appends at the end and notifies the table of the one new last row.
         */
        public void addLineSettings(LineSettings line) {
            list.add(line);
            fireTableRowsInserted(list.size() - 1, list.size() - 1);
        }

        /**
         * Callers that remove several rows must go from high to low index, because each removal
         * shifts the later rows up.
         */
        public void removeLineSettings(int row) {
            list.remove(row);
            fireTableRowsDeleted(row, row);
        }

        /**
         * Inserts a copy of the reference one slot higher and then removes the original, which has
         * shifted to row + 1. For [A,B,C] and row 2: [A,C,B,C], then [A,C,B]. Row must be at least
         * 1.
         */
        public void moveUp(int row) {
            list.add(row - 1, list.get(row));
            list.remove(row + 1);
            fireTableRowsUpdated(row - 1, row);
        }

        /**
         * Inserts two slots ahead, so the item lands after its neighbour, then removes the
         * original. For [A,B,C] and row 0: [A,B,A,C], then [B,A,C]. Row must be below the last
         * index.
         */
        public void moveDown(int row) {
            list.add(row + 2, list.get(row));
            list.remove(row);
            fireTableRowsUpdated(row, row + 1);
        }

        public List getLineSettings() {
            return (List) list.clone();
        }

        /**
         * Replaces the contents in place and notifies the table that all of its data changed.
         */
        public void setLineSettings(List lineSettings) {
            list.clear();
            list.addAll(lineSettings);
            fireTableDataChanged();
        }

        /**
         * Both columns report editable, so that a click reaches the dialog-launching editors.
         */
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return true;
        }

        /**
         * Column 0 is the pattern and column 1 is the style sample.
         */
        public int getColumnCount() {
            return 2;
        }

        public String getColumnName(int column) {
            if (column == 0) {
                return FontColorSettingsConfPane.getText("colPattern");
            } else {
                return FontColorSettingsConfPane.getText("colSettings");
            }
        }

        public int getRowCount() {
            return list.size();
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            return list.get(rowIndex);
        }
    }

    /**
     * Inner class so it can reach the pane's labels, table, model and frame.
     */
    private class MyEventHandler implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            if (event.getSource() == defSetBt) {
                // A showDialog result of OK counts as confirmed; any other result leaves the label
                // unchanged. The new values are applied on a later event-queue pass.
                final FontChooserForm fcForm = new FontChooserForm();
                fcForm.setSelectedForeground(defaults.getForeground());
                fcForm.setSelectedBackground(defaults.getBackground());
                if (fcForm.showDialog(FontColorSettingsConfPane.this, getText("cfTitle"), defaults.getFont()) == FontChooserForm.OK) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            defaults.setFont(fcForm.getSelectedFont());
                            defaults.setForeground(fcForm.getSelectedForeground());
                            defaults.setBackground(fcForm.getSelectedBackground());
                        }
                    });
                }
            } else if (event.getSource() == defSetDefBt) {
                defaults.setFont(LineSettingsManager.DEFAULT_FONT);
                defaults.setForeground(LineSettingsManager.DEFAULT_FG);
                defaults.setBackground(LineSettingsManager.DEFAULT_BG);
            } else if (event.getSource() == descrDefSetBt) {
                final FontChooserForm form = new FontChooserForm();
                form.setSelectedForeground(descrDefaults.getForeground());
                form.setSelectedBackground(descrDefaults.getBackground());
                if (form.showDialog(FontColorSettingsConfPane.this, getText("cfTitle"), descrDefaults.getFont()) == FontChooserForm.OK) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            descrDefaults.setFont(form.getSelectedFont());
                            descrDefaults.setForeground(form.getSelectedForeground());
                            descrDefaults.setBackground(form.getSelectedBackground());
                        }
                    });
                }
            } else if (event.getSource() == descrDefSetDefBt) {
                descrDefaults.setFont(LineSettingsManager.DESCRIPTION_FONT);
                descrDefaults.setForeground(LineSettingsManager.DESCRIPTION_FG);
                descrDefaults.setBackground(LineSettingsManager.DESCRIPTION_BG);
            } else if (event.getSource() == spellDefSetBt) {
                // Opens a modal color chooser with an empty title, starting from the current
                // border color.
                final Color color = JColorChooser.showDialog(FontColorSettingsConfPane.this, "", getSpellMistakeColor());
                // a cancelled dialog returns null and keeps the current color
                if (color != null) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            setSpellMistakeColor(color);
                        }
                    });
                }
            } else if (event.getSource() == spellDefSetDefBt) {
                setSpellMistakeColor(LineSettingsManager.DEFAULT_SPELL_COLOR);
            } else if (event.getSource() == addBt) {
                // Adding a row takes two dialogs in sequence, first the filter and then the font.
                // Cancelling either one adds nothing.
                FilterSelectionForm form = new FilterSelectionForm(frame);
                final DefaultLineSettings dls = new DefaultLineSettings();
                if (OkCancelDialog.OK == form.showNowOrLater()) {
                    dls.setFilter(form.getFilter());
                    final FontChooserForm fontForm = new FontChooserForm();
                    fontForm.setSelectedForeground(LineSettingsManager.DEFAULT_FG);
                    fontForm.setSelectedBackground(LineSettingsManager.DEFAULT_BG);
                    // The font dialog starts from the current default font with the
                    // LineSettingsManager default colors.
                    if (FontChooserForm.OK == fontForm.showDialog(frame, getText("cfTitle"), getDefaultFont())) {
                        dls.setFont(fontForm.getSelectedFont());
                        dls.setForeground(fontForm.getSelectedForeground());
                        dls.setBackground(fontForm.getSelectedBackground());
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                // Wraps the result in a MyLineSettings so that the cell edit
                                // tasks, which cast to that class, can edit the new row.
                                tableModel.addLineSettings(new MyLineSettings(dls));
                            }
                        });
                    }
                }
            } else if (event.getSource() == removeBt) {
                // Sorting and then removing from the highest index keeps the remaining indices
                // valid, e.g. with {1,3} row 3 is removed before row 1.
                int[] selected = patternSetTb.getSelectedRows();
                Arrays.sort(selected);
                for (int i = selected.length - 1; i >= 0; --i) {
                    tableModel.removeLineSettings(selected[i]);
                }
            } else if (event.getSource() == upBt) {
                // Rows already packed at the top (selected[i] == i) stay where they are, and each
                // other row moves up one. For selection {0,2,3}: 0 stays, 2 goes to 1, then 3 goes
                // to 2. The array is updated to the new positions.
                int[] selected = patternSetTb.getSelectedRows();
                Arrays.sort(selected);
                for (int i = 0; i < selected.length; ++i) {
                    if (i != selected[i]) {
                        tableModel.moveUp(selected[i]);
                        --selected[i];
                    }
                }
                // Selects the moved rows again at their new indices, so the button can be pressed
                // repeatedly.
                patternSetTb.clearSelection();
                for (int i = 0; i < selected.length; ++i) {
                    ((DefaultListSelectionModel) patternSetTb.getSelectionModel()).addSelectionInterval(selected[i], selected[i]);
                }
            } else if (event.getSource() == downBt) {
                // Works from the bottom. A row stays put when it and all selected rows below it
                // already fill the end of the table. With 5 rows and selection {1,4}: row 4 gives
                // 5-4 = 1 = 2-1 and stays, while row 1 gives 4 != 2 and moves to 2.
                int[] selected = patternSetTb.getSelectedRows();
                Arrays.sort(selected);
                final int rowCount = tableModel.getRowCount();
                for (int i = selected.length - 1; i >= 0; --i) {
                    if (rowCount - selected[i] != selected.length - i) {
                        tableModel.moveDown(selected[i]);
                        ++selected[i];
                    }
                }
                // Selects the moved rows again at their updated indices.
                patternSetTb.clearSelection();
                for (int i = 0; i < selected.length; ++i) {
                    ((DefaultListSelectionModel) patternSetTb.getSelectionModel()).addSelectionInterval(selected[i], selected[i]);
                }
            }
        }

    }
}
