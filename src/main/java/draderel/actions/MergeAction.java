/*
 * Merges another .properties resource set into the open model and marks the results with
 * bookmarks. go() first calls checkAndWarnSaveModel, then gets a file through
 * ShowSaveDialogRunnable, loads it as a ResourceModel and opens MergeForm on it. After the form
 * returns, the keys it reports as added or changed become two KeyBasedBookmark sets that replace
 * any earlier sets of the same types in the current view's bookmark pane.
 */
package draderel.actions;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import draderel.JPRManagerLauncher;
import draderel.model.ResourceModel;
import draderel.view.MergeForm;
import draderel.view.DradeRelFrame;
import draderel.view.ViewUtil;
import draderel.view.bookmark.KeyBasedBookmark;

public class MergeAction extends DradeRelAction {
    private static final String PROPERTIES_FILE_END = ".properties";
    public static final String ID = "action.merge";

    public MergeAction(DradeRelFrame frame) {
        super(ID, frame);
    }

    /**
     * Returns the chosen file with the suffix appended when missing, e.g. /x/res becomes
     * /x/res.properties, or null when the dialog is not approved.
     */
    protected File getFile() {
        ShowSaveDialogRunnable runnable = new ShowSaveDialogRunnable();
        if (runnable.showOpenDialog(getFrame()) == JFileChooser.APPROVE_OPTION) {
            File selectedFile = runnable.getSelectedFile();
            if (!selectedFile.getAbsolutePath().endsWith(PROPERTIES_FILE_END)) {
                selectedFile = new File(selectedFile.getAbsoluteFile() + PROPERTIES_FILE_END);
            }
            return selectedFile;
        }
        return null;
    }

    @Override
    protected Runnable go() {
        
        // A false result ends the action before any file dialog opens.
        if (!ActionUtil.checkAndWarnSaveModel(getFrame())) {
            return null;
        }

        ResourceModel model = null;
        File file = getFile();
        if (file != null) {
            try {
                String filename = file.getAbsolutePath();
                // ResourceModel takes the base name without the suffix: /x/res.properties gives
                // /x/res.
                filename = filename.substring(0, filename.length()
                        - PROPERTIES_FILE_END.length());

                model = new ResourceModel(filename,
                        JPRManagerLauncher.getAppConf().getEncoding(), 
                        JPRManagerLauncher.getAppConf().isEscapeChars(),
                        JPRManagerLauncher.getAppConf().getEscapeCharsExceptions());
            } catch (IOException e) {
                // On a load failure the user sees an error and model stays null, so no merge form
                // is shown.
                JPRManagerLauncher.getMessageHandler().showMessage(getFrame(),
                    "mess.error.open", e);
                e.printStackTrace();
            }
        }
        if (model != null) {
            final MergeForm form = new MergeForm(getFrame(), model);
            form.pack();
            form.setLocationRelativeTo(getFrame());
            ViewUtil.saveInvokeAndWait(new Runnable() {
                public void run() {
                    form.setVisible(true);
                }
            });
            // The key lists are read only after the form call above returns, and bookmarks change
            // only when at least one key was added or changed.
            if (form.getAddedKeys().size() > 0 || form.getChangedKeys().size() > 0) {
                ViewUtil.saveInvokeAndWait(new Runnable() {
                    public void run() {
                        // Both merge bookmark types are removed before the new sets are added, so
                        // repeated merges replace the earlier sets instead of stacking them.
                        getFrame().getCurrentView().getBookmarkPane().removeBookmarksOfType("mergeNewBm");
                        getFrame().getCurrentView().getBookmarkPane().removeBookmarksOfType("mergeChangedBm");
                        KeyBasedBookmark newBm = new KeyBasedBookmark("mergeNewBm");
                        // Each bookmark is bound to the frame's current model, not to the merged
                        // file's model.
                        newBm.addKeys(form.getAddedKeys());
                        newBm.setModel(getFrame().getModel());
                        getFrame().getCurrentView().getBookmarkPane().addBookmarkModel(newBm);
                        KeyBasedBookmark changedBm = new KeyBasedBookmark("mergeChangedBm");
                        changedBm.addKeys(form.getChangedKeys());
                        changedBm.setModel(getFrame().getModel());
                        getFrame().getCurrentView().getBookmarkPane().addBookmarkModel(changedBm);
                    }
                });
            }
        }
        return null;
    }

    /**
     * Runs a JFileChooser limited to .properties files and folders on the event thread through
     * invokeAndWait, and keeps its result and chooser so the calling thread can read them
     * afterward.
     */
    private static class ShowSaveDialogRunnable implements Runnable {
        private int result;
        private JFileChooser chooser;
        private Component comp;

        public void run() {
            result = chooser.showOpenDialog(comp);
        }

        public File getSelectedFile() {
            return chooser.getSelectedFile();
        }

        public int showOpenDialog(Component comp) {
            this.comp = comp;
            chooser = new JFileChooser();
            chooser.setAcceptAllFileFilterUsed(false);
            // The initial selection is built from the folder of the classpath resource
            // locales/resources.properties plus a relative test_merge path.
            chooser.setSelectedFile(new File(new File(
                getClass().getClassLoader()
                    .getResource("locales/resources.properties")
                    .getFile()).getParent(),
                "../../test_merge/localesToMerge/resources.properties"));
            chooser.setFileFilter(new FileFilter() {
                public boolean accept(File f) {
                    return f.isFile() && f.getName().endsWith(PROPERTIES_FILE_END)
                            || f.isDirectory();
                }

                public String getDescription() {
                    return JPRManagerLauncher.getResourceData().getText("action.open.filter");
                }

            });
            try {
                SwingUtilities.invokeAndWait(this);
            } catch (Exception e) {
                // Any failure while running the dialog on the event thread is treated as a cancel.
                result = JFileChooser.CANCEL_OPTION;
            }
            return result;
        }

    }

}
