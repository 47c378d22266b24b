/*
 * Describes a Q&A agency filled from server data: many plain fields, several with setters only,
 * plus the agency's fee packages. equals and hashCode look at id and nothing else. Two copies of
 * the same agency fetched at different times therefore compare equal and collapse to one entry in
 * a HashSet or as a HashMap key.
 */
package com.selmelia.wpchat.android.entity.dy;

import java.io.Serializable;
import java.util.List;

/**
 * 答疑机构<br/>
 * 由服务器返回的 JSON 填充，通过 Intent 传递（Serializable）。两个机构 id 相同即视为同一机构。
 */
public class Agency implements Serializable {

    private static final long serialVersionUID = -1784628373052968340L;

    /** 机构ID **/
    private String id;

    /** 机构名称 **/
    private String name;

    /** 公众号 **/
    private String publicCode;

    /** 开放时间 **/
    private String openTime;

    /** 联系电话 **/
    private String phone;

    /** 机构图片地址 **/
    private String pictureUrl;

    /** 简介 **/
    private String description;

    /** 星级 **/
    private int levelStar;

    /** 状态 **/
    private int state;

    /** 规模 **/
    private String scale;

    /** 创建时间 **/
    private String creationTime;

    /** 修改时间 **/
    private String modifyTime;

    /** 备注 **/
    private String remark;

    /** 老师数 **/
    private int teacherNum;

    /** 答疑数 **/
    private int answerNum;

    /** 收费服务（套餐）列表 **/
    private List<FeeService> feeServiceList;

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

    public void setPublicCode(String publicCode) {
        this.publicCode = publicCode;
    }

    public void setOpenTime(String openTime) {
        this.openTime = openTime;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLevelStar(int levelStar) {
        this.levelStar = levelStar;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setScale(String scale) {
        this.scale = scale;
    }

    public void setCreationTime(String creationTime) {
        this.creationTime = creationTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getTeacherNum() {
        return teacherNum;
    }

    public void setTeacherNum(int teacherNum) {
        this.teacherNum = teacherNum;
    }

    public int getAnswerNum() {
        return answerNum;
    }

    public void setAnswerNum(int answerNum) {
        this.answerNum = answerNum;
    }

    public List<FeeService> getFeeServiceList() {
        return feeServiceList;
    }

    /**
     * The list is stored by reference and may be null; nothing here copies it or replaces null
     * with an empty list.
     */
    public void setFeeServiceList(List<FeeService> feeServiceList) {
        this.feeServiceList = feeServiceList;
    }

    @Override
    public int hashCode() {
        // Matches equals: a null id hashes to 0, and equal ids give equal hashes, as HashMap and
        // HashSet require.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof also accepts subclasses and rejects null, so equals(null) returns false.
        if (!(obj instanceof Agency)) {
            return false;
        }
        Agency other = (Agency) obj;
        // Agencies with null ids are all equal to each other. For example, two agencies with id
        // "a1" but different names are equal, while "a1" and "A1" are not.
        return id == null ? other.id == null : id.equals(other.id);
    }

}
