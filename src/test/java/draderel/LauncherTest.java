/*
 * Checks the application start, the licence form, closing the main window, and the AppConf
 * property file. The tests share the frame started by AppFixture. The licence form is built and
 * shown on the event thread by the test itself. The close test installs a security manager that
 * refuses System.exit, so the closing path can run to its end inside the test JVM before the saved
 * state is read back.
 */
package draderel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;

import javax.swing.SwingUtilities;

import util.ConfigurationManager;

import org.junit.Test;

import draderel.view.DradeRelFrame;
import draderel.view.LicenseForm;

public class LauncherTest {

  @Test
  public void startAcceptsLicenceAndShowsMainWindow() throws Exception {
    DradeRelFrame frame = AppFixture.frame();
    assertTrue(frame.isShowing());
    assertEquals(6, frame.getJMenuBar().getMenuCount() - 2);
    assertNotNull(frame.getAction("action.exit"));
    // The start form's choice was kept.
    assertTrue(JPRManagerLauncher.isShowWelcomeForm());
  }

  @Test
  public void rejectingTheLicenceEndsTheStart() throws Exception {
    AppFixture.frame();
    // A one-element array, because the anonymous Runnable can only capture final locals and must
    // hand the form back to the test thread.
    final LicenseForm[] form = new LicenseForm[1];
    // Built and packed with invokeAndWait so the form exists before the next step; showing it with
    // invokeLater keeps the test thread free to click even if setVisible blocks.
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        try {
          form[0] = new LicenseForm();
        } catch (java.io.IOException e) {
          throw new RuntimeException(e);
        }
        form[0].pack();
      }
    });
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        form[0].setVisible(true);
      }
    });
    AppFixture.waitFor(LicenseForm.class);
    AppFixture.click(form[0], AppFixture.text("form.license.reject"));
    // Pressing the reject button must leave REJECT as the form's result.
    assertEquals(LicenseForm.REJECT, form[0].getResult());
  }

  @Test
  public void closingTheWindowSavesItsStateForTheNextStart() throws Exception {
    final DradeRelFrame frame = AppFixture.frame();
    // Closing starts from an unchanged frame, so the only dialog expected below is the one
    // reporting the refused exit.
    frame.setChanged(false);
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        frame.setSize(777, 555);
      }
    });
    // checkPermission allows everything, so only checkExit, which throws, changes behaviour; the
    // manager is removed in finally so later tests run without it.
    System.setSecurityManager(new SecurityManager() {
      public void checkPermission(java.security.Permission perm) {
      }

      public void checkExit(int status) {
        throw new SecurityException("exit " + status);
      }
    });
    try {
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
        }
      });
      // The refused exit is reported like any failure of an action.
      AppFixture.answer("Ok");
    } finally {
      System.setSecurityManager(null);
    }
    // The window state is read back from the serialized configuration under the "launcher" key;
    // frameSize is fetched by reflection as a public field of that object and must equal the 777
    // by 555 set above.
    Object data = ConfigurationManager.load(new File("."), "prbeditor_conf.ser").getData("launcher");
    Field size = data.getClass().getField("frameSize");
    assertEquals(new Dimension(777, 555), size.get(data));
    assertTrue(new File(AppConf.FILE).exists());
  }

  @Test
  public void appConfDefaultsAndRoundTrip() throws Exception {
    File saved = new File(AppConf.FILE);
    // Moves any existing property file aside so load finds no file and falls back to defaults; the
    // file is renamed back at the end.
    saved.renameTo(new File("appConf.saved"));
    AppConf conf = new AppConf();
    conf.load();
    assertEquals("http://127.0.0.1:8765/version.xml", conf.getProperty("updateUrl"));
    assertEquals("en", conf.getDefaultLanguage());
    assertEquals('.', conf.getKeyWordCharSeparator());
    assertEquals(0, conf.getMaxCharsPerLine());
    // An empty separator is ignored and the default '.' kept; the same holds for the empty default
    // language below.
    conf.setProperty("keyWordCharSeparator", "");
    assertEquals('.', conf.getKeyWordCharSeparator());
    conf.setProperty("defaultLanguage", "");
    assertEquals("en", conf.getDefaultLanguage());
    conf.setMaxCharsPerLine(80);
    conf.setEscapeCharsExceptions(java.util.Arrays.asList(new Character[] { new Character('\u00e9') }));
    conf.setEscapeChars(false);
    // Saves the changed settings and loads them into a fresh AppConf, so the checks below show the
    // values survive a round trip through the file.
    conf.save();
    AppConf read = new AppConf();
    read.load();
    assertEquals(80, read.getMaxCharsPerLine());
    assertFalse(read.isEscapeChars());
    assertEquals(new Character('\u00e9'), read.getEscapeCharsExceptions().get(0));
    new File("appConf.saved").renameTo(saved);
  }
}
