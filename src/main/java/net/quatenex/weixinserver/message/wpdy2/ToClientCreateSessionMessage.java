/*
 * Server push announcing a new session. It adds no body handling of its own: type and text go to
 * AbstractTypeMessage, and only getCommand is overridden. TYPE_TO_TEACHER and TYPE_TO_STUDENT are
 * the values callers pass as type to pick the recipient.
 */
package net.quatenex.weixinserver.message.wpdy2;

import net.quatenex.weixinserver.message.common.AbstractTypeMessage;

/**
 * 会话已创建推送：type 1 发给老师，2 发给学生；message 为会话JSON {id,fromAccountId,toAccountId,content,isEnd,questionId}
 */
public class ToClientCreateSessionMessage extends AbstractTypeMessage {

    /** 发给老师 */
    public static final int TYPE_TO_TEACHER = 1;

    /** 发给学生 */
    public static final int TYPE_TO_STUDENT = 2;

    public ToClientCreateSessionMessage() {
        super();
    }

    public ToClientCreateSessionMessage(int type, String desc) {
        super(type, desc);
    }

    @Override
    public int getCommand() {
        return 0x4120;
    }
}
