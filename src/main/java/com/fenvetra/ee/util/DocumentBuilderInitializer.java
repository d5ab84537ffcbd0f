/*
 * Per-thread DocumentBuilder holder: ThreadLocal calls initialValue once per thread on its first
 * get, so each thread parses with its own builder.
 */
package com.fenvetra.ee.util;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import com.fenvetra.ee.util.logging.AgentLogger;

/**
 * Gives each thread its own {@link DocumentBuilder}. When none can be made, the thread's value is
 * null and {@link XmlUtil#getDocumentBuilder()} makes one per call.
 */
class DocumentBuilderInitializer extends ThreadLocal<DocumentBuilder>
{
    private final AgentLogger logger;

    DocumentBuilderInitializer(AgentLogger logger) {
        this.logger = logger;
    }

    @Override
    protected DocumentBuilder initialValue() {
        try {
            return XmlUtil.createDocumentBuilder();
        } catch (ParserConfigurationException e) {
            logger.error(e.getLocalizedMessage(), e);
            return null;
        }
    }
}
