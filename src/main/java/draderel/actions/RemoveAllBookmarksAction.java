/*
 * Clears the bookmarks in the current view's bookmark pane through SwingUtilities.invokeLater, so
 * the clear runs on the event dispatch thread after go returns.
 */
package draderel.actions;

import javax.swing.SwingUtilities;

import draderel.view.DradeRelFrame;

public class RemoveAllBookmarksAction extends DradeRelAction {
    public final static String ID = "action.clearAllBookmarks";

    public RemoveAllBookmarksAction(DradeRelFrame frame) {
        super(ID, frame);
    }

    protected Runnable go() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                getFrame().getCurrentView().getBookmarkPane().clearAllBookmarks();
            }
        });

        return null;
    }
}
