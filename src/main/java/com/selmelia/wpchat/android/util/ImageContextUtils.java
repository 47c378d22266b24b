/*
 * Launches the system gallery, the camera, a multi-select album screen or a crop activity for a
 * result. Each method returns right after startActivityForResult, and the caller reads the outcome
 * in onActivityResult using the same request code. Camera photos go to new files under
 * Constants.CAMERA_PATH, created and named by newCameraFile.
 */
package com.selmelia.wpchat.android.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.dazzle.bigappleui.album.AlbumActivity;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.wpchat.android.common.Constants;

import java.io.File;

/**
 * 从相册、相机取图片以及裁剪图片(结果在调用者的onActivityResult中处理)
 */
public abstract class ImageContextUtils {

    /** 拍照图片路径保存在偏好设置里的键 */
    public static final String TAKE_PIC_TEMP_URL = "take.pic.temp.url";

    /**
     * 从相册选一张图片，返回的data.getData()为图片的Uri
     */
    public static void getMediaStoreImage(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 从相册多选图片，选中的图片由AlbumConfig.getSelListAndClear()取得
     * 
     * @param max
     *            最多可选张数，-1不限
     */
    public static void getMediaStoreImageForMulti(Activity activity, int requestCode, int max) {
        // bigappleui的多选相册，选中的图片放在AlbumConfig里
        activity.startActivityForResult(new Intent(activity, AlbumActivity.class), requestCode);
    }

    /**
     * 拍照，照片保存到新文件
     * 
     * @return 照片文件的Uri
     */
    public static Uri getImageFromCamera(Activity activity, int requestCode) {
        File file = newCameraFile();
        // The photo is written to the EXTRA_OUTPUT location, so the caller needs this returned Uri
        // to find it.
        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(intent, requestCode);
        return uri;
    }

    /**
     * 拍照，照片文件路径保存在偏好设置"take.pic.temp.url"中(界面被回收后也能取到)
     */
    public static void getImageFromCamera2(Activity activity, int requestCode) {
        File file = newCameraFile();
        // The path is saved before the camera launches, so onActivityResult can read it back from
        // preferences even if this activity was recreated in the meantime.
        PreferenceModel.instance(activity).putString(TAKE_PIC_TEMP_URL, file.getPath());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 裁剪图片(正方形)，结果保存到outputPath
     */
    public static void getCutImage(Activity activity, Uri uri, int requestCode, String outputPath) {
        // The parent directory is created first so that the crop activity can write to outputPath.
        FileUtils.initParentDir(outputPath);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // An aspect of 1:1 with a 300x300 output gives a square 300-pixel image.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        // With return-data false, the cropped image is written to EXTRA_OUTPUT rather than
        // returned in the result Intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(outputPath)));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, requestCode);
    }

    private static File newCameraFile() {
        File dir = new File(Constants.CAMERA_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Named by the current time in milliseconds, so calls at least a millisecond apart get
        // distinct files.
        return new File(dir, System.currentTimeMillis() + ".jpg");
    }
}
