/*
 * Modal dialog that shows Configurator names in a list on the left and, on the right, a CardLayout
 * holding each Configurator's panel under a title label. setConfigurators fills both from one
 * array. Selecting an entry calls showPane with that entry's name, which is also the card key. Ok
 * and cancel both dispose the dialog, and dispose calls closed() on every configurator, so each
 * configurator saves on either button. fireClosed reads the array that setConfigurators stores, so
 * setConfigurators has to be called first.
 */
package draderel.view.prefs;

import gui.FancyBgLabel;
import gui.OkCancelDialog;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import draderel.JPRManagerLauncher;
import draderel.view.DradeRelFrame;

public class ConfiguratorForm extends OkCancelDialog {

  private JLabel titleLb;
  private JList selectLt;
  private JPanel panelsPn;
  private JButton okBt;
  private JButton cancelBt;
  private Configurator[] confs;

  public ConfiguratorForm(DradeRelFrame owner) {
    super(owner, JPRManagerLauncher.getResourceData().getText("form.configurator.title"), true);
    initComponent();
  }


  /**
   * Removes the old panels and names, then adds each panel keyed by its name. Selecting index 0
   * fires the selection listener, so the first panel and its title show at once.
   */
  public void setConfigurators(Configurator[] confs) {
    panelsPn.removeAll();
    DefaultListModel model = (DefaultListModel)selectLt.getModel();
    model.clear();
    for ( int i = 0; i < confs.length ; i++ ) {
      panelsPn.add(confs[i].getConfPanel(), confs[i].getConfName());
      model.addElement(confs[i].getConfName());
    }
    if (confs.length > 0) {
      selectLt.setSelectedIndex(0);
    }
    // Configurators set earlier get closed() before the array is replaced, so they save before
    // being dropped. On the first call the field is still null and nothing is fired.
    if ( this.confs != null ) {
      fireClosed();
    }
    this.confs = confs;
  }

  public void dispose() {
    super.dispose();
    fireClosed();
  }

  private void fireClosed() {
    for ( int i = 0; i < confs.length ; i++ ) {
      confs[i].closed();
    }
  }

  // ---------------------------------------------------------------------------
  // private methods
  // ---------------------------------------------------------------------------

  private void initComponent() {
    // left components 
    getContentPane().add(new JScrollPane(createConfSelector()), BorderLayout.WEST);

    // labels & stuff
    JPanel rightPn = new JPanel(new BorderLayout());
    rightPn.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
    titleLb = new FancyBgLabel();
    titleLb.setBorder(BorderFactory.createCompoundBorder(
      BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(2, 2, 2, 2)));
    rightPn.add(titleLb, BorderLayout.NORTH);
    panelsPn = new JPanel(new CardLayout());
    panelsPn.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 4));
    JScrollPane scrollPn = new JScrollPane(panelsPn);
    scrollPn.setBorder(BorderFactory.createEmptyBorder(11, 0, 0, 0));
    rightPn.add(scrollPn, BorderLayout.CENTER);
    getContentPane().add(rightPn, BorderLayout.CENTER);
    getContentPane().add(createButtonsComponent(), BorderLayout.SOUTH);
    ((javax.swing.JComponent)getContentPane()).setBorder(BorderFactory.createEmptyBorder(12, 12, 7, 7));

    // listeners
    MyEventHandler evth = new MyEventHandler();
    selectLt.addListSelectionListener(evth);
    okBt.addActionListener(evth);
    cancelBt.addActionListener(evth);

    getRootPane().setDefaultButton(okBt);
  }

  private java.awt.Component createButtonsComponent() {
    JPanel buttonspn = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    okBt = new JButton(JPRManagerLauncher.getResourceData().getText("form.ok"));
    cancelBt = new JButton(JPRManagerLauncher.getResourceData().getText("form.cancel"));
    buttonspn.add(okBt);
    buttonspn.add(cancelBt);
    buttonspn.setBorder(BorderFactory.createEmptyBorder(7, 0, 0, 0));
    return buttonspn;
  }

  private java.awt.Component createConfSelector() {
    DefaultListModel model = new DefaultListModel();
    selectLt = new JList(model);
    selectLt.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    // Single selection keeps exactly one card tied to the list's selected value.
    selectLt.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    return selectLt;
  }

  private void showPane(String name) {
    // The same name string sets the title and picks the card, so list entries, card keys and
    // titles stay identical.
    titleLb.setText(name);
    ((CardLayout)panelsPn.getLayout()).show(panelsPn, name);
  }

  // ---------------------------------------------------------------------------
  // inner classes
  // ---------------------------------------------------------------------------

  private class MyEventHandler implements javax.swing.event.ListSelectionListener,
   ActionListener {
    public void valueChanged(javax.swing.event.ListSelectionEvent e) {
      // A null selection, as when no entry is selected, is ignored.
      Object o = selectLt.getSelectedValue();
      if ( o != null ) {
        showPane(o.toString());
      }
    }

    public void actionPerformed(ActionEvent e) {
      if ( e.getSource() == cancelBt ) {
        // Cancel records result 0 and ok records result 1. Both go through the overridden dispose,
        // so every configurator is notified either way.
        setResult(0);
        dispose();
      } else if ( e.getSource() == okBt ) {
        setResult(1);
        dispose();
      }
    }
  }
}
