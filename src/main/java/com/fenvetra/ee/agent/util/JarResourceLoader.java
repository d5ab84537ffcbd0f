/*
 * Searches the given jar URLs in order for a named entry and returns the first hit as an in-memory
 * stream; null means no jar had it or the list was empty. An error on one jar is logged when a
 * logger is given, and the search moves on to the next jar.
 */
package com.fenvetra.ee.agent.util;

import org.apache.log4j.Logger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

/**
 * Simple resource loader, which reads resources directly through the jar file's API.
 */
public abstract class JarResourceLoader
{
    private static final String logFormat;

    public static InputStream openResource(final String resource, final List<URL> urls, final Logger log)
    {
        InputStream in = null;
        for (final URL url : urls)
        {
            in = openFromJar(url, resource, log);
            if (in != null)
            {
                break;
            }
        }
        return in;
    }

    private static InputStream openFromJar(final URL url, final String resource, final Logger log)
    {
        InputStream in = null;
        // The entry is read fully into a byte array because try-with-resources closes the jar
        // before the caller reads the stream.
        try (final JarFile archive = new JarFile(new File(url.getFile())))
        {
            final ZipEntry resourceEntry = archive.getEntry(resource);
            if(resourceEntry != null)
            {
                in = new ByteArrayInputStream(archive.getInputStream(resourceEntry).readAllBytes());
            }
        }
        catch (final Exception e)
        {
            if (log != null)
            {
                log.error(String.format(logFormat, e, resource, url), e);
            }
        }
        return in;
    }

    static
    {
        logFormat = "".intern();
    }
}
