package net.quatenex.weixinserver.message.wpdy2.resp;

import net.quatenex.weixinserver.message.common.AbstractTypeMessage;

/**
 * 抢答回复：1 成功；3 会话数已满，4 创建会话失败，5 已过期，6 已是自己的（message 为会话JSON），7 已取消，8 不存在，9 已被他人抢答
 */
public class FromTeacherDealQuestionRespMessage extends AbstractTypeMessage {

    public FromTeacherDealQuestionRespMessage() {
        super();
    }

    public FromTeacherDealQuestionRespMessage(int type, String desc) {
        super(type, desc);
    }

    @Override
    public int getCommand() {
        return 0x80004107;
    }
}
