/*
 * Checks that JarResourceLoader.openResource returns null for an entry the jar lacks, reads an
 * entry it has, and leaves no file handle open on the jar once the returned stream is closed.
 * isOpen relies on a Linux-style /proc file system.
 */
package com.fenvetra.ee.agent.util;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

class JarResourceLoaderTest
{
    /** whether a file handle of this process is open on the file */
    private static boolean isOpen(File file) throws Exception
    {
        for (File fd : new File("/proc/self/fd").listFiles())
        {
            // Canonical files resolve each descriptor link to the file it has open, and the jar
            // path is resolved too, so a symlinked temporary directory still compares equal.
            if (fd.getCanonicalFile().equals(file.getCanonicalFile()))
            {
                return true;
            }
        }
        return false;
    }

    @Test
    void readsTheResourceAndClosesTheJarAfterEachLookup(@TempDir File dir) throws Exception
    {
        File jar = new File(dir, "r.jar");
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar.toPath())))
        {
            out.putNextEntry(new ZipEntry("a.txt"));
            out.write('a');
        }
        List<URL> urls = Collections.singletonList(jar.toURI().toURL());

        assertNull(JarResourceLoader.openResource("b.txt", urls, null));
        try (InputStream in = JarResourceLoader.openResource("a.txt", urls, null))
        {
            assertEquals('a', in.read());
        }
        assertFalse(isOpen(jar));
    }
}
