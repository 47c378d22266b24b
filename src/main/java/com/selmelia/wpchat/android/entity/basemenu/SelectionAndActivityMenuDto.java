/*
 * Row data for a friend entry that has a check box and also opens a screen. The account, name,
 * target screen and Bundle are fixed by the constructor. The checked flag is the only mutable
 * state and starts false.
 */
package com.selmelia.wpchat.android.entity.basemenu;

import android.os.Bundle;

import com.selmelia.wpchat.android.entity.Account;

/**
 * 既带选择框、点击又能打开界面的好友行
 */
public class SelectionAndActivityMenuDto extends BaseMenuDto {

    /** 该行的好友 **/
    private final Account account;

    /** 显示名称 **/
    private final String name;

    /** 点击打开的界面 **/
    private final Class<?> activityClass;

    /** 打开界面时带的参数，可为 null **/
    private final Bundle bundle;

    /** 是否选中 **/
    private boolean checked;

    public SelectionAndActivityMenuDto(Account account, String name, Class<?> activityClass, Bundle bundle) {
        this.account = account;
        this.name = name;
        this.activityClass = activityClass;
        // account and name are passed separately, so the name shown does not have to come from the
        // account.
        this.bundle = bundle;
    }

    public Account getAccount() {
        return account;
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

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

}
