/*
 * Abstract base that adds no fields or methods to AbstractMessage beyond a no-argument
 * constructor.
 */
package net.quatenex.weixinserver.message.common.offline;

import net.quatenex.weixinserver.message.common.AbstractMessage;

/**
 * 离线文本消息：服务端为不在线的用户保存这类推送，登录后投递，收到确认后删除。
 */
public abstract class TextOfflineMessageAdapter extends AbstractMessage {

    public TextOfflineMessageAdapter() {
        super();
    }
}
