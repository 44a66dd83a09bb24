package draderel.model;

import java.awt.Point;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Converts special characters of the values to their HTML codes (for example é to &amp;eacute;)
 * and back, for the keys that match its criteria. The pairs come from htmlSpecialChars.xml; the
 * settings are read and written as XML.
 */
public class HtmlConverterManager {

	/**
	 * Element and attribute names of the two XML formats: char, code and value for the conversion
	 * pairs; htmlConverter, enabled, showSpecialChars, matches, noMatches, pattern and matchCase
	 * for the settings.
	 */
	private static final String CHAR_TAG           = "char";
	private static final String CODE_ATTR          = "code";
	private static final String VALUE_ATTR         = "value";
	private static final String ROOT_TAG           = "htmlConverter";
	private static final String ENABLED_ATTR       = "enabled";
	private static final String SHOW_SPECIAL_ATTR  = "showSpecialChars";
	private static final String PATTERN_ATTR       = "pattern";
	private static final String MATCH_CASE_ATTR    = "matchCase";
	private static final String MATCHES_TAG        = "matches";
	private static final String NO_MATCHES_TAG     = "noMatches";

	/**
	 * Before load or loadCharacters runs, conversion is off, no patterns exist and no pairs exist,
	 * so convert and reverseConvert return the text unchanged.
	 */
	private boolean isEnabled;
	private boolean isShowSpecialChars;
	private Pattern[] matchList    = new Pattern[0];
	private Pattern[] nomatchList  = new Pattern[0];
	private ConvPair[] pairs       = new ConvPair[0];

	/**
	 * A pair of an HTML code and the special character it stands for.
	 */
	public static class ConvPair {
		private String htmlCode;
		private String specialChar;

		public ConvPair(String htmlCode, String specialChar) {
			this.htmlCode = htmlCode;
			this.specialChar = specialChar;
		}

		public String getHtmlCode() {
			return htmlCode;
		}

		public String getSpecialChar() {
			return specialChar;
		}
	}

	/**
	 * The result of a reverse conversion and where it changed the text: a Point each, x the start
	 * and y the length of the special character in the result.
	 */
	public static class ConversionInfo {
		private String result;
		private List changePoints;

		public ConversionInfo(String result, List changePoints) {
			this.result = result;
			this.changePoints = changePoints;
		}

		public String getResult() {
			return result;
		}

		public List getChangePoints() {
			return changePoints;
		}
	}

	public boolean isEnabled() {
		return isEnabled;
	}

