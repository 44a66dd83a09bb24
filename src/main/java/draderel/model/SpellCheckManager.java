package draderel.model;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.PrefixQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.WildcardQuery;
import org.apache.lucene.search.spell.Dictionary;
import org.apache.lucene.search.spell.PlainTextDictionary;
import org.apache.lucene.search.spell.SpellChecker;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds one Lucene spell checker per locale under the spellCheck directory, the patterns that pick
 * which cells get checked, and the words to ignore, either for every locale or for one locale.
 */
public class SpellCheckManager {

	private static final String ENABLED_ATTR       = "enabled";
	private static final String PATTERN_ATTR       = "pattern";
	private static final String MATCH_CASE_ATTR    = "matchCase";
	private static final String MATCHES_TAG        = "matches";
	private static final String NO_MATCHES_TAG     = "noMatches";
	/**
	 * Words shorter than this are always accepted by isGood. This value also sets the target
	 * length in getBestEnd.
	 */
	private static final int    MIN_WORD_LENGTH    = 3;
	private static final String WORDS_ROOT_TAG     = "wordsToIgnore";
	private static final String WORDS_TAG          = "words";
	private static final String LOCALE_ATTR        = "locale";

	/**
	 * Each indexed locale has its own subdirectory here, named by Locale.toString().
	 */
	private static final File DIR = new File("spellCheck");

