package draderel.model.trans;

/**
 * One search of a Translator that runs on its own thread; listeners hear when it ends.
 */
public interface Translation {
    public String[] getResults();

    public void cancel() throws InterruptedException;

    public boolean isErrorFree();

    public TranslationException getError();

    public boolean isFinished();

    public void addTranslationListener(TranslationListener listener);

    public void removeTranslationListener(TranslationListener listener);

    public void start();

    public void join() throws InterruptedException;

    public void setPriority(int priority);
}
