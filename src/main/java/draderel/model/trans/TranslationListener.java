package draderel.model.trans;

/**
 * Is told, on the translation's thread, when a translation has finished or was canceled.
 */
public interface TranslationListener {
    public void translationFinished(Translation t);

    public void translationCanceled(Translation t);
}
