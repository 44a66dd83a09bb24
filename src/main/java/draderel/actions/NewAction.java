/*
 * Creates an empty resource file and loads it as the frame's model. go() picks a starting folder
 * from setBaseFolder or, failing that, the first recently opened entry, then lets the user save
 * pending changes before showing a chooser. The chosen path gets .properties appended if needed
 * and is created only if no file is there. The new ResourceModel gets one empty-named key before
 * it is set on the frame with an empty locale list.
 */
package draderel.actions;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import draderel.JPRManagerLauncher;
import draderel.model.ResourceModel;
import draderel.view.DradeRelFrame;

public class NewAction extends DradeRelAction {
    private static final String PROPERTIES_FILE_END = ".properties";
    public static final String ID = "action.new";
    private File baseFolder;

    public NewAction(DradeRelFrame frame) {
        super(ID, frame);
    }

    public void setBaseFolder(File baseFolder) {
        this.baseFolder = baseFolder;
    }

    protected Runnable go() {
        // The folder is used once: clearing the field makes a later run without setBaseFolder fall
        // back to the recent list.
        File baseFolder = this.baseFolder;
        this.baseFolder = null;
        if (baseFolder == null) {
            List lastOpened = getFrame().getLastOpened();
            if (lastOpened != null && lastOpened.size() > 0) {
                // Recent entries are cast to String paths, and entry 0 is used as the starting
                // selection.
                baseFolder = new File((String)lastOpened.get(0));
            }
        }

        try {
            // Cancelling the save prompt ends the action before the chooser opens.
            ActionUtil.saveModelIfNeeded(getFrame());
        } catch (OperationCancelledException e) {
            return null;
        }

        ShowOpenDialogRunnable runnable = new ShowOpenDialogRunnable(baseFolder);
        if (runnable.showOpenDialog(getFrame()) == JFileChooser.APPROVE_OPTION) {
            File selectedFile = runnable.getSelectedFile();
            if (!selectedFile.getAbsolutePath().endsWith(PROPERTIES_FILE_END)) {
                selectedFile = new File(selectedFile.getAbsoluteFile() + PROPERTIES_FILE_END);
            }
            try {
                // createNewFile returns false when the file already exists, which leads to an
                // error message instead of overwriting it.
                if (selectedFile.createNewFile()) {
                    String filename = selectedFile.getAbsolutePath();
                    // The suffix is stripped for the model's base name: /x/app.properties becomes
                    // /x/app.
                    filename = filename.substring(0, filename.length()
                            - PROPERTIES_FILE_END.length());

                    ResourceModel model = new ResourceModel(filename,
                            JPRManagerLauncher.getAppConf().getEncoding(), 
                            JPRManagerLauncher.getAppConf().isEscapeChars(), 
                            JPRManagerLauncher.getAppConf().getEscapeCharsExceptions());

                    // One key with an empty name is inserted at index 0 before the model reaches
                    // the frame.
                    model.insertKey(0, "");

                    getFrame().setModel(model, Collections.EMPTY_LIST);
                } else {
                    JPRManagerLauncher.getMessageHandler().showMessage(getFrame(),
                        "mess.error.fileExists");
                }
            } catch (IOException e) {
                JPRManagerLauncher.getMessageHandler().showMessage(getFrame(),
                    "mess.error.open", e);
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Runs a JFileChooser preselecting baseFolder on the event thread through invokeAndWait, and
     * returns its result to the calling thread; a failed invoke counts as cancel.
     */
    static class ShowOpenDialogRunnable implements Runnable {
        private int result;
        private JFileChooser chooser;
        private Component comp;
        private File baseFolder;

        public ShowOpenDialogRunnable(File baseFolder) {
            this.baseFolder = baseFolder;
        }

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
            chooser.setSelectedFile(baseFolder);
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
                result = JFileChooser.CANCEL_OPTION;
            }
            return result;
        }

    }

}
