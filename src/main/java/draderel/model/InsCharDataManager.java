/*
 * Converts between an XML stream and an array of InsCharData, keeping document order both ways.
 * loadData parses the stream and turns each insChar element's chars and key attributes into one
 * entry. saveData builds a fresh document under the root tag and writes it out with a default
 * transformer. Both methods report every failure as IOException, so callers handle a single
 * exception type.
 */
package draderel.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.swing.KeyStroke;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads and writes the insert-character actions as XML, one insChar element per action, in order.
 */
public class InsCharDataManager {

	public static final String ROOT_TAG = "insChars";
	public static final String INS_CHAR_TAG = "insChar";
	public static final String CHARS_ATTR = "chars";
	public static final String KEY_ATTR = "key";

	public InsCharDataManager() {}

	/**
	 * An empty or missing key attribute gives a null key stroke.
	 */
	public InsCharData[] loadData(InputStream is) throws IOException {
		ArrayList data = new ArrayList();
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Turning off external entity expansion keeps the parser from fetching or inlining
			// outside content named in the document.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder docBuilder = dbf.newDocumentBuilder();
			Document doc = docBuilder.parse(is);
			// Elements are matched by tag anywhere in the document, not only directly under the
			// root, and come back in document order.
			NodeList nodeList = doc.getElementsByTagName(INS_CHAR_TAG);
			for (int i = 0; i < nodeList.getLength(); i++) {
				Element ne = (Element)nodeList.item(i);
				String key = ne.getAttribute(KEY_ATTR);
				// A key string that KeyStroke.getKeyStroke cannot parse makes that call return
				// null, so such an entry also ends up with no key stroke.
				data.add(new InsCharData(ne.getAttribute(CHARS_ATTR), key.length() == 0 ? null : KeyStroke.getKeyStroke(key)));
			}
		} catch (Exception ex) {
			// An IOException from the stream passes through unchanged; anything else, such as a
			// parser error, is wrapped with it as the cause.
			if (ex instanceof IOException)
				throw (IOException)ex;
			IOException ioe = new IOException();
			ioe.initCause(ex);
			throw ioe;
		}
		return (InsCharData[])data.toArray(new InsCharData[data.size()]);
	}

	public void saveData(OutputStream os, InsCharData[] datas) throws IOException {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = dbf.newDocumentBuilder();
			Document doc = docBuilder.newDocument();
			Element root = (Element)doc.appendChild(doc.createElement(ROOT_TAG));
			for (int i = 0; i < datas.length; i++) {
				Element child = doc.createElement(INS_CHAR_TAG);
				child.setAttribute(CHARS_ATTR, datas[i].getChars());
				child.setAttribute(KEY_ATTR, Util.computeTextFromKeyStroke(datas[i].getKeyStroke()));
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

}
