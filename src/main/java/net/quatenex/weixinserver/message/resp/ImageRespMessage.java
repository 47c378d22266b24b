/*
 * Reply that pairs a result code with raw image bytes, written and read through AbstractMessage's
 * byte helpers.
 */
package net.quatenex.weixinserver.message.resp;

import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;

/**
 * 原图回复（ImageMessage 的响应），服务端分段发送。
 * 报文体：int type（1 成功，2 图片不存在）；int 内容长度；图片字节。
 */
public class ImageRespMessage extends AbstractMessage {

    /** 成功 */
    public static final int TYPE_SUCCESS = 1;
    /** 图片不存在 */
    public static final int TYPE_NOT_FOUND = 2;

    /** 结果 */
    private int type;

    /** 图片字节 */
    private byte[] content;

    public ImageRespMessage() {
        super();
    }

    public ImageRespMessage(int type, byte[] content) {
        super();
        this.type = type;
        this.content = content;
    }

    @Override
    public int getCommand() {
        return 0x80001102;
    }

    @Override
    public byte[] getBytes() {
        byte[] bytes = null;
        try {
            // The size is 4 bytes for the code plus sizeOf(content), which must account for the
            // content's length prefix. MessageFrame.read refuses any frame longer than
            // MessageFrame.MAX_FRAME_LENGTH.
            ByteBuffer bb = ByteBuffer.allocate(4 + sizeOf(content));
            bb.putInt(type);// 结果
            writeBytes(bb, content);// 图片字节
            bytes = toArray(bb);
        } catch (Exception e) {
            // Errors are logged and null is returned.
            log.error("", e);
        }
        return bytes;
    }

    @Override
    public AbstractMessage valueOf(byte[] body) {
        ByteBuffer bb = ByteBuffer.wrap(body);
        type = bb.getInt();
        // Decoding mirrors getBytes: the int code comes first, then the content through readBytes.
        content = readBytes(bb);
        return this;
    }

    public int getType() {
        return type;
    }

    public byte[] getContent() {
        return content;
    }
}
