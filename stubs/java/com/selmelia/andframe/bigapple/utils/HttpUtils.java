// Stand-in for the andframe library (not published): written from its callers in this app.
package com.selmelia.andframe.bigapple.utils;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.apache.commons.io.FileUtils;

/** Blocking HTTP helpers (call off the UI thread). */
public class HttpUtils {

    /** GETs url into dest (parent directories made); a failed download leaves no file behind. */
    public static void downloadURLToFile(String url, File dest) throws IOException {
        try {
            FileUtils.copyURLToFile(new URL(url), dest, 10000, 60000);
        } catch (IOException e) {
            dest.delete();
            throw e;
        }
    }
}
