/*
 * Lists the kinds of coin ledger entries, each tied to a numeric code: codes 1 to 14 are user-side
 * kinds and codes 53 to 66 are system-side kinds. valueOf decodes a stored code, getConsumerDetail
 * renders an amount as coloured HTML with a sign chosen by the kind, and getDescription builds a
 * label, appending the QaConsume content for most user-side kinds. System-side kinds get an empty
 * string from both renderers.
 */
package com.selmelia.wpchat.android.enums;

import com.selmelia.wpchat.android.entity.QaConsume;

/**
 * 问答消费详情类型
 */
public enum QaConsumeEnum {
    TYPE_USER_RECHARGE_IN(1), /* 用户充值获得朋币 */
    TYPE_USER_DRAW_OUT(2), /* 用户提现提前扣除朋币 */
    TYPE_USER_ASK_QUESTION_OUT(3), /* 用户提问扣除朋币 */
    TYPE_USER_CANCEL_QUESTION_IN(4), /* 用户取消提问返还朋币 */
    TYPE_USER_ANSWER_QUESTION_IN(5), /* 用户回答问题奖励朋币 */
    TYPE_USER_DRAW_OUT_AUDIT_NOT_PASS(6), /* 用户提现审核不通过返还朋币 */
    TYPE_USER_REGISTER_REWARD_ADD(7), /* 注册奖励 */
    TYPE_USER_COMPLAINT_SUCCESS(8), /* 用户申诉成功获得朋币 */
    TYPE_USER_COMPLAINT_FAILURE(9), /* 用户申诉失败返还朋币 */
    TYPE_USER_COMPLAINT_SUCCESS_ANSWER(10), /* 回答者申诉成功获得朋币 */
    TYPE_USER_COMPLAINT_FAILURE_ANSWER(11), /* 回答者申诉失败返还朋币 */
    TYPE_USER_GAVEUP_ANSWER_BACK_IN(12), /* 答者放弃答疑返还朋币 */
    TYPE_USER_IGNORE_ANSWER_BACK_IN(13), /* 回答者忽略答疑返还朋币 */
    TYPE_SYS1_IN_4_USER_ASK_QUESTION_OUT(53), /* 系统1给用户加朋币(用户提问扣除朋币) */
    TYPE_SYS1_OUT_4_USER_CANCEL_QUESTION_IN(54), /* 系统1给用户扣朋币(用户取消提问返还朋币) */
    TYPE_SYS1_OUT_4_USER_ANSWER_QUESTION_IN(55), /* 系统1给用户扣朋币(回答奖励朋币) */
    TYPE_SYS2_IN_4_USER_ANSWER_QUESTION_OUT(56), /* 系统2加朋币给用户(用户回答问题奖励扣除朋币) */
    TYPE_SYS2_IN_4_USER_REGISTER_REWARD(57), /* 系统2加朋币(用户注册奖励扣除朋币) */
    TYPE_SYS1_OUT_4_USER_COMPLAINT_SUCCESS(58), /* 系统1给用户扣朋币(用户投诉成功返还朋币) */
    TYPE_SYS1_OUT_4_USER_COMPLAINT_FAILURE(59), /* 系统1给用户扣朋币(用户申诉失败返还朋币) */
    TYPE_SYS1_OUT_4_USER_COMPLAINT_SUCCESS_ANSWER(60), /* 系统1给用户扣朋币(回答者申诉成功返还朋币) */
    TYPE_SYS1_OUT_4_USER_COMPLAINT_FAILURE_ANSWER(61), /* 系统1给用户扣朋币(回答者申诉失败返还朋币) */
    TYPE_SYS2_OUT_4_USER_COMPLAINT_SUCCESS_ANSWER(62), /* 系统2加朋币(用户投诉成功扣除朋币) */
    TYPE_SYS1_OUT_4_USER_GAVEUP_ANSWER_BACK_IN(63), /* 系统1加朋币给用户(答者放弃答疑返还朋币) */
    TYPE_SYS1_OUT_4_USER_IGNORE_ANSWER_BACK_IN(64), /* 系统1加朋币给用户(回答者忽略答疑返还朋币) */
    TYPE_SYS2_IN_4_USER_COMPLAINT_FAILURE(65), /* 系统2加朋币(用户申诉失败扣除朋币) */
    /**
     * Code 14 is declared after the system codes, so ordinal() and values() order do not follow
     * numeric order; persist getValue(), not ordinal().
     */
    TYPE_USER_ORDER_SERVICE(14), /* 购买套餐扣除朋币 */
    TYPE_SYS2_IN_4_USER_ORDER_SERVICE(66);

    /**
     * The stored code. Every constant has a distinct code, and both valueOf and contains rely on
     * that.
     */
    private int value;

