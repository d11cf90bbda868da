package JPRT.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An XML document; wraps a DOM document. Create one with XmlHooks.
 */

public class XmlDocument {
    private final Document document;

    XmlDocument(Document document) {
        this.document = document;
    }

    /**
     * @return the root element, or null if the document has none yet
     */
    public XmlElement getRootElement() {
        Element root = document.getDocumentElement();
        return root == null ? null : new XmlElement(root);
    }

    /**
     * Sets or replaces the root element.
     */
    public void setRootElement(XmlElement root) {
        Element elem = root.adoptInto(document);
        Element old = document.getDocumentElement();
        if (old == null) {
            document.appendChild(elem);
        } else if (old != elem) {
            document.replaceChild(elem, old);
        }
    }

    /**
     * @return a new element of this document, not yet added to the tree
     */
    public XmlElement createElement(String name) {
        return new XmlElement(document.createElement(name));
    }

    /**
     * @param flag accepted for the callers; the output is never indented
     * @return the whole document as XML text
     */
    public String toString(boolean flag) {
        return XmlHooks.serialize(document);
    }

    /**
     * @return the whole document as XML text, which XmlHooks.newXmlDocument(String) parses back
     */
    @Override
    public String toString() {
        return toString(true);
    }
}
