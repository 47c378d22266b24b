/*
 * Defines the app's working paths, all built from a wpchat folder on external storage when the
 * class loads, plus a time limit in seconds. A subset of the directories is created on first use
 * of the class.
 */
package com.selmelia.wpchat.android.common;

import android.os.Environment;

import java.io.File;

/**
 * SD卡上的工作路径等常量。以"/"结尾的是目录，其余是文件。
 */
public abstract class Constants {

    /** 应用在SD卡上的根目录 */
    public static final String BASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/wpchat/";

    /** 升级安装包(wpchat-android.apk)和分享用图标(logo.jpg)的目录 */
    public static final String UPDATE_APK_PATH = BASE_PATH + "update/";

    /** 语音文件目录，文件名为 id + ".amr" */
    public static final String VOICE_PATH = BASE_PATH + "voice/";

    /** 聊天图片目录，文件名为 id + ".jpg"，小图为 id + "_small.jpg" */
    public static final String IMAGE_PATH = BASE_PATH + "image/";

    /** 拍照图片目录 */
    public static final String CAMERA_PATH = BASE_PATH + "camera/";

    /** 头像目录 */
    public static final String PROFILE_PATH = BASE_PATH + "profile/";

    /** 问题图片目录，每个问题一个子目录 */
    public static final String QUESTION_PIC_PATH = BASE_PATH + "question/";

    /** 提问时选中的图片目录，文件名为提问类型或机构id + ".jpg" */
    public static final String ASK_QUESTION_IMAGE_PATH = BASE_PATH + "ask/";

    /** 用户保存图片的目录 */
    public static final String DOWNLOAD_IMAGE_PATH = BASE_PATH + "download/";

    /** 涂鸦编辑的输出文件 */
    public static final String EDIT_PIC = BASE_PATH + "edit/edit_pic.jpg";

    /** 涂鸦编辑的输入文件 */
    public static final String EDIT_PIC_TEMP = BASE_PATH + "edit/edit_pic_temp.jpg";

    /** 相册选取图片的临时文件 */
    public static final String IMAGE_PATH_TEMP_ALBUMPIC = BASE_PATH + "temp/album_pic.jpg";

    /** 又拍云上传策略的有效时长(秒) */
    public static final long UPYUN_EXPIRATION = 600L;

    static {
        // 录音等直接往这些目录里写文件，先建好
        String[] dirs = { UPDATE_APK_PATH, VOICE_PATH, IMAGE_PATH, CAMERA_PATH, PROFILE_PATH, ASK_QUESTION_IMAGE_PATH };
        // QUESTION_PIC_PATH, DOWNLOAD_IMAGE_PATH and the edit and temp folders are not in this
        // list, so they are not created here.
        for (String dir : dirs) {
            // mkdirs also creates missing parent folders. It returns false, which is ignored here,
            // when the folder already exists or cannot be made.
            new File(dir).mkdirs();
        }
    }
}