    private QaConsumeEnum(int value) {
        this.value = value;
    }

    /**
     * 值转换枚举
     * 
     * @param value
     * @return
     */
    public static QaConsumeEnum valueOf(int value) {
        // Starts as null and is only replaced by a matching case, so a code with no case, such as
        // 15 or 52, returns null, and callers must check the result before calling an instance
        // method on it. The order of cases in the switch does not matter.
        QaConsumeEnum qaConsumeEnum = null;
        switch (value) {
            case 1:
                qaConsumeEnum = TYPE_USER_RECHARGE_IN;
                break;
            case 53:
                qaConsumeEnum = TYPE_SYS1_IN_4_USER_ASK_QUESTION_OUT;
                break;
            case 2:
                qaConsumeEnum = TYPE_USER_DRAW_OUT;
                break;
            case 3:
                qaConsumeEnum = TYPE_USER_ASK_QUESTION_OUT;
                break;
            case 54:
                qaConsumeEnum = TYPE_SYS1_OUT_4_USER_CANCEL_QUESTION_IN;
                break;
            case 4:
                qaConsumeEnum = TYPE_USER_CANCEL_QUESTION_IN;
                break;
            case 55:
                qaConsumeEnum = TYPE_SYS1_OUT_4_USER_ANSWER_QUESTION_IN;
                break;
            case 5:
                qaConsumeEnum = TYPE_USER_ANSWER_QUESTION_IN;
                break;
            case 6:
                qaConsumeEnum = TYPE_USER_DRAW_OUT_AUDIT_NOT_PASS;
                break;
            case 7:
                qaConsumeEnum = TYPE_USER_REGISTER_REWARD_ADD;
                break;
            case 56:
                qaConsumeEnum = TYPE_SYS2_IN_4_USER_ANSWER_QUESTION_OUT;
                break;
            case 57:
                qaConsumeEnum = TYPE_SYS2_IN_4_USER_REGISTER_REWARD;
                break;
            case 8:
                qaConsumeEnum = TYPE_USER_COMPLAINT_SUCCESS;
                break;
            case 58:
                qaConsumeEnum = TYPE_SYS1_OUT_4_USER_COMPLAINT_SUCCESS;
                break;
            case 9:
                qaConsumeEnum = TYPE_USER_COMPLAINT_FAILURE;
                break;
            case 59:
                qaConsumeEnum = TYPE_SYS1_OUT_4_USER_COMPLAINT_FAILURE;
                break;
            case 10:
                qaConsumeEnum = TYPE_USER_COMPLAINT_SUCCESS_ANSWER;
                break;
            case 62:
                qaConsumeEnum = TYPE_SYS2_OUT_4_USER_COMPLAINT_SUCCESS_ANSWER;
                break;
            case 60:
                qaConsumeEnum = TYPE_SYS1_OUT_4_USER_COMPLAINT_SUCCESS_ANSWER;
                break;
            case 11:
                qaConsumeEnum = TYPE_USER_COMPLAINT_FAILURE_ANSWER;
                break;
            case 61:
                qaConsumeEnum = TYPE_SYS1_OUT_4_USER_COMPLAINT_FAILURE_ANSWER;
                break;
            case 12:
                qaConsumeEnum = TYPE_USER_GAVEUP_ANSWER_BACK_IN;
                break;
            case 63:
                qaConsumeEnum = TYPE_SYS1_OUT_4_USER_GAVEUP_ANSWER_BACK_IN;
                break;
            case 13:
                qaConsumeEnum = TYPE_USER_IGNORE_ANSWER_BACK_IN;
                break;
            case 64:
                qaConsumeEnum = TYPE_SYS1_OUT_4_USER_IGNORE_ANSWER_BACK_IN;
                break;
            case 65:
                qaConsumeEnum = TYPE_SYS2_IN_4_USER_COMPLAINT_FAILURE;
                break;
            case 14:
                qaConsumeEnum = TYPE_USER_ORDER_SERVICE;
                break;
            case 66:
                qaConsumeEnum = TYPE_SYS2_IN_4_USER_ORDER_SERVICE;
                break;

        }
        return qaConsumeEnum;
    }

