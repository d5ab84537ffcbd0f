package com.fenvetra.ee.agent.appagent.services.bciengine;

import java.io.File;
import java.io.FileInputStream;

class DirectoryResourceLoader
extends ClassResourceLoader {
    private static final String[] strings = new String[]{DirectoryResourceLoader.fromXorChars(DirectoryResourceLoader.toXorChars("")), DirectoryResourceLoader.fromXorChars(DirectoryResourceLoader.toXorChars("")), DirectoryResourceLoader.fromXorChars(DirectoryResourceLoader.toXorChars(""))};

    DirectoryResourceLoader() {
    }

    @Override
    public byte[] loadBytes(String resourceName, File location) {
        if (location == null) {
            return null;
        }
        File resourceFile = new File(location.getAbsolutePath() + File.separator + resourceName);
        if (resourceFile.exists()) {
            try {
                ResourceLoaderSupport.logger().info(strings[2] + resourceName + strings[1] + location + "");
                return ResourceLoaderSupport.readBytes(new FileInputStream(resourceFile));
            }
            catch (Exception exception) {
                ResourceLoaderSupport.logger().error(strings[0] + location.getAbsolutePath(), exception);
                return null;
            }
        }
        return null;
    }

    private static char[] toXorChars(String string) {
        return string.toCharArray();
    }

    // Decodes an XOR-obfuscated string constant.
    private static String fromXorChars(char[] cArray) {
        int n = 0;
        int n2 = cArray.length;
        while (n < n2) {
            cArray[n] = (char)(cArray[n] ^ "M\u0006P%b".charAt(n % 5));
            ++n;
        }
        return new String(cArray).intern();
    }
}
