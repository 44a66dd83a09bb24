/*
 * Provides a table cell editor that edits a cell's text in a modal dialog instead of inside the
 * table. The table shows a label holding the text while the dialog's styled pane takes the input.
 * OK or Cancel closes the dialog, returns focus to the table and notifies the registered
 * listeners. If the HTML converter is enabled and matches the row's key, text is reverse-converted
 * on the way in and converted on the way out. While the user types, a background thread colours
 * tag-like markup in the pane and then asks the spell checker to re-run on the event thread.
 * setConfigData must be called before any other method because it creates the dialog.
 */
package draderel.view.celledit;

import gui.OkCancelDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;

import draderel.JPRManagerLauncher;
import draderel.actions.InsertCharAction;
import draderel.model.HtmlConverterManager;
import draderel.model.Util;
import draderel.model.ResourceModel;
import draderel.view.DradeRelFrame;
import draderel.view.TableView;

/**
 * The component handed to the table is only a label; the real editing happens in the dialog, and
 * the edit ends when one of stopCellEditing or cancelCellEditing runs.
 */
public class PaneCellEditor implements PRBCellEditor{

    private MyDialog dialog;
    /**
     * Raw list of CellEditorListener objects, notified through a copy so listeners may remove
     * themselves while being notified.
     */
    private ArrayList listeners;
    /**
     * Shown in the table cell while the dialog is open, so the cell keeps displaying the value
     * being edited.
     */
    private JLabel fakeEditor;
    /**
     * Component that gets focus back once the dialog closes; it is set to the table each time
     * editing starts.
     */
    private Component lastFocused;
    private DradeRelFrame frame;
    private TableView tview;
    /**
     * View index of the column being edited, mapped to a model index in getEditingColumnLocale.
     */
    private int editingColumn;

    /**
     * The dialog stays null here; it is built in setConfigData because it needs the frame.
     */
    public PaneCellEditor(){
        listeners = new ArrayList();
        fakeEditor = new JLabel();
    }

    public void setConfigData(DradeRelFrame frame, TableView tview){
        this.frame = frame;
        this.tview = tview;
        dialog = new MyDialog(this, frame);
        dialog.addWindowListener(new MyWindowListener(this));

        InsertCharAction[] tmp = frame.getInsCharActions();
        for (int i = 0; i < tmp.length; i++) {
            // The frame's insert-character shortcuts are registered on the pane itself, so the
            // same keystrokes insert their characters into the dialog's pane while it has focus.
            dialog.pane.registerKeyboardAction(new FakeInsertCharAction(this, tmp[i].getChar()), 
                (KeyStroke) tmp[i].getValue(Action.ACCELERATOR_KEY), JComponent.WHEN_FOCUSED);            
        }
    }

    @Override
    public void addCellEditorListener(CellEditorListener l) {
        listeners.add(l);
    }

    @Override
    public void removeCellEditorListener(CellEditorListener l) {
        listeners.remove(l);
    }

    @Override
    public void cancelCellEditing() {
        dialog.dispose();
        restoreFocus();
        fireEditingCanceled();
        tview.repaint();
    }

    @Override
    public Object getCellEditorValue() {
        String value = dialog.pane.getText();
        HtmlConverterManager conv = frame.getHtmlConverter();
        if (conv.isEnabled() && conv.matchesCriteria((String) tview.keysTb.getValueAt(tview.resTb.getEditingRow(), 0))) {
            value = conv.convert(value);
        }
        return value;
    }

    @Override
    public boolean isCellEditable(EventObject anEvent) {
        return true;
    }

    @Override
    public boolean shouldSelectCell(EventObject anEvent) {
        return true;
    }

    @Override
    public boolean stopCellEditing() {
        dialog.dispose();
        restoreFocus();
        fireEditingStopped();
        tview.repaint();
        return true;
    }

    /**
     * Converts the results table's editing row to a row index of the underlying model.
     */
    public int getEditingModelRow(){
        return tview.tableModel.getModelRowForIndex(tview.resTb.getEditingRow());
    }

    /**
     * The key of the edited row is the value in column 0 of the keys table at the same row index.
     */
    public String getEditingColumnKey(){
        return (String) tview.keysTb.getValueAt(tview.resTb.getEditingRow(), 0);
    }

