/*
 * Builds the spell-checking preferences panel: an enable check box, a tab with two lists of regex
 * patterns (fields or lines to include and to exclude), and a tab with a table of dictionaries and
 * their indexed state. Callers read and write the check box and lists through the getters and
 * setters, which exchange Pattern arrays. Pressing the index button opens a form, and indexWords
 * then starts an IndexThread with a progress form. The thread counts the file's bytes, feeds the
 * file through a stream that reports progress and stops on cancel, and asks the spell checker to
 * index it. It then updates the table on the event thread, or removes the partial index. The
 * indexThread field, read by the cancel button, and the table model, whose column 1 holds a
 * Boolean, are shared between the panel and that thread.
 */
package draderel.view.prefs;

import gui.ProgressForm;
import gui.OkCancelDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import draderel.JPRManagerLauncher;
import draderel.model.Filter;
import draderel.model.SpellCheckManager;
import draderel.view.DictionariesInWebForm;
import draderel.view.FilterSelectionForm;
import draderel.view.IndexDictionaryForm;
import draderel.view.DradeRelFrame;
import draderel.view.ViewUtil;

/**
 * Panel to configure spell-checking.
 */
public class SpellCheckerConfPane extends JPanel implements Configurator {
    /**
     * Owning frame; it supplies the spell checker used to list, index and unindex dictionaries,
     * and is the parent of the dialogs opened here.
     */
    private DradeRelFrame frame;

    private JCheckBox enableSpCb;
    private JList matchLt;
    private JList nomatchLt;
    /**
     * Package-visible so the static nested IndexThread, which holds only a pane reference, can
     * reach the table model; column 0 holds a Locale and column 1 a Boolean telling whether that
     * locale is indexed.
     */
    JTable dictioTb;
    private JButton indexBt;
    private JButton unindexBt;
    private JButton webBt;

    /**
     * Last thread started by indexWords; the progress form's cancel button reads this field to
     * interrupt it, so starting a second indexing changes what cancel stops.
     */
    Thread indexThread;

    /**
     * The frame is stored before initComponent runs because building the dictionary table queries
     * frame.getSpellChecker().
     */
    public SpellCheckerConfPane(DradeRelFrame frame) {
        super(new GridBagLayout());
        this.frame = frame;
        initComponent();
    }

    public String getConfName() {
        return JPRManagerLauncher.getResourceData().getText("form.configurator.sc");
    }


    public JComponent getConfPanel() {
        return this;
    }


    public void closed() {
    }

    /**
     * Check if spell checking is enabled.
     *
     * @return True if spell checking is enabled.
     */
    public boolean isSpellCheckingEnabled() {
        return enableSpCb.isSelected();
    }

    /**
     * Enable or disable spell checking.
     *
     * @param enabled Enable or disable spell checking.
     */
    public void setSpellCheckingEnabled(boolean enabled) {
        enableSpCb.setSelected(enabled);
    }

    /**
     * Zero or more patterns that a field or a line must match to be spell-checked.
     */
    public Pattern[] getScMatches() {
        // Copies the list model into an array in display order; an empty list gives a zero-length
        // array, not null. Every element is a Pattern because setScMatches and the add and edit
        // actions insert only Pattern objects.
        DefaultListModel model = (DefaultListModel) matchLt.getModel();
        Pattern[] patterns = new Pattern[model.getSize()];
        for (int i = 0; i < patterns.length; i++)
            patterns[i] = (Pattern) model.get(i);
        return patterns;
    }

    public void setScMatches(Pattern[] patterns) {
        DefaultListModel model = (DefaultListModel) matchLt.getModel();
        // Clearing first makes this a replace, not an append; a null array throws
        // NullPointerException at patterns.length after the list has already been emptied.
        model.clear();
        for (int i = 0; i < patterns.length; i++)
            model.addElement(patterns[i]);
    }

    /**
     * Zero or more patterns that a field or a line must NOT match to be spell-checked.
     */
    public Pattern[] getScNoMatches() {
        // Same copy as getScMatches, applied to the exclusion list.
        DefaultListModel model = (DefaultListModel) nomatchLt.getModel();
        Pattern[] patterns = new Pattern[model.getSize()];
        for (int i = 0; i < patterns.length; i++)
            patterns[i] = (Pattern) model.get(i);
        return patterns;
    }

