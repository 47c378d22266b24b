/*
 * Bundles a subject id, name and icon resource id into one immutable value set once by the
 * constructor.
 */
package com.selmelia.wpchat.android.entity.dy;

/**
 * 科目项（科目ID、名称、图标）
 */
public class SubjectItem {

    /** 科目ID **/
    private final String id;

    /** 科目名称 **/
    private final String name;

    /** 图标资源ID **/
    private final int iconResId;

    public SubjectItem(String id, String name, int iconResId) {
        this.id = id;
        this.name = name;
        this.iconResId = iconResId;
    }

}
