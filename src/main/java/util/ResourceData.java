/*
 * Wraps a ResourceBundle to look up text, key strokes, mnemonics, icons and formatted messages. It
 * also fills a button's text, icon and tooltip from keys derived from one base key. computeLocales
 * lists the locales that have property files next to a reference bundle, whether it was loaded
 * from a jar or a directory. parseLocale turns each file-name suffix into a Locale.
 */
package util;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.KeyStroke;

public class ResourceData {

	private ResourceBundle theResources;

	public ResourceData(ResourceBundle resources) {
		this.theResources = resources;
	}

	public ResourceBundle getResourceBundle() {
		return theResources;
	}

	public String getText(String key) {
		return theResources.getString(key);
	}

	/**
	 * A String value is parsed as a key stroke description, an Integer is used as a key code with
	 * no modifiers, and any other value is cast to KeyStroke.
	 */
	public KeyStroke getKeyStroke(String key) {
		Object ks = theResources.getObject(key);
		if (ks instanceof String)
			return KeyStroke.getKeyStroke((String) ks);
		if (ks instanceof Integer)
			return KeyStroke.getKeyStroke(((Integer) ks).intValue(), 0);
		else
			return (KeyStroke) ks;
	}

	/**
	 * A String value yields the character code of its first character, so "F" gives 70. Any other
	 * value must already be an Integer.
	 */
	public Integer getMnemonic(String key) {
		Object mnemonic = theResources.getObject(key);
		if (mnemonic instanceof String)
			return new Integer(((String) mnemonic).charAt(0));
		else
			return (Integer) mnemonic;
	}

	public Object getObject(String key) {
		return theResources.getObject(key);
	}

	/**
	 * The key's text is a classpath resource path, resolved through this class's class loader.
	 */
	public Icon getIcon(String key) {
		return new ImageIcon(getClass().getClassLoader().getResource(getText(key)));
	}

	public String format(String key, Object[] args) {
		return MessageFormat.format(getText(key), args);
	}

	/**
	 * The three lookups are independent, so a missing key such as key + ".shortDesc" only leaves
	 * that property unset.
	 */
	public void configureButton(String key, JButton button) {
		try {
			button.setText(getText(key));
		}
		catch (MissingResourceException e) {
		}
		try {
			button.setIcon(getIcon(key + ".icon"));
		}
		catch (MissingResourceException e) {
		}
		try {
			button.setToolTipText(getText(key + ".shortDesc"));
		}
		catch (MissingResourceException e) {
		}
	}

	public static Locale[] computeLocales(final String refName) {
		// Enumerate all of the available locales
		ArrayList localeList = new ArrayList();
		URL url = ResourceData.class.getClassLoader().getResource(refName+".properties");
		// A jar URL's file part has the form "file:/path/app.jar!/entry", so the text between
		// "file:" and '!' is decoded to get the jar path.
		if ("jar".equals(url.getProtocol())) {
			String jarFile = url.getFile();
			try {
				JarFile file = new JarFile(URLDecoder.decode(jarFile.substring("file:".length(), jarFile.indexOf('!')), "UTF8"));
				for (Enumeration en = file.entries(); en.hasMoreElements(); ) {
					ZipEntry entry = (ZipEntry) en.nextElement();
					String str = entry.getName();
					// Entries are matched on the full refName, so "res/Msg" matches
					// "res/Msg_fr_CA.properties" and yields "fr_CA".
					if (str.startsWith(refName+"_") && str.endsWith(".properties"))
						localeList.add(parseLocale(str.substring((refName+"_").length(), str.indexOf(".properties"))));
				}
				file.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		else {
			String dirName = url.getFile();
			try {
				dirName = URLDecoder.decode(dirName, "UTF8");
			}
			catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The reference file's directory is scanned, and names are matched on the base name
			// alone.
			dirName = (new File(dirName)).getParent();
			File dir = new File(dirName);
			final String baseName = (new File(refName)).getName();
			File[] matchingFiles = dir.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return (name.endsWith(".properties") && name.startsWith(baseName + "_"));
				}
			});
			for (int i = 0; i < matchingFiles.length; ++i) {
				String fileName = matchingFiles[i].getName();
				localeList.add(parseLocale(fileName.substring(baseName.length()+1, fileName.lastIndexOf(".properties"))));
			}
		}
		return (Locale[]) localeList.toArray(new Locale[localeList.size()]);
	}

	/**
	 * Splits on underscores into language, country and variant, so "de_CH" gives Locale("de",
	 * "CH"). Any tokens after the third are ignored.
	 */
	private static Locale parseLocale(String s) {
		Locale locale;
		StringTokenizer t = new StringTokenizer(s, "_");
		String lang = t.nextToken();
		String country;
		String variant;
		if (t.hasMoreTokens()) {
			country = t.nextToken();
			if (t.hasMoreTokens()) {
				variant = t.nextToken();
				locale = new Locale(lang, country, variant);
			}
			else {
				locale = new Locale(lang, country);
			}				
		}
		else {
			locale = new Locale(lang);
		}
		return locale;
	}

}
