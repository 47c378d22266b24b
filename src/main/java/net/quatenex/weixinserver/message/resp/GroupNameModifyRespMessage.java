package net.quatenex.weixinserver.message.resp;

import net.quatenex.weixinserver.message.common.AbstractTypeMessage;

/**
 * 修改组名回复：1 成功，2 失败；message 为提示文字
 */
public class GroupNameModifyRespMessage extends AbstractTypeMessage {

    /** 成功 */
    public static final int TYPE_SUCCESS = 1;

    /** 失败 */
    public static final int TYPE_FAIL = 2;

    public GroupNameModifyRespMessage() {
        super();
    }

    public GroupNameModifyRespMessage(int type) {
        super(type);
    }

    public GroupNameModifyRespMessage(int type, String desc) {
        super(type, desc);
    }

    @Override
    public int getCommand() {
        return 0x80004042;
    }
}
