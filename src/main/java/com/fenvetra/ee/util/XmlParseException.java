/*
 * Checked exception that wraps the cause of a failed XML read or parse.
 */
package com.fenvetra.ee.util;

/**
 * An XML document could not be read or parsed; the cause tells why.
 */
public class XmlParseException extends Exception
{
    public XmlParseException(Throwable cause) {
        super(cause);
    }
}
