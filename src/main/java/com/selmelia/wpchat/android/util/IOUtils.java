/*
 * Saves an InputStream to a file path by delegating to commons-io copyInputStreamToFile.
 */
package com.selmelia.wpchat.android.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public abstract class IOUtils {

    /**
     * 把输入流写入文件(会建好上级目录，写完关闭输入流)
     */
    public static void inputStreamToFile(InputStream in, String path) throws IOException {
        org.apache.commons.io.FileUtils.copyInputStreamToFile(in, new File(path));
    }
}
