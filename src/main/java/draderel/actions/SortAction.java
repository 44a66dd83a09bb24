/*
 * Sorts the model's keys in place and then inserts blank lines between groups of keys. Any
 * description lines just above a key move with that key. The sort is a selection sort: each pass
 * finds the smallest remaining key and moves it, with its description lines, to the front of the
 * unsorted part. addBlankLines then adds separators where the first level separator-delimited
 * words change.
 */
package draderel.actions;

import gui.OkCancelDialog;

import java.text.Collator;
import java.util.StringTokenizer;

import javax.swing.SwingUtilities;

import draderel.JPRManagerLauncher;
import draderel.model.ResourceModel;
import draderel.view.DradeRelFrame;
import draderel.view.SortForm;

/**
 * Sort the keys of a ResourceModel.
 * The sort takes the key word separator and the sort level
 * into account in order to decide where to put blank lines.
 */
public class SortAction extends DradeRelAction {

  public static final String ID = "action.sort";

  public SortAction(DradeRelFrame frame) {
    super(ID, frame);
  }



  protected Runnable go() {

    // Nothing happens unless ActionUtil.checkAndWarnSaveModel returns true.
    if (! ActionUtil.checkAndWarnSaveModel(getFrame()))
      return null;

    final SortForm form = new SortForm(getFrame());
    form.setLevel(JPRManagerLauncher.getAppConf().getSortLevel());
    form.setAddLineBeforeComments(JPRManagerLauncher.getAppConf().isAddLineBeforeComments());
    form.pack();
    form.setLocationRelativeTo(getFrame());
    if (form.showNowOrLater() != OkCancelDialog.OK)
      return null;

    // The chosen level and option are saved in the app configuration, so they become the defaults
    // next time.
    JPRManagerLauncher.getAppConf().setSortLevel(form.getLevel());
    JPRManagerLauncher.getAppConf().setAddLineBeforeComments(form.isAddLineBeforeComments());

    // The undo and redo history is cleared before the rows are rearranged.
    getFrame().getUndoRedoManager().removeAll();

    // The frame is set disconnected from the model during the bulk edit. The finally block queues
    // the reconnect and the view refresh on the event thread, so they also happen when sorting
    // throws.
    getFrame().setDisconnectedFromModel(true);
    try {
      SwingUtilities.invokeLater(new Runnable() {
	public void run() {
	  getFrame().setChanged(true);
	}
      });

      ResourceModel model = getFrame().getModel();

      // Empty lines are removed first. Otherwise old blank lines would be sorted like keys, and
      // the blank lines added at the end would be doubled.
      model.removeEmptyLines();

      char keyWordChar = JPRManagerLauncher.getAppConf().getKeyWordCharSeparator();

      int from = skipDescription(model, 0);

      // The loop stops when from is -1 (only description lines remain) or from is the last row,
      // since a single remaining row is already in place.
      while (from != -1 && from < model.size() - 1) {
	// Boucler sur les lignes et trouver la plus petite.
	int smallest = -1;
	for (int row = from; row < model.size(); row++) {
	  if (! model.isDescriptionKey(row)) {
	    if (smallest == -1) {
	      smallest = row;
	      continue;
	    }
	    if (higher(keyWordChar, model.getKey(smallest), model.getKey(row)))
	      smallest = row;
	  }
	}

	if (smallest != -1) {
	  // La remonter en position from.
	  int last = smallest;
	  // Moves smallest back over the description lines just above the key, so they travel with it.
	  // Example: rows b, (description), a with from 0. Then smallest is 2, last is 2 and smallest
	  // moves back to 1.
	  while (smallest > 0 && model.isDescriptionKey(smallest - 1))
	    smallest--;

	  // The target position is from moved back over the description lines above it. The moved
	  // block is placed ahead of those lines, not between them and their key.
	  int d = from;
	  while (d > 0 && model.isDescriptionKey(d - 1))
	    d--;

	  // Each row of the block is moved to d plus its offset in the block. In the example, row 1
	  // goes to 0 and row 2 goes to 1, giving (description), a, b.
	  for (int row = smallest; row <= last; row++)
	    model.move(row, d + (row - smallest));
	}

	from = skipDescription(model, from + 1);
      }

      addBlankLines(model, form.getLevel(), keyWordChar, form.isAddLineBeforeComments());
    } finally {
      SwingUtilities.invokeLater(new Runnable() {
	public void run() {
	  getFrame().setDisconnectedFromModel(false);
	  getFrame().refreshViews();
	}
      });
    }

    return null;
  }



