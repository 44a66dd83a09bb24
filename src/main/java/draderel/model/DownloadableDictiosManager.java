/*
 * Fetches an XML list of dictionaries from a URL and turns each dictionary element into a
 * DownloadableDictio holding its locale, modification date, size, charset, download URL and notes.
 * The input stream is closed in every case once it has been opened. Any failure, whether network,
 * XML, date or number parsing, reaches the caller as a DownloadableDictiosException.
 */
package draderel.model;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DownloadableDictiosManager {

	private static final String DICTIONARY_TAG = "dictionary";
	private static final String LANGUAGE_ATTR = "language";
	private static final String COUNTRY_ATTR = "country";
	private static final String VARIANT_ATTR = "variant";
	private static final String MODIFIED_ATTR = "modified";
	private static final String SIZE_ATTR = "size";
	private static final String CHARSET_ATTR = "charset";
	private static final String URL_ATTR = "url";

	public List getDownloadableDictiosInfo(URL src) throws DownloadableDictiosException {
		try {
			URLConnection con = src.openConnection();
			InputStream is = con.getInputStream();
			try {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				DocumentBuilder docBuilder = dbf.newDocumentBuilder();
				Document doc = docBuilder.parse(is);
				NodeList nodeList = doc.getDocumentElement().getElementsByTagName(DICTIONARY_TAG);
				ArrayList rc = new ArrayList(nodeList.getLength());
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				for (int k = 0; k < nodeList.getLength(); k++) {
					Element ne = (Element)nodeList.item(k);
					DownloadableDictio dd = new DownloadableDictio();
					// Missing attributes come back as empty strings, so an element with only a
					// language gives a language-only locale.
					dd.loc = new Locale(ne.getAttribute(LANGUAGE_ATTR), ne.getAttribute(COUNTRY_ATTR), ne.getAttribute(VARIANT_ATTR));
					// The date must be in year-month-day form with dashes; anything else throws
					// and fails the whole list.
					dd.modified = sdf.parse(ne.getAttribute(MODIFIED_ATTR));
					// The size must be a plain decimal number; otherwise the resulting
					// NumberFormatException fails the whole list.
					dd.size = Long.parseLong(ne.getAttribute(SIZE_ATTR));
					dd.url = ne.getAttribute(URL_ATTR);
					dd.charset = ne.getAttribute(CHARSET_ATTR);
					NodeList children = ne.getChildNodes();
					// Only the first CDATA child is used, trimmed; notes stay null when there is
					// none.
					for (int u = 0; u < children.getLength(); u++)
						if (children.item(u) instanceof CDATASection) {
							dd.notes = ((CDATASection)children.item(u)).getData().trim();
							break;
						}
					rc.add(dd);
				}
				return rc;
			} finally {
				is.close();
			}
		} catch (Throwable t) {
			throw new DownloadableDictiosException(t);
		}
	}

	/**
	 * Non-static inner class whose fields are filled directly by the enclosing manager; it exposes
	 * only getters.
	 */
	public class DownloadableDictio {

		private Locale loc;
		private Date modified;
		private long size;
		private String charset;
		private String url, notes;

		public DownloadableDictio() {}

		public Locale getLocale() {
			return loc;
		}

		public Date getModified() {
			return modified;
		}

		public long getSize() {
			return size;
		}

		public String getCharset() {
			return charset;
		}

		public String getUrl() {
			return url;
		}

		public String getNotes() {
			return notes;
		}

	}

}
