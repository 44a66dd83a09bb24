/*
 * Checks the translation suggestions from the internal term database, and auto-complete. Most
 * tests use the frame's current translator: translator() waits until its background load finishes.
 * They then search it, run a Translation thread, drive TranslateAction over a bundle column, or
 * ask AutoCompleteManager for candidates. One test builds its own database to check that repeated
 * init calls and unload leave each term loaded once.
 */
package draderel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Locale;

import javax.swing.SwingUtilities;

import org.junit.Test;

import draderel.actions.TranslateAction;
import draderel.model.AutoCompleteManager;
import draderel.model.trans.InternalTranslationDb;
import draderel.model.trans.LocaleValuePair;
import draderel.model.trans.Translation;
import draderel.model.trans.TranslationListener;
import draderel.model.trans.TranslationUtils;
import draderel.model.trans.Translator;
import draderel.view.DradeRelFrame;

/** Translation suggestions from the bundled term database, and auto-complete. */
public class TranslationTest {
  private static final Locale DE = new Locale("de");
  private static final Locale EN = new Locale("en");

  /**
   * Polls up to 100 times at 100 ms, about ten seconds; the cast relies on the frame's translator
   * being the internal database.
   */
  private static Translator translator() throws Exception {
    InternalTranslationDb t = (InternalTranslationDb) AppFixture.frame().getCurrentTranslator();
    // The launcher started loading it in the background.
    for (int i = 0; i < 100 && !t.isInited(); i++)
      Thread.sleep(100);
    return t;
  }

  @Test
  public void searchFindsTheTargetValueWithTheHintsCase() throws Exception {
    Translator t = translator();
    // search takes the target locale and known values in other locales, and returns the matching
    // target values; the first one is checked.
    assertEquals("Speichern", t.search(DE, new LocaleValuePair[] { new LocaleValuePair(EN, "Save") })[0]);
    // An all upper-case hint gives an all upper-case result, and de_CH is served by the de terms.
    assertEquals("SPEICHERN", t.search(new Locale("de", "CH"), new LocaleValuePair[] { new LocaleValuePair(EN, "SAVE") })[0]);
    // An en_US hint matches the English terms.
    assertEquals("Datei:", t.search(DE, new LocaleValuePair[] { new LocaleValuePair(new Locale("en", "US"), "File:") })[0]);
    // An unknown phrase gives an empty array, not null.
    assertEquals(0, t.search(DE, new LocaleValuePair[] { new LocaleValuePair(EN, "Nothing like this") }).length);
    assertTrue(TranslationUtils.compatible(new Locale("de", "CH"), DE));
    assertFalse(TranslationUtils.compatible(DE, new Locale("fr")));
  }

  @Test
  public void cancelledTranslationTellsItsListeners() throws Exception {
    // One slot, written by whichever listener method the translation calls.
    final String[] heard = new String[1];
    Translation tr = translator().createTranslation(DE, new LocaleValuePair[] { new LocaleValuePair(EN, "Save") });
    tr.addTranslationListener(new TranslationListener() {
      public void translationFinished(Translation t) {
        heard[0] = "finished";
      }

      public void translationCanceled(Translation t) {
        heard[0] = "canceled";
      }
    });
    // Cancelled before it starts, the run ends by calling translationCanceled; join waits for
    // that, so heard is set by the time it is read.
    tr.cancel();
    tr.start();
    tr.join();
    assertEquals("canceled", heard[0]);
    assertTrue(tr.isFinished());
  }

  /**
   * The timeout fails the test if init deadlocks, instead of hanging the run.
   */
  @Test(timeout = 30000)
  public void databaseWaitedForOrLoadedAgainHoldsEachTermOnce() throws Exception {
    InternalTranslationDb db = new InternalTranslationDb();
    InternalTranslationDb.Progress none = new InternalTranslationDb.Progress() {
      public void progress(double d) {
      }
    };
    // init with a progress callback starts the load, and the plain init below waits for it.
    db.init(none);
    // init waits for the background load, which needs the lock to end.
    db.init();
    assertTrue(db.isInited());
    int terms = db.getAllValues(DE).size();
    assertTrue(terms > 0);
    // Another init must not load the terms again, as the unchanged count shows.
    db.init();
    assertEquals(terms, db.getAllValues(DE).size());
    db.init(none);
    // Even after another load and an unload, the database still reports itself inited.
    db.unload();
    assertTrue(db.isInited());
  }

  @Test
  public void translateActionFillsEmptyCellsOfTheColumn() throws Exception {
    final DradeRelFrame frame = AppFixture.frame();
    frame.setChanged(false);
    File file = AppFixture.writeBundle("translation");
    AppFixture.write(file, "greeting=Hello\nsave=Save\nopen=Open\n");
    AppFixture.write(new File(file.getParentFile(), "messages_de.properties"), "open=Aufmachen\n");
    AppFixture.open(file);
    // Built directly rather than through the menu, so the selection can be set before it runs.
    final TranslateAction action = new TranslateAction(frame, frame.getCurrentTranslator());
    // the de column, every row
    action.setSelection(null, new int[] { 1 });
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        action.actionPerformed(null);
      }
    });
    // The translation finishes in the background, so this polls about five seconds for the de
    // value of save.
    for (int i = 0; i < 50 && frame.getModel().getValue(frame.getModel().locate("save"), DE) == null; i++)
      Thread.sleep(100);
    assertEquals("Speichern", frame.getModel().getValue(frame.getModel().locate("save"), DE));
    // A cell that already had a value keeps it, and greeting, which has no term in the database,
    // stays empty.
    assertEquals("Aufmachen", frame.getModel().getValue(frame.getModel().locate("open"), DE));
    assertNull(frame.getModel().getValue(frame.getModel().locate("greeting"), DE));
  }

  @Test
  public void autoCompleteOffersNearbyAndDatabaseWords() throws Exception {
    DradeRelFrame frame = AppFixture.frame();
    frame.setChanged(false);
    File file = AppFixture.writeBundle("autocomplete");
    // Words from the values, such as application, and key parts, such as first in c.first, become
    // candidates; the empty b is the row completed in.
    AppFixture.write(file, "a=Welcome to the application\nb=\nc.first=x\n");
    AppFixture.open(file);
    translator();
    // The launcher hands the database's words to auto-complete once they have loaded.
    AutoCompleteManager acm = frame.getAutoComplete();
    int b = frame.getModel().locate("b");
    // Polls about three seconds until the German database words reach auto-complete.
    for (int i = 0; i < 30 && acm.getBestCandidate("speic", DE, frame.getModel(), b) == null; i++)
      Thread.sleep(100);
    assertEquals("application", acm.getBestCandidate("appl", EN, frame.getModel(), b));
    assertEquals("speichern", acm.getBestCandidate("speic", DE, frame.getModel(), b));
    // Key word completion splits keys at the '.' separator passed in.
    assertEquals("first", acm.getKeyWordBestCandidate("fi", b, frame.getModel(), '.'));
    // While disabled the manager offers no candidate; the finally block enables it again for later
    // tests.
    acm.setEnabled(false);
    try {
      assertNull(acm.getBestCandidate("appl", EN, frame.getModel(), b));
    } finally {
      acm.setEnabled(true);
    }
  }
}