  private void addBlankLines(ResourceModel model,
                             int level,
                             char keyWordChar,
                             boolean addLineBeforeComments) {
    // from and to walk over successive non-description rows. The loop ends when either of them
    // becomes -1.
    int from = skipDescription(model, 0);
    int to = skipDescription(model, from + 1);
    while (to != -1 && from != -1) {
      if (isChangeOfLevel(model.getKey(from), model.getKey(to), level, keyWordChar)) {
	model.insertKey(from + 1, "");
	// The blank line inserted after from shifts to down one row, so to is incremented.
	to++;
      }
      from = to;
      to = skipDescription(model, from + 1);
    }

    if (!addLineBeforeComments)
      return;
    for (int row = 1; row < model.size(); row++) {
      if (!model.isDescriptionKey(row))
	continue;
      // The previous line is already a description line.
      if (model.isDescriptionKey(row - 1))
	continue;
      // The previous line is already blank.
      if (model.isEmptyLine(row - 1))
        continue;
      // The post-increment skips past the inserted blank line, which is where the description line
      // now sits. Without it, the same description line would be checked again.
      model.insertKey(row++, "");
    }
  }



  private boolean isChangeOfLevel(String key1,
                                  String key2,
                                  int level,
                                  char keyWordChar) {
    // Only the first level words are compared. Example with '.' as the separator and level 1:
    // "a.b" and "a.c" give false, while "a.b" and "c.d" give true.
    int count = 0;
    StringTokenizer st1 = new StringTokenizer(key1, "" + keyWordChar);
    StringTokenizer st2 = new StringTokenizer(key2, "" + keyWordChar);
    while (++count <= level && (st1.hasMoreTokens() || st2.hasMoreTokens())) {
      // A key that runs out of words within the level counts as a change, so "a" and "a.b" differ
      // at level 2.
      if (st1.hasMoreTokens() && ! st2.hasMoreTokens())
	return true;
      if (! st1.hasMoreTokens() && st2.hasMoreTokens())
	return true;
      String s1 = st1.nextToken();
      String s2 = st2.nextToken();
      // Words are compared with a Collator for the application locale, so equality follows locale
      // rules rather than char codes.
      if (Collator.getInstance(JPRManagerLauncher.getLocale()).compare(s1, s2) != 0)
	return true;
    }
    return false;
  }



  private int skipDescription(ResourceModel model,
                              int from) {
    // Returns the first non-description row at or after from, or -1 if every remaining row is a
    // description line.
    int row = from;
    while (row < model.size() && model.isDescriptionKey(row))
      row++;
    if (row < model.size())
      return row;
    else
      return -1;
  }



  private boolean higher(char keyWordChar,
                         String key1,
                         String key2) {
    // Returns true when key1 should come after key2. Keys are compared word by word and the first
    // unequal word decides. When one key is a prefix of the other, the longer key counts as
    // higher, so "a" sorts before "a.b". Identical keys return false.
    StringTokenizer st1 = new StringTokenizer(key1, "" + keyWordChar);
    StringTokenizer st2 = new StringTokenizer(key2, "" + keyWordChar);
    while (st1.hasMoreTokens() || st2.hasMoreTokens()) {
      if (st1.hasMoreTokens() && ! st2.hasMoreTokens())
	return true;
      if (! st1.hasMoreTokens() && st2.hasMoreTokens())
	return false;
      String s1 = st1.nextToken();
      String s2 = st2.nextToken();
      int val = Collator.getInstance(JPRManagerLauncher.getLocale()).compare(s1, s2);
      if (val == -1)
	return false;
      if (val == 1)
	return true;
    }
    return false;
  }

}
