/*
 * Bookmarks each row whose key exactly equals one of a list of keys. Every add or remove edits the
 * list under its own lock and then restarts the background rescan. The type defaults to the
 * key-list type.
 */
package draderel.view.bookmark;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class KeyBasedBookmark extends DefaultBookmarkModel {


  private ArrayList keys;
  private String type;
  
  
  public KeyBasedBookmark() {
    this(KEY_LIST_TYPE);
  }
  
  public KeyBasedBookmark(String type) {
    this.type = type;
    this.keys = new ArrayList();
  }
  
  public String getType() {
    return type;
  }
  
  
  
  public void addKey(String key) {
    // Removing first keeps each key in the list only once.
    // The update thread reads the keys while they change, so the list is locked.
    synchronized (keys) {
      keys.remove(key);
      keys.add(key);
    }
    update();
  }
  

  public void addKeys(Collection keys) {
    synchronized (this.keys) {
      // Removing first avoids duplicating keys already held, though duplicates inside the passed
      // collection are kept.
      this.keys.removeAll(keys);
      this.keys.addAll(keys);
    }
    update();
  }
  
  
  
  public void removeKey(String pattern) {
    synchronized (keys) {
      keys.remove(pattern);
    }
    update();
  }

  
  public void removeKeys(List keys) {
    synchronized (this.keys) {
      this.keys.removeAll(keys);
    }
    update();
  }
  
  

  
  protected boolean shouldBookmark(int pos) {
    // The key is read outside the keys lock; a null key never matches.
    String key = getModel().getKey(pos);
    synchronized (keys) {
      return key != null && keys.contains(key);
    }
  }


}
