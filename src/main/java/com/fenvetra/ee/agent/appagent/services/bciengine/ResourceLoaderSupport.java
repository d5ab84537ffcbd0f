/*
 * Gives the class resource loaders a shared logger and a reader that drains a stream completely.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import org.apache.log4j.Logger;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shared helpers of the class resource loaders.
 */
final class ResourceLoaderSupport
{
    /**
     * Named after ClassResourceLoader, so all resource loaders log under that one category.
     */
    private static final Logger logger = Logger.getLogger(ClassResourceLoader.class);

    private ResourceLoaderSupport()
    {
    }

    static Logger logger()
    {
        return logger;
    }

    /**
     * Reads the stream to its end and closes it.
     */
    static byte[] readBytes(InputStream in) throws IOException
    {
        // The stream is closed even when reading fails, and the whole content is held in memory.
        try (InputStream stream = in)
        {
            return stream.readAllBytes();
        }
    }
}
