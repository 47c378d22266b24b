/*
 * Kick-out notice that does not override the body coding, so it uses the one inherited from
 * AbstractTypeMessage. This class adds only command 0x0101 and the type code 1 for a login
 * elsewhere.
 */
package net.quatenex.weixinserver.message;

import net.quatenex.weixinserver.message.common.AbstractTypeMessage;

/**
 * 踢下线通知：同一帐号在别处登录；无需确认
 */
public class KickOutMessage extends AbstractTypeMessage {

    /** 在别处登录 */
    public static final int TYPE_LOGIN_ELSEWHERE = 1;

    public KickOutMessage() {
        super();
    }

    public KickOutMessage(int type, String desc) {
        super(type, desc);
    }

    @Override
    public int getCommand() {
        return 0x0101;
    }
}
