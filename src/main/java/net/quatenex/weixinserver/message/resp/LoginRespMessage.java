/*
 * Login result carried as a code plus text. The constants name the codes a sender may put in type,
 * and command 0x80000100 identifies this reply.
 */
package net.quatenex.weixinserver.message.resp;

import net.quatenex.weixinserver.message.common.AbstractTypeMessage;

/**
 * 登录回复：1 成功，2 令牌错误，3 帐号不存在
 */
public class LoginRespMessage extends AbstractTypeMessage {

    /** 成功 */
    public static final int TYPE_SUCCESS = 1;

    /** 令牌错误 */
    public static final int TYPE_BAD_TOKEN = 2;

    /** 帐号不存在 */
    public static final int TYPE_NO_ACCOUNT = 3;

    public LoginRespMessage() {
        super();
    }

    public LoginRespMessage(int type, String desc) {
        super(type, desc);
    }

    @Override
    public int getCommand() {
        return 0x80000100;
    }
}
