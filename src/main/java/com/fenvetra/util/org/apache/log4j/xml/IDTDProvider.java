/*
 * A single-method interface: an implementation only has to hand out an InputStream over the DTD's
 * content.
 */
package com.fenvetra.util.org.apache.log4j.xml;

import java.io.InputStream;

/**
 * Supplies the DTD that log4j's XML configuration is checked against.
 */
public interface IDTDProvider
{
    InputStream getDTDInputStream();
}
