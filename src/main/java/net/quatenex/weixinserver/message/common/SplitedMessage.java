/*
 * One slice of an encoded message body, presented as a message with the original command and
 * version so that MessageFrame.encode can frame it with its part number and count.
 */
package net.quatenex.weixinserver.message.common;

/**
 * 大消息拆分后的一段（由 AbstractMessage.splitBigMessage 生成），保留原报文的命令号和版本。
 */
public class SplitedMessage extends AbstractMessage {

    private final int command;
    private final int partNo;
    private final int partCount;
    private final byte[] part;

    public SplitedMessage(int command, byte msgVersion, int partNo, int partCount, byte[] part) {
        this.command = command;
        this.partNo = partNo;
        this.partCount = partCount;
        this.part = part;
        setMsgVersion(msgVersion);
    }

    @Override
    public int getCommand() {
        return command;
    }

    @Override
    public byte[] getBytes() {
        // Returns the slice as it is, so encode places it straight after the header.
        return part;
    }

    @Override
    public AbstractMessage valueOf(byte[] body) {
        // A fragment cannot be parsed on its own; the receiver must first rejoin the parts by
        // command and message id.
        throw new UnsupportedOperationException("分段报文需拼接后解码");
    }

    @Override
    public int getPartNo() {
        return partNo;
    }

    @Override
    public int getPartCount() {
        return partCount;
    }
}
