/*
 * Holds the general settings in Swing controls and hands them out through getter and setter pairs.
 * The controls themselves keep every value except the escape exceptions, which live in a list
 * field. initComponent builds the controls, wires them and lays them out in a two-column
 * GridBagLayout. Callers fill the panel through the setters and read the user's choices back
 * through the getters. The escape check box turns the exceptions button on and off, and that
 * button opens a dialog whose result replaces the list only when it is confirmed.
 */
package draderel.view.prefs;

import gui.NumberDocument;
import gui.OkCancelDialog;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;

import util.ResourceData;
import draderel.JPRManagerLauncher;
import draderel.view.DradeRelFrame;

/**
 * Panel for the general settings: the bundles' default language, charset and escaping, line
 * length, the start form, auto-completion, translation and the language of the program.
 */
public class GeneralConfPane extends JPanel implements Configurator {
    /**
     * Owner of the exceptions dialog opened from this panel.
     */
    private DradeRelFrame frame;
    private JComboBox appLocaleCb;
    private JComboBox charsetCb;
    private JCheckBox escapeCharsCb;
    private JButton exceptionsBt;
    private JTextField maxCharsTf;
    private JCheckBox showWelcomeCb;
    private JCheckBox autocompleteCb;
    private JCheckBox translatorCb;
    private JCheckBox saveNewLineCb;
    private JComboBox interfaceLocaleCb;
    /**
     * Replaced as a whole, by the setter or by a confirmed dialog, and never changed in place; the
     * getter hands out a copy.
     */
    private List escapeCharsExceptions = new ArrayList();

    public GeneralConfPane(DradeRelFrame frame) {
        super(new GridBagLayout());
        this.frame = frame;
        initComponent();
    }

    public String getConfName() {
        return getText("title");
    }

    public JComponent getConfPanel() {
        return this;
    }

    public void closed() {
    }

    /**
     * The cast holds only while every item in the combo box is a Locale, which setAppLocale keeps
     * true when it appends one.
     */
    public Locale getAppLocale() {
        return (Locale)appLocaleCb.getSelectedItem();
    }

    public void setAppLocale(Locale locale) {
        select(appLocaleCb, locale);
    }

    public String getCharset() {
        return (String)charsetCb.getSelectedItem();
    }

    public void setCharset(String charset) {
        select(charsetCb, charset);
    }

    public boolean isEscapeChars() {
        return escapeCharsCb.isSelected();
    }

    /**
     * setSelected fires no ActionEvent, so the listener added in initComponent would not run here;
     * the button's state is set directly to match.
     */
    public void setEscapeChars(boolean b) {
        escapeCharsCb.setSelected(b);
        exceptionsBt.setEnabled(b);
    }

    /**
     * A List of Character.
     */
    public List getEscapeCharsExceptions() {
        return new ArrayList(escapeCharsExceptions);
    }

    public void setEscapeCharsExceptions(List chars) {
        // Copied, so later changes to the caller's list do not reach the panel.
        escapeCharsExceptions = new ArrayList(chars);
    }

    /**
     * An empty field gives 0, no limit.
     */
    public int getMaxCharsPerLine() {
        // Text "120" gives 120. Any text that parseInt rejects ends in NumberFormatException.
        // Until a setter runs, the field is empty and this gives 0.
        return maxCharsTf.getText().length() == 0 ? 0 : Integer.parseInt(maxCharsTf.getText());
    }

    public void setMaxCharsPerLine(int max) {
        // A limit of 0 is shown as "0" rather than an empty field; both read back as 0.
        maxCharsTf.setText(String.valueOf(max));
    }

    public boolean isShowWelcomeForm() {
        return showWelcomeCb.isSelected();
    }

    public void setShowWelcomeForm(boolean b) {
        showWelcomeCb.setSelected(b);
    }

    public boolean isEnableAutocompletion() {
        return autocompleteCb.isSelected();
    }

    public void setEnableAutocompletion(boolean b) {
        autocompleteCb.setSelected(b);
    }

    public boolean isEnableTranslator() {
        return translatorCb.isSelected();
    }

    public void setEnableTranslator(boolean b) {
        translatorCb.setSelected(b);
    }

    public boolean isSaveNewLineCharacter() {
        return saveNewLineCb.isSelected();
    }

    public void setSaveNewLineCharacter(boolean b) {
        saveNewLineCb.setSelected(b);
    }

    /**
     * The language of the program's texts from the next start on.
     */
    public Locale getInterfaceLocale() {
        return (Locale)interfaceLocaleCb.getSelectedItem();
    }

    private static String getText(String key) {
        // Keys are relative: "title" reads "form.configurator.general.title".
        return JPRManagerLauncher.getResourceData().getText("form.configurator.general." + key);
    }

