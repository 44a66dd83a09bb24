/*
 * Static helpers that keep no state. They turn an underscore-separated locale code into a Locale
 * and look up localized text from a ResourceModel, falling back from variant to country to
 * language to the default. They also render a KeyStroke as readable text with its modifiers, and
 * copy one string's letter case onto another.
 */
package draderel.model;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.KeyStroke;

public class Util {
    public static Locale parseLocale(String locale) {
        Locale ret = null;
        // "en" gives a language-only locale, "en_US" adds a country, and "en_US_WIN" adds a
        // variant; tokens after the third are ignored. An empty string makes the first nextToken
        // throw NoSuchElementException.
        StringTokenizer st = new StringTokenizer(locale, "_");
        String lang = st.nextToken();

        if (!st.hasMoreTokens()) {
            ret = new Locale(lang);
        } else {
            String country = st.nextToken();

            if (!st.hasMoreTokens()) {
                ret = new Locale(lang, country);
            } else {
                String variant = st.nextToken();
                ret = new Locale(lang, country, variant);
            }
        }

        return ret;
    }

    public static String getText(ResourceModel data, int nr, Locale loc) {
        // A null locale asks the model for its default value, which ends the fallback chain below.
        if (null == loc) {
            return data.getValue(nr);
        } else {
            String ret = data.getValue(nr, loc);

            // Null or blank text counts as missing, so the lookup drops the most specific part and
            // recurses: for en_US_WIN it tries en_US, then en, then the default, stopping at the
            // first non-blank result.
            if ((null == ret) || (ret.trim().length() == 0)) {
                if (loc.getVariant().length() > 0) {
                    ret = getText(data, nr,
                            new Locale(loc.getLanguage(), loc.getCountry()));
                } else if (loc.getCountry().length() > 0) {
                    ret = getText(data, nr, new Locale(loc.getLanguage()));
                } else {
                    ret = getText(data, nr, null);
                }
            }

            return ret;
        }
    }

    public static String computeTextFromKeyStroke(KeyStroke ks) {
        String text = "";

        if (ks != null) {
            //print modifiers
            int mod = ks.getModifiers();

            // Only the extended *_DOWN_MASK bits are tested, and they are always written in the
            // order alt, control, shift, each with a trailing space, e.g. "control shift ".
            if (mod > 0) {
                if ((mod & InputEvent.ALT_DOWN_MASK) != 0) {
                    text += "alt ";
                }

                if ((mod & InputEvent.CTRL_DOWN_MASK) != 0) {
                    text += "control ";
                }

                if ((mod & InputEvent.SHIFT_DOWN_MASK) != 0) {
                    text += "shift ";
                }
            }

            //print the char
            int code = ks.getKeyCode();
            String fld = null;
            // Scans KeyEvent's static final VK_ constants for one equal to the key code and strips
            // the prefix, so VK_ENTER yields "ENTER"; the first match in declared-field order
            // wins.
            Field[] f = KeyEvent.class.getDeclaredFields();

            for (int i = 0; (fld == null) && (i < f.length); i++) {
                int modifiers = f[i].getModifiers();

                if (Modifier.isFinal(modifiers) && Modifier.isStatic(modifiers) &&
                        f[i].getName().startsWith("VK_")) {
                    try {
                        if (code == f[i].getInt(null)) {
                            fld = f[i].getName().substring(3);
                        }
                    } catch (IllegalAccessException iae) {
                        Logger.getLogger(Util.class.getName()).log(Level.WARNING,
                                "Error accessing field [" +
                                f[i].getName() + "]", iae);
                    }
                }
            }

            // Without a matching constant, a non-zero code falls back to the platform key text,
            // and a zero code, as in typed-character keystrokes, to the key char.
            if (fld != null) {
                text += fld;
            } else if (code != 0) {
                text += KeyEvent.getKeyText(code);
            } else {
                text += ks.getKeyChar();
            }
        }

        return text;
    }

    /**
     * The target decides: an all-lowercase or all-uppercase target lowercases or uppercases conv,
     * and one starting uppercase gives conv a capital and a lowercase rest, e.g. ("OPEN FILE",
     * "Save") gives "Open file". A target without letters counts as lowercase, and conv must be
     * non-empty in the capitalized case.
     */
    public static String matchCase(String conv, String target) {
        if (target.toLowerCase().equals(target)) {
            // all lowercase
            conv = conv.toLowerCase();
        } else if (target.toUpperCase().equals(target)) {
            // all uppercase
            conv = conv.toUpperCase();
        } else if (Character.isUpperCase(target.charAt(0))) {
            // capitalized
            conv = Character.toUpperCase(conv.charAt(0)) +
                    conv.substring(1).toLowerCase();
        } else {
            // mixed case: don't change
        }

        return conv;
    }
}
