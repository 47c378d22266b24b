/*
 * Acknowledgement message created through its no-argument constructor only; getCommand returns the
 * fixed command number assigned to this acknowledgement type.
 */
package net.quatenex.weixinserver.message.wpdy2.resp;

import net.quatenex.weixinserver.message.common.AbstractTypeMessage;

/**
 * 学生提问推送的确认
 */
public class ToTeacherQuestionFromStudentRespMessage extends AbstractTypeMessage {

    public ToTeacherQuestionFromStudentRespMessage() {
        super();
    }

    @Override
    public int getCommand() {
        return 0x80004125;
    }
}
