/*
 * Converts between an array of Filter objects and an XML document with one filter element per
 * filter. Each element carries the name, pattern, case, empty-cell and negate settings as
 * attributes. saveData writes exactly the attributes loadData reads, so a saved array loads back
 * with the same settings. Both methods wrap any non-I/O failure in an IOException whose cause is
 * the original exception.
 */
package draderel.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FilterDataManager {

	public static final String ROOT_TAG = "filters";
	public static final String FILTER_TAG = "filter";
	public static final String NAME_ATTR = "name";
	public static final String PATTERN_ATTR = "pattern";
	public static final String MATCH_CASE_ATTR = "matchCase";
	public static final String EMPTY_CELLS_ATTR = "emptyCells";
	public static final String NEGATE_ATTR = "negate";

	public FilterDataManager() {}

	public Filter[] loadData(InputStream is) throws IOException {
		ArrayList data = new ArrayList();
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder docBuilder = dbf.newDocumentBuilder();
			Document doc = docBuilder.parse(is);
			// Searching the whole document picks up filter elements at any depth, in document
			// order; a document with none gives an empty array.
			NodeList nodeList = doc.getElementsByTagName(FILTER_TAG);
			for (int i = 0; i < nodeList.getLength(); i++) {
				Element ne = (Element)nodeList.item(i);
				String name = ne.getAttribute(NAME_ATTR);
				String pattern = ne.getAttribute(PATTERN_ATTR);
				String matchCase = ne.getAttribute(MATCH_CASE_ATTR);
				String emptyCells = ne.getAttribute(EMPTY_CELLS_ATTR);
				String negate = ne.getAttribute(NEGATE_ATTR);
				// Boolean.valueOf yields true only for "true", ignoring case, so a missing or
				// misspelled attribute counts as false; matchCase false means a case-insensitive
				// pattern.
				data.add(new Filter(name, Pattern.compile(pattern, Boolean.valueOf(matchCase).booleanValue() ? 0 : Pattern.CASE_INSENSITIVE), Boolean.valueOf(
						emptyCells).booleanValue(), Boolean.valueOf(negate).booleanValue()));
			}
		} catch (Exception ex) {
			// An invalid pattern or malformed XML ends the load here, and none of the filters read
			// so far are returned.
			if (ex instanceof IOException)
				throw (IOException)ex;
			IOException ioe = new IOException();
			ioe.initCause(ex);
			throw ioe;
		}
		return (Filter[])data.toArray(new Filter[data.size()]);
	}

	public void saveData(OutputStream os, Filter[] filters) throws IOException {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = dbf.newDocumentBuilder();
			Document doc = docBuilder.newDocument();
			// appendChild returns the node it added, so root is the new filters element.
			Element root = (Element)doc.appendChild(doc.createElement(ROOT_TAG));
			for (int i = 0; i < filters.length; i++) {
				Element child = doc.createElement(FILTER_TAG);
				child.setAttribute(NAME_ATTR, filters[i].getName());
				child.setAttribute(PATTERN_ATTR, filters[i].getPattern().pattern());
				// Written from the pattern flags, matching how loadData sets CASE_INSENSITIVE when
				// this is false.
				child.setAttribute(MATCH_CASE_ATTR, "" + filters[i].isCaseSensitive());
				child.setAttribute(EMPTY_CELLS_ATTR, "" + filters[i].isOnlyEmptyCells());
				child.setAttribute(NEGATE_ATTR, "" + filters[i].isNegate());
				root.appendChild(child);
			}
			TransformerFactory tf = TransformerFactory.newInstance();
			javax.xml.transform.Transformer transformer = tf.newTransformer();
			// write the DOM object to the output stream
			DOMSource source = new DOMSource(doc);
			StreamResult result = new StreamResult(os);
			// No whitespace nodes are added between elements, and the stream is left open for the
			// caller.
			transformer.transform(source, result);
		} catch (Exception ex) {
			if (ex instanceof IOException)
				throw (IOException)ex;
			IOException ioe = new IOException();
			ioe.initCause(ex);
			throw ioe;
		}
	}

}
