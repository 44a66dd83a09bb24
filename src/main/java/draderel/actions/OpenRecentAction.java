/*
 * Reopens one recently used resource set whose base path is fixed when the action is built and
 * shown as its name. go() lets the user deal with unsaved changes, appends .properties to the base
 * path and reports an error if that file is missing. Otherwise it loads a ResourceModel and sets
 * it on the frame, with the visible locales chosen in SelectLocalesForm when the model has any, or
 * an empty list when it has none.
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
import draderel.view.DradeRelFrame;
import draderel.view.SelectLocalesForm;

public class OpenRecentAction extends DradeRelAction {
    private static final String PROPERTIES_FILE_END = ".properties";
    public static final String ID = "action.openRecent";

    private String basefile;

    /**
     * basefile is a path without suffix, e.g. /x/res; it is both the menu text and the source of
     * the file name.
     */
    public OpenRecentAction(DradeRelFrame frame, String basefile) {
        super(frame);
        putValue(NAME, basefile);
        this.basefile = basefile;
    }

    @Override
    protected Runnable go() {
        try {
            // Cancelling the save prompt ends the action with the current model left in place.
            ActionUtil.saveModelIfNeeded(getFrame());
        } catch (OperationCancelledException e) {
            return null;
        }

        // The suffix is added to the stored base: /x/res becomes /x/res.properties.
        File selectedFile =  new File(basefile + PROPERTIES_FILE_END);
        if (!selectedFile.exists()) {
            JPRManagerLauncher.getMessageHandler().showMessage(getFrame(),
                "mess.error.fileNotExists");
        } else {
            try {
                String filename = selectedFile.getAbsolutePath();
                // A relative base becomes absolute here, e.g. res resolves against the working
                // directory before the suffix is removed again.
                filename = filename.substring(0, filename.length()
                        - PROPERTIES_FILE_END.length());

                ResourceModel model = new ResourceModel(filename,
                        JPRManagerLauncher.getAppConf().getEncoding(), 
                        JPRManagerLauncher.getAppConf().isEscapeChars(),
                        JPRManagerLauncher.getAppConf().getEscapeCharsExceptions());
                List locales = model.getLocales();
                // The locale dialog appears only when the model reports at least one locale.
                if (locales.size() > 0) {
                    SelectLocalesForm form = new SelectLocalesForm(getFrame(),
                            JPRManagerLauncher.getResourceData().getText("form.setVisibleLocales.title"),
                            JPRManagerLauncher.getResourceData().getText("form.setVisibleLocales.select"));
                    form.setAllLocales(locales);
                    form.pack();
                    form.setLocationRelativeTo(getFrame());
                    if (form.showNowOrLater() == OkCancelDialog.OK) {
                        getFrame().setModel(model, form.getSelectedLocales());
                    } else {
                        // Cancelling the locale dialog still opens the model, with an empty locale
                        // list.
                        getFrame().setModel(model, Collections.EMPTY_LIST);
                    }
                } else {
                    getFrame().setModel(model, Collections.EMPTY_LIST);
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
     * Runs a .properties-only JFileChooser on the event thread through invokeAndWait and keeps the
     * result and chooser for the calling thread.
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

        public int showOpenDialog(Component comp) {
            this.comp = comp;
            chooser = new JFileChooser();
            chooser.setAcceptAllFileFilterUsed(false);
            // The preselected file is the classpath resource locales/resources.properties with the
            // first "bin" in its path replaced by "src".
            chooser.setSelectedFile(new File(getClass().getClassLoader()
                .getResource("locales/resources.properties").getFile()
                .replaceFirst("bin", "src")));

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
