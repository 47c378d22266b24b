/*
 * A reply message whose result code and description are handed to AbstractTypeMessage by the
 * two-argument constructor; getCommand returns the fixed command number identifying this reply.
 */
package net.quatenex.weixinserver.message.wpdy2.resp;

import net.quatenex.weixinserver.message.common.AbstractTypeMessage;

/**
 * 刷新问题回复：1 成功，message 为JSON {newCreationTime}
 */
public class FromStudentRefreshQuestionRespMessage extends AbstractTypeMessage {

    public FromStudentRefreshQuestionRespMessage() {
        super();
    }

    public FromStudentRefreshQuestionRespMessage(int type, String desc) {
        super(type, desc);
    }

    @Override
    public int getCommand() {
        return 0x80004106;
    }
}
