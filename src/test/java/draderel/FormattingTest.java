/*
 * Covers line settings chosen by filter and their save and load, conversion between characters and
 * HTML entities, save and load of insert-character data, the form that manages insert-character
 * actions, and typing a character into an edited value while HTML conversion is on. The last two
 * tests work on the shared frame, a user file and the frame's HTML converter. They restore the
 * frame's actions or the converter flag and delete the file in finally blocks so that later tests
 * see the frame as before.
 */
package draderel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.JList;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Test;

import draderel.actions.InsertCharAction;
import draderel.model.DefaultLineSettings;
import draderel.model.Filter;
import draderel.model.HtmlConverterManager;
import draderel.model.InsCharData;
import draderel.model.InsCharDataManager;
import draderel.model.LineSettings;
import draderel.model.LineSettingsManager;
import draderel.view.DradeRelFrame;
import draderel.view.InsertCharActionForm;

/** Line fonts and colours, HTML conversion and insert-character data. */
public class FormattingTest {

  /**
   * The font and the blue colour are fixed and only the filter and background vary, so a loaded
   * entry can be recognised by its background.
   */
  private static DefaultLineSettings settings(String pattern, boolean emptyOnly, boolean negate, Color bg) {
    DefaultLineSettings ls = new DefaultLineSettings(new Font("Serif", Font.BOLD, 14), Color.BLUE, bg);
    ls.setFilter(new Filter("f", Pattern.compile(pattern), emptyOnly, negate));
    return ls;
  }

  /**
   * getLineSettings returns the first entry whose filter accepts the key and its values. With no
   * match it returns the default settings.
   */
  @Test
  public void lineSettingsFirstMatchNegateAndOnlyEmpty() throws Exception {
    LineSettingsManager lsm = new LineSettingsManager();
    LineSettings empty = settings("menu\\..*", true, false, Color.YELLOW);
    LineSettings menu = settings("menu\\..*", false, false, Color.GREEN);
    LineSettings notMenu = settings("menu\\..*", false, true, Color.PINK);
    lsm.setLineSettings(Arrays.asList(new LineSettings[] { empty, menu, notMenu }));
    // For "menu.file" with an empty de value, the only-empty entry matches before the plain menu
    // entry.
    assertSame(empty, lsm.getLineSettings("menu.file", new String[] { "File", "" }));
    assertSame(menu, lsm.getLineSettings("menu.file", new String[] { "File", "Datei" }));
    // "title" fails the menu pattern, so only the negated entry accepts it.
    assertSame(notMenu, lsm.getLineSettings("title", new String[] { "x" }));
    lsm.setLineSettings(Arrays.asList(new LineSettings[] { menu }));
    assertSame(lsm.getDefaultLineSettings(), lsm.getLineSettings("title", new String[] { "x" }));

    // saved as lineSettings.xml is and read back, as the next start does
    lsm.setLineSettings(Arrays.asList(new LineSettings[] { empty, notMenu }));
    lsm.setSpellMistakeBorderColor(Color.ORANGE);
    // Saving to memory and loading into a new manager must keep the order, background, font, both
    // filter flags and the spell-mistake border colour.
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    lsm.save(out);
    LineSettingsManager read = new LineSettingsManager();
    read.load(new ByteArrayInputStream(out.toByteArray()));
    assertEquals(2, read.getLineSettings().size());
    LineSettings first = (LineSettings) read.getLineSettings().get(0);
    assertEquals(Color.YELLOW, first.getBackground());
    assertEquals(new Font("Serif", Font.BOLD, 14), first.getFont());
    assertTrue(first.getFilter().isOnlyEmptyCells());
    assertTrue(((LineSettings) read.getLineSettings().get(1)).getFilter().isNegate());
    assertEquals(Color.ORANGE, read.getSpellMistakeBorderColor());
  }

  /**
   * convert turns é and è into entities but leaves an existing "&amp;" as it is. The reverse
   * decodes in one pass, so "&amp;eacute;" is not turned into é.
   */
  @Test
  public void htmlConversionBothWaysInOnePass() throws Exception {
    HtmlConverterManager hcm = new HtmlConverterManager();
    hcm.loadCharacters(getClass().getClassLoader().getResourceAsStream("draderel/model/htmlSpecialChars.xml"));
    assertEquals("caf&eacute; &amp; cr&egrave;me", hcm.convert("caf\u00e9 &amp; cr\u00e8me"));
    HtmlConverterManager.ConversionInfo info = hcm.reverseConvertFull("caf&eacute; &amp;eacute;");
    assertEquals("caf\u00e9 &amp;eacute;", info.getResult());
    // A single change point is recorded; its x value 3 is the index of é in the result "caf é …".
    assertEquals(Arrays.asList(new Point[] { new Point(3, 1) }), info.getChangePoints());
    // Keys matching a no-match pattern, here any key starting with "x.", are excluded from
    // conversion.
    hcm.setNoMatchPatterns(new Pattern[] { Pattern.compile("x\\..*") });
    assertTrue(hcm.matchesCriteria("a.b"));
    assertTrue(!hcm.matchesCriteria("x.b"));
  }

  /**
   * Save and load keep the array order, the characters and the keystrokes, including a null
   * keystroke.
   */
  @Test
  public void insCharDataKeepsOrderAndKeyStrokes() throws Exception {
    InsCharDataManager icm = new InsCharDataManager();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    icm.saveData(out, new InsCharData[] { new InsCharData("\u00e9", KeyStroke.getKeyStroke("control shift E")),
        new InsCharData("\u00df", null) });
    InsCharData[] read = icm.loadData(new ByteArrayInputStream(out.toByteArray()));
    assertEquals("\u00e9", read[0].getChars());
    assertEquals(KeyStroke.getKeyStroke("control shift E"), read[0].getKeyStroke());
    assertNull(read[1].getKeyStroke());
  }

