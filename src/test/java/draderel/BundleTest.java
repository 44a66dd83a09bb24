/*
 * Exercises whole-bundle jobs on a fresh properties bundle that AppFixture writes before each
 * test: reading and saving with escapes, comments and wrapped lines, adding a locale, sorting,
 * merging, find and replace, and filtering. Some tests build a ResourceModel straight from the
 * files with model(). Others go through the frame from AppFixture, which open marks unchanged so
 * that isChanged reflects only the current test. Swing components are created and driven inside
 * SwingUtilities.invokeAndWait. Results are checked against the model, the visible tables, or the
 * saved bytes read back as ISO-8859-1 text.
 */
package draderel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Before;
import org.junit.Test;

import draderel.model.Filter;
import draderel.model.ResourceModel;
import draderel.view.DradeRelFrame;
import draderel.view.FindData;
import draderel.view.MergeForm;
import draderel.view.NewLocaleForm;
import draderel.view.SortForm;

/** Jobs on whole bundles: read and save, new locale, sort, merge, find, filter. */
public class BundleTest {
  /**
   * The German locale, whose messages_de.properties sits next to the base file; most
   * locale-specific values and descriptions below are read through it.
   */
  private static final Locale DE = new Locale("de");
  private static final Locale FR = new Locale("fr");
  private DradeRelFrame frame;
  private File file;

  /**
   * Runs before each test, so every test starts from a newly written bundle and a frame whose
   * changed flag is cleared.
   */
  @Before
  public void open() throws Exception {
    frame = AppFixture.frame();
    frame.setChanged(false);
    // Sibling locale files are looked up in the directory of this file, as
    // messages_<locale>.properties.
    file = AppFixture.writeBundle("bundle");
  }

  private static String read(File f) throws Exception {
    return new String(Files.readAllBytes(f.toPath()), "ISO-8859-1");
  }

  /**
   * The ResourceModel constructor takes the base path without its extension; for example,
   * dir/messages.properties becomes dir/messages.
   */
  private static ResourceModel model(File f) throws Exception {
    String base = f.getAbsolutePath();
    return new ResourceModel(base.substring(0, base.length() - ".properties".length()), "ISO-8859-1", true,
        Collections.EMPTY_LIST);
  }

  /**
   * Checks that reading joins continuation lines ("multi" reads as "one two") and decodes escapes,
   * and that a save keeps comments and escapes special characters in a form the model can read
   * back unchanged.
   */
  @Test
  public void readAndSaveKeepEscapesCommentsAndMultiLineValues() throws Exception {
    ResourceModel m = model(file);
    assertEquals("one two", m.getValue(m.locate("multi")));
    assertEquals("caf\u00e9 a=b", m.getValue(m.locate("special")));
    // Row 0 of the model is a description (comment) row rather than a key.
    assertTrue(m.isDescriptionKey(0));
    assertEquals("Begruessung", m.getDescription(m.locate("greeting"), DE).trim());
    m.setValue(m.locate("special"), "caf\u00e9 a=b\nline2");
    m.setValue(m.locate("multi"), DE, "\u00fcber");
    m.save(false);
    String text = read(file);
    assertTrue(text, text.contains("# Greeting of the start page"));
    // Either hex case is accepted for the é escape; the '=' inside the value must be written as \=
    // and the line break as \n.
    assertTrue(text, text.contains("caf\\u00E9 a\\=b\\nline2") || text.contains("caf\\u00e9 a\\=b\\nline2"));
    ResourceModel again = model(file);
    assertEquals("caf\u00e9 a=b\nline2", again.getValue(again.locate("special")));
    assertEquals("\u00fcber", again.getValue(again.locate("multi"), DE));
    assertEquals("Begruessung", again.getDescription(again.locate("greeting"), DE).trim());
  }

