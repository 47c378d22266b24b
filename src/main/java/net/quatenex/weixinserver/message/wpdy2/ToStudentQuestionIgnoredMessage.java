/*
 * Push telling a student that a question expired without an answer. It carries the question id and
 * the refunded amount in a fixed body of a 32-byte id and an 8-byte long, encoded and decoded in
 * the same order.
 */
package net.quatenex.weixinserver.message.wpdy2;

import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;

/**
 * 问题无人解答（过期）推送给学生
 * 报文体：32字节questionId；long amount。
 */
public class ToStudentQuestionIgnoredMessage extends AbstractMessage {

    /** 问题ID */
    private String questionId;

    /** 退还的积分或金额（分） */
    private long amount;

    public ToStudentQuestionIgnoredMessage() {
        super();
    }

    public ToStudentQuestionIgnoredMessage(String questionId, long amount) {
        super();
        this.questionId = questionId;
        this.amount = amount;
    }

    @Override
    public int getCommand() {
        return 0x4124;
    }

    @Override
    public byte[] getBytes() {
        byte[] bytes = null;
        try {
            // 32 + 8 = 40 bytes. On any exception the error is logged, and null is returned to the
            // caller.
            ByteBuffer bb = ByteBuffer.allocate(32 + 8);
            writeId(bb, questionId);// 问题ID
            // There is no sign or range check, so whatever long the caller passes, including 0 or
            // a negative value, is written as is.
            bb.putLong(amount);// 退还的积分或金额（分）
            bytes = toArray(bb);
        } catch (Exception e) {
            log.error("", e);
        }
        return bytes;
    }

    @Override
    public AbstractMessage valueOf(byte[] body) {
        ByteBuffer bb = ByteBuffer.wrap(body);
        questionId = readId(bb);
        amount = bb.getLong();
        return this;
    }

    public String getQuestionId() {
        return questionId;
    }

    public long getAmount() {
        return amount;
    }
}
