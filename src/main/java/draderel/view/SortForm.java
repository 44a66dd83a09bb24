package draderel.view;

import gui.NumberDocument;
import gui.OkCancelDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import draderel.JPRManagerLauncher;

/**
 * This class is the sort dialog box.
 */
public class SortForm extends OkCancelDialog
{
    // Level text field
    private JTextField levelTf;
    // Sample of sort result
    private JTextPane sampleTp;

    // Add blank line before comments checkbox
    private JCheckBox blankForDescCb;

    // OK dialog button
    private JButton okBt;
    // Cancel dialog button
    private JButton cancelBt;

    /**
     * Construct this object.
     */
    public SortForm(DradeRelFrame frame)
    {
        // getText must be static because it runs inside the super call, before the instance
        // exists.
        super(frame, getText("title"), true);
        initComponent();
    }

    /**
     * Get the level.
     */
    public int getLevel()
    {
        String val = this.levelTf.getText();
        // An empty or blank field counts as level 0, which means no blank lines at all.
        if (val.trim().length() == 0)
        {
            return 0;
        }
        else
        {
            // This relies on the field holding only a number. Any other text throws
            // NumberFormatException.
            return Integer.parseInt(val);
        }
    }

    /**
     * Set the level.
     */
    public void setLevel(int level)
    {
        // setText fires document events, so the sample is rebuilt as a side effect.
        this.levelTf.setText(level + "");
    }

    /**
     * Get add line before comments.
     */
    public boolean isAddLineBeforeComments()
    {
        return this.blankForDescCb.isSelected();
    }

    /**
     * Set add line before comments.
     */
    public void setAddLineBeforeComments(boolean state)
    {
        this.blankForDescCb.setSelected(state);
    }

    /**
     * Get the text.
     */
    private static String getText(String choice)
    {
        return JPRManagerLauncher.getResourceData().getText("form.sort." + choice);
    }
    
    /**
     * Initialize the graphical components of this dialog.
     */
    private void initComponent()
    {
        // Both panels must be built before the listeners are attached, because they create okBt,
        // cancelBt and levelTf.
        getContentPane().add(createCenterPn(), BorderLayout.CENTER);
        getContentPane().add(createButtonPn(), BorderLayout.SOUTH);
        ((JComponent)getContentPane()).setBorder(BorderFactory.createEmptyBorder(12, 12, 6, 6));

        MyEventHandler handler = new MyEventHandler();
        this.okBt.addActionListener(handler);
        this.cancelBt.addActionListener(handler);
        // Every edit of the level field rebuilds the sample at once.
        this.levelTf.getDocument().addDocumentListener(handler);

        // Set the default button of this dialog
        getRootPane().setDefaultButton(this.okBt);

        // Resample the sample text
        resample();
    }

