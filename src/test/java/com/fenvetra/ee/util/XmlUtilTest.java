/*
 * Exercises the DOM helpers of XmlUtil: parsing from a file and from a stream, reading child
 * elements with their trimmed text and attributes, and reading integers with a default. It also
 * covers the per-thread document builder, failed parses being wrapped in XmlParseException and
 * logged, and the check for valid XML characters. All parsing tests share one sample with two rule
 * elements and an unrelated sibling.
 */
package com.fenvetra.ee.util;

import com.fenvetra.ee.util.logging.AgentLoggerImpl;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class XmlUtilTest
{
    /**
     * The spaces around r1 and first, the other element between the rules and the non-numeric size
     * of the second rule exercise trimming, filtering by name and the integer default.
     */
    private static final String RULES =
        "<rules>\n"
        + "  <rule id=\" r1 \"><name> first </name><size>12</size></rule>\n"
        + "  <other/>\n"
        + "  <rule id=\"r2\"><name>second</name><size>big</size></rule>\n"
        + "</rules>";

    @Test
    void parsesAFileAndReadsChildElementsTextAndAttributes(@TempDir File dir) throws Exception
    {
        File file = new File(dir, "rules.xml");
        Files.write(file.toPath(), RULES.getBytes(StandardCharsets.UTF_8));

        Element root = XmlUtil.parseFile(file).getDocumentElement();
        List<Element> rules = XmlUtil.getChildElements(root, "rule");
        assertEquals(2, rules.size());
        // Without a name every child element counts, other included. The whitespace text between
        // elements is not counted.
        assertEquals(3, XmlUtil.getChildElements(root).size());
        assertEquals("first", XmlUtil.getChildValue(rules.get(0), "name"));
        assertNull(XmlUtil.getChildValue(rules.get(0), "missing"));
        // A null parent gives null instead of throwing.
        assertNull(XmlUtil.getChildValue(null, "name"));
        assertEquals("r1", XmlUtil.getAttributeMap(rules.get(0)).get("id"));
        assertEquals(12, XmlUtil.getIntValueOrDefault(rules.get(0), "size", -5));
        // big does not parse as an integer, so the default -5 comes back.
        assertEquals(-5, XmlUtil.getIntValueOrDefault(rules.get(1), "size", -5));
    }

    @Test
    void parsesAStreamWithAPerThreadBuilder() throws Exception
    {
        // The holder is set up before the builder is first asked for. The same thread is expected
        // to get the same builder instance each time.
        XmlUtil.initDocumentBuilderHolder(new AgentLoggerImpl("test"));
        assertSame(XmlUtil.getDocumentBuilder(), XmlUtil.getDocumentBuilder());

        Document doc = XmlUtil.parseStream(new ByteArrayInputStream(RULES.getBytes(StandardCharsets.UTF_8)));
        assertEquals("first", XmlUtil.getNestedChildText(doc.getDocumentElement(), "rule", "name"));
        assertTrue(XmlUtil.getSaxParser() != null);
    }

    @Test
    void malformedXmlIsLoggedAndWrapped(@TempDir File dir) throws Exception
    {
        File file = new File(dir, "broken.xml");
        Files.write(file.toPath(), "<rules><rule></rules>".getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AgentLoggerImpl log = new AgentLoggerImpl("test", new PrintStream(out, true));

        XmlParseException e = assertThrows(XmlParseException.class,
            () -> XmlUtil.parseFileOrThrow(file.getPath(), "rules", log));
        assertTrue(e.getCause() instanceof org.xml.sax.SAXException);
        assertThrows(XmlParseException.class,
            () -> XmlUtil.parseFileOrThrow(new File(dir, "none.xml").getPath(), "rules", log));
        // At least one of the two failures must have written to the logger's stream.
        assertFalse(out.toString().isEmpty());
    }

    @Test
    void tellsValidXmlCharacters()
    {
        assertTrue(XmlUtil.isValidXmlChar('a'));
        assertTrue(XmlUtil.isValidXmlChar('\t'));
        // A code point above the 16-bit range is valid too, which is why the check takes an int
        // rather than a char.
        assertTrue(XmlUtil.isValidXmlChar(0x1F600));
        // A control character other than tab, the non-character FFFE and a lone surrogate code
        // unit all lie outside the characters that XML 1.0 allows.
        assertFalse(XmlUtil.isValidXmlChar(0x01));
        assertFalse(XmlUtil.isValidXmlChar(0xFFFE));
        assertFalse(XmlUtil.isValidXmlChar(0xD800));
    }
}
