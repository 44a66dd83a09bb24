/*
 * Runs the frame's menu actions against the live program that AppFixture starts once per JVM, and
 * answers the dialogs they open by clicking buttons from other threads. Before each test the
 * changed flag is cleared and a fresh bundle is written to the folder "actions" and opened, so
 * each test starts with the keys greeting, bye, multi and special and the locales de and fr. Each
 * thread that answers a dialog has to be started before the blocking call that shows the dialog.
 * Results that arrive on other threads are polled for, mostly up to 5 s.
 */
package draderel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Window;
import java.io.File;
import java.util.List;
import java.util.Locale;

import java.util.regex.Pattern;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

import draderel.actions.ActionUtil;
import draderel.actions.BookmarkKeyAddAction;
import draderel.actions.BookmarkKeyRemoveAction;
import draderel.actions.OperationCancelledException;
import draderel.view.DradeRelFrame;
import draderel.model.Filter;
import draderel.view.FilterManagerForm;
import draderel.view.FilterSelectionForm;
import draderel.view.GoToLineForm;
import draderel.view.SelectLocalesForm;
import draderel.view.bookmark.BookmarkModel;
import draderel.view.bookmark.KeyBasedBookmark;
import draderel.view.comps.BookmarkPane;

/** The menu actions through the frame, answering their dialogs as a user would. */
public class ActionsTest {
  private DradeRelFrame frame;
  private File file;

  @Before
  public void open() throws Exception {
    // The frame is shared, so a change left by an earlier test is cleared here to keep this test's
    // isChanged checks meaningful.
    frame = AppFixture.frame();
    frame.setChanged(false);
    file = AppFixture.writeBundle("actions");
    AppFixture.open(file);
  }

