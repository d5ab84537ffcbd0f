/*
 * Builds a DOM document in memory and writes an element tree to a file as indented XML. Create a
 * writer, build elements in its document with addChildElement, then pass the top element to the
 * static writeToFile; transform and file failures reach the caller as ConfigException.
 */
package com.fenvetra.ee.util;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

/**
 * Builds a new XML document and writes it to a file, so that {@link XmlUtil} can read it back.
 */
public class XmlDocumentWriter
{
    private final Document document;

    public XmlDocumentWriter() throws ParserConfigurationException {
        // Each writer owns a new empty document from XmlUtil's builder; the checked exception
        // comes from that call.
        document = XmlUtil.getDocumentBuilder().newDocument();
    }

    public Document getDocument() {
        return document;
    }

    /**
     * Appends to {@code parent} a new element with the given name and attributes.
     */
    public Element addChildElement(Element parent, String name, Map<String, String> attributes) {
        // The child is created by this writer's document, so parent must belong to the same
        // document or DOM's appendChild rejects it.
        Element child = document.createElement(name);
        // Attributes are set in the map's iteration order; a null map throws NullPointerException,
        // and an empty one gives a bare element.
        for (Map.Entry<String, String> attribute : attributes.entrySet()) {
            child.setAttribute(attribute.getKey(), attribute.getValue());
        }
        parent.appendChild(child);
        // Returned so that callers can nest further children under it.
        return child;
    }

    /**
     * Writes {@code element} and its content to {@code file}, replacing the file.
     */
    public static void writeToFile(Element element, File file) throws ConfigException {
        try {
            // Each call makes its own transformer, so no transformer is shared between calls.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // Indents the output; the indent width is left to the transformer's default.
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // FileOutputStream creates the file or truncates an existing one; a missing directory
            // or denied access throws FileNotFoundException, an IOException caught below.
            OutputStream out = new FileOutputStream(file);
            try {
                transformer.transform(new DOMSource(element), new StreamResult(out));
            } finally {
                // Closes the stream whether or not the transform succeeded.
                out.close();
            }
        } catch (TransformerException e) {
            // Transform failures and I/O failures are both wrapped, so callers handle a single
            // checked type.
            throw new ConfigException(e);
        } catch (IOException e) {
            throw new ConfigException(e);
        }
    }
}
