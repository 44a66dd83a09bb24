/*
 * Modal dialog that asks for exactly one character in a text field and returns it through getChar.
 * A custom document trims any insertion down to a single character. A document listener keeps the
 * OK button enabled only while the field holds exactly one character, so OK records result 1 only
 * with a character available to read.
 */
package draderel.view.prefs;

import gui.OkCancelDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import draderel.JPRManagerLauncher;

public class CharRequestForm extends OkCancelDialog {

  private JTextField charTf;

  private JButton okBt;
  private JButton cancelBt;

  public CharRequestForm(javax.swing.JDialog owner) {
    super(owner, getText("title"), true);
    initComponent();
  }

  /**
   * Reads the first character of the field. An empty field would throw
   * StringIndexOutOfBoundsException, which the OK button's enabled state guards against.
   */
  public char getChar() {
    return charTf.getText().charAt(0);
  }


  private static String getText(String key) {
    return JPRManagerLauncher.getResourceData().getText("form.charRequest." + key);
  }

  private void enableDisableOkBt() {
    okBt.setEnabled(charTf.getText().length() == 1);
  }

  private void initComponent() {
    // members 
    JPanel content = new JPanel(new BorderLayout());
    JLabel descr = new JLabel(getText("descr"));
    descr.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
    content.add(descr, BorderLayout.WEST);
    charTf = new JTextField(1);
    charTf.setDocument(new PlainDocument() {
      public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        super.insertString(offs, str, a);
        // After any insert that leaves more than one character, the whole content is replaced by
        // its first character. Typing 'b' after 'a' gives "ab" and then "a", and pasting "xyz"
        // into an empty field gives "x". The replace re-enters insertString with a length of 1, so
        // it stops there.
        if ( getLength() > 1 ) {
          replace(0, getLength(), getText(0, 1), a);
        }
      }
    });
    content.add(charTf, BorderLayout.CENTER);

    // ok & cancel buttons
    okBt = new JButton(JPRManagerLauncher.getResourceData().getText("form.ok"));
    cancelBt = new JButton(JPRManagerLauncher.getResourceData().getText("form.cancel"));
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(okBt);
    buttons.add(cancelBt);

    // borders & layout
    getContentPane().add(content, BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    content.setBorder(BorderFactory.createEmptyBorder(12, 12, 0, 11));
    buttons.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 6));

    // listeners
    MyEventHandler evth = new MyEventHandler();
    okBt.addActionListener(evth);
    cancelBt.addActionListener(evth);
    charTf.getDocument().addDocumentListener(evth);

    getRootPane().setDefaultButton(okBt);
    // Runs once at startup so that OK begins disabled for the empty field.
    enableDisableOkBt();
  }

  private class MyEventHandler implements ActionListener, DocumentListener {
    public void actionPerformed(ActionEvent evt) {
      if ( cancelBt == evt.getSource() ) {
        closeRequested();
      } else if ( okBt == evt.getSource() ) {
        setResult(1);
        dispose();
      }
    }

    public void changedUpdate(DocumentEvent e) {
      enableDisableOkBt();
    }

    public void insertUpdate(DocumentEvent e) {
      enableDisableOkBt();
    }

    public void removeUpdate(DocumentEvent e) {
      enableDisableOkBt();
    }
  }
}
