/*
 * Acknowledgement with a single no-argument constructor; getCommand returns the constant command
 * number that marks this acknowledgement among the messages.
 */
package net.quatenex.weixinserver.message.wpdy2.resp;

import net.quatenex.weixinserver.message.common.AbstractTypeMessage;

/**
 * 问题被忽略（过期退款）推送的确认
 */
public class ToStudentQuestionIgnoredRespMessage extends AbstractTypeMessage {

    public ToStudentQuestionIgnoredRespMessage() {
        super();
    }

    @Override
    public int getCommand() {
        return 0x80004124;
    }
}
