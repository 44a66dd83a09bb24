/*
 * A cell editor that edits through an AccelTextField with a one-pixel black border. As a
 * PRBCellEditor, it reports no column locale, no column key and row -1, and setConfigData ignores
 * the frame and view it is given.
 */
package draderel.view.celledit;

import java.awt.Color;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;

import draderel.view.DradeRelFrame;
import draderel.view.TableView;
import draderel.view.comps.AccelTextField;

public class AcceleratorCellEditor extends DefaultCellEditor implements PRBCellEditor {

    public AcceleratorCellEditor() {
        super(new AccelTextField());
        ((AccelTextField)getComponent()).setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.BLACK));
    }

    public void setConfigData(DradeRelFrame frame, TableView view) {
    }

    public Locale getEditingColumnLocale() {
        return null;
    }

    public int getEditingModelRow() {
        return -1;
    }

    public String getEditingColumnKey() {
        return null;
    }
}
