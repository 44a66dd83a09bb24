/*
 * Shows a modal dialog that fetches a list of downloadable dictionaries from the URL in the app
 * setting "dictionariesUrl", lists them in a table and installs the chosen one. Installing
 * downloads the zip to a temp file, extracts its first entry to a temp text file and passes that
 * file to the spell-checker pane's indexWords. Refresh and install share one worker slot,
 * refreshThread, which is tested and set under the dialog's monitor, so at most one of them runs
 * at a time. Workers post every UI change to the event thread and call blockUI around their work,
 * and close or Escape is refused while a worker exists.
 */
package draderel.view;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipInputStream;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import draderel.JPRManagerLauncher;
import draderel.model.DownloadableDictiosException;
import draderel.model.DownloadableDictiosManager;
import draderel.view.comps.TableCellTipManager;
import draderel.view.prefs.ConfiguratorForm;
import draderel.view.prefs.SpellCheckerConfPane;

import util.BrowserLauncher;

/**
 * Form that checks for downloadable dictionaries from a web server
 *
 */
public class DictionariesInWebForm extends javax.swing.JDialog
{
    /**
     * Package-visible so MyEventHandler can read it. Each refresh replaces its model with a
     * MyTableModel, and the install path casts the model back to that type.
     */
    JTable tableTb;
    private JTextPane notesLb;
    private JProgressBar progressPb;
    private JButton refreshBt;
    private JButton installBt;
    private JButton closeBt;
    private JButton cancelBt;

    /**
     * Holds the one running worker, for either refresh or install. Every read and write is done
     * inside synchronized on this dialog, and a null value means idle.
     */
    Thread refreshThread;
    /**
     * Set by blockUI on the worker thread and read by valueChanged on the event thread, so a
     * selection change cannot enable Install while work runs.
     */
    private boolean blocked;
    /**
     * Set by cancel and polled by the download and unzip loops in install. Refresh never reads it.
     */
    boolean canceled;

    SpellCheckerConfPane confPane;

    /**
     * Nothing is fetched here: the table stays empty until refresh runs.
     */
    public DictionariesInWebForm(ConfiguratorForm f, SpellCheckerConfPane confPane)
    {
        super(f, getText("title"), true);
        this.confPane = confPane;
        initComponent();
    }

    /**
     * Keys are prefixed, so getText("title") looks up "form.dictInWeb.title".
     */
    static String getText(String key)
    {
        return JPRManagerLauncher.getResourceData().getText("form.dictInWeb."+key);
    }

    /**
     * Same prefixing as above, with vals filled into the message.
     */
    static String getText(String key, Object[] vals)
    {
        return JPRManagerLauncher.getResourceData().format("form.dictInWeb."+key, vals);
    }

    /**
     * If a worker already exists the call does nothing; it is dropped, not queued.
     */
    public void refresh()
    {
        synchronized (this)
        {
            if (refreshThread == null)
            {
                refreshThread = new Thread()
                {
                    public void run()
                    {
                        // The buttons are locked before any network access, so the user cannot
                        // start a second action meanwhile.
                        blockUI(true);

                        try
                        {
                            setMessage(getText("connect"));

                            // A bad URL value throws here and is reported through the Throwable
                            // branch as an unknown error.
                            URL url = new URL(JPRManagerLauncher.getAppConf().getProperty("dictionariesUrl"));

                            DownloadableDictiosManager ddm = new DownloadableDictiosManager();
                            List dictios = ddm.getDownloadableDictiosInfo(url);

                            // The model is built on the worker thread but set on the event thread,
                            // so the table only changes there. If fetching fails, the previous
                            // model stays.
                            final MyTableModel tm = new MyTableModel(DictionariesInWebForm.this, dictios);

                            SwingUtilities.invokeLater(new Runnable()
                            {
                                public void run()
                                {
                                    tableTb.setModel(tm);
                                }
                            });
                        }
                        catch (DownloadableDictiosException e)
                        {
                            JPRManagerLauncher.getMessageHandler().showMessage(DictionariesInWebForm.this, "mess.error.checkDictios", e);
                        }
                        catch (Throwable t)
                        {
                            JPRManagerLauncher.getMessageHandler().showMessage(DictionariesInWebForm.this, "mess.error.unknown", t);
                        }
                        finally
                        {
                            setMessage("");
                        }
                        blockUI(false);

                        // Clearing the slot under the same lock that refresh, install, Escape and
                        // windowClosing test makes the dialog closable again and lets a new worker
                        // start.
                        synchronized (DictionariesInWebForm.this)
                        {
                            refreshThread = null;
                        }
                    }

                };
                // The worker runs one step below the priority of the thread that started it, which
                // keeps the UI responsive.
                refreshThread.setPriority(refreshThread.getPriority()-1);
                refreshThread.start();
            }
        }
    }

