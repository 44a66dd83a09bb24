/*
 * Builds translator instances from an XML stream, hands each its properties through configure, and
 * remembers one as the default. getDefaultTranslator falls back to an internal database when
 * nothing was loaded. getTranslators returns a snapshot array of everything held. The enabled flag
 * is only stored here, for callers to read.
 */
package draderel.model.trans;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds the translators listed in translators.xml: translator elements with the class name, an
 * optional default="true" and property children (name, value) given to configure.
 */
public class TranslatorManager {
    private ArrayList translators = new ArrayList();
    private Translator defaultTranslator;
    private boolean enabled = true;

    public TranslatorManager() {
    }

    /**
     * Creates and configures the translators; none is initialized here. Without a default mark,
     * the first translator is the default.
     */
    public void load(InputStream in) throws IOException {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document doc = dbf.newDocumentBuilder().parse(in);
            NodeList nodes = doc.getElementsByTagName("translator");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element el = (Element) nodes.item(i);
                // The class attribute must name a Translator with a no-argument constructor. A
                // missing class or wrong type ends the load with an IOException and leaves the
                // translators already added in the list.
                Translator translator = (Translator) Class.forName(el.getAttribute("class"))
                        .getDeclaredConstructor().newInstance();
                Properties props = new Properties();
                // Property elements are collected from all descendants of this translator element.
                NodeList propNodes = el.getElementsByTagName("property");
                for (int j = 0; j < propNodes.getLength(); j++) {
                    Element prop = (Element) propNodes.item(j);
                    props.setProperty(prop.getAttribute("name"), prop.getAttribute("value"));
                }
                translator.configure(props);
                translators.add(translator);
                // The first translator becomes the default, and each later one marked default
                // replaces it: with A, then B and C both marked, C wins. A second load appends to
                // the list and keeps the earlier default unless the new file marks one.
                if (defaultTranslator == null || Boolean.valueOf(el.getAttribute("default")).booleanValue())
                    defaultTranslator = translator;
            }
        } catch (Exception ex) {
            if (ex instanceof IOException)
                throw (IOException) ex;
            IOException ioe = new IOException();
            ioe.initCause(ex);
            throw ioe;
        }
    }

    /**
     * Never null: with nothing loaded, an internal translation database.
     */
    public Translator getDefaultTranslator() {
        if (defaultTranslator == null) {
            // The fallback is also added to the list, so getTranslators includes it.
            defaultTranslator = new InternalTranslationDb();
            translators.add(defaultTranslator);
        }
        return defaultTranslator;
    }

    public Translator[] getTranslators() {
        return (Translator[]) translators.toArray(new Translator[translators.size()]);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