	public void setEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
	}

	public boolean isShowSpecialChars() {
		return isShowSpecialChars;
	}

	public void setShowSpecialChars(boolean isShowSpecialChars) {
		this.isShowSpecialChars = isShowSpecialChars;
	}

	/**
	 * The pattern getters and setters copy the arrays, so a caller that changes its own array does
	 * not change the criteria held here.
	 */
	public Pattern[] getMatchPatterns() {
		return matchList.clone();
	}

	public void setMatchPatterns(Pattern[] list) {
		matchList = list.clone();
	}

	public Pattern[] getNoMatchPatterns() {
		return nomatchList.clone();
	}

	public void setNoMatchPatterns(Pattern[] list) {
		nomatchList = list.clone();
	}

	/**
	 * The pairs in the order of the file; never null.
	 */
	public ConvPair[] getConversionPairs() {
		return pairs.clone();
	}

	/**
	 * Returns true if the key should be converted: it fully matches every match pattern and none of
	 * the no-match patterns.
	 */
	public boolean matchesCriteria(String key) {
		// A null key is rejected, and each loop stops at the first failure. With no match patterns
		// the first loop passes every key. For example, with a match pattern msg\..* and a
		// no-match pattern msg\.debug\..*, msg.title passes and msg.debug.x fails.
		boolean ok = key != null;
		for (int i = 0; ok && i < matchList.length; i++)
			ok = matchList[i].matcher(key).matches();
		for (int i = 0; ok && i < nomatchList.length; i++)
			ok = !nomatchList[i].matcher(key).matches();
		return ok;
	}

	/**
	 * Replaces the special characters by their HTML codes, in one pass.
	 */
	public String convert(String text) {
		if (text == null)
			return null;
		StringBuffer sb = new StringBuffer();
		// At each position the pairs are tried in file order and the first one whose special
		// character starts there wins. For example, with the pair (&eacute;, é), café becomes
		// caf&eacute;.
		for (int i = 0; i < text.length(); i++) {
			ConvPair pair = null;
			for (int ii = 0; pair == null && ii < pairs.length; ii++)
				if (text.startsWith(pairs[ii].getSpecialChar(), i))
					pair = pairs[ii];
			if (pair == null) {
				sb.append(text.charAt(i));
			} else {
				sb.append(pair.getHtmlCode());
				// The skip is one less than the matched length because the for loop adds the last
				// step itself; a text that matches no pair is copied char by char.
				i += pair.getSpecialChar().length() - 1;
			}
		}
		return sb.toString();
	}

	/**
	 * Replaces the HTML codes by their special characters, in one pass.
	 */
	public String reverseConvert(String text) {
		if (text == null)
			return null;
		// Null is returned at once here because reverseConvertFull calls text.length() without
		// checking for null.
		return reverseConvertFull(text).getResult();
	}

	public ConversionInfo reverseConvertFull(String text) {
		StringBuffer sb = new StringBuffer();
		ArrayList points = new ArrayList();
		for (int i = 0; i < text.length(); i++) {
			ConvPair pair = null;
			for (int ii = 0; pair == null && ii < pairs.length; ii++)
				if (text.startsWith(pairs[ii].getHtmlCode(), i))
					pair = pairs[ii];
			if (pair == null) {
				sb.append(text.charAt(i));
			} else {
				// The Point is taken before the append, so x is where the special character starts
				// in the result and y is its length. For example, caf&eacute; gives café with the
				// point (3, 1).
				points.add(new Point(sb.length(), pair.getSpecialChar().length()));
				sb.append(pair.getSpecialChar());
				i += pair.getHtmlCode().length() - 1;
			}
		}
		return new ConversionInfo(sb.toString(), points);
	}

	/**
	 * Reads the pairs: char elements with a code and a value attribute, in order.
	 */
	public void loadCharacters(InputStream in) throws IOException {
		// getElementsByTagName collects every char element at any depth in document order, and
		// that order sets the pairs' priority in convert and reverseConvert.
		Document doc = parse(in);
		NodeList nodes = doc.getElementsByTagName(CHAR_TAG);
		ConvPair[] tmp = new ConvPair[nodes.getLength()];
		for (int i = 0; i < tmp.length; i++) {
			Element elem = (Element)nodes.item(i);
			tmp[i] = new ConvPair(elem.getAttribute(CODE_ATTR), elem.getAttribute(VALUE_ATTR));
		}
		// The field is replaced only after every pair is built, so a parse failure leaves the
		// earlier pairs in place.
		pairs = tmp;
	}

	public void load(InputStream in) throws IOException {
		Document doc = parse(in);
		// Only a value equal to true, ignoring case, turns a flag on; any other value, including a
		// missing attribute, gives false.
		isEnabled = Boolean.toString(true).equalsIgnoreCase(doc.getDocumentElement().getAttribute(ENABLED_ATTR));
		isShowSpecialChars = Boolean.toString(true).equalsIgnoreCase(doc.getDocumentElement().getAttribute(SHOW_SPECIAL_ATTR));
		matchList = readPatterns(doc, MATCHES_TAG);
		nomatchList = readPatterns(doc, NO_MATCHES_TAG);
	}

	public void save(OutputStream out) throws IOException {
		try {
			DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document doc = docBuilder.newDocument();
			Element root = doc.createElement(ROOT_TAG);
			root.setAttribute(ENABLED_ATTR, Boolean.toString(isEnabled));
			root.setAttribute(SHOW_SPECIAL_ATTR, Boolean.toString(isShowSpecialChars));
			doc.appendChild(root);
			writePatterns(doc, root, MATCHES_TAG, matchList);
			writePatterns(doc, root, NO_MATCHES_TAG, nomatchList);
			// Any failure while building or transforming the document is rethrown as an
			// IOException, with the original exception kept as its cause.
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
		} catch (Exception ex) {
			if (ex instanceof IOException)
				throw (IOException)ex;
			IOException ioe = new IOException();
			ioe.initCause(ex);
			throw ioe;
		}
	}

	private Pattern[] readPatterns(Document doc, String tag) {
		NodeList nodes = doc.getElementsByTagName(tag);
		Pattern[] tmp = new Pattern[nodes.getLength()];
		for (int i = 0; i < tmp.length; i++) {
			Element pattern = (Element)nodes.item(i);
			// The matchCase attribute decides the flags: true compiles with no flags, anything
			// else compiles with CASE_INSENSITIVE. A malformed pattern makes Pattern.compile throw
			// PatternSyntaxException, which load does not catch.
			tmp[i] = Pattern.compile(pattern.getAttribute(PATTERN_ATTR), Boolean.toString(true).equalsIgnoreCase(pattern.getAttribute(MATCH_CASE_ATTR)) ? 0 : Pattern.CASE_INSENSITIVE);
		}
		return tmp;
	}

	private void writePatterns(Document doc, Element root, String tag, Pattern[] list) {
		for (int i = 0; i < list.length; i++) {
			Element patternElem = doc.createElement(tag);
			patternElem.setAttribute(PATTERN_ATTR, list[i].pattern());
			// matchCase is written as true exactly when CASE_INSENSITIVE is absent, the inverse of
			// readPatterns, so a saved pattern reloads with the same case setting; no other flag
			// is written.
			patternElem.setAttribute(MATCH_CASE_ATTR, Boolean.toString((list[i].flags() & Pattern.CASE_INSENSITIVE) == 0));
			root.appendChild(patternElem);
		}
	}

	private Document parse(InputStream in) throws IOException {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// External general and parameter entities are turned off before parsing, so references
			// in the file are not fetched from outside it.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			return dbf.newDocumentBuilder().parse(in);
		} catch (Exception ex) {
			if (ex instanceof IOException)
				throw (IOException)ex;
			IOException ioe = new IOException();
			ioe.initCause(ex);
			throw ioe;
		}
	}

}
