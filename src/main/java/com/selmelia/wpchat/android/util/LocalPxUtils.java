package com.selmelia.wpchat.android.util;

/**
 * 屏幕尺寸，启动时(Main)设置
 */
public abstract class LocalPxUtils {

    /** 屏幕宽(像素) */
    public static int width;

    /** 屏幕高(像素) */
    public static int height;

    /** 屏幕密度(dpi) */
    public static int destinyDpi;

    /** 屏幕密度(density) */
    public static float destiny;
}
