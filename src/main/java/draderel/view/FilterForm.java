/*
 * Lets the user define one row filter: an optional name, a regular expression, and flags for
 * negation, case matching and matching only empty cells. Every edit to the name or pattern field
 * goes through a shared document listener that recompiles the pattern or rechecks the name, shows
 * or clears an error line, and enables OK only when the input is usable. Callers either prefill
 * the form with setFilter or leave it blank, show it, and on OK read a freshly built Filter
 * through getFilter. The compiled pattern field is used only to decide whether OK is allowed.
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
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import draderel.JPRManagerLauncher;
import draderel.model.Filter;
import draderel.view.comps.HelpButton;

public class FilterForm extends OkCancelDialog {
  private JLabel nameLb;
  private JTextField nameTf;
  private JTextField filterTf;
  private JCheckBox negateCk;
  private JCheckBox matchCaseCk;
  private JCheckBox onlyEmptyCellsCk;
  private JLabel messageLb;
  private JButton okBt;
  private JButton cancelBt;
  private DradeRelFrame frame;
  /**
   * Last pattern compiled from the trimmed pattern text, or null when that text is empty or fails
   * to compile; it only gates the OK button, since getFilter compiles the text again.
   */
  private Pattern pattern;
  private Icon errorIcon;
  
  /** Creates a new instance of FilterForm */
  public FilterForm(DradeRelFrame frame) {
    super(frame, JPRManagerLauncher.getResourceData().getText("form.filter.title"), true);
    this.frame = frame;
    errorIcon = JPRManagerLauncher.getResourceData().getIcon("form.filter.error.icon");
    // The components must exist before pack, because pack sizes the dialog from their preferred
    // sizes.
    initComponent();
    this.pack();
    this.setLocationRelativeTo(frame);
  }
  
  /**
   * With the name disabled, getFilter leaves the Filter's name unset and the OK rule stops
   * requiring a non-blank name.
   */
  public void disableName() {
    this.nameLb.setEnabled(false);
    this.nameTf.setEnabled(false);
  }
  
  /**
   * Builds a new Filter on each call from the current widget state and compiles the pattern text
   * as typed, adding CASE_INSENSITIVE unless match case is ticked; invalid text throws
   * PatternSyntaxException here, so call it only after OK was enabled.
   */
  public Filter getFilter() {
    Filter filter = new Filter();
    if(this.nameTf.isEnabled()) {
      filter.setName(this.getFilterName());
    } 
    filter.setOnlyEmptyCells(this.onlyEmptyCellsCk.isSelected());
    filter.setNegate(this.negateCk.isSelected());
    filter.setPattern(Pattern.compile(getPattern(), this.isMatchCase() ? 0 : Pattern.CASE_INSENSITIVE));
    return filter;
  }
  
  /**
   * The filter's pattern must not be null. Setting the text fields fires document events, so
   * validation runs again: the name is set while the pattern may still be null, and the later
   * setPattern call then decides whether OK is enabled.
   */
  public void setFilter(Filter filter) {
    this.setFilterName(filter.getName());
    this.setPattern(filter.getPattern().pattern());
    this.setMatchCase(filter.isCaseSensitive());
    this.onlyEmptyCellsCk.setSelected(filter.isOnlyEmptyCells());
    this.setNegate(filter.isNegate());
  }
  
  public String getFilterName() {
    return this.nameTf.getText();
  }
  
  public void setFilterName(String filterName) {
    this.nameTf.setText(filterName);
  }
  
  public String getPattern() {
    return filterTf.getText();
  }
  
  public void setPattern(String pattern) {
    this.filterTf.setText(pattern);
  }
  
  public boolean isMatchCase() {
    return this.matchCaseCk.isSelected();
  }
  
  public void setMatchCase(boolean matchCase) {
    this.matchCaseCk.setSelected(matchCase);
  }
  
  public boolean isNegate() {
    return this.negateCk.isSelected();
  }
  
  public void setNegate(boolean negate) {
    this.negateCk.setSelected(negate);
  }
  
  /**
   * After the superclass handles the close, OK is made the default button again so Enter still
   * triggers it.
   */
  protected void closeRequested() {
    super.closeRequested();
    this.getRootPane().setDefaultButton(this.okBt);
  }
  
  /**
   * The vertical BoxLayout stacks the fields, then the buttons, then the message bar. Listeners
   * are attached only after the create methods have assigned the fields they refer to.
   */
  private void initComponent() {
    this.getContentPane().setLayout(new BoxLayout(this.getContentPane(), BoxLayout.Y_AXIS));
    this.getContentPane().add(createCenterPane());
    this.getContentPane().add(createButtonsPane());
    this.getContentPane().add(createMessagePane());
    this.getRootPane().setDefaultButton(this.okBt);
    
    MyEventHandler handler = new MyEventHandler();
    this.okBt.addActionListener(handler);
    this.cancelBt.addActionListener(handler);
    this.filterTf.getDocument().addDocumentListener(handler);
    this.nameTf.getDocument().addDocumentListener(handler);
  }
  
  /**
   * Rows 0 and 1 pair a label with a text field; only column 1 has weightx 1, so the text fields
   * take the extra width. The check boxes fill rows 2 to 4 and span both columns.
   */
  private Component createCenterPane() {
    JPanel centerPn = new JPanel(new GridBagLayout());
    nameTf = new JTextField(15);
    filterTf = new JTextField(25);
    matchCaseCk = new JCheckBox(JPRManagerLauncher.getResourceData().getText("form.filter.case"));
    matchCaseCk.setMargin(new Insets(0, 0, 0, 0));
    negateCk = new JCheckBox(JPRManagerLauncher.getResourceData().getText("form.filter.negate"));
    negateCk.setMargin(new Insets(0, 0, 0, 0));
    onlyEmptyCellsCk = new JCheckBox(JPRManagerLauncher.getResourceData().getText("form.filter.emptyCells"));
    onlyEmptyCellsCk.setMargin(new Insets(0, 0, 0, 0));
    
    negateCk.setBorder(BorderFactory.createEmptyBorder(6, 0, 0, 0));
    matchCaseCk.setBorder(BorderFactory.createEmptyBorder(6, 0, 0, 0));
    onlyEmptyCellsCk.setBorder(BorderFactory.createEmptyBorder(6, 0, 0, 0));
    
    this.nameLb = new JLabel(JPRManagerLauncher.getResourceData().getText("form.filter.name"));
    centerPn.add(this.nameLb, new GridBagConstraints(0, 0, 1, 1, 0, 0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 6, 6), 0, 0));
    centerPn.add(this.nameTf, new GridBagConstraints(1, 0, 1, 1, 1, 0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 6, 0), 0, 0));
    
    centerPn.add(new JLabel(JPRManagerLauncher.getResourceData().getText("form.filter.pattern")), new GridBagConstraints(0, 1, 1, 1, 0, 0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 6, 6), 0, 0));
    centerPn.add(filterTf, new GridBagConstraints(1, 1, 1, 1, 1, 0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 6, 0), 0, 0));
    centerPn.add(this.negateCk, new GridBagConstraints(0, 2, 2, 1, 0, 0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 6, 0), 0, 0));
    centerPn.add(this.matchCaseCk, new GridBagConstraints(0, 3, 2, 1, 0, 0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 6, 0), 0, 0));
    
    centerPn.add(this.onlyEmptyCellsCk, new GridBagConstraints(0, 4, 2, 1, 0, 0, 
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    
    centerPn.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 11));
    return centerPn;
  }
  
  private Component createMessagePane() {
    JPanel messagePn = new JPanel(new BorderLayout());
    messagePn.add(new JSeparator(), BorderLayout.NORTH);
    
    // A single space, not an empty string, gives the label a line of height even when no error is
    // shown.
    this.messageLb = new JLabel(" ");
    this.messageLb.setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 0));
    messagePn.add(this.messageLb);
    return messagePn;
  }
  
  private Component createButtonsPane() {
    JPanel buttonsPn = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    this.okBt = new JButton(JPRManagerLauncher.getResourceData().getText("form.ok"));
    // OK starts disabled; only patternChanged and nameChanged can enable it, so the dialog cannot
    // be confirmed before a valid pattern is typed.
    this.okBt.setEnabled(false);
    this.cancelBt = new JButton(JPRManagerLauncher.getResourceData().getText("form.cancel"));
    buttonsPn.add(new HelpButton(frame));
    buttonsPn.add(Box.createHorizontalStrut(12));
    buttonsPn.add(this.okBt);
    buttonsPn.add(this.cancelBt);
    buttonsPn.setBorder(BorderFactory.createEmptyBorder(0, 7, 6, 6));
    return buttonsPn;
  }
  
  /**
   * Recompiles the trimmed text on every edit. For example, typing "[a" throws
   * PatternSyntaxException, pattern becomes null, OK is disabled and the error icon and message
   * appear; typing "]" to make "[a]" compiles, clears the message and may enable OK.
   */
  private void patternChanged() {
    String text = this.filterTf.getText().trim();
    if(text.length() > 0) {
      try {
        if(this.matchCaseCk.isSelected()) {
          pattern = Pattern.compile(text);
        } else {
          pattern = Pattern.compile(text, Pattern.CASE_INSENSITIVE);
        }
      } catch (PatternSyntaxException e) {
        pattern = null;
      } 
    } else {
      pattern = null;
    }
    // OK needs a compiled pattern and, unless the name is disabled, a name that is not blank after
    // trimming.
    this.okBt.setEnabled(this.pattern != null 
        && (!this.nameTf.isEnabled() || this.nameTf.getText().trim().length() > 0));
    if(this.pattern == null) {
      this.messageLb.setIcon(this.errorIcon);
      this.messageLb.setText(JPRManagerLauncher.getResourceData().getText("form.filter.error.mess"));
    } else {
      this.messageLb.setIcon(null);
      this.messageLb.setText(" ");
    }
  }
  
  /**
   * Reuses the last compiled pattern instead of recompiling, so a name typed before any valid
   * pattern still leaves OK disabled.
   */
  private void nameChanged() {
    this.okBt.setEnabled(this.pattern != null 
        && (!this.nameTf.isEnabled() || this.nameTf.getText().trim().length() > 0));
  }
  
  /**
   * Routes each event by comparing its source or document identity with the form's own widgets;
   * events from anything else are ignored.
   */
  private class MyEventHandler implements ActionListener, DocumentListener {
    public void actionPerformed(ActionEvent e) {
      if(e.getSource() == okBt) {
        // Result 1 marks confirmation and 0 cancellation; the caller reads it through
        // OkCancelDialog after the dialog is disposed.
        FilterForm.this.setResult(1);
        FilterForm.this.dispose();
      } else if(e.getSource() == matchCaseCk) {
        patternChanged();
      } else if(e.getSource() == cancelBt) {
        FilterForm.this.setResult(0);
        FilterForm.this.dispose();
      }
    }

    /**
     * Attribute changes are routed the same way as inserts and removals, so every kind of document
     * event triggers validation.
     */
    public void changedUpdate(DocumentEvent e) {
      if(e.getDocument() == filterTf.getDocument()) {
        patternChanged();
      } else if(e.getDocument() == nameTf.getDocument()) {
        nameChanged();
      }
    }

    public void insertUpdate(DocumentEvent e) {
      if(e.getDocument() == filterTf.getDocument()) {
        patternChanged();
      } else if(e.getDocument() == nameTf.getDocument()) {
        nameChanged();
      }
    }

    public void removeUpdate(DocumentEvent e) {
      if(e.getDocument() == filterTf.getDocument()) {
        patternChanged();
      } else if(e.getDocument() == nameTf.getDocument()) {
        nameChanged();
      }
    }
  }
}
