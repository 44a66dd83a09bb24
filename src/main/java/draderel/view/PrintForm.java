/*
 * Collects print settings in a dialog: printer, page size, which rows to print, table or list
 * layout, orientation and four margins. setPrintServices fills the printer list. Each later
 * printer choice, made there or by the user, refills the page-size list with that printer's named
 * sizes that have known dimensions. The margin fields show inches or centimetres, depending on the
 * resource text form.print.unit, but the margin getters return inches, dividing by 2.54 in
 * centimetre mode. Pressing OK caps each pair of opposite margins at three quarters of the page
 * side before closing, and the getters then report the final choices.
 */
package draderel.view;

import gui.OkCancelDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormat;
import java.text.Format;
import java.util.ArrayList;

import javax.print.PrintService;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import draderel.JPRManagerLauncher;

/**
 * Every widget is built once in initComponent, which the constructor calls. The getters read the
 * widgets' state at the moment they are called.
 */
public class PrintForm extends OkCancelDialog {

  /**
   * Codes returned by getSelectedContentLayout; the table button is selected by default.
   */
  public static final int TABLE_LAYOUT = 0;
  public static final int LIST_LAYOUT = 1;

  /**
   * Codes returned by getSelectedContent; all rows is selected by default.
   */
  public static final int ALL_ROWS = 0;
  public static final int SELECTED_ROWS = 1;

  /**
   * Codes returned by getSelectedPageLayout; portrait is selected by default.
   */
  public static final int PORTRAIT = 0;
  public static final int LANDSCAPE = 1;

  /**
   * Compared with the resource text form.print.unit; only the centimetre code switches the margin
   * fields to centimetres, and any other text leaves them in inches.
   */
  public static final String INCHES_UNIT = "INCH";
  public static final String CENTIMETERS_UNIT = "CM";

  /**
   * One inch is 2.54 centimetres; used both ways, multiplying to show centimetres and dividing to
   * read inches.
   */
  public static final float INCHES_TO_CM = 2.54f;

  private JComboBox printServiceCb;
  private JComboBox pageSizeCb;
  private JRadioButton tableLayoutBt;
  private JRadioButton listLayoutBt;
  private JRadioButton allRowsBt;
  private JRadioButton selectedRowsBt;
  private JRadioButton portraitBt;
  private JRadioButton landscapeBt;
  private JFormattedTextField topMarginTf;
  private JFormattedTextField leftMarginTf;
  private JFormattedTextField bottomMarginTf;
  private JFormattedTextField rightMarginTf;
  private JButton okBt;
  private JButton cancelBt;

  /**
   * Unit the margin fields are shown in. It starts as inches and becomes centimetres in
   * initComponent only after the default values are converted. While it holds CENTIMETERS_UNIT,
   * getNumber divides every value it reads by INCHES_TO_CM.
   */
  private String marginUnits;

  /**
   * BadLocationException is declared because initComponent builds the margin fields with custom
   * documents.
   */
  public PrintForm(DradeRelFrame owner) throws BadLocationException {
    super(owner, getText("title"), true);
    marginUnits = INCHES_UNIT;
    initComponent();
  }

  /**
   * Looks up localized text under the form.print. prefix, so the key title reads form.print.title.
   */
  private static String getText(final String key) {
    return JPRManagerLauncher.getResourceData().getText("form.print." + key);
  }

  /**
   * Replaces the printer list. A DefaultComboBoxModel built from a non-empty array selects its
   * first entry, and the explicit call below loads the page sizes for that entry, because setting
   * a model alone does not reach the item listener.
   */
  public void setPrintServices(final PrintService[] services) {
    DefaultComboBoxModel model = new DefaultComboBoxModel(services);
    printServiceCb.setModel(model);
    selectedPrintServiceChanged();
  }

  public PrintService getSelectedPrintService() {
    return (PrintService) printServiceCb.getSelectedItem();
  }

