package draderel.view.comps;

import java.awt.Component;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import draderel.JPRManagerLauncher;
import draderel.model.Util;
import draderel.view.ViewUtil;

/**
 * Renderer for <code>Locale</code> objects in table column headers.
 *
 */
public class LocaleHeaderRenderer
        implements TableCellRenderer
{
    private TableCellRenderer parent;

    /**
     * Create a <code>LocaleHeaderRenderer</code>.
     * @param parent the parent renderer for code reuse.
     */
    public LocaleHeaderRenderer (TableCellRenderer parent)
    {
        this.parent = parent;
    }

    /**
     * Return a component that has been configured to display the specified
     * value.
     * @param table       the <code>JTable</code>.
     * @param value       the value assigned to cell.
     * @param isSelected  true if cell is selected.
     * @param hasFocus    true if cell has focus.
     * @param rowIndex    the row of the cell to render.
     * @param columnIndex the column of the cell to render.
     */
    public Component getTableCellRendererComponent (JTable table, Object value,
                                                    boolean isSelected,
                                                    boolean hasFocus,
                                                    int rowIndex,
                                                    int columnIndex)
    {
        // A Locale is shown by its name, and null stands for the configured default language; any
        // other value goes to the parent unchanged and gets no icon.
        Object v = value;
        Locale locale = null;
        if (v instanceof Locale) {
            locale = (Locale)v;
            v = ViewUtil.getLocaleName (locale, false);
        } else if (v == null) {
            locale = Util.parseLocale (JPRManagerLauncher.getAppConf ()
                                                 .getDefaultLanguage ());
            v = ViewUtil.getLocaleName (locale, true);
        }

        // Drawing is left to the parent renderer; only the displayed value is replaced.
        Component comp = parent.getTableCellRendererComponent
                (table, v, isSelected, hasFocus, rowIndex, columnIndex);

        if (comp instanceof JLabel) {
            JLabel label = (JLabel)comp;
            ImageIcon icon = null;
            if (locale != null) {
                icon = ViewUtil.getImageIcon (locale);
            }
            // The icon is set even when null, because the parent may return the same label for
            // every header and an earlier flag would otherwise remain.
            label.setIcon (icon);
        }

        return comp;
    }
}