    /**
     * Has an effect only while a worker exists. Install's loops see the flag on their next check,
     * and the interrupt breaks a pending join in install.
     */
    private void cancel()
    {
        synchronized (this)
        {
            if (refreshThread != null)
            {
                canceled = true;
                refreshThread.interrupt();
            }
        }
    }

    /**
     * Safe to call from any thread because the text is applied on the event thread. It shows
     * inside the progress bar because string painting is on.
     */
    final void setMessage(final String mess)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                progressPb.setString(mess);
            }
        });
    }

    /**
     * Uses the same single-worker guard as refresh. Steps run in order: download the zip, extract
     * it, index the words, then delete the temp files.
     */
    private void install(final DownloadableDictiosManager.DownloadableDictio dictio)
    {
        synchronized (this)
        {
            if (refreshThread == null)
            {
                refreshThread = new Thread()
                {
                    public void run()
                    {
                        blockUI(true);
                        // Reset here because a cancel pressed during an earlier refresh leaves the
                        // flag true, which would otherwise abort this download at once.
                        canceled = false;

                        try
                        {
                            // deleteOnExit is a fallback for paths that skip the explicit deletes
                            // below, such as a cancel or an exception.
                            File tmpFile = File.createTempFile("prbe_dictio_", ".zip");
                            tmpFile.deleteOnExit();

                            setMessage(getText("connect"));
                            InputStream in = new URL(dictio.getUrl()).openStream();
                            FileOutputStream out = new FileOutputStream(tmpFile);

                            try
                            {
                                setMessage(getText("download"));

                                // size counts the bytes already written before the chunk just
                                // read, which is what the KB check below compares against.
                                byte[] dataBuff = new byte[256];

                                long size = 0;
                                int nr = in.read(dataBuff);
                                while (nr != -1 && !canceled)
                                {
                                    out.write(dataBuff, 0, nr);

                                    nr = in.read(dataBuff);
                                    // The progress text is only updated when the byte count
                                    // crosses a whole KB. For example, size 1000 plus nr 256 gives
                                    // 0 and 1, so "1" is shown; the next 256-byte read stays
                                    // within KB 1 and shows nothing. The -1 of the end adds
                                    // nothing.
                                    if (nr != -1 && size/1024 != (size + nr)/1024)
                                        setMessage(getText("sdownload", new Object[]{""+((size + nr)/1024)}));
                                    size += nr;
                                }
                            }
                            finally
                            {
                                out.close();
                                in.close();
                            }

                            // After a cancel the extract and index steps are skipped, and the
                            // partial zip is left to deleteOnExit.
                            if (!canceled)
                            {
                                setMessage(getText("uncompress"));
                                File txtFile = File.createTempFile("prbe_dictio_", ".txt");
                                txtFile.deleteOnExit();
                                out = new FileOutputStream(txtFile);

                                ZipInputStream zin = new ZipInputStream(new FileInputStream(tmpFile));

                                try
                                {
                                    // Only the first entry of the archive is extracted; any later
                                    // entries are ignored.
                                    zin.getNextEntry();
                                    byte[] dataBuff = new byte[1024];

                                    long size = 0;
                                    int nr = zin.read(dataBuff);
                                    while (nr != -1 && !canceled)
                                    {
                                        out.write(dataBuff, 0, nr);
                                        nr = zin.read(dataBuff);

                                        // This uses the same KB rule as the download, but on
                                        // uncompressed bytes. With full 1024-byte reads every
                                        // chunk crosses a boundary: size 0 plus nr 1024 gives 0
                                        // versus 1, so "1" is shown.
                                        if (nr != -1 && size/1024 != (size + nr)/1024)
                                            setMessage(getText("suncompress", new Object[]{""+((size + nr)/1024)}));
                                        size += nr;
                                    }
                                }
                                finally
                                {
                                    out.close();
                                    zin.close();
                                }
                                // The zip is no longer needed once its entry has been copied out.
                                tmpFile.delete();
                                
                                setMessage(getText("install"));

                                // Joining keeps the worker, and so the blocked UI, alive until
                                // indexing ends. A cancel at this point interrupts the join, which
                                // lands in the empty InterruptedException catch and skips the
                                // delete below.
                                if (!canceled)
                                    confPane.indexWords(dictio.getLocale(), dictio.getCharset(), txtFile.getAbsolutePath()).join();

                                txtFile.delete();
                            }
                        }
                        catch (InterruptedException e){}
                        catch (Throwable t)
                        {
                            // Any other failure is reported with its message, and the finally
                            // block still unblocks the UI.
                            JPRManagerLauncher.getMessageHandler().showMessage(DictionariesInWebForm.this,
                                                                               "mess.error.unknown",
                                                                               new Object[]{t.getMessage()},
                                                                               t);
                        }
                        finally
                        {
                            setMessage("");
                            blockUI(false);
                        }
                        synchronized (DictionariesInWebForm.this)
                        {
                            refreshThread = null;
                        }
                    }
                };
                refreshThread.setPriority(refreshThread.getPriority()-1);
                refreshThread.start();
            }
        }
    }

    /**
     * blocked changes at once on the calling thread, while the button states follow later on the
     * event thread. Cancel is enabled only while blocked, and Install only when unblocked with a
     * row selected.
     */
    public void blockUI(final boolean b)
    {
        blocked = b;
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                cancelBt.setEnabled(b);
                progressPb.setIndeterminate(b);
                refreshBt.setEnabled(!b);
                closeBt.setEnabled(!b);
                installBt.setEnabled(!b && tableTb.getSelectedRow() >= 0);
            }
        });
    }

    /**
     * The dialog is modal, so setVisible(true) blocks until it closes. Posting the call lets the
     * caller return straight away.
     */
    public void showLater()
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                setVisible(true);
            }
        });
    }

    private void initComponent()
    {
        // The close box is routed to MyEventHandler.windowClosing, which disposes only when no
        // worker exists.
        setDefaultCloseOperation(javax.swing.JDialog.DO_NOTHING_ON_CLOSE);

        JComponent comp = createCenterPane();
        comp.setBorder(BorderFactory.createEmptyBorder(0,0,17,0));

        getContentPane().add(comp, BorderLayout.CENTER);
        getContentPane().add(createButtonPane(), BorderLayout.SOUTH);

        ((JComponent)getContentPane()).setBorder(BorderFactory.createEmptyBorder(12,12,11,11));

        getRootPane().registerKeyboardAction(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Escape, like the window frame, is ignored while a worker runs.
                synchronized (DictionariesInWebForm.this)
                {
                    if (refreshThread == null)
                        dispose();
                }
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                                             JComponent.WHEN_IN_FOCUSED_WINDOW);

        // One handler serves the buttons, the table selection and the window events, and tells
        // them apart by event source.
        MyEventHandler myHandler = new MyEventHandler(this);
        closeBt.addActionListener(myHandler);
        cancelBt.addActionListener(myHandler);
        refreshBt.addActionListener(myHandler);
        installBt.addActionListener(myHandler);

        tableTb.getSelectionModel().addListSelectionListener(myHandler);
        addWindowListener(myHandler);
    }

    /**
     * Builds the found label, the table, the Refresh and Install column, the notes pane and the
     * progress row with Cancel.
     */
    private JComponent createCenterPane()
    {
        MyTableRenderer myTableRenderer = new MyTableRenderer();

        JPanel buttonPn = new JPanel(new BorderLayout());

        JLabel foundLb = new JLabel(getText("found"));
        foundLb.setBorder(BorderFactory.createEmptyBorder(0,0,6,0));
        buttonPn.add(foundLb, BorderLayout.NORTH);

        tableTb = new JTable();
        // Turned off so that setModel in refresh keeps these four columns and their renderer
        // instead of rebuilding the columns from the new model.
        tableTb.setAutoCreateColumnsFromModel(false);

        // The model indexes 0 to 3 must match MyTableModel.getValueAt and the switch in
        // MyTableRenderer.
        TableColumn col1 = new TableColumn(0);
        col1.setHeaderValue(getText("tclocale"));
        col1.setCellRenderer(myTableRenderer);
        tableTb.addColumn(col1);

        TableColumn col2 = new TableColumn(1);
        col2.setHeaderValue(getText("tcmodified"));
        col2.setCellRenderer(myTableRenderer);
        tableTb.addColumn(col2);

        TableColumn col3 = new TableColumn(2);
        col3.setHeaderValue(getText("tcsize"));
        col3.setCellRenderer(myTableRenderer);
        tableTb.addColumn(col3);

        TableColumn col4 = new TableColumn(3);
        col4.setHeaderValue(getText("tcurl"));
        col4.setPreferredWidth(200);
        col4.setCellRenderer(myTableRenderer);
        tableTb.addColumn(col4);

        JScrollPane scrollPn = new JScrollPane(tableTb);
        // The width follows the table's preferred width, and the height is fixed at 300.
        scrollPn.setPreferredSize(new Dimension(tableTb.getPreferredSize().width, 300));
        buttonPn.add(scrollPn, BorderLayout.CENTER);

        new TableCellTipManager(tableTb);

        tableTb.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        refreshBt = new JButton();
        refreshBt.setMargin(new java.awt.Insets(1,1,1,1));
        JPRManagerLauncher.getResourceData().configureButton("form.dictInWeb.refreshBt", refreshBt);

        installBt = new JButton();
        installBt.setMargin(new java.awt.Insets(1,1,1,1));
        // Stays disabled until a row is selected; after that, valueChanged and blockUI keep it
        // updated.
        installBt.setEnabled(false);
        JPRManagerLauncher.getResourceData().configureButton("form.dictInWeb.indexBt", installBt);

        Box vertBox = Box.createVerticalBox();
        vertBox.add(refreshBt);
        vertBox.add(Box.createVerticalStrut(5));
        vertBox.add(installBt);
        vertBox.setBorder(BorderFactory.createEmptyBorder(0,5, 0, 0));
        buttonPn.add(vertBox, BorderLayout.EAST);

        JPanel okCancelPn = new JPanel(new BorderLayout());

        // Shows the selected dictionary's notes as read-only HTML. Links in it open in the system
        // browser.
        notesLb = new JTextPane();
        notesLb.setOpaque(false);
        notesLb.setEditable(false);
        notesLb.setFocusable(false);
        notesLb.setContentType("text/html");
        notesLb.addHyperlinkListener(new HyperlinkListener()
        {
            public void hyperlinkUpdate(HyperlinkEvent evt)
            {
                // Only a click counts; hovering over a link does nothing.
                if (evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
                {
                    try
                    {
                        BrowserLauncher.openURL(evt.getURL().toString());
                    }
                    catch (IOException e)
                    {
                        // A failure to launch the browser is reported together with the link
                        // target.
                        JPRManagerLauncher.getMessageHandler().showMessage(DictionariesInWebForm.this, "mess.error.openUrl",
                                                                           new Object[]{evt.getURL().toString()}, e);
                    }
                }
            }
        });

        JScrollPane notesPn = new JScrollPane(notesLb);
        notesPn.setBorder(BorderFactory.createEmptyBorder(5, 0, 6, 0));
        notesPn.setPreferredSize(new Dimension(200, 80));

        okCancelPn.add(notesPn, BorderLayout.CENTER);


        JPanel prgrsPn = new JPanel(new BorderLayout());
        progressPb = new JProgressBar();
        progressPb.setStringPainted(true);
        progressPb.setString("");
        // The empty border adds spacing outside the bar's own border.
        progressPb.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2,0,3,5), progressPb.getBorder()));

        cancelBt = new JButton(JPRManagerLauncher.getResourceData().getText("form.cancel"));
        prgrsPn.add(progressPb, BorderLayout.CENTER);
        prgrsPn.add(cancelBt, BorderLayout.EAST);

        okCancelPn.add(prgrsPn, BorderLayout.SOUTH);

        buttonPn.add(okCancelPn, BorderLayout.SOUTH);

        return buttonPn;
    }

    private JComponent createButtonPane()
    {
        JPanel buttonPn = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        closeBt = new JButton(JPRManagerLauncher.getResourceData().getText("form.close"));
        buttonPn.add(closeBt);
        return buttonPn;
    }


    /**
     * Formats each column for display: the Locale as its language name in the app's locale, the
     * Date with the resource pattern "dateformat", and the size through the "sizeformat" message.
     * URLs are shown as given.
     */
    private static class MyTableRenderer extends DefaultTableCellRenderer
    {
        private SimpleDateFormat sdf = new SimpleDateFormat(DictionariesInWebForm.getText("dateformat"));
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            Object dspVal;
            switch (column)
            {
                case 0:
                    dspVal=((Locale)value).getDisplayLanguage(JPRManagerLauncher.getLocale());
                    break;
                case 1:
                    dspVal=sdf.format((Date)value);
                    break;
                case 2:
                    dspVal=DictionariesInWebForm.getText("sizeformat", new Object[]{value});
                    break;
                default:
                    dspVal=value;
            }

            // One renderer paints every cell, so the alignment is reset on each call; otherwise
            // the right alignment of the size column would carry over to the other columns.
            if (column == 2)
                setHorizontalAlignment(SwingConstants.RIGHT);
            else
                setHorizontalAlignment(SwingConstants.LEFT);

            return super.getTableCellRendererComponent(table, dspVal, isSelected, hasFocus, row, column);
        }
    }

    /**
     * A read-only model over a copy of the fetched list. Rows are DownloadableDictio objects, read
     * through getDictio.
     */
    static class MyTableModel extends AbstractTableModel
    {
        private ArrayList data;
        private final DictionariesInWebForm dialog;


        public MyTableModel(DictionariesInWebForm dialog, List dictios)
        {
            this.dialog = dialog;
            data = new ArrayList(dictios);
        }

        public DownloadableDictiosManager.DownloadableDictio getDictio(int row)
        {
            return (DownloadableDictiosManager.DownloadableDictio) data.get(row);
        }

        public int getColumnCount()
        {
            return 4;
        }

        public int getRowCount()
        {
            return data.size();
        }

        public Object getValueAt(int rowIndex, int columnIndex)
        {
            if (columnIndex == 0)
                return getDictio(rowIndex).getLocale();

            if (columnIndex == 1)
                return getDictio(rowIndex).getModified();

            // The size is boxed as a Long for the size message in MyTableRenderer.
            if (columnIndex == 2)
                return new Long(getDictio(rowIndex).getSize());

            if (columnIndex == 3)
                return getDictio(rowIndex).getUrl();

            // Column indexes outside 0 to 3 yield null.
            return null;
        }
    }

    private static class MyEventHandler extends WindowAdapter implements ActionListener, ListSelectionListener
    {
        private final DictionariesInWebForm dialog;

        private MyEventHandler(DictionariesInWebForm dialog)
        {
            this.dialog = dialog;
        }

        public void actionPerformed(ActionEvent e)
        {
            if (e.getSource() == dialog.closeBt)
            {
                dialog.dispose();
                return;
            }

            if (e.getSource() == dialog.refreshBt)
            {
                dialog.refresh();
                return;
            }

            if (e.getSource() == dialog.cancelBt)
            {
                dialog.cancel();
                return;
            }

            if (e.getSource() == dialog.installBt)
            {
                // The selected row is expected to be valid because Install is enabled only while a
                // row is selected.
                dialog.install(((MyTableModel)dialog.tableTb.getModel()).getDictio(dialog.tableTb.getSelectedRow()));
            }
        }

        public void valueChanged(ListSelectionEvent e)
        {
            int row = dialog.tableTb.getSelectedRow();

            // This is recomputed on every selection change, and it respects a running worker
            // through blocked.
            dialog.installBt.setEnabled(!dialog.blocked && (row >= 0));

            // A cleared selection, where row is -1, leaves the last notes showing.
            if (row >= 0)
            {
                String notes = ((MyTableModel)dialog.tableTb.getModel()).getDictio(row).getNotes();
                if (notes != null)
                    dialog.notesLb.setText(notes);
                else dialog.notesLb.setText("");
                // Moving the caret to 0 scrolls long notes back to the top.
                dialog.notesLb.setCaretPosition(0);
            }
        }

        /**
         * While a worker exists the close box does nothing; Cancel has to end the work first.
         */
        public void windowClosing(WindowEvent e)
        {
            synchronized (dialog)
            {
                if (dialog.refreshThread == null)
                    dialog.dispose();
            }
        }
    }
}
