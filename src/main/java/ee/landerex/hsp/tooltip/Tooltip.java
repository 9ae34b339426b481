package ee.landerex.hsp.tooltip;

import java.io.File;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads XML files containing specified content which can then be later used by application.
 * If the file cannot be read, no tooltips are loaded.
 */
public class Tooltip {

    private HashMap<String, String> hash;

    /**
     * Loads data from specified file and inserts
     * it in HashMap for further use.
     *
     * @param file File with XML content.
     */
    public Tooltip(File file) {
        try {
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities or DTDs
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            docBuilderFactory.setExpandEntityReferences(false);
            DocumentBuilder documentBuilder = docBuilderFactory.newDocumentBuilder();
            Document doc = documentBuilder.parse(file);
            doc.getDocumentElement().normalize();
            NodeList tips = doc.getElementsByTagName("tip");
            int length = tips.getLength();
            hash = new HashMap<>(length);
            Node item;
            for (int i = 0; i < length; i++) {
                item = tips.item(i);
                // Every tip needs a name attribute. One without it throws NullPointerException,
                // which drops every tip, not just that one. With a duplicate name, the later text
                // wins.
                hash.put(item.getAttributes().getNamedItem("name").getNodeValue(), item.getTextContent());
            }
        } catch (Exception ex) {
            // Any failure leaves an empty map, so getTip still works and returns the fallback
            // text.
            hash = new HashMap<>();
            Logger.getLogger(Tooltip.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Finds the tooltip with the given name and returns its text to function caller.
     *
     * @param element name of the tooltip
     * @return the tooltip text, or "Tooltip not found" if there is none
     */
    public String getTip(String element) {
        // The lookup is exact and case-sensitive.
        return hash.containsKey(element) ? hash.get(element) : "Tooltip not found";
    }
}
