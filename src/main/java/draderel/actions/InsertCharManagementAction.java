/*
 * Lets the user edit the set of insert-character actions in a dialog and, on OK, rebuilds those
 * actions and saves them. go() copies each current action's string and accelerator into ICAct
 * entries for InsertCharActionForm and shows the form. After OK, it turns the returned entries
 * into new InsertCharAction objects with icons, plus matching InsCharData records. The new actions
 * go to the frame through invokeLater, while the records are written to the user's insert-char
 * file by InsCharDataManager.
 */
package draderel.actions;

import gui.OkCancelDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import draderel.JPRManagerLauncher;
import draderel.model.InsCharData;
import draderel.model.InsCharDataManager;
import draderel.view.InsertCharActionForm;
import draderel.view.InsertCharActionForm.ICAct;
import draderel.view.DradeRelFrame;

public class InsertCharManagementAction extends DradeRelAction {
    public static final String ID = "action.insCharMng";

    public InsertCharManagementAction(DradeRelFrame frame) {
        super(ID, frame);
    }

    @Override
    protected Runnable go() {
        InsertCharAction[] insCharActions = getFrame().getInsCharActions();
        ArrayList<ICAct> list = new ArrayList<ICAct>();
        for (int i = 0; i < insCharActions.length; i++) {
            // The accelerator is read back from the action's properties and is null when none was
            // ever put.
            list.add(new ICAct(
                insCharActions[i].getChar(), 
                (KeyStroke)insCharActions[i].getValue(Action.ACCELERATOR_KEY)
            ));
        }
        InsertCharActionForm form = new InsertCharActionForm(getFrame());
        form.setStrings(list);
        form.pack();
        form.setLocationRelativeTo(getFrame());
        int res = form.showNowOrLater();
        // Only OK applies the edit; any other result leaves the actions and the saved
        // file unchanged.
        if (res == OkCancelDialog.OK) {
            ICAct[] icActs = form.getICActs();
            InsCharData[] result = new InsCharData[icActs.length];
            // Declared final so the invokeLater Runnable below can capture it; icact, result and
            // icActs share the same indexes.
            final InsertCharAction[] icact = new InsertCharAction[icActs.length];
            for (int i = 0; i < icActs.length; i++) {
                InsertCharAction action = new InsertCharAction(getFrame(), icActs[i].getChars());
                // Only a non-null key is stored as accelerator, so entries without a key get no
                // ACCELERATOR_KEY value.
                if (icActs[i].getKey() != null) {
                    action.putValue(Action.ACCELERATOR_KEY, icActs[i].getKey());
                }
                action.putValue(Action.SMALL_ICON, ActionUtil.createImage(icActs[i].getChars()));
                icact[i] = action;
                result[i] = new InsCharData(icActs[i].getChars(), icActs[i].getKey());
            }
            // The frame update is queued on the event thread; the file save below does not wait
            // for it.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    getFrame().setInsCharActions(icact);
                }
            });
            InsCharDataManager manager = new InsCharDataManager();
            try {
                FileOutputStream out = new FileOutputStream(new File(JPRManagerLauncher.USERSINSCHAR_XML));
                try {
                    manager.saveData(out, result);
                } finally {
                    // Closed in finally so the stream is released even when saveData throws; an
                    // IOException from opening, saving or closing is only logged, never shown to
                    // the user.
                    out.close();
                }
            } catch (IOException e) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Unable to save insert char action defs", e);
            }
        }
        return null;
    }

}