  /**
   * Lets the caller enable or disable both row-choice buttons together; the current choice stays
   * selected either way.
   */
  public void setContentSelectionEnabled(final boolean value) {
    selectedRowsBt.setEnabled(value);
    allRowsBt.setEnabled(value);
  }

  public int getSelectedContentLayout() {
    if (listLayoutBt.isSelected()) {
      return LIST_LAYOUT;
    } else {
      return TABLE_LAYOUT;
    }
  }

  public int getSelectedPageLayout() {
    if (landscapeBt.isSelected()) {
      return LANDSCAPE;
    } else {
      return PORTRAIT;
    }
  }

  public int getSelectedContent() {
    if (selectedRowsBt.isSelected()) {
      return SELECTED_ROWS;
    } else {
      return ALL_ROWS;
    }
  }

  public MediaSizeName getSelectedPageSize() {
    return (MediaSizeName) pageSizeCb.getSelectedItem();
  }

  /**
   * Each margin getter returns inches. A blank field yields 1.0, and in centimetre mode that 1.0
   * is divided as well, giving about 0.39 inches.
   */
  public float getTopMargin() {
    return getNumber(topMarginTf, 1.0f);
  }

  public float getBottomMargin() {
    return getNumber(bottomMarginTf, 1.0f);
  }

  public float getLeftMargin() {
    return getNumber(leftMarginTf, 1.0f);
  }

  public float getRightMargin() {
    return getNumber(rightMarginTf, 1.0f);
  }

  /**
   * Reads the field's committed value, not its raw text; the text is checked only for blankness.
   * In centimetre mode the value is converted to inches, so 2.54 becomes 1.0.
   */
  private float getNumber(final JFormattedTextField tf,
      final float defValue) {
    float result = defValue;
    String text = tf.getText();
    if (text != null && text.trim().length() != 0) {
      result = ((Number) tf.getValue()).floatValue();
    }
    if (marginUnits.equals(CENTIMETERS_UNIT)) {
      result /= INCHES_TO_CM;
    }
    return result;
  }

  /**
   * All four fields share the one format passed in. The anonymous document filters every insert
   * and replace, so typed or pasted text keeps only digits, '.' and ','; "1,5 cm" is stored as
   * "1,5". Both separators are kept because the locale's decimal separator may be either.
   */
  private JFormattedTextField createFormattedTextField(
      final Format format) throws BadLocationException {
    JFormattedTextField result = new JFormattedTextField(format);
    result.setDocument(new PlainDocument() {
      @Override
      public void insertString(final int offset, final String str,
          final AttributeSet attrset) throws BadLocationException {
        super.insertString(offset, normalizeText(str), attrset);
      }

      @Override
      public void replace(final int offset, final int length,
          final String str, final AttributeSet attrset)
          throws BadLocationException {
        super.replace(offset, length, normalizeText(str), attrset);
      }

      // Keeps only digits and decimal separators.
      private String normalizeText(final String str) {
        StringBuffer result = new StringBuffer();
        char tmpChar;
        for (int i = 0; i < str.length(); i++) {
          tmpChar = str.charAt(i);
          if (Character.isDigit(tmpChar) || tmpChar == '.'
              || tmpChar == ',') {
            result.append(tmpChar);
          }
        }
        return result.toString();
      }
    });
    result.setColumns(4);
    // Starting value, read as inches; initComponent converts it when the form uses centimetres.
    result.setValue(new Float(1.0f));
    return result;
  }

