/*
 * Teacher request to ignore a question. The body is the question id and then the asker's account
 * id, two fixed-width 32-byte fields. valueOf reads them in the same order getBytes writes them,
 * and a swap would go undetected because the widths match.
 */
package net.quatenex.weixinserver.message.wpdy2;

import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;

/**
 * 老师忽略问题
 * 报文体：32字节questionId；32字节fromAccountId。
 */
public class FromTeacherIgnoreQuestionMessage extends AbstractMessage {

    /** 问题ID */
    private String questionId;

    /** 提问者帐号ID */
    private String fromAccountId;

    public FromTeacherIgnoreQuestionMessage() {
        super();
    }

    public FromTeacherIgnoreQuestionMessage(String questionId, String fromAccountId) {
        super();
        this.questionId = questionId;
        this.fromAccountId = fromAccountId;
    }

    @Override
    public int getCommand() {
        return 0x410A;
    }

    @Override
    public byte[] getBytes() {
        byte[] bytes = null;
        try {
            // Two ids make 64 bytes. A failure while writing is logged, and null comes back
            // instead of an exception.
            ByteBuffer bb = ByteBuffer.allocate(32 + 32);
            writeId(bb, questionId);// 问题ID
            writeId(bb, fromAccountId);// 提问者帐号ID
            bytes = toArray(bb);
        } catch (Exception e) {
            log.error("", e);
        }
        return bytes;
    }

    @Override
    public AbstractMessage valueOf(byte[] body) {
        ByteBuffer bb = ByteBuffer.wrap(body);
        // The question id comes first at offset 0, and the asker's account id follows at offset
        // 32.
        questionId = readId(bb);
        fromAccountId = readId(bb);
        return this;
    }

    public String getQuestionId() {
        return questionId;
    }
}
