/*
 * Describes one question type as a serializable bean of id, name and levelCode; only id takes part
 * in equals and hashCode.
 */
package com.selmelia.wpchat.android.entity.dy;

import java.io.Serializable;

/**
 * 问题类型（年级、科目）<br/>
 * 对应 question_type 表。年级的 levelCode 形如 XXXXXX000000，科目与所属年级前 6 位相同；
 * “全部”的 id 为 32 个 0。两个类型 id 相同即视为同一类型（可作 Map 的键）。
 */
public class QuestionType implements Serializable {

    private static final long serialVersionUID = 2176435095873914382L;

    private String id;

    private String name;

    private String levelCode;

    public QuestionType() {
        super();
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

    public String getLevelCode() {
        return levelCode;
    }

    public void setLevelCode(String levelCode) {
        this.levelCode = levelCode;
    }

    @Override
    public int hashCode() {
        // 0 for a null id, otherwise the id's hash, matching equals.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof QuestionType)) {
            return false;
        }
        QuestionType other = (QuestionType) obj;
        // name and levelCode are ignored, so two entries with the same id but different names are
        // the same key; two null ids are equal.
        return id == null ? other.id == null : id.equals(other.id);
    }

}
