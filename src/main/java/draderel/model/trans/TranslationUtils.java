package draderel.model.trans;

import java.util.Locale;

import draderel.model.Util;

/**
 * Helpers shared by the translators.
 */
public final class TranslationUtils {
    private TranslationUtils() {
    }

    /**
     * Two locales are compatible when they have the same language.
     */
    public static boolean compatible(Locale l1, Locale l2) {
        return l1.getLanguage().equals(l2.getLanguage());
    }

    /**
     * Gives each result the case style of the first hint that has a value, in place.
     */
    public static String[] matchCase(String[] results, LocaleValuePair[] hints) {
        String target = null;
        for (int i = 0; target == null && i < hints.length; i++) {
            String value = hints[i].getValue();
            if (value != null && value.trim().length() > 0)
                target = value;
        }
        for (int i = 0; target != null && i < results.length; i++) {
            if (results[i].length() > 0)
                results[i] = Util.matchCase(results[i], target);
        }
        return results;
    }
}
