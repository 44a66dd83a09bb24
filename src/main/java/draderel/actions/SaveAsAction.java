/*
 * Asks for a target file in a save dialog and saves the frame's resources under the chosen path.
 * The nested ShowSaveDialogRunnable builds a JFileChooser that shows only .properties files and
 * directories, displays it on the event dispatch thread through invokeAndWait, and keeps the
 * result for go to read.
 */
package draderel.actions;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import draderel.JPRManagerLauncher;
import draderel.view.DradeRelFrame;

public class SaveAsAction extends DradeRelAction {
    private final static String PROPERTIES_FILE_END = ".properties";
    public final static String ID = "action.saveAs";

    public SaveAsAction(DradeRelFrame frame) {
        super(ID, frame);
    }

    protected Runnable go() {

        ShowSaveDialogRunnable showSaveDialogRunnable = new ShowSaveDialogRunnable();

        if (showSaveDialogRunnable.showSaveDialog(getFrame()) == JFileChooser.APPROVE_OPTION) {
            File file = showSaveDialogRunnable.getSelectedFile();
            // The chosen name is made to end in .properties, and the suffix is then cut off to get
            // the base path passed to saveAs; /data/msgs and /data/msgs.properties both give
            // /data/msgs. The check is case-sensitive, so X.PROPERTIES becomes
            // X.PROPERTIES.properties with base X.PROPERTIES.
            if (!file.getAbsolutePath().endsWith(PROPERTIES_FILE_END))
                file = new File(
                    file.getAbsoluteFile() + PROPERTIES_FILE_END);
            try {
                String abs = file.getAbsolutePath();
                String basedir = abs.substring(
                    0,
                    abs.length()
                        - (PROPERTIES_FILE_END.length()));
                getFrame().saveAs(basedir);
            } catch (IOException t) {
                JPRManagerLauncher.getMessageHandler().showMessage(
                    (Component) getFunctionHolder(), "mess.error.save", t);
                t.printStackTrace();
            }
        }
        return null;
    }

    static class ShowSaveDialogRunnable implements Runnable {
        private int result;

        private JFileChooser chooser;

        private Component comp;

        private ShowSaveDialogRunnable() {}

        public void run() {
            result = chooser.showSaveDialog(comp);
        }

        public File getSelectedFile() {
            return chooser.getSelectedFile();
        }

        public int showSaveDialog(Component comp) {
            this.comp = comp;
            chooser = new JFileChooser();
            chooser.setAcceptAllFileFilterUsed(false);
            // Only the first "bin" in the bundled resource's path is replaced with "src", so
            // /proj/bin/locales/resources.properties preselects
            // /proj/src/locales/resources.properties.
            String src = getClass().getClassLoader().getResource(
                "locales/resources.properties").getFile().replaceFirst(
                "bin", "src");
            chooser.setSelectedFile(new File(src));
            chooser.setFileFilter(new FileFilter() {
                public boolean accept(File f) {
                    return f.isFile() && f.getName().endsWith(".properties")
                        || f.isDirectory();
                }

                public String getDescription() {
                    return JPRManagerLauncher.getResourceData().getText(
                        "action.open.filter");
                }
            });
            try {
                SwingUtilities.invokeAndWait(this);
            } catch (Exception e) {
                // Any exception from invokeAndWait is treated as if the user had cancelled the
                // dialog.
                result = JFileChooser.CANCEL_OPTION;
            }
            return result;
        }
    }
}