  private void change() throws Exception {
    // Model changes run on the event thread. The null locale writes the base file, as the later
    // check of messages.properties shows.
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        frame.changeValue(frame.getModel().locate("bye"), null, "Ciao");
      }
    });
  }

  private void perform(String id) throws Exception {
    AppFixture.perform(id);
  }

  @Test
  public void saveModelIfNeededSavesDiscardsOrCancels() throws Exception {
    change();
    // The answer thread has to be started before the call, because saveModelIfNeeded blocks while
    // its dialog is open.
    AppFixture.answerLater("Save");
    ActionUtil.saveModelIfNeeded(frame);
    assertFalse(frame.isChanged());
    assertTrue(new String(java.nio.file.Files.readAllBytes(file.toPath())).contains("bye = Ciao"));

    change();
    AppFixture.answerLater("Discard");
    ActionUtil.saveModelIfNeeded(frame);
    assertTrue(frame.isChanged());

    // Discard left the model changed, so the dialog appears again and Cancel makes the call throw.
    AppFixture.answerLater("Cancel");
    try {
      ActionUtil.saveModelIfNeeded(frame);
      fail("not cancelled");
    } catch (OperationCancelledException e) {
    }
  }

  @Test
  public void failedSaveCancels() throws Exception {
    change();
    frame.getModel().setBasename(new File("no/such/folder/messages").getAbsolutePath());
    AppFixture.answerLater("Save");
    // The files are missing at the new place, which counts as changed on disk.
    AppFixture.answerLater("Yes");
    // Three dialogs appear in turn: the save question, the confirmation for the missing files and
    // an error dialog. The last answer's thread is joined so its dialog cannot leak into the next
    // test.
    Thread ok = AppFixture.answerLater("Ok");
    try {
      ActionUtil.saveModelIfNeeded(frame);
      fail("not cancelled");
    } catch (OperationCancelledException e) {
    }
    ok.join();
  }

  @Test
  public void undoableOperationWarning() throws Exception {
    // The same call returns true for "Don't Save" and false for "Cancel".
    AppFixture.answerLater("Don't Save");
    assertTrue(ActionUtil.checkAndWarnSaveModel(frame));
    AppFixture.answerLater("Cancel");
    assertFalse(ActionUtil.checkAndWarnSaveModel(frame));
  }

  @Test
  public void deleteRemovesSelectedKeys() throws Exception {
    // The table's row order can differ from the model's, so the model index of "bye" is mapped to
    // its table row before selecting.
    final int row = frame.getCurrentView().tableModel.getIndexForModelRow(frame.getModel().locate("bye"));
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        frame.getCurrentView().keysTb.changeSelection(row, 0, false, false);
      }
    });
    perform("action.delete");
    // locate gives -1 once the key is gone.
    assertEquals(-1, frame.getModel().locate("bye"));
  }

  @Test
  public void editStartsEditingTheSelectedCell() throws Exception {
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        frame.getCurrentView().resTb.changeSelection(1, 0, false, false);
      }
    });
    perform("action.edit");
    assertTrue(frame.getCurrentView().resTb.isEditing());
    frame.cancelEditing();
  }

  @Test
  public void filterSetsTheViewFilter() throws Exception {
    perform("action.filter");
    Window form = AppFixture.waitFor(FilterSelectionForm.class);
    // Of the four keys, only "bye" matches: "multi" does not start with "menu", so exactly one row
    // stays.
    AppFixture.type(form, 0, "menu.*|b.*");
    AppFixture.click(form, AppFixture.text("form.selFilter.set"));
    AppFixture.idle();
    assertEquals(1, frame.getCurrentView().resTb.getRowCount());
    // Clears the filter so later tests see every row.
    frame.unsetFilter();
  }

  @Test
  public void goToLineSelectsTheRow() throws Exception {
    perform("action.goToLine");
    Window form = AppFixture.waitFor(GoToLineForm.class);
    AppFixture.type(form, 0, "4");
    AppFixture.click(form, AppFixture.text("form.ok"));
    AppFixture.idle();
    assertEquals(3, frame.getCurrentView().keysTb.getSelectedRow());
  }

  @Test
  public void deleteLocalesRemovesTheChosenLocaleEvenWhenHidden() throws Exception {
    // the first locale of the model is hidden and deleted, the column of the other follows it
    final Locale hidden = (Locale) frame.getModel().getLocales().get(0);
    final Locale shown = (Locale) frame.getModel().getLocales().get(1);
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        frame.setVisibleLocales(java.util.Collections.singletonList(shown));
      }
    });
    perform("action.deleteLocales");
    final Window form = AppFixture.waitFor(SelectLocalesForm.class);
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        ((SelectLocalesForm) form).setSelectedLocales(java.util.Collections.singletonList(hidden));
      }
    });
    AppFixture.click(form, AppFixture.text("form.ok"));
    // Confirms the deletion; the model is then polled until the hidden locale is gone.
    AppFixture.answer("Yes");
    for (int i = 0; i < 50 && frame.getModel().getLocales().contains(hidden); i++)
      Thread.sleep(100);
    assertEquals(1, frame.getModel().getLocales().size());
    assertTrue(frame.isChanged());
    int greeting = frame.getModel().locate("greeting");
    assertEquals(frame.getModel().getValue(greeting, shown),
        frame.getCurrentView().resTb.getValueAt(frame.getCurrentView().tableModel.getIndexForModelRow(greeting), 1));
  }

  @Test
  public void keyBookmarksAreAddedAndRemoved() throws Exception {
    List keys = java.util.Collections.singletonList("bye");
    // The action is run directly on the test thread instead of through perform.
    new BookmarkKeyAddAction(frame, keys).actionPerformed(null);
    AppFixture.idle();
    int row = frame.getModel().locate("bye");
    String[] type = new String[] { BookmarkModel.KEY_LIST_TYPE };
    // The bookmark models look for their rows on a thread of their own.
    for (int i = 0; i < 50 && !frame.getCurrentView().getBookmarkPane().isBookmarked(row, type); i++)
      Thread.sleep(100);
    assertTrue(frame.getCurrentView().getBookmarkPane().isBookmarked(row, type));
    new BookmarkKeyRemoveAction(frame, keys).actionPerformed(null);
    for (int i = 0; i < 50 && frame.getCurrentView().getBookmarkPane().isBookmarked(row, type); i++)
      Thread.sleep(100);
    assertFalse(frame.getCurrentView().getBookmarkPane().isBookmarked(row, type));    // a group taken off the pane draws nothing when its keys change later
    BookmarkPane pane = frame.getCurrentView().getBookmarkPane();
    KeyBasedBookmark group = (KeyBasedBookmark) pane.getBookmarks(type).get(0);
    pane.removeBookmarkModel(group);
    AppFixture.idle();
    // The label count taken before the change is the baseline; the 2 s loop below waits for a
    // change that must not come.
    int labels = pane.getComponentCount();
    group.addKey("bye");
    for (int i = 0; i < 20 && pane.getComponentCount() == labels; i++)
      Thread.sleep(100);
    assertEquals(labels, pane.getComponentCount());
  }

  @Test
  public void filterManagementSavesFiltersThatTheFilterFormOffers() throws Exception {
    // Deletes the filters file so that the existence poll below shows this test's save.
    new File(JPRManagerLauncher.FILTERS_XML).delete();
    perform("action.filterMng");
    final FilterManagerForm form = (FilterManagerForm) AppFixture.waitFor(FilterManagerForm.class);
    final JList list = (JList) AppFixture.all(form, JList.class).get(0);
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        form.setFilters(new Filter[] { new Filter("menus", Pattern.compile("menu\\..*"), false, false),
            new Filter("dialogs", Pattern.compile("dialog\\..*"), false, false),
            new Filter("forms", Pattern.compile("form\\..*"), false, false) });
        list.setSelectedIndices(new int[] { 0, 1 });
      }
    });
    // a block already at the top or the bottom stays as it is
    AppFixture.clickTip(form, AppFixture.text("form.filterman.up.shortDesc"));
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        list.setSelectedIndices(new int[] { 1, 2 });
      }
    });
    // Rows 1 and 2 are already the last two, so moving them down leaves "dialogs" at index 1.
    AppFixture.clickTip(form, AppFixture.text("form.filterman.down.shortDesc"));
    assertEquals("dialogs", form.getFilters()[1].getName());
    AppFixture.click(form, AppFixture.text("form.ok"));
    for (int i = 0; i < 50 && !new File(JPRManagerLauncher.FILTERS_XML).exists(); i++)
      Thread.sleep(100);
    // The saved file keeps the list order, so "menus" comes first.
    assertEquals("menus", JPRManagerLauncher.readFilters()[0].getName());
    perform("action.filterBookmark");
    Window select = AppFixture.waitFor(FilterSelectionForm.class);
    JComboBox saved = (JComboBox) AppFixture.all(select, JComboBox.class).get(0);
    assertEquals("menus", ((Filter) saved.getItemAt(0)).getName());
    // "b.*" matches "bye", which the polls below then expect to find bookmarked by filter.
    AppFixture.type(select, 0, "b.*");
    AppFixture.click(select, AppFixture.text("form.selFilter.set"));
    String[] type = new String[] { BookmarkModel.FILTER_TYPE };
    int row = frame.getModel().locate("bye");
    for (int i = 0; i < 50 && !frame.getCurrentView().getBookmarkPane().isBookmarked(row, type); i++)
      Thread.sleep(100);
    assertTrue(frame.getCurrentView().getBookmarkPane().isBookmarked(row, type));
  }

  @Test
  public void sampleFontIsChangedAndRestored() throws Exception {
    perform("action.changeSampleFont");
    // Takes the first showing JDialog as the font chooser and confirms it unchanged.
    Window chooser = AppFixture.waitFor(javax.swing.JDialog.class);
    AppFixture.click(chooser, AppFixture.text("form.ok"));
    AppFixture.idle();
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        frame.setSampleForeground(java.awt.Color.RED);
      }
    });
    perform("action.defaultSampleFont");
    // Restoring the default sets the sample's foreground back to the look and feel's label color,
    // undoing the red set above.
    assertEquals(javax.swing.UIManager.getColor("Label.foreground"), frame.getSampleForeground());
  }

  @Test
  public void viewsAreCreatedAndClosed() throws Exception {
    perform("action.newView");
    AppFixture.idle();
    AppFixture.idle();
    // The new tab's title editor is open; Escape would end it, closing the view ends it too.
    perform("action.closeView");
    AppFixture.idle();
    assertNotNull(frame.getCurrentView());
    perform("action.newView");
    AppFixture.idle();
    perform("action.closeView");
  }
}