    /**
     * Create the center panel.
     */
    private Component createCenterPn()
    {
        // Create the main panel
        JPanel pn = new JPanel(new GridBagLayout());
        int y = 0;

        // Blank line level options
        pn.add(new JLabel(getText("addLinePrefix")), new GridBagConstraints(
                0, y, // x, y
                1, 1, // width, height
                0.0, 0.0, // weightx, weighty
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0),
                0, 0));
        // The initial "1" gives the starting level.
        this.levelTf = new JTextField(new NumberDocument(0, 10), "1", 3);
        pn.add(this.levelTf, new GridBagConstraints(
                1, y, // x, y
                1, 1, // width, height
                0.0, 0.0, // weightx, weighty
                GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(0, 6, 0, 5),
                0, 0));
        pn.add(new JLabel(getText("addLineSuffix")), new GridBagConstraints(
                2, y, // x, y
                1, 1, // width, height
                1.0, 0.0, // weightx, weighty
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0),
                0, 0));
        y++;

        // Add check box
        this.blankForDescCb = new JCheckBox(getText("addLineDescr"));
        // A width of 0 is GridBagConstraints.REMAINDER, so the check box spans the rest of the
        // row.
        pn.add(this.blankForDescCb, new GridBagConstraints(
                0, y, // x, y
                0, 1, // width, height
                1.0, 0.0, // weightx, weighty
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0),
                0, 0));
        y++;
         
        // Sample label
        this.sampleTp = new JTextPane();
        // The sample font is one point smaller than the default font.
        this.sampleTp.setFont(JPRManagerLauncher.DEFAULT_FONT.deriveFont(JPRManagerLauncher.DEFAULT_FONT.getSize() - 1.0f));
        this.sampleTp.setOpaque(false);
        this.sampleTp.setEditable(false);
        JScrollPane sp = new JScrollPane(this.sampleTp);
        pn.add(new JLabel(getText("sample")), new GridBagConstraints(
                0, y, // x, y
                1, 1, // width, height
                0.0, 0.0, // weightx, weighty
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(12, 0, 6, 0),
                0, 0));
        y++;
        // REMAINDER width and both weights at 1.0 let the sample take all the spare space in the
        // dialog.
        pn.add(sp, new GridBagConstraints(
                0, y, // x, y
                0, 1, // width, height
                1.0, 1.0, // weightx, weighty
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0),
                0, 0));

        // Set the border
        pn.setBorder(BorderFactory.createEmptyBorder(0, 0, 12, 5));
        return pn;
    }

    /**
     * Create the button panel.
     */
    private Component createButtonPn()
    {
        // Create the button panel
        JPanel buttonPn = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        this.okBt = new JButton(JPRManagerLauncher.getResourceData().getText("form.ok"));
        this.cancelBt = new JButton(JPRManagerLauncher.getResourceData().getText("form.cancel"));
        buttonPn.add(this.okBt);
        buttonPn.add(this.cancelBt);
        return buttonPn;
    }

    /**
     * Resample the sample.
     */
    private void resample()
    {
        // Each threshold matches a key segment. Level 1 separates different first segments, level
        // 2 different second segments, and level 3 different third segments. At level 2 the output
        // is two lines, blank, two lines, blank, blank, two lines, blank, two lines.
        int level = getLevel();
        StringBuffer sb = new StringBuffer();
        sb.append("action.about.icon\n");
        if (level >= 3)
        {
            sb.append("\n");
        }
        sb.append("action.about.name\n");
        if (level >= 2)
        {
            sb.append("\n");
        }
        sb.append("action.sort.icon\n");
        if (level >= 3)
        {
            sb.append("\n");
        }
        sb.append("action.sort.name\n");
        // This is the only break at level 1, between the action keys and the form keys.
        if (level >= 1)
        {
            sb.append("\n");
        }
        sb.append("form.about.ok\n");
        if (level >= 3)
        {
            sb.append("\n");
        }
        sb.append("form.about.title\n");
        if (level >= 2)
        {
            sb.append("\n");
        }
        sb.append("form.sort.ok\n");
        if (level >= 3)
        {
            sb.append("\n");
        }
        sb.append("form.sort.title\n");
        this.sampleTp.setText(sb.toString());
    }

    /**
     * Inner class to factorize the action and document listeners.
     */
    private class MyEventHandler implements ActionListener, DocumentListener
    {
        /**
         * An action happened on the given component. Close the form and set the result.
         */
        public void actionPerformed(ActionEvent e)
        {
            if (e.getSource() == SortForm.this.okBt)
            {
                // Clicking OK button close this dialog
                setResult(1);
                dispose();
            }
            else if (e.getSource() == SortForm.this.cancelBt)
            {
                // Clicking Cancel button close this dialog
                setResult(0);
                dispose();
            }
        }

        /**
         * Some text have been changed. Resample.
         */
        public void changedUpdate(DocumentEvent ev)
        {
            resample();
        }

        /**
         * Some text have been changed. Resample.
         */
        public void insertUpdate(DocumentEvent ev)
        {
            resample();
        }

        /**
         * Some text have been changed. Resample.
         */
        public void removeUpdate(DocumentEvent ev)
        {
            resample();
        }
    }
}
