/*
 * Carries one news item for display: its id, title, picture URL, read flag and owning account,
 * plus a modify time kept both as a Date and as a separate preformatted string. It has no table
 * constants or ContentValues mapping, and it also carries a Callback2 long-click listener, so view
 * code can attach behaviour to the item itself.
 */
package com.selmelia.wpchat.android.entity.infonews;

import com.selmelia.wpchat.android.interfaces.Callback2;

import java.util.Date;

public class InfoNews {
    private String id;
    private String title;
    private String pictureUrl;
    private Date modifyTime;
    /**
     * Set independently of modifyTime; neither setter updates the other, so callers must keep the
     * two in step.
     */
    private String modifyTimeStr;
    private int isRead;
    private String accountId;
    private Callback2 onLongClickListener;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getModifyTimeStr() {
        return modifyTimeStr;
    }

    public void setModifyTimeStr(String modifyTimeStr) {
        this.modifyTimeStr = modifyTimeStr;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public Callback2 getOnLongClickListener() {
        return onLongClickListener;
    }

    public void setOnLongClickListener(Callback2 onLongClickListener) {
        this.onLongClickListener = onLongClickListener;
    }

}
