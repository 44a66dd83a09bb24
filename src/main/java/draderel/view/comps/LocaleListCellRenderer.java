package draderel.view.comps;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.border.Border;

import draderel.JPRManagerLauncher;
import draderel.view.ViewUtil;

/**
 * Render a list item for locale.
 *
 */
public abstract class LocaleListCellRenderer
        extends DefaultListCellRenderer
{
    /**
     * The renderer label itself shows no text; a check box and a flag label placed inside it show
     * the locale.
     */
    private JCheckBox checkBox = new JCheckBox ();
    private JLabel flagLb = new JLabel ();

    /**
     * Create the renderer.
     */
    public LocaleListCellRenderer ()
    {
        add (checkBox);
        add (flagLb);
        // Transparent and with a null foreground, the check box shows the selection colours set on
        // the renderer.
        checkBox.setOpaque (false);
        checkBox.setBorder (BorderFactory.createEmptyBorder (1, 1, 1, 1));
        checkBox.setForeground (null);
    }

    /**
     * Determine if a locale is selected.
     * @param locale a locale to determine is selected.
     * @return true if the locale is selected; otherwise, false.
     */
    public abstract boolean isSelected (Locale locale);

    /**
     * Return a component that has been configured to display the specified
     * value.
     * @param list         the <code>JList</code> we're painting.
     * @param value        The value returned by <code>list.getModel().getElementAt(index)</code>.
     * @param index        The cells index.
     * @param isSelected   <code>True</code> if the specified cell was selected.
     * @param cellHasFocus <code>True</code> if the specified cell has the focus.
     */
    public Component getListCellRendererComponent (JList list, Object value,
                                                   int index,
                                                   boolean isSelected,
                                                   boolean cellHasFocus)
    {
        // Empty text lets the superclass set colours and border without drawing any text under the
        // children.
        super.getListCellRendererComponent (list, "", index, isSelected,
                                            cellHasFocus);

        // Every value must be a non-null Locale.
        Locale locale = (Locale)value;
        checkBox.setText (locale.getDisplayName (JPRManagerLauncher.getLocale ()));
        checkBox.setSelected (isSelected (locale));
        flagLb.setIcon (ViewUtil.getImageIcon (locale));

        // compute position
        int x = 0;
        // The label lays out no children itself, so they are placed by hand inside the border.
        int y = 0;
        Border border = getBorder ();
        if (border != null) {
            Insets insets = border.getBorderInsets (this);
            x = insets.left;
            y = insets.top;
        }
        // The wider gap leaves room between box and text for the 16-pixel flag, which is placed 18
        // pixels from the left edge.
        if (flagLb.getIcon () == null) {
            checkBox.setIconTextGap (5);
        } else {
            checkBox.setIconTextGap (24);
        }
        Dimension cbPref = checkBox.getPreferredSize ();
        checkBox.setBounds (x, y, cbPref.width, cbPref.height);
        flagLb.setBounds (x + 18, y, 16, cbPref.height);

        return this;
    }

    public Dimension getPreferredSize ()
    {
        // The flag sits inside the check box gap, so only the check box size plus the border
        // counts; for example, 120x20 with 1-pixel insets gives 122x22.
        Dimension d = checkBox.getPreferredSize ();
        Border border = getBorder ();
        if (border != null) {
            Insets insets = border.getBorderInsets (this);
            d.width += insets.left + insets.right;
            d.height += insets.top + insets.bottom;
        }
        return d;
    }


}
