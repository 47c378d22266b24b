/*
 * Adds nothing to MsgList except a distinct type; construction goes straight to the superclass.
 */
package com.selmelia.wpchat.android.entity.msglist;

public class MsgList4FriendRequest extends MsgList {

    public MsgList4FriendRequest() {
        super();
    }

}
