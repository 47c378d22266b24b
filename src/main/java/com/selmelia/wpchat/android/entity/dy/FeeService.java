/*
 * Describes one paid package of an agency with plain fields and accessors and no logic. It does
 * not override equals or hashCode, so two packages compare equal only when they are the same
 * object, unlike Agency, which compares by id.
 */
package com.selmelia.wpchat.android.entity.dy;

import java.io.Serializable;

/**
 * 机构的收费服务（套餐）<br/>
 * 随 Agency 一起传递（Serializable）。
 */
public class FeeService implements Serializable {

    private static final long serialVersionUID = 8203116940187451215L;

    /** 套餐ID **/
    private String id;

    /** 套餐名称 **/
    private String name;

    /** 价格（单位：分） **/
    private int price;

    /** 说明 **/
    private String description;

    /** 创建时间 **/
    private String creationTime;

    /** 可答疑次数 **/
    private int qaNumber;

    /** 剩余答疑次数 **/
    private int restQaNum;

    /** 有效月数 **/
    private int qaMonth;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        // The price is a whole number of cents held in an int, so 9900 means 99.00.
        this.price = price;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCreationTime(String creationTime) {
        this.creationTime = creationTime;
    }

    public void setQaNumber(int qaNumber) {
        this.qaNumber = qaNumber;
    }

    public void setRestQaNum(int restQaNum) {
        // restQaNum is set independently of qaNumber; nothing here keeps it at or below the total.
        this.restQaNum = restQaNum;
    }

    public int getQaMonth() {
        return qaMonth;
    }

    public void setQaMonth(int qaMonth) {
        this.qaMonth = qaMonth;
    }

}
