package net.quatenex.weixinserver.message.wpdy2.resp;

import net.quatenex.weixinserver.message.common.AbstractTypeMessage;

/**
 * 学生提问推送的确认
 */
public class ToTeacherQuestionFromStudentRespMessage extends AbstractTypeMessage {

    public ToTeacherQuestionFromStudentRespMessage() {
        super();
    }

    public ToTeacherQuestionFromStudentRespMessage(int type) {
        super(type);
    }

    public ToTeacherQuestionFromStudentRespMessage(int type, String desc) {
        super(type, desc);
    }

    @Override
    public int getCommand() {
        return 0x80004125;
    }
}
