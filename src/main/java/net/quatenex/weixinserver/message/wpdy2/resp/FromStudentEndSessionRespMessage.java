/*
 * Reply to FromStudentEndSessionMessage. It matches that request's 0x4103 except for the top bit,
 * and passes its result type and text straight to AbstractTypeMessage.
 */
package net.quatenex.weixinserver.message.wpdy2.resp;

import net.quatenex.weixinserver.message.common.AbstractTypeMessage;

/**
 * 结束会话回复：1 成功；3 无会话，4 无问题，5 已强制结束，6 已放弃，7 已结束，8 已评价，9 已放弃并重新提问
 */
public class FromStudentEndSessionRespMessage extends AbstractTypeMessage {

    public FromStudentEndSessionRespMessage() {
        super();
    }

    public FromStudentEndSessionRespMessage(int type, String desc) {
        super(type, desc);
    }

    @Override
    public int getCommand() {
        return 0x80004103;
    }
}
