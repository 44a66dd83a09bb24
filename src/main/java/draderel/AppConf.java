package draderel;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The application settings, kept in appConf.properties in the working directory. A missing file or
 * a missing key gives the default.
 */
public class AppConf {
  public static final String FILE = "appConf.properties";

  private Properties defaults;
  private Properties props;

  public AppConf() {
    defaults = new Properties();
    // The addresses of the update and dictionary sites are the stand-ins of stubs/ on this machine.
    defaults.setProperty("updateUrl", "http://127.0.0.1:8765/version.xml");
    defaults.setProperty("dictionariesUrl", "http://127.0.0.1:8765/dictionaries.xml");
    defaults.setProperty("homePageUrl", "http://127.0.0.1:8765/index.html");
    defaults.setProperty("defaultLanguage", "en");
    defaults.setProperty("encoding", "ISO-8859-1");
    defaults.setProperty("escapeChars", "true");
    defaults.setProperty("escapeCharsExceptions", "");
    defaults.setProperty("maxCharsPerLine", "0");
    defaults.setProperty("saveNewLineCharacters", "false");
    defaults.setProperty("sortLevel", "1");
    defaults.setProperty("addLineBeforeComments", "true");
    defaults.setProperty("keyWordCharSeparator", ".");
    props = new Properties(defaults);
  }

  public void load() throws IOException {
    File file = new File(FILE);
    if (file.exists()) {
      InputStream stream = new BufferedInputStream(new FileInputStream(file));
      try {
        props.load(stream);
      } finally {
        stream.close();
      }
    }
  }

  public void save() throws IOException {
    OutputStream stream = new BufferedOutputStream(new FileOutputStream(FILE));
    try {
      props.store(stream, "Application settings");
    } finally {
      stream.close();
    }
  }

  public String getProperty(String key) {
    return props.getProperty(key);
  }

  public void setProperty(String key, String value) {
    props.setProperty(key, value);
  }

  /**
   * The default language of the bundles, as Locale.toString() gives it (for example en_US); an
   * empty setting gives the default.
   */
  public String getDefaultLanguage() {
    String lang = getProperty("defaultLanguage");
    return lang.trim().length() == 0 ? defaults.getProperty("defaultLanguage") : lang;
  }

  public String getEncoding() {
    return getProperty("encoding");
  }

  public boolean isEscapeChars() {
    return Boolean.valueOf(getProperty("escapeChars")).booleanValue();
  }

  public void setEscapeChars(boolean b) {
    setProperty("escapeChars", String.valueOf(b));
  }

  /**
   * The characters that are saved unescaped, as a List of Character.
   */
  public List getEscapeCharsExceptions() {
    String chars = getProperty("escapeCharsExceptions");
    List list = new ArrayList();
    for (int i = 0; i < chars.length(); i++)
      list.add(new Character(chars.charAt(i)));
    return list;
  }

  public void setEscapeCharsExceptions(List exceptions) {
    StringBuffer chars = new StringBuffer();
    for (int i = 0; i < exceptions.size(); i++)
      chars.append(((Character) exceptions.get(i)).charValue());
    setProperty("escapeCharsExceptions", chars.toString());
  }

  public int getMaxCharsPerLine() {
    return getInt("maxCharsPerLine");
  }

  public void setMaxCharsPerLine(int max) {
    setProperty("maxCharsPerLine", String.valueOf(max));
  }

  public boolean isSaveNewLineCharacters() {
    return Boolean.valueOf(getProperty("saveNewLineCharacters")).booleanValue();
  }

  public void setSaveNewLineCharacter(boolean b) {
    setProperty("saveNewLineCharacters", String.valueOf(b));
  }

  public int getSortLevel() {
    return getInt("sortLevel");
  }

  public void setSortLevel(int level) {
    setProperty("sortLevel", String.valueOf(level));
  }

  public boolean isAddLineBeforeComments() {
    return Boolean.valueOf(getProperty("addLineBeforeComments")).booleanValue();
  }

  public void setAddLineBeforeComments(boolean b) {
    setProperty("addLineBeforeComments", String.valueOf(b));
  }

  /**
   * The character that separates the words of a key; an empty setting gives the default.
   */
  public char getKeyWordCharSeparator() {
    String sep = getProperty("keyWordCharSeparator");
    if (sep.length() == 0)
      sep = defaults.getProperty("keyWordCharSeparator");
    return sep.charAt(0);
  }

  /**
   * A value that is not a number gives 0.
   */
  private int getInt(String key) {
    try {
      return Integer.parseInt(getProperty(key).trim());
    } catch (NumberFormatException ex) {
      return 0;
    }
  }
}
