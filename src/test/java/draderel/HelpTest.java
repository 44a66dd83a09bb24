/*
 * Exercises the Help menu actions through AppFixture, which performs actions by id and waits for
 * the forms or message dialogs they open. A JDK HttpServer, started once for the class, plays the
 * update site. Each test assigns the static version string before triggering a check, and the
 * handler reads that string on every request: null yields a 404, anything else is served as the
 * body. The update tests compare what the site serves with the version the application carries,
 * and the rest drive the about, help and home page actions and close or answer what they open.
 */
package draderel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;


import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import draderel.model.UpdateCheckException;
import draderel.model.VersionManager;
import draderel.view.AboutForm;
import draderel.view.DradeRelFrame;
import draderel.view.HelpForm;
import draderel.view.VersionComparisonForm;

/** Help menu: about, help page, update check against a server on 127.0.0.1, home page. */
public class HelpTest {
  private DradeRelFrame frame;
  /**
   * Shared by all tests of the class; created and started in startServer before any test and
   * stopped in stopServer after the last one.
   */
  private static HttpServer server;
  /** What the site serves as version.xml; null answers 404. */
  private static String version;

  @BeforeClass
  public static void startServer() throws Exception {
    // Binds only to the loopback interface, on the port AppFixture also uses for the update
    // address; a backlog of 0 leaves the queue length to the system default.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", AppFixture.UPDATE_PORT), 0);
    server.createContext("/", new HttpHandler() {
      public void handle(HttpExchange ex) throws java.io.IOException {
        // The field is read at request time, so a test changes the site's answer just by assigning
        // version before performing the check.
        if (version == null) {
          // A response length of -1 sends no body at all, so the update check finds no file.
          ex.sendResponseHeaders(404, -1);
          ex.close();
          return;
        }
        byte[] body = version.getBytes("UTF-8");
        // The content length is the UTF-8 byte count rather than the character count, so non-ASCII
        // text is still sized right.
        ex.sendResponseHeaders(200, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
      }
    });
    server.start();
  }

  @AfterClass
  public static void stopServer() {
    server.stop(0);
  }

  @Before
  public void start() throws Exception {
    // Taken from AppFixture's running application before each test, so every test acts on the same
    // main window.
    frame = AppFixture.frame();
  }

  /**
   * Builds a version document with four numeric attributes and a CDATA body; for example,
   * version(1, 1, 0, 2) gives major 1, minor 1, update 0 and number 2.
   */
  private static String version(int major, int minor, int update, int number) {
    return "<version major=\"" + major + "\" minor=\"" + minor + "\" update=\"" + update + "\" number=\""
        + number + "\" rdate=\"2027-01-15\"><![CDATA[<p>New things</p>]]></version>";
  }

  private void perform(String id) throws Exception {
    AppFixture.perform(id);
  }

  @Test
  public void newerVersionShowsTheComparisonForm() throws Exception {
    // A minor of 1 is above the current 1.0.0, so the check should open the comparison form rather
    // than a message.
    version = version(1, 1, 0, 2);
    perform("action.checkUpdate");
    VersionComparisonForm form = (VersionComparisonForm) AppFixture.waitFor(VersionComparisonForm.class);
    // The version manager keeps what the site served, so its minor must be the 1 set above.
    assertEquals(1, JPRManagerLauncher.getVersionManager().getAvailableVersion().getMinor());
    AppFixture.click(form, AppFixture.text("form.close"));
  }

  @Test
  public void sameVersionTellsThereIsNothingNewer() throws Exception {
    // Major 1, minor 0, update 0 and number 1 match the current version, so only the informational
    // message appears, and it is answered with Ok.
    version = version(1, 0, 0, 1);
    perform("action.checkUpdate");
    String text = AppFixture.labels(AppFixture.answer("Ok"));
    assertTrue(text, text.contains(JPRManagerLauncher.getResourceData().getText("mess.info.noUpdate.body")));
  }

  @Test
  public void unreachableSiteShowsTheError() throws Exception {
    // With no version the server answers 404, and the action reports the check error instead.
    version = null;
    perform("action.checkUpdate");
    String text = AppFixture.labels(AppFixture.answer("Ok"));
    assertTrue(text, text.contains(JPRManagerLauncher.getResourceData().getText("mess.error.checkUpdate.body")));
  }

  @Test
  public void versionsCompareFieldByFieldAndMalformedFilesFail() throws Exception {
    // The current version comes from a classpath resource and the site version from the local
    // server, so each assignment to version below changes only the remote side.
    URL current = getClass().getResource("/version.xml");
    URL site = new URL("http://127.0.0.1:" + AppFixture.UPDATE_PORT + "/version.xml");
    VersionManager vm = new VersionManager(current, site);
    version = version(1, 0, 0, 2);
    // Same major, minor and update but a higher number counts as newer.
    assertTrue(vm.checkVersions());
    version = version(1, 0, 1, 0);
    // A higher update wins even though number drops to 0, so update is compared before number.
    assertTrue(vm.checkVersions());
    version = version(0, 9, 9, 9);
    // A lower major is not newer, despite its larger lower fields.
    assertFalse(vm.checkVersions());
    // Only the major attribute is present, and the check must throw UpdateCheckException rather
    // than return a result.
    version = "<version major=\"1\"/>";
    try {
      vm.checkVersions();
      fail("malformed version accepted");
    } catch (UpdateCheckException e) {
    }
  }

  @Test
  public void aboutShowsTheVersionAndHelpOpensItsPage() throws Exception {
    perform("action.about");
    AboutForm about = (AboutForm) AppFixture.waitFor(AboutForm.class);
    // The about form's first JEditorPane holds the text that is checked for the version string.
    String text = ((javax.swing.JEditorPane) AppFixture.all(about, javax.swing.JEditorPane.class).get(0)).getText();
    assertTrue(text, text.contains("1.0.0"));
    AppFixture.click(about, AppFixture.text("form.close"));
    perform("action.help");
    HelpForm help = (HelpForm) AppFixture.waitFor(HelpForm.class);
    javax.swing.JEditorPane page = (javax.swing.JEditorPane) AppFixture.all(help, javax.swing.JEditorPane.class).get(0);
    // The page loads in the background.
    for (int i = 0; i < 50 && !page.getText().contains("Locales menu"); i++)
      Thread.sleep(100);
    // The loop above waits up to 50 times 100 ms, about five seconds; the assertion then reports
    // the page text if the heading never arrived.
    text = page.getText();
    assertTrue(text, text.contains("Locales menu"));
    AppFixture.click(help, AppFixture.text("form.close"));
  }

  @Test
  public void homePageThatCannotOpenShowsTheError() throws Exception {
    String url = JPRManagerLauncher.getAppConf().getProperty("homePageUrl");
    // An invalid value makes opening the home page fail, so the error dialog names it; the finally
    // block puts the real value back for later tests.
    JPRManagerLauncher.getAppConf().setProperty("homePageUrl", "not an address");
    try {
      perform("action.homePage");
      String text = AppFixture.labels(AppFixture.answer("Ok"));
      assertTrue(text, text.contains("not an address could not be opened"));
    } finally {
      JPRManagerLauncher.getAppConf().setProperty("homePageUrl", url);
    }
  }
}
