/*
 * Reads the bytes of one named entry from a zip or jar archive. loadBytes opens the archive and
 * walks its entries until a name equals the resource name exactly, then logs and returns that
 * entry's contents through ResourceLoaderSupport.readBytes. If no entry matches, it returns null.
 * A failure opening or reading the archive is logged with its path and also yields null, and an
 * opened archive is closed before returning.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.util.AgentFlags;

import java.io.File;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

class JarResourceLoader
extends ClassResourceLoader {
    private static final String[] strings = new String[]{JarResourceLoader.fromXorChars(JarResourceLoader.toXorChars("")), JarResourceLoader.fromXorChars(JarResourceLoader.toXorChars("")), JarResourceLoader.fromXorChars(JarResourceLoader.toXorChars("")), JarResourceLoader.fromXorChars(JarResourceLoader.toXorChars(""))};

    JarResourceLoader() {
    }

    @Override
    public byte[] loadBytes(String resourceName, File location) {
        int flag = AgentFlags.controlFlag;
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(location);
            Enumeration<?> enumeration = zipFile.entries();
            do {
                if (!enumeration.hasMoreElements()) break;
                ZipEntry zipEntry = (ZipEntry)enumeration.nextElement();
                // The comparison is exact, so the caller must give the name in the archive's own
                // form, with forward slashes, e.g. "a/b/C.class".
                if (zipEntry.getName().equals(resourceName)) {
                    ResourceLoaderSupport.logger().info(strings[1] + resourceName + strings[0] + location + "");
                    // The return value is computed before the finally block closes the archive, so
                    // the entry is read while its stream is still open.
                    return ResourceLoaderSupport.readBytes(zipFile.getInputStream(zipEntry));
                }
            } while (flag == 0);
            return null;
        }
        catch (Exception exception) {
            // A null location makes the ZipFile constructor throw, which lands here; the check
            // stops the error path from dereferencing null.
            String path = location == null ? strings[3] : location.getAbsolutePath();
            ResourceLoaderSupport.logger().error(strings[2] + path, exception);
            return null;
        }
        finally {
            try {
                if (zipFile != null) {
                    zipFile.close();
                }
            }
            catch (Exception exception) {}
        }
    }

    private static char[] toXorChars(String string) {
        return string.toCharArray();
    }

    // Decodes an XOR-obfuscated string constant.
    private static String fromXorChars(char[] cArray) {
        int n = 0;
        int n2 = cArray.length;
        while (n < n2) {
            cArray[n] = (char)(cArray[n] ^ "kM\t\r1".charAt(n % 5));
            ++n;
        }
        return new String(cArray).intern();
    }
}
