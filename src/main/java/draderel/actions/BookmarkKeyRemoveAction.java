/*
 * Takes the keys given at construction out of the key-based bookmarks of the current view's
 * bookmark pane; go returns null.
 */
package draderel.actions;

import java.util.List;

import draderel.view.DradeRelFrame;
import draderel.view.bookmark.BookmarkModel;
import draderel.view.bookmark.KeyBasedBookmark;

/**
 * Removes keys from the key-based bookmarks of the current view.
 */
public class BookmarkKeyRemoveAction extends DradeRelAction {
    public static final String ID = "action.bookmarkKeyRemove";

    private List keys;

    public BookmarkKeyRemoveAction(DradeRelFrame frame, List keys) {
        super(ID, frame);
        this.keys = keys;
    }

    protected boolean isThreaded() {
        return false;
    }

    protected Runnable go() {
        // The lookup asks for every key-based bookmark type, not only the key-list one that
        // BookmarkKeyAddAction uses, so a key is removed wherever such a bookmark holds it.
        List bms = getFrame().getCurrentView().getBookmarkPane().getBookmarks(BookmarkModel.KEY_BASED_BOOKMARKS);
        for (int i = 0; i < bms.size(); i++)
            ((KeyBasedBookmark) bms.get(i)).removeKeys(keys);
        return null;
    }
}
