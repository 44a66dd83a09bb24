/*
 * Non-modal find-and-replace dialog working on a DradeRelFrame. find copies the fields into a new
 * FindData, hands it to frame.find and shows a not-found message when that returns false. Replace
 * calls frame.replace with the replacement text and then runs find again. The Close button, the
 * window close box and Escape all go through close, which removes the frame's highlights before
 * disposing. Find is enabled only while the search field holds text.
 */
package draderel.view;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import draderel.JPRManagerLauncher;
import draderel.view.comps.HelpButton;

/** The dialog to find and replace a search string. */
public class FindForm extends JDialog {

    private DradeRelFrame frame;
    private JTextField findStrTf;
    private JTextField replaceStrTf;
    private JCheckBox matchCaseCk;
    private JCheckBox regExprCk;
    private JLabel messageLb;
    private JRadioButton entireWSRb;
    private JRadioButton valuesRb;
    private JButton findBt;
    private JButton replaceBt;
    private JButton closeBt;

    /**
     * Non-modal, so the frame stays usable while the dialog is open.
     */
    public FindForm(DradeRelFrame parent) {
        super(parent, getText("title"), false);
        frame = parent;
        initComponent();
    }

    /**
     * Prefixes every key with "form.find.", so getText("title") reads the key "form.find.title".
     */
    private static String getText(String key) {
        return JPRManagerLauncher.getResourceData().getText("form.find." + key);
    }

    private void initComponent() {
        // Closing from the window frame does nothing by itself, so the window listener routes it
        // to close, and highlights are cleared on every exit path.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
        getContentPane().add(createCenterPane());
        getContentPane().add(createButtonPane());
        getContentPane().add(createMessagePane());
        getRootPane().setDefaultButton(findBt);

        MyEventHandler eventHandler = new MyEventHandler(this);
        findBt.addActionListener(eventHandler);
        replaceBt.addActionListener(eventHandler);
        closeBt.addActionListener(eventHandler);
        addWindowListener(eventHandler);
        findStrTf.getDocument().addDocumentListener(new MyDocumentListener());

        getRootPane().registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        setResizable(false);
    }

    private Component createButtonPane() {
        JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        findBt = new JButton(getText("findBt"));
        // Disabled until the document listener sees a non-empty search string.
        findBt.setEnabled(false);
        replaceBt = new JButton(getText("replaceBt"));
        closeBt = new JButton(JPRManagerLauncher.getResourceData().getText("form.close"));
        buttonPane.add(findBt);
        buttonPane.add(replaceBt);
        buttonPane.add(closeBt);
        buttonPane.setBorder(BorderFactory.createEmptyBorder(0, 7, 6, 6));
        return buttonPane;
    }

