package draderel.view.bookmark;

import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class AbstractBookmarkModel implements BookmarkModel {

  public ArrayList listeners = new ArrayList();

  
  public boolean isBookmarked(int pos) {
    int[] bookmarks = getBookmarkPositions();
    // Relies on getBookmarkPositions returning positions sorted ascending.
    int ix = Arrays.binarySearch(bookmarks, pos);
    return ix >= 0 && ix < bookmarks.length && bookmarks[ix] == pos;
  }
  
  
  
  public void addChangeListener(ChangeListener l) {
    // Removing first keeps each listener registered once and moves it to the end of the list.
    // The update thread fires events while listeners change, so the list is locked.
    synchronized (listeners) {
      listeners.remove(l);
      listeners.add(l);
    }
  }



  public void removeChangeListener(ChangeListener l) {
    synchronized (listeners) {
      listeners.remove(l);
    }
  }

  
  protected void fireItemChanged() {
    // Notifies from a snapshot, so listeners can add or remove listeners while being called.
    ChangeListener[] ls;
    synchronized (listeners) {
      ls = (ChangeListener[]) listeners.toArray(new ChangeListener[listeners.size()]);
    }
    ChangeEvent ev = new ChangeEvent(this);
    for (int i = 0; i < ls.length; i++) {
      ls[i].stateChanged(ev);
    }
  }


}
