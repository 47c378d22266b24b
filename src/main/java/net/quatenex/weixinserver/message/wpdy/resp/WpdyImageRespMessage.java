/*
 * Reply to WpdyImageMessage that keeps ImageRespMessage's body handling and its (type, content)
 * constructor. It changes only the command code returned by getCommand.
 */
package net.quatenex.weixinserver.message.wpdy.resp;

import net.quatenex.weixinserver.message.resp.ImageRespMessage;

/**
 * 答疑消息原图回复（WpdyImageMessage 的响应），报文体同 ImageRespMessage。
 */
public class WpdyImageRespMessage extends ImageRespMessage {

    public WpdyImageRespMessage() {
        super();
    }

    public WpdyImageRespMessage(int type, byte[] content) {
        super(type, content);
    }

    @Override
    public int getCommand() {
        return 0x80004008;
    }
}
