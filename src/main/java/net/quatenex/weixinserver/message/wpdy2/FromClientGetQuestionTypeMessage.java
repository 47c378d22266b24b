/*
 * Request for the question types. It has no fields, so getBytes always returns an empty array and
 * valueOf ignores the body and returns this instance unchanged.
 */
package net.quatenex.weixinserver.message.wpdy2;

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
        return new byte[0];
    }

    @Override
    public AbstractMessage valueOf(byte[] body) {
        return this;
    }
}
