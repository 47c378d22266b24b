/*
 * Reply to FromClientGetQuestionTypeMessage. Its command 0x80004100 differs from the request's
 * 0x4100 only in the top bit, and type and text are handled by AbstractTypeMessage.
 */
package net.quatenex.weixinserver.message.wpdy2.resp;

import net.quatenex.weixinserver.message.common.AbstractTypeMessage;

/**
 * 获取问题类型回复：1 成功，message 为JSON数组 [{id,name,levelCode}]
 */
public class FromClientGetQuestionTypeRespMessage extends AbstractTypeMessage {

    public FromClientGetQuestionTypeRespMessage() {
        super();
    }

    public FromClientGetQuestionTypeRespMessage(int type, String desc) {
        super(type, desc);
    }

    @Override
    public int getCommand() {
        return 0x80004100;
    }
}
