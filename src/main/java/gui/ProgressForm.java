package gui;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * A standard progress form.<br>
 *
 */
public class ProgressForm extends JDialog {
    // -- Constants -------------------------------------------------------------------------------

    // Text to display when there isn't any elapsed or remaining time
    private static final String NULL_TIME = "--:--:--";
    /**
     * Timer period in milliseconds. The elapsed label changes once a second, so about three of
     * every four ticks leave the labels unchanged.
     */
    private static final int CALLBACK_TIME = 250;

    // -- Members ---------------------------------------------------------------------------------

    // The text that is shown in the messageLb. To modify it, use the setter
    private String message;
    // JLabel for the process message. It is shown through a viewport
    private JLabel messageLb;
    // JViewport for the process message. It preallocates enough space for the message, giving an average size to the row
    private JViewport messageVp;
    // The value of the progress bar. To modify it, use the setter
    private int       value;
    private JProgressBar progressPb;
    private JLabel       elapsedLb;
    private JLabel       estimatedLb;
    // If this process is cancelable
    private boolean   isCancelable;
    private JButton   cancelBt;

    // The timer to update the timing labels
    private Timer  timer;

    // Templates for the elapsed and estimated labels. They include the time! =D
    private String elapsedTxt    = "Elapsed {0}";
    private String remainingTxt  = "{0} Remaining";

    // To be used in the example
    private static volatile boolean canceled;

    // -- Constructors ----------------------------------------------------------------------------

    /**
     * Creates a progress dialog.
     * @param owner The window owner of the dialog.
     * @param title The title of the dialog.
     */
    public ProgressForm(Frame owner, String title) {
        // Modal, so a direct show() blocks the calling thread until the form is disposed.
        super(owner, title, true);

        initComponent();
    }

    // -- Public methods --------------------------------------------------------------------------

    /**
     * @return The text shown as a message about the process in the first row of the dialog.
     */
    public String getMessage() {
        return message;
    }

