/*
 * Pairs a located class file stream with the loader that found it, so metadata read from the
 * stream can record that loader.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.asm501;

import java.io.IOException;
import java.io.InputStream;

/**
 * A class file and the loader it was found with (null for the bootstrap resources).
 */
class ClassFileSource
{
    final ClassLoader loader;
    private final InputStream stream;

    ClassFileSource(ClassLoader loader, InputStream stream)
    {
        this.loader = loader;
        this.stream = stream;
    }

    /**
     * Reads the class file and closes it.
     */
    byte[] readBytes() throws IOException
    {
        try
        {
            // Call readBytes at most once: the stream is always closed afterwards, even when the
            // read throws.
            return stream.readAllBytes();
        }
        finally
        {
            stream.close();
        }
    }
}
