/*
 * Provides a multi-line table cell editor whose text pane sits inside a viewport that grows with
 * the text. Every document change in the pane calls the editor's computeSize, which forwards to
 * the viewport made by the latest getTableCellEditorComponent call. That viewport keeps the
 * location the table gives it, but sets its own width to reach the right edge of the table's
 * visible area and its height to the pane's preferred height, capped at the visible bottom. The
 * pane remaps Up, Down, Ctrl+Enter and Ctrl+Tab, and the viewport forwards focus and key bindings
 * to the pane so those keys work whichever of the two receives them.
 */
package draderel.view.celledit;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.Graphics;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import draderel.actions.InsertCharAction;
import draderel.view.DradeRelFrame;
import draderel.view.TableView;

public class AutoResizeCellEditor extends PRBDefaultCellEditor {

    /**
     * Replaced on each edit; null until the first getTableCellEditorComponent call.
     */
    private MyViewport viewport;

    public AutoResizeCellEditor() {
        // The pane needs this editor so its document events can reach computeSize.
        super(new MyTextPane());
        ((MyTextPane)getComponent()).setEditor(this);
    }

    public void setConfigData(DradeRelFrame frame, TableView view) {
        super.setConfigData(frame, view);
        InsertCharAction[] as = frame.getInsCharActions();
        // Binds each of the frame's insert-character accelerators on the pane itself, so they
        // insert into the cell being edited while the pane has focus.
        for (int i = 0; i < as.length; ++i) {
            getComponent().registerKeyboardAction(new FakeInsertCharAction(this, as[i].getChar()), (KeyStroke)as[i].getValue(Action.ACCELERATOR_KEY), JComponent.WHEN_FOCUSED);
        }
    }

