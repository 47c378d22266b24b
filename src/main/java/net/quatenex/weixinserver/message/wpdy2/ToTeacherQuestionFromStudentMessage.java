/*
 * Push delivering a student's question to a teacher. The question travels as the text of an
 * AbstractTypeMessage, and this class sets only the command code.
 */
package net.quatenex.weixinserver.message.wpdy2;

import net.quatenex.weixinserver.message.common.AbstractTypeMessage;

/**
 * 学生提问推送给老师：message 为问题JSON
 */
public class ToTeacherQuestionFromStudentMessage extends AbstractTypeMessage {

    public ToTeacherQuestionFromStudentMessage() {
        super();
    }

    public ToTeacherQuestionFromStudentMessage(int type, String desc) {
        super(type, desc);
    }

    @Override
    public int getCommand() {
        return 0x4125;
    }
}
