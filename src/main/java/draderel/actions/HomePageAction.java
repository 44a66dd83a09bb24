/*
 * Opens the home page URL from the application settings in the system browser.
 */
package draderel.actions;

import java.io.IOException;

import util.BrowserLauncher;
import draderel.JPRManagerLauncher;
import draderel.view.DradeRelFrame;

/**
 * Opens the program's home page (the homePageUrl setting) in the browser.
 */
public class HomePageAction extends DradeRelAction {
    public static final String ID = "action.homePage";

    public HomePageAction(DradeRelFrame frame) {
        super(ID, frame);
    }

    protected Runnable go() {
        String url = JPRManagerLauncher.getAppConf().getProperty("homePageUrl");
        try {
            // A failed launch shows mess.error.openUrl with the URL passed as a message argument,
            // so the user sees which address could not be opened; go returns null on both paths.
            BrowserLauncher.openURL(url);
        } catch (IOException e) {
            JPRManagerLauncher.getMessageHandler().showMessage(getFrame(), "mess.error.openUrl",
                    new Object[] { url }, e);
        }
        return null;
    }
}
