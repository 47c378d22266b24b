/*
 * Reply to giving up an answer; the two-argument constructor hands the result code and description
 * to AbstractTypeMessage, and getCommand returns this reply's constant command number.
 */
package net.quatenex.weixinserver.message.wpdy2.resp;

import net.quatenex.weixinserver.message.common.AbstractTypeMessage;

/**
 * 放弃解答回复：1 成功；3 无会话，4 无问题，5 已被他人抢答，6 已强制结束，7 已放弃，8 已评价
 */
public class FromTeacherGiveUpQuestionRespMessage extends AbstractTypeMessage {

    public FromTeacherGiveUpQuestionRespMessage() {
        super();
    }

    public FromTeacherGiveUpQuestionRespMessage(int type, String desc) {
        super(type, desc);
    }

    @Override
    public int getCommand() {
        return 0x80004109;
    }
}
