/*
 * Drives edits through the shared frame on a fresh bundle opened before each test. It checks the
 * model, the saved files, undo and redo, the changed flag and the system clipboard. Edits run on
 * the event dispatch thread through onEdt. Assertions read the model afterwards from the test
 * thread, once invokeAndWait has returned. Saved files are read back with java.util.Properties, so
 * the checks see what a standard properties reader sees.
 */
package draderel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.io.FileInputStream;
import java.util.Locale;
import java.util.Properties;

import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

import draderel.model.ResourceModel;
import draderel.view.DradeRelFrame;

/** Editing the table through the frame: values, keys, descriptions, rows, undo/redo, clipboard. */
public class EditingTest {
  private static final Locale DE = new Locale("de");
  private DradeRelFrame frame;
  private File file;

  @Before
  public void open() throws Exception {
    // The changed flag is cleared before the file is opened, so later isChanged checks reflect
    // only this test's edits.
    frame = AppFixture.frame();
    frame.setChanged(false);
    file = AppFixture.writeBundle("editing");
    AppFixture.open(file);
  }

  private ResourceModel model() {
    return frame.getModel();
  }

  /**
   * Model row of a key, or -1 once the key is gone, as the delete tests expect.
   */
  private int row(String key) {
    return model().locate(key);
  }

  /**
   * Properties.load on a byte stream decodes ISO-8859-1 and unicode escapes. The stream is closed
   * even when loading fails.
   */
  private Properties read(String name) throws Exception {
    Properties p = new Properties();
    FileInputStream in = new FileInputStream(new File(file.getParentFile(), name));
    try {
      p.load(in);
    } finally {
      in.close();
    }
    return p;
  }

  private void onEdt(Runnable r) throws Exception {
    SwingUtilities.invokeAndWait(r);
  }

  /**
   * A null locale edits the default file. Renaming a key carries every locale's value to the new
   * key, so the de file holds "Hallo" under hello and the default file loses greeting.
   */
  @Test
  public void editedValuesAndKeysAreSavedToTheirFiles() throws Exception {
    onEdt(new Runnable() {
      public void run() {
        frame.changeValue(row("bye"), null, "Farewell \u00e9");
        frame.changeValue(row("bye"), DE, "Tsch\u00fcss");
        frame.changeKey(row("greeting"), "hello");
      }
    });
    assertTrue(frame.isChanged());
    frame.save();
    assertEquals("Farewell \u00e9", read("messages.properties").getProperty("bye"));
    assertEquals("Tsch\u00fcss", read("messages_de.properties").getProperty("bye"));
    assertEquals("Hallo", read("messages_de.properties").getProperty("hello"));
    assertNull(read("messages.properties").getProperty("greeting"));
  }

  /**
   * A description is saved as a comment written directly above its key, with no space after '#'.
   * Saving clears the changed flag, and undoing past the save sets it again.
   */
  @Test
  public void descriptionIsSavedAsCommentAndUndoMarksChanged() throws Exception {
    onEdt(new Runnable() {
      public void run() {
        frame.changeDescription(row("bye"), DE, "Said when leaving");
      }
    });
    frame.save();
    assertFalse(frame.isChanged());
    String text = new String(java.nio.file.Files.readAllBytes(new File(file.getParentFile(), "messages_de.properties").toPath()), "ISO-8859-1");
    assertTrue(text, text.contains("#Said when leaving\nbye = Auf Wiedersehen"));
    frame.getUndoRedoManager().undo();
    assertNull(model().getDescription(row("bye"), DE));
    assertTrue(frame.isChanged());
  }

  /**
   * Setting a value to blank also drops that cell's description, and a single undo restores both
   * the value and the description.
   */
  @Test
  public void blankValueClearsDescriptionAndUndoRestoresBoth() throws Exception {
    assertEquals("Begruessung", model().getDescription(row("greeting"), DE).trim());
    onEdt(new Runnable() {
      public void run() {
        frame.changeValue(row("greeting"), DE, " ");
      }
    });
    assertNull(model().getDescription(row("greeting"), DE));
    onEdt(new Runnable() {
      public void run() {
        frame.getUndoRedoManager().undo();
      }
    });
    assertEquals("Hallo", model().getValue(row("greeting"), DE));
    assertEquals("Begruessung", model().getDescription(row("greeting"), DE).trim());
  }