    public void setScNoMatches(Pattern[] patterns) {
        DefaultListModel model = (DefaultListModel) nomatchLt.getModel();
        // Replaces the exclusion list, with the same rules as setScMatches.
        model.clear();
        for (int i = 0; i < patterns.length; i++)
            model.addElement(patterns[i]);
    }

    /**
     * Create a progress bar form and a thread to monitor indexing of a dictionary.
     */
    public Thread indexWords(
            final Locale locale,
            final String charset,
            final String selFile) {
        // progress form
        final ProgressForm pForm = new ProgressForm(frame,
                                        JPRManagerLauncher.getResourceData().getText("form.configurator.progress.title")) {
            // Interrupts the current indexing thread; IndexThread sees this on its next read and
            // ends the stream early. Cancel is then disabled so a second press cannot act again.
            protected void cancelPressed() {
                // Read once into a local so the null check and the interrupt apply to the same
                // thread object.
                Thread t = indexThread;
                if (t != null)
                    t.interrupt();
                setCancelable(false);
            }
        };
        pForm.setMessage(JPRManagerLauncher.getResourceData().getText("form.configurator.progress.step1"));
        pForm.pack();
        pForm.setLocationRelativeTo(frame);

        // Deferred to the event thread because the form is modal: an inline show would block here,
        // and the indexing thread would not start until the form closed.
        SwingUtilities.invokeLater(
            new Runnable() {
                public void run() {
                    pForm.show();
                }
            }
        );

        // monitoring the progress from file reading
        indexThread = new IndexThread(this, pForm, locale, charset, selFile);
        // The field is set before start, so cancel can reach the thread as soon as it runs; the
        // returned thread lets a caller wait for the indexing.
        indexThread.start();
        return indexThread;
    }


    /**
     * Enable or disable index action buttons according to selected dictionary.
     * Only allow to remove dictionary.
     */
    final void enableDisableIndexButtons() {
        JTable table = dictioTb;
        // getSelectedRow returns -1 with no selection, which keeps the unindex button disabled;
        // otherwise the Boolean in column 1 decides, so a locale that is not indexed cannot be
        // removed. The index button is not touched here.
        int sel = table.getSelectedRow();
        unindexBt.setEnabled(sel >= 0 && ((Boolean) table.getModel().getValueAt(sel, 1)).booleanValue());
    }

    //===================================================================
    // Private implementations
    //===================================================================

    private void initComponent() {
        enableSpCb = new JCheckBox(JPRManagerLauncher.getResourceData().getText("form.configurator.sc.check"));
        // Counts GridBag rows of this panel: row 0 holds the check box, row 1 the tabs.
        int line = 0;
        // One renderer instance serves both pattern lists.
        MyCellRenderer cellRenderer = new MyCellRenderer();

        // enable check box
        add(enableSpCb, new GridBagConstraints(0, line++, GridBagConstraints.REMAINDER, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));

        // sub panels
        JTabbedPane tb = new JTabbedPane();
        // weighty 1.0 gives the tabs all extra height, while the check box row keeps its natural
        // size.
        add(tb, new GridBagConstraints(0, line, GridBagConstraints.REMAINDER, 1, 1.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        add(new JLabel(), new GridBagConstraints(0, line, GridBagConstraints.REMAINDER, GridBagConstraints.REMAINDER, 1.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 6), 0, 0));

        // matches and no matches panels
        int subLine = 0;
        // Pattern tab: label, inclusion list, label and exclusion list, stacked in rows 0 to 3 by
        // subLine.
        JPanel pn = new JPanel(new GridBagLayout());
        pn.setBorder(BorderFactory.createEmptyBorder(6, 6, 5, 5));

        // matches
        pn.add(new JLabel(JPRManagerLauncher.getResourceData().getText("form.configurator.sc.matches")), new GridBagConstraints(0, subLine++, GridBagConstraints.REMAINDER, 1,
                1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));
        matchLt = new JList(new DefaultListModel());
        matchLt.setCellRenderer(cellRenderer);
        pn.add(createPatternListPn(matchLt), new GridBagConstraints(0, subLine++, GridBagConstraints.REMAINDER, 1,
                1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 11, 0), 0, 0));

        // no matches
        pn.add(new JLabel(JPRManagerLauncher.getResourceData().getText("form.configurator.sc.nomatches")), new GridBagConstraints(0, subLine++,
                GridBagConstraints.REMAINDER, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 0, 5, 0), 0, 0));
        nomatchLt = new JList(new DefaultListModel());
        nomatchLt.setCellRenderer(cellRenderer);
        pn.add(createPatternListPn(nomatchLt), new GridBagConstraints(0, subLine++, GridBagConstraints.REMAINDER,
                1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                new Insets(0, 0, 5, 0), 0, 0));

