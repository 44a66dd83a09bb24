package draderel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import draderel.actions.OpenAction;
import draderel.view.DradeRelFrame;
import draderel.view.LicenseForm;
import draderel.view.StartForm;

/**
 * Starts the program once per test JVM, in the working directory, accepting the licence and
 * leaving the start form with "start with nothing", as a user would.
 */
public final class AppFixture {
  public static final int UPDATE_PORT = 18765;
  private static DradeRelFrame frame;

  private AppFixture() {
  }

  public static synchronized DradeRelFrame frame() throws Exception {
    if (frame == null) {
      System.setProperty("user.language", "en");
      // Every run starts as the first run of a user, so the licence is asked for.
      new File("prbeditor_conf.ser").delete();
      // The update check of the tests asks a server that they start on this port.
      write(new File(AppConf.FILE), "updateUrl=http://127.0.0.1:" + UPDATE_PORT + "/version.xml\n");
      Thread main = new Thread() {
        public void run() {
          try {
            JPRManagerLauncher.main(new String[0]);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      };
      main.setDaemon(true);
      main.start();
      click(waitFor(LicenseForm.class), text("form.license.accept"));
      StartForm start = (StartForm) waitFor(StartForm.class);
      click(start, text("form.welcome.nothing"));
      click(start, text("form.welcome.start"));
      frame = (DradeRelFrame) waitFor(DradeRelFrame.class);
    }
    return frame;
  }

  public static String text(String key) {
    return JPRManagerLauncher.getResourceData().getText(key);
  }

  /** Waits up to 20 s for a showing window of the class. */
  public static Window waitFor(Class cls) throws Exception {
    for (int i = 0; i < 200; i++) {
      Window[] windows = Window.getWindows();
      for (int j = 0; j < windows.length; j++)
        if (cls.isInstance(windows[j]) && windows[j].isShowing())
          return windows[j];
      Thread.sleep(100);
    }
    throw new AssertionError("no window " + cls.getName());
  }

  /** Clicks the button with the text, on the event thread, without waiting for what it opens. */
  public static void click(Container c, String text) throws Exception {
    final AbstractButton b = find(c, text);
    if (b == null)
      throw new AssertionError("no button " + text);
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        b.doClick();
      }
    });
    idle();
  }

  /** Clicks the icon button with the tip in the container, on the event thread, and waits. */
  public static void clickTip(Container c, String tip) throws Exception {
    List buttons = all(c, AbstractButton.class);
    for (int i = 0; i < buttons.size(); i++) {
      final AbstractButton b = (AbstractButton) buttons.get(i);
      if (tip.equals(b.getToolTipText())) {
        SwingUtilities.invokeAndWait(new Runnable() {
          public void run() {
            b.doClick();
          }
        });
        return;
      }
    }
    throw new AssertionError("no button " + tip);
  }

  static AbstractButton find(Container c, String text) {
    Component[] comps = c.getComponents();
    for (int i = 0; i < comps.length; i++) {
      if (comps[i] instanceof AbstractButton && text.equals(((AbstractButton) comps[i]).getText()))
        return (AbstractButton) comps[i];
      if (comps[i] instanceof Container) {
        AbstractButton b = find((Container) comps[i], text);
        if (b != null)
          return b;
      }
    }
    return null;
  }

  /** Waits up to 20 s for a showing window with an enabled button of the text and clicks it. */
  public static Window answer(String text) throws Exception {
    for (int i = 0; i < 200; i++) {
      Window[] windows = Window.getWindows();
      for (int j = 0; j < windows.length; j++) {
        AbstractButton b = windows[j].isShowing() ? find(windows[j], text) : null;
        if (b != null && b.isEnabled()) {
          click(windows[j], text);
          return windows[j];
        }
      }
      Thread.sleep(100);
    }
    throw new AssertionError("no button " + text);
  }

  /** Answers a dialog with the button from another thread, while this one waits for it. */
  public static Thread answerLater(final String text) {
    Thread t = new Thread() {
      public void run() {
        try {
          answer(text);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    };
    t.start();
    return t;
  }

  /** Sets the text of the index-th text field of the container. */
  public static void type(final Container c, final int index, final String text) throws Exception {
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        ((JTextComponent) all(c, JTextComponent.class).get(index)).setText(text);
      }
    });
  }

  /** The texts of the labels in the container, joined by new lines. */
  public static String labels(Container c) {
    StringBuffer sb = new StringBuffer();
    List list = all(c, javax.swing.JLabel.class);
    for (int i = 0; i < list.size(); i++)
      sb.append(((javax.swing.JLabel) list.get(i)).getText()).append('\n');
    return sb.toString();
  }

  /** The components of the class in the container, depth first. */
  public static List all(Container c, Class cls) {
    List list = new ArrayList();
    Component[] comps = c.getComponents();
    for (int i = 0; i < comps.length; i++) {
      if (cls.isInstance(comps[i]))
        list.add(comps[i]);
      if (comps[i] instanceof Container)
        list.addAll(all((Container) comps[i], cls));
    }
    return list;
  }

  /** Triggers the frame's action on the event thread, without waiting for the dialogs it opens. */
  public static void perform(final String id) throws Exception {
    final DradeRelFrame f = frame();
    waitUnblocked(f);
    perform(f.getAction(id));
  }

  /** Triggers the action on the event thread, without waiting for the dialogs it opens. */
  public static void perform(final javax.swing.Action action) throws Exception {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        action.actionPerformed(null);
      }
    });
    idle();
  }

  /** Waits until no threaded action holds the frame, which would drop the next trigger. */
  static void waitUnblocked(DradeRelFrame f) throws Exception {
    for (int i = 0; i < 100 && f.isBlocked(); i++)
      Thread.sleep(100);
    idle();
  }

  /** Lets the event queue and the action threads run. */
  public static void idle() throws Exception {
    Thread.sleep(300);
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
      }
    });
  }

  /** Writes a bundle: messages.properties, _de and _fr, in the working directory's folder name. */
  public static File writeBundle(String dir) throws Exception {
    File folder = new File(dir);
    folder.mkdirs();
    write(new File(folder, "messages.properties"),
        "# Greeting of the start page\ngreeting=Hello\n\nbye=Good bye\nmulti=one \\\n  two\nspecial=caf\\u00e9 a\\=b\n");
    write(new File(folder, "messages_de.properties"), "# Begruessung\ngreeting=Hallo\nbye=Auf Wiedersehen\n");
    write(new File(folder, "messages_fr.properties"), "greeting=Bonjour\n");
    return new File(folder, "messages.properties");
  }

  static void write(File f, String text) throws Exception {
    Writer w = new OutputStreamWriter(new FileOutputStream(f), "ISO-8859-1");
    try {
      w.write(text);
    } finally {
      w.close();
    }
  }

  /** Opens the bundle as the launcher does for a path, with the de and fr columns shown. */
  public static void open(File file) throws Exception {
    final DradeRelFrame f = frame();
    waitUnblocked(f);
    ((OpenAction) f.getAction("action.open")).openFile(file.getAbsolutePath(),
        Arrays.asList(new Locale[] { new Locale("de"), new Locale("fr") }));
    for (int i = 0; i < 100 && (f.getModel() == null
        || !f.getModel().getBasename().equals(file.getAbsolutePath().replaceAll("\\.properties$", ""))); i++)
      Thread.sleep(100);
    idle();
  }
}
