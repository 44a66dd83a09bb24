/*
 * Text field styled as a label, read-only, borderless, transparent and in the label font, so its
 * text can still be selected and copied. A context popup offers Copy and Select All, with labels
 * read from UIManager keys and English fallbacks.
 */
package gui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.text.Document;

public class JLabelTextField extends JTextField
{
    /**
     * UIManager default keys for the menu labels; they are read once in initComponent, so they
     * must be set before construction to take effect.
     */
    public final static String LABELTEXTFIELD_SELECTALL = "labelTextField.selectAll";
    public final static String LABELTEXTFIELD_COPY = "labelTextField.copy";
    JPopupMenu menu;

    public JLabelTextField()
    {
        super();
        initComponent();
    }

    public JLabelTextField(int columns)
    {
        super(columns);
        initComponent();
    }

    public JLabelTextField(String text)
    {
        super(text);
        initComponent();
    }

    public JLabelTextField(String text, int columns)
    {
        super(text, columns);
        initComponent();
    }

    public JLabelTextField(Document doc, String text, int columns)
    {
        super(doc, text, columns);
        initComponent();
    }

    private String getSelectAllText()
    {
        // getString gives null when the key is absent or its value is not a String, and then the
        // fallback text is used.
        String lookup = UIManager.getDefaults().getString(LABELTEXTFIELD_SELECTALL);
        return (lookup != null) ? lookup : "Select All";
    }

    private String getCopyText()
    {
        String lookup = UIManager.getDefaults().getString(LABELTEXTFIELD_COPY);
        return (lookup != null) ? lookup : "Copy";
    }

    private void initComponent()
    {
        this.setSelectedTextColor(Color.WHITE);
        this.setSelectionColor(Color.BLUE);
        this.setEditable(false);
        this.setOpaque(false);
        this.setBorder(null);
        this.setCursor(new Cursor(Cursor.TEXT_CURSOR));
        this.setFont(UIManager.getFont("Label.font"));

        menu = new JPopupMenu();
        // Copy must stay the first item, because popup enables or disables it as component 0.
        menu.add(new AbstractAction(getCopyText()) {
            public void actionPerformed(ActionEvent e) {
                JLabelTextField.this.copy();
            }
        });
        menu.add(new AbstractAction(getSelectAllText()) {
            public void actionPerformed(ActionEvent e) {
                JLabelTextField.this.selectAll();
            }
        });

        // The popup trigger arrives on press on some platforms and on release on others, so all
        // three mouse events are checked.
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e)
            {
                if (e.isPopupTrigger())
                {
                    popup(e);
                }
            }
            public void mousePressed(MouseEvent e)
            {
                if (e.isPopupTrigger())
                {
                    popup(e);
                }
            }
            public void mouseReleased(MouseEvent e)
            {
                if (e.isPopupTrigger())
                {
                    popup(e);
                }
            }
            private void popup(MouseEvent e)
            {
                JLabelTextField.this.requestFocus();
                String text = JLabelTextField.this.getSelectedText();
                // Copy is enabled only while some text is selected, checked afresh each time the
                // menu opens.
                JLabelTextField.this.menu.getComponent(0).setEnabled(text!=null && text.length() > 0);
                JLabelTextField.this.menu.show(JLabelTextField.this, e.getX(), e.getY());
            }
        });
    }
}