  @Test
  public void insertAndDeleteRowsUndoAndRedo() throws Exception {
    // Row count before the edits; inserting 2 rows at index 2 must add exactly 2.
    final int size = model().size();
    onEdt(new Runnable() {
      public void run() {
        frame.insertRow(2, 2);
      }
    });
    assertEquals(size + 2, model().size());
    onEdt(new Runnable() {
      public void run() {
        frame.getUndoRedoManager().undo();
      }
    });
    assertEquals(size, model().size());
    // Redo followed by undo must leave the size where a single undo left it.
    onEdt(new Runnable() {
      public void run() {
        frame.getUndoRedoManager().redo();
        frame.getUndoRedoManager().undo();
      }
    });
    assertEquals(size, model().size());
    final int greeting = row("greeting");
    onEdt(new Runnable() {
      public void run() {
        frame.deleteRow(greeting, 1);
      }
    });
    assertEquals(-1, row("greeting"));
    // Saving between the delete and the undo means the restored row differs from the file, so
    // isChanged must become true.
    frame.save();
    onEdt(new Runnable() {
      public void run() {
        frame.getUndoRedoManager().undo();
      }
    });
    assertEquals("Hallo", model().getValue(row("greeting"), DE));
    // the row comes back with its comments
    assertEquals("Begruessung", model().getDescription(row("greeting"), DE).trim());
    assertTrue(frame.isChanged());
    onEdt(new Runnable() {
      public void run() {
        frame.getUndoRedoManager().redo();
      }
    });
    assertEquals(-1, row("greeting"));
    // Undo stays enabled after the redo because the delete is back on the undo stack.
    assertTrue(frame.getAction("action.undo").isEnabled());
  }

  /**
   * Copy writes the selected cells as tab-separated text. Paste writes the grid starting at the
   * selected cell. The whole paste is a single undo entry.
   */
  @Test
  public void copyPasteGridIsOneUndoStepAndClippedAtTheEdge() throws Exception {
    // Table rows are view indexes; tableModel maps between them and model rows in both directions.
    final int greeting = frame.getCurrentView().tableModel.getIndexForModelRow(row("greeting"));
    final int last = frame.getCurrentView().resTb.getRowCount() - 1;
    onEdt(new Runnable() {
      public void run() {
        // default and de of the greeting row
        frame.getCurrentView().resTb.changeSelection(greeting, 0, false, false);
        // Extending the selection to column 1 selects the default and de cells of greeting, which
        // copy as "Hello\tHallo".
        frame.getCurrentView().resTb.changeSelection(greeting, 1, false, true);
        frame.copy();
      }
    });
    Object text = Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
    assertEquals("Hello\tHallo", text);
    onEdt(new Runnable() {
      public void run() {
        // the last row, de and fr: the third cell of the grid falls off the table
        frame.getCurrentView().resTb.changeSelection(last, 1, false, false);
        frame.paste();
      }
    });
    // The view index is mapped back to a model row before the model is read.
    int lastModel = frame.getCurrentView().tableModel.getModelRowForIndex(last);
    assertEquals("Hello", model().getValue(lastModel, DE));
    assertEquals("Hallo", model().getValue(lastModel, new Locale("fr")));
    // The two written cells form one undo step, and undoing it returns fr to null.
    assertEquals(1, frame.getUndoRedoManager().getUndoSize());
    onEdt(new Runnable() {
      public void run() {
        frame.getUndoRedoManager().undo();
      }
    });
    assertNull(model().getValue(lastModel, new Locale("fr")));
  }

  /**
   * Text from another program is split on tabs into columns and on line breaks into rows. Pasted
   * at greeting's default cell, "a" and "b" fill greeting, and "c" and "d" fill the next model
   * row.
   */
  @Test
  public void plainTextFromOutsideIsPastedAsGrid() throws Exception {
    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("a\tb\nc\td"), null);
    final int greeting = frame.getCurrentView().tableModel.getIndexForModelRow(row("greeting"));
    onEdt(new Runnable() {
      public void run() {
        frame.getCurrentView().resTb.changeSelection(greeting, 0, false, false);
        frame.paste();
      }
    });
    assertEquals("a", model().getValue(row("greeting")));
    assertEquals("b", model().getValue(row("greeting"), DE));
    assertEquals("d", model().getValue(row("greeting") + 1, DE));
  }
}
