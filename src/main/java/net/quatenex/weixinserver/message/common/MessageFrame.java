/*
 * Frames message bodies for a byte stream and rejoins messages that were sent in parts. encode
 * writes the length, command, version, message id, receiver id, part number, part count and body.
 * read checks the length, reads one frame from a DataInputStream and keeps everything except the
 * receiver id. A frame with more than one part goes through an Assembler, which returns a single
 * whole frame once every part is in; only that frame is ready for MessageRegistry.decode.
 */
package net.quatenex.weixinserver.message.common;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * 报文帧（大端序）：
 * <pre>
 * int   frameLength   本字段之后的字节数 = 73 + 报文体长度
 * int   command       命令号，响应 = 请求 | 0x80000000
 * byte  msgVersion    报文版本（解码前设置到报文上）
 * 32B   messageId     报文ID；响应、确认沿用请求/推送的ID
 * 32B   toAccountId   接收者帐号，全0表示无
 * short partNo        分段序号，从0开始
 * short partCount     分段总数，整条报文为1
 * ...   body          报文体（AbstractMessage.getBytes）
 * </pre>
 */
public final class MessageFrame {

    /** 长度字段之后的报文头字节数 */
    public static final int HEADER_LENGTH = 4 + 1 + 32 + 32 + 2 + 2;

    /** 单帧最大长度 */
    public static final int MAX_FRAME_LENGTH = 32 * 1024 * 1024;

    private int command;
    private byte msgVersion;
    private String messageId;
    private int partNo;
    private int partCount;
    private byte[] body;

    public MessageFrame(int command, byte msgVersion, String messageId, int partNo, int partCount, byte[] body) {
        this.command = command;
        this.msgVersion = msgVersion;
        this.messageId = messageId;
        this.partNo = partNo;
        this.partCount = partCount;
        this.body = body;
    }

    /**
     * 编码一个报文（或分段）为完整的帧字节（含长度字段）；报文体编码失败时返回null。
     */
    public static byte[] encode(AbstractMessage msg, String messageId, String toAccountId) {
        // Returns null when the message's own encoding failed, so callers must check before
        // writing.
        byte[] body = msg.getBytes();
        if (body == null) {
            return null;
        }
        // The extra 4 bytes are the length field, which counts only what follows it: a 100-byte
        // body gives 73 + 100 = 173 in that field and a 177-byte array.
        ByteBuffer bb = ByteBuffer.allocate(4 + HEADER_LENGTH + body.length);
        bb.putInt(HEADER_LENGTH + body.length);
        bb.putInt(msg.getCommand());
        bb.put(msg.getMsgVersion());
        AbstractMessage.writeId(bb, messageId);
        AbstractMessage.writeId(bb, toAccountId);
        // Cast to 16 bits; read masks them back into 0..65535, so larger values do not survive the
        // round trip.
        bb.putShort((short) msg.getPartNo());
        bb.putShort((short) msg.getPartCount());
        bb.put(body);
        return bb.array();
    }

    /** 读一帧；流结束时抛出 EOFException */
    public static MessageFrame read(DataInputStream in) throws IOException {
        int len = in.readInt();
        // A length below the header size would make the header reads run short, and the upper
        // bound stops a corrupt length field from forcing an allocation above 32 MiB.
        if (len < HEADER_LENGTH || len > MAX_FRAME_LENGTH) {
            throw new IOException("bad frame length " + len);
        }
        byte[] bs = new byte[len];
        in.readFully(bs);
        ByteBuffer bb = ByteBuffer.wrap(bs);
        int command = bb.getInt();
        byte msgVersion = bb.get();
        String messageId = AbstractMessage.readId(bb);
        AbstractMessage.readId(bb); // toAccountId
        int partNo = bb.getShort() & 0xFFFF;
        int partCount = bb.getShort() & 0xFFFF;
        byte[] body = new byte[bb.remaining()];
        bb.get(body);
        // Whatever follows the header is the body, so a length of exactly 73 gives an empty body;
        // a message id that reads back empty is stored as null.
        return new MessageFrame(command, msgVersion, messageId.length() == 0 ? null : messageId, partNo, partCount, body);
    }

    public boolean isResponse() {
        return AbstractMessage.isResponse(command);
    }

    public int getCommand() {
        return command;
    }

    public byte getMsgVersion() {
        return msgVersion;
    }

    public String getMessageId() {
        return messageId;
    }

    public int getPartCount() {
        return partCount;
    }

    public byte[] getBody() {
        return body;
    }

    /**
     * 分段拼接：按 messageId + command 收集各段，收齐后返回拼好的整帧。每个连接一个，只在读线程使用。
     */
    public static final class Assembler {

        private final Map<String, byte[][]> parts = new HashMap<String, byte[][]>();

        /** 加入一帧：整条报文直接返回；分段未收齐返回null */
        public MessageFrame add(MessageFrame frame) {
            if (frame.partCount <= 1) {
                return frame;
            }
            String key = frame.messageId + ":" + frame.command;
            byte[][] got = parts.get(key);
            // A different partCount under the same key starts over and drops the parts already
            // held; a partNo outside the count is ignored below.
            if (got == null || got.length != frame.partCount) {
                got = new byte[frame.partCount][];
                parts.put(key, got);
            }
            if (frame.partNo >= got.length) {
                return null;
            }
            // A repeated part replaces the earlier one. Parts may arrive in any order: for 3 parts
            // arriving as 0, 2, 1, the first two calls return null and the third returns the
            // bodies joined in partNo order.
            got[frame.partNo] = frame.body;
            int total = 0;
            for (byte[] p : got) {
                if (p == null) {
                    return null;
                }
                total += p.length;
            }
            parts.remove(key);
            ByteBuffer bb = ByteBuffer.allocate(total);
            for (byte[] p : got) {
                bb.put(p);
            }
            // The joined frame says part 0 of 1, so passing it to add again returns it unchanged.
            return new MessageFrame(frame.command, frame.msgVersion, frame.messageId, 0, 1, bb.array());
        }

        /** 该帧所属报文已收到的段数 */
        public int received(MessageFrame frame) {
            // Entries are removed once complete, so this returns 0 both for unseen and for
            // finished messages.
            byte[][] got = parts.get(frame.messageId + ":" + frame.command);
            int n = 0;
            if (got != null) {
                for (byte[] p : got) {
                    if (p != null) {
                        n++;
                    }
                }
            }
            return n;
        }
    }
}
