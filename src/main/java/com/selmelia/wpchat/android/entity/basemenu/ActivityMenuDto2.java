/*
 * Row data for a fixed function row at the top of the contact list. Four values are set once in
 * the constructor and two can change later. num holds the unread count and starts at 0. callback
 * stays null until setCallback is called, so readers have to check it.
 */
package com.selmelia.wpchat.android.entity.basemenu;

import android.os.Bundle;

import com.selmelia.wpchat.android.interfaces.Callback;

/**
 * 通讯录顶部的功能行（不是好友）<br/>
 * type：1 我的新朋友（带未读数），2 本地通讯录。点击时先执行 callback，再打开界面。
 */
public class ActivityMenuDto2 extends BaseMenuDto {

    /** 显示名称 **/
    private final String name;

    /** 点击打开的界面 **/
    private final Class<?> activityClass;

    /** 打开界面时带的参数，可为 null **/
    private final Bundle bundle;

    /** 行类型 **/
    private final int type;

    /** 未读数 **/
    private int num;

    /** 点击时的回调，可为 null **/
    private Callback callback;

    public ActivityMenuDto2(String name, Class<?> activityClass, Bundle bundle, int type) {
        this.name = name;
        this.activityClass = activityClass;
        this.bundle = bundle;
        this.type = type;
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

    public int getType() {
        return type;
    }

    public int getNum() {
        return num;
    }

    /**
     * No check is made, so a negative count is stored as given.
     */
    public void setNum(int num) {
        this.num = num;
    }

    public Callback getCallback() {
        return callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

}
