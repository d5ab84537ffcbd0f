package com.fenvetra.ee.util;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.apache.xerces.jaxp.DocumentBuilderFactoryImpl;
import org.apache.xerces.util.XMLChar;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import com.fenvetra.ee.util.logging.AgentLogger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XmlUtil
{
    public static final int NOT_FOUND = -1;
    public static final long NOT_FOUND_LONG = -1;
    public static final String UTF8_CHARSET;
    private static final Pattern ENTITY_PATTERN = Pattern.compile(fromXorChars(toXorChars("")));
    private static final String AMPERSAND_ESCAPE = fromXorChars(toXorChars(""));
    private static final String[] ENTITY_NAMES = new String[]{fromXorChars(toXorChars("")), AMPERSAND_ESCAPE, fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars(""))};
    private static volatile ThreadLocal<DocumentBuilder> documentBuilderHolder;
    private static volatile ThreadLocal<SAXParser> saxParserHolder;

    private static final String[] messages = new String[10];

    static {
        UTF8_CHARSET = fromXorChars(toXorChars(""));
        messages[0] = fromXorChars(toXorChars(""));
        messages[1] = fromXorChars(toXorChars(""));
        messages[2] = fromXorChars(toXorChars(""));
        messages[3] = fromXorChars(toXorChars(""));
        messages[4] = fromXorChars(toXorChars(""));
        messages[5] = fromXorChars(toXorChars(""));
        messages[6] = fromXorChars(toXorChars(""));
        messages[7] = fromXorChars(toXorChars(""));
        messages[8] = fromXorChars(toXorChars(""));
        messages[9] = fromXorChars(toXorChars(""));
    }

    public static ThreadLocal<DocumentBuilder> getDocumentBuilderHolder() {
        return documentBuilderHolder;
    }

    public static void initDocumentBuilderHolder(AgentLogger logger) {
        documentBuilderHolder = new DocumentBuilderInitializer(logger);
    }

    static DocumentBuilder createDocumentBuilder()
            throws ParserConfigurationException
    {
        DocumentBuilderFactory builderFactory = new DocumentBuilderFactoryImpl();
        builderFactory.setNamespaceAware(false);
        builderFactory.setValidating(false);
        setFeature(builderFactory, messages[5], false);
        setFeature(builderFactory, messages[4], false);
        setFeature(builderFactory, messages[6], true);
        builderFactory.setXIncludeAware(false);
        builderFactory.setExpandEntityReferences(false);

        return builderFactory.newDocumentBuilder();
    }

    /**
     * Sets a parser feature; a feature that the parser does not recognize keeps its default.
     */
    private static void setFeature(DocumentBuilderFactory factory, String name, boolean value) {
        try {
            factory.setFeature(name, value);
        } catch (ParserConfigurationException e) {
            // not recognized: the parser goes on with its default
        }
    }

    private static void setFeature(SAXParserFactory factory, String name, boolean value) {
        try {
            factory.setFeature(name, value);
        } catch (ParserConfigurationException | SAXException e) {
            // not recognized or not supported: the parser goes on with its default
        }
    }

    public static DocumentBuilder getDocumentBuilder() throws ParserConfigurationException {
        if(documentBuilderHolder != null) {
            DocumentBuilder db = documentBuilderHolder.get();
            if(db != null) {
                db.reset();
                return db;
            }
        }

        return createDocumentBuilder();
    }

    public static void initSaxParserHolder(AgentLogger logger) {
        saxParserHolder = new SaxParserInitializer(logger);
    }

    private static SAXParser createSaxParser() throws ParserConfigurationException, SAXException {
        SAXParserFactory saxFactory = SAXParserFactory.newInstance();
        saxFactory.setNamespaceAware(false);
        saxFactory.setValidating(false);
        setFeature(saxFactory, messages[5], false);
        setFeature(saxFactory, messages[4], false);
        setFeature(saxFactory, messages[6], true);
        saxFactory.setXIncludeAware(false);
        return saxFactory.newSAXParser();
    }

    public static SAXParser getSaxParser() throws ParserConfigurationException, SAXException {
        if(saxParserHolder == null) {
            return createSaxParser();
        }

        SAXParser parser = saxParserHolder.get();
        if(parser == null) {
            return createSaxParser();
        }
        parser.reset();
        return parser;
    }

    /**
     * Returns a list of all child Elements that match the given tag name. The result is always non-null, but may be
     * empty.
     * @param parent the node whose children will be matched.
     * @param name the tag name of the child nodes that will be returned. The match is exact and case-sensitive.
     * @return the nodes that match the given tag name.
     */
    public static List<Element> getChildElementsByName(Node parent, String name) {
        List<Element> elements = new ArrayList<Element>();
        if (parent == null) return elements;
        NodeList children =parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node n = children.item(i);
            if (n instanceof Element) {
                if (n.getNodeName().equals(name)) elements.add((Element)n);
            }
        }
        return elements;
    }

    public static List<Element> getChildElements(Node parent) {
        List<Element> elements = new ArrayList<Element>();
        NodeList children =parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node n = children.item(i);
            if (n instanceof Element) {
                elements.add((Element)n);
            }
        }
        return elements;
    }

    public static List<Element> getChildElements(Node parent, String name) {
        return getChildElementsByName(parent, name);
    }

    public static Element getChildElement(Node parent, String name) {
        if (parent == null) return null;
        NodeList children =parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node n = children.item(i);
            if (n instanceof Element) {
                if (n.getNodeName().equals(name)) return (Element)n;
            }
        }
        return null;
    }

    public static Element getChildElementByAttribute(Node parent, String elementName, String attributeName, String expectedAttributeValue) {
        if (parent == null) return null;
        NodeList children =parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node n = children.item(i);
            if (n instanceof Element) {
                if (n.getNodeName().equals(elementName)) {
                    NamedNodeMap map = n.getAttributes();
                    Node att = map.getNamedItem(attributeName);
                    if (att != null && att.getNodeValue().equals(expectedAttributeValue)) {
                        return (Element)n;
                    }
                }
            }
        }
        return null;
    }

    public static String[] getChildTextArray(Node parent, String tagName, String childrenName) {
        Element parentElement = getChildElement(parent, tagName);

        if (parentElement == null) {
            return new String[0];
        } else {
            return getChildTexts(parentElement, childrenName);
        }
    }

    public static Collection<Element> getChildElementsOf(Node parentNode, String tagName, String childrenName) {
        Element parentElement = getChildElement(parentNode, tagName);
        if (parentElement == null) {
            return Collections.emptyList();
        }
        return getChildElementsByName(parentElement, childrenName);
    }

    /**
     * Returns an array of the trimmed content of all of the children with the given tag name. The result is always
     * non-null but may be empty.
     * @param parent the XML whose children will be searched.
     * @param childrenName the tag name of the child nodes that will be returned. The match is exact and case-sensitive.
     * @return an array of strings, each of which is the trimmed text content of a children of the given name.
     */
    public static String[] getChildTexts (Node parent, String childrenName) {
        List<Element> children = XmlUtil.getChildElementsByName(parent, childrenName);
        String[] values = new String[children.size()];
        for(int i = 0; i < children.size(); i++) {
            Element child = children.get(i);
            values[i] = (child.getTextContent().trim());
        }
        return values;
    }

    public static Map<String, String> getChildTextMap (Node parent) {
        Map<String, String> values = new HashMap<String, String>();
        NodeList children = parent.getChildNodes();
        for(int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child instanceof Element)
                values.put(child.getNodeName(), child.getTextContent().trim());
        }
        return values;
    }

    /**
     * Returns a property list with keys and values taken from the attributes of the children of the child element
     * with the given tag name. The result is empty if that child is missing.
     *
     * @param parent           the parent containing the child whose children define the properties.
     * @param childrenTagName  the tag name of the child whose children define each property.
     * @return a new Properties instance.
     */
    public static Properties getPropertiesFromChildren(Element parent, String childrenTagName) {
        Properties properties = new Properties();
        Element child = XmlUtil.getChildElement(parent, childrenTagName);
        if(child == null) {
            return properties;
        }
        for (Element e : getChildElementsByName(child, messages[1])) {
            String key = e.getAttribute(messages[2]);
            String value = e.getAttribute(messages[3]);
            properties.setProperty(key, value);
        }
        return properties;
    }

    public static Properties getAttributePropertiesList(Element parent, String childTagName) {
        Properties properties = new Properties();
        for (Element e : getChildElementsByName(parent, childTagName)) {
            String key = e.getAttribute(messages[2]);
            String value = e.getAttribute(messages[3]);
            properties.put(key, value);
        }
        return properties;
    }

    public static Map<String, String> getAttributeMapFromChildren(Element parent, String childTagName) {
        Map<String, String> mapping = new HashMap<String, String>();
        for (Element e : getChildElementsByName(parent, childTagName)) {
            String key = e.getAttribute(messages[2]);
            String value = e.getAttribute(messages[3]);
            mapping.put(key, value);
        }
        return mapping;
    }

    public static String getNestedChildText(Node parent, String tagName, String childTagName) {
        Element child = getChildElement(parent, tagName);
        if (child == null) {
            return null;
        } else {
            return getTrimmedChildText(child, childTagName);
        }
    }

    public static String getTrimmedChildText(Node parent, String tagName) {
        Element child = getChildElement(parent, tagName);
        if (child == null) return null;
        else return child.getTextContent().trim();
    }

    public static String getChildValue(Node parent, String tagName) {
        return getTrimmedChildText(parent, tagName);
    }

    public static Map<String, String> getAttributeMap(Element e) {
        Map<String, String> map = new HashMap<String, String>();
        if (e == null) return map;
        NamedNodeMap atts = e.getAttributes();
        for (int i = 0; i < atts.getLength(); i++) {
            Node n = atts.item(i);
            map.put(n.getNodeName(), n.getNodeValue().trim());
        }
        return map;
    }

    public static String getNodeName(Element e) {
        return e.getNodeName();
    }
    public static String getTrimmedText(Element e) {
        return e.getTextContent().trim();
    }

    /**
     * Gets the contents of a child as an int.
     * @param parent the parent containing the child connecting the value.
     * @param childName the childName of the child containing the value
     * @return a valid int, or -1 if the child or contents are not available.
     */
    public static int getIntValue(Element parent, String childName)  {
        try {
            return Integer.parseInt(getTrimmedChildText(parent, childName));
        } catch (NumberFormatException nfe) {
            return NOT_FOUND;
        }
    }

    
    public static int getIntValueOrDefault(Element parent, String childName, int defaultValue)  {
        try {
            return Integer.parseInt(getTrimmedChildText(parent, childName));
        } catch (NumberFormatException nfe) {
            return defaultValue;
        }
    }
    
    /**
     * Gets the contents of a child as an long.
     * @param parent te parent containing the child connecting the value.
     * @param childName the childName of the child containing the value
     * @return a valid long, or -1 if the child or contents are not available.
     */
    public static long getLongValue(Element parent, String childName) {
        try {
            return Long.parseLong(getTrimmedChildText(parent, childName));
        } catch (NumberFormatException nfe) {
            return NOT_FOUND_LONG;
        }
    }

    public static long getLongValueOrDefault(Element parent, String childName, long defaultValue) {
        try {
            return Long.parseLong(getTrimmedChildText(parent, childName));
        } catch (NumberFormatException nfe) {
            return defaultValue;
        }
    }
    
    public static Document parseFile(File configFile) throws IOException, SAXException, ParserConfigurationException {
        DocumentBuilder db = getDocumentBuilder();
        InputStream is = null;
        try {
            is = new FileInputStream(configFile);
            return db.parse(is);
        } finally {
            if (is != null) is.close();
        }
    }

    public static Document parseStream(InputStream is) throws SAXException, IOException, ParserConfigurationException {
        DocumentBuilder db = getDocumentBuilder();
        return db.parse(is);
    }

    public static Document parseString(String xmlContent) throws SAXException, IOException, ParserConfigurationException {
        String normalizedString = XmlUtil.resolveEntities(xmlContent);
        byte[] utf8Bytes = normalizedString.getBytes(messages[0]);
        ByteArrayInputStream bais = new ByteArrayInputStream(utf8Bytes);
        return parseStream(bais);
    }



    public static Document parseFileOrThrow(String fileName, String desc, AgentLogger LOG) throws XmlParseException {
        try {
            return parseFile(new File(fileName));
        } catch (IOException ioe) {
            LOG.error(messages[8] + desc + ioe.getLocalizedMessage(), ioe);
            throw new XmlParseException(ioe);
        } catch (SAXException e) {
            LOG.error(messages[9] + desc + e.getLocalizedMessage(), e);
            throw new XmlParseException(e);
        } catch (ParserConfigurationException e) {
            LOG.error(messages[9] + desc + messages[7] + e.getLocalizedMessage(), e);
            throw new XmlParseException(e);
        }
    }

    public static Document parseStreamOrThrow(InputStream uploadFileStream, String desc, AgentLogger LOG) throws XmlParseException {
        try {
            return parseStream(uploadFileStream);
        } catch (IOException ioe) {
            LOG.error(messages[8] + desc + ioe.getLocalizedMessage(), ioe);
            throw new XmlParseException(ioe);
        } catch (SAXException e) {
            LOG.error(messages[9] + desc + e.getLocalizedMessage(), e);
            throw new XmlParseException(e);
        } catch (ParserConfigurationException e) {
            LOG.error(messages[9] + desc + messages[7] + e.getLocalizedMessage(), e);
            throw new XmlParseException(e);
        }
    }

    private static String resolveEntities(String unresolved) {
        int position = 0;
        String current = unresolved;

        Matcher entityMatcher = ENTITY_PATTERN.matcher(current);
        for (boolean foundMatch = entityMatcher.find(position); foundMatch; foundMatch = entityMatcher.find(position)) {
            position = entityMatcher.start();
            String entityReplacement = resolveEntityAt(current, position);
            if (entityReplacement != null) {

                // Build the XML document source with the entity replaced
                StringBuilder sb = new StringBuilder();
                sb.append(current.substring(0,  position)).append(entityReplacement);
                if (position < current.length() - 1) {
                    sb.append(current.substring(position + 1));
                    position = position + entityReplacement.length();
                } else {
                    // The replaced character was the last one, nothing left to scan
                    return sb.toString();
                }

                current = sb.toString();
                //after we manipulate the string, re-initialize our managing matcher
                entityMatcher.reset(current);
            } else {

                // No entity replacement needed. Just step past the '&' and wait for next ampersand to find.
                position++;
                if (position >= current.length()) {
                    return current;
                }
            }
        }
        return current;
    }

    private static String resolveEntityAt(String sequence, int contextPosition) {
        //if current character is '&' and next string is not a ENTITY reference then
        //  escape
        String replacement = null;
        char currentChar = sequence.charAt(contextPosition);
        if (currentChar == '&') {
            sequence = sequence.substring(contextPosition);
            boolean found = false;
            for (String entityName : ENTITY_NAMES) {
                if (sequence.startsWith(entityName)) {
                    found = true;
                    break;
                }
            }
            replacement = found ? null : AMPERSAND_ESCAPE;
        }
        return replacement;
    }

    /**
     * Returns true if an only if the character is not a restricted character.
     *
     * @param c the character to test.
     */
    public static boolean isValidXmlChar(int c) {
        return XMLChar.isValid(c);
    } // isValidXmlChar(c):boolean

    static SAXParser newSaxParser() throws ParserConfigurationException, SAXException {
        return createSaxParser();
    }    

    private static char[] toXorChars(String baseStr) {
        char[] result = baseStr.toCharArray();
        if (result.length == 1) {
            result[0] = (char)(result[0] ^ 0x13);
        }
        return result;
    }

    private static String fromXorChars(char[] base) {
        for (int i = 0, icount = base.length; i < icount; i++) {
            base[i] = (char)(((int)base[i]) ^ (int)((i%5 == 0) ? '\u0007' : (i%5 == 1) ? '8' : (i%5 == 2) ? 'Z' : (i%5 == 3) ? 'e' : 0x13));
        }
        return new String(base).intern();
    }
}
