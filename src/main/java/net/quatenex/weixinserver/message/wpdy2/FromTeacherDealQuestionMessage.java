/*
 * Teacher request to claim a question for answering. It sends just the question id as a fixed
 * 32-byte body, which valueOf decodes back into questionId.
 */
package net.quatenex.weixinserver.message.wpdy2;

import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;

/**
 * 老师抢答问题
 * 报文体：32字节questionId。
 */
public class FromTeacherDealQuestionMessage extends AbstractMessage {

    /** 问题ID */
    private String questionId;

    public FromTeacherDealQuestionMessage() {
        super();
    }

    public FromTeacherDealQuestionMessage(String questionId) {
        super();
        this.questionId = questionId;
    }

    @Override
    public int getCommand() {
        return 0x4107;
    }

    @Override
    public byte[] getBytes() {
        byte[] bytes = null;
        try {
            // One 32-byte id fills the buffer exactly. If writing fails, the error is logged and
            // the caller receives null rather than an exception.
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
        // Mutates this instance and returns it. A body under 32 bytes fails in the read.
        ByteBuffer bb = ByteBuffer.wrap(body);
        questionId = readId(bb);
        return this;
    }

    public String getQuestionId() {
        return questionId;
    }
}
