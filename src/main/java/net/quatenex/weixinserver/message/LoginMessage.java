/*
 * Carries login data: the account ID and the token as two 32-byte fields, then a one-byte flag, 65
 * bytes in all. A token longer than 32 UTF-8 bytes is cut, while a 32-character hex token fills
 * its field exactly with no padding.
 */
package net.quatenex.weixinserver.message;

import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;

/**
 * 登录：连接后的第一个报文，回复 LoginRespMessage。令牌 = MD5(帐号ID)，小写十六进制。
 * 报文体：32字节accountId；32字节token；byte flag（1/0）。
 */
public class LoginMessage extends AbstractMessage {

    /** 帐号ID */
    private String accountId;

    /** 令牌 */
    private String token;

    /** 登录标志 */
    private boolean flag;

    public LoginMessage() {
        super();
    }

    public LoginMessage(String accountId, String token, boolean flag) {
        super();
        this.accountId = accountId;
        this.token = token;
        this.flag = flag;
    }

    @Override
    public int getCommand() {
        return 0x0100;
    }

    @Override
    public byte[] getBytes() {
        byte[] bytes = null;
        try {
            ByteBuffer bb = ByteBuffer.allocate(32 + 32 + 1);
            writeId(bb, accountId);// 帐号ID
            writeId(bb, token);// 令牌
            // The boolean goes out as 1 or 0; when decoding, any nonzero byte counts as true.
            bb.put((byte) (flag ? 1 : 0));// 登录标志
            bytes = toArray(bb);
        } catch (Exception e) {
            log.error("", e);
        }
        return bytes;
    }

    @Override
    public AbstractMessage valueOf(byte[] body) {
        ByteBuffer bb = ByteBuffer.wrap(body);
        accountId = readId(bb);
        token = readId(bb);
        flag = bb.get() != 0;
        return this;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getToken() {
        return token;
    }
}
