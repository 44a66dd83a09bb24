/*
 * Adds a fixed list of keys, given at construction, to the current view's bookmark pane through
 * the first key-list bookmark found there.
 */
package draderel.actions;

import java.util.List;

import draderel.view.DradeRelFrame;
import draderel.view.bookmark.BookmarkModel;
import draderel.view.bookmark.KeyBasedBookmark;
import draderel.view.comps.BookmarkPane;

/**
 * Adds keys to the key-list bookmark of the current view, creating it when there is none.
 */
public class BookmarkKeyAddAction extends DradeRelAction {
    public static final String ID = "action.bookmarkKeyAdd";

    private List keys;

    public BookmarkKeyAddAction(DradeRelFrame frame, List keys) {
        super(ID, frame);
        this.keys = keys;
    }

    protected boolean isThreaded() {
        return false;
    }

    /**
     * Only the first key-list bookmark of the pane receives the keys; any further ones are left
     * untouched.
     */
    protected Runnable go() {
        BookmarkPane pane = getFrame().getCurrentView().getBookmarkPane();
        List bms = pane.getBookmarks(new String[] { BookmarkModel.KEY_LIST_TYPE });
        if (bms.size() > 0) {
            ((KeyBasedBookmark) bms.get(0)).addKeys(keys);
        } else {
            // A new bookmark gets its keys and the frame's model before it is put on the pane, so
            // the pane receives it already filled.
            KeyBasedBookmark bm = new KeyBasedBookmark();
            bm.addKeys(keys);
            bm.setModel(getFrame().getModel());
            pane.addBookmarkModel(bm);
        }
        return null;
    }
}
