/*
 * Shows the help form, loading a page found on the class path through this class's loader.
 */
package draderel.actions;

import draderel.JPRManagerLauncher;
import draderel.view.DradeRelFrame;
import draderel.view.HelpForm;

/**
 * Opens the help page, a class-path resource named by the text form.help.page.
 */
public class HelpAction extends DradeRelAction {
    public static final String ID = "action.help";

    public HelpAction(DradeRelFrame frame) {
        super(ID, frame);
    }

    protected boolean isThreaded() {
        return false;
    }

    protected Runnable go() {
        HelpForm form = new HelpForm(getFrame());
        // The resource path is not fixed in code: it is the localized text form.help.page, so each
        // language can point at its own page. The form is packed only after the page is opened.
        form.openURL(getClass().getClassLoader().getResource(
                JPRManagerLauncher.getResourceData().getText("form.help.page")));
        form.pack();
        form.setLocationRelativeTo(getFrame());
        form.setVisible(true);
        return null;
    }
}
