/*
 * Opens a class file as a resource of one fixed loader, and turns any runtime failure of the
 * lookup into null with a debug log line.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import org.apache.log4j.Logger;

import java.io.InputStream;

/**
 * Opens the class files of one class loader.
 */
public class ClassFileReader
{
    private final ClassLoader loader;
    private final Logger logger;

    public ClassFileReader(ClassLoader loader, Logger logger)
    {
        this.loader = loader;
        this.logger = logger;
    }

    /**
     * @param internalName the class name, slash delimited
     * @return the class file, null if the loader has none
     */
    public InputStream openClassFile(String internalName)
    {
        // The resource name adds .class, so com/example/Shop opens com/example/Shop.class; the
        // caller owns the stream and must close it.
        try
        {
            return loader.getResourceAsStream(internalName + ".class");
        }
        catch (RuntimeException e)
        {
            if (logger.isDebugEnabled())
            {
                logger.debug(internalName, e);
            }
            return null;
        }
    }
}
