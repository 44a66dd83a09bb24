/*
 * Opens a font chooser loaded with the frame's current sample font and colours, and copies the
 * user's choice back to the frame.
 */
package draderel.actions;

import draderel.view.DradeRelFrame;
import draderel.view.FontChooserForm;

/**
 * Lets the user choose the font and colours of the sample pane.
 */
public class ChangeSampleFontAction extends DradeRelAction {
    public static final String ID = "action.changeSampleFont";

    public ChangeSampleFontAction(DradeRelFrame frame) {
        super(ID, frame);
    }

    protected boolean isThreaded() {
        return false;
    }

    protected Runnable go() {
        final FontChooserForm form = new FontChooserForm();
        form.setSelectedForeground(getFrame().getSampleForeground());
        form.setSelectedBackground(getFrame().getSampleBackground());
        // The dialog title is this action's NAME value; only an OK result applies the choice, and
        // then font, foreground and background are all set together.
        if (form.showDialog(getFrame(), (String) getValue(NAME), getFrame().getSampleFont()) == FontChooserForm.OK) {
            getFrame().setSampleFont(form.getSelectedFont());
            getFrame().setSampleForeground(form.getSelectedForeground());
            getFrame().setSampleBackground(form.getSelectedBackground());
        }
        return null;
    }
}
