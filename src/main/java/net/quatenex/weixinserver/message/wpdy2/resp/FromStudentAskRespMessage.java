/*
 * Reply to a student's question. The command 0x80004101 is FromStudentAskMessage's 0x4101 with the
 * top bit set, and the result type and text come from AbstractTypeMessage.
 */
package net.quatenex.weixinserver.message.wpdy2.resp;

import net.quatenex.weixinserver.message.common.AbstractTypeMessage;

/**
 * 提问回复：1 成功，message 为JSON {id,pic_url,creation_time,expired_time}；3 余额不足，4 图片保存失败
 */
public class FromStudentAskRespMessage extends AbstractTypeMessage {

    public FromStudentAskRespMessage() {
        super();
    }

    public FromStudentAskRespMessage(int type, String desc) {
        super(type, desc);
    }

    @Override
    public int getCommand() {
        return 0x80004101;
    }
}
