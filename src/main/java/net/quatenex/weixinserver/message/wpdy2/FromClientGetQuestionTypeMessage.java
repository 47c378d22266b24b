package net.quatenex.weixinserver.message.wpdy2;

import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;

/**
 * 获取问题类型（科目）
 * 报文体为空。
 */
public class FromClientGetQuestionTypeMessage extends AbstractMessage {

    public FromClientGetQuestionTypeMessage() {
        super();
    }

    @Override
    public int getCommand() {
        return 0x4100;
    }

    @Override
    public byte[] getBytes() {
        byte[] bytes = null;
        try {
            ByteBuffer bb = ByteBuffer.allocate(0);
            bytes = toArray(bb);
        } catch (Exception e) {
            log.error("", e);
        }
        return bytes;
    }

    @Override
    public AbstractMessage valueOf(byte[] body) {
        return this;
    }
}
