package JPRT.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

import java.util.ArrayList;
import java.util.List;

/**
 * An XML element; wraps a DOM element. Child lookups see direct child elements only.
 * The check methods throw IllegalStateException when the check fails.
 */

public class XmlElement {
    private final Element element;

    XmlElement(Element element) {
        this.element = element;
    }

    public String getName() {
        return element.getTagName();
    }

    /**
     * Sets or replaces an attribute; a null value removes it.
     */
    public void setAttribute(String name, String value) {
        if (value == null) {
            element.removeAttribute(name);
        } else {
            element.setAttribute(name, value);
        }
    }

    /**
     * @return the attribute value, or null if the attribute is absent
     */
    public String getAttributeValue(String name) {
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    /**
     * @return the attribute value, or defaultValue if the attribute is absent
     */
    public String getAttributeValue(String name, String defaultValue) {
        String value = getAttributeValue(name);
        return value == null ? defaultValue : value;
    }

    /**
     * @return true if the attribute is "true" (any case); false otherwise, also when absent
     */
    public boolean getBooleanAttribute(String name) {
        return Boolean.parseBoolean(getAttributeValue(name));
    }

    public int getIntAttribute(String name) {
        return Integer.parseInt(getAttributeValue(name));
    }

    public long getLongAttribute(String name) {
        return Long.parseLong(getAttributeValue(name));
    }

    public void checkAttr(String name) {
        if (!element.hasAttribute(name)) {
            throw new IllegalStateException("Element <" + getName() + "> has no attribute " + name);
        }
    }

    public void checkChildCount(int n) {
        int count = childElements(null, Integer.MAX_VALUE).size();
        if (count != n) {
            throw new IllegalStateException("Element <" + getName() + "> has " + count
                                            + " child elements, expected " + n);
        }
    }

    public void checkChildElem(String name) {
        if (getChild(name) == null) {
            throw new IllegalStateException("Element <" + getName() + "> has no child element <" + name + ">");
        }
    }

    /**
     * @return the first child element, or null if there is none
     */
    public XmlElement getFirstChild() {
        List<XmlElement> children = childElements(null, 1);
        return children.isEmpty() ? null : children.get(0);
    }

    /**
     * @return the first child element with this name, or null if there is none
     */
    public XmlElement getChild(String name) {
        List<XmlElement> children = childElements(name, 1);
        return children.isEmpty() ? null : children.get(0);
    }

    /**
     * @return the child elements with this name in document order; empty if there are none
     */
    public List<XmlElement> getChildren(String name) {
        return childElements(name, Integer.MAX_VALUE);
    }

    /**
     * @return the element's own text exactly as stored, or "" if it has none
     */
    public String getText() {
        StringBuilder text = new StringBuilder();
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Text) {  // includes CDATA sections
                text.append(((Text) n).getData());
            }
        }
        return text.toString();
    }

    /**
     * Appends a child element, moving it into this element's document if needed.
     */
    public void addContent(XmlElement child) {
        element.appendChild(child.adoptInto(element.getOwnerDocument()));
    }

    /**
     * Appends text.
     */
    public void addContent(String text) {
        element.appendChild(element.getOwnerDocument().createTextNode(text));
    }

    /**
     * @param flag accepted for the callers; the output is never indented
     * @return this element and its content as a standalone XML document
     */
    public String toString(boolean flag) {
        return XmlHooks.serialize(element);
    }

    @Override
    public String toString() {
        return toString(true);
    }

    /**
     * Moves the wrapped element into the given document (adoption keeps the node, so this
     * wrapper stays valid) and returns it, ready to be appended there.
     */
    Element adoptInto(Document document) {
        if (element.getOwnerDocument() != document && document.adoptNode(element) == null) {
            throw new IllegalStateException("Cannot move element <" + getName() + "> to another document");
        }
        return element;
    }

    private List<XmlElement> childElements(String name, int max) {
        List<XmlElement> children = new ArrayList<XmlElement>();
        for (Node n = element.getFirstChild(); n != null && children.size() < max; n = n.getNextSibling()) {
            if (n instanceof Element && (name == null || name.equals(n.getNodeName()))) {
                children.add(new XmlElement((Element) n));
            }
        }
        return children;
    }
}
