/*
 * Tests for the program's own widgets and its message dialog, run without opening any bundle. The
 * label test paints one label twice into the same image, before and after a colour change. The
 * dialog test calls showMessage on its own thread, while the test thread polls all windows for a
 * showing JOptionPane, reads its labels, and answers it.
 */
package draderel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Window;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.Test;

import gui.FancyBgLabel;
import gui.TabbedPaneCloseButton;
import gui.toolbar.ToolBarManager;
import message.MessageHandler;

/** The program's own widgets and message dialogs, outside any bundle. */
public class WidgetsTest {

  @Test
  public void gradientLabelRepaintsInItsNewColours() throws Exception {
    final BufferedImage img = new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB);
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        FancyBgLabel label = new FancyBgLabel();
        label.setSize(20, 10);
        // The first paint uses the label's initial colours; after setColors with red at both ends,
        // the centre pixel (10, 5) must be pure red.
        label.paint(img.getGraphics());
        label.setColors(Color.RED, Color.RED);
        label.paint(img.getGraphics());
      }
    });
    assertEquals(Color.RED.getRGB(), img.getRGB(10, 5));
  }

  @Test
  public void closeButtonsAndToolBarsCopeWithNothingInThem() throws Exception {
    // The Throwable is caught on the event dispatch thread and kept here, so the frame is still
    // disposed and the test can assert that nothing was thrown.
    final Throwable[] thrown = new Throwable[1];
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        JFrame f = new JFrame();
        JTabbedPane tabs = new JTabbedPane();
        f.getContentPane().add(tabs);
        f.setSize(200, 100);
        f.setVisible(true);
        try {
          // Registers on a tab pane that has no tabs at all.
          new TabbedPaneCloseButton().register(tabs);
        } catch (Throwable t) {
          thrown[0] = t;
        } finally {
          f.dispose();
        }
      }
    });
    assertEquals(null, thrown[0]);
    // A new ToolBarManager has nothing registered, so "control S" must not count as an
    // accelerator.
    assertFalse(new ToolBarManager().isAccelerator(KeyStroke.getKeyStroke("control S")));
  }

  @Test
  public void errorTextWithBracesAndQuotesIsShownAsItIs() throws Exception {
    // The thread overwrites -2 with the dialog's result, and the assertion expects 0.
    final int[] answer = { -2 };
    Thread t = new Thread() {
      public void run() {
        answer[0] = new MessageHandler().showMessage(null, new Exception("use {0} or 'x'"));
      }
    };
    t.start();
    String shown = null;
    // Polls up to 100 times at 100 ms, about ten seconds, for a showing window that contains an
    // option pane.
    for (int i = 0; i < 100 && shown == null; i++) {
      Window[] windows = Window.getWindows();
      for (int j = 0; j < windows.length; j++)
        if (windows[j].isShowing() && !AppFixture.all(windows[j], JOptionPane.class).isEmpty())
          shown = AppFixture.labels(windows[j]);
      Thread.sleep(100);
    }
    AppFixture.answer("Ok");
    t.join(5000);
    // The braces and quote marks must reach the dialog unaltered, after the exception's class
    // name.
    assertTrue(shown, shown.contains("java.lang.Exception: use {0} or 'x'"));
    assertEquals(0, answer[0]);
  }
}
