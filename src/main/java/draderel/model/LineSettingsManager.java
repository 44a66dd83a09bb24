/*
 * Holds the display settings of table lines: one for ordinary lines, one for description lines, an
 * ordered list of filter-bound settings, and the border colour for spelling mistakes.
 * getLineSettings walks the list for a row's key and cell values and falls back to the ordinary
 * settings. load replaces these from an XML stream, and save writes them back in the same element
 * and attribute layout, so a saved file can be loaded again. The list is copied on the way in and
 * on the way out, so changing a list passed in or returned does not change the manager's order.
 */
package draderel.model;

import java.awt.Color;
import java.awt.Font;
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
 * Keeps the font and colours of the table lines: the default lines, the description lines and an
 * ordered list of settings for keys that match a filter. Reads and writes them as XML.
 */
public class LineSettingsManager {

	public static final Font DEFAULT_FONT = new Font("Dialog", Font.PLAIN, 12);
	public static final Color DEFAULT_FG = Color.BLACK;
	public static final Color DEFAULT_BG = Color.WHITE;
	public static final Color DEFAULT_ODD_BG = new Color(240, 244, 250);
	public static final Font DESCRIPTION_FONT = new Font("Dialog", Font.ITALIC, 12);
	public static final Color DESCRIPTION_FG = new Color(0, 100, 0);
	public static final Color DESCRIPTION_BG = new Color(250, 250, 235);
	public static final Color DEFAULT_SPELL_COLOR = Color.RED;

	public static final String ROOT_TAG = "lineSettings";
	public static final String DEFAULT_TAG = "default";
	public static final String DESCRIPTION_TAG = "description";
	public static final String LINE_TAG = "line";
	public static final String SPELL_TAG = "spellMistake";
	public static final String NAME_ATTR = "name";
	public static final String PATTERN_ATTR = "pattern";
	public static final String MATCH_CASE_ATTR = "matchCase";
	public static final String EMPTY_CELLS_ATTR = "emptyCells";
	public static final String NEGATE_ATTR = "negate";
	public static final String FONT_ATTR = "font";
	public static final String STYLE_ATTR = "style";
	public static final String SIZE_ATTR = "size";
	public static final String FG_ATTR = "fg";
	public static final String BG_ATTR = "bg";
	public static final String COLOR_ATTR = "color";

	private LineSettings defaultLineSettings;
	private LineSettings descriptionLineSettings;
	/**
	 * Raw list of LineSettings in which position is priority, since lookup returns the first
	 * match.
	 */
	private List lineSettings;
	private Color spellMistakeBorderColor;

	public LineSettingsManager() {
		defaultLineSettings = new DefaultLineSettings(DEFAULT_FONT, DEFAULT_FG, DEFAULT_BG);
		descriptionLineSettings = new DefaultLineSettings(DESCRIPTION_FONT, DESCRIPTION_FG, DESCRIPTION_BG);
		lineSettings = new ArrayList();
		spellMistakeBorderColor = DEFAULT_SPELL_COLOR;
	}

	public LineSettings getDefaultLineSettings() {
		return defaultLineSettings;
	}

	public void setDefaultLineSettings(LineSettings settings) {
		defaultLineSettings = settings;
	}

	public LineSettings getDescriptionLineSettings() {
		return descriptionLineSettings;
	}

	public void setDescriptionLineSettings(LineSettings settings) {
		descriptionLineSettings = settings;
	}

	/**
	 * Returns a copy of the list of LineSettings, in the order they are tried.
	 */
	public List getLineSettings() {
		return new ArrayList(lineSettings);
	}

	public void setLineSettings(List list) {
		lineSettings = new ArrayList(list);
	}

	public Color getSpellMistakeBorderColor() {
		return spellMistakeBorderColor;
	}

	public void setSpellMistakeBorderColor(Color color) {
		spellMistakeBorderColor = color;
	}

	/**
	 * Returns the first settings whose filter matches the key; with only-empty-cells set, one of
	 * the values must also be null or blank. Without a match, the default settings.
	 */
	public LineSettings getLineSettings(String key, String[] values) {
		// A null key skips the loop entirely and yields the default settings.
		for (int i = 0; key != null && i < lineSettings.size(); i++) {
			LineSettings ls = (LineSettings)lineSettings.get(i);
			Filter filter = ls.getFilter();
			// Settings without a filter or without a pattern never match; Filter.matches decides
			// the key test itself.
			if (filter == null || filter.getPattern() == null || !filter.matches(key))
				continue;
			// isEmpty starts true when the filter does not require empty cells, so the loop below
			// is skipped. Otherwise it stays false until one value is null or blank. Example:
			// values {"a", " "} give false, then true at the second value, and these settings are
			// returned. Null values never satisfy the requirement, so the search moves on.
			boolean isEmpty = !filter.isOnlyEmptyCells();
			for (int ii = 0; !isEmpty && values != null && ii < values.length; ii++)
				isEmpty = values[ii] == null || values[ii].trim().length() == 0;
			if (isEmpty)
				return ls;
		}
		return defaultLineSettings;
	}

