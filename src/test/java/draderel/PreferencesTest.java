package draderel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.Test;

import draderel.view.DradeRelFrame;
import draderel.view.prefs.ConfiguratorForm;
import draderel.view.prefs.GeneralConfPane;

/** Preferences > General: the settings reach the open bundle, the switches and AppConf. */
public class PreferencesTest {

  @Test
  public void generalSettingsTakeEffect() throws Exception {
    final DradeRelFrame frame = AppFixture.frame();
    frame.setChanged(false);
    File file = AppFixture.writeBundle("prefs");
    AppFixture.open(file);
    AppFixture.perform("action.preferences");
    ConfiguratorForm form = (ConfiguratorForm) AppFixture.waitFor(ConfiguratorForm.class);
    final GeneralConfPane general = (GeneralConfPane) AppFixture.all(form, GeneralConfPane.class).get(0);
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        general.setMaxCharsPerLine(20);
        general.setEscapeChars(false);
        general.setEnableAutocompletion(false);
        general.setCharset("UTF-8");
      }
    });
    AppFixture.click(form, AppFixture.text("form.ok"));
    for (int i = 0; i < 50 && frame.getAutoComplete().isEnabled(); i++)
      Thread.sleep(100);
    try {
      assertFalse(frame.getAutoComplete().isEnabled());
      assertEquals(20, JPRManagerLauncher.getAppConf().getMaxCharsPerLine());
      assertEquals("UTF-8", JPRManagerLauncher.getAppConf().getEncoding());
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          frame.changeValue(frame.getModel().locate("bye"), null, "\u00e9t\u00e9 and a long value to wrap over lines");
        }
      });
      frame.save();
      String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
      assertTrue(text, text.contains("bye = \u00e9t\u00e9 and a lon\\\ng value"));
    } finally {
      JPRManagerLauncher.getAppConf().setMaxCharsPerLine(0);
      JPRManagerLauncher.getAppConf().setEscapeChars(true);
      JPRManagerLauncher.getAppConf().setProperty("encoding", "ISO-8859-1");
      frame.getAutoComplete().setEnabled(true);
    }
  }
}
