/*
 * Fills in empty cells of the current table view with a Translator's suggestions. setSelection
 * must be called before running, because cols is used without a null check. A null rows array
 * means every row of the table. For each selected column and row, a blank cell is sent to the
 * translator together with the row's values in every column, and the first suggestion is written
 * through the frame. A ProgressForm counts the cells and can stop the loops through isCanceled.
 */
package draderel.actions;

import gui.ProgressForm;

import java.util.Locale;

import draderel.JPRManagerLauncher;
import draderel.model.Util;
import draderel.model.trans.LocaleValuePair;
import draderel.model.trans.Translator;
import draderel.view.DradeRelFrame;
import draderel.view.TableView;

public class TranslateAction extends DradeRelAction {

  public static final String ID = "action.translate";

  private Translator translator;
  private int[] cols;
  private int[] rows;
  /**
   * Set by the progress form's cancel button and read by both loops. It is reset at the start of
   * each run.
   */
  boolean isCanceled;



  public TranslateAction(DradeRelFrame frame,
			 Translator translator) {
    // The action's name and tooltip come from the translator, not from resources keyed by ID.
    super(frame);
    putValue(NAME, translator.getName());
    putValue(SHORT_DESCRIPTION, translator.getDescription());
    this.translator = translator;
  }



  public void setSelection(int[] rows,
			   int[] cols) {
    this.rows = rows;
    this.cols = cols;
  }



  protected void configure(String s) {
  }



  protected Runnable go() throws Throwable {
    Translator translator = getSelectedTranslator();
    DradeRelFrame frame = getFrame();
    TableView view = frame.getCurrentView();
    isCanceled = false;
    final ProgressForm form = new ProgressForm(getFrame(), getText("progress.title")) {
      protected void cancelPressed() {
	isCanceled = true;
	setCancelable(false);
      }
    };
    try {
      // 1st param: min value, 2nd: max value.
      form.setBoundaries(0, cols.length * (rows == null ? view.resTb.getRowCount() : rows.length));
      form.setValue(0);
      form.setMessage(getText("progress.message.default"));
      form.pack();
      form.setLocationRelativeTo(getFrame());
      form.showLater();
      form.startTime();
      for (int col = 0; col < cols.length && !isCanceled; col++) {
	Locale locale = getLocale(cols[col]);
	// A column whose header locale is null stands for the default value, so the default language
	// is used for translating and for the message. The null locale itself is still passed to
	// changeValue.
	Locale l = locale == null
		   ? Util.parseLocale(JPRManagerLauncher.getAppConf().getDefaultLanguage())
		   : locale;
	for (int i = 0;
            i < (rows == null ? view.resTb.getRowCount() : rows.length) && !isCanceled;
	     i++) {
	  int row = rows == null ? i : rows[i];
	  // Progression.
          form.setValue(form.getValue() + 1);
          form.setMessage(getText("progress.message.template",
                                  new Object[]{view.keysTb.getValueAt(row, 0),
				               l.getDisplayLanguage(JPRManagerLauncher.getLocale())}));
          String val = (String) view.resTb.getValueAt(row, cols[col]);
	  // Only null or whitespace-only cells are translated, so existing text is never overwritten.
	  if (val == null || val.trim().length() <= 0) {
	    // Builds one locale/value pair per table column for this row, so the translator can use
	    // the other languages as sources.
	    LocaleValuePair[] pairs = new LocaleValuePair[view.resTb.getColumnCount()];
	    for (int k = 0; k < pairs.length; k++) {
	      Locale loc2 = getLocale(k);
	      Locale m = loc2 == null
		         ? Util.parseLocale(JPRManagerLauncher.getAppConf().getDefaultLanguage())
		         : loc2;
              pairs[k] = new LocaleValuePair(m, (String) view.resTb.getValueAt(row, k));
	    }
	    String[] res = translator.search(l, pairs);
	    // With no suggestions the cell stays empty. With several, only the first is used.
	    if (res.length > 0)
              frame.changeValue(view.tableModel.getModelRowForIndex(row), locale, res[0]);
	  }
	}
	form.stopTime();
      }
    } finally {
      // The progress form is disposed even if translating throws.
      form.disposeLater();
    }
    return null;
  }



  private Locale getLocale(int col) {
    // Column headers hold Locale objects, and null means the default value.
    return (Locale) getFrame().getCurrentView().resTb.getColumnModel().getColumn(col).getHeaderValue();
  }



  private Translator getSelectedTranslator() {
    return translator;
  }



  private static String getText(String subKey) {
    // Keys are prefixed with the action ID. Example: "progress.title" becomes
    // "action.translate.progress.title".
    return JPRManagerLauncher.getResourceData().getText(ID + "." + subKey);
  }



  private static String getText(String subKey,
				Object[] params) {
    return JPRManagerLauncher.getResourceData().format(ID + "." + subKey, params);
  }

}