	public void load(InputStream is) throws IOException {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder docBuilder = dbf.newDocumentBuilder();
			Document doc = docBuilder.parse(is);
			NodeList nodeList = doc.getElementsByTagName(DEFAULT_TAG);
			// Only the first default element counts; without one, the current default settings
			// stay.
			if (nodeList.getLength() > 0)
				defaultLineSettings = readSettings((Element)nodeList.item(0));
			nodeList = doc.getElementsByTagName(DESCRIPTION_TAG);
			if (nodeList.getLength() > 0)
				descriptionLineSettings = readSettings((Element)nodeList.item(0));
			nodeList = doc.getElementsByTagName(SPELL_TAG);
			if (nodeList.getLength() > 0)
				spellMistakeBorderColor = new Color(Integer.parseInt(((Element)nodeList.item(0)).getAttribute(COLOR_ATTR)), true);
			ArrayList list = new ArrayList();
			nodeList = doc.getElementsByTagName(LINE_TAG);
			for (int i = 0; i < nodeList.getLength(); i++) {
				Element ne = (Element)nodeList.item(i);
				DefaultLineSettings ls = readSettings(ne);
				// A matchCase value other than "true", including a missing one, compiles the
				// pattern case-insensitively; the other two flags likewise default to false.
				ls.setFilter(new Filter(ne.getAttribute(NAME_ATTR), Pattern.compile(ne.getAttribute(PATTERN_ATTR),
						Boolean.valueOf(ne.getAttribute(MATCH_CASE_ATTR)).booleanValue() ? 0 : Pattern.CASE_INSENSITIVE),
						Boolean.valueOf(ne.getAttribute(EMPTY_CELLS_ATTR)).booleanValue(),
						Boolean.valueOf(ne.getAttribute(NEGATE_ATTR)).booleanValue()));
				list.add(ls);
			}
			// The list is swapped in only after every line element has parsed. The default,
			// description and spell settings set above stay changed if a later element fails.
			lineSettings = list;
		} catch (Exception ex) {
			// Number-format and pattern-syntax errors reach the caller as an IOException that
			// carries them as its cause.
			if (ex instanceof IOException)
				throw (IOException)ex;
			IOException ioe = new IOException();
			ioe.initCause(ex);
			throw ioe;
		}
	}

	public void save(OutputStream os) throws IOException {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = dbf.newDocumentBuilder();
			Document doc = docBuilder.newDocument();
			Element root = (Element)doc.appendChild(doc.createElement(ROOT_TAG));
			root.appendChild(writeSettings(doc.createElement(DEFAULT_TAG), defaultLineSettings));
			root.appendChild(writeSettings(doc.createElement(DESCRIPTION_TAG), descriptionLineSettings));
			Element spell = doc.createElement(SPELL_TAG);
			// getRGB packs alpha into the high byte, so the string can be negative; load parses it
			// back unchanged.
			spell.setAttribute(COLOR_ATTR, "" + spellMistakeBorderColor.getRGB());
			root.appendChild(spell);
			for (int i = 0; i < lineSettings.size(); i++) {
				LineSettings ls = (LineSettings)lineSettings.get(i);
				Element child = writeSettings(doc.createElement(LINE_TAG), ls);
				// Each listed settings needs a filter with a pattern at this point; only the name
				// may be null, and it is then written as empty.
				Filter filter = ls.getFilter();
				child.setAttribute(NAME_ATTR, filter.getName() == null ? "" : filter.getName());
				child.setAttribute(PATTERN_ATTR, filter.getPattern().pattern());
				child.setAttribute(MATCH_CASE_ATTR, "" + filter.isCaseSensitive());
				child.setAttribute(EMPTY_CELLS_ATTR, "" + filter.isOnlyEmptyCells());
				child.setAttribute(NEGATE_ATTR, "" + filter.isNegate());
				root.appendChild(child);
			}
			TransformerFactory tf = TransformerFactory.newInstance();
			javax.xml.transform.Transformer transformer = tf.newTransformer();
			transformer.transform(new DOMSource(doc), new StreamResult(os));
		} catch (Exception ex) {
			if (ex instanceof IOException)
				throw (IOException)ex;
			IOException ioe = new IOException();
			ioe.initCause(ex);
			throw ioe;
		}
	}

	/**
	 * A missing font attribute gives a null font; missing colours give the defaults.
	 */
	private DefaultLineSettings readSettings(Element ne) {
		DefaultLineSettings ls = new DefaultLineSettings();
		if (ne.getAttribute(FONT_ATTR).length() > 0)
			ls.setFont(new Font(ne.getAttribute(FONT_ATTR), Integer.parseInt(ne.getAttribute(STYLE_ATTR)),
					Integer.parseInt(ne.getAttribute(SIZE_ATTR))));
		// A foreground or background saved as null is absent from the element and comes back as
		// black or white, not null.
		ls.setForeground(ne.getAttribute(FG_ATTR).length() > 0 ? new Color(Integer.parseInt(ne.getAttribute(FG_ATTR)), true) : DEFAULT_FG);
		ls.setBackground(ne.getAttribute(BG_ATTR).length() > 0 ? new Color(Integer.parseInt(ne.getAttribute(BG_ATTR)), true) : DEFAULT_BG);
		return ls;
	}

	private Element writeSettings(Element child, LineSettings ls) {
		// Null parts are left out, and readSettings later maps them to its own fallbacks.
		if (ls.getFont() != null) {
			child.setAttribute(FONT_ATTR, ls.getFont().getName());
			child.setAttribute(STYLE_ATTR, "" + ls.getFont().getStyle());
			child.setAttribute(SIZE_ATTR, "" + ls.getFont().getSize());
		}
		if (ls.getForeground() != null)
			child.setAttribute(FG_ATTR, "" + ls.getForeground().getRGB());
		if (ls.getBackground() != null)
			child.setAttribute(BG_ATTR, "" + ls.getBackground().getRGB());
		return child;
	}

}