    /**
     * Model columns 0 and 1 use the application's default language; later columns map to the
     * model's locale list shifted by two, so model column 3 gives getLocales().get(1).
     */
    public Locale getEditingColumnLocale(){
        int realIndex = tview.resTb.getColumnModel().getColumn(editingColumn).getModelIndex();
        Locale locale = Util.parseLocale(JPRManagerLauncher.getAppConf().getDefaultLanguage());
        ResourceModel model = frame.getModel();
        if (realIndex > 1) {
            locale = (Locale) model.getLocales().get(realIndex-2);
        }
        return locale;
    }

    /**
     * Keyboard action bound on the dialog's pane that hands its characters to the frame's
     * insertChar with the pane as target.
     */
    private static class FakeInsertCharAction extends AbstractAction {

        private String chars;
        private final PaneCellEditor editor;

        public FakeInsertCharAction(PaneCellEditor editor, String chars) {
            this.editor = editor;
            this.chars = chars;
        }
        @Override
        public void actionPerformed(ActionEvent e) {
            editor.frame.insertChar(chars, editor.dialog.pane);
        }

    }

    /**
     * The focus request is queued on the event thread instead of being made at once, and is
     * skipped when no component was recorded.
     */
    private void restoreFocus() {
        final Component focused = lastFocused;
        if (focused != null) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    focused.requestFocus();
                }
            });
        }
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        editingColumn = column;
        String text;
        if (value != null) {
            text = value.toString();
        } else {
            text = "";
        }
        HtmlConverterManager conv = frame.getHtmlConverter();
        if (text != null && conv.isEnabled() && conv.matchesCriteria((String) tview.keysTb.getValueAt(row, 0))) {
            text = conv.reverseConvert(text);
        }
        fakeEditor.setText(text);
        dialog.pane.setText(text);
        lastFocused = table;
        // A modal dialog's setVisible(true) blocks until it closes, so it is queued to let this
        // method return the label to the table first.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                dialog.setVisible(true);
            }
        });
        return fakeEditor;
    }

    /**
     * Iterates over a snapshot of the listener list, because a listener such as the table may call
     * removeCellEditorListener while handling the event.
     */
    public void fireEditingCanceled() {
        ChangeEvent ce = new ChangeEvent(this);
        ArrayList l = new ArrayList(listeners);
        for (int i = 0; i < l.size(); i++) {
            ((CellEditorListener) l.get(i)).editingCanceled(ce);
        }
    }

    public void fireEditingStopped() {
        ChangeEvent ce = new ChangeEvent(this);
        ArrayList l = new ArrayList(listeners);
        for (int i = 0; i < l.size(); i++) {
            ((CellEditorListener) l.get(i)).editingStopped(ce);
        }
    }

    /**
     * Closing the dialog window counts as a cancel, so the table is never left in editing mode.
     */
    private static class MyWindowListener extends WindowAdapter {

        private final PaneCellEditor editor;

        private MyWindowListener(PaneCellEditor editor) {
            this.editor = editor;
        }

        @Override
        public void windowClosing(WindowEvent e) {
            editor.cancelCellEditing();
        }
    }

    /**
     * Modal editing dialog; it listens to its own document to trigger highlighting and to its
     * buttons to end the edit.
     */
    static class MyDialog extends OkCancelDialog implements DocumentListener, ActionListener {

        JEditorPane pane;
        private JButton okBt;
        private JButton cancelBt;
        /**
         * Started lazily by analize and discarded by dispose.
         */
        private AnalyzerThread analyzer;
        private AutoCompleteTool autocompleter;
        SpellCheckTool spellchecker;
        private final PaneCellEditor editor;

        public MyDialog(PaneCellEditor editor, DradeRelFrame f) {
            super(f, "Pane Editor", true);
            this.editor = editor;
            initComponent();
        }

        @Override
        public void dispose() {
            if (analyzer != null) {
                analyzer.cancel();
                // a new thread is started on the next edit
                analyzer = null;
            }
            super.dispose();
        }

        @Override
        protected void closeRequested() {
            editor.cancelCellEditing();
        }

        /**
         * A styled document and kit are needed because highlighting changes per-character
         * foreground colours.
         */
        private void initComponent() {
            setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
            pane = new JEditorPane();
            pane.setDocument(new DefaultStyledDocument());
            pane.setEditorKit(new StyledEditorKit());
            // The listener is attached after setEditorKit, which installs the kit's own default
            // document, so it sits on the document the pane actually uses.
            pane.getDocument().addDocumentListener(this);
            JScrollPane jsp = new JScrollPane(pane);
            jsp.setPreferredSize(new Dimension(400, 300));
            getContentPane().add(jsp);
            jsp.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(12, 12, 5, 11), jsp.getBorder()));



            okBt = new JButton(JPRManagerLauncher.getResourceData().getText("form.ok"));
            cancelBt = new JButton(JPRManagerLauncher.getResourceData().getText("form.cancel"));

            JPanel pan = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            pan.add(okBt);
            pan.add(cancelBt);
            getContentPane().add(pan, BorderLayout.SOUTH);
            pan.setBorder(BorderFactory.createEmptyBorder(7, 12, 6, 6));
            okBt.addActionListener(this);
            cancelBt.addActionListener(this);
            pack();
            setLocationRelativeTo(getParent());
            // Both helpers share this editor and pane; only the autocompleter also listens to
            // keys.
            autocompleter = new AutoCompleteTool(editor, pane);
            spellchecker = new SpellCheckTool(editor, pane);
            pane.addKeyListener(autocompleter);
            autocompleter.setFrame(editor.frame);
            spellchecker.setFrame(editor.frame);

        }

        /**
         * OK commits through stopCellEditing and Cancel discards through cancelCellEditing; both
         * dispose the dialog.
         */
        public void actionPerformed(ActionEvent e) {
            if (okBt == e.getSource()) {
                editor.stopCellEditing();
            }
            if (cancelBt == e.getSource()) {
                editor.cancelCellEditing();
            }
        }

        /**
         * Every kind of document change schedules a re-highlight from the changed offset.
         */
        public void changedUpdate(DocumentEvent e) {
            analize(e.getOffset());
        }

        public void insertUpdate(DocumentEvent e) {
            analize(e.getOffset());
        }

        public void removeUpdate(DocumentEvent e) {
            analize(e.getOffset());
        }

        /**
         * Works out where re-highlighting must start and wakes the analyzer thread; it runs on the
         * event thread for each document change.
         */
        private void analize(int offset) {
            // dont do anything while AutoComplete is working
            if (autocompleter.isEditedByAutoComplete()) {
                return;
            }
            // A disposed dialog has no thread, so the first change after reopening starts a fresh
            // one.
            if (analyzer == null) {
                analyzer = new AnalyzerThread(this);
                analyzer.start();
            }

            DefaultStyledDocument doc = (DefaultStyledDocument) pane.getDocument();
            Element el = doc.getCharacterElement(offset);
            int from = el.getStartOffset();
            // Moving the start back to an earlier '<' lets an edited tag be recoloured as a whole.
            from = analyzer.computeFrom(from, doc);
            analyzer.go(from);
        }

        /**
         * Background highlighter: it sleeps until go() gives it a start offset, scans the text
         * from there and applies colours on the event thread, stopping early when a newer request
         * or a cancel arrives.
         */
        static class AnalyzerThread extends Thread {

            private int from;
            /**
             * canceled ends the thread for good; go means a new scan was requested and also aborts
             * a scan in progress.
             */
            boolean canceled;
            boolean go;
            /**
             * Colour sets: default foreground for plain text, blue for tag brackets and names,
             * magenta for attribute text, green for quoted values.
             */
            private AttributeSet sas;
            private AttributeSet tagSas;
            private AttributeSet attrSas;
            private AttributeSet attrValueSas;
            final MyDialog dialog;

            public AnalyzerThread(MyDialog dialog) {
                this.dialog = dialog;
                sas = new SimpleAttributeSet();
                ((SimpleAttributeSet) sas).addAttribute(StyleConstants.ColorConstants.Foreground, dialog.pane.getForeground());

                tagSas = new SimpleAttributeSet();
                ((SimpleAttributeSet) tagSas).addAttribute(StyleConstants.ColorConstants.Foreground, Color.BLUE);

                attrSas = new SimpleAttributeSet();
                ((SimpleAttributeSet) attrSas).addAttribute(StyleConstants.ColorConstants.Foreground, Color.MAGENTA);

                attrValueSas = new SimpleAttributeSet();
                ((SimpleAttributeSet) attrValueSas).addAttribute(StyleConstants.ColorConstants.Foreground, Color.GREEN);


            }

            /**
             * Returns from unchanged at offset 0 or when the element there is plain-coloured and
             * does not start at from. Otherwise it steps back one character element at a time
             * until an element starting with '<' or offset 0 is reached.
             */
            public int computeFrom(int from, DefaultStyledDocument doc) {
                int newFrom = from;
                Element el = doc.getCharacterElement(from);
                if (from > 0 && (el.getStartOffset() == from || !el.getAttributes().containsAttributes(sas))) {
                    int tmp = 0;
                    try {
                        tmp = doc.getCharacterElement(from - 1).getStartOffset();
                        while (tmp > 0 && doc.getText(tmp, 1).charAt(0) != '<') {
                            tmp = doc.getCharacterElement(tmp - 1).getStartOffset();
                        }
                        newFrom = tmp;
                    } catch (BadLocationException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.WARNING, ex.getMessage(), ex);
                        // If the offsets cannot be read, highlighting falls back to the whole
                        // text.
                        newFrom = 0;
                    }
                }
                return newFrom;
            }

            /**
             * Wakes the thread so a waiting run loop can see the flag and return.
             */
            public synchronized void cancel() {
                canceled = true;
                notifyAll();
            }

            /**
             * Only the latest start is kept; go(10) followed by go(3) before the thread wakes
             * produces one scan from 3.
             */
            public synchronized void go(int from) {
                go = true;
                this.from = from;
                notifyAll();
            }

            /**
             * One iteration per request: wait, take the start offset under the lock, scan, then
             * queue a spell check.
             */
            @Override
            public void run() {
                while (!canceled) {
                    int from;
                    synchronized (this) {
                        // Loops around wait so spurious wake-ups and interrupts go back to waiting
                        // until a request or cancel is set.
                        while (!go && !canceled) {
                            try {
                                wait();
                            } catch (InterruptedException ex) {
                            }
                        }

                        if (canceled) {
                            return;
                        }

                        // Clearing the flag under the lock means a go() arriving during the scan
                        // sets it again and stops this pass.
                        go = false;
                        from = this.from;
                    }
                    int currPos = from;
                    final DefaultStyledDocument doc = (DefaultStyledDocument) dialog.pane.getDocument();
                    // normalize line breaks
                    String text = dialog.pane.getText();
                    // Line breaks are reduced to single \n characters so indices into text match
                    // document offsets.
                    text = text.replaceAll("\\n\\r", "\n");
                    text = text.replaceAll("\\r\\n", "\n");
                    int len = text.length();


                    int candidate = 0;
                    // A newer request or a cancel stops the scan at once; the outer loop then
                    // begins a new pass.
                    for (int i = from; i < len && !go && !canceled; i++) {
                        char chr = text.charAt(i);
                        if (chr == '<') {
                            applyAttributes(doc, currPos, i, sas);
                            candidate = i;
                            // tagEnd is the index just after the closing '>', or the text length
                            // when the tag is unterminated.
                            int tagEnd = advanceTill(text, len, i, ">", true);

                            // For <a href="x">, jumpWord from 1 passes "a" and the space, giving
                            // nameEnd 3, so "<a " is coloured blue.
                            int nameEnd = jumpWord(text, i + 1, tagEnd);
                            applyAttributes(doc, candidate, nameEnd, tagSas);
                            if (!(nameEnd <= tagEnd - 1)) {
                                // Flag part
                                applyAttributes(doc, nameEnd, tagEnd, attrSas);
                            } else {

                                // Pair offsets are relative to the substring, so each is shifted
                                // by nameEnd.
                                ArrayList marks = findAttrValues(text.substring(nameEnd, tagEnd));
                                int tmpPos = nameEnd;
                                for (int j = 0; j < marks.size(); j += 2) {
                                    //Attr
                                    int start = nameEnd + ((Integer) marks.get(j)).intValue();
                                    applyAttributes(doc, tmpPos, start, attrSas);
                                    //Value
                                    tmpPos = nameEnd + ((Integer) marks.get(j + 1)).intValue();
                                    applyAttributes(doc, start, tmpPos, attrValueSas);
                                }
                                // For <a href="x"> at offset 0 of a 12-character text, the last
                                // value ends at 11, which is less than tagEnd 12, so the else
                                // branch colours only the '>' at 11 blue.
                                if (tagEnd >= len && text.charAt(tagEnd - 1) != '>'
                                        || marks.size() != 0 && tmpPos >= tagEnd) {
                                    applyAttributes(doc, tmpPos, tagEnd, attrSas);
                                } else {
                                    applyAttributes(doc, tmpPos, tagEnd - 1, attrSas);
                                    applyAttributes(doc, tagEnd - 1, tagEnd, tagSas);
                                }
                            }

                            // The loop's i++ then resumes just after the tag, and plain text
                            // restarts there.
                            i = tagEnd - 1;
                            currPos = tagEnd;
                        }
                    }
                    // Plain-coloured tail; like every call it does nothing if a newer request is
                    // pending.
                    applyAttributes(doc, currPos, len, sas);
                    // The spell check is queued on the event thread after each pass.
                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            dialog.spellchecker.analize();
                        }
                    });
                }
            }

            /**
             * Skips leading whitespace and '/', then letters, then whitespace, never passing
             * maxLength; for "</b >" from 1 it returns 4.
             */
            private int jumpWord(String s, int from, int maxLength) {
                int pos = from;
                while (pos < maxLength && (Character.isWhitespace(s.charAt(pos)) || '/' == s.charAt(pos))) {
                    pos++;
                }
                while (pos < maxLength && Character.isLetter(s.charAt(pos))) {
                    pos++;
                }

                while (pos < maxLength && Character.isWhitespace(s.charAt(pos))) {
                    pos++;
                }
                return pos;
            }

            /**
             * Runs synchronously on the event thread, so the scan waits for each colour change
             * before moving on.
             */
            private void applyAttributes(final DefaultStyledDocument doc, final int start, final int end, final AttributeSet sas) {
                try {
                    SwingUtilities.invokeAndWait(new Runnable() {

                        public void run() {
                            // A stale pass must not recolour text that a newer pass is about to
                            // handle.
                            if (go || canceled) {
                                return;
                            }

                            // styling changes must not trigger a new analysis
                            doc.removeDocumentListener(dialog);
                            try {
                                Element el = doc.getCharacterElement(start);
                                // When the range is exactly one existing element, attributes are
                                // set only if that element lacks them, which skips runs already
                                // coloured.
                                if (el.getStartOffset() == start && el.getEndOffset() == end) {
                                    AttributeSet attrs = el.getAttributes();
                                    if (!attrs.containsAttributes(sas)) {
                                        doc.setCharacterAttributes(start, end - start, sas, true);
                                    }
                                } else if (end - start > 0) {
                                    // Otherwise the range's text is replaced by itself carrying
                                    // the new attributes, and the caret is put back because the
                                    // replace would move it.
                                    String text = doc.getText(start, end - start);
                                    int caretPos = dialog.pane.getCaretPosition();
                                    doc.replace(start, end - start, text, sas);
                                    dialog.pane.setCaretPosition(caretPos);
                                }
                            } catch (BadLocationException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.WARNING, ex.getMessage(), ex);
                            } finally {
                                doc.addDocumentListener(dialog);
                            }

                        }
                    });
                } catch (Exception ex) {
                    Logger.getLogger(getClass().getName()).log(Level.WARNING, ex.getMessage(), ex);
                }

            }

            /**
             * Returns the index just after the first character of matches at or after from. It
             * returns maxLength if none is found or the thread is canceled. With skipQuoted,
             * quoted runs are jumped over, so in <a title="x>y"> the '>' inside the quotes does
             * not end the tag.
             */
            private int advanceTill(String s, int maxLength, int from, String matches, boolean skipQuoted) {
                for (int l = from; !canceled && l < maxLength; l++) {
                    char chr = s.charAt(l);
                    int index = matches.indexOf(chr);
                    if (index != -1) {
                        return l + 1;
                    } else if (skipQuoted) {
                        if (chr == '"') {
                            // Jumps to the closing quote; subtracting 1 lets the loop's increment
                            // land just past it, and an unclosed quote runs to maxLength.
                            l = advanceTill(s, maxLength, l + 1, "\"", false) - 1;
                        } else if (chr == '\'') {
                            l = advanceTill(s, maxLength, l + 1, "'", false) - 1;
                        }
                    }
                }
                return maxLength;
            }

            // returns start and end offsets of the quoted values, in pairs
            private ArrayList findAttrValues(String s) {
                // For href="x"> it returns [5, 8]: the opening quote's index and the index after
                // the closing quote.
                ArrayList marks = new ArrayList();
                int maxLength = s.length();
                int l;
                l = advanceTill(s, maxLength, 0, "'\"", false);
                int ki;
                while (l < maxLength) {
                    ki = l;
                    // A value ends at the next quote of the same kind that opened it.
                    l = advanceTill(s, maxLength, ki, s.charAt(ki - 1) + "", false);
                    marks.add(new Integer(ki - 1));
                    marks.add(new Integer(l));
                    l = advanceTill(s, maxLength, l, "'\"", false);
                }
                // A quote as the last character also gets a pair, so an unclosed quote at the end
                // of an unterminated tag is coloured as a value.
                if ("'\"".indexOf(s.charAt(l - 1)) != -1) {
                    marks.add(new Integer(l - 1));
                    marks.add(new Integer(l));
                }
                return marks;
            }
        }
    }
}
