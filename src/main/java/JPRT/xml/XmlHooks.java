package JPRT.xml;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

/**
 * Factories for XML documents and elements, built on the JDK's DOM parser and transformer.
 * No method throws a checked exception: parse and I/O failures are thrown unchecked, but for a
 * file, which gives null.
 */

public class XmlHooks {
    private static final DocumentBuilderFactory BUILDER_FACTORY = DocumentBuilderFactory.newInstance();
    private static final TransformerFactory TRANSFORMER_FACTORY = TransformerFactory.newInstance();
    private static final DOMImplementation DOM;

    static {
        try {
            DOM = BUILDER_FACTORY.newDocumentBuilder().getDOMImplementation();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException("Cannot configure the XML parser", e);
        }
    }

    private XmlHooks() { }

    /**
     * @return a new empty document without a root element
     */
    public static XmlDocument newXmlDocument() {
        return new XmlDocument(DOM.createDocument(null, null, null));
    }

    /**
     * @param xml the text of an XML document
     * @return the parsed document
     */
    public static XmlDocument newXmlDocument(String xml) {
        try {
            return new XmlDocument(newBuilder().parse(new InputSource(new StringReader(xml))));
        } catch (SAXException e) {
            throw new IllegalArgumentException("Cannot parse XML: " + e.getMessage(), e);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read XML: " + e.getMessage(), e);
        }
    }

    /**
     * @param file a file holding an XML document
     * @return the parsed document, or null if the file cannot be read or parsed
     */
    public static XmlDocument newXmlDocument(File file) {
        try {
            return new XmlDocument(newBuilder().parse(file));
        } catch (SAXException | IOException e) {
            return null;
        }
    }

    /**
     * @param name the element name
     * @return a new element that is not part of any document tree yet; adding it to another
     *         element moves it into that element's document
     */
    public static XmlElement newXmlElement(String name) {
        return new XmlElement(DOM.createDocument(null, null, null).createElement(name));
    }

    private static DocumentBuilder newBuilder() {
        synchronized (BUILDER_FACTORY) {
            try {
                DocumentBuilder builder = BUILDER_FACTORY.newDocumentBuilder();
                builder.setErrorHandler(new DefaultHandler());  // errors reach the caller as exceptions, not on stderr
                return builder;
            } catch (ParserConfigurationException e) {
                throw new IllegalStateException("Cannot create an XML parser", e);
            }
        }
    }

    /**
     * Serialises a document or element as a complete XML document, without indentation so that
     * text is kept exactly. The output is plain ASCII (other characters become character
     * references), so it reads back the same whatever charset a file is written in.
     */
    static String serialize(Node node) {
        try {
            Transformer transformer;
            synchronized (TRANSFORMER_FACTORY) {
                transformer = TRANSFORMER_FACTORY.newTransformer();
            }
            transformer.setOutputProperty(OutputKeys.METHOD, "xml");
            transformer.setOutputProperty(OutputKeys.ENCODING, "US-ASCII");
            transformer.setOutputProperty(OutputKeys.INDENT, "no");
            StringWriter out = new StringWriter();
            transformer.transform(new DOMSource(node), new StreamResult(out));
            return out.toString();
        } catch (TransformerException e) {
            throw new IllegalStateException("Cannot serialise XML: " + e.getMessage(), e);
        }
    }
}
