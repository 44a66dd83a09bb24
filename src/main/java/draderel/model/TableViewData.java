/*
 * Stores a view's title and its filter as a pattern string plus flags so the object can be
 * serialized. getFilter builds a new Filter from those fields on each call.
 */
package draderel.model;

import java.io.Serializable;
import java.util.regex.Pattern;

public class TableViewData implements Serializable {
  
  private String  title;
  private String  pattern;
  private boolean isMatchCase;
  private boolean isNegate;
  private boolean isEmptyCells;
  
  public TableViewData() {  }
  
  public TableViewData(String title, Filter filter) {
    this.title = title;
    setFilter(filter);
  }
  
  public String getTitle() {
    return (title);
  }
  
  public void setTitle(String title) {
    this.title = title;
  }
  
  public Filter getFilter() {
    if (pattern == null) {
      return (null);
    } else {
      return new Filter(null, Pattern.compile(pattern, isMatchCase ? 0 : Pattern.CASE_INSENSITIVE), isEmptyCells, isNegate);
    }
  }
  
  /**
   * A null filter, or one without a pattern, clears only the pattern string, so getFilter then
   * returns null. The flags keep their old values.
   */
  public void setFilter(Filter filter) {
    if (filter != null && filter.getPattern() != null) {
      pattern      = filter.getPattern().pattern();
      isMatchCase  = filter.isCaseSensitive();
      isNegate     = filter.isNegate();
      isEmptyCells = filter.isOnlyEmptyCells();
    } else {
      pattern = null;
    }
  }
}
