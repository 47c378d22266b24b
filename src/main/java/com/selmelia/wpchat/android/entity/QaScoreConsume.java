/*
 * Reuses every field and accessor of QaConsume unchanged and differs only in its own
 * serialVersionUID.
 */
package com.selmelia.wpchat.android.entity;

/**
 * 积分收支明细<br/>
 * 字段同朋币收支明细（QaConsume），类型见 QaScoreConsumeEnum，amount 为积分数
 */
public class QaScoreConsume extends QaConsume {

    private static final long serialVersionUID = -6716930946102766455L;
}
