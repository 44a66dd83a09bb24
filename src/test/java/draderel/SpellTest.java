/*
 * Exercises SpellCheckManager: building a dictionary index from a word list, checking words and
 * suggesting replacements, per-locale and general ignore lists, and the key patterns that decide
 * which entries are checked. It also covers saving and loading each of these. Each indexing step
 * is followed by setup for the same locale before any word is checked. The form tests go through
 * the frame's spell checker and the preferences pane, which share state with the other tests
 * through AppFixture. A spell check run over a filtered bundle shows that a change lands on the
 * right model row.
 */
package draderel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

import org.junit.Test;

import draderel.actions.SpellCheckAction;
import draderel.model.Filter;
import draderel.model.SpellCheckManager;
import draderel.view.DradeRelFrame;
import draderel.view.SpellCheckForm;
import draderel.view.prefs.ConfiguratorForm;
import draderel.view.prefs.SpellCheckerConfPane;

/** The spell checker: indexing a word list, checking, suggestions, ignore lists and criteria. */
public class SpellTest {
  private static final Locale DE = new Locale("de");
  private static final Locale DE_CH = new Locale("de", "CH");
  /**
   * Six lowercase words, one with a non-ASCII letter, fed to the indexer as UTF-8.
   */
  private static final String WORDS = "haus\nhaustier\nbaum\nstrasse\nfenster\nschl\u00fcssel\n";

  private static void index(SpellCheckManager scm, Locale locale) throws Exception {
    // A single stream is indexed with its charset, then setup readies checking for that locale;
    // both steps come before isGood and suggestSimilar.
    scm.indexDictionary(locale, new InputStream[] { new ByteArrayInputStream(WORDS.getBytes("UTF-8")) }, "UTF-8");
    scm.setup(locale);
  }

  @Test
  public void indexedWordsAreGoodAndMistakesGetSuggestions() throws Exception {
    SpellCheckManager scm = AppFixture.frame().getSpellChecker();
    index(scm, DE);
    assertTrue(scm.isIndexed(DE));
    // A capitalised word is good when its lower-case form was indexed.
    assertTrue(scm.isGood("Schl\u00fcssel", DE));
    assertFalse(scm.isGood("Fentser", DE));
    // "fentser" is "fenster" with two letters swapped, close enough to be among at most five
    // suggestions.
    assertTrue(Arrays.asList(scm.suggestSimilar("fentser", DE, 5)).contains("fenster"));
    // short words, numbers and all upper case are not checked; de_CH falls back to de
    assertTrue(scm.isGood("Hx", DE));
    assertTrue(scm.isGood("ABCDEF", DE));
    assertFalse(scm.isGood("Fentser", DE_CH));
    // a restart finds the index again, de_CH with its country
    index(scm, DE_CH);
    // A new manager, as after a restart, lists de_CH among the dictionaries it finds.
    assertTrue(Arrays.asList(new SpellCheckManager().getAvailableDictionaries()).contains(DE_CH));
    scm.unindexDictionary(DE_CH);
    // Removing the de_CH index leaves the de index in place.
    assertFalse(scm.isIndexed(DE_CH));
    assertTrue(scm.isIndexed(DE));
  }

  @Test
  public void preferencesIndexAWordListAndListIt() throws Exception {
    java.io.File words = new java.io.File("words-fr.txt");
    AppFixture.write(words, "maison\nfen\u00eatre\n");
    AppFixture.perform("action.preferences");
    ConfiguratorForm form = (ConfiguratorForm) AppFixture.waitFor(ConfiguratorForm.class);
    SpellCheckerConfPane pane = (SpellCheckerConfPane) AppFixture.all(form, SpellCheckerConfPane.class).get(0);
    // indexWords returns the indexing thread; joining for up to 20 seconds and checking that it
    // ended ensures the table is read only after indexing finishes.
    Thread indexer = pane.indexWords(new Locale("fr"), "ISO-8859-1", words.getAbsolutePath());
    indexer.join(20000);
    assertFalse(indexer.isAlive());
    // Lets the event thread process the updates the indexer queued before the dictionary table is
    // read.
    AppFixture.idle();
    javax.swing.table.TableModel dictios = ((javax.swing.JTable) AppFixture.all(pane, javax.swing.JTable.class).get(0)).getModel();
    boolean listed = false;
    for (int i = 0; i < dictios.getRowCount(); i++)
      listed |= new Locale("fr").equals(dictios.getValueAt(i, 0));
    assertTrue(listed);
    assertTrue(AppFixture.frame().getSpellChecker().isGood("Fen\u00eatre", new Locale("fr")));
    AppFixture.click(form, AppFixture.text("form.cancel"));
  }

