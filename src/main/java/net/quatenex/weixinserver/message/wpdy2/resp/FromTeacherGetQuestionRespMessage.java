/*
 * Reply to a teacher's fetch of questions: the result code and any JSON text go to
 * AbstractTypeMessage through super(type, desc), and getCommand gives its fixed command number.
 */
package net.quatenex.weixinserver.message.wpdy2.resp;

import net.quatenex.weixinserver.message.common.AbstractTypeMessage;

/**
 * 获取问题回复：1 无新问题；3 message 为JSON {newQuestionArray,id2StateArray}
 */
public class FromTeacherGetQuestionRespMessage extends AbstractTypeMessage {

    public FromTeacherGetQuestionRespMessage() {
        super();
    }

    public FromTeacherGetQuestionRespMessage(int type, String desc) {
        super(type, desc);
    }

    @Override
    public int getCommand() {
        return 0x80004108;
    }
}
