/*
 * Student request to cancel a question, identified only by its question id. getBytes writes it as
 * the whole fixed-size body and valueOf reads it back.
 */
package net.quatenex.weixinserver.message.wpdy2;

import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;

/**
 * 学生取消问题
 * 报文体：32字节questionId。
 */
public class FromStudentCancelQuestionMessage extends AbstractMessage {

    /** 问题ID */
    private String questionId;

    public FromStudentCancelQuestionMessage() {
        super();
    }

    public FromStudentCancelQuestionMessage(String questionId) {
        super();
        this.questionId = questionId;
    }

    @Override
    public int getCommand() {
        return 0x4102;
    }

    @Override
    public byte[] getBytes() {
        byte[] bytes = null;
        try {
            // The buffer is exactly 32 bytes for the one id. If writing throws, the error is
            // logged and getBytes returns null rather than throwing.
            ByteBuffer bb = ByteBuffer.allocate(32);
            writeId(bb, questionId);// 问题ID
            bytes = toArray(bb);
        } catch (Exception e) {
            log.error("", e);
        }
        return bytes;
    }

    @Override
    public AbstractMessage valueOf(byte[] body) {
        // Decodes into this instance and returns it. A body shorter than the id makes the read
        // fail with an exception.
        ByteBuffer bb = ByteBuffer.wrap(body);
        questionId = readId(bb);
        return this;
    }

    public String getQuestionId() {
        return questionId;
    }
}
