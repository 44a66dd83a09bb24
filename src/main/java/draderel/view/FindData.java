/*
 * Holds the find-and-replace settings that FindForm collects on each find and passes to the
 * frame's find method.
 */
package draderel.view;

/** POJO To keep the data in the form. */
public class FindData {

    /**
     * Values for searchArea. isSearchInValues is true only for VALUES_SA, so any other value,
     * including the default 0, counts as the entire workspace.
     */
    public static final int ENTIRE_WORKSPACE_SA = 0;
    public static final int VALUES_SA = 1;

    private String findStr;
    private String replaceStr;
    private boolean matchCase;
    private boolean isRegExpr;
    private int searchArea;

    public String getFindStr() {
        return findStr;
    }

    public void setFindStr(String findStr) {
        this.findStr = findStr;
    }

    public boolean isRegExpr() {
        return isRegExpr;
    }

    public void setRegExpr(boolean regExpr) {
        isRegExpr = regExpr;
    }

    public boolean isMatchCase() {
        return matchCase;
    }

    public void setMatchCase(boolean matchCase) {
        this.matchCase = matchCase;
    }

    public String getReplaceStr() {
        return replaceStr;
    }

    public void setReplaceStr(String replaceStr) {
        this.replaceStr = replaceStr;
    }

    public int getSearchArea() {
        return searchArea;
    }

    public void setSearchArea(int searchArea) {
        this.searchArea = searchArea;
    }

    public boolean isSearchInValues() {
        return searchArea == VALUES_SA;
    }
}
