/*
 * Bookmarks each row whose non-null key the given filter matches, reported as the filter type.
 */
package draderel.view.bookmark;

import draderel.model.Filter;

public class KeyPatternBasedBookmark extends DefaultBookmarkModel {

  
  private Filter filter;

  public KeyPatternBasedBookmark(Filter filter) {
    this.filter = filter;
  }

  public String getType() {
    return FILTER_TYPE;
  }
  
  protected boolean shouldBookmark(int pos) {
    String key = getModel().getKey(pos);
    return key != null && filter.matches(key);
  }


}