  /**
   * Builds the widgets, lays them out and wires the events. The margin unit is settled before the
   * margin border title is formatted with it, and the listeners are attached last, once every
   * widget exists.
   */
  private void initComponent() throws BadLocationException {
    // Each group makes its two radio buttons mutually exclusive.
    ButtonGroup layoutG = new ButtonGroup();
    ButtonGroup contentG = new ButtonGroup();
    ButtonGroup orientationG = new ButtonGroup();
    tableLayoutBt = new JRadioButton(getText("tabLayout"));
    listLayoutBt = new JRadioButton(getText("listLayout"));
    layoutG.add(tableLayoutBt);
    layoutG.add(listLayoutBt);
    tableLayoutBt.setSelected(true);
    allRowsBt = new JRadioButton(getText("allRows"));
    selectedRowsBt = new JRadioButton(getText("selRows"));
    contentG.add(allRowsBt);
    contentG.add(selectedRowsBt);
    allRowsBt.setSelected(true);
    printServiceCb = new JComboBox();
    // Printer entries are shown by their service name rather than by toString; the cast expects
    // every entry to be a PrintService.
    printServiceCb.setRenderer(new DefaultListCellRenderer() {
      @Override
      public Component getListCellRendererComponent(final JList list,
          final Object obj, final int index, final boolean isSelected,
          final boolean cellHasFocus) {
        return super.getListCellRendererComponent(list,
            ((PrintService) obj).getName(), index, isSelected, cellHasFocus);
      }
    });
    pageSizeCb = new JComboBox();
    pageSizeCb.setRenderer(new DefaultListCellRenderer() {
      @Override
      public Component getListCellRendererComponent(final JList list,
          final Object obj, final int index, final boolean isSelected,
          final boolean cellHasFocus) {
        String text = null;
        if (obj instanceof MediaSizeName) {
          text = ((MediaSizeName) obj).getName();
        }
        return super.getListCellRendererComponent(list, obj, index,
            isSelected, cellHasFocus);
      }
    });
    portraitBt = new JRadioButton(getText("portrait"));
    landscapeBt = new JRadioButton(getText("landscape"));
    orientationG.add(portraitBt);
    orientationG.add(landscapeBt);
    portraitBt.setSelected(true);
    // One shared format for all four margin fields. It shows up to two integer digits, enough for
    // centimetres, and one or two fraction digits, e.g. 2.54 shows as "2.54" and 1 as "1.0".
    DecimalFormat formatter =
        (DecimalFormat) DecimalFormat
            .getInstance(JPRManagerLauncher.getLocale());
    formatter.setMaximumFractionDigits(2);
    formatter.setMinimumFractionDigits(1);
    formatter.setMinimumIntegerDigits(1);
    formatter.setMaximumIntegerDigits(2);
    formatter.setDecimalSeparatorAlwaysShown(true);
    topMarginTf = createFormattedTextField(formatter);
    leftMarginTf = createFormattedTextField(formatter);
    bottomMarginTf = createFormattedTextField(formatter);
    rightMarginTf = createFormattedTextField(formatter);
    // Two rows, printer then page size. Only the combo boxes get horizontal weight, so they take
    // any extra width.
    JPanel printerPn = new JPanel(new GridBagLayout());
    printerPn.add(new JLabel(getText("printer")), new GridBagConstraints(
        0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(0, 0, 6, 6), 0, 0));
    printerPn.add(printServiceCb, new GridBagConstraints(1, 0, 1, 1, 1.0,
        0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
        new Insets(0, 0, 6, 0), 0, 0));
    printerPn.add(new JLabel(getText("size")), new GridBagConstraints(0,
        1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(0, 0, 6, 6), 0, 0));
    printerPn.add(pageSizeCb, new GridBagConstraints(1, 1, 1, 1, 1.0,
        0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
        new Insets(0, 0, 6, 0), 0, 0));
    JPanel contentPn = new JPanel(new GridLayout(1, 2));
    contentPn.add(allRowsBt);
    contentPn.add(selectedRowsBt);
    contentPn.setBorder(BorderFactory.createTitledBorder(getText("contents")));
    JPanel layoutPn = new JPanel(new GridBagLayout());
    layoutPn.add(tableLayoutBt, new GridBagConstraints(0, 0, 1, 1, 1.0,
        0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
        new Insets(0, 0, 3, 0), 0, 0));
    // Each description label sits under its radio button, indented 20 pixels.
    layoutPn.add(new JLabel(getText("tabLayout.descr")),
        new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0, 20, 12, 0), 0, 0));
    layoutPn.add(listLayoutBt, new GridBagConstraints(0, 2, 1, 1, 1.0,
        0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
        new Insets(0, 0, 3, 0), 0, 0));
    layoutPn.add(new JLabel(getText("listLayout.descr")),
        new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0, 20, 12, 0), 0, 0));
    layoutPn.setBorder(BorderFactory.createTitledBorder(getText("layout")));
    JPanel orientationPn = new JPanel(new GridLayout(2, 1));
    orientationPn.add(portraitBt);
    orientationPn.add(landscapeBt);
    orientationPn.setBorder(BorderFactory
        .createTitledBorder(getText("orientation")));
    JPanel marginPn = new JPanel(new GridBagLayout());
    // The margin labels are fixed English text, not resource lookups.
    marginPn.add(new JLabel("Top:"), new GridBagConstraints(0, 0, 1, 1,
        0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
        new Insets(0, 0, 6, 6), 0, 0));
    marginPn
        .add(topMarginTf, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0, 0, 6, 12), 0, 0));
    marginPn.add(new JLabel("Left:"), new GridBagConstraints(2, 0, 1, 1,
        0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
        new Insets(0, 0, 6, 6), 0, 0));
    marginPn
        .add(leftMarginTf, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0, 0, 6, 12), 0, 0));
    marginPn.add(new JLabel("Bottom:"), new GridBagConstraints(0, 1, 1,
        1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
        new Insets(0, 0, 6, 6), 0, 0));
    marginPn.add(bottomMarginTf, new GridBagConstraints(1, 1, 1, 1, 0.0,
        0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
        new Insets(0, 0, 6, 12), 0, 0));
    marginPn.add(new JLabel("Right:"), new GridBagConstraints(2, 1, 1, 1,
        0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
        new Insets(0, 0, 6, 6), 0, 0));
    marginPn.add(rightMarginTf, new GridBagConstraints(3, 1, 1, 1, 0.0,
        0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
        new Insets(0, 0, 6, 12), 0, 0));
    // When the resources ask for centimetres, the 1.0-inch defaults are converted before
    // marginUnits changes. At this point getTopMargin still reads inches, so each field becomes
    // 1.0 × 2.54 = 2.54. Switching the unit first would make getNumber divide by 2.54, and the
    // fields would show 1.0 again.
    if (CENTIMETERS_UNIT.equals(getText("unit"))) {
      topMarginTf.setValue(new Float(getTopMargin() * INCHES_TO_CM));
      leftMarginTf.setValue(new Float(getLeftMargin() * INCHES_TO_CM));
      bottomMarginTf
          .setValue(new Float(getBottomMargin() * INCHES_TO_CM));
      rightMarginTf.setValue(new Float(getRightMargin() * INCHES_TO_CM));
      marginUnits = CENTIMETERS_UNIT;
    }
    // The border title is formatted with the final unit code, INCH or CM.
    marginPn.setBorder(BorderFactory.createTitledBorder(JPRManagerLauncher
        .getResourceData().format("form.print.margin",
            new Object[] { marginUnits })));
    okBt = new JButton(JPRManagerLauncher.getResourceData().getText(
        "form.ok"));
    cancelBt = new JButton(JPRManagerLauncher.getResourceData().getText(
        "form.cancel"));
    JPanel buttonPn = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttonPn.add(okBt);
    buttonPn.add(cancelBt);
    buttonPn.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
    // The printer, content and layout panels span both columns; orientation and margins share the
    // last row side by side.
    JPanel mainPn = new JPanel(new GridBagLayout());
    mainPn.add(printerPn, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0,
            0, 6, 0), 0, 0));
    mainPn.add(contentPn, new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0,
            0, 6, 0), 0, 0));
    mainPn.add(layoutPn, new GridBagConstraints(0, 2, 2, 1, 1.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0,
            0, 6, 0), 0, 0));
    mainPn.add(orientationPn, new GridBagConstraints(0, 3, 1, 1, 1.0,
        0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
        new Insets(0, 0, 6, 6), 0, 0));
    mainPn.add(marginPn, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0,
            0, 6, 0), 0, 0));
    mainPn.setBorder(BorderFactory.createEmptyBorder(12, 12, 11, 11));

    getContentPane().add(mainPn, BorderLayout.CENTER);
    getContentPane().add(buttonPn, BorderLayout.SOUTH);
    MyEventHandler eh = new MyEventHandler();
    okBt.addActionListener(eh);
    cancelBt.addActionListener(eh);
    // Pressing Enter triggers OK.
    getRootPane().setDefaultButton(okBt);
    // The listener is added while the printer list still has an empty model, so only later
    // selections reach selectedPrintServiceChanged.
    printServiceCb.addItemListener(eh);
  }

  /**
   * Keeps only the supported Media values that are MediaSizeName entries with dimensions known to
   * MediaSize, so the OK handler can look up the chosen size's width and height. Other Media
   * values, such as trays, are dropped. It then selects the printer's default media.
   */
  private void selectedPrintServiceChanged() {
    PrintService selectedPS = (PrintService) printServiceCb
        .getSelectedItem();
    Object[] supportedMS =
        (Object[]) selectedPS.getSupportedAttributeValues(
            javax.print.attribute.standard.Media.class, null, null);
    ArrayList availentries = new ArrayList();
    MediaSizeName msn;
    for (int i = 0; i < supportedMS.length; i++) {
      if (supportedMS[i] instanceof MediaSizeName) {
        msn = (MediaSizeName) supportedMS[i];
        if (MediaSize.getMediaSizeForName(msn) != null) {
          availentries.add(supportedMS[i]);
        }
      }
    }
    pageSizeCb.setModel(new DefaultComboBoxModel(availentries.toArray()));
    pageSizeCb.setSelectedItem(selectedPS
        .getDefaultAttributeValue(javax.print.attribute.standard.Media.class));
  }

  /**
   * One handler serves the OK and Cancel buttons and the printer list.
   */
  private class MyEventHandler implements ActionListener, ItemListener {

    public void itemStateChanged(final ItemEvent evt) {
      // A selection change fires DESELECTED for the old item and SELECTED for the new one;
      // reacting only to SELECTED refreshes the page sizes once.
      if (evt.getSource() == printServiceCb
          && evt.getStateChange() == ItemEvent.SELECTED) {
        selectedPrintServiceChanged();
      }
    }

    public void actionPerformed(final ActionEvent evt) {
      if (evt.getSource() == cancelBt) {
        // Unlike the OK branch, no result is set here.
        closeRequested();
      } else if (evt.getSource() == okBt) {
        MediaSize paper =
            MediaSize.getMediaSizeForName(getSelectedPageSize());
        // The margins are read in inches, so the page is measured in inches too; a reset value is
        // shown in the unit of the form.
        float height = paper.getSize(MediaSize.INCH)[1];
        float width = paper.getSize(MediaSize.INCH)[0];
        float unit = INCHES_UNIT.equals(marginUnits) ? 1.0f : INCHES_TO_CM;
        // If top and bottom together exceed 75% of the page height, each is reset to 37.5% of it.
        // For an 11-inch-tall page with margins 5 and 4, 9/11 ≈ 0.82 > 0.75, so each becomes 11 ×
        // 0.75 / 2 = 4.125 inches, shown as about 10.48 in centimetre mode.
        if ((getTopMargin() + getBottomMargin()) / height > 0.75) {
          topMarginTf.setValue(new Float((height * 0.75f) / 2.0f * unit));
          bottomMarginTf.setValue(new Float((height * 0.75f) / 2.0f * unit));
        }
        // The same cap applies across the width; an 8.5-inch-wide page gives 3.1875 inches per
        // side.
        if ((getRightMargin() + getLeftMargin()) / width > 0.75) {
          rightMarginTf.setValue(new Float((width * 0.75f) / 2.0f * unit));
          leftMarginTf.setValue(new Float((width * 0.75f) / 2.0f * unit));
        }
        // Result 1 is set only on OK, after the margins have been capped, so the getters then
        // return the capped values.
        setResult(1);
        dispose();
      }
    }
  }

}
