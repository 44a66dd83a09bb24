package draderel.view.bookmark;

import javax.swing.event.ChangeListener;

import draderel.model.ResourceModel;

public interface BookmarkModel {

  /**
   * Values returned by getType.
   */
  public final static String FILTER_TYPE = "filterBm";
  public final static String KEY_LIST_TYPE = "keyListBm";
  public final static String MERGE_NEW_TYPE = "mergeNewBm";
  public final static String MERGE_CHANGED_TYPE = "mergeChangedBm";
  
  /** Types of bookmarks which are based on key values (not index values) */
  public final static String[] KEY_BASED_BOOKMARKS = { KEY_LIST_TYPE,
      MERGE_CHANGED_TYPE, MERGE_NEW_TYPE };
  
  
  public void addChangeListener(ChangeListener l);
  
  public void removeChangeListener(ChangeListener l);
  
  
  /**
   * Must return positions sorted ascending, because isBookmarked binary-searches them.
   */
  public int[] getBookmarkPositions();
  
  public boolean isBookmarked(int pos);
 
  
  public void setModel(ResourceModel model);
  
  /**
   * Returns the type of bookmark (i.e. filter, merge etc).
   * @return a <code>String</code>
   */
  public String getType();
  
}
