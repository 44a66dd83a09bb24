package draderel.view;

import gui.OkCancelDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import draderel.JPRManagerLauncher;
import draderel.view.comps.LocaleListCellRenderer;

/**
 * Modal dialog that lets the user tick any number of locales. The ticked set lives in selected,
 * not in the JList selection, which only marks the row that the space key acts on.
 */
public class SelectLocalesForm extends OkCancelDialog
{
    private DradeRelFrame frame;

    private JList selectList;
    private ArrayList selected;

    private JButton selectAllBt;
    private JButton unSelectAllBt;

    // OK dialog button
    private JButton okBt;
    // Cancel dialog button
    private JButton cancelBt;

    /**
     * The choice string becomes the label above the list. The dialog is modal.
     */
    public SelectLocalesForm(DradeRelFrame frame, String title, String choice)
    {
        super(frame, title, true);
        this.frame = frame;
        this.selected = new ArrayList();

        initComponent(choice);
    }

    public List getSelectedLocales()
    {
        // Returns a copy, so the caller can change the result without touching the dialog's ticked
        // set.
        return (List)selected.clone();
    }

    public void setSelectedLocales(List selected)
    {
        // Clearing first makes this a full replacement. Duplicates in the argument are kept as
        // given.
        this.selected.clear();
        this.selected.addAll(selected);
    }

    public void setAllLocales(List all)
    {
        // The cast holds because the list is built with MyListModel, which extends
        // DefaultListModel. The ticked set is left alone, so ticked locales missing from the new
        // list stay in it.
        DefaultListModel m = (DefaultListModel)selectList.getModel();
        m.clear();
        for (ListIterator i = all.listIterator(); i.hasNext(); )
        {
            m.addElement(i.next());
        }
    }

