/*
 * Acknowledgement with a no-argument constructor and nothing else but getCommand, which returns
 * the fixed command number for this acknowledgement.
 */
package net.quatenex.weixinserver.message.wpdy2.resp;

import net.quatenex.weixinserver.message.common.AbstractTypeMessage;

/**
 * 会话已评价推送的确认
 */
public class ToTeacherSessionMarkedRespMessage extends AbstractTypeMessage {

    public ToTeacherSessionMarkedRespMessage() {
        super();
    }

    @Override
    public int getCommand() {
        return 0x80004127;
    }
}
