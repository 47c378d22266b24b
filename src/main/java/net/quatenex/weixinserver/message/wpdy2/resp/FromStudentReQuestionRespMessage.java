/*
 * Reply to a re-question request. Its command is 0x4105 plus the top bit, and the result type and
 * text come from AbstractTypeMessage.
 */
package net.quatenex.weixinserver.message.wpdy2.resp;

import net.quatenex.weixinserver.message.common.AbstractTypeMessage;

/**
 * 重新提问回复：1 成功；3 无问题，4 余额不足
 */
public class FromStudentReQuestionRespMessage extends AbstractTypeMessage {

    public FromStudentReQuestionRespMessage() {
        super();
    }

    public FromStudentReQuestionRespMessage(int type, String desc) {
        super(type, desc);
    }

    @Override
    public int getCommand() {
        return 0x80004105;
    }
}