  @Test
  public void wrappedValuesReadBackWhateverTheLimit() throws Exception {
    // no escape split, no blank at the start of a piece, line breaks kept as one value
    String[] keys = { "greeting", "bye", "multi", "special" };
    String[] values = { "abcdefghijklmnopqrstuvwxyz0:tail of the value \u00e9\u20ac a\\b=c",
        "\u00e9 x \u00fc y \u20ac z \u00e9 w", "a \u00e9 leading",
        "Gr\u00f6\u00dfe: 5 \u20ac = 10 \\ 2\nZeile 2: \u00e9=\u00e9" };
    // Tries every line limit from 2 to 60. Each pass reloads from the file that the previous pass
    // saved, so a wrap that damages a value would also carry into the next pass.
    for (int max = 2; max <= 60; max++) {
      ResourceModel m = model(file);
      m.setMaxCharsPerLine(max);
      for (int k = 0; k < keys.length; k++)
        m.setValue(m.locate(keys[k]), values[k]);
      m.save(true);
      // java.util.Properties reads the same text independently, so output that only ResourceModel
      // could parse still fails. Properties drops leading blanks on continuation lines, which is
      // why a piece must not start with a blank.
      java.util.Properties p = new java.util.Properties();
      p.load(new java.io.StringReader(read(file)));
      ResourceModel again = model(file);
      for (int k = 0; k < keys.length; k++) {
        assertEquals("limit " + max, values[k], p.getProperty(keys[k]));
        assertEquals("limit " + max, values[k], again.getValue(again.locate(keys[k])));
      }
    }
  }

  /**
   * A comment followed by a whitespace-only line still belongs to the next key. Afterwards a
   * failing write must surface as an IOException from save.
   */
  @Test
  public void blankLineKeepsTheDescriptionAndAWriteErrorFailsTheSave() throws Exception {
    File de = new File(file.getParentFile(), "messages_de.properties");
    AppFixture.write(de, "# Abschied\n   \nbye=Auf Wiedersehen\n");
    ResourceModel m = model(file);
    assertEquals("Abschied", m.getDescription(m.locate("bye"), DE).trim());
    // a disk that is full
    de.delete();
    // Writes to /dev/full fail with no space left. The test therefore needs a system that has that
    // device and supports symbolic links.
    Files.createSymbolicLink(de.toPath(), new File("/dev/full").toPath());
    try {
      m.setValue(m.locate("bye"), DE, "Tschuess");
      m.save(false);
      fail("saved to a full disk");
    } catch (IOException e) {
      // The exception message is expected to be the absolute path of the file that could not be
      // written.
      assertEquals(de.getAbsolutePath(), e.getMessage());
    } finally {
      // Removes the link in every case so that it does not outlive the test.
      de.delete();
    }
  }

  /**
   * Adding "es" through the frame adds a table column and, on save, a new messages_es.properties.
   */
  @Test
  public void newLocaleGetsAColumnAndAFile() throws Exception {
    AppFixture.open(file);
    frame.addLocale(new Locale("es"));
    AppFixture.idle();
    assertTrue(frame.getModel().getLocales().contains(new Locale("es")));
    // Four columns are the default column plus one for each of de, fr and es.
    assertEquals(4, frame.getCurrentView().resTb.getColumnCount());
    frame.save();
    assertTrue(new File(file.getParentFile(), "messages_es.properties").exists());
  }

