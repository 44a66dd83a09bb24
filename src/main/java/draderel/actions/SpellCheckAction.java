/*
 * Runs the spell-check form over the current view, one row at a time. The form pulls values
 * through an anonymous DataProvider, which keeps the current view row and writes corrections back
 * to the frame.
 */
package draderel.actions;

import java.util.Locale;

import javax.swing.SwingUtilities;

import draderel.JPRManagerLauncher;
import draderel.model.Util;
import draderel.view.DradeRelFrame;
import draderel.view.SpellCheckForm;
import draderel.view.ViewUtil;

public class SpellCheckAction extends DradeRelAction {

  public static final String ID = "action.spellCheck";

  public SpellCheckAction(DradeRelFrame frame) {
    super(ID, frame);
  }



  protected Runnable go() {
    final Locale selLocale = getFrame().getSelectedLocale();
    // With no selected locale, the default language stands in, so the dictionary check always has
    // a locale.
    final Locale locale = selLocale != null ? selLocale : Util.parseLocale(JPRManagerLauncher.getAppConf().getDefaultLanguage());
    if (! getFrame().getSpellChecker().isIndexed(locale)) {
      // No form is opened if the spell checker has no index for that locale.
      JPRManagerLauncher.getMessageHandler().showMessage(getFrame(), "mess.spellCheck.noDictio");
      return null;
    }

    final SpellCheckForm form = new SpellCheckForm(getFrame());
    form.setDataProvider(new SpellCheckForm.DataProvider() {
      // Holds the view row index, -1 before the first row. getNext advances it, setText and
      // changeValue write to it, and getProgress divides by the row count. Example: 5 of 20 rows
      // gives 0.25.
      private int current = -1;
      // Keeps selLocale, which may be null. In that case values are read from the model's default
      // value, and getLocale reports the default language.
      private Locale locale = selLocale;
      private boolean isHtmlConv;


      public void setText(String s) {
        getFrame().changeValue(getFrame().getCurrentView().tableModel.getModelRowForIndex(current), locale, s);
      }



      public float getProgress() {
        return (float) current / (float) getFrame().getCurrentView().tableModel.getRowCount();
      }



      public String getNext() {
	DradeRelFrame frame = getFrame();
	// Skips rows with no key, description rows, keys the spell checker does not cover, and rows
	// with no value. It returns null when the view is exhausted.
	while (!isFinished()) {
	  current++;
	  String key = (String) frame.getCurrentView().tableModel.getValueAt(current, 0);
	  if (key == null || frame.isDescriptionRow(current))
	    continue;
	  if (! frame.getSpellChecker().matchesCriteria(key))
	    continue;
	  // The HTML flag is recomputed for every row returned, so isHtmlConverterEnabled describes
	  // the row at current.
	  isHtmlConv = frame.getHtmlConverter().isEnabled() && frame.getHtmlConverter().matchesCriteria(key);
          // The view row is mapped to the model row before reading, because the view order can
          // differ from the model's.
          int row = frame.getCurrentView().tableModel.getModelRowForIndex(current);
          String val;
          if (locale == null)
            val = frame.getModel().getValue(row);
          else
            val = frame.getModel().getValue(row, locale);
	  if (val != null)
	    return val;
	}
	return null;
      }



      public boolean isHtmlConverterEnabled() {
	return isHtmlConv;
      }



      public void changeValue(String s) {
        getFrame().changeValue(getFrame().getCurrentView().tableModel.getModelRowForIndex(current), locale, s);
      }



      private boolean isFinished() {
	// Finished once current has reached the last view row, since getNext increments before
	// reading.
	return current >= getFrame().getCurrentView().tableModel.getRowCount() - 1;
      }



      public String getLocaleName() {
	return ViewUtil.getLocaleName(getLocale(), locale == null);
      }



      public Locale getLocale() {
        return locale == null ? Util.parseLocale(JPRManagerLauncher.getAppConf().getDefaultLanguage()) : locale;
      }
    });
    form.pack();
    form.setLocationRelativeTo(getFrame());
    // show and start are queued separately and in this order, so the form is shown before checking
    // begins.
    javax.swing.SwingUtilities.invokeLater(new Runnable() {
      public void run() {
	form.show();
      }
    });
    javax.swing.SwingUtilities.invokeLater(new Runnable() {
      public void run() {
	form.start();
      }
    });
    return null;
  }

}
