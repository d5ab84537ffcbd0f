/*
 * Checked exception that wraps the cause of a failed configuration read or write.
 */
package com.fenvetra.ee.util;

/**
 * A configuration could not be read or saved; the cause tells why.
 */
public class ConfigException extends Exception
{
    public ConfigException(Throwable cause) {
        super(cause);
    }
}