    private void initComponent(String choice)
    {
        // Add the name panel
        JPanel namePn = new JPanel(new GridBagLayout());
        // Weight 1.0 lets the label take the spare width, which pushes both buttons to the right.
        namePn.add(new JLabel(choice),
            new GridBagConstraints(
                0, 0, // x, y
                1, 1, // w, h
                1.0, 0.0, // weightx, weighty
                GridBagConstraints.WEST,
                GridBagConstraints.NONE,
                new Insets(0, 0, 0, 20),
                0, 0));

        this.selectAllBt = new JButton(JPRManagerLauncher.getResourceData().getText("form.selectLocales.selectAll"));
        this.unSelectAllBt = new JButton(JPRManagerLauncher.getResourceData().getText("form.selectLocales.selectNone"));
        namePn.add(this.selectAllBt,
            new GridBagConstraints(
                1, 0, // x, y
                1, 1, // w, h
                0, 0, // weightx, weighty
                GridBagConstraints.WEST,
                GridBagConstraints.NONE,
                new Insets(0, 0, 0, 5),
                0, 0));
        // Added with default constraints, so it follows the select-all button on the same row.
        namePn.add(this.unSelectAllBt);

        // Create an empty, single selection list
        this.selectList = new JList(new MyListModel());
        // Single selection only gives one row for the space key to toggle. Ticking is tracked
        // separately.
        this.selectList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.selectList.setCellRenderer(new MyListCellRenderer());
        JScrollPane je = new JScrollPane(this.selectList);
        // Compute the left right border
        je.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(0, 12, 0, 11),
                je.getBorder()));
        getContentPane().add(je, BorderLayout.CENTER);
        namePn.setBorder(BorderFactory.createEmptyBorder(12, 12, 6, 11));
        getContentPane().add(namePn, BorderLayout.NORTH);

        // Add the button panel
        JPanel buttonPn = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        this.okBt = new JButton(JPRManagerLauncher.getResourceData().getText("form.ok"));
        this.cancelBt = new JButton(JPRManagerLauncher.getResourceData().getText("form.cancel"));
        buttonPn.add(this.okBt);
        buttonPn.add(this.cancelBt);
        // Compute the left right border
        buttonPn.setBorder(BorderFactory.createEmptyBorder(12, 7, 6, 6));
        getContentPane().add(buttonPn, BorderLayout.SOUTH);

        // Add the event handler
        MyEventHandler handler = new MyEventHandler();
        this.selectList.addMouseListener(handler);
        this.selectList.addKeyListener(handler);
        this.okBt.addActionListener(handler);
        this.cancelBt.addActionListener(handler);
        this.selectAllBt.addActionListener(handler);
        this.unSelectAllBt.addActionListener(handler);
        // Closing the window reports the same result as Cancel.
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                setResult(0);
                dispose();
            }
        });

        // Set the default button of this dialog
        getRootPane().setDefaultButton(this.okBt);
    }


    /**
     * Renderer that shows a locale as checked when it is in the selected list.
     */
    private class MyListCellRenderer extends LocaleListCellRenderer
    {
        public boolean isSelected(Locale locale)
        {
            // Read at paint time, so any change to selected shows only after the model fires a
            // change for that row.
            return selected.contains(locale);
        }
    };


    /**
     * Exists only to make the protected fireContentsChanged callable from the event handler, so
     * rows repaint after a tick changes.
     */
    private static class MyListModel extends DefaultListModel
    {
        /**
         * Notifies all listeners that the contents of the specified range have changed.
         * Made public so the event handler can refresh the checked states.
         * @param   source  the source of the <code>ListDataEvent</code>
         * @param   index0 one end of the interval
         * @param   index1 the other end of the interval
         */
        public void fireContentsChanged(Object source, int index0, int index1)
        {
            super.fireContentsChanged(source, index0, index1);
        }
    }


    private class MyEventHandler extends MouseAdapter
        implements KeyListener, ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            if (e.getSource() == SelectLocalesForm.this.okBt)
            {
                // Clicking OK button close this dialog
                setResult(1);
                dispose();
            }
            else if (e.getSource() == SelectLocalesForm.this.cancelBt)
            {
                // Clicking Cancel button close this dialog
                setResult(0);
                dispose();
            }
            else if (e.getSource() == SelectLocalesForm.this.selectAllBt)
            {
                // Clicking Select All button checks every locale
                selected.clear();
                // Clearing first means a second Select All adds no duplicates.
                MyListModel m = (MyListModel)SelectLocalesForm.this.selectList.getModel();
                for (int i = 0; i < m.getSize(); i++)
                {
                    selected.add(m.getElementAt(i));
                }
                // A change event over the whole range makes every row repaint with its new tick
                // state.
                m.fireContentsChanged(SelectLocalesForm.this.selectList, 0, m.getSize());
            }
            else if (e.getSource() == SelectLocalesForm.this.unSelectAllBt)
            {
                // Clicking Select None button unchecks every locale
                selected.clear();
                MyListModel m = (MyListModel)SelectLocalesForm.this.selectList.getModel();
                m.fireContentsChanged(SelectLocalesForm.this.selectList, 0, m.getSize());
            }
        }

        public void mouseClicked(MouseEvent ev)
        {
            // Returns -1 only when the list is empty, so clicks on an empty list do nothing.
            int index = SelectLocalesForm.this.selectList.locationToIndex(ev.getPoint());
            if (index >= 0)
            {
                // A mouse event occured on an item
                changeSelected(index);
            }
        }

        public void keyPressed(KeyEvent ev)
        {
            // Do nothing here
        }

        public void keyReleased(KeyEvent ev)
        {
            // Space toggles the row that has the list selection. With no row selected the index is
            // -1 and nothing happens.
            if (ev.getKeyCode() == KeyEvent.VK_SPACE)
            {
                // Space key released. Change the checked state of the selected element.
                int index = SelectLocalesForm.this.selectList.getSelectedIndex();
                if (index >= 0)
                {
                    changeSelected(index);
                }
            }
        }

        public void keyTyped(KeyEvent ev)
        {
            // Do nothing here
        }

        /**
         * Toggle the checked state of the locale at the given index.
         */
        private void changeSelected(int index)
        {
            // The cast requires every element passed to setAllLocales to be a Locale.
            Locale item = (Locale) SelectLocalesForm.this.selectList.getModel().getElementAt(index);
            if (selected.contains(item))
            {
                // Drops only the first equal entry, so a locale listed twice stays ticked after
                // one toggle.
                selected.remove(item);
            }
            else
            {
                selected.add(item);
            }
            ((MyListModel)SelectLocalesForm.this.selectList.getModel()).fireContentsChanged(SelectLocalesForm.this.selectList, index, index);
        }
    }
}
