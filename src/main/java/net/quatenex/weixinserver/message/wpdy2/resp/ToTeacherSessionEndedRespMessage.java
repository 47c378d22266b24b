/*
 * Acknowledgement holding no state of its own; it is made with the no-argument constructor, and
 * getCommand returns its constant command number.
 */
package net.quatenex.weixinserver.message.wpdy2.resp;

import net.quatenex.weixinserver.message.common.AbstractTypeMessage;

/**
 * 会话已结束推送的确认
 */
public class ToTeacherSessionEndedRespMessage extends AbstractTypeMessage {

    public ToTeacherSessionEndedRespMessage() {
        super();
    }

    @Override
    public int getCommand() {
        return 0x80004126;
    }
}
