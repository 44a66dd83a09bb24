package draderel.model.trans;

import java.util.ArrayList;

/**
 * Base class that implements common methods for translation using threads. All
 * translation engines, just derive this object and implements the
 * <code>search()</code> method.<br/>
 *
 * <p>To cancel the seatch, just call <code>cancel()</code> method.
 *
 * <p>All object which are interested on having informed about the activity
 * of this object, must implement <code>TranslationListener</code> and call
 * <code>addTranslationListener()</code> or
 * <code>removeTranslationListener()</code></p>
 */
public abstract class AbstractTranslation extends Thread
    implements Translation {
    // variables
    private java.util.Locale target;
    private LocaleValuePair[] hints;
    private String[] result;
    private volatile boolean toCancel;

    // listeners
    private ArrayList listeners;

    // error flag
    private TranslationException exception;

    /**
     * Creates a new translation object
     *
     * @param target the target locale
     * @param hints  hint values
     */
    public AbstractTranslation(java.util.Locale target, LocaleValuePair[] hints) {
        super();
        // The hints array is kept as given, not copied.
        this.target = target;
        this.hints = hints;
        listeners = new ArrayList();
    }

    /**
     * Returns true if translation was successful
     */
    public boolean isErrorFree() {
        return exception == null;
    }

    /**
     * Returns the translation error or null if no error occured
     */
    public TranslationException getError() {
        return exception;
    }

    /**
     * Sets the translation error. This method is meant for subclass use
     */
    protected void setError(TranslationException exception) {
        this.exception = exception;
    }

    /**
     * Returns the translation results
     */
    public String[] getResults() {
        return result;
    }

    /**
     * Returns true if is pending a cancel request
     */
    protected boolean isCancelRequested() {
        return toCancel;
    }

    /**
     * Cancels the translation
     */
    public void cancel() throws InterruptedException {
        toCancel = true;
        join();
    }

    /**
     * Returns true once the translation thread is no longer alive
     */
    public boolean isFinished() {
        return !super.isAlive();
    }

    /**
     * The error and the cancel flag are cleared before searching. A cancel set before run starts
     * is therefore not seen.
     */
    public void run() {
        exception = null;
        toCancel = false;

        try {
            result = search(target, hints);
        } catch (TranslationException tex) {
            exception = tex;
        }

        // Exactly one event fires, on the translation thread. Cancel takes priority even if search
        // finished. A finished event also fires after a TranslationException, with result left
        // unset and the error available from getError.
        if (toCancel) {
            fireTranslationCanceled();
        } else {
            fireTranslationFinished();
        }
    }

    /**
     * Does the translation work
     *
     * @param target the target locale
     * @param hints  hint values
     *
     * @return an array of all the values found
     */
    protected abstract String[] search(java.util.Locale target,
        LocaleValuePair[] hints) throws TranslationException;

    /**
     * Adds a translation listener. Is notified by events while the translation
     * thread is running
     */
    public void addTranslationListener(TranslationListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Removes a translation listener. Currently listenerd are notified about
     * the events during run time of those translation threads
     */
    public void removeTranslationListener(TranslationListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * List of listeners are notfied when translation is over
     */
    protected void fireTranslationFinished() {
        TranslationListener[] lsts;

        // Listeners are copied under the lock and called outside it. A listener can add or remove
        // listeners during the callback without a ConcurrentModificationException, and the lock is
        // not held while user code runs.
        synchronized (listeners) {
            lsts = (TranslationListener[]) listeners.toArray(new TranslationListener[listeners.size()]);
        }

        for (int i = 0; i < lsts.length; i++) {
            lsts[i].translationFinished(this);
        }
    }

    /**
     * List of listeners are notfied when a canel request have been acomplished
     */
    protected void fireTranslationCanceled() {
        TranslationListener[] lsts;

        synchronized (listeners) {
            lsts = (TranslationListener[]) listeners.toArray(new TranslationListener[listeners.size()]);
        }

        for (int i = 0; i < lsts.length; i++) {
            lsts[i].translationCanceled(this);
        }
    }
}