        // Filler in the last row; being the only cell with vertical weight, it takes the spare
        // height so the lists stay packed at the top.
        pn.add(new JLabel(), new GridBagConstraints(0, subLine, GridBagConstraints.REMAINDER, GridBagConstraints.REMAINDER, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 6), 0, 0));

        tb.addTab(JPRManagerLauncher.getResourceData().getText("form.configurator.sc.title"), pn);

        // array of dictionaries
        subLine = 0;
        pn = new JPanel(new BorderLayout());
        pn.setBorder(BorderFactory.createEmptyBorder(6, 6, 5, 5));

        // create default model and add values
        DefaultTableModel model = new DefaultTableModel(new Object[]{
            JPRManagerLauncher.getResourceData().getText("form.configurator.dictio.colLocale"),
            JPRManagerLauncher.getResourceData().getText("form.configurator.dictio.colState")
        },
                0) {
            // Cells are read-only; the table changes only through the unindex action and
            // IndexThread.
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };

        // One row per available dictionary, in the order the spell checker returns them, with its
        // indexed state. The renderer and enableDisableIndexButtons rely on column 0 holding a
        // Locale and column 1 a Boolean.
        Locale[] locales = frame.getSpellChecker().getAvailableDictionaries();
        for (int i = 0; i < locales.length; i++) {
            boolean indexed = frame.getSpellChecker().isIndexed(locales[i]);
            model.addRow(new Object[] {
                locales[i], new Boolean(indexed)});
        }

        // create table
        dictioTb = new JTable(model);
        // Single selection matches the unindex action and enableDisableIndexButtons, which both
        // act on getSelectedRow alone.
        dictioTb.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        dictioTb.getSelectionModel().addListSelectionListener(new MyTableSelectionListener());

        // set cell renderer in first column
        MyTableCellRenderer tableRenderer = new MyTableCellRenderer();
        // The same renderer handles both columns, because it chooses its output from the cell
        // value's type rather than the column index.
        dictioTb.getColumnModel().getColumn(0).setCellRenderer(tableRenderer);

        // set table renderer in second column
        dictioTb.getColumnModel().getColumn(1).setCellRenderer(tableRenderer);
        JScrollPane sc = new JScrollPane(dictioTb);
        sc.setPreferredSize(new Dimension(200, 200));
        pn.add(sc, BorderLayout.CENTER);

        Insets buttonMargin = new Insets(1, 1, 1, 1);
        indexBt = new JButton();
        indexBt.setMargin(buttonMargin);
        JPRManagerLauncher.getResourceData().configureButton("form.configurator.dictio.indexBt", indexBt);
        unindexBt = new JButton();
        unindexBt.setMargin(buttonMargin);
        // Starts disabled because no row is selected yet; MyTableSelectionListener enables it
        // later.
        unindexBt.setEnabled(false);
        JPRManagerLauncher.getResourceData().configureButton("form.configurator.dictio.unindexBt", unindexBt);
        webBt = new JButton();
        webBt.setMargin(buttonMargin);
        JPRManagerLauncher.getResourceData().configureButton("form.configurator.dictio.webBt", webBt);

        Box buttonBox = Box.createVerticalBox();
        buttonBox.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        buttonBox.add(indexBt);
        buttonBox.add(Box.createVerticalStrut(5));
        buttonBox.add(unindexBt);
        buttonBox.add(Box.createVerticalStrut(5));
        buttonBox.add(webBt);

        pn.add(buttonBox, BorderLayout.EAST);
        tb.addTab(JPRManagerLauncher.getResourceData().getText("form.configurator.dictio.title"), pn);

        // One handler serves the three buttons and tells them apart by event source.
        MyEventHandler eventHandler = new MyEventHandler();
        indexBt.addActionListener(eventHandler);
        unindexBt.addActionListener(eventHandler);
        webBt.addActionListener(eventHandler);
    }

    /**
     * Create a panel with a scrollable pattern list and 3 buttons (add, edit, remove)
     *
     * @param patternList List of patterns to which we want to add a build in filter.
     * @return Panel with a scrollable list of patterns and 3 buttons.
     */
    private Component createPatternListPn(JList patternList) {
        JPanel pn = new JPanel(new BorderLayout());

        // add a scrollable list
        JScrollPane sc = new JScrollPane(patternList);
        sc.setPreferredSize(new Dimension(200, 100));
        pn.add(sc, BorderLayout.CENTER);

        // buttons box
        Box buttonBox = Box.createVerticalBox();
        Insets margin = new Insets(1, 1, 1, 1);
        JButton addBt = new JButton();
        JPRManagerLauncher.getResourceData().configureButton("form.configurator.addBt", addBt);
        addBt.setMargin(margin);

        JButton editBt = new JButton();
        JPRManagerLauncher.getResourceData().configureButton("form.configurator.editBt", editBt);
        editBt.setMargin(margin);
        // Edit and Remove start disabled until the controller sees a selection in the list.
        editBt.setEnabled(false);

        JButton removeBt = new JButton();
        JPRManagerLauncher.getResourceData().configureButton("form.configurator.removeBt", removeBt);
        removeBt.setMargin(margin);
        removeBt.setEnabled(false);

        buttonBox.add(addBt);
        buttonBox.add(Box.createVerticalStrut(5));
        buttonBox.add(editBt);
        buttonBox.add(Box.createVerticalStrut(5));
        buttonBox.add(removeBt);
        buttonBox.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        pn.add(buttonBox, BorderLayout.EAST);

        // The controller is not stored: it registers itself on the buttons, the list selection
        // model and the list's action map, and those references keep it alive.
        new PatternListButtonController(addBt, editBt, removeBt, patternList);
        return pn;
    }

    /**
     * Handle events.
     * <br>o Index a new dictionary.
     * <br>o Remove the index for an existing dictionary.
     * <br>o Show the dictionaries available on the web.
     */
    private class MyEventHandler implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            if (event.getSource() == unindexBt) {
                // unindex dictionary
                Locale loc1 = (Locale) dictioTb.getModel().getValueAt(dictioTb.getSelectedRow(), 0);
                // The button is enabled only with a selected indexed row, so the selected index is
                // valid here. The row leaves the table only after unindexDictionary succeeds; on
                // IOException the error is logged and the row stays.
                try {
                    frame.getSpellChecker().unindexDictionary(loc1);
                    ((DefaultTableModel) dictioTb.getModel()).removeRow(dictioTb.getSelectedRow());
                } catch (IOException ioe) {
                    Logger.getLogger(getClass().getName()).log(
                            Level.SEVERE, "Unable to clear index", ioe);
                }
                // The selection changed or vanished with the removed row, so the button state is
                // recomputed.
                enableDisableIndexButtons();

            } else if (event.getSource() == indexBt) {
                // index dictionary
                IndexDictionaryForm form = new IndexDictionaryForm(frame);
                form.pack();
                form.setLocationRelativeTo(frame);
                // Any result other than OK, such as cancel, returns without indexing.
                if (form.showNowOrLater() != OkCancelDialog.OK)
                    return;

                Locale locale = form.getAppLocale();
                String charset = form.getCharset();
                String selFile = form.getFile();
                // Starts indexing in the background and returns at once; IndexThread updates the
                // table when it ends.
                indexWords(locale, charset, selFile);

            } else if (webBt == event.getSource()) {
                // dictionaries in web site
                ConfiguratorForm conf = (ConfiguratorForm)SwingUtilities.windowForComponent(SpellCheckerConfPane.this);
                DictionariesInWebForm form = new DictionariesInWebForm(conf, SpellCheckerConfPane.this);
                form.pack();
                form.setLocationRelativeTo(conf);
                form.refresh();
                form.setVisible(true);
            }

        }
    }


    /**
     * Background worker that indexes one dictionary file for one locale, then updates the pane's
     * table; being static, it reaches the pane only through its pane field.
     */
    static final class IndexThread extends Thread {
        final ProgressForm form;
        /**
         * Sticky copy of the interrupt: Thread.interrupted() clears the thread's flag, so this
         * field keeps the cancel known to run() after the read that saw it.
         */
        private boolean interrupted;
        private Locale locale;
        private String encoding;
        private String selFile;
        final SpellCheckerConfPane pane;

        private IndexThread(
                final SpellCheckerConfPane pane,
                final ProgressForm form,
                final Locale locale,
                final String encoding,
                final String selFile) {
            this.pane = pane;
            this.form = form;
            this.locale = locale;
            this.encoding = encoding;
            this.selFile = selFile;
            setName("Indexer");

        }

        /**
         * Check if thread is interrupted.
         *
         * @return True if thread and this class knows that it has been interrupted.
         * @see InputStream#read
         */
        final boolean checkInterrupted() {
            // check interrupted flag
            if (interrupted())
                interrupted = true;
            // The unqualified interrupted() is the static Thread.interrupted(), which tests and
            // clears the flag of the thread doing the read; once the field is true it stays true
            // for every later call.
            return interrupted;
        }

        public void run() {
            try {
                // read the file one time to compute the number of bytes included in file.
                form.startTime();
                Locale loc = locale;
                // The first pass reads the whole file only to count its bytes, which gives the
                // total that progress is measured against. A missing file throws
                // FileNotFoundException, an IOException, handled by the catch below.
                InputStream in = new BufferedInputStream(new FileInputStream(selFile));
                long size = 0;
                while (in.read() != -1)
                    size++;
                in.close();
                // A final copy, so the anonymous stream below can read the total.
                final long max = size;
                in = new FilterInputStream(new BufferedInputStream(new FileInputStream(selFile))) {
                    // previous holds the last percent sent to the form; current holds the bytes
                    // read so far in the second pass.
                    private long previous = 0;
                    private long current = 0;
                    public int read() throws IOException {
                        // On cancel the stream reports end of data, so the indexer stops early.
                        // run() then sees the interrupted field and removes the partial index.
                        if (checkInterrupted())
                            return -1;
                        int ch = super.read();
                        if (ch != -1)
                            current++;
                        computePercent();
                        return ch;
                    }

                    public int read(byte b[], int off, int len) throws IOException {
                        if (checkInterrupted())
                            return -1;
                        // Adds the count actually returned, which may be less than len, so current
                        // tracks real bytes.
                        int nbRead = super.read(b, off, len);
                        if (nbRead != -1)
                            current += nbRead;
                        computePercent();
                        return nbRead;
                    }

                    private void computePercent() {
                        // an empty file has no progress to show
                        if (max == 0)
                            return;
                        // Example: with max 2000, after 500 bytes percent is 25. The form is
                        // updated only when the whole percent changes, so a file of any size gives
                        // at most 101 updates. Integer division reaches 100 only when current
                        // equals max, which is when the timer stops and the step 2 message shows.
                        long percent = current * 100 / max;
                        if (percent != previous) {
                            form.setValue((int) (current * 100 / max));
                            previous = percent;
                            if (current == max) {
                                form.stopTime();
                                form.setMessage(JPRManagerLauncher.getResourceData().getText("form.configurator.progress.step2"));
                            }
                        }
                    }
                };

                // set up dictionary
                SpellCheckManager spellChecker = pane.frame.getSpellChecker();
                // The counting stream is the only source passed in, so each read the indexer makes
                // moves the progress bar and checks for cancel.
                spellChecker.indexDictionary(loc, new InputStream[] {in}, encoding);
                // This is the field set by checkInterrupted, not the thread's flag, which
                // Thread.interrupted() has already cleared.
                if (!interrupted) {
                    // update dictionary table
                    form.setMessage(JPRManagerLauncher.getResourceData().getText("form.configurator.progress.step3"));
                    spellChecker.setup(loc);
                    // Table changes are posted to the event thread, where Swing models are meant
                    // to be changed.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            DefaultTableModel model = (DefaultTableModel) pane.dictioTb.getModel();

                            int sel = -1;
                            // check if the selected dictionary is already in the table
                            for (int i = 0; sel == -1 && i < model.getRowCount(); i++) {
                                if (model.getValueAt(i, 0).equals(locale))
                                    sel = i;
                            }
                            // A locale that is already listed, for example when it is indexed
                            // again, is not added a second time but marked as indexed.
                            if (sel == -1)
                            model.addRow(new Object[] {locale, new Boolean(true)});
                            else
                            model.setValueAt(new Boolean(true), sel, 1);
                            // Recomputes the unindex button, since the selected row may just have
                            // become indexed.
                            pane.enableDisableIndexButtons();

                            form.dispose();
                        }
                    });

                } else {
                    // unindex
                    pane.frame.getSpellChecker().unindexDictionary(locale);
                    pane.enableDisableIndexButtons();
                }
            } catch (IOException e) {
                // Any I/O failure in counting, indexing or setup lands here; the user sees a
                // message and the partial index is rolled back.
                Logger.getLogger(getClass().getName()).log(
                        Level.SEVERE, "Unable to setup spell checker", e);
                JPRManagerLauncher.getMessageHandler().showMessage(pane.frame, "mess.error.unknown", e);

                // rollback operation: delete the indexed dictionary
                try {
                    // The rollback can fail as well; that second error is logged and shown
                    // separately, so the first one is not lost.
                    pane.frame.getSpellChecker().unindexDictionary(locale);
                } catch (IOException ioe) {
                    Logger.getLogger(getClass().getName()).log(
                            Level.SEVERE, "Unable to clear index", ioe);
                    JPRManagerLauncher.getMessageHandler().showMessage(pane.frame, "mess.error.unknown", ioe);
                }
                pane.enableDisableIndexButtons();

            } finally {
                // Runs on every path, cancel and error included, so the timer always stops and the
                // form always closes, on the event thread as the form is modal.
                form.disposeLater();
            }
        }
    }



    /**
     * Put a list of patterns inside a panel with three buttons (Add, Edit, Remove), and take action to
     * update list values depending on button and selected values in list.
     */
    class PatternListButtonController implements ActionListener, ListSelectionListener {
        private JButton addBt;
        private JButton editBt;
        private JButton removeBt;
        private JList listLt;
        /**
         * Key in the list's input and action maps that ties the Delete key to the remove branch.
         */
        private final String ACTION_COMMAND = "delete";

        public PatternListButtonController(JButton addBt, JButton editBt, JButton removeBt, JList listLt) {
            this.addBt = addBt;
            this.editBt = editBt;
            this.removeBt = removeBt;
            this.listLt = listLt;

            this.addBt.addActionListener(this);
            this.editBt.addActionListener(this);
            this.removeBt.addActionListener(this);

            // Selection changes drive valueChanged, which enables Edit and Remove.
            listLt.getSelectionModel().addListSelectionListener(this);

            // create a delete action
            listLt.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), ACTION_COMMAND);
            // Key bindings fire with the list as the event source, which is why actionPerformed
            // treats a source of listLt as remove.
            listLt.getActionMap().put(ACTION_COMMAND, new AbstractAction() {
                public void actionPerformed(ActionEvent event) {
                    PatternListButtonController.this.actionPerformed(event);
                }
            });
        }

        /**
         * Enable disable the three buttons according to selection in lists.
         * <br>At least one object selected -> Remove button must be enabled.
         * <br>One object selected -> Edit button must be enabled.
         */
        public void valueChanged(ListSelectionEvent e) {
            int[] indices = listLt.getSelectedIndices();
            editBt.setEnabled(indices.length == 1);
            removeBt.setEnabled(indices.length > 0);
        }

        public void actionPerformed(ActionEvent event) {
            if (event.getSource() == addBt) {
                final FilterSelectionForm form = new FilterSelectionForm(frame);
                // Empty-cell and negate options are turned off, as only the Pattern is kept from
                // the resulting Filter.
                form.setEmptyCellsEnabled(false);
                form.setNegateEnabled(false);
                if (form.showNowOrLater() == OkCancelDialog.OK) {
                    // The new pattern is appended later, on the event thread, at the end of the
                    // list.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            // add pattern to list
                            Pattern p = form.getFilter().getPattern();
                            ((DefaultListModel) listLt.getModel()).addElement(p);
                        }
                    });
                }

            } else if (event.getSource() == editBt) {
                final FilterSelectionForm form = new FilterSelectionForm(frame);
                form.setEmptyCellsEnabled(false);
                form.setNegateEnabled(false);
                // Captured as finals for the deferred update below; the edited pattern replaces
                // the element at this same index.
                final int idx = listLt.getSelectedIndex();
                final Pattern pattern = (Pattern) listLt.getSelectedValue();
                // Wraps the selected pattern in a Filter so the form opens showing it.
                form.setFilter(new Filter(null, pattern, false, false));
                if (form.showNowOrLater() == OkCancelDialog.OK) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            Pattern p = form.getFilter().getPattern();
                            ((DefaultListModel) listLt.getModel()).set(idx, p);
                        }
                    });
                }

            } else if (event.getSource() == removeBt || event.getSource() == listLt) {
                // delete a list of pattern
                DefaultListModel model = (DefaultListModel) listLt.getModel();
                // Removes by value, one call per selected element. removeElement drops the first
                // equal entry, so shifting indices do not matter: selecting rows 1 and 3 of four
                // removes both, although the second moves to row 2 after the first removal.
                Object[] delList = listLt.getSelectedValues();
                for (int i = 0; i < delList.length; i++)
                model.removeElement(delList[i]);
            }
        }
    }



    //===================================================================
    // Private internal classes
    //===================================================================
    private static class MyCellRenderer extends DefaultListCellRenderer {
        /**
         * Shows a Pattern as its source text; a pattern without CASE_INSENSITIVE is shown through
         * the patternMatchesCase resource text. Example: Pattern.compile("abc") goes through that
         * format, while compile("abc", CASE_INSENSITIVE) shows plain abc. Values that are not
         * Patterns pass through unchanged.
         */
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // format regex
            Object obj = value;
            if (value instanceof Pattern) {
                Pattern p = (Pattern) value;
                obj = p.pattern();
                if ((p.flags() & Pattern.CASE_INSENSITIVE) == 0)
                    obj = JPRManagerLauncher.getResourceData().format("form.configurator.patternMatchesCase", new Object[] {obj});
            }
            return super.getListCellRendererComponent(list, obj, index, isSelected, cellHasFocus);
        }
    }

    /**
     * Renderer to set the name and the icon of dictionary.
     */
    private static class MyTableCellRenderer extends DefaultTableCellRenderer {
        /**
         * Shows a Locale as its name in the application's locale with its icon, and a Boolean as
         * the indexed or not-indexed text. setIcon(null) is needed because one renderer component
         * paints every cell, so a flag set for a locale cell would otherwise remain on the state
         * cell.
         */
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // format object
            Object obj = value;
            if (value instanceof Locale) {
                obj = ((Locale) value).getDisplayName(JPRManagerLauncher.getLocale());
                setIcon(ViewUtil.getImageIcon((Locale) value));
            } else if (value instanceof Boolean) {
                obj = ((Boolean) value).booleanValue()
                        ? JPRManagerLauncher.getResourceData().getText("form.configurator.dictio.colState.true")
                        :JPRManagerLauncher.getResourceData().getText("form.configurator.dictio.colState.false");
                setIcon(null);
            }
            return super.getTableCellRendererComponent(table, obj, isSelected, hasFocus, row, column);
        }
    }


    /**
     * Keeps the unindex button in step with the dictionary table's selection.
     */
    private class MyTableSelectionListener implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent e) {
            enableDisableIndexButtons();
        }
    }
}
