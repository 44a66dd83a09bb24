/*
 * Asks for a locale in NewLocaleForm and adds it to the frame's model only if the model's locale
 * list does not already contain it; a duplicate shows an error message instead.
 */
package draderel.actions;

import java.util.Locale;

import draderel.JPRManagerLauncher;
import draderel.view.NewLocaleForm;
import draderel.view.DradeRelFrame;

public class NewLocaleAction extends DradeRelAction {
    public static final String ID = "action.newLocale";

    public NewLocaleAction(DradeRelFrame frame) {
        super(ID, frame);
    }

    @Override
    protected Runnable go() {
        NewLocaleForm form = new NewLocaleForm(getFrame());
        if (1 == form.showNowOrLater()) {
            Locale locale = form.getSelectedLocale();
            // contains compares with equals, so any Locale equal to the selected one counts as
            // present.
            if (getFrame().getModel().getLocales().contains(locale)) {
                JPRManagerLauncher.getMessageHandler().showMessage(getFrame(),
                    "mess.error.newLoc.exists");
            } else {
                getFrame().addLocale(locale);
            }
        }
        return null;
    }

}
