/*
 * Reply to a session rating. The command 0x80004104 pairs with FromStudentMarkSessionMessage's
 * 0x4104, and type and text go to AbstractTypeMessage.
 */
package net.quatenex.weixinserver.message.wpdy2.resp;

import net.quatenex.weixinserver.message.common.AbstractTypeMessage;

/**
 * 评价会话回复：1 成功；3 解答者不存在，4 已评价，5 无会话
 */
public class FromStudentMarkSessionRespMessage extends AbstractTypeMessage {

    public FromStudentMarkSessionRespMessage() {
        super();
    }

    public FromStudentMarkSessionRespMessage(int type, String desc) {
        super(type, desc);
    }

    @Override
    public int getCommand() {
        return 0x80004104;
    }
}
