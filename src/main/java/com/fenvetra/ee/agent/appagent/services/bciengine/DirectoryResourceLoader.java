package com.fenvetra.ee.agent.appagent.services.bciengine;

import java.io.File;
import java.io.FileInputStream;

class DirectoryResourceLoader
extends ClassResourceLoader {
    private static final String[] strings = new String[]{DirectoryResourceLoader.fromXorChars(DirectoryResourceLoader.toXorChars("")), DirectoryResourceLoader.fromXorChars(DirectoryResourceLoader.toXorChars("")), DirectoryResourceLoader.fromXorChars(DirectoryResourceLoader.toXorChars(""))};

    DirectoryResourceLoader() {
    }

    @Override
    public byte[] loadBytes(String string, File file) {
        if (file == null) {
            return null;
        }
        File file2 = new File(file.getAbsolutePath() + File.separator + string);
        if (file2.exists()) {
            try {
                ResourceLoaderSupport.logger().info(strings[2] + string + strings[1] + file + "");
                return ResourceLoaderSupport.readBytes(new FileInputStream(file2));
            }
            catch (Exception exception) {
                ResourceLoaderSupport.logger().error(strings[0] + file.getAbsolutePath(), exception);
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
