/*
 * Per-thread SAXParser holder: ThreadLocal calls initialValue once per thread on its first get, so
 * threads never share a parser.
 */
package com.fenvetra.ee.util;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import org.xml.sax.SAXException;

import com.fenvetra.ee.util.logging.AgentLogger;

/**
 * Gives each thread its own {@link SAXParser}. When none can be made, the thread's value is
 * null and {@link XmlUtil#getSaxParser()} makes one per call.
 */
class SaxParserInitializer extends ThreadLocal<SAXParser>
{
    private final AgentLogger logger;

    SaxParserInitializer(AgentLogger logger) {
        this.logger = logger;
    }

    @Override
    protected SAXParser initialValue() {
        try {
            return XmlUtil.newSaxParser();
        } catch (ParserConfigurationException | SAXException e) {
            logger.error(e.getLocalizedMessage(), e);
            return null;
        }
    }
}
