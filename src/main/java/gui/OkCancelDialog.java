package gui;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Standard Ok/Cancel dialog.
 *
 */
public class OkCancelDialog extends JDialog {
    /** Canceled. */
    public static final int CANCEL = 0;
    /** Approved. */
    public static final int OK = 1;

    /**
     * Holds OK or CANCEL. Any path that closes the dialog without calling setResult leaves CANCEL
     * here.
     */
    private int result;

    // -- Constructors ----------------------------------------------------------------------------

    /**
     * @see javax.swing.JDialog#JDialog()
     */
    public OkCancelDialog() throws HeadlessException {
        // Every constructor sets CANCEL before initComponent, so a dialog closed by Escape or the
        // window X reports a cancel.
        result = CANCEL;

        initComponent();
    }

    /**
     * @see javax.swing.JDialog#JDialog(Dialog)
     */
    public OkCancelDialog(Dialog owner) throws HeadlessException {
        super(owner);
        result = CANCEL;

        initComponent();
    }

    /**
     * @see javax.swing.JDialog#JDialog(Dialog, boolean)
     */
    public OkCancelDialog(Dialog owner, boolean modal) throws HeadlessException {
        super(owner, modal);
        result = CANCEL;

        initComponent();
    }

    /**
     * @see javax.swing.JDialog#JDialog(Frame)
     */
    public OkCancelDialog(Frame owner) throws HeadlessException {
        super(owner);
        result = CANCEL;

        initComponent();
    }

    /**
     * @see javax.swing.JDialog#JDialog(Frame, boolean)
     */
    public OkCancelDialog(Frame owner, boolean modal) throws HeadlessException {
        super(owner, modal);
        result = CANCEL;

        initComponent();
    }

    /**
     * @see javax.swing.JDialog#JDialog(Dialog, String)
     */
    public OkCancelDialog(Dialog owner, String title) throws HeadlessException {
        super(owner, title);
        result = CANCEL;

        initComponent();
    }

    /**
     * @see javax.swing.JDialog#JDialog(Dialog, String, boolean)
     */
    public OkCancelDialog(Dialog owner, String title, boolean modal) throws HeadlessException {
        super(owner, title, modal);
        result = CANCEL;

        initComponent();
    }

    /**
     * @see javax.swing.JDialog#JDialog(Frame, String)
     */
    public OkCancelDialog(Frame owner, String title) throws HeadlessException {
        super(owner, title);
        result = CANCEL;

        initComponent();
    }

    /**
     * @see javax.swing.JDialog#JDialog(Frame, String, boolean)
     */
    public OkCancelDialog(Frame owner, String title, boolean modal) throws HeadlessException {
        super(owner, title, modal);
        result = CANCEL;

        initComponent();
    }

    /**
     * @see javax.swing.JDialog#JDialog(Dialog, String, boolean, GraphicsConfiguration)
     */
    public OkCancelDialog(
            Dialog owner,
            String title,
            boolean modal,
            GraphicsConfiguration gc)
            throws HeadlessException {
        super(owner, title, modal, gc);
        result = CANCEL;

        initComponent();
    }

    /**
     * @see javax.swing.JDialog#JDialog(Frame, String, boolean, GraphicsConfiguration)
     */
    public OkCancelDialog(Frame owner, String title,
            boolean modal, GraphicsConfiguration gc) {
        super(owner, title, modal, gc);
        result = CANCEL;

        initComponent();
    }

    // -- Extended methods ------------------------------------------------------------------------

    /**
     * Initializes the dialog state and displays it.
     * @inheritDoc
     */
    public void show() {
        // A reused dialog must not report the previous OK, so the result is reset on each display.
        // A subclass calls setResult(OK) while the dialog is shown. For a modal dialog
        // super.show() returns only after the dialog is hidden, so getResult then sees the final
        // choice.
        result = CANCEL;
        super.show();
    }

    // -- Public methods --------------------------------------------------------------------------

    /**
     * @return One of the constants OK, CANCEL
     */
    public int getResult() {
        return result;
    }

    /**
     * Sets the dialog response
     * @param res The dialog response code, as OK, CANCEL.
     */
    public void setResult(int res) {
        this.result = res;
    }

    /**
     * Shows a dialog by calling the method show now or later depending of the EDT state.
     * @return The response code. Which can be OK or CANCEL.
     * @see OkCancelDialog#show() 
     */
    public int showNowOrLater() {
        // On the event dispatch thread show() is called directly, because invokeAndWait throws an
        // Error when called from that thread.
        if (SwingUtilities.isEventDispatchThread())
            show();
        else {
            try {
                // invokeAndWait blocks this thread until run() returns. For a modal dialog that is
                // after it closes, so the result read below is final.
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        show();
                    }
                });
            } catch (Exception ex) {
                // An interrupted wait or an exception thrown by show() is reported as a cancel.
                result = CANCEL;
            }
        }

        return result;
    }

    // -- Protected methods -----------------------------------------------------------------------

    /**
     * Performs necessary operations when closing the window (by pressing ESCAPE key or clicking
     * the X at the top-right corner of the dialog).
     */
    protected void closeRequested() {
        // Escape and the window X both end up here. A subclass may override this to validate or
        // keep the dialog open.
        result = CANCEL;
        dispose();
    }

    // -- Private methods -------------------------------------------------------------------------

    /**
     * Initializes the UI.
     */
    private void initComponent() {
        // The window only closes through closeRequested, so an override of it is what decides
        // whether closing happens.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        // Add the Escape key support
        getRootPane().registerKeyboardAction(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // Registered WHEN_IN_FOCUSED_WINDOW, so Escape works whichever child
                        // component has focus.
                        closeRequested();
                    }
                },
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW
        );

        // Close by clicking on the top-right X
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent ev) {
                closeRequested();
            }
        });
    }
}