    private Component createCenterPane() {
        JPanel centerPane = new JPanel(new GridBagLayout());
        int row = 0;
        findStrTf = new JTextField(10);
        replaceStrTf = new JTextField(10);
        matchCaseCk = new JCheckBox(getText("matchCase"));
        matchCaseCk.setMargin(new Insets(0, 0, 0, 5));
        matchCaseCk.setBorder(BorderFactory.createEmptyBorder());
        regExprCk = new JCheckBox(getText("regExp"));
        regExprCk.setMargin(new Insets(0, 0, 0, 5));
        regExprCk.setBorder(BorderFactory.createEmptyBorder());
        entireWSRb = new JRadioButton(getText("entireWS"));
        // Entire workspace is the default search area; the button group keeps exactly one of the
        // two radios selected.
        entireWSRb.setSelected(true);
        valuesRb = new JRadioButton(getText("valuesOnly"));
        ButtonGroup bg = new ButtonGroup();
        bg.add(entireWSRb);
        bg.add(valuesRb);

        JLabel findLb = new JLabel(getText("findLb"));
        JLabel replaceLb = new JLabel(getText("replaceLb"));
        Box regExpHelper = Box.createHorizontalBox();
        regExpHelper.add(regExprCk);
        regExpHelper.add(Box.createHorizontalStrut(6));
        regExpHelper.add(new HelpButton(frame));
        JPanel searchAreaPane = createSearchAreaPane();
        centerPane.add(findLb, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 6, 6), 0, 0));
        centerPane.add(findStrTf, new GridBagConstraints(1, row++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
        centerPane.add(replaceLb, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 6, 6), 0, 0));
        centerPane.add(replaceStrTf, new GridBagConstraints(1, row++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
        centerPane.add(matchCaseCk, new GridBagConstraints(0, row++, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 0, 0, 0), 0, 0));
        centerPane.add(regExpHelper, new GridBagConstraints(0, row++, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 0, 0, 0), 0, 0));
        centerPane.add(searchAreaPane, new GridBagConstraints(0, row++, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(6, 0, 0, 0), 0, 0));
        centerPane.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 11));
        return centerPane;
    }

    private JPanel createSearchAreaPane() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createTitledBorder(getText("searchAreaLb")));
        int row = 0;
        panel.add(entireWSRb, new GridBagConstraints(0, row++, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        panel.add(valuesRb, new GridBagConstraints(0, row++, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        return panel;
    }

    private Component createMessagePane() {
        JPanel msgPanel = new JPanel(new BorderLayout());
        msgPanel.add(new JSeparator(), BorderLayout.NORTH);
        messageLb = new JLabel(" ");
        messageLb.setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 0));
        msgPanel.add(messageLb);
        return msgPanel;
    }

    /**
     * Highlights are removed first, and after disposing, Find is made the default button again so
     * Enter triggers it on the next showing.
     */
    private void close() {
        frame.removeHighlights();
        dispose();
        getRootPane().setDefaultButton(findBt);
    }

    /**
     * Whitespace-only input does nothing here even though textChanged enables Find for it: "  "
     * enables the button, yet the trimmed length 0 skips the search. Non-blank text is passed
     * untrimmed.
     */
    private void find() {
        if (findStrTf.getText().trim().length() > 0) {
            FindData findData = new FindData();
            findData.setFindStr(findStrTf.getText());
            findData.setMatchCase(matchCaseCk.isSelected());
            findData.setRegExpr(regExprCk.isSelected());
            findData.setReplaceStr(replaceStrTf.getText());
            // Maps the radio selection to the FindData constants: entire workspace gives 0 and
            // values only gives 1.
            findData.setSearchArea(entireWSRb.isSelected() ? FindData.ENTIRE_WORKSPACE_SA : FindData.VALUES_SA);
            if (!frame.find(findData))
                messageLb.setText(getText("strNotFound"));
            else
                messageLb.setText(" ");
        }
    }

    /**
     * Checks the untrimmed length, so any character, even a space, enables Find.
     */
    private void textChanged() {
        findBt.setEnabled(findStrTf.getText().length() > 0);
    }

    /**
     * Static nested class that reaches the dialog's fields through the explicit form reference.
     */
    private static class MyEventHandler extends WindowAdapter implements ActionListener {
        private final FindForm form;

        private MyEventHandler(FindForm form) {
            this.form = form;
        }

        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == form.closeBt) {
                form.close();
            } else if (e.getSource() == form.findBt) {
                form.find();
            } else if (e.getSource() == form.replaceBt) {
                // Replaces using the current replacement text, then repeats find with the current
                // fields, which also refreshes the message line.
                form.frame.replace(form.replaceStrTf.getText());
                form.find();
            }
        }

        public void windowClosing(WindowEvent e) {
            form.close();
        }
    }

    /**
     * Any edit of the search field re-evaluates whether Find is enabled.
     */
    private class MyDocumentListener implements DocumentListener {
        public void changedUpdate(DocumentEvent e) {
            textChanged();
        }

        public void insertUpdate(DocumentEvent e) {
            textChanged();
        }

        public void removeUpdate(DocumentEvent e) {
            textChanged();
        }
    }
}
