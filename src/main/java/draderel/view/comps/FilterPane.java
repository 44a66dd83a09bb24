/*
 * Builds a horizontal filter bar with a regular-expression field, negate and empty-cell toggles, a
 * match-case box, and unset, back and refresh buttons. Every edit of the field runs
 * patternChanged, which enables refresh only for a non-empty pattern that compiles and otherwise
 * shows an error icon. Pressing Enter clicks refresh, whose action builds a new Filter from the
 * widget states and passes it to the frame. Unset asks the frame to clear its filter, and back
 * restores the widgets from the filter last given to filterSet. The constructor must build the
 * widgets before filterSet can be used.
 */
package draderel.view.comps;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import draderel.JPRManagerLauncher;
import draderel.actions.DradeRelAction;
import draderel.model.Filter;
import draderel.view.DradeRelFrame;

/**
 * This component is used to display filter in different parts of JPRManager.
 *
 */
public class FilterPane extends JPanel
{
    private JTextField filterTf;
    private JButton unsetBt;
    private JButton backBt;
    private JButton refreshBt;
    private JToggleButton negateTb;
    private JToggleButton emptyCellsTb;
    private JCheckBox matchCaseCb;
    private JLabel messageLb;
    private Icon errorIcon;
    /**
     * Last filter passed to filterSet, and the only place this field is assigned; may be null, and
     * the back button restores the widgets from it.
     */
    private Filter filter;
    private DradeRelFrame frame;

    /**
     * Create a <code>FilterPane</code>.
     * @param frame the frame that owns this <code>FilterPane</code>.
     */
    public FilterPane(DradeRelFrame frame)
    {
        this.frame = frame;
        this.errorIcon = JPRManagerLauncher.getResourceData()
                .getIcon ("form.selFilter.error.icon");
        initComponent();
    }

    /**
     * Get the filter managed by this <code>FilterPane</code>.
     * @return the filter managed by this <code>FilterPane</code>.
     */
    public Filter getFilter()
    {
        return filter;
    }

    /**
     * Set the filter to be managed by this <code>FilterPane</code>.
     * @param filter the filter to be managed by this <code>FilterPane</code>.
     */
    public void filterSet(Filter filter)
    {
        // A filter without a pattern is handled like null, so all widgets are reset.
        if (filter != null && filter.getPattern() != null) {
            filterTf.setText(filter.getPattern().pattern());
            matchCaseCb.setSelected(filter.isCaseSensitive());
            negateTb.setSelected(filter.isNegate());
            unsetBt.setEnabled(true);
            emptyCellsTb.setSelected(filter.isOnlyEmptyCells());
            // setText above already ran patternChanged through the document listener, but before
            // the match-case box was updated; this call rechecks the pattern with the final case
            // setting.
            patternChanged();
        } else {
            filterTf.setText("");
            unsetBt.setEnabled(false);
            emptyCellsTb.setSelected(false);
            matchCaseCb.setSelected(false);
            negateTb.setSelected(false);
        }
        // Stored after the widgets are updated, so a later back click re-applies exactly this
        // filter.
        this.filter = filter;
    }

