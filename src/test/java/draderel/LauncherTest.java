package draderel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import draderel.view.DradeRelFrame;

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
  public void appConfDefaultsAndRoundTrip() throws Exception {
    new File(AppConf.FILE).delete();
    AppConf conf = new AppConf();
    conf.load();
    assertEquals("http://127.0.0.1:8765/version.xml", conf.getProperty("updateUrl"));
    assertEquals("en", conf.getDefaultLanguage());
    assertEquals('.', conf.getKeyWordCharSeparator());
    assertEquals(0, conf.getMaxCharsPerLine());
    conf.setProperty("keyWordCharSeparator", "");
    assertEquals('.', conf.getKeyWordCharSeparator());
    conf.setMaxCharsPerLine(80);
    conf.setEscapeCharsExceptions(java.util.Arrays.asList(new Character[] { new Character('\u00e9') }));
    conf.setEscapeChars(false);
    conf.save();
    AppConf read = new AppConf();
    read.load();
    assertEquals(80, read.getMaxCharsPerLine());
    assertFalse(read.isEscapeChars());
    assertEquals(new Character('\u00e9'), read.getEscapeCharsExceptions().get(0));
    new File(AppConf.FILE).delete();
  }
}
