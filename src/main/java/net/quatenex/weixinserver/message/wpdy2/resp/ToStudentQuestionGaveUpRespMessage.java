/*
 * Acknowledgement that adds nothing to AbstractTypeMessage except a no-argument constructor and
 * the fixed command number from getCommand.
 */
package net.quatenex.weixinserver.message.wpdy2.resp;

import net.quatenex.weixinserver.message.common.AbstractTypeMessage;

/**
 * 问题被放弃推送的确认
 */
public class ToStudentQuestionGaveUpRespMessage extends AbstractTypeMessage {

    public ToStudentQuestionGaveUpRespMessage() {
        super();
    }

    @Override
    public int getCommand() {
        return 0x80004123;
    }
}
