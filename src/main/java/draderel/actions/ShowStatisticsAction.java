/*
 * Opens the statistics form with the filters read from STATS_XML, waits until the user has
 * finished with it, then writes the form's filters back to the same file.
 */
package draderel.actions;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import draderel.JPRManagerLauncher;
import draderel.model.Filter;
import draderel.view.DradeRelFrame;
import draderel.view.StatisticsForm;
import draderel.view.ViewUtil;

public class ShowStatisticsAction extends DradeRelAction {

  public static final String ID = "action.showStats";



  public ShowStatisticsAction(DradeRelFrame frame) {
    super(ID, frame);
  }



  protected Runnable go() {
    final StatisticsForm form = new StatisticsForm(getFrame());
    // Read the filters as an array and hand them to the form as a list.
    try {
      form.setFilters(Arrays.asList(JPRManagerLauncher.readFilters(JPRManagerLauncher.STATS_XML)));
    } catch (IOException ex) {
      // If the filters cannot be read, the error is shown and the form is never displayed.
      JPRManagerLauncher.getMessageHandler().showMessage(getFrame(), "mess.error.filterRead", ex);
      return null;
    }

    form.pack();
    form.setLocationRelativeTo(getFrame());
    // Runs on the event thread and blocks this action until the block returns, so the filters are
    // read back only after setVisible has returned.
    ViewUtil.saveInvokeAndWait(new Runnable() {
      public void run() {
	// Queued behind the current event, so the statistics are computed after setVisible has been
	// called rather than before the form appears.
	SwingUtilities.invokeLater(new Runnable() {
	  public void run() {
	    form.computeStatistics();
	  }
	});
	form.setVisible(true);
      }
    });
    List filters = form.getFilters();

    // Save the filters.
    try {
      // The list is copied back into a Filter array because writeFilters takes an array.
      JPRManagerLauncher.writeFilters(JPRManagerLauncher.STATS_XML, (Filter[]) filters.toArray(new Filter[filters.size()]));
    } catch (IOException ex) {
      JPRManagerLauncher.getMessageHandler().showMessage(getFrame(), "mess.error.filterWrite", ex);
      return null;
    }
    return null;
  }

}
