/*
 * Drives the preferences form. The general pane's settings are set on the event thread and
 * confirmed with OK. They are then checked in the shared AppConf, in the frame's auto-complete,
 * and in the text written when the open bundle is saved. The finally block puts the settings back,
 * because AppFixture's frame and configuration carry over to later tests. The second test sends a
 * Delete key stroke to the pattern lists of two preference panes.
 */
package draderel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.regex.Pattern;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.Test;

import draderel.view.DradeRelFrame;
import draderel.view.prefs.ConfiguratorForm;
import draderel.view.prefs.GeneralConfPane;
import draderel.view.prefs.HtmlConversionConfPane;
import draderel.view.prefs.SpellCheckerConfPane;

/** Preferences: the general settings reach the open bundle, the switches and AppConf; pattern lists. */
public class PreferencesTest {

  @Test
  public void generalSettingsTakeEffect() throws Exception {
    final DradeRelFrame frame = AppFixture.frame();
    frame.setChanged(false);
    // Writes a bundle file and opens it, so the save below writes to this file.
    File file = AppFixture.writeBundle("prefs");
    AppFixture.open(file);
    AppFixture.perform("action.preferences");
    ConfiguratorForm form = (ConfiguratorForm) AppFixture.waitFor(ConfiguratorForm.class);
    final GeneralConfPane general = (GeneralConfPane) AppFixture.all(form, GeneralConfPane.class).get(0);
    // The pane setters change Swing components, so they run on the event thread.
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        general.setMaxCharsPerLine(20);
        general.setEscapeChars(false);
        general.setEnableAutocompletion(false);
        general.setCharset("UTF-8");
      }
    });
    AppFixture.click(form, AppFixture.text("form.ok"));
    // Applying the settings may finish after the click returns, so this waits up to about five
    // seconds for auto-complete to switch off.
    for (int i = 0; i < 50 && frame.getAutoComplete().isEnabled(); i++)
      Thread.sleep(100);
    try {
      assertFalse(frame.getAutoComplete().isEnabled());
      assertEquals(20, JPRManagerLauncher.getAppConf().getMaxCharsPerLine());
      assertEquals("UTF-8", JPRManagerLauncher.getAppConf().getEncoding());
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          // The value mixes non-ASCII letters with text long enough to break the 20-character
          // limit set above.
          frame.changeValue(frame.getModel().locate("bye"), null, "\u00e9t\u00e9 and a long value to wrap over lines");
        }
      });
      frame.save();
      String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
      // With escaping off and UTF-8 encoding the letters are written as they are, and the
      // 20-character limit splits the line mid-word with a backslash-newline continuation.
      assertTrue(text, text.contains("bye = \u00e9t\u00e9 and a lon\\\ng value"));
    } finally {
      // Restores the values the other tests depend on: no line limit, escaping on, ISO-8859-1
      // encoding and auto-complete enabled.
      JPRManagerLauncher.getAppConf().setMaxCharsPerLine(0);
      JPRManagerLauncher.getAppConf().setEscapeChars(true);
      JPRManagerLauncher.getAppConf().setProperty("encoding", "ISO-8859-1");
      frame.getAutoComplete().setEnabled(true);
    }
  }

  @Test
  public void deleteKeyRemovesTheSelectedPatterns() throws Exception {
    final DradeRelFrame frame = AppFixture.frame();
    // One slot per pane for the list size left after Delete; the slots are filled on the event
    // thread and read once invokeAndWait returns.
    final int[] left = new int[2];
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        // Both panes are built directly rather than through the preferences form; each one's first
        // JList is its pattern list.
        JComponent[] panes = { new HtmlConversionConfPane(frame), new SpellCheckerConfPane(frame) };
        for (int i = 0; i < panes.length; i++) {
          JList list = (JList) AppFixture.all(panes[i], JList.class).get(0);
          ((DefaultListModel) list.getModel()).addElement(Pattern.compile("menu\\..*"));
          list.setSelectedIndex(0);
          // the Delete key, as the list's key binding hands it on
          KeyStroke delete = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
          // Looks up the action bound to Delete in the list's input map and runs it as the key
          // binding would, without a real key event reaching any window.
          SwingUtilities.notifyAction(list.getActionMap().get(list.getInputMap().get(delete)), delete,
              new KeyEvent(list, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED), list, 0);
          left[i] = list.getModel().getSize();
        }
      }
    });
    // Each list had one selected pattern, so both must now be empty.
    assertEquals(0, left[0]);
    assertEquals(0, left[1]);
  }
}
