/*
 * Reloads the open resources from disk under the same basename, first asking for confirmation when
 * there are unsaved changes, and keeps the frame's visible locales.
 */
package draderel.actions;

import message.MessageHandler;

import java.io.IOException;
import java.util.List;

import draderel.JPRManagerLauncher;
import draderel.model.ResourceModel;
import draderel.view.DradeRelFrame;

public class ReloadModelAction extends DradeRelAction {
    public final static String ID = "action.reloadModel";

    public ReloadModelAction(DradeRelFrame frame) {
        super(ID, frame);
    }

    @Override
    protected Runnable go() {
        // The reload goes ahead when there are no unsaved changes, or when the user answers the
        // prompt with Yes, in which case the edits are discarded.
        if (!getFrame().isChanged() || MessageHandler.YES_OPTION == JPRManagerLauncher.getMessageHandler().showMessage(
            getFrame(), "mess.unsaved.prompt")) {
            try {
                String basename = getFrame().getModel().getBasename();
                // The new model takes its encoding and escaping settings from the application
                // configuration, not from the model being replaced.
                ResourceModel model = new ResourceModel(basename,
                    JPRManagerLauncher.getAppConf().getEncoding(),
                    JPRManagerLauncher.getAppConf().isEscapeChars(),
                    JPRManagerLauncher.getAppConf().getEscapeCharsExceptions());
                List visibleLocales = getFrame().getVisibleLocales();
                getFrame().setModel(model, visibleLocales);
            } catch (IOException e) {
                // If loading throws, setModel is never reached, so the frame keeps its old model
                // and the user sees the open error message.
                JPRManagerLauncher.getMessageHandler().showMessage(getFrame(), "mess.error.open", e);
                e.printStackTrace();
            }
        }
        return null;
    }
}
