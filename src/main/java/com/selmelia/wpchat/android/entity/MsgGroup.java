/*
 * Represents one chat group as a database row, with string constants that name its three columns.
 * toContentValues turns an instance into insert or update values keyed by those names, and
 * getAllColumns returns the matching projection.
 */
package com.selmelia.wpchat.android.entity;

import android.content.ContentValues;

import java.io.Serializable;

/**
 * 群组<br/>
 * 对应 msg_group 表。
 */
public class MsgGroup implements Serializable {

    private static final long serialVersionUID = 6043519180370741268L;

    /** 群组ID **/
    public static final String ID = "id";
    /** 群组名称 **/
    public static final String NAME = "name";
    /** 群成员标识（成员变化时改变） **/
    public static final String MEMBER_HASH = "member_hash";

    private String id;

    private String name;

    private String memberHash;

    public MsgGroup() {
        super();
    }

    public MsgGroup(String id, String name, String memberHash) {
        super();
        this.id = id;
        this.name = name;
        this.memberHash = memberHash;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // Null fields are put as null values, so an insert writes NULL into those columns.
        values.put(ID, id);
        values.put(NAME, name);
        values.put(MEMBER_HASH, memberHash);
        return values;
    }

    public static String[] getAllColumns() {
        // Each call returns a new array in the order id, name, member hash, which is the column
        // order of a cursor queried with this projection.
        return new String[] { ID, NAME, MEMBER_HASH };
    }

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

    public String getMemberHash() {
        return memberHash;
    }

    public void setMemberHash(String memberHash) {
        this.memberHash = memberHash;
    }

}
