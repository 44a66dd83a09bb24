/*
 * Opens the about form over the main frame, centred on it, and makes it visible; go returns null,
 * so no follow-up Runnable is handed back after the form opens.
 */
package draderel.actions;

import draderel.view.AboutForm;
import draderel.view.DradeRelFrame;

/**
 * Shows the about form with the version of version.xml.
 */
public class AboutAction extends DradeRelAction {
    public static final String ID = "action.about";

    public AboutAction(DradeRelFrame frame) {
        super(ID, frame);
    }

    protected boolean isThreaded() {
        return false;
    }

    protected Runnable go() {
        AboutForm form = new AboutForm(getFrame());
        form.pack();
        form.setLocationRelativeTo(getFrame());
        form.setVisible(true);
        return null;
    }
}