    private void initComponent()
    {
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

        filterTf = new JTextField(30);

        unsetBt = new JButton(JPRManagerLauncher.getResourceData()
                .getIcon("main.filter.unset.icon"));
        unsetBt.setToolTipText(JPRManagerLauncher.getResourceData()
                .getText("main.filter.unset.shortDesc"));
        // Stays disabled until filterSet receives a filter that has a pattern.
        unsetBt.setEnabled(false);
        unsetBt.setMargin(new Insets (1, 1, 1, 1));

        RefreshFilterAction action = new RefreshFilterAction(this);
        refreshBt = new JButton(action);
        refreshBt.setMargin(new Insets (1, 1, 1, 1));
        // Clears any text the action put on the button.
        refreshBt.setText(null);
        // WHEN_IN_FOCUSED_WINDOW makes the shortcut work anywhere in the window, not only when the
        // button has focus; it is skipped if the action has no accelerator.
        if (action.getValue(Action.ACCELERATOR_KEY) != null) refreshBt
                .registerKeyboardAction(action,
                (KeyStroke)action.getValue(Action.ACCELERATOR_KEY),
                JComponent.WHEN_IN_FOCUSED_WINDOW);

        backBt = new JButton(JPRManagerLauncher.getResourceData()
                .getIcon("main.filter.back.icon"));
        backBt.setToolTipText(JPRManagerLauncher.getResourceData()
                .getText("main.filter.back.shortDesc"));
        backBt.setMargin(new Insets (1, 1, 1, 1));

        matchCaseCb = new JCheckBox(JPRManagerLauncher.getResourceData()
                .getText("form.selFilter.case"));

        messageLb = new JLabel();
        // Hidden until patternChanged finds an empty or invalid pattern.
        messageLb.setVisible(false);
        messageLb.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));

        emptyCellsTb = new JToggleButton(JPRManagerLauncher
                .getResourceData().getIcon("main.filter.filterEmpty.icon"));
        emptyCellsTb.setToolTipText(JPRManagerLauncher
                .getResourceData().getText("main.filter.filterEmpty.shortDesc"));
        emptyCellsTb.setMargin(new Insets (1, 1, 1, 1));

        negateTb = new JToggleButton(JPRManagerLauncher
                .getResourceData().getIcon("main.filter.negate.icon"));
        negateTb.setToolTipText(JPRManagerLauncher
                .getResourceData().getText("main.filter.negate.shortDesc"));
        negateTb.setMargin(new Insets (1, 1, 1, 1));


        // In the X_AXIS BoxLayout the order of these adds is the left-to-right order on screen;
        // the struts give fixed gaps of 5 or 2 pixels.
        add(unsetBt);
        add(Box.createHorizontalStrut(5));
        String text = JPRManagerLauncher.getResourceData()
                .getText("main.filter");
        add(new JLabel(text));
        add(Box.createHorizontalStrut(5));
        add(negateTb);
        add(Box.createHorizontalStrut(2));
        add(filterTf);
        add(Box.createHorizontalStrut(5));
        add(messageLb);
        add(matchCaseCb);
        add(Box.createHorizontalStrut(5));
        add(emptyCellsTb);
        add(Box.createHorizontalStrut(5));
        add(new HelpButton(frame));
        add(Box.createHorizontalStrut(5));
        add(backBt);
        add(Box.createHorizontalStrut(5));
        add(refreshBt);

        MyEventHandler eventHandler = new MyEventHandler();
        unsetBt.addActionListener(eventHandler);
        backBt.addActionListener(eventHandler);
        // Enter in the field fires an action event, which the handler turns into a refresh click.
        filterTf.addActionListener(eventHandler);
        // Each insert, removal or change in the text rechecks the pattern, so the refresh button
        // tracks validity while typing.
        filterTf.getDocument().addDocumentListener(eventHandler);
    }


    private void patternChanged()
    {
        // Surrounding blanks are dropped, so "  a+ " is checked as "a+".
        String t = filterTf.getText().trim();

        Pattern pattern;
        if (t.length() > 0) {
            try {
                if (matchCaseCb.isSelected()) {
                    pattern = Pattern.compile(t);
                } else {
                    pattern = Pattern.compile(t, Pattern.CASE_INSENSITIVE);
                }
            } catch (PatternSyntaxException ex) {
                pattern = null;
            }
        } else {
            pattern = null;
        }

        // For example "[a" throws PatternSyntaxException, so pattern is null, refresh is disabled
        // and the label shows the error icon; blank text gets the same result.
        refreshBt.setEnabled(pattern != null);
        messageLb.setVisible(!refreshBt.isEnabled());
        if (pattern == null) {
            messageLb.setIcon(errorIcon);
            messageLb.setToolTipText(JPRManagerLauncher.getResourceData()
                    .getText("form.selFilter.error.mess"));
        } else {
            messageLb.setIcon(null);
            messageLb.setToolTipText(" ");
        }
    }

    /**
     * Static, so it reaches the pane's private widgets and frame through the filterPane reference
     * rather than an enclosing instance.
     */
    private static class RefreshFilterAction extends DradeRelAction
    {
        private final FilterPane filterPane;
        public RefreshFilterAction(FilterPane filterPane)
        {
            super ("action.refresh", filterPane.frame);
            this.filterPane = filterPane;
        }

        @Override protected Runnable go()
                throws Throwable
        {
            // Each run builds a new filter from the current field states; a flag value of 0 gives
            // a case-sensitive pattern.
            // Surrounding blanks are dropped, as the check of the pattern drops them.
            Pattern p = Pattern.compile(filterPane.filterTf.getText().trim(),
                    (filterPane.matchCaseCb.isSelected())
                    ? 0
                    : Pattern.CASE_INSENSITIVE);
            // Uses the current states of the empty-cells and negate toggles, not those of the
            // stored filter.
            Filter filter = new Filter(null, p,
                    filterPane.emptyCellsTb.isSelected(),
                    filterPane.negateTb.isSelected());
            filterPane.frame.setFilter(filter);
            return null;
        }
    }

    private class MyEventHandler implements ActionListener, DocumentListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // One handler serves three sources and tells them apart by object identity.
            if (e.getSource() == unsetBt) {
                frame.unsetFilter();
            } else if (e.getSource() == backBt) {
                // Re-applies the stored filter and discards unapplied edits; if it is null, the
                // widgets are cleared.
                filterSet(filter);
            } else if (e.getSource() == filterTf) {
                // doClick does nothing while the button is disabled, so Enter on an invalid or
                // blank pattern applies nothing.
                refreshBt.doClick();
            }
        }

        /**
         * All three document callbacks lead to the same recheck, so any kind of text change is
         * covered.
         */
        public void changedUpdate(DocumentEvent e)
        {
            patternChanged();
        }

        public void insertUpdate(DocumentEvent e)
        {
            patternChanged();
        }

        public void removeUpdate(DocumentEvent e)
        {
            patternChanged();
        }
    }
}
