/*
 * Carries one question as a serializable bean: text, picture, type and reward fields with getters
 * and setters, a getRealPicUrl accessor, and equality keyed on id alone so the same question
 * loaded twice compares equal.
 */
package com.selmelia.wpchat.android.entity.dy;

import java.io.Serializable;
import java.util.Date;

/**
 * 问题<br/>
 * 对应 question 表（question_temp 表列相同，只少 to_account_id 和 to_agency_id）。
 * toAccountName、typeName 只在内存中使用，不入库。两个问题 id 相同即视为同一问题。
 */
public class Question implements Serializable {

    /**
     * The fixed serialVersionUID lets serialized instances be read back after fields are added, as
     * long as the Java serialization compatibility rules are kept.
     */
    private static final long serialVersionUID = -4297313868470148413L;

    /**
     * The only field used by equals and hashCode; changing it while an instance sits in a HashSet
     * or HashMap key makes it unreachable there.
     */
    private String id;

    private String accountId;

    private String fromAccountId;

    private String fromAccountName;

    private String toAccountId;

    private String toAccountName;

    private String toAgencyId;

    private String text;

    private String picUrl;

    private int picCount;

    private String typeId;

    private String typeName;

    private int state;

    /** 1 向学霸提问（积分），3 向机构老师提问，4 向老师提问（朋币） **/
    private int type;

    private long score;

    private long amount;

    private String accountCode;

    private Date creationTime;

    private Date expiredTime;

    /**
     * Leaves every field at its default: null references and 0 for the numbers.
     */
    public Question() {
        super();
    }

    /**
     * 可直接加载的问题图片地址
     */
    public String getRealPicUrl() {
        // Returns picUrl as stored, the same value getPicUrl gives.
        return picUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getFromAccountId() {
        return fromAccountId;
    }

    public void setFromAccountId(String fromAccountId) {
        this.fromAccountId = fromAccountId;
    }

    public String getFromAccountName() {
        return fromAccountName;
    }

    public void setFromAccountName(String fromAccountName) {
        this.fromAccountName = fromAccountName;
    }

    public String getToAccountId() {
        return toAccountId;
    }

    public void setToAccountId(String toAccountId) {
        this.toAccountId = toAccountId;
    }

    public String getToAccountName() {
        return toAccountName;
    }

    public void setToAccountName(String toAccountName) {
        this.toAccountName = toAccountName;
    }

    public String getToAgencyId() {
        return toAgencyId;
    }

    public void setToAgencyId(String toAgencyId) {
        this.toAgencyId = toAgencyId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public int getPicCount() {
        return picCount;
    }

    public void setPicCount(int picCount) {
        this.picCount = picCount;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getScore() {
        return score;
    }

    public void setScore(long score) {
        this.score = score;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public String getAccountCode() {
        return accountCode;
    }

    public void setAccountCode(String accountCode) {
        this.accountCode = accountCode;
    }

    public Date getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    public Date getExpiredTime() {
        // Hands out the stored Date object itself, so a caller that modifies it changes this
        // question.
        return expiredTime;
    }

    public void setExpiredTime(Date expiredTime) {
        this.expiredTime = expiredTime;
    }

    @Override
    public int hashCode() {
        // Hash of id only, 0 for null, consistent with equals.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Question)) {
            return false;
        }
        Question other = (Question) obj;
        // Identity is the id alone: changes to state, text or expiry leave two copies equal, and
        // two questions without an id are equal to each other.
        return id == null ? other.id == null : id.equals(other.id);
    }

}
