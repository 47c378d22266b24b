/*
 * Maps a chat item id to local image and voice file paths and to remote upload paths, and reads,
 * writes and deletes the local files. Each local path is built from Constants.IMAGE_PATH or
 * Constants.VOICE_PATH plus the id, so one id always resolves to the same files. Reads and writes
 * go through private helpers that log failures and swallow them. Callers therefore get null or
 * nothing rather than an exception.
 */
package com.selmelia.wpchat.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.selmelia.wpchat.android.R;
import com.selmelia.wpchat.android.common.Constants;

import java.io.File;
import java.io.IOException;

/**
 * 聊天图片、语音等本地文件。
 * 图片：Constants.IMAGE_PATH + id + ".jpg"，小图：id + "_small.jpg"；语音：Constants.VOICE_PATH + id + ".amr"
 */
public abstract class FileUtils {

    /**
     * Chat images, small images and voice share this one remote folder and differ only by suffix.
     */
    private static final String UPYUN_CHAT_PATH = "/upload/chat/";

    private static final String UPYUN_DAYI_PATH = "/upload/dayi/";

    private static final String UPYUN_QUESTION_PATH = "/upload/question/";

    /************************************ 图片 ***********************************/

    /**
     * 大图文件名
     */
    public static String getDrawableFileName(String id) {
        return Constants.IMAGE_PATH + id + ".jpg";
    }

    /**
     * 小图文件名
     */
    public static String getSmallDrawableFileName(String id) {
        // Appends the suffix to the id, so id "42" gives IMAGE_PATH + "42_small.jpg".
        return getDrawableFileName(id + "_small");
    }

    /**
     * 有小图时返回小图文件名，否则返回大图文件名
     */
    public static String getChatSmallOrBigPicPath(String id) {
        // Prefers the small image, the reverse of getDrawable, which prefers the large one.
        String small = getSmallDrawableFileName(id);
        if (new File(small).exists()) {
            return small;
        }
        return getDrawableFileName(id);
    }

    /**
     * 大图是否存在
     */
    public static boolean isDrawableExists(String id) {
        return new File(getDrawableFileName(id)).exists();
    }

    /**
     * 取图片，大图不存在时取小图，都没有返回null
     */
    public static Drawable getDrawable(String id) {
        String fileName = getDrawableFileName(id);
        // Falls back to the small file when the large one is missing, and returns null only when
        // neither file exists.
        if (!new File(fileName).exists()) {
            fileName = getSmallDrawableFileName(id);
            if (!new File(fileName).exists()) {
                return null;
            }
        }
        return Drawable.createFromPath(fileName);
    }

    /**
     * 大图的内容，读不到返回null
     */
    public static byte[] getDrawableBytes(String id) {
        return readBytes(getDrawableFileName(id));
    }

    /**
     * 删除大图和小图
     */
    public static void deleteDrawable(String id) {
        // The results of delete are not checked, so a missing file is not treated as an error.
        new File(getDrawableFileName(id)).delete();
        new File(getSmallDrawableFileName(id)).delete();
    }

    /**
     * 保存小图
     */
    public static void saveDrawableSmall(String id, byte[] bs) {
        // Write errors are logged inside writeBytes and are not reported to the caller.
        writeBytes(getSmallDrawableFileName(id), bs);
    }

    /************************************ 语音 ***********************************/

    /**
     * 语音文件名
     */
    public static String getVoiceFileName(String id) {
        return Constants.VOICE_PATH + id + ".amr";
    }

    /**
     * 语音的内容，读不到返回null
     */
    public static byte[] getVoiceBytes(String id) {
        return readBytes(getVoiceFileName(id));
    }

    public static void deleteVoice(String id) {
        new File(getVoiceFileName(id)).delete();
    }

    public static void saveVoice(String id, byte[] bs) {
        // Any existing voice file for the id is replaced by the new bytes.
        writeBytes(getVoiceFileName(id), bs);
    }

    /************************************ 又拍云路径 ***********************************/

    public static String getChatImageUpyunPath(String id) {
        return UPYUN_CHAT_PATH + id + ".jpg";
    }

    public static String getChatSmallImageUpyunPath(String id) {
        return UPYUN_CHAT_PATH + id + "_small.jpg";
    }

    public static String getChatVoiceUpyunPath(String id) {
        return UPYUN_CHAT_PATH + id + ".amr";
    }

    public static String getDayiImageUpyunPath(String id) {
        return UPYUN_DAYI_PATH + id + ".jpg";
    }

    public static String getDayiSmallImageUpyunPath(String id) {
        return UPYUN_DAYI_PATH + id + "_small.jpg";
    }

    public static String getDayiVoiceUpyunPath(String id) {
        return UPYUN_DAYI_PATH + id + ".amr";
    }

    /**
     * Question images sit in a per-account folder: accountId "7" with id "a" gives
     * /upload/question/7/a.jpg.
     */
    public static String getQuestionImageUpyunPath(String accountId, String id) {
        return UPYUN_QUESTION_PATH + accountId + "/" + id + ".jpg";
    }

    public static String getQuestionSmallImageUpyunPath(String accountId, String id) {
        return UPYUN_QUESTION_PATH + accountId + "/" + id + "_small.jpg";
    }

    /************************************ 通用 ***********************************/

    /**
     * 复制文件(会建好目标的上级目录)
     */
    public static void copyFile(File src, File dest) throws IOException {
        // Delegates to commons-io, which creates missing parent directories of dest and throws
        // IOException on failure.
        org.apache.commons.io.FileUtils.copyFile(src, dest);
    }

    /**
     * 建好path的上级目录
     */
    public static void initParentDir(String path) {
        // getParentFile returns null for a bare file name, and then no directory is created.
        File parent = new File(path).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }

    /**
     * 建目录
     */
    public static void createDir(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * 生成分享用的图标到SD卡：Constants.UPDATE_APK_PATH + "logo.jpg"(已有则不再生成)
     */
    public static void downloadLogo(Context context) {
        // Existence is the only check, so a logo saved earlier is never regenerated, even if the
        // resource changes.
        File file = new File(Constants.UPDATE_APK_PATH + "logo.jpg");
        if (file.exists()) {
            return;
        }
        try {
            // Decodes the bundled logo resource and saves it at its own width and height; any
            // failure is only logged.
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
            if (bitmap != null) {
                BitmapUtils.saveBitmap2FileName(bitmap, file.getPath(), bitmap.getWidth(), bitmap.getHeight());
            }
        } catch (Exception e) {
            LogUtils.error(e);
        }
    }

    private static byte[] readBytes(String fileName) {
        try {
            // commons-io throws on a missing or unreadable file; this helper turns that into null.
            return org.apache.commons.io.FileUtils.readFileToByteArray(new File(fileName));
        } catch (Exception e) {
            LogUtils.error(e);
            return null;
        }
    }

    private static void writeBytes(String fileName, byte[] bs) {
        try {
            // commons-io creates missing parent directories before writing.
            org.apache.commons.io.FileUtils.writeByteArrayToFile(new File(fileName), bs);
        } catch (Exception e) {
            LogUtils.error(e);
        }
    }
}
