/*
 * Holds the list of available cell editors and an ordered set of bindings from locale-matching
 * filters to those editors, and reads and writes both as one XML document. getCellEditor walks the
 * bindings in insertion order and returns the class name of the first editor whose filter accepts
 * the locale. It falls back to the default editor when none matches or when restrictToDefault is
 * set. load rebuilds both collections, reading editors before bindings because each binding is
 * resolved to an editor by class name; save writes them back in the same order. Getters hand out
 * copies and setters replace contents, so callers never hold the internal collection objects.
 */
package draderel.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CellEditorConfigManager {

	public static final String ROOT_TAG = "editors";
	public static final String EDITOR_TAG = "editor";
	public static final String BINDING_TAG = "binding";
	public static final String NAME_ATTR = "name";
	public static final String DESCR_ATTR = "descr";
	public static final String CLASS_ATTR = "class";
	public static final String PATTERN_ATTR = "pattern";
	public static final String MATCH_CASE_ATTR = "matchCase";
	public static final String EMPTY_CELLS_ATTR = "emptyCells";
	public static final String NEGATE_ATTR = "negate";

	/**
	 * Class name returned when no binding matches or when restrictToDefault is set.
	 */
	private String defaultEditor = "draderel.view.celledit.AutoResizeCellEditor";
	private String generalEditor = "draderel.view.celledit.PaneCellEditor";

	/**
	 * Keys are Filter instances, which compare by identity since Filter defines no equals, so two
	 * bindings with the same pattern stay separate; insertion order sets match priority.
	 */
	private LinkedHashMap bindings = new LinkedHashMap();
	private ArrayList editors = new ArrayList();
	private boolean restrictToDefault;

	public CellEditorConfigManager() {}

	public boolean isRestrictToDefault() {
		return restrictToDefault;
	}

	public void setRestrictToDefault(boolean restrictToDefault) {
		this.restrictToDefault = restrictToDefault;
	}

	public String getDefaultEditor() {
		return defaultEditor;
	}

	public String getGeneralEditor() {
		return generalEditor;
	}

	public LinkedHashMap getBindings() {
		return new LinkedHashMap(bindings);
	}

	public void setBindings(LinkedHashMap bindings) {
		this.bindings.clear();
		this.bindings.putAll(bindings);
	}

	public List getEditors() {
		return new ArrayList(editors);
	}

	public void setEditors(List editors) {
		this.editors.clear();
		this.editors.addAll(editors);
	}

	/**
	 * Example: with bindings "ja.*" to editor A and then ".*" to editor B, locale "ja_JP" gets A
	 * and "en" gets B; with no bindings both get the default.
	 */
	public String getCellEditor(String locale) {
		if (isRestrictToDefault())
			return getDefaultEditor();
		String result = null;
		for (Iterator it = this.bindings.keySet().iterator(); result == null && it.hasNext();) {
			Filter crt = (Filter)it.next();
			if (crt.matches(locale)) {
				result = ((CellEditorData)this.bindings.get(crt)).clasz;
				break;
			}
		}
		if (result == null)
			result = this.defaultEditor;
		return result;
	}

	public void load(InputStream is) throws IOException {
		// Both collections are emptied before parsing, so a failed load leaves only what was read
		// before the error.
		this.bindings.clear();
		this.editors.clear();
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder docBuilder = dbf.newDocumentBuilder();
			Document doc = docBuilder.parse(is);
			// Elements are found at any depth under the root, in document order.
			NodeList editorList = doc.getDocumentElement().getElementsByTagName(EDITOR_TAG);
			for (int i = 0; i < editorList.getLength(); i++) {
				CellEditorData ced = new CellEditorData();
				Element ne = (Element)editorList.item(i);
				ced.name = ne.getAttribute(NAME_ATTR);
				ced.descr = ne.getAttribute(DESCR_ATTR);
				ced.clasz = ne.getAttribute(CLASS_ATTR);
				this.editors.add(ced);
			}
			NodeList list = doc.getDocumentElement().getElementsByTagName(BINDING_TAG);
			for (int i = 0; i < list.getLength(); i++) {
				Element ne = (Element)list.item(i);
				Filter crtFilter = new Filter();
				// The emptyCells attribute is not read; binding filters always test every cell.
				crtFilter.setOnlyEmptyCells(false);
				// Only matchCase="true", in any letter case, gives a case-sensitive pattern; a
				// missing or other value gives a case-insensitive one. An invalid regular
				// expression throws here and ends the load.
				crtFilter.setPattern(Pattern.compile(ne.getAttribute(PATTERN_ATTR), "true".equalsIgnoreCase(ne.getAttribute(MATCH_CASE_ATTR)) ? 0
						: Pattern.CASE_INSENSITIVE));
				crtFilter.setNegate("true".equalsIgnoreCase(ne.getAttribute(NEGATE_ATTR)));
				// Missing attributes come back as empty strings, so a binding without a class
				// attribute finds an editor only if one also has an empty class.
				CellEditorData data = findEditor(ne.getAttribute(CLASS_ATTR));
				if (data == null)
					Logger.getLogger(getClass().getName()).warning("Removing binding [" + ne.getAttribute(PATTERN_ATTR) + "] without editor ["
							+ ne.getAttribute(CLASS_ATTR) + "]");
				else
					this.bindings.put(crtFilter, data);
			}
		} catch (Exception ex) {
			// Non-I/O failures such as parser setup, XML syntax or regex errors are rethrown as an
			// IOException with the original as its cause.
			if (ex instanceof IOException)
				throw (IOException)ex;
			IOException ioe = new IOException();
			ioe.initCause(ex);
			throw ioe;
		}
	}

	public void save(OutputStream os) throws IOException {
		try {
			DocumentBuilderFactory db = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = db.newDocumentBuilder();
			Document doc = docBuilder.newDocument();
			Element root = doc.createElement(ROOT_TAG);
			doc.appendChild(root);
			// Text nodes carry the line breaks and tabs, giving one element per indented line and
			// a blank line between the editor list and the bindings.
			root.appendChild(doc.createTextNode("\n"));
			for (int i = 0; i < this.editors.size(); i++) {
				CellEditorData crt = (CellEditorData)this.editors.get(i);
				root.appendChild(doc.createTextNode("\t"));
				Element ce = doc.createElement(EDITOR_TAG);
				ce.setAttribute(NAME_ATTR, crt.getName());
				ce.setAttribute(DESCR_ATTR, crt.getDescription());
				ce.setAttribute(CLASS_ATTR, crt.getImplementingClass());
				root.appendChild(ce);
				root.appendChild(doc.createTextNode("\n"));
			}
			root.appendChild(doc.createTextNode("\n"));
			for (Iterator it = this.bindings.keySet().iterator(); it.hasNext();) {
				Filter crt = (Filter)it.next();
				CellEditorData data = (CellEditorData)this.bindings.get(crt);
				root.appendChild(doc.createTextNode("\t"));
				Element ce = doc.createElement(BINDING_TAG);
				ce.setAttribute(PATTERN_ATTR, crt.getPattern().pattern());
				// Written as the inverse of the CASE_INSENSITIVE flag, so load restores the same
				// case handling.
				ce.setAttribute(MATCH_CASE_ATTR, Boolean.toString((crt.getPattern().flags() & Pattern.CASE_INSENSITIVE) == 0));
				ce.setAttribute(NEGATE_ATTR, Boolean.toString(crt.isNegate()));
				ce.setAttribute(CLASS_ATTR, data.getImplementingClass());
				root.appendChild(ce);
				root.appendChild(doc.createTextNode("\n"));
			}
			TransformerFactory tf = TransformerFactory.newInstance();
			javax.xml.transform.Transformer transformer = tf.newTransformer();
			// write the DOM object to the output stream
			DOMSource source = new DOMSource(doc);
			StreamResult result = new StreamResult(os);
			// The stream is written but not closed; the caller owns it.
			transformer.transform(source, result);
		} catch (Exception ex) {
			if (ex instanceof IOException)
				throw (IOException)ex;
			IOException ioe = new IOException();
			ioe.initCause(ex);
			throw ioe;
		}
	}

	/**
	 * Linear search by exact class name; when several editors share that name, the first one wins.
	 */
	private CellEditorData findEditor(String clasz) {
		for (int i = 0; i < this.editors.size(); i++) {
			CellEditorData ced = (CellEditorData)this.editors.get(i);
			if (ced.clasz.equals(clasz))
				return ced;
		}
		return null;
	}

	/**
	 * Describes one available editor by display name, description and implementing class name;
	 * only load fills these fields.
	 */
	public static class CellEditorData {

		private String name;
		private String descr;
		private String clasz;

		public CellEditorData() {}

		public String getName() {
			return this.name;
		}

		public String getDescription() {
			return this.descr;
		}

		public String getImplementingClass() {
			return this.clasz;
		}

		/**
		 * Equality and hashing use the class name alone, so two entries with different names but
		 * the same class are equal.
		 */
		public boolean equals(Object o) {
			if (!(o instanceof CellEditorData))
				return false;
			return this.clasz.equals(((CellEditorData)o).clasz);
		}

		public int hashCode() {
			return this.clasz.hashCode();
		}

	}

}
