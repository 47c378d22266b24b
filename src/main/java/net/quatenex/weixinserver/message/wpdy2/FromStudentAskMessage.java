/*
 * Carries a student's new question: type id, text, reward, account code, pictures, question type
 * and an optional target teacher or agency. getBytes sizes one ByteBuffer from the encoded texts
 * and pictures plus fixed-width numbers. It then writes the fields in exactly the order valueOf
 * reads them, so the two methods must be changed together. A null score or type travels as -1, and
 * a null picture list travels as count 0.
 */
package net.quatenex.weixinserver.message.wpdy2;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import net.quatenex.weixinserver.message.common.AbstractMessage;

/**
 * 学生提问（大消息，拆分发送）。图片为文件字节，或 "http…" 地址的UTF-8字节。
 * 报文体：int长度+UTF-8 typeId；文本 text；long score（null为-1）；文本 accountCode；int picNum；
 * picNum × (int 长度 + 图片字节)；int type（null为-1）；文本 toAccountId；文本 toAgencyId。
 */
public class FromStudentAskMessage extends AbstractMessage {

    /** 问题类型ID */
    private String typeId;

    /** 问题内容 */
    private String text;

    /** 悬赏积分或金额（分） */
    private Long score;

    /** 公众号ID */
    private String accountCode;

    /** 图片 */
    private List<byte[]> pics;

    /** 问题类型：1 积分悬赏，3 免费，4 金额悬赏 */
    private Integer type;

    /** 指定老师帐号ID */
    private String toAccountId;

    /** 指定机构ID */
    private String toAgencyId;

    public FromStudentAskMessage() {
        super();
    }

    public FromStudentAskMessage(String typeId, String text, Long score, String accountCode, int picNum,
            List<Integer> picSizes, List<byte[]> pics, Integer type, String toAccountId, String toAgencyId) {
        super();
        this.typeId = typeId;
        this.text = text;
        this.score = score;
        this.accountCode = accountCode;
        this.pics = pics;
        this.type = type;
        this.toAccountId = toAccountId;
        this.toAgencyId = toAgencyId;
    }

    @Override
    public int getCommand() {
        return 0x4101;
    }

    @Override
    public byte[] getBytes() {
        byte[] bytes = null;
        try {
            // Each text is converted once, up front, so the same byte arrays are used to size the
            // buffer and to fill it, keeping allocation and writes in step.
            byte[] typeIdBytes = toBytes(typeId);
            byte[] textBytes = toBytes(text);
            byte[] accountCodeBytes = toBytes(accountCode);
            byte[] toAccountIdBytes = toBytes(toAccountId);
            byte[] toAgencyIdBytes = toBytes(toAgencyId);
            // A null list counts as zero pictures. picLength sums sizeOf over every picture, so
            // the allocation below covers each image as writeBytes will store it.
            int count = pics == null ? 0 : pics.size();
            int picLength = 0;
            for (int i = 0; i < count; i++) {
                picLength += sizeOf(pics.get(i));
            }
            // The fixed-width parts are 8 bytes for the long score, 4 for the int picture count
            // and 4 for the int type, 16 in all; every other part comes from sizeOf. If the total
            // is too small, ByteBuffer throws on put, the catch logs it, and getBytes returns
            // null.
            ByteBuffer bb = ByteBuffer.allocate(sizeOf(typeIdBytes) + sizeOf(textBytes) + 8
                    + sizeOf(accountCodeBytes) + 4 + picLength + 4 + sizeOf(toAccountIdBytes)
                    + sizeOf(toAgencyIdBytes));
            writeText(bb, typeIdBytes);// 问题类型ID
            writeText(bb, textBytes);// 问题内容
            // Null becomes -1. For example, a reward of 500 is written as 500, and a missing
            // reward as -1.
            bb.putLong(score == null ? -1L : score);// 悬赏
            writeText(bb, accountCodeBytes);// 公众号ID
            bb.putInt(count);// 图片数
            for (int i = 0; i < count; i++) {
                writeBytes(bb, pics.get(i));// 图片
            }
            bb.putInt(type == null ? -1 : type);// 问题类型
            writeText(bb, toAccountIdBytes);// 指定老师
            writeText(bb, toAgencyIdBytes);// 指定机构
            bytes = toArray(bb);
        } catch (Exception e) {
            log.error("", e);
        }
        return bytes;
    }

    @Override
    public AbstractMessage valueOf(byte[] body) {
        // Nothing here is caught. A body shorter than the fields being read makes ByteBuffer throw
        // BufferUnderflowException to the caller.
        ByteBuffer bb = ByteBuffer.wrap(body);
        typeId = readText(bb);
        text = readText(bb);
        long s = bb.getLong();
        // Any negative value becomes null, not only -1. So -5 would decode as null, while 0 stays
        // 0.
        score = s < 0 ? null : Long.valueOf(s);
        accountCode = readText(bb);
        int picNum = bb.getInt();
        // A new list is built even when picNum is zero or negative, so after valueOf, getPics
        // returns an empty list rather than null.
        pics = new ArrayList<byte[]>();
        for (int i = 0; i < picNum; i++) {
            pics.add(readBytes(bb));
        }
        int t = bb.getInt();
        // The same rule as score applies: a negative value means absent. So 1, 3 and 4 pass
        // through, and -1 becomes null.
        type = t < 0 ? null : Integer.valueOf(t);
        toAccountId = readText(bb);
        toAgencyId = readText(bb);
        return this;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getText() {
        return text;
    }

    public Long getScore() {
        return score;
    }

    public String getAccountCode() {
        return accountCode;
    }

    public List<byte[]> getPics() {
        return pics;
    }

    public Integer getType() {
        return type;
    }

    public String getToAccountId() {
        return toAccountId;
    }

    public String getToAgencyId() {
        return toAgencyId;
    }
}
