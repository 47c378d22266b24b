/*
 * Typed response with a result type and an optional description, both held by AbstractTypeMessage.
 * Only the constants and the command code differ from the other response classes, and this one
 * uses success 1 and fail 2.
 */
package net.quatenex.weixinserver.message.resp;

import net.quatenex.weixinserver.message.common.AbstractTypeMessage;

/**
 * 处理好友请求回复
 */
public class FromHandleFriendRequestRespMessage extends AbstractTypeMessage{

    /** 成功 */
    public static final int TYPE_SUCCESS = 1;
    /** 失败 */
    public static final int TYPE_FAIL = 2;
    
    public FromHandleFriendRequestRespMessage() {
        super();
    }
    
    public FromHandleFriendRequestRespMessage(int type) {
        super(type);
    }
    
    public FromHandleFriendRequestRespMessage(int type, String desc) {
        super(type, desc);
    }

    @Override
    public int getCommand() {
        // Fixed command code that identifies this response type.
        return 0x80002000;
    }

}