  /**
   * Finds the add button by its localized tooltip and fails the test when no button carries it.
   */
  private static javax.swing.AbstractButton addButton(InsertCharActionForm form) {
    List buttons = AppFixture.all(form, javax.swing.AbstractButton.class);
    for (int i = 0; i < buttons.size(); i++)
      if (AppFixture.text("form.icman.add.shortDesc").equals(((javax.swing.AbstractButton) buttons.get(i)).getToolTipText()))
        return (javax.swing.AbstractButton) buttons.get(i);
    throw new AssertionError("no add button");
  }

  /**
   * After OK, the frame must hold new actions built from the form's list. Those actions must be
   * registered by id and saved to the user file, and actions for characters no longer in the list
   * must be unregistered.
   */
  @Test
  public void insertCharManagementRebuildsTheActionsAndKeepsThem() throws Exception {
    final DradeRelFrame frame = AppFixture.frame();
    final InsertCharAction[] before = frame.getInsCharActions();
    AppFixture.perform("action.insCharMng");
    final InsertCharActionForm form = (InsertCharActionForm) AppFixture.waitFor(InsertCharActionForm.class);
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        form.setStrings(Arrays.asList(new InsertCharActionForm.ICAct[] {
            new InsertCharActionForm.ICAct("\u20ac", KeyStroke.getKeyStroke("control shift E")),
            new InsertCharActionForm.ICAct("\u00e9", null) }));
        ((JList) AppFixture.all(form, JList.class).get(0)).setSelectedIndices(new int[] { 0, 1 });
      }
    });
    // both rows selected: neither moves
    AppFixture.clickTip(form, AppFixture.text("form.icman.up.shortDesc"));
    assertEquals("\u20ac", form.getICActs()[0].getChars());
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        ((JList) AppFixture.all(form, JList.class).get(0)).setSelectedIndices(new int[] { 0, 1 });
      }
    });
    // Likewise, moving both rows down must leave € first.
    AppFixture.clickTip(form, AppFixture.text("form.icman.down.shortDesc"));
    assertEquals("\u20ac", form.getICActs()[0].getChars());
    // a character already in the list cannot be added again
    AppFixture.type(form, 0, "\u00e9");
    assertFalse(addButton(form).isEnabled());
    AppFixture.type(form, 0, "\u00df");
    // The add button is enabled only for a character not yet listed. It is never clicked, so the
    // list stays at 2 entries.
    assertTrue(addButton(form).isEnabled());
    AppFixture.click(form, AppFixture.text("form.ok"));
    // Waits up to about 5 s until getInsCharActions returns a different array than before; this is
    // a reference comparison.
    for (int i = 0; i < 50 && frame.getInsCharActions() == before; i++)
      Thread.sleep(100);
    try {
      assertEquals("\u20ac", frame.getInsCharActions()[0].getChar());
      assertEquals(2, frame.getInsCharActions().length);
      assertSame(frame.getInsCharActions()[0], frame.getAction(frame.getInsCharActions()[0].getId()));
      java.io.FileInputStream in = new java.io.FileInputStream(JPRManagerLauncher.USERSINSCHAR_XML);
      InsCharData[] saved = new InsCharDataManager().loadData(in);
      in.close();
      assertEquals(KeyStroke.getKeyStroke("control shift E"), saved[0].getKeyStroke());
      // the removed characters lost their actions
      assertNull(frame.getAction(before[1].getId()));
    } finally {
      // Deletes the saved user file and restores the original actions on the event dispatch
      // thread, so that other tests see the frame's actions as they were before.
      new java.io.File(JPRManagerLauncher.USERSINSCHAR_XML).delete();
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          frame.setInsCharActions(before);
        }
      });
    }
  }

  /**
   * While a value cell is being edited, the insert-character actions must be enabled and must
   * insert at the caret. On commit, the HTML converter stores the inserted é as &eacute;.
   */
  @Test
  public void editedValueIsConvertedAndInsertCharButtonsWorkWhileEditing() throws Exception {
    final DradeRelFrame frame = AppFixture.frame();
    frame.setChanged(false);
    AppFixture.open(AppFixture.writeBundle("formatting"));
    frame.getHtmlConverter().setEnabled(true);
    final int row = frame.getCurrentView().tableModel.getIndexForModelRow(frame.getModel().locate("bye"));
    final InsertCharAction[] ics = frame.getInsCharActions();
    assertTrue(ics.length > 0);
    try {
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          frame.getCurrentView().resTb.changeSelection(row, 0, false, false);
          frame.getCurrentView().resTb.editCellAt(row, 0);
        }
      });
      AppFixture.idle();
      assertTrue(ics[0].isEnabled());
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          // The value editor is a text component wrapped in a JViewport, so the text component is
          // reached through getView.
          JTextComponent editor = (JTextComponent) ((JViewport) frame.getCurrentView().resTb.getEditorComponent()).getView();
          editor.setText("caf");
          // The caret sits at the end of "caf", so the inserted character is appended there.
          editor.setCaretPosition(3);
          ics[0].actionPerformed(null);
          frame.getCurrentView().resTb.getCellEditor().stopCellEditing();
        }
      });
      AppFixture.idle();
      assertEquals("caf&eacute;", frame.getModel().getValue(frame.getModel().locate("bye")));
    } finally {
      // Switches conversion off again because the frame is shared with the other tests.
      frame.getHtmlConverter().setEnabled(false);
    }
  }
}
