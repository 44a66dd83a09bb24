/*
 * Modal dialog that edits a list of Character values, shown in a JList backed by a
 * DefaultListModel. The caller loads the list with setExceptionChars, shows the dialog, and reads
 * the list back with getExceptionChars. While it is open, the add button opens a CharRequestForm
 * and appends the entered character unless it is already present. The remove button and the Delete
 * key both go through removeSelected. Characters in the range 32 to 126 are drawn in red, and
 * getExceptionChars drops them again.
 */
package draderel.view.prefs;

import gui.OkCancelDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import draderel.JPRManagerLauncher;
import draderel.view.DradeRelFrame;
import draderel.view.ViewUtil;

public class CharExceptionsForm extends OkCancelDialog {

  private JList exceptionsLt;
  private JButton addBt;
  private JButton removeBt;
  private JButton okBt;
  private JButton cancelBt;

  public CharExceptionsForm(DradeRelFrame owner) {
    super(owner, getText("title"), true);
    initComponent();
  }

  /**
   * Copies each element into a fresh model, so later changes to the passed list do not reach the
   * dialog. Every element must be a Character, because the renderer and getExceptionChars both
   * cast to it.
   */
  public void setExceptionChars(List chars) {
    DefaultListModel model = new DefaultListModel();
    for (ListIterator it = chars.listIterator(); it.hasNext() ; ) {
      model.addElement(it.next());
    }
    exceptionsLt.setModel(model);
  }

  /**
   * Returns a new list holding only the characters below 32 or above 126. For a model of '\t' (9),
   * 'A' (65) and 'é' (233), the result holds '\t' and 'é', and 'A' is left out.
   */
  public List getExceptionChars() {
    DefaultListModel model = (DefaultListModel)exceptionsLt.getModel();
    Object[] charsArr = new Object[model.size()];
    model.copyInto(charsArr);

    List chars = new ArrayList();
    for ( int i = 0; i < charsArr.length ; i++ ) {
      // Throws ClassCastException if the model holds anything other than a Character.
      char c = ((Character)charsArr[i]).charValue();
      if ( c < 32 || c > 126 ) {
        chars.add(charsArr[i]);
      }
    }
    return chars;
  }

  // ---------------------------------------------------------------------------
  // private methods
  // ---------------------------------------------------------------------------

  private void initComponent() {
    // members
    JPanel content = new JPanel(new BorderLayout());
    JLabel descr = new JLabel(getText("descr"));
    descr.setBorder(BorderFactory.createEmptyBorder(0, 0, 6, 0));
    content.add(descr, BorderLayout.NORTH);
    exceptionsLt = new JList(new DefaultListModel());
    exceptionsLt.setCellRenderer(new DefaultListCellRenderer() {
      public Component getListCellRendererComponent(JList list, Object value,
       int index, boolean isSelected, boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // The base call has already set the text and colours. The red foreground overrides them
        // only for codes 32 to 126, so every other entry keeps the default look.
        char c = ((Character)value).charValue();
        // printable characters are highlighted
        if ( c >= 32 && c <= 126 ) {
          setForeground(Color.RED);
        }
        return this;
      }
    });
    content.add(new JScrollPane(exceptionsLt));
    Box buttons = Box.createVerticalBox();
    addBt = ViewUtil.createToolButton("form.charExceptions.add");
    removeBt = ViewUtil.createToolButton("form.charExceptions.delete");
    buttons.add(addBt);
    buttons.add(Box.createVerticalStrut(5));
    buttons.add(removeBt);
    buttons.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
    content.add(buttons, BorderLayout.EAST);

    // ok & cancel buttons
    okBt = new JButton(JPRManagerLauncher.getResourceData().getText("form.ok"));
    cancelBt = new JButton(JPRManagerLauncher.getResourceData().getText("form.cancel"));
    JPanel buttonsPn = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttonsPn.add(okBt);
    buttonsPn.add(cancelBt);

    // borders & layout
    getContentPane().add(content, BorderLayout.CENTER);
    getContentPane().add(buttonsPn, BorderLayout.SOUTH);
    content.setBorder(BorderFactory.createEmptyBorder(12, 12, 0, 11));
    buttonsPn.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 6));

    // key bindings
    exceptionsLt.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete");
    exceptionsLt.getActionMap().put("delete", new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        removeSelected();
      }
    });
    
    // listeners
    MyEventHandler evth = new MyEventHandler();
    okBt.addActionListener(evth);
    cancelBt.addActionListener(evth);
    addBt.addActionListener(evth);
    removeBt.addActionListener(evth);

  }

  final void removeSelected() {
    // Takes a snapshot of the selected values before removing anything. Removing by value rather
    // than by index avoids indexes shifting after each removal. removeElement drops only the first
    // equal entry.
    Object[] selected = exceptionsLt.getSelectedValues();
    DefaultListModel model = (DefaultListModel)exceptionsLt.getModel();
    for ( int i = 0; i < selected.length; i++ ) {
      model.removeElement(selected[i]);
    }
  }

  private static String getText(String key) {
    return JPRManagerLauncher.getResourceData().getText("form.charExceptions." + key);
  }

  // ---------------------------------------------------------------------------
  // inner classes
  // ---------------------------------------------------------------------------

  private class MyEventHandler implements ActionListener {
    public void actionPerformed(ActionEvent evt) {
      if ( cancelBt == evt.getSource() ) {
        closeRequested();
      } else if ( okBt == evt.getSource() ) {
        setResult(1);
        dispose();
      } else if ( addBt == evt.getSource() ) {
        CharRequestForm form = new CharRequestForm(CharExceptionsForm.this);
        form.pack();
        form.setLocationRelativeTo(CharExceptionsForm.this);
        // The character is added only when the request dialog returns OK. The model change and the
        // scroll are queued with invokeLater, so they run after this handler returns.
        if (OkCancelDialog.OK == form.showNowOrLater()) {
          final DefaultListModel model = (DefaultListModel)exceptionsLt.getModel();
          final Character character = new Character(form.getChar());
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              // If the character is already present, its index is reused and no duplicate is
              // added. Otherwise it is appended: with three entries it lands at index 3. In both
              // cases the list then scrolls to that cell.
              int idx = model.indexOf(character);
              if ( idx == -1 ) {
                model.addElement(character);
                idx = model.size()-1;
              }
              exceptionsLt.scrollRectToVisible(exceptionsLt.getCellBounds(idx, idx));
            }
          });
        }
      } else if ( removeBt == evt.getSource() ) {
        removeSelected();
      }
    }
  }
}
