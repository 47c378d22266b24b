package net.quatenex.weixinserver.message.resp;

import net.quatenex.weixinserver.message.common.AbstractTypeMessage;

/**
 * 组名已修改通知的确认
 */
public class ToClientGroupNameModifiedRespMessage extends AbstractTypeMessage {

    public ToClientGroupNameModifiedRespMessage() {
        super();
    }

    public ToClientGroupNameModifiedRespMessage(int type) {
        super(type);
    }

    public ToClientGroupNameModifiedRespMessage(int type, String desc) {
        super(type, desc);
    }

    @Override
    public int getCommand() {
        return 0x80004043;
    }
}