    /**
     * Returns the viewport to be used for editor.
     */
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        MyTextPane editor = (MyTextPane)super.getTableCellEditorComponent(table, value, isSelected, row, column);
        // A fresh viewport wraps the same pane for each edit, and the table receives the viewport
        // rather than the pane.
        viewport = new MyViewport(table);
        viewport.setEditor(this);
        viewport.setView(editor);
        return viewport;
    }

    public void computeSize() {
        if (viewport != null) {
            viewport.computeSize();
        }
    }

    public void cancelCellEditing() {
        // The viewport may have covered more than its cell, so the whole current view is repainted
        // once editing ends.
        super.cancelCellEditing();
        getFrame().getCurrentView().repaint();
    }

    public boolean stopCellEditing() {
        boolean success = super.stopCellEditing();
        getFrame().getCurrentView().repaint();
        return success;
    }

    private static class FakeInsertCharAction extends AbstractAction {
        private String chars;
        private final AutoResizeCellEditor editor;

        public FakeInsertCharAction(AutoResizeCellEditor editor, String chars) {
            this.editor = editor;
            this.chars = chars;
        }

        public void actionPerformed(ActionEvent e) {
            editor.getFrame().insertChar(chars, editor.getComponent());
        }
    }

    private static class MyTextPane extends JTextPane implements DocumentListener {
        private AutoResizeCellEditor editor;
        private KeyStroke downKs;
        private KeyStroke upKs;
        private KeyStroke enterKs;
        private KeyStroke tabKs;

        public MyTextPane() {
            super();
            this.setBackground(TableView.ALTERNATE_EDITOR_BACKGROUND);
            // Emptying the traversal key sets keeps Tab and its variants from moving focus, so
            // they reach the key bindings below.
            setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, Collections.EMPTY_SET);
            setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, Collections.EMPTY_SET);
            setFocusTraversalKeys(KeyboardFocusManager.DOWN_CYCLE_TRAVERSAL_KEYS, Collections.EMPTY_SET);
            setFocusTraversalKeys(KeyboardFocusManager.UP_CYCLE_TRAVERSAL_KEYS, Collections.EMPTY_SET);
            // Puts plain Tab under the name "tab-key" in this pane's own input map, in place of
            // the text component's default Tab binding.
            getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0, false), "tab-key");
            this.downKs = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, false);
            this.upKs = KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, false);
            this.enterKs = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK, false);
            this.tabKs = KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.CTRL_DOWN_MASK, false);
        }

        public void setEditor(AutoResizeCellEditor editor) {
            this.editor = editor;
        }

        /**
         * Each of the four remapped keys returns true even when the caret lookup fails, so the key
         * is consumed either way.
         */
        protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
            if (ks.equals(downKs)) {
                try {
                    Rectangle r = modelToView(getCaretPosition());
                    // Aims at the middle of the next line. With the caret line at y 20 and height
                    // 16, the point is at y 44, inside the line that runs from 36 to 52.
                    setCaretPosition(viewToModel(new Point(r.x, r.y + r.height + (r.height / 2))));
                } catch (BadLocationException ble) {
                    Logger.getLogger(getClass().getName()).log(Level.WARNING, "DownKey error", ble);
                }
                return true;
            } else if (ks.equals(upKs)) {
                try {
                    Rectangle r = modelToView(getCaretPosition());
                    // Aims half a line above the caret line's top, which falls in the middle of
                    // the previous line.
                    setCaretPosition(viewToModel(new Point(r.x, r.y - (r.height / 2))));
                } catch (BadLocationException ble) {
                    Logger.getLogger(getClass().getName()).log(Level.WARNING, "UpKey error", ble);
                }
                return true;
            } else if (ks.equals(enterKs)) {
                try {
                    getDocument().insertString(getCaretPosition(), "\n", null);
                } catch (BadLocationException ble) {
                    Logger.getLogger(getClass().getName()).log(Level.WARNING, "EnterKey error", ble);
                }
                return true;
            } else if (ks.equals(tabKs)) {
                try {
                    getDocument().insertString(getCaretPosition(), "\t", null);
                } catch (BadLocationException ble) {
                    Logger.getLogger(getClass().getName()).log(Level.WARNING, "TabKey error", ble);
                }
                return true;
            } else {
                return super.processKeyBinding(ks, e, condition, pressed);
            }
        }

        public void paint(Graphics g) {
            super.paint(g);
            Rectangle r = getVisibleRect();
            g.drawRect(r.x, r.y, r.width, r.height);
        }

        /**
         * Moves this listener from the old document to the new one, so size updates follow the
         * pane's current document; doc must not be null.
         */
        public void setDocument(Document doc) {
            Document d = getDocument();
            if (d != null) {
                d.removeDocumentListener(this);
            }
            doc.addDocumentListener(this);
            super.setDocument(doc);
        }

        public void changedUpdate(DocumentEvent e) {
            editor.computeSize();
        }

        public void insertUpdate(DocumentEvent e) {
            editor.computeSize();
        }

        public void removeUpdate(DocumentEvent e) {
            editor.computeSize();
        }
    }

    static class MyViewport extends JViewport {

        private boolean isComputingSize;

        private AutoResizeCellEditor editor;

        public MyViewport(final JTable table) {
            // As a focus cycle root whose policy names the pane as first, last and default, and
            // the table as both before and after, traversal out of the editor always lands on the
            // table.
            setFocusCycleRoot(true);
            super.setFocusTraversalPolicy(new FocusTraversalPolicy() {
                public Component getLastComponent(Container arg0) {
                    return getView();
                }

                public Component getFirstComponent(Container arg0) {
                    return getView();
                }

                public Component getDefaultComponent(Container arg0) {
                    return getView();
                }

                public Component getComponentBefore(Container arg0, Component arg1) {
                    return table;
                }

                public Component getComponentAfter(Container arg0, Component arg1) {
                    return table;
                }
            });
            // Without this mask, processFocusEvent would not receive focus events for this
            // viewport.
            enableEvents(AWTEvent.FOCUS_EVENT_MASK);
        }

        protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
            // Key bindings that reach the viewport go to the pane's handler, so the remapped keys
            // act the same in both places.
            return ((MyTextPane)editor.getComponent()).processKeyBinding(ks, e, condition, pressed);
        }

        public void setEditor(AutoResizeCellEditor editor) {
            this.editor = editor;
        }

        protected void processFocusEvent(FocusEvent evt) {
            super.processFocusEvent(evt);
            if (evt.getID() == FocusEvent.FOCUS_GAINED) {
                // When focus comes back from the pane, as in reverse traversal, it moves on; any
                // other arrival hands focus to the pane.
                if (evt.getOppositeComponent() == getView()) {
                    transferFocus();
                } else {
                    getView().requestFocus();
                }
            }
        }

        protected void paintBorder(Graphics g) {
            g.setColor(Color.BLACK);
            g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
            System.out.println(getHeight());
        }

        public void computeSize() {
            if (!isShowing()) {
                return;
            }
            Point location = getLocation();
            computeSize(location.x, location.y);
            revalidate();
            repaint();
        }

        private void computeSize(int x, int y) {
            isComputingSize = true;
            try {
                Rectangle r = editor.getFrame().getCurrentView().resTb.getVisibleRect();
                Dimension pr = getPreferredSize();
                // Example: a visible rect at x 0, y 100, 500 wide and 300 high, with the viewport
                // at (120, 250), gives a width of 380 and caps the height at 150, so a preferred
                // height of 200 becomes 150. The width is never below 1.
                pr.width = Math.max(1, r.width - (x - r.x));
                pr.height = Math.min(pr.height, r.height - (y - r.y));
                // isComputingSize makes this nested setBounds go straight to the superclass rather
                // than recompute.
                setBounds(x, y, pr.width, pr.height);
            } finally {
                isComputingSize = false;
            }
        }

        public void setBounds(int x, int y, int width, int height) {
            if (isComputingSize) {
                super.setBounds(x, y, width, height);
                return;
            }
            // Sizes passed in from outside, such as the table's cell rectangle, are dropped; only
            // x and y are kept.
            computeSize(x, y);
            if (!isShowing()) {
                // Not showing yet: refresh the current view so the editor gets displayed
                TableView v = editor.getFrame().getCurrentView();
                v.revalidate();
                v.repaint();
            }
        }
     }
}
