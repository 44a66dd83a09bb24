package draderel.model;

import java.net.URL;
import java.util.HashMap;
import java.util.Locale;

import javax.swing.ImageIcon;

/**
 * Gives the flag of a locale, loaded from draderel/img/flags/ on the class path and cached: the
 * country's image (for example de_CH gives ch.gif), or for a locale without a country the
 * language's image (de gives de.gif).
 */
public class FlagManager {
  private static final String FLAGS = "draderel/img/flags/";

  private HashMap flags = new HashMap();

  /**
   * Returns null for a null locale or when there is no image for it.
   */
  public synchronized ImageIcon getFlag(Locale locale) {
    if (locale == null)
      return null;
    String name = locale.getCountry().length() > 0 ? locale.getCountry() : locale.getLanguage();
    name = name.toLowerCase();
    if (!flags.containsKey(name)) {
      URL url = getClass().getClassLoader().getResource(FLAGS + name + ".gif");
      flags.put(name, url == null ? null : new ImageIcon(url));
    }
    return (ImageIcon) flags.get(name);
  }
}
