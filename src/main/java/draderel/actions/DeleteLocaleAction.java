package draderel.actions;

import message.MessageHandler;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import draderel.JPRManagerLauncher;
import draderel.model.UnableToDeleteLocaleException;
import draderel.view.DradeRelFrame;

/**
 * Deletes one locale (column header popup) after the user confirms it.
 */
public class DeleteLocaleAction extends DradeRelAction {
    public static final String ID = "action.deleteLocale";

    private Locale locale;

    public DeleteLocaleAction(DradeRelFrame frame, Locale locale) {
        super(ID, frame);
        this.locale = locale;
    }

    protected Runnable go() {
        deleteLocales(getFrame(), Collections.singletonList(locale));
        return null;
    }

    /**
     * Asks first; the frame does the work off the event thread. The model then counts as changed.
     */
    static void deleteLocales(DradeRelFrame frame, List locales) {
        if (locales.size() == 0
                || JPRManagerLauncher.getMessageHandler().showMessage(frame, "mess.warning.deleteLocale") != MessageHandler.YES_OPTION)
            return;
        try {
            for (int i = 0; i < locales.size(); i++)
                frame.deleteLocale((Locale) locales.get(i));
        } catch (UnableToDeleteLocaleException e) {
            JPRManagerLauncher.getMessageHandler().showMessage(frame, "mess.error.deleteLocale", e);
        } finally {
            frame.setChanged(true);
        }
    }
}
