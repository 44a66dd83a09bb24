/*
 * Lets the user choose which of the model's locales the frame shows. A SelectLocalesForm is filled
 * with every locale in the model and the ones visible now, and the frame is updated only when the
 * dialog ends with OK.
 */
package draderel.actions;

import gui.OkCancelDialog;

import draderel.JPRManagerLauncher;
import draderel.view.DradeRelFrame;
import draderel.view.SelectLocalesForm;

public class SetVisibleLocalesAction extends DradeRelAction {

  public static final String ID = "action.setVisibleLocales";


  public SetVisibleLocalesAction(DradeRelFrame frame) {
    super(ID, frame);
  }



  protected Runnable go() {
    SelectLocalesForm form =
            new SelectLocalesForm(getFrame(),
                                  JPRManagerLauncher.getResourceData().getText("form.setVisibleLocales.title"),
                                  JPRManagerLauncher.getResourceData().getText("form.setVisibleLocales.select"));
    form.setAllLocales(getFrame().getModel().getLocales());
    form.setSelectedLocales(getFrame().getVisibleLocales());
    form.pack();
    form.setLocationRelativeTo(getFrame());
    // Cancelling or closing the dialog leaves the visible locales unchanged.
    if (form.showNowOrLater() == OkCancelDialog.OK)
      getFrame().setVisibleLocales(form.getSelectedLocales());
    return null;
  }

}
