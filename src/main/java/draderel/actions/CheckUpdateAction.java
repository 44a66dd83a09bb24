/*
 * Asks the version manager whether a newer version exists and reports the outcome to the user.
 */
package draderel.actions;

import draderel.JPRManagerLauncher;
import draderel.model.UpdateCheckException;
import draderel.view.DradeRelFrame;
import draderel.view.VersionComparisonForm;

/**
 * Asks the update site for the available version and shows it when it is newer.
 */
public class CheckUpdateAction extends DradeRelAction {
    public static final String ID = "action.checkUpdate";

    public CheckUpdateAction(DradeRelFrame frame) {
        super(ID, frame);
    }

    /**
     * A failed check or no newer version shows a message and returns null; only a newer version
     * yields a Runnable that opens the comparison form. This class keeps the isThreaded of the
     * base class, unlike the actions that return false.
     */
    protected Runnable go() {
        boolean newer;
        try {
            newer = JPRManagerLauncher.getVersionManager().checkVersions();
        } catch (UpdateCheckException e) {
            JPRManagerLauncher.getMessageHandler().showMessage(getFrame(), "mess.error.checkUpdate", e);
            return null;
        }
        if (!newer) {
            JPRManagerLauncher.getMessageHandler().showMessage(getFrame(), "mess.info.noUpdate");
            return null;
        }
        return new Runnable() {
            public void run() {
                VersionComparisonForm form = new VersionComparisonForm(getFrame());
                form.pack();
                form.setLocationRelativeTo(getFrame());
                form.setVisible(true);
            }
        };
    }
}
