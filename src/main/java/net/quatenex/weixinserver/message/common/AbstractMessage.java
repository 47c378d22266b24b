/*
 * Defines the base contract for message bodies and the helpers subclasses use to write and read
 * them. Each subclass supplies a command and a matching getBytes and valueOf that walk the fields
 * in the same order. The static helpers fix how IDs, texts and byte arrays are laid out.
 * splitBigMessage turns one encoded body into SplitedMessage parts, and the part number and count
 * default to a single whole message.
 */
package net.quatenex.weixinserver.message.common;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * 所有报文的基类。报文体由子类编码（大端序，ID为定长32字节），报文头见 MessageFrame。
 * 命令号：响应 = 请求 | 0x80000000（负数）。
 */
public abstract class AbstractMessage {

    /** ID字段长度，32字节 */
    public static final int ID_LENGTH = 32;

    /** 大消息拆分时每段的最大字节数 */
    public static final int SPLIT_PART_SIZE = 16 * 1024;

    /**
     * Each instance gets a log for its runtime class, which the subclasses use in their catch
     * blocks.
     */
    protected MessageLog log = MessageLog.getLog(getClass());

    /** 报文版本，随报文头传输，解码前设置 */
    private byte msgVersion;

    public AbstractMessage() {
    }

    public abstract int getCommand();

    /** 报文体；编码失败时返回null */
    public abstract byte[] getBytes();

    /** 从报文体解码，返回this */
    public abstract AbstractMessage valueOf(byte[] body);

    public byte getMsgVersion() {
        return msgVersion;
    }

    public void setMsgVersion(byte msgVersion) {
        this.msgVersion = msgVersion;
    }

    /** 分段序号，从0开始；整条报文为第0段 */
    public int getPartNo() {
        return 0;
    }

    /** 分段总数；整条报文为1 */
    public int getPartCount() {
        return 1;
    }

    /** 是否响应报文（命令号最高位为1） */
    public static boolean isResponse(int command) {
        // For example, 0x0100 | 0x80000000 = 0x80000100, which has the top bit set and so counts
        // as a response.
        return (command & 0x80000000) != 0;
    }

    /**
     * 拆分大消息：报文体超过 SPLIT_PART_SIZE 时拆成多段，各段用同一个messageId发送，接收端拼接后再解码。
     * 小消息返回只含它自己的数组。
     */
    public static AbstractMessage[] splitBigMessage(AbstractMessage msg) {
        return splitBigMessage(msg, SPLIT_PART_SIZE);
    }

    public static AbstractMessage[] splitBigMessage(AbstractMessage msg, int partSize) {
        byte[] body = msg.getBytes();
        // A null body, as returned when encoding fails, is not split; the message itself is
        // returned.
        if (body == null || body.length <= partSize) {
            return new AbstractMessage[] { msg };
        }
        // Ceiling division: 40000 bytes with 16384-byte parts give (40000 + 16383) / 16384 = 3
        // parts, and the last holds 40000 - 32768 = 7232 bytes.
        int count = (body.length + partSize - 1) / partSize;
        AbstractMessage[] parts = new AbstractMessage[count];
        for (int i = 0; i < count; i++) {
            byte[] part = Arrays.copyOfRange(body, i * partSize, Math.min(body.length, (i + 1) * partSize));
            // Each part keeps the original's command and version and records its own index and the
            // total count.
            parts[i] = new SplitedMessage(msg.getCommand(), msg.getMsgVersion(), i, count, part);
        }
        return parts;
    }

    // ---- 编码工具：定长ID、带长度的UTF-8文本 ----

    /** 写32字节ID，不足补0（null写全0） */
    protected static void writeId(ByteBuffer bb, String id) {
        byte[] bs = new byte[ID_LENGTH];
        if (id != null) {
            byte[] src = StringUtils.getBytes(id, "UTF-8");
            // An ID longer than 32 UTF-8 bytes is cut to its first 32; a shorter one leaves
            // trailing zeros.
            System.arraycopy(src, 0, bs, 0, Math.min(ID_LENGTH, src.length));
        }
        bb.put(bs);
    }

    /** 读32字节ID，去掉末尾补的0（全0得到""） */
    protected static String readId(ByteBuffer bb) {
        byte[] bs = new byte[ID_LENGTH];
        bb.get(bs);
        int n = ID_LENGTH;
        // Only trailing zeros are stripped, so a zero byte inside the ID is kept.
        while (n > 0 && bs[n - 1] == 0) {
            n--;
        }
        return StringUtils.newString(Arrays.copyOf(bs, n), "UTF-8");
    }

    /** 文本的UTF-8字节，null得到null */
    protected static byte[] toBytes(String text) {
        return text == null ? null : StringUtils.getBytes(text, "UTF-8");
    }

    /** 带长度文本占用的字节数：4字节长度 + 内容 */
    protected static int sizeOf(byte[] textBytes) {
        return 4 + (textBytes == null ? 0 : textBytes.length);
    }

    /** 写文本：int长度（null为-1）+ UTF-8内容 */
    protected static void writeText(ByteBuffer bb, byte[] textBytes) {
        if (textBytes == null) {
            // -1 marks null and differs from 0, which marks an empty string, so readText can tell
            // the two apart.
            bb.putInt(-1);
        } else {
            bb.putInt(textBytes.length);
            bb.put(textBytes);
        }
    }

    /**
     * Reads an int length, then that many UTF-8 bytes. A negative length, which writeText uses for
     * null, returns null.
     */
    protected static String readText(ByteBuffer bb) {
        int len = bb.getInt();
        if (len < 0) {
            return null;
        }
        // The length is checked against the remaining bytes before allocating, so a bad length
        // throws instead of creating a large array.
        if (len > bb.remaining()) {
            throw new BufferUnderflowException();
        }
        byte[] bs = new byte[len];
        bb.get(bs);
        return StringUtils.newString(bs, "UTF-8");
    }

    /** 字节数组：int长度 + 内容（null写0） */
    protected static void writeBytes(ByteBuffer bb, byte[] bytes) {
        bb.putInt(bytes == null ? 0 : bytes.length);
        if (bytes != null) {
            bb.put(bytes);
        }
    }

    /**
     * Reads an int length, then that many raw bytes. Unlike readText, a negative length throws
     * here, since writeBytes writes 0 for null and never a negative length.
     */
    protected static byte[] readBytes(ByteBuffer bb) {
        int len = bb.getInt();
        if (len < 0 || len > bb.remaining()) {
            throw new BufferUnderflowException();
        }
        byte[] bs = new byte[len];
        bb.get(bs);
        return bs;
    }

    /** 复制缓冲区中已写入的字节 */
    protected static byte[] toArray(ByteBuffer bb) {
        ((Buffer) bb).flip();
        // After the flip, remaining equals the number of bytes written. An exactly sized buffer
        // that was fully written therefore yields all of its content.
        byte[] arr = new byte[bb.remaining()];
        bb.get(arr);
        return arr;
    }
}
