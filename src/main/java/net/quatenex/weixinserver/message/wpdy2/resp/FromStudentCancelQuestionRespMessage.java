/*
 * Reply to a cancel request. Its command is 0x4102 with the top bit set, which makes it a negative
 * Java int, and its type and text are inherited handling.
 */
package net.quatenex.weixinserver.message.wpdy2.resp;

import net.quatenex.weixinserver.message.common.AbstractTypeMessage;

/**
 * 取消问题回复：1 成功，message 为退还金额；4 已过期，5 已取消，6 已被抢答
 */
public class FromStudentCancelQuestionRespMessage extends AbstractTypeMessage {

    public FromStudentCancelQuestionRespMessage() {
        super();
    }

    public FromStudentCancelQuestionRespMessage(int type, String desc) {
        super(type, desc);
    }

    @Override
    public int getCommand() {
        return 0x80004102;
    }
}
