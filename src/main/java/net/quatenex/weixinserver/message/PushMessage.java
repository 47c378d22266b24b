/*
 * Server push whose type field picks the kind of push, 1 or 2, with the payload carried in desc.
 * The body layout comes from AbstractTypeMessage; this class adds only command 0x0F00.
 */
package net.quatenex.weixinserver.message;

import net.quatenex.weixinserver.message.common.AbstractTypeMessage;

/**
 * 服务端推送（JSON）：type 为子类型，1 资讯，2 新朋友；无需确认
 */
public class PushMessage extends AbstractTypeMessage {

    /** 资讯 */
    public static final int TYPE_INFO_NEWS = 1;

    /** 新朋友 */
    public static final int TYPE_NEW_FRIEND = 2;

    public PushMessage() {
        super();
    }

    public PushMessage(int type, String desc) {
        super(type, desc);
    }

    @Override
    public int getCommand() {
        return 0x0F00;
    }
}
