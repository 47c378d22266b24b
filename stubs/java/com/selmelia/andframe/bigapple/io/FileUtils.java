// Stand-in for the andframe library (not published): written from its callers in this app.
package com.selmelia.andframe.bigapple.io;

import java.io.File;
import java.io.IOException;

/** Plain file helpers (commons-io does the work). */
public class FileUtils {

    /** Deletes a file, or a directory with everything in it; null or missing paths are ignored. */
    public static void deleteFileOrDirectoryQuietly(String path) {
        if (path != null) {
            org.apache.commons.io.FileUtils.deleteQuietly(new File(path));
        }
    }

    public static byte[] readFileToByteArray(File file) throws IOException {
        return org.apache.commons.io.FileUtils.readFileToByteArray(file);
    }
}
