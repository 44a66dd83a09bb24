/*
 * Keeps a sorted array of row positions that a subclass picks through shouldBookmark, recomputed
 * on a low-priority background thread whenever update runs or the attached model reports a data
 * change. Each restart flags the running thread to stop, clears the positions and starts a new
 * thread. The new thread joins its predecessor, fires a change, then scans every row and publishes
 * results in blocks under the shared lock. A change event follows each published block, and
 * readers always get a copy of the array.
 */
package draderel.view.bookmark;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import draderel.model.ResourceModel;
import draderel.model.ResourceModelListener;

public abstract class DefaultBookmarkModel extends AbstractBookmarkModel {

  /**
   * Rows scanned between publications of partial results, so listeners see bookmarks appear while
   * a long scan is still running.
   */
  public static final int BLOCK = 100;
  
  
  private BookmarkUpdateThread thread;
  /**
   * Guards positions and the stop flag of the current thread, so a restart and a publication never
   * interleave.
   */
  private final String lock = "";
  /**
   * Ascending order is kept because isBookmarked relies on a binary search; the array is replaced
   * whole, never edited in place.
   */
  private int[] positions = new int[0];
  private ResourceModel model;
  private ResourceModelListener listener = new MyResourceModelListener();



  public int[] getBookmarkPositions() {
    synchronized (lock) {
      return positions.clone();
    }
  }
  
  
  public ResourceModel getModel() {
    return model;
  }
  

  public void setModel(ResourceModel model) {
    // The old model no longer reports to this one.
    if (this.model != null) {
      this.model.removeResourceModelListener(listener);
    }
    this.model = model;
    if (model != null) {
      // Removing before adding keeps the listener registered once even when the same model is set
      // again.
      model.removeResourceModelListener(listener);
      model.addResourceModelListener(listener);
      update();
    }
  }

  
  protected abstract boolean shouldBookmark(int pos);


  protected void update() {
    synchronized (lock) {
      if (model != null) {
        startThread();
      }
    }
  }
  
  
  /**
   * Starts the matching thread which creates the initial
   * sorted list.
   */
  private void startThread() {
    if (thread != null) {
      thread.stop = true;
    }
    // Cleared at once so readers see no stale bookmarks while the new scan runs.
    positions = new int[0];
    thread = new BookmarkUpdateThread(this, thread);
    thread.setPriority(Thread.MIN_PRIORITY);
    thread.start();
  }
  
  
  
  private static class BookmarkUpdateThread extends Thread {
    private boolean stop;
    private final DefaultBookmarkModel owner;
    private BookmarkUpdateThread previous;

    public BookmarkUpdateThread(DefaultBookmarkModel owner,
        BookmarkUpdateThread previous) { 
      this.owner = owner;
      stop = false;
      setName("Bookmark Update Thread");
      this.previous = previous;
    }
    private void stopPreviousThread() {
      if (previous != null) {
        previous.stop = true;
        try {
          previous.join();
        } catch (InterruptedException ex) {
          Logger.getLogger(getClass().getName()).log(
              Level.SEVERE, "Error trying to stop BookmarkUpdateThread", ex);
        }
      }
    }
    public void run() {
        // first, stop previous thread if existing and wait for it to
        // stop completely.
        stopPreviousThread();
        // in any case, fire a change event after stopping the previous thread.
        owner.fireItemChanged();
        // proceed calculating bookmarks
        ResourceModel model = owner.model;
        if (model != null) {
          ArrayList toAdd = new ArrayList();
          int lastBlock = -1;
          // The size is read again under the model's lock at each step, because rows may be added
          // or removed during the scan.
          int size = model.size(), pos = 0;
          while (!stop && pos < size) {
            synchronized (model) {
              size = model.size();
              if (pos < size) {
                if (owner.shouldBookmark(pos)) {
                  toAdd.add(new Integer(pos));
                }
              }
            }
            // With BLOCK 100, pos 99 publishes rows 0 to 99 and pos 199 publishes rows 100 to 199.
            if (pos % BLOCK == BLOCK - 1) {
              // materialize values
              materialize(toAdd, pos - BLOCK + 1, pos);
              toAdd.clear();
              lastBlock = pos;
            }
            pos++;
          }  
          if (!stop) {
            // Publishes the tail, e.g. size 250 after lastBlock 199 covers rows 200 to 249; an
            // empty model gives the range 0 to -1, which leaves the array unchanged but still
            // fires a change.
            materialize(toAdd, lastBlock + 1, size - 1);
          }
        }
    }
    
    
    /**
     * Builds a new array from the old positions before firstLine, then toAdd, then the old
     * positions after lastLine, so only the scanned range is replaced.
     */
    private void materialize(ArrayList toAdd, int firstLine, int lastLine) {
      int i;
      ArrayList list = new ArrayList();
      synchronized (owner.lock) {
        i = 0;
        while (i < owner.positions.length && owner.positions[i] < firstLine) {
          list.add(new Integer(owner.positions[i]));
          i++;
        }
        list.addAll(toAdd);
        while (i < owner.positions.length && owner.positions[i] <= lastLine) {
          i++;
        }
        while (i < owner.positions.length) {
          list.add(new Integer(owner.positions[i]));
          i++;
        }
      }
      int[] positions = new int[list.size()];
      for (int i2 = 0; i2 < positions.length; i2++) {
        positions[i2] = ((Integer)list.get(i2)).intValue();
      }
      boolean compressed = false;
      synchronized (owner.lock) {
        // startThread sets stop under this same lock, so a superseded thread can never overwrite
        // the freshly cleared array.
        if (!stop) {
          owner.positions = positions;
          compressed = true;
        }
      }
      if (compressed) {
        owner.fireItemChanged();
      }
    }
    
  }
  
  
  
  private class MyResourceModelListener implements ResourceModelListener {
    public void modelDataChanged() {
      update();
    }
  }



}
