package draderel.model.trans;

import java.util.Locale;
import java.util.Properties;

/**
 * A source of translations. The TranslatorManager creates it from translators.xml, configures it
 * and calls init before it is used.
 */
public interface Translator {
    public String getName();

    public String getDescription();

    /**
     * Takes the properties of translators.xml.
     */
    public void configure(Properties props);

    /**
     * Loads what the translator needs; returns when it is ready.
     */
    public void init();

    public void unload();

    /**
     * Blocking search of the target locale's values for the hints.
     */
    public String[] search(Locale target, LocaleValuePair[] hints);

    /**
     * A search that runs on its own thread once started.
     */
    public Translation createTranslation(Locale target, LocaleValuePair[] hints);
}
