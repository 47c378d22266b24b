// Stand-in for the andframe library (not published): written from its callers in this app.
package com.selmelia.andframe.bigapple.io;

import java.io.File;
import java.io.IOException;

/** Plain file helpers. */
public class FileUtils {

    /** Deletes a file, or a directory with everything in it; null or missing paths are ignored. */
    public static void deleteFileOrDirectoryQuietly(String path) {
        if (path != null) {
            delete(new File(path));
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    public static byte[] readFileToByteArray(File file) throws IOException {
        return java.nio.file.Files.readAllBytes(file.toPath());
    }
}
