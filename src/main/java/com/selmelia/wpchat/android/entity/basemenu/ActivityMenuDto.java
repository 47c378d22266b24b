/*
 * Immutable row data for a contact entry that opens a screen. All four values are fixed by the
 * constructor and are only read afterwards.
 */
package com.selmelia.wpchat.android.entity.basemenu;

import android.os.Bundle;

/**
 * 点击后打开指定界面的行（好友）<br/>
 * bundle 作为 Intent 的 extras 传入。
 */
public class ActivityMenuDto extends BaseMenuDto {

    /** 显示名称 **/
    private final String name;

    /** 点击打开的界面 **/
    private final Class<?> activityClass;

    /** 打开界面时带的参数，可为 null **/
    private final Bundle bundle;

    /** 该行对应的账号ID **/
    private final String accountId;

    public ActivityMenuDto(String name, Class<?> activityClass, Bundle bundle, String accountId) {
        this.name = name;
        this.activityClass = activityClass;
        // The Bundle is stored by reference, not copied, so later changes made by the caller still
        // show through getBundle.
        this.bundle = bundle;
        this.accountId = accountId;
    }

    public String getName() {
        return name;
    }

    public Class<?> getActivityClass() {
        return activityClass;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public String getAccountId() {
        return accountId;
    }

}
