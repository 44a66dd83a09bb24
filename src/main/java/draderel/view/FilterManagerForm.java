/*
 * Edits an ordered list of Filter objects in a dialog: a list of names, a read-only detail pane
 * for the selected filter, reorder buttons, and add, edit and remove buttons. Callers load the
 * list with setFilters, show the dialog and, after OK, read the new order back with getFilters.
 * Adding and editing open a FilterForm and, once it is confirmed, change the list model later on
 * the event thread. Every change to the list or selection ends in enableButtons, which keeps each
 * button's enabled state consistent with what the selection allows.
 */
package draderel.view;

import gui.JLabelTextField;
import gui.OkCancelDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import draderel.JPRManagerLauncher;
import draderel.model.Filter;

public class FilterManagerForm extends OkCancelDialog {
  /**
   * Resolves a key under the "form.filterMng." prefix, so getText("title") reads
   * "form.filterMng.title".
   */
  private static String getText(String id) {
    return JPRManagerLauncher.getResourceData().getText("form.filterMng."+id);
  }
  
  private DradeRelFrame frame;
  private JButton okBt;
  private JButton cancelBt;
  private JButton upBt;
  private JButton downBt;
  private JButton addBt;
  private JButton editBt;
  private JButton removeBt;
  /**
   * Its model is always a DefaultListModel of Filter objects; every cast in this class relies on
   * that.
   */
  private JList filtersLt;
  /**
   * The pattern field and the three check boxes below only display the selected filter; the check
   * boxes are disabled and filled by setFilterData.
   */
  private JLabelTextField patternLTf;
  private JCheckBox matchCaseCb;
  private JCheckBox negateCb;
  private JCheckBox emptyCellsCb;
  
  /** Creates a new instance of FilterManagerForm */
  public FilterManagerForm(DradeRelFrame frame) {
    super(frame, getText("title"), true);
    this.frame = frame;
    initComponent();
  }
  
  /**
   * Copies the current list order into a new array, so the first row becomes index 0; an empty
   * list gives an array of length 0.
   */
  public Filter[] getFilters() {
    DefaultListModel model = (DefaultListModel)this.filtersLt.getModel();
    Filter[] filters = new Filter[model.size()];
    for(int i = 0; i < filters.length; i++) {
      filters[i] = (Filter)model.get(i);
    }
    return filters;
  }
  
  /**
   * Replaces the whole list; the array must not be null, and its elements should be Filter
   * objects, since the renderer and the casts expect them.
   */
  public void setFilters(Filter[] filters) {
    DefaultListModel model = (DefaultListModel)this.filtersLt.getModel();
    model.clear();
    for(int i = 0; i < filters.length; i++) {
      model.addElement(filters[i]);
    }
  }
  