    /**
     * 资金流水的金额: 加钱绿色 扣费:红色 金额/ 100
     * 
     * @param amount
     * @return
     */
    public String getConsumerDetail(long amount) {
        // Divides by 100.0, so the result is a double: an amount of 1250 prints as 12.5 and 100
        // prints as 1.0, with no rounding or fixed decimals.
        String consumerDetail = "";
        switch (this) {
            case TYPE_USER_RECHARGE_IN:
            case TYPE_USER_CANCEL_QUESTION_IN:
            case TYPE_USER_ANSWER_QUESTION_IN:
            case TYPE_USER_COMPLAINT_FAILURE:
            case TYPE_USER_DRAW_OUT_AUDIT_NOT_PASS:
            case TYPE_USER_REGISTER_REWARD_ADD:
            case TYPE_USER_COMPLAINT_SUCCESS:
            case TYPE_USER_COMPLAINT_SUCCESS_ANSWER:
            case TYPE_USER_COMPLAINT_FAILURE_ANSWER:
            case TYPE_USER_GAVEUP_ANSWER_BACK_IN:
            case TYPE_USER_IGNORE_ANSWER_BACK_IN:
                // The left operand is already a String, so '+' is appended as a character rather
                // than added to the number; for an amount of 1250 the result is the text +12.5
                // wrapped in a green font element.
                consumerDetail = "<font color='#36b34c'>" + '+' + (amount / 100.0) + "</font>";
                break;
            case TYPE_USER_DRAW_OUT:
            case TYPE_USER_ASK_QUESTION_OUT:
            case TYPE_USER_ORDER_SERVICE:
                // Outgoing kinds use the red colour and a '-' sign. The amount itself is not
                // negated, so a positive stored amount of 300 shows as -3.0.
                consumerDetail = "<font color='#ff4a33'>" + '-' + (amount / 100.0) + "</font>";
                break;
            // Every SYS1 and SYS2 kind lands here and gets an empty string, so such entries render
            // with no amount.
            default:
                consumerDetail = "";
                break;
        }
        return consumerDetail;
    }

    /**
     * 获取描述
     * 
     * @return
     */
    public String getDescription(QaConsume consumerDetail) {
        // Dereferences consumerDetail for every user-side kind except codes 1, 2, 6 and 14, so a
        // null argument throws NullPointerException for those kinds. For example,
        // TYPE_USER_ASK_QUESTION_OUT with content Q returns the ask label followed by -Q.
        String desc = "";
        switch (this) {
            case TYPE_USER_RECHARGE_IN:
                desc = "充值获得朋币";
                break;
            case TYPE_USER_CANCEL_QUESTION_IN:
                desc = "取消返还朋币-" + consumerDetail.getContent();
                break;
            case TYPE_USER_ANSWER_QUESTION_IN:
                desc = "回答获得朋币-" + consumerDetail.getContent();
                break;
            case TYPE_USER_COMPLAINT_FAILURE:
                desc = "他提问者申诉失败，我返还朋币-" + consumerDetail.getContent();
                break;
            case TYPE_USER_DRAW_OUT_AUDIT_NOT_PASS:
                desc = "提现审核不通过返还朋币";
                break;
            case TYPE_USER_REGISTER_REWARD_ADD:
                // A zero-amount registration reward keeps the empty description, so it shows no
                // label; any non-zero amount, positive or negative, gets the reward label.
                if (consumerDetail.getAmount() != 0) {
                    desc = "注册奖励朋币";
                }
                break;
            case TYPE_USER_COMPLAINT_SUCCESS:
                desc = "提问者申诉成功返还朋币-" + consumerDetail.getContent();
                break;
            case TYPE_USER_COMPLAINT_SUCCESS_ANSWER:
                desc = "我回答者申诉成功获得朋币-" + consumerDetail.getContent();
                break;
            case TYPE_USER_COMPLAINT_FAILURE_ANSWER:
                desc = "他回答者申诉失败，我返还朋币-" + consumerDetail.getContent();
                break;
            case TYPE_USER_GAVEUP_ANSWER_BACK_IN:
                desc = "答者放弃答疑，我返还朋币-" + consumerDetail.getContent();
                break;
            case TYPE_USER_IGNORE_ANSWER_BACK_IN:
                desc = "回答者忽略答疑，我返还朋币-" + consumerDetail.getContent();
                break;
            case TYPE_USER_DRAW_OUT:
                desc = "提现扣除朋币";
                break;
            case TYPE_USER_ASK_QUESTION_OUT:
                desc = "提问扣除朋币-" + consumerDetail.getContent();
                break;
            case TYPE_USER_ORDER_SERVICE:
                desc = "订购套餐扣除朋币";
                break;
            // System-side kinds get an empty description here, as they do in getConsumerDetail.
            default:
                desc = "";
                break;
        }
        return desc;
    }

    /**
     * @return the value
     */
    public int getValue() {
        // Returns the code that valueOf decodes, so QaConsumeEnum.valueOf(k.getValue()) gives k
        // back for every constant k.
        return value;
    }

    /**
     * @param value the value to look for
     */
    public boolean contains(int value) {
        for (QaConsumeEnum consumeEnum : QaConsumeEnum.values()) {
            if (consumeEnum.getValue() == value) {
                return true;
            }
        }
        return false;
    }

}
