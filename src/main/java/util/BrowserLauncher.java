package util;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Opens a URL in the system's browser without waiting for it.
 */
public class BrowserLauncher {

  private BrowserLauncher() {
  }

  /**
   * Uses Desktop.browse where it is supported, else the desktop's opener command
   * (xdg-open, which follows the BROWSER variable).
   *
   * @throws IOException when the browser cannot be started
   */
  public static void openURL(String url) throws IOException {
    URI uri;
    try {
      uri = new URI(url);
    } catch (URISyntaxException ex) {
      IOException ioe = new IOException(ex.getMessage());
      ioe.initCause(ex);
      throw ioe;
    }
    if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
      Desktop.getDesktop().browse(uri);
    } else {
      // The process is started and left to run; its output is not read.
      new ProcessBuilder("xdg-open", url).redirectErrorStream(true)
          .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
    }
  }
}
