/*
 * Opens a resource set, either picked in a file chooser or passed in by openFile with its locales,
 * and sets it as the frame's model. openFile stores the request and sets openSel before firing the
 * action; go() discards the request unless openSel is set, so a plain trigger shows the chooser.
 * After the user deals with unsaved changes, the file is loaded as a ResourceModel; when no
 * locales were supplied, SelectLocalesForm lets the user pick which of its locales to show. The
 * OpenResourcesForm field is built lazily and used only by the base-folder and selected-file
 * accessors.
 */
package draderel.actions;

import gui.OkCancelDialog;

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
import draderel.view.OpenResourcesForm;
import draderel.view.DradeRelFrame;
import draderel.view.SelectLocalesForm;

public class OpenAction extends DradeRelAction {
    private static final String PROPERTIES_FILE_END = ".properties";
    public static final String ID = "action.open";

    private OpenResourcesForm orForm;
    private String selFile;
    private List selLocales;
    private boolean openSel;

    public OpenAction(DradeRelFrame frame) {
        super(ID, frame);
    }

    public void openFile(String selFile, List selLocales) {
        this.selFile = selFile;
        this.selLocales = selLocales;
        // Both values are needed: with only a file, openSel stays false and go() drops the file,
        // e.g. openFile("/x/res", null) still shows the chooser.
        openSel = (this.selFile != null && this.selLocales != null);
        if (this.selFile != null && 
                !this.selFile.endsWith(PROPERTIES_FILE_END)) {
            // The suffix is appended so /x/res becomes /x/res.properties, which go() later strips
            // back to the base name.
            this.selFile += PROPERTIES_FILE_END;
        }
        actionPerformed(null);
    }

    public File getCurrentBaseFolder() {
        // Returns null until setCurrentBaseFolder or setSelectedFile has created the form.
        if (orForm == null) {
            return null;
        } else {
            return orForm.getBaseFolder();
        }
    }

    public void setCurrentBaseFolder(File file) {
        getForm().setBaseFolder(file);
    }

    public void setSelectedFile(File file) {
        getForm().setSelectedFile(file);
    }

    /**
     * Built, packed and centered on first use; later calls return the same form.
     */
    private OpenResourcesForm getForm() {
        if (orForm == null) {
            orForm = new OpenResourcesForm(getFrame());
            orForm.pack();
            orForm.setLocationRelativeTo(getFrame());
        }
        return orForm;
    }

    protected Runnable go() {
        if (!openSel) {
            selFile = null;
            selLocales = null;
        }
        // Reset so the next run counts as a plain trigger unless openFile sets it again.
        openSel = false;
        try {
            // Cancelling the save prompt ends the action with nothing opened.
            ActionUtil.saveModelIfNeeded(getFrame());
        } catch (OperationCancelledException e) {
            return null;
        }

        File selectedFile = null;
        if (selFile == null) {
            ShowOpenDialogRunnable runnable = new ShowOpenDialogRunnable();
            if (runnable.showOpenDialog(getFrame()) == JFileChooser.APPROVE_OPTION) {
                selectedFile = runnable.getSelectedFile();
            }
        } else {
            // A path from openFile skips the chooser but still goes through the existence check
            // below.
            selectedFile =  new File(selFile);
        }
        if (selectedFile == null) {
            return null;
        }
        if (!selectedFile.exists()) {
            JPRManagerLauncher.getMessageHandler().showMessage(getFrame(),
                "mess.error.fileNotExists");
        } else {
            try {
                String filename = selectedFile.getAbsolutePath();
                // The path is taken to end in .properties and is cut to its base name:
                // /x/res.properties becomes /x/res.
                filename = filename.substring(0, filename.length()
                        - PROPERTIES_FILE_END.length());

                ResourceModel model = new ResourceModel(filename,
                        JPRManagerLauncher.getAppConf().getEncoding(), 
                        JPRManagerLauncher.getAppConf().isEscapeChars(),
                        JPRManagerLauncher.getAppConf().getEscapeCharsExceptions());
                List selectedLocales  = selLocales;

                // Locales supplied through openFile skip the selection dialog.
                if (selectedLocales == null) {
                    List locales = model.getLocales();
                    if (locales.size() > 0) {
                        SelectLocalesForm form = new SelectLocalesForm(getFrame(),
                                JPRManagerLauncher.getResourceData().getText("form.setVisibleLocales.title"),
                                JPRManagerLauncher.getResourceData().getText("form.setVisibleLocales.select"));
                        form.setAllLocales(locales);
                        form.pack();
                        form.setLocationRelativeTo(getFrame());
                        if (form.showNowOrLater() == OkCancelDialog.OK) {
                            selectedLocales = form.getSelectedLocales();
                        } else {
                            // Cancelling the locale dialog still opens the model, with an empty
                            // locale list.
                            selectedLocales = Collections.EMPTY_LIST;
                        }
                    } else {
                        selectedLocales  = Collections.EMPTY_LIST;
                    }
                }
                getFrame().setModel(model, selectedLocales);
            } catch (IOException e) {
                JPRManagerLauncher.getMessageHandler().showMessage(getFrame(),
                    "mess.error.open", e);
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Runs a .properties-only JFileChooser on the event thread through invokeAndWait and keeps the
     * result for the calling thread; a failed invoke counts as cancel.
     */
    static class ShowOpenDialogRunnable implements Runnable {
        private int result;
        private JFileChooser chooser;
        private Component comp;

        private ShowOpenDialogRunnable() {}

        public void run() {
            result = chooser.showOpenDialog(comp);
        }

        public File getSelectedFile() {
            return chooser.getSelectedFile();
        }

        public int showOpenDialog(DradeRelFrame comp) {
            this.comp = comp;
            chooser = new JFileChooser();
            chooser.setAcceptAllFileFilterUsed(false);
            // The first recent entry gets the suffix appended, e.g. /x/res preselects
            // /x/res.properties; with no recent entries the classpath resource path is used after
            // replacing its first "bin" with "src".
            if (comp.getLastOpened().size() > 0) {
                chooser.setSelectedFile(new File(
                    (String)comp.getLastOpened().get(0) 
                    + PROPERTIES_FILE_END));
            } else {
                chooser.setSelectedFile(new File(getClass().getClassLoader()
                    .getResource("locales/resources.properties").getFile()
                    .replaceFirst("bin", "src")));
            }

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
