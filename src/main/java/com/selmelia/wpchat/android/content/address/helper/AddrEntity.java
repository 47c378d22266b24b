package com.selmelia.wpchat.android.content.address.helper;

/**
 * 通讯录中的一个联系人(一个号码一条)
 */
public class AddrEntity {

    private String name;

    private String phone;

    public AddrEntity() {
    }

    public AddrEntity(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