	/**
	 * Maps each Locale to its SpellChecker. Filled by setup and read through getSpellChecker,
	 * which falls back to broader locales.
	 */
	private HashMap  spellCheckers = new HashMap();
	/** The directory each checker of spellCheckers was built on. */
	private HashMap  spellIndexes  = new HashMap();
	private boolean  isEnabled;
	private Pattern[] matchList    = new Pattern[0];
	private Pattern[] nomatchList  = new Pattern[0];
	/**
	 * Words ignored for every locale, lower-cased with the default locale.
	 */
	private HashSet  wordsToIgnore = new HashSet();
	/**
	 * Maps each Locale to a HashSet of lower-cased words ignored only for that locale.
	 */
	private HashMap  wordsByLocale = new HashMap();

	
	/**
	 * Returns true if the spell check is enabled; false otherwise. 
	 * @return true if the spell check is enabled, false otherwise.
	 */
	public boolean isEnabled() {
		return isEnabled;
	}
	
	
	/**
	 * Sets the spell check enable status.
	 * @param isEnabled true to enable the spell check, false otherwise.
	 */
	public void setEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
	}
	
	
	/**
	 * Returns the patterns used to check if a cell should be checked by the spell
	 * checker or not.
	 * @return the list of patterns used to choose the cells that will be checked or not.
	 */
	public Pattern[] getMatchPatterns() {
		// Returns a copy, so callers cannot change the patterns in use.
		return matchList.clone();
	}


	/**
	 * Returns the locales that have a dictionary available.
	 * @return an array containing all locales that have a dictionary available.
	 */
	public Locale[] getAvailableDictionaries() {
		Locale[] lst;
		if (DIR.exists() && DIR.isDirectory()) {
			File[] files = DIR.listFiles(new FileFilter() {
				public boolean accept(File file) {
					return file.isDirectory();
				}
			});
			lst = new Locale[files.length];
			for (int i = 0; i < files.length; i++) {
				// Each subdirectory is named as Locale.toString() gives it, for example de_CH.
				String name = files[i].getName();
				lst[i] = Util.parseLocale(name);
			}
		} else {
			lst = new Locale[0];
		}
		return lst;
	}


	/**
	 * Returns the dictionary word that best completes the specified string for the
	 * given locale. This is used to complete automatically a word in the data table.
	 * @param base   the string to be completed.
	 * @param locale the locale of the string to complete.
	 * @return the completed word (may be null).
	 */
	public String getBestEnd(String base, Locale locale) {
		String  end   = null;
		SpellChecker spellChecker = getSpellChecker(locale);
		try {
			// Returns null when the locale has no checker or when base is already a dictionary
			// word.
			if (spellChecker == null || spellChecker.exist(base)) {
				return null;
			}
			IndexSearcher reader = new IndexSearcher((Directory)spellIndexes.get(spellChecker));
			Query query;
			// Target length used to pick among hits. For example, base "comp" (4 letters) aims at
			// 7-letter words.
			int length = base.length() + MIN_WORD_LENGTH;
			// Each ? stands for exactly one character, so "comp????" matches only 8-letter words.
			// Queries try four, then three, then five extra characters, then any word starting
			// with base. The first query with a hit wins.
			query = new WildcardQuery(new Term("word", base + "????"));
			end   = getBestEnd(reader, query, length);
			if (end == null) {
				query = new WildcardQuery(new Term("word", base + "???"));
				end   = getBestEnd(reader, query, length);
				if (end == null) {
					query = new WildcardQuery(new Term("word", base + "?????"));
					end   = getBestEnd(reader, query, length);
					if (end == null) {
						query = new PrefixQuery(new Term("word", base));
						end   = getBestEnd(reader, query, length);
					}
				}
			}
		} catch (Throwable t) {
			Logger.getLogger(getClass().getName()).log(Level.WARNING, "Spell checker error", t);
			end = null;
		}
		return end;
	}
	
	
	/**
	 * Returns the hit whose length is the closest to the specified length.
	 */
	private String getBestEnd(IndexSearcher reader, Query query, int length) throws IOException {
		// Scans hits in search order and keeps the first one whose length is closest to length. It
		// stops as soon as a hit has exactly that length. On a tie the earlier hit stays, because
		// the comparison is strict. With no hits the result is null.
		String  end  = null;
		Hits hits = reader.search(query);
		int d     = 0;
		for (int i = hits.length(); (end == null || end.length() != length) && d < i; d++) {
			String word = hits.doc(d).get("word");
			if (end == null || Math.abs(end.length() - length) > Math.abs(word.length() - length)) {
				end = word;
			}
		}
		return end;
		
	}
	
	
	/**
	 * Sets the list of patterns used to choose the cells that will be checked or not.
	 * @param list the list of patterns used to choose the cells that will be checked or not.
	 */
	public void setMatchPatterns(Pattern[] list) {
		matchList = list.clone();
	}
	
	
	/**
	 * Returns the patterns used to check if a cell should be ignored by the spell
	 * checker.
	 * @return the list of patterns used to choose the cells that should be ignored.
	 */
	public Pattern[] getNoMatchPatterns() {
		return nomatchList.clone();
	}

	
	/**
	 * Sets the list of patterns used to choose the cells that should be ignored by 
	 * the spell checker.
	 * @param list the list of patterns used to choose the cells that should be ignored.
	 */
	public void setNoMatchPatterns(Pattern[] list) {
		nomatchList = list.clone();
	}
	
	
	/**
	 * Returns true if the specified word should be checked by the spell checker,
	 * false otherwise.
	 * @param  word the word that should be checked or not.
	 * @return true if the word should be checked, false otherwise.
	 */
	public boolean matchesCriteria(String word) {
		// A null word never passes. Otherwise the word must fully match every match pattern and
		// none of the no-match patterns. When both lists are empty, every non-null word passes.
		boolean ok = word != null;
		for (int i = 0; ok && i < matchList.length; i++) {
			Pattern pattern = matchList[i];
			ok = pattern.matcher(word).matches();
		}
		for (int i = 0; ok && i < nomatchList.length; i++) {
			Pattern pattern = nomatchList[i];
			ok = !pattern.matcher(word).matches();
		}
		return (ok);
	}


	/**
	 * Returns true if the character is a word delimiter for the specified locale.
	 * @param  c      the character that should be checked.
	 * @param  locale the locale the character depends on.
	 * @return true if the specified character is a word delimiter, false otherwise.
	 */
	public boolean isWordDelimiter(char c, Locale locale) {
		// In Catalan the middle dot U+00B7 counts as part of a word, so words containing it are
		// not split.
		if (locale.getLanguage().equals("ca")) {
			return (c != '\u00b7' && !Character.isLetterOrDigit(c));
		} else {
			return (!Character.isLetterOrDigit(c));
		}
	}
	
	
	/**
	 * Returns true if the specified word should be ignored.
	 * @param  word   the word to check.
	 * @param  locale the locale the word depends on.
	 * @return true if the specified word should be ignored, false otherwise.
	 */
	public boolean shouldIgnore(String word, Locale locale) {
		// The global list is checked first, with the word lower-cased by the default locale. The
		// locale's own list is checked next, with locale-aware lower-casing. A null word throws
		// NullPointerException.
		if (wordsToIgnore.contains(word.toLowerCase())) {
			return (true);
		} else {
			HashSet set = (HashSet)wordsByLocale.get(locale);
			if (set != null) {
				return (set.contains(word.toLowerCase(locale)));
			} else {
				return (false);
			}
		}
	}
	
	
	/**
	 * Returns true if the specified word exists in the dictionary.
	 * @param  word   the word to check.
	 * @param  locale the locale the words depends on.
	 * @return true if the specified word exists.
	 */
	public boolean isGood(String word, Locale locale) throws IOException {
		// A word counts as good without any lookup when it is ignored, when its locale has no
		// checker, when it is shorter than MIN_WORD_LENGTH, when it contains a digit, or when
		// every character is upper case. Only in the remaining cases is the lower-cased word
		// looked up.
		if (shouldIgnore(word, locale)) {
			return (true);
		} else {
			SpellChecker spellChecker  = getSpellChecker(locale);
			int          length        = word.length();
			boolean      allUpperCase  = true;
			if (spellChecker == null || length < MIN_WORD_LENGTH) {
				return true;
			}
			for (int c = 0; c < word.length(); c++) {
				char ch = word.charAt(c);
				if (Character.isDigit(ch)) {
					return true;
				} else if (allUpperCase && !Character.isUpperCase(ch)) {
					allUpperCase = false;
				}
			}
			if (allUpperCase) {
				return true;
			} else {
				return spellChecker.exist(word.toLowerCase(locale));
			}
		}
	}
	
	
	/**
	 * Returns the word tokenizer to use for the specified text and locale.
	 * @param  text   the text to tokenize.
	 * @param  locale the locale of the specified text.
	 * @return the tokenizer that will tokenize the text.
	 */
	public WordTokenizer getWordTokenizer(String text, Locale locale) {
		return new DefaultWordTokenizer(text, locale);
	}
	
	
	/**
	 * Returns the suggestions associated to the specified word.
	 * @param  word        the word to get suggestions for.
	 * @param  max         the maximum suggestions expected.
	 * @param  locale      the locale the word and suggestions depend on.
	 * @return an array containing the suggestions for the word.
	 */
	public String[] suggestSimilar(String word, Locale locale, int max) { 
		// Gives an empty array when the locale has no checker or when the index fails.
		String[]     suggestions;
		SpellChecker spellChecker = getSpellChecker(locale);
		try {
			if (spellChecker != null) {
				suggestions = spellChecker.suggestSimilar(word, max);
			} else {
				suggestions = new String[0];
			}
		} catch (IOException e) {
			Logger.getLogger(getClass().getName()).log(Level.WARNING, "Spell checker error", e);
			suggestions = new String[0];
		}
		return (suggestions);
	}


	/**
	 * Adds a word to the always ignore list.
	 * @param word the word to ignore.
	 */
	public void ignoreWord(String word) {
		// Lower-cased with the default locale, matching the global lookup in shouldIgnore.
		wordsToIgnore.add(word.toLowerCase());
	}
	
	
	public void ignoreWord(String word, Locale locale) {
		// The locale's set is created the first time a word is added for it.
		HashSet set = (HashSet)wordsByLocale.get(locale);
		if (set == null) {
			set = new HashSet();
			wordsByLocale.put(locale, set);
		}
		// Lower-cased for the locale, as shouldIgnore looks it up.
		set.add(word.toLowerCase(locale));
	}
	
	
	public boolean isIndexed(Locale locale) {
		// A locale counts as indexed only when its directory exists and is not empty.
		File file = new File(DIR, locale.toString());
		return (file.exists() && file.isDirectory() && file.list().length > 0);
	}


	public boolean setup(Locale locale) throws IOException {
		if (isIndexed(locale)) {
			// The create flag is false, so the existing index is opened as is. Locales without an
			// index stay unregistered and the method returns false.
			Directory  dir = FSDirectory.getDirectory(new File(DIR, locale.toString()), false);
			SpellChecker spellChecker = new SpellChecker(dir);
			spellCheckers.put(locale, spellChecker);
			spellIndexes.put(spellChecker, dir);
			return true;
		} else {
			return false;
		}
	}
	

	public void setupAll() throws IOException {
		// Registers a checker for every locale directory present. The results of setup are not
		// checked.
		Locale[] locales = getAvailableDictionaries();
		for (int i = 0; i < locales.length; i++) {
			setup(locales[i]);
		}
	}

	
	public void indexDictionary(Locale locale, InputStream[] streams, String encoding) throws IOException {
		
		File file = new File(DIR, locale.toString());
		// The checker built below is not registered, so setup must run before the locale can be
		// used for checking.
		file.mkdirs();
		
		Directory    directory    = FSDirectory.getDirectory(file, false);
		SpellChecker spellChecker = new SpellChecker(directory);
		// Each stream is read as one word per line in the given encoding. The streams are not
		// closed here.
		for (int i = 0; i < streams.length; i++) {
			Dictionary    dictionary = new PlainTextDictionary(new InputStreamReader(streams[i], encoding));
			spellChecker.indexDictionary(dictionary);
		}
		directory.close();
		
	}
	

	public void unindexDictionary(Locale locale) throws IOException {
		// The order is: clear the index, delete its files, close its directory, unregister the
		// checker, then delete the files in the locale directory and the directory itself.
		if (!isIndexed(locale)) return;
		SpellChecker spellChecker = (SpellChecker)spellCheckers.get(locale);
		if (spellChecker != null) {
			spellChecker.clearIndex();
			Directory dir = (Directory)spellIndexes.remove(spellChecker);
			String[] names = dir.list();
			for (int i = 0; i < names.length; i++) {
				dir.deleteFile(names[i]);
			}
			dir.close();
			spellCheckers.remove(locale);
		}
		File dir = new File(DIR, locale.toString());
		if (dir.exists() && dir.isDirectory()) {
			File[] files = dir.listFiles();
			for (int i = 0; i < files.length; i++) {
				files[i].delete();
			}
			dir.delete();
		}
	}
	
	
	public void tearAllDown() throws IOException {
		// Clears the index of every registered checker. The checkers stay registered and their
		// directories stay on disk.
		Iterator i = spellCheckers.keySet().iterator();
		while (i.hasNext()) {
			Object name = i.next();
			SpellChecker spellChecker = (SpellChecker)spellCheckers.get(name);
			spellChecker.clearIndex();
		}
	}


	/**
	 * Loads the words to ignore when doing spell check.
	 * @param in the stream to read the words from.
	 * @exception IOException the exception thrown if an error occurs.
	 */
	public void loadWordsToIgnore(InputStream in) throws IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// External general and parameter entities are turned off, so the parsed file cannot
			// pull in outside content.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder        builder = factory.newDocumentBuilder();
			Document doc     = builder.parse(in);
			NodeList children  = doc.getElementsByTagName(WORDS_TAG);
			for (int i = 0, lenI = children.getLength(); i < lenI; i++) {
				Element     element = (Element)children.item(i);
				HashSet     set     = wordsToIgnore;
				// A words element without a locale attribute adds to the global set; one with a
				// locale adds to that locale's set. Words are split on whitespace and lower-cased.
				// Words already loaded are kept, so loading merges.
				String localeStr    = element.getAttribute(LOCALE_ATTR);
				if (localeStr != null && localeStr.trim().length() > 0) {
					Locale locale = Util.parseLocale(localeStr);
					set = (HashSet)wordsByLocale.get(locale);
					if (set == null) {
						set = new HashSet();
						wordsByLocale.put(locale, set);
					}
				}
				NodeList     nodes     = element.getChildNodes();
				for (int n = 0, lenN = nodes.getLength(); n < lenN; n++) {
					Node node = nodes.item(n);
					if (node.getNodeType() == Node.TEXT_NODE) {
						StringTokenizer tokenizer = new StringTokenizer(node.getNodeValue());
						while (tokenizer.hasMoreTokens()) {
							set.add(tokenizer.nextToken().toLowerCase());
						}
					}
				}
			}
		} catch (Exception e) {
			// Any other exception is wrapped in an IOException that keeps the original as its
			// cause.
			if      (e instanceof IOException) throw (IOException)e;
			IOException ioe = new IOException();
			ioe.initCause(e);
			throw ioe;
		}
	}
	
	
	/**
	 * Saves the words to ignore when doing spell check.
	 * @param out the stream to write the words into.
	 * @exception IOException the exception thrown if an error occurs.
	 */
	public void saveWordsToIgnore(OutputStream out) throws IOException {
		try {
			DocumentBuilderFactory factory       = DocumentBuilderFactory.newInstance();
			DocumentBuilder        builder       = factory.newDocumentBuilder();
			Document               doc           = builder.newDocument();
			Element                SPELL_CHECKER = doc.createElement(WORDS_ROOT_TAG);
			doc.appendChild(SPELL_CHECKER);
			
			SPELL_CHECKER.appendChild(doc.createTextNode("\n"));
			// Writes the global words first, as a words element without a locale, then one element
			// per locale. Empty sets are skipped. Words are sorted and written one per line, which
			// loadWordsToIgnore reads back.
			int    s = wordsToIgnore.size();
			if (s > 0) {
				Element WORDS   = doc.createElement(WORDS_TAG);
				SPELL_CHECKER.appendChild(WORDS);
				StringBuffer text = new StringBuffer();
				ArrayList    list = new ArrayList(wordsToIgnore);
				Collections.sort(list);
				for (int w = 0; w < s; w++) {
					String word = (String)list.get(w);
					text.append("\n").append(word);
				}
				text.append("\n");
				WORDS.appendChild(doc.createTextNode(text.toString()));
			}
			for (Iterator i = wordsByLocale.keySet().iterator(); i.hasNext();) {
				Locale locale = (Locale)i.next();
				HashSet set   = (HashSet)wordsByLocale.get(locale);
				s = set.size();
				if (s > 0) {
					Element WORDS   = doc.createElement(WORDS_TAG);
					WORDS.setAttribute(LOCALE_ATTR, locale.toString());
					SPELL_CHECKER.appendChild(WORDS);
					StringBuffer text = new StringBuffer();
					ArrayList    list = new ArrayList(set);
					Collections.sort(list);
					for (int w = 0; w < s; w++) {
						String word = (String)list.get(w);
						text.append("\n").append(word);
					}
					text.append("\n");
					WORDS.appendChild(doc.createTextNode(text.toString()));
				}
			}
			TransformerFactory tFactory = TransformerFactory.newInstance();
			Transformer transformer = tFactory.newTransformer();
			DOMSource    source     = new DOMSource(doc);
			StreamResult result     = new StreamResult(out);
			transformer.transform(source, result);
		} catch (Exception e) {
			if      (e instanceof IOException) throw (IOException)e;
			IOException ioe = new IOException();
			ioe.initCause(e);
			throw ioe;
		}
	}
	
	
	/**
	 * Loads the spell checking criteria from the specified stream.
	 * @param in the stream to read criteria from.
	 * @exception IOException the exception thrown if an error occurs.
	 */
	public void load(InputStream in) throws IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder        builder = factory.newDocumentBuilder();
			Document doc        = builder.parse(in);
			// Only the value "true", in any case, enables checking. A missing attribute disables
			// it.
			isEnabled           = Boolean.toString(true).equalsIgnoreCase(doc.getDocumentElement().getAttribute(ENABLED_ATTR));
			NodeList patterns   = doc.getElementsByTagName(MATCHES_TAG);
			// The array is filled before it is assigned, so a pattern that fails to compile leaves
			// the current match list unchanged.
			Pattern[] tmpMatches = new Pattern[patterns.getLength()];
			for (int i = 0; i < tmpMatches.length; i++) {
				Element pattern = (Element)patterns.item(i);
				// matchCase="true" compiles a case-sensitive pattern; any other value adds
				// CASE_INSENSITIVE.
				tmpMatches[i] = Pattern.compile(pattern.getAttribute(PATTERN_ATTR), Boolean.toString(true).equalsIgnoreCase(pattern.getAttribute(MATCH_CASE_ATTR)) ? 0 : Pattern.CASE_INSENSITIVE);
			}
			matchList = tmpMatches;
			
			NodeList nomatches  = doc.getElementsByTagName(NO_MATCHES_TAG);
			// A pattern that fails to compile here keeps the old no-match list, but isEnabled and
			// matchList have already been replaced.
			Pattern[] tmpNoMatches = new Pattern[nomatches.getLength()];
			for (int i = 0; i < tmpNoMatches.length; i++) {
				Element pattern = (Element)nomatches.item(i);
				tmpNoMatches[i] = Pattern.compile(pattern.getAttribute(PATTERN_ATTR), Boolean.toString(true).equalsIgnoreCase(pattern.getAttribute(MATCH_CASE_ATTR)) ? 0 : Pattern.CASE_INSENSITIVE);
			}
			nomatchList = tmpNoMatches;
			
		} catch (Exception e) {
			if      (e instanceof IOException) throw (IOException)e;
			IOException ioe = new IOException();
			ioe.initCause(e);
			throw ioe;
		}
	}
	

	/**
	 * Saves the spell checking criteria to the specified stream.
	 * @param out the stream to write criteria into.
	 * @exception IOException the exception thrown if an error occurs.
	 */
	public void save(OutputStream out) throws IOException {
		try {
			DocumentBuilderFactory factory       = DocumentBuilderFactory.newInstance();
			DocumentBuilder        builder       = factory.newDocumentBuilder();
			Document               doc           = builder.newDocument();
			Element                SPELL_CHECKER = doc.createElement("spellChecker");
			SPELL_CHECKER.setAttribute(ENABLED_ATTR, Boolean.toString(isEnabled()));
			doc.appendChild(SPELL_CHECKER);
			// The newline and tab text nodes only lay out the file. load reads elements by tag
			// name and ignores them.
			SPELL_CHECKER.appendChild(doc.createTextNode("\n"));
			for (int i = 0; i < matchList.length; i++) {
				Pattern pattern = matchList[i];
				SPELL_CHECKER.appendChild(doc.createTextNode("\t"));
				Element patternElem = doc.createElement(MATCHES_TAG);
				patternElem.setAttribute(PATTERN_ATTR, pattern.pattern());
				// matchCase is true exactly when CASE_INSENSITIVE is not set. Other pattern flags
				// are not saved.
				patternElem.setAttribute(MATCH_CASE_ATTR, Boolean.toString((pattern.flags() & Pattern.CASE_INSENSITIVE) == 0));
				SPELL_CHECKER.appendChild(patternElem);
				SPELL_CHECKER.appendChild(doc.createTextNode("\n"));
			}
			for (int i = 0; i < nomatchList.length; i++) {
				Pattern pattern = nomatchList[i];
				SPELL_CHECKER.appendChild(doc.createTextNode("\t"));
				Element patternElem = doc.createElement(NO_MATCHES_TAG);
				patternElem.setAttribute(PATTERN_ATTR, pattern.pattern());
				patternElem.setAttribute(MATCH_CASE_ATTR, Boolean.toString((pattern.flags() & Pattern.CASE_INSENSITIVE) == 0));
				SPELL_CHECKER.appendChild(patternElem);
				SPELL_CHECKER.appendChild(doc.createTextNode("\n"));
			}
			TransformerFactory tFactory  = TransformerFactory.newInstance();
			Transformer transformer = tFactory.newTransformer();
			DOMSource    source     = new DOMSource(doc);
			StreamResult result     = new StreamResult(out);
			transformer.transform(source, result);
		} catch (Exception e) {
			if      (e instanceof IOException) throw (IOException)e;
			IOException ioe = new IOException();
			ioe.initCause(e);
			throw ioe;
		}
	}
	
	
	/**
	 * Returns the spell checker of the locale, falling back to the locale without
	 * variant and then to the language alone.
	 */
	private SpellChecker getSpellChecker(Locale locale) {
		// Tries the exact locale first. If a variant is set, it then tries language plus country.
		// If a country is set, it then tries the language alone. For example, de_CH_x tries
		// de_CH_x, then de_CH, then de. Returns null when none is registered.
		SpellChecker spellChecker = (SpellChecker)spellCheckers.get(locale);
		SpellChecker tmpSC        = (SpellChecker)spellCheckers.get(locale);
		if (tmpSC == null && locale.getVariant() != null && locale.getVariant().trim().length() > 0) {
			tmpSC = (SpellChecker)spellCheckers.get(new Locale(locale.getLanguage(), locale.getCountry()));
		}
		if (tmpSC == null && locale.getCountry() != null && locale.getCountry().trim().length() > 0) {
			tmpSC = (SpellChecker)spellCheckers.get(new Locale(locale.getLanguage()));
		}
		return (tmpSC);
	}
	
	
	/**
	 * The word tokenizer that extract the text words.
	 */
	private class DefaultWordTokenizer implements WordTokenizer {
		/**
		 * Reads one word ahead: next holds the word that the following nextWord call will return,
		 * and nextWordPos holds where it starts.
		 */
		private String      text;
		private Locale      locale;
		private String      next;
		private int         curPos;
		private int			nextWordPos;
		private int			wordPos;
		
		
		/**
		 * Creates a new instance of DefaultWordTokenizer.
		 * @param text   the text to get word from.
		 * @param locale the locale of the text to get word from.
		 */
		public DefaultWordTokenizer(String text, Locale locale) {
			this.text   = text;
			this.locale = locale;
			// Fills the look-ahead. This first result is always null and is dropped.
			nextWord();
		}
		
		
		public int getWordPosition() {
			return wordPos;
		}
		
		
		/**
		 * wordPos becomes the start offset of the word returned. For example, "ab, cd" returns
		 * "ab" at position 0, then "cd" at position 4.
		 */
		public String nextWord() {
			String  word     = next;
			next     = null;
			wordPos  = nextWordPos;
			int startW = -1;
			// The delimiter that ends a word is consumed, so the next scan starts after it.
			while (next == null && curPos < text.length()) {
				char c = text.charAt(curPos);
				boolean delim = isWordDelimiter(c, locale);
				if (startW == -1 && !delim) {
					startW = curPos;
				} else if (startW >= 0 && delim){
					nextWordPos = startW;
					next = text.substring(startW, curPos);
				}
				curPos++;
			}
			// A word running to the end of the text has no closing delimiter and is taken here.
			if (next == null && startW != -1) {
				nextWordPos = startW;
				next = text.substring(startW);
			}
			return (word);
		}
		
		
		public boolean hasMoreWords() {
			return next != null;
		}
	}
}
