/*
 * Result of renaming a group, carried as AbstractTypeMessage's code and text under command
 * 0x80004042.
 */
package net.quatenex.weixinserver.message.resp;

import net.quatenex.weixinserver.message.common.AbstractTypeMessage;

/**
 * 修改组名回复：1 成功，2 失败；message 为提示文字
 */
public class GroupNameModifyRespMessage extends AbstractTypeMessage {

    public GroupNameModifyRespMessage() {
        super();
    }

    public GroupNameModifyRespMessage(int type, String desc) {
        // Passes the code and text to the base class, which encodes both.
        super(type, desc);
    }

    @Override
    public int getCommand() {
        return 0x80004042;
    }
}