  @Test
  public void ignoreListsAndCriteria() throws Exception {
    SpellCheckManager scm = new SpellCheckManager();
    // A word ignored with a locale is skipped only for that locale, one ignored without a locale
    // for every locale; matching ignores case, as the lower- and upper-case lookups show.
    scm.ignoreWord("Fentser", DE);
    scm.ignoreWord("Xyzzy");
    assertTrue(scm.shouldIgnore("fentser", DE));
    assertFalse(scm.shouldIgnore("fentser", new Locale("fr")));
    assertTrue(scm.shouldIgnore("XYZZY", new Locale("fr")));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    scm.saveWordsToIgnore(out);
    SpellCheckManager read = new SpellCheckManager();
    // The ignore lists, including their locale scope, survive a save to bytes and a load into a
    // new manager.
    read.loadWordsToIgnore(new ByteArrayInputStream(out.toByteArray()));
    assertTrue(read.shouldIgnore("fentser", DE));
    assertFalse(read.shouldIgnore("fentser", new Locale("fr")));

    scm.setMatchPatterns(new Pattern[] { Pattern.compile("menu\\..*") });
    scm.setNoMatchPatterns(new Pattern[] { Pattern.compile(".*\\.accel") });
    scm.setEnabled(true);
    // A key is checked when it matches a match pattern and no no-match pattern: menu.file passes,
    // menu.file.accel is excluded, and title matches nothing.
    assertTrue(scm.matchesCriteria("menu.file"));
    assertFalse(scm.matchesCriteria("menu.file.accel"));
    assertFalse(scm.matchesCriteria("title"));
    out = new ByteArrayOutputStream();
    // save and load carry the enabled flag and the patterns.
    scm.save(out);
    read.load(new ByteArrayInputStream(out.toByteArray()));
    assertTrue(read.isEnabled());
    assertEquals("menu\\..*", read.getMatchPatterns()[0].pattern());
  }

  @Test
  public void spellCheckChangesTheRightRowWithAFilterSet() throws Exception {
    final DradeRelFrame frame = AppFixture.frame();
    frame.setChanged(false);
    java.io.File file = AppFixture.writeBundle("spell");
    // The German file has the mistake in b, followed by a word the index does not know; row a is
    // correct.
    AppFixture.write(new java.io.File(file.getParentFile(), "messages_de.properties"), "a=Haus\nb=Fentser Blubb\n");
    AppFixture.write(file, "a=House\nb=Window\n");
    AppFixture.open(file);
    index(frame.getSpellChecker(), DE);
    // With the filter showing only b, view row 0 is model row 1, which is where the change must
    // go.
    frame.setFilter(new Filter("b", Pattern.compile("b"), false, false));
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        // Selects the first visible row in column 1 as the cell where the check starts.
        frame.getCurrentView().resTb.changeSelection(0, 1, false, false);
      }
    });
    AppFixture.perform(SpellCheckAction.ID);
    SpellCheckForm form = (SpellCheckForm) AppFixture.waitFor(SpellCheckForm.class);
    javax.swing.text.JTextComponent text = (javax.swing.text.JTextComponent) AppFixture.all(form, javax.swing.text.JTextComponent.class).get(0);
    // The form walks to the first mistake once it is shown.
    for (int i = 0; i < 50 && !text.getText().contains("Fentser"); i++)
      Thread.sleep(100);
    // Types the correction into the form, and the change button then replaces the wrong word with
    // it.
    AppFixture.type(form, 1, "Fenster");
    AppFixture.click(form, AppFixture.text("form.spellCheck.changeBt"));
    for (int i = 0; i < 50 && !text.getText().contains("Blubb"); i++)
      Thread.sleep(100);
    // the walk ends after this choice, which is kept
    new java.io.File("wordsToIgnore.xml").delete();
    List ignore = ((gui.PullDownButton) AppFixture.find(form, AppFixture.text("form.spellCheck.ignoreBt"))).getActionList();
    // Finds the action that ignores a word for the current language by its label in the
    // pull-down's list and performs it on "Blubb".
    for (int i = 0; i < ignore.size(); i++)
      if (AppFixture.text("form.spellCheck.ignoreLanguage").equals(((javax.swing.Action) ignore.get(i)).getValue(javax.swing.Action.NAME)))
        AppFixture.perform((javax.swing.Action) ignore.get(i));
    AppFixture.answer("Ok");
    // Model row 1 gets the correction while row 0 is left untouched.
    assertEquals("Fenster Blubb", frame.getModel().getValue(1, DE));
    assertEquals("Haus", frame.getModel().getValue(0, DE));
    frame.unsetFilter();
    SpellCheckManager read = new SpellCheckManager();
    InputStream in = new java.io.FileInputStream("wordsToIgnore.xml");
    try {
      read.loadWordsToIgnore(in);
    } finally {
      in.close();
    }
    assertTrue(read.shouldIgnore("blubb", DE));
  }
}