    /**
     * Selects the item, adding it first when the list lacks it.
     */
    private static void select(JComboBox cb, Object item) {
        // Matches by equals, so an equal but distinct Locale or charset name finds its item. A
        // value missing from the list, such as a charset name this JVM does not list, is appended
        // at the end and selected.
        for (int i = 0; i < cb.getItemCount(); i++) {
            if (cb.getItemAt(i).equals(item)) {
                cb.setSelectedIndex(i);
                return;
            }
        }
        cb.addItem(item);
        cb.setSelectedItem(item);
    }

    private void initComponent() {
        setBorder(BorderFactory.createEmptyBorder(12, 12, 11, 11));
        Locale[] locales = Locale.getAvailableLocales();
        // Sorted by the locale's code string, so "de" comes before "de_AT", which comes before
        // "en".
        Arrays.sort(locales, new Comparator() {
            public int compare(Object o1, Object o2) {
                return o1.toString().compareTo(o2.toString());
            }
        });
        appLocaleCb = new JComboBox(locales);
        // Shared by both locale boxes. It shows the code with its name in the program's language,
        // for example "de_AT - German (Austria)" when that language is English. Values that are
        // not Locales are shown unchanged.
        DefaultListCellRenderer localeRenderer = new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                Object text = value instanceof Locale ? value + " - " + ((Locale)value).getDisplayName(JPRManagerLauncher.getLocale()) : value;
                return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
            }
        };
        appLocaleCb.setRenderer(localeRenderer);
        // The names come from availableCharsets, a map already sorted by canonical name, so the
        // list needs no sorting.
        charsetCb = new JComboBox(Charset.availableCharsets().keySet().toArray());
        escapeCharsCb = new JCheckBox(getText("escapeChars"));
        exceptionsBt = new JButton(getText("escapeExceptions"));
        maxCharsTf = new JTextField(new NumberDocument(0, Integer.MAX_VALUE), "", 5);
        showWelcomeCb = new JCheckBox(getText("showWelcome"));
        autocompleteCb = new JCheckBox(getText("autocomplete"));
        translatorCb = new JCheckBox(getText("translator"));
        saveNewLineCb = new JCheckBox(getText("saveNewLine"));
        interfaceLocaleCb = new JComboBox(ResourceData.computeLocales(JPRManagerLauncher.LOCALES));
        interfaceLocaleCb.setRenderer(localeRenderer);
        // Preselects the language saved for the next start and appends it if the computed list
        // lacks it.
        select(interfaceLocaleCb, JPRManagerLauncher.getNextRunLocale());

        // Keeps the button's enabled state in step with the user's clicks; setEscapeChars covers
        // changes made in code.
        escapeCharsCb.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                exceptionsBt.setEnabled(escapeCharsCb.isSelected());
            }
        });
        exceptionsBt.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The dialog starts from the current list. If it is cancelled, the field keeps its
                // old list.
                CharExceptionsForm form = new CharExceptionsForm(frame);
                form.setExceptionChars(escapeCharsExceptions);
                form.pack();
                form.setLocationRelativeTo(GeneralConfPane.this);
                if (form.showNowOrLater() == OkCancelDialog.OK)
                    escapeCharsExceptions = form.getExceptionChars();
            }
        });

        // Rows 0 to 3 hold the labelled fields, row 4 the escape box and its button, rows 5 to 8
        // the other check boxes, and row 9 the filler.
        int row = 0;
        addRow(row++, getText("appLocale"), appLocaleCb);
        addRow(row++, getText("charset"), charsetCb);
        addRow(row++, getText("maxChars"), maxCharsTf);
        addRow(row++, getText("interfaceLocale"), interfaceLocaleCb);
        add(escapeCharsCb, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 0, 0, 6), 0, 0));
        add(exceptionsBt, new GridBagConstraints(1, row++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 0, 0, 0), 0, 0));
        JCheckBox[] boxes = { saveNewLineCb, showWelcomeCb, autocompleteCb, translatorCb };
        for (int i = 0; i < boxes.length; i++)
            add(boxes[i], new GridBagConstraints(0, row++, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 0, 0, 0), 0, 0));
        // Takes the space left below, so the rows stay at the top.
        add(new JPanel(), new GridBagConstraints(0, row, 2, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    /**
     * Only the component has weightx 1, so column 1 takes all the extra width and the labels stay
     * at their preferred width.
     */
    private void addRow(int row, String label, JComponent comp) {
        add(new JLabel(label), new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 6, 12), 0, 0));
        add(comp, new GridBagConstraints(1, row, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 6, 0), 0, 0));
    }
}
