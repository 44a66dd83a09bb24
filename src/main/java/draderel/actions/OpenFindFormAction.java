/*
 * Shows the find dialog, building it on first use and reusing the same FindForm afterward so its
 * state stays between openings; the show call is returned as a follow-up Runnable rather than run
 * inside go().
 */
package draderel.actions;

import draderel.view.FindForm;
import draderel.view.DradeRelFrame;

public class OpenFindFormAction extends DradeRelAction {
    public static final String ID = "action.openFindForm";

    private FindForm findForm;

    public OpenFindFormAction(DradeRelFrame frame) {
        super(ID, frame);
    }

    @Override
    protected Runnable go() {
        final FindForm form = getFindForm();
        return new Runnable() {
            public void run() {
                form.show();
            }
        };
    }

    private FindForm getFindForm() {
        if (findForm == null) {
            findForm = new FindForm(getFrame());
            findForm.pack();
            findForm.setLocationRelativeTo(getFrame());
        }
        return findForm;
    }

}