    /**
     * Sets the text shown as a message about the process in the first row of the dialog.
     * @param msg The message to be shown.
     */
    public void setMessage(final String msg) {
        message = msg;
        
        // While showing, the text is changed on the event dispatch thread. The viewport size is
        // captured first and pinned as preferred and minimum size, so a longer or shorter message
        // does not resize the dialog. Before showing, the label is set directly so pack() sizes
        // the row to it.
        if (isShowing())
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    Dimension size = messageVp.getSize();

                    messageLb.setText(msg);
                    messageVp.setPreferredSize(size);
                    messageVp.setMinimumSize(size);
                }
            }
        );
        else
            messageLb.setText(msg);
    }

    /**
     * Each time this method is called, notifies whether the progress bar must be
     * an animation or an indication of the progress.
     * @param ind true to have the dialog show an animation instead of showing
     * how much of the process was completed. false to do the opposite.
     */
    public void setIndeterminate(boolean ind) {
        // In indeterminate mode the percentage string and both time labels are hidden, since no
        // estimate can be made.
        progressPb.setIndeterminate(ind);
        progressPb.setStringPainted(!ind);
        elapsedLb.setVisible(!ind);
        estimatedLb.setVisible(!ind);
    }

    /**
     * Sets the boundaries of the progress bar. Or the values that can have the
     * progress bar meter depending how much of the process has been completed.
     * @param min The minimum.
     * @param max The maximum.
     */
    public void setBoundaries(int min, int max) {
        // The percentage drawn on the bar and the remaining-time estimate are both measured
        // between these bounds.
        progressPb.setMinimum(min);
        progressPb.setMaximum(max);
    }

    /**
     * @return The value set for the progress bar.
     */
    public int getValue() {
        return value;
    }

    /**
     * Sets the value for the progress bar in order to draw over it how much
     * of the process has been completed.
     * @param val The value to be used by the progress bar. It will be shown
     * as a percentage.
     */
    public void setValue(final int val) {
        // The progress bar itself is updated later on the event dispatch thread
        this.value = val;
        // The field is written at once, so getValue() and the timer's estimate see the new value
        // from any thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {progressPb.setValue(val);}
            }
        );
    }

    /**
     * Notifies that we want to show the progress dialog.
     */
    public void showLater() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {setVisible(true);}
            }
        );
    }

    /**
     * Notifies that we want to close the progress dialog. The elapsed and
     * remaining time timer is stopped first.
     */
    public void disposeLater() {
        // The timer is stopped on the caller's thread before the dispose is queued.
        stopTime();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {dispose();}
            }
        );
    }

    /**
     * Sets and starts the elapsed and remaining time timer to update
     * the values of the total execution time and time remaining associated to the progress.
     */
    public void startTime() {
        // Update the labels for elapsed and remaining time at each CALLBACK_TIME milisecond
        final long startTime = System.currentTimeMillis();
        // A javax.swing.Timer fires on the event dispatch thread.
        timer = new Timer(CALLBACK_TIME, new ActionListener() {
            // State kept between ticks: the last elapsed text, the last estimate used, and the
            // value at that moment.
            private String lastElapsed;
            private long   lastChange;
            private int    lastValue;

            public void actionPerformed(ActionEvent e) {
                // Calculate the elapsed time since the startTime
                long elapsed = System.currentTimeMillis() - startTime;
                final String time = formatTime(elapsed);
                // Calculate the remaining time
                int min = progressPb.getMinimum();
                int max = progressPb.getMaximum();
                final int val = getValue();
                // Linear extrapolation: total = elapsed * (max - min) / (val - min), and remaining
                // = total - elapsed. With bounds 0..100, val 25 and 60000 ms elapsed, total is
                // 240000 and remaining is 180000 ms, shown as "00:03:00". This number only drives
                // the refresh test below.
                final long remaining = (int) ((float) (elapsed * (max - min)) / (val - min)) - elapsed;
                // While val equals min there is no progress to extrapolate from, so NULL_TIME is
                // shown instead.
                final String remainingTime = (val - min == 0 ? NULL_TIME :
                        formatTime((int) ((float) (elapsed * (max - min)) / (val - min)) - elapsed));

                // Avoid updating the remaining time if it changed very little since the last update
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        String s = MessageFormat.format(elapsedTxt, time);
                        // Labels are touched only when the elapsed text differs, i.e. about once a
                        // second.
                        if (!s.equals(lastElapsed)) {
                            elapsedLb.setText(s);
                            lastElapsed = s;

                            // The estimate is refreshed when the value moved, or when the estimate
                            // grew past lastChange scaled by (lastValue+1)/lastValue. Example:
                            // lastChange 180000 and lastValue 25 give 187200, so an unchanged
                            // value refreshes only once remaining + 250 exceeds that. lastValue >
                            // 0 guards the division.
                            if (lastValue != val || lastValue > 0 && lastChange/lastValue * (lastValue+1) < remaining + CALLBACK_TIME) {
                                estimatedLb.setText(MessageFormat.format(remainingTxt, remainingTime));

                                lastChange = remaining;
                                lastValue  = val;
                            }
                        }
                    }
                });
            }
        });

        timer.start();
    }

    /**
     * Returns an string with the time formatted as hh:mm:ss with the
     * total hours, total minutes and the rest in seconds.
     * @param time The total amount of time to format.
     * @return A String with the time formatted as specified.
     */
    private String formatTime(long time) {
        int hour, min, sec;

        // Example: 3723000 ms gives 1 h, 2 min and 3 s, formatted "01:02:03".
        hour = (int) (time/(1000*60*60));
        min  = (int) ((time % (1000*60*60))/(1000*60));
        sec  = (int) (((time % (1000*60*60)) % (1000*60))/1000);
        String hTotal, mTotal, sTotal;
        hTotal = lastTwo("00" + hour);
        mTotal = lastTwo("00" + min);
        sTotal = lastTwo("00" + sec);

        return hTotal + ":" + mTotal + ":" + sTotal;
    }


    /**
     * Returns the last two characters of the string.
     * @param str The string to be trimmed to two characters.
     * @return The same string but contains just the last two characters.
     */
    private static final String lastTwo(String str) {
        // Requires at least two characters. Every caller prefixes "00", so this holds.
        return str.substring(str.length() - 2);
    }

    /**
     * Stops the timer that updates the elapsed and estimated time used.
     */
    public synchronized void stopTime() {
        // A form whose timer was never started is a no-op here.
        if (isTimeRunning())
            timer.stop();
    }

    /**
     * Returns whether the timer that updates the elapsed and estimated time used is running.
     * @return true if the timer that updates the elapsed and estimated time used is running,
     * false otherwise.
     */
    public boolean isTimeRunning() {
        return timer != null && timer.isRunning();
    }

    /**
     * Returns whether this process should be cancelable.
     * @return true if this process should be cancelable, false otherwise.
     */
    public boolean isCancelable() {
        return isCancelable;
    }

    /**
     * Sets whether this process should be cancelable.
     * @param val true if this process should be cancelable, false otherwise.
     */
    public void setCancelable(final boolean val) {
        // The flag is set immediately; the button state changes on the event dispatch thread.
        this.isCancelable = val;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {cancelBt.setEnabled(val);}
            }
        );
    }

    // -- Must be extended methods ----------------------------------------------------------------

    /**
     * When the cancel button is pressed, this method is called.
     * This method must be extended in order to provide what to do on this case,
     * and so the corresponding process must be stopped. Also, {@link #setValue(int)}
     * should be called in order to leave set the progress dialog to reflect that the
     * process ended.
     */
    protected void cancelPressed() {}

    // -- Private methods -------------------------------------------------------------------------

    /**
     * Initializes the UI components.
     */
    private void initComponent() {
        // Avoid closing the progress dialog from the window's close button
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        // The single space gives the label a nonzero height, so pack() reserves the message row.
        messageLb = new JLabel(" ");   // One empty space to make sure it has a size different than 0
        messageVp = new JViewport();
        messageVp.setView(messageLb);

        progressPb  = new JProgressBar(0, 100);
        progressPb.setStringPainted(true);
        // Fixed width of 250 pixels; the height is kept from the look and feel.
        progressPb.setPreferredSize(new Dimension(250, progressPb.getPreferredSize().height));
        elapsedLb   = new JLabel(MessageFormat.format(elapsedTxt, NULL_TIME));
        estimatedLb = new JLabel(MessageFormat.format(remainingTxt, NULL_TIME));
        cancelBt    = new JButton("Cancel");

        JComponent contentPane = (JComponent) getContentPane();
            contentPane.setBorder(BorderFactory.createEmptyBorder(12, 12, 11, 11));
            contentPane.setLayout(new GridBagLayout());

            // Row index: message 0, bar 1, elapsed on the left and remaining on the right in 2,
            // Cancel 3.
            int i = 0;
            contentPane.add(messageVp,   new GridBagConstraints(0, i,    2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 6, 0), 0, 0));
            contentPane.add(progressPb,  new GridBagConstraints(0, ++i,  2, 1, 1.0, 0.0, GridBagConstraints.CENTER,   GridBagConstraints.BOTH,       new Insets(0, 0, 5, 0), 0, 0));
            contentPane.add(elapsedLb,   new GridBagConstraints(0, ++i,   1, 1, 0.0, 0.0, GridBagConstraints.WEST,     GridBagConstraints.NONE,       new Insets(0, 0, 6, 3), 0, 0));
            contentPane.add(estimatedLb, new GridBagConstraints(1, i,    1, 1, 0.0, 0.0, GridBagConstraints.EAST,    GridBagConstraints.NONE,       new Insets(0, 3, 6, 0), 0, 0));
            contentPane.add(cancelBt,    new GridBagConstraints(0, ++i,  2, 1, 0.0, 0.0, GridBagConstraints.CENTER,  GridBagConstraints.NONE,       new Insets(12, 0, 0, 0), 0, 0));

        // Handle the events for the buttons
        MyEventHandler handler = new MyEventHandler();
        cancelBt.addActionListener(handler);
    }

    // -- Inner classes ---------------------------------------------------------------------------

    /** Class that contains the event handler for the buttons. */
    private class MyEventHandler implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Only cancelBt is registered with this handler.
            if (e.getSource() == cancelBt)
                cancelPressed();
        }
    }

    /**
     * Test example.
     */
    public static void main(String[] args) throws InterruptedException {
        // The anonymous subclass only raises the flag that stops the loop below.
        final ProgressForm form = new ProgressForm(new Frame(), "Progress") {
            protected void cancelPressed() {
                canceled = true;
            }
        };

        form.setMessage("Progress");
        form.pack();
        form.setLocationRelativeTo(null);
        // show() on a modal dialog blocks, so it is queued and the main thread stays free to drive
        // progress.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {form.show();}
        });

        try {
            form.startTime();
            while (form.getValue()<100 && !canceled) {
                // One percent per 5 seconds, so a full run takes about 500 seconds.
                Thread.sleep(5000);
                form.setValue(form.getValue()+1);
            }
        }finally {
            form.stopTime();
        }

        // The dialog stays open afterwards with Cancel disabled, showing the outcome.
        form.setCancelable(false);
        form.setMessage("Process finished. Canceled? " + canceled);
    }
}
