/*
 * Resets the sample pane to the look of a plain Swing label, taking font, foreground and
 * background from the UIManager's Label entries.
 */
package draderel.actions;

import javax.swing.UIManager;

import draderel.view.DradeRelFrame;

/**
 * Gives the sample pane back the default font and colours of a label.
 */
public class DefaultSampleFontAction extends DradeRelAction {
    public static final String ID = "action.defaultSampleFont";

    public DefaultSampleFontAction(DradeRelFrame frame) {
        super(ID, frame);
    }

    protected boolean isThreaded() {
        return false;
    }

    protected Runnable go() {
        // These values follow the installed look and feel, so the result changes with it.
        getFrame().setSampleFont(UIManager.getFont("Label.font"));
        getFrame().setSampleForeground(UIManager.getColor("Label.foreground"));
        getFrame().setSampleBackground(UIManager.getColor("Label.background"));
        return null;
    }
}