  /**
   * Selecting a locale that carries a script fills the form's first text field with a file suffix
   * that contains only language and region.
   */
  @Test
  public void newLocaleFormTakesAListedLocaleWithAScriptAsAFileName() throws Exception {
    final NewLocaleForm[] form = new NewLocaleForm[1];
    // The form is built and changed on the event dispatch thread, as Swing requires.
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        form[0] = new NewLocaleForm(frame);
        ((JComboBox) AppFixture.all(form[0], JComboBox.class).get(0)).setSelectedItem(
            new Locale.Builder().setLanguage("sr").setRegion("BA").setScript("Latn").build());
      }
    });
    assertEquals("sr_BA", ((JTextComponent) AppFixture.all(form[0], JTextComponent.class).get(0)).getText());
    form[0].dispose();
  }

  /**
   * In the merge form, clicking a cell of the imported bundle shows that column's description in
   * the first text pane.
   */
  @Test
  public void mergeFormShowsTheDescriptionOfTheClickedColumn() throws Exception {
    AppFixture.open(file);
    // Relative to the working directory, so the merge source sits outside the opened bundle's
    // directory.
    File other = new File("bundle-described");
    other.mkdirs();
    AppFixture.write(new File(other, "messages.properties"), "# about new\nnewkey=New\n");
    AppFixture.write(new File(other, "messages_de.properties"), "# neu\nnewkey=Neu\n");
    final ResourceModel from = model(new File(other, "messages.properties"));
    final MergeForm[] form = new MergeForm[1];
    final String[] shown = new String[2];
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        form[0] = new MergeForm(frame, from);
        JTable table = (JTable) AppFixture.all(form[0], JTable.class).get(0);
        JTextPane description = (JTextPane) AppFixture.all(form[0], JTextPane.class).get(0);
        // Column 1 maps to the default file and column 2 to the de file. The expected texts
        // differ: the default comment still carries its '#', while the de one does not.
        table.changeSelection(0, 1, false, false);
        shown[0] = description.getText();
        table.changeSelection(0, 2, false, false);
        shown[1] = description.getText();
        form[0].dispose();
      }
    });
    assertEquals("# about new", shown[0].trim());
    assertEquals("neu", shown[1].trim());
  }

  /**
   * The sort must move each key together with its comment, and it must rewrite the locale files in
   * the new order too.
   */
  @Test
  public void sortOrdersKeysWithTheirCommentsAndBlankLinesInEveryFile() throws Exception {
    AppFixture.write(file, "# about b\nb.x=2\na.y=1\n# about a\na.a=0\n");
    File de = new File(file.getParentFile(), "messages_de.properties");
    AppFixture.write(de, "b.x=zwei\na.y=eins\n");
    // An empty fr file makes fr a locale with no entries.
    AppFixture.write(new File(file.getParentFile(), "messages_fr.properties"), "");
    AppFixture.open(file);
    AppFixture.perform("action.sort");
    // The sort action first asks a question; it is answered with "Don't Save" before the SortForm
    // is waited for.
    AppFixture.answer("Don't Save");
    SortForm form = (SortForm) AppFixture.waitFor(SortForm.class);
    // Types 1 into the form's first text field.
    AppFixture.type(form, 0, "1");
    AppFixture.click(form, AppFixture.text("form.ok"));
    // Polls for at most 50 × 100 ms, about 5 s, until the frame reports a change. Without this
    // wait the save below could run before the sort has been applied.
    for (int i = 0; i < 50 && !frame.isChanged(); i++)
      Thread.sleep(100);
    AppFixture.idle();
    frame.save();
    // Expected exact output: keys are written as "key = value", each comment stays above its key,
    // and a blank line separates the a keys from the b key.
    assertEquals("# about a\na.a = 0\na.y = 1\n\n# about b\nb.x = 2\n", read(file));
    // the locale files are saved in the sorted order too
    String saved = read(de);
    assertTrue(saved, saved.indexOf("a.y") < saved.indexOf("b.x"));
  }

  /**
   * Runs the four merge steps that the frame offers, one at a time: add new keys, remove deleted
   * keys, add locales, copy changed values. Keys are located again after each step because row
   * indexes shift.
   */
  @Test
  public void mergeAppliesNewDeletedLocalesAndChangedValues() throws Exception {
    AppFixture.open(file);
    File other = new File("bundle-other");
    other.mkdirs();
    AppFixture.write(new File(other, "messages.properties"), "greeting=Hi\nbye=Good bye\nnewkey=New\n");
    AppFixture.write(new File(other, "messages_de.properties"), "greeting=Servus\n");
    AppFixture.write(new File(other, "messages_it.properties"), "greeting=Ciao\n");
    ResourceModel from = model(new File(other, "messages.properties"));
    ResourceModel to = frame.getModel();

    // The single new entry is "newkey"; the returned Integers are row indexes in from, which is
    // why from is passed along with them.
    List added = to.compareReturnNewEntries(from);
    assertEquals(1, added.size());
    frame.mergeAddIndexes(toArray(added), from, false);
    assertEquals("New", to.getValue(to.locate("newkey")));

    List deleted = to.compareReturnDeletedEntries(from);
    // The deleted list holds row indexes of to as Integers.
    assertTrue(deleted.contains(new Integer(to.locate("multi"))));
    frame.mergeRemoveIndexes(new int[] { to.locate("multi") }, false);
    assertEquals(-1, to.locate("multi"));

    // Adding "it" copies its values from the source bundle.
    frame.mergeAddLocales(Collections.singletonList(new Locale("it")), from);
    assertEquals("Ciao", to.getValue(to.locate("greeting"), new Locale("it")));

    // Copies the de value of greeting from the source, replacing "Hallo" with "Servus".
    frame.mergeChangeValues(new int[] { to.locate("greeting") }, from, DE);
    assertEquals("Servus", to.getValue(to.locate("greeting"), DE));
    assertTrue(frame.isChanged());
    AppFixture.idle();
  }

  /**
   * Unboxes a List of Integer into an int array for the frame's merge methods; any other element
   * type throws ClassCastException.
   */
  private static int[] toArray(List list) {
    int[] a = new int[list.size()];
    for (int i = 0; i < a.length; i++)
      a[i] = ((Integer) list.get(i)).intValue();
    return a;
  }

  /**
   * Find searches comments as well as values. Matching ignores case unless match case is set.
   * Replace writes into the cell editor that find opened, and stopCellEditing then commits it to
   * the model.
   */
  @Test
  public void findReplaceTextAndRegularExpressions() throws Exception {
    AppFixture.open(file);
    final FindData fd = new FindData();
    fd.setFindStr("START");
    final boolean[] found = new boolean[3];
    final String[] comment = new String[1];
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        // Both tables start unselected, so each find is not shaped by where an earlier selection
        // was left.
        frame.getCurrentView().resTb.clearSelection();
        frame.getCurrentView().keysTb.clearSelection();
        // a comment row has its own editor
        frame.find(fd);
        // "START" is found case-insensitively in the greeting comment and replaced with "home".
        frame.replace("home");
        // Commits the editor's text; without it, the replacement would stay in the open editor and
        // never reach the table.
        frame.getCurrentView().keysTb.getCellEditor().stopCellEditing();
        comment[0] = (String) frame.getCurrentView().keysTb.getValueAt(0, 0);
        fd.setFindStr("WIEDER");
        frame.getCurrentView().keysTb.clearSelection();
        found[0] = frame.find(fd);
        // the value's editor sits in a viewport
        frame.replace("wieder");
        frame.getCurrentView().resTb.getCellEditor().stopCellEditing();
        // After the replace, the bundle no longer holds "WIEDER" in any case-exact form, so
        // found[1] is expected false.
        fd.setMatchCase(true);
        frame.getCurrentView().resTb.clearSelection();
        found[1] = frame.find(fd);
        fd.setMatchCase(false);
        fd.setRegExpr(true);
        fd.setFindStr("b[oO]n.our");
        frame.getCurrentView().resTb.clearSelection();
        found[2] = frame.find(fd);
        // Leaves no editor open for later tests that share the frame.
        frame.cancelEditing();
      }
    });
    assertEquals("# Greeting of the home page", comment[0]);
    assertTrue(found[0]);
    assertEquals("Auf wiedersehen", frame.getModel().getValue(frame.getModel().locate("bye"), DE));
    assertFalse(found[1]);
    assertTrue(found[2]);
  }

  /**
   * The Filter arguments are name, pattern, only-empty-cells and negate. The row count of the
   * value table shows which keys pass.
   */
  @Test
  public void filterShowsMatchingRowsOnlyEmptyAndNegated() throws Exception {
    AppFixture.open(file);
    // greeting and bye pass, giving 2 rows.
    frame.setFilter(new Filter("f", Pattern.compile("greeting|bye"), false, false));
    assertEquals(2, frame.getCurrentView().resTb.getRowCount());
    // fr is empty for bye only
    frame.setFilter(new Filter("f", Pattern.compile("greeting|bye"), true, false));
    assertEquals(1, frame.getCurrentView().resTb.getRowCount());
    assertEquals("bye", frame.getCurrentView().keysTb.getValueAt(0, 0));
    // With negate, the expected count is 3 rows.
    frame.setFilter(new Filter("f", Pattern.compile("greeting|bye|"), false, true));
    assertEquals(3, frame.getCurrentView().resTb.getRowCount());
    // A row added below the filtered rows is shown; a row removed outside them moves them up.
    frame.setFilter(new Filter("f", Pattern.compile("greeting|bye"), false, false));
    // Inserts a blank row at the position of "multi". It shows as the third row, with an empty
    // key, even though it does not match the pattern.
    frame.insertRow(frame.getModel().locate("multi"), 1);
    assertEquals(3, frame.getCurrentView().keysTb.getRowCount());
    assertEquals("", frame.getCurrentView().keysTb.getValueAt(2, 0));
    frame.setFilter(new Filter("f", Pattern.compile("greeting|special"), false, false));
    // "multi" lies outside the greeting|special rows; deleting it moves special up to row 1.
    frame.deleteRow(frame.getModel().locate("multi"), 1);
    assertEquals("special", frame.getCurrentView().keysTb.getValueAt(1, 0));
    // Clears the filter so that the shared frame shows all rows again.
    frame.unsetFilter();
  }
}