  /**
   * enableButtons runs last so that, with nothing selected yet, remove, edit, up and down all
   * start disabled.
   */
  private void initComponent() {
    this.getContentPane().add(createCenterPane(), BorderLayout.CENTER);
    this.getContentPane().add(createBottomPane(), BorderLayout.SOUTH);
    
    MyEventHandler eventHandler = new MyEventHandler();
    this.filtersLt.addListSelectionListener(eventHandler);
    this.okBt.addActionListener(eventHandler);
    this.cancelBt.addActionListener(eventHandler);
    this.addBt.addActionListener(eventHandler);
    this.removeBt.addActionListener(eventHandler);
    this.editBt.addActionListener(eventHandler);
    this.upBt.addActionListener(eventHandler);
    this.downBt.addActionListener(eventHandler);
    
    this.getRootPane().setDefaultButton(this.okBt);
    this.enableButtons();
  }
  
  
  private Component createCenterPane() {
    JPanel contPn = new JPanel(new BorderLayout());
    JLabel filtersLb = new JLabel(getText("filters"));
    filtersLb.setBorder(BorderFactory.createEmptyBorder(0, 0, 6, 0));
    contPn.add(filtersLb, BorderLayout.NORTH);
    
    this.filtersLt = new JList(new DefaultListModel());
    // Shows each filter by its name rather than by toString; values that are not Filter objects
    // are rendered unchanged.
    this.filtersLt.setCellRenderer(new DefaultListCellRenderer() { 
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        Object render = value;
        if(render instanceof Filter) {
          render = ((Filter)render).getName();
        }
        return super.getListCellRendererComponent(list, render, index, isSelected, cellHasFocus);
      }
    });
    JScrollPane filtersScPn = new JScrollPane(this.filtersLt);
    contPn.add(filtersScPn, BorderLayout.CENTER);
    // The empty border adds spacing outside the scroll pane's existing border, which stays as the
    // inner line.
    filtersScPn.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createEmptyBorder(0, 0, 11, 5), filtersScPn.getBorder()));
    
    contPn.add(createFilterPane(), BorderLayout.SOUTH);
    
    Box buttonsVBx = Box.createVerticalBox();
    this.upBt = ViewUtil.createToolButton("form.filterman.up");
    this.downBt = ViewUtil.createToolButton("form.filterman.down");
    this.addBt = ViewUtil.createToolButton("form.filterman.add");
    this.editBt = ViewUtil.createToolButton("form.filterman.edit");
    this.removeBt = ViewUtil.createToolButton("form.filterman.delete");
    
    buttonsVBx.add(this.upBt);
    buttonsVBx.add(this.downBt);
    // The strut separates the reorder buttons from the add, edit and remove buttons.
    buttonsVBx.add(Box.createVerticalStrut(5));
    buttonsVBx.add(this.addBt);
    buttonsVBx.add(this.editBt);
    buttonsVBx.add(this.removeBt);
    buttonsVBx.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
    contPn.add(buttonsVBx, BorderLayout.EAST);
    
    
    contPn.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 11));
    return contPn;
  }
  
  private Component createFilterPane() {
    JPanel filterDataPn = new JPanel(new GridBagLayout());
    TitledBorder filterDataBd = BorderFactory.createTitledBorder(getText("fltrDt"));
    filterDataPn.add(new JLabel(getText("pattern")), new GridBagConstraints(0, 0, 1, 1, 0, 0, 
        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 6), 0, 0));
    this.patternLTf = new JLabelTextField();
    filterDataPn.add(this.patternLTf, new GridBagConstraints(1, 0, 1, 1, 1, 0, 
        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    this.negateCb = new JCheckBox(getText("negate"));
    this.negateCb.setEnabled(false);
    filterDataPn.add(this.negateCb, new GridBagConstraints(0, 1, 2, 1, 1, 0,
        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    this.matchCaseCb = new JCheckBox(getText("matchCase"));
    this.matchCaseCb.setEnabled(false);
    filterDataPn.add(this.matchCaseCb, new GridBagConstraints(0, 2, 2, 1, 1, 0,
        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    this.emptyCellsCb = new JCheckBox(getText("emptyOnly"));
    this.emptyCellsCb.setEnabled(false);
    filterDataPn.add(this.emptyCellsCb, new GridBagConstraints(0, 3, 2, 1, 1, 0,
        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    filterDataPn.setBorder(filterDataBd);
    return filterDataPn;
  }
  
  private Component createBottomPane() {
    JPanel bottomPn = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    this.okBt = new JButton(JPRManagerLauncher.getResourceData().getText("form.ok"));
    bottomPn.add(this.okBt);
    this.cancelBt = new JButton(JPRManagerLauncher.getResourceData().getText("form.cancel"));
    bottomPn.add(this.cancelBt);
    
    bottomPn.setBorder(BorderFactory.createEmptyBorder(0, 7, 6, 6));
    return bottomPn;
  }

  
  protected void closeRequested() {
    super.closeRequested();
  }
  
  /**
   * Remove works on any selection and edit needs exactly one row. getSelectedIndex returns the
   * lowest selected row, so in a list of 5 a single selection {0} disables up and {4} disables
   * down, while any multi-row selection enables both, even {0,1}, which the up loop leaves in
   * place.
   */
  private void enableButtons() {
    this.removeBt.setEnabled(this.filtersLt.getSelectedValue() != null);
    this.editBt.setEnabled(this.filtersLt.getSelectedValue() != null
        && this.filtersLt.getSelectedIndices().length == 1);
    this.upBt.setEnabled(this.filtersLt.getSelectedValue() != null
        && (this.filtersLt.getSelectedIndex() > 0 || this.filtersLt.getSelectedIndices().length > 1));
    this.downBt.setEnabled(this.filtersLt.getSelectedValue() != null
        && (this.filtersLt.getSelectedIndex() < this.filtersLt.getModel().getSize() - 1
        || this.filtersLt.getSelectedIndices().length > 1));
  }

  /**
   * The filter's pattern must not be null; the widgets show its source text and flags.
   */
  private void setFilterData(Filter filter) {
    this.patternLTf.setText(filter.getPattern().pattern());
    this.matchCaseCb.setSelected(filter.isCaseSensitive());
    this.negateCb.setSelected(filter.isNegate());
    this.emptyCellsCb.setSelected(filter.isOnlyEmptyCells());
  }
  
  private class MyEventHandler implements ActionListener, ListSelectionListener {
    public void actionPerformed(final ActionEvent e) {
      // Cancel goes through closeRequested and sets no result here.
      if(FilterManagerForm.this.cancelBt == e.getSource()) {
        FilterManagerForm.this.closeRequested();
      } else if(e.getSource() == FilterManagerForm.this.okBt) {
        FilterManagerForm.this.setResult(1);
        FilterManagerForm.this.dispose();
      } else if(e.getSource() == FilterManagerForm.this.removeBt) {
        DefaultListModel model = (DefaultListModel)FilterManagerForm.this.filtersLt.getModel();
        // The selected values are collected before anything is removed, because each removal
        // shifts the indices of the rows below it.
        Object[] filtersToDelete = FilterManagerForm.this.filtersLt.getSelectedValues();
        for(int i = 0; i < filtersToDelete.length; i++) {
          model.removeElement(filtersToDelete[i]);
        }
        FilterManagerForm.this.enableButtons();
      } else if(e.getSource() == FilterManagerForm.this.addBt) {
        // The new form opens blank with its name enabled, and it is placed over this dialog rather
        // than the frame.
        final FilterForm form = new FilterForm(FilterManagerForm.this.frame);
        form.pack();
        form.setLocationRelativeTo(FilterManagerForm.this);
        if(form.showNowOrLater() == OkCancelDialog.OK) {
          // The list change is deferred to a later event on the event dispatch thread, and the
          // form stays reachable through the final local.
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              Filter newFilter = form.getFilter();
              DefaultListModel model = (DefaultListModel)FilterManagerForm.this.filtersLt.getModel();
              // The new filter goes in before the lowest selected row, or at the end when nothing
              // is selected: with 4 rows and row 2 selected it lands at index 2 and the old row
              // moves to 3; with no selection it lands at index 4.
              int index = FilterManagerForm.this.filtersLt.getSelectedIndex();
              if(index < 0) {
                index = model.size();
              }
              // The selection is cleared before the insert so that only the new filter ends up
              // selected.
              FilterManagerForm.this.filtersLt.clearSelection();
              model.add(index, newFilter);
              // Selects the new filter and scrolls the list so that it is visible.
              FilterManagerForm.this.filtersLt.setSelectedValue(newFilter, true);
              FilterManagerForm.this.enableButtons();
            }
          });
        }
      } else if(e.getSource() == FilterManagerForm.this.editBt) {
        // Edit is enabled only for a single selection, so the form is prefilled from exactly one
        // filter.
        final FilterForm form = new FilterForm(FilterManagerForm.this.frame);
        form.pack();
        form.setLocationRelativeTo(FilterManagerForm.this);
        form.setFilter((Filter)FilterManagerForm.this.filtersLt.getSelectedValue());
        if(form.showNowOrLater() == OkCancelDialog.OK) {
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              Filter newFilter = form.getFilter();
              DefaultListModel model = (DefaultListModel)FilterManagerForm.this.filtersLt.getModel();
              int index = FilterManagerForm.this.filtersLt.getSelectedIndex();
              // The edited filter replaces the old one at the same row, keeping its position in
              // the order.
              model.set(index, newFilter);
              FilterManagerForm.this.filtersLt.setSelectedValue(newFilter, true);
              // The selected row index does not change, so no selection event would refresh the
              // detail pane; it is filled here instead.
              FilterManagerForm.this.setFilterData(newFilter);
              FilterManagerForm.this.enableButtons();
            }
          });
        }
      } else if(e.getSource() == FilterManagerForm.this.upBt) {
        DefaultListModel model = (DefaultListModel)FilterManagerForm.this.filtersLt.getModel();
        int[] selectedIndices = FilterManagerForm.this.filtersLt.getSelectedIndices();
        // Ascending order lets each row move into the slot above before the next one moves. Rows
        // {2,3} become {1,2} and keep their order. Selected rows already at the top, such as
        // {0,1}, stay.
        Arrays.sort(selectedIndices);
        for(int i = 0; i < selectedIndices.length; i++) {
          // Sorted position i has i selected rows above it, so the row can move up only when its
          // index exceeds i: {0,2} becomes {0,1}.
          if(selectedIndices[i] > i) {
            // remove returns the element, which is then reinserted one slot higher.
            model.add(selectedIndices[i] - 1, model.remove(selectedIndices[i]));
            selectedIndices[i]--;
          }
        }
        // Sets the selection again so it follows the moved rows after the remove and add events.
        FilterManagerForm.this.filtersLt.setSelectedIndices(selectedIndices);
        FilterManagerForm.this.enableButtons();              
      } else if(e.getSource() == FilterManagerForm.this.downBt) {
        DefaultListModel model = (DefaultListModel)FilterManagerForm.this.filtersLt.getModel();
        int[] selectedIndices = FilterManagerForm.this.filtersLt.getSelectedIndices();
        Arrays.sort(selectedIndices);
        // Descending order mirrors moving up. In 6 rows, {3,4} become {4,5}, and {4,5} stay.
        for(int i = selectedIndices.length - 1; i >= 0; i--) {
          // The last length-i slots are needed by this row and the selected rows below it. With 6
          // rows and selection {2,5}, row 5 fails 5 < 5 and stays, while row 2 passes 2 < 4 and
          // becomes 3.
          if(selectedIndices[i] < model.getSize() - (selectedIndices.length - i)) {
            model.add(selectedIndices[i] + 1, model.remove(selectedIndices[i]));
            selectedIndices[i]++;
          }
        }
        FilterManagerForm.this.filtersLt.setSelectedIndices(selectedIndices);
        FilterManagerForm.this.enableButtons();              
      }
    }
    
    public void valueChanged(ListSelectionEvent e) {
      // Events fired while the user is still dragging the selection are skipped; only the final
      // selection updates the pane and buttons.
      if(!e.getValueIsAdjusting()) {
        Filter filter = (Filter)FilterManagerForm.this.filtersLt.getSelectedValue();
        // When the selection becomes empty, the detail pane keeps showing the last selected
        // filter.
        if(filter != null) {
          setFilterData(filter);
        }
        FilterManagerForm.this.enableButtons();
      }
    }
    
  }
  
}
