/*
 * Base for replies that carry only a result code and an optional text. Subclasses here mostly just
 * supply getCommand, while getBytes and valueOf in this class write and read the code first and
 * the text after it, in that order.
 */
package net.quatenex.weixinserver.message.common;

import java.nio.ByteBuffer;

/**
 * 带类型码和说明文字的报文（各种响应的基类）。
 * 报文体：int type；int 说明长度（-1为null）；说明 UTF-8。
 */
public abstract class AbstractTypeMessage extends AbstractMessage {

    /** 类型（结果码） */
    private int type;

    /** 说明，或JSON等内容 */
    private String message;

    public AbstractTypeMessage() {
        super();
    }

    public AbstractTypeMessage(int type) {
        super();
        this.type = type;
    }

    public AbstractTypeMessage(int type, String desc) {
        super();
        this.type = type;
        this.message = desc;
    }

    @Override
    public byte[] getBytes() {
        byte[] messageBytes = toBytes(message);
        // The buffer holds the 4-byte type plus whatever sizeOf reports for the text, so sizeOf
        // has to cover the text's length prefix as well as its bytes.
        ByteBuffer bb = ByteBuffer.allocate(4 + sizeOf(messageBytes));
        bb.putInt(type);
        writeText(bb, messageBytes);
        return toArray(bb);
    }

    @Override
    public AbstractMessage valueOf(byte[] body) {
        ByteBuffer bb = ByteBuffer.wrap(body);
        type = bb.getInt();
        message = readText(bb);
        return this;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
