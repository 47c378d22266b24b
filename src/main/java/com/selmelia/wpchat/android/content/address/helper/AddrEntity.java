/*
 * A name and phone pair for one contact number, with no setters, built by the contacts reader and
 * the stored copy.
 */
package com.selmelia.wpchat.android.content.address.helper;

/**
 * 通讯录中的一个联系人(一个号码一条)
 */
public class AddrEntity {

    private String name;

    private String phone;

    public AddrEntity(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }
}
