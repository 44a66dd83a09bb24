/*
 * Scroll pane for the pattern table that reports a constant preferred size.
 */
package draderel.view.prefs;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JScrollPane;

class PatternTableScrollPane extends JScrollPane {
    private final FontColorSettingsConfPane pane;

    PatternTableScrollPane(FontColorSettingsConfPane pane, Component component) {
        super(component);
        this.pane = pane;
    }

    /**
     * Returns a fixed preferred size of 350 x 200.
     */
    public Dimension getPreferredSize() {
        // Only the size is overridden, while the width and height from the superclass are ignored.
        final Dimension size = super.getPreferredSize();
        size.width = 350;
        size.height = 200;
        return size;
    }
}
