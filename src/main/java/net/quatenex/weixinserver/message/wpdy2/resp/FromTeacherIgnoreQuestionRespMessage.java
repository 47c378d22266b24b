/*
 * Reply to ignoring a question, carrying its result code and description through the superclass
 * constructor; getCommand returns a constant command number.
 */
package net.quatenex.weixinserver.message.wpdy2.resp;

import net.quatenex.weixinserver.message.common.AbstractTypeMessage;

/**
 * 忽略问题回复：1 成功
 */
public class FromTeacherIgnoreQuestionRespMessage extends AbstractTypeMessage {

    public FromTeacherIgnoreQuestionRespMessage() {
        super();
    }

    public FromTeacherIgnoreQuestionRespMessage(int type, String desc) {
        super(type, desc);
    }

    @Override
    public int getCommand() {
        return 0x8000410A;
    }
}
