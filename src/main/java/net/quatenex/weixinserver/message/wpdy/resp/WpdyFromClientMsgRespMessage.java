/*
 * Reply to a client-sent Q&A message. It carries only a result type and text through the
 * AbstractTypeMessage constructors, and TYPE_SUCCESS and TYPE_FAIL name the two type values used.
 */
package net.quatenex.weixinserver.message.wpdy.resp;

import net.quatenex.weixinserver.message.common.AbstractTypeMessage;

/**
 * 答疑消息发送回复：1 成功（message 为服务端接收时间 yyyy-MM-dd HH:mm:ss），2 失败
 */
public class WpdyFromClientMsgRespMessage extends AbstractTypeMessage {

    /** 成功 */
    public static final int TYPE_SUCCESS = 1;

    /** 失败 */
    public static final int TYPE_FAIL = 2;

    public WpdyFromClientMsgRespMessage() {
        super();
    }

    public WpdyFromClientMsgRespMessage(int type, String desc) {
        super(type, desc);
    }

    @Override
    public int getCommand() {
        return 0x80004006;
    }
}
