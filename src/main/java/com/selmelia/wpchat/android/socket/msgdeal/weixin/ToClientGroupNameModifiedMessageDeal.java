/*
 * Applies a group rename pushed by the server. It stores the new name under the group id,
 * acknowledges the message, and broadcasts the group id so listeners showing that group can react.
 */
package com.selmelia.wpchat.android.socket.msgdeal.weixin;

import android.content.Intent;

import com.selmelia.wpchat.android.db.MsgGroupDaoAdapter;
import com.selmelia.wpchat.android.socket.msgdeal.BasicAction;

import net.quatenex.weixinserver.message.ToClientGroupNameModifiedMessage;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.resp.ToClientGroupNameModifiedRespMessage;

public class ToClientGroupNameModifiedMessageDeal extends BasicAction {

    @Override
    protected void doDealMessage(AbstractMessage abstractMessage) {
        ToClientGroupNameModifiedMessage message = (ToClientGroupNameModifiedMessage) abstractMessage;
        MsgGroupDaoAdapter msgGroupDaoAdapter = new MsgGroupDaoAdapter(context);
        msgGroupDaoAdapter.modifyGroupName(message.getGroupId(), message.getGroupName());
        responseMessage(new ToClientGroupNameModifiedRespMessage());
        
        Intent intent = new Intent("notice.to.group.member.modify.group.name");
        // Only the group id is attached, not the new name; the name has already been stored by the
        // time the broadcast is sent.
        intent.putExtra("groupId", message.getGroupId());
        context.sendBroadcast(intent);
    }

}
