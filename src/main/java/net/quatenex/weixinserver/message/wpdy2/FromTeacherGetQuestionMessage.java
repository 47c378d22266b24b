/*
 * Teacher request for questions to answer. getBytes writes the type id, the fetch mode, a fetch
 * time, the comma-separated ids the teacher already holds, an account code and the teacher's
 * 32-byte account id. It mixes variable-length texts with fixed-width numbers and an id, and
 * valueOf reads the same fields in the same order. Changing, inserting or reordering a field
 * therefore has to be done in both methods and in the allocation size together.
 */
package net.quatenex.weixinserver.message.wpdy2;

import java.nio.ByteBuffer;
import java.util.Date;

import net.quatenex.weixinserver.message.common.AbstractMessage;

/**
 * 老师获取问题
 * 报文体：int长度+UTF-8 typeId；int getType；long getTime（毫秒，-1为null）；int长度+UTF-8 questionIds；int长度+UTF-8 accountCode；32字节accountId。
 */
public class FromTeacherGetQuestionMessage extends AbstractMessage {

    /** 问题类型ID */
    private String typeId;

    /** 获取方式：1 首次，2 未处理 */
    private int getType;

    /** 获取时间 */
    private Date getTime;

    /** 已有问题ID，逗号分隔 */
    private String questionIds;

    /** 公众号ID */
    private String accountCode;

    /** 老师帐号ID */
    private String accountId;

    public FromTeacherGetQuestionMessage() {
        super();
    }

    public FromTeacherGetQuestionMessage(String typeId, int getType, Date getTime, String questionIds, String accountCode, String accountId) {
        super();
        this.typeId = typeId;
        this.getType = getType;
        this.getTime = getTime;
        this.questionIds = questionIds;
        this.accountCode = accountCode;
        this.accountId = accountId;
    }

    @Override
    public int getCommand() {
        return 0x4108;
    }

    @Override
    public byte[] getBytes() {
        byte[] bytes = null;
        try {
            // The texts are encoded before allocating, so their measured sizes and the bytes
            // actually written come from the same arrays.
            byte[] typeIdBytes = toBytes(typeId);
            byte[] questionIdsBytes = toBytes(questionIds);
            byte[] accountCodeBytes = toBytes(accountCode);
            // The fixed parts are 4 bytes for getType, 8 for the time and 32 for accountId, 44 in
            // all, plus sizeOf of each text. Any exception while writing is logged, and null is
            // returned.
            ByteBuffer bb = ByteBuffer.allocate(sizeOf(typeIdBytes) + 4 + 8 + sizeOf(questionIdsBytes) + sizeOf(accountCodeBytes) + 32);
            writeText(bb, typeIdBytes);// 问题类型ID
            bb.putInt(getType);// 获取方式
            // A null date is sent as -1; otherwise the value is epoch milliseconds. For example,
            // new Date(1000) is written as 1000.
            bb.putLong(getTime == null ? -1L : getTime.getTime());// 获取时间
            writeText(bb, questionIdsBytes);// 已有问题ID
            writeText(bb, accountCodeBytes);// 公众号ID
            writeId(bb, accountId);// 老师帐号ID
            bytes = toArray(bb);
        } catch (Exception e) {
            log.error("", e);
        }
        return bytes;
    }

    @Override
    public AbstractMessage valueOf(byte[] body) {
        // Not guarded: a truncated body makes ByteBuffer throw BufferUnderflowException, which
        // propagates out of valueOf.
        ByteBuffer bb = ByteBuffer.wrap(body);
        typeId = readText(bb);
        getType = bb.getInt();
        long getTimeMillis = bb.getLong();
        // Any negative value becomes null, so a date before the epoch, such as new Date(-1000),
        // also decodes as null rather than as that date.
        getTime = getTimeMillis < 0 ? null : new Date(getTimeMillis);
        questionIds = readText(bb);
        accountCode = readText(bb);
        accountId = readId(bb);
        return this;
    }

    public String getTypeId() {
        return typeId;
    }

    public int getGetType() {
        return getType;
    }

    public Date getGetTime() {
        return getTime;
    }

    public String getQuestionIds() {
        return questionIds;
    }
}
