/*
 * Maps client platforms to the numeric codes 1, 4 and 5 and to display labels, and uses WEB as the
 * fallback when decoding.
 */
package com.selmelia.wpchat.android.enums;

/**
 * 平台枚举
 */
public enum PlatFormEnum {

    /** 网页 1 */
    WEB(1),
    /** 安卓 4 */
    ANDROID(4),
    /** IOS 5 */
    IOS(5);

    private int type;

    private PlatFormEnum(int type) {
        this.type = type;
    }

    /**
     * Any code other than 4 or 5 yields WEB; for example, valueOf(2) and valueOf(0) both give WEB,
     * so the result is never null.
     */
    public static PlatFormEnum valueOf(int value) {
        PlatFormEnum type;
        switch (value) {
            case 1:
                type = WEB;
                break;
            case 4:
                type = ANDROID;
                break;
            case 5:
                type = IOS;
                break;
            default:
                type = WEB;
                break;
        }
        return type;
    }

    public String getDescription() {
        String desc;
        switch (this) {
            case WEB:
                desc = "网页";
                break;
            case ANDROID:
                desc = "安卓";
                break;
            case IOS:
                desc = "IOS";
                break;
            default:
                desc = "网页";
                break;
        }
        return desc;
    }

    public String toString() {
        return this.getDescription();
    }

    /**
     * Overloads rather than overrides equals(Object) and compares numeric codes; a null argument
     * gives false.
     */
    public boolean equals(PlatFormEnum type) {
        return type != null && this.type == type.getValue();
    }

    /**
     * Lets a raw stored code be compared without decoding it; for example, ANDROID.equals(4) is
     * true.
     */
    public boolean equals(int value) {
        return this.type == value;
    }

    public int getValue() {
        return this.type;
    }

}
