/*
 * Handles an incoming friend request. It acknowledges the request with the sender's id and passes
 * the sender to addNotExistUser. It then stores the request as an unread WAIT4HANDLE entry,
 * broadcasts it, and finally sets the sender's NewFriend state to 2.
 */
package com.selmelia.wpchat.android.socket.msgdeal.weixin;

import android.content.Intent;

import com.selmelia.wpchat.android.db.FriendRequestDaoAdapter;
import com.selmelia.wpchat.android.db.NewFriendDao;
import com.selmelia.wpchat.android.entity.friend.FriendRequest;
import com.selmelia.wpchat.android.model.user.AccountModel;
import com.selmelia.wpchat.android.socket.msgdeal.BasicAction;

import net.quatenex.weixinserver.entity.FriendRequestStateType;
import net.quatenex.weixinserver.message.ToRequestFriendMessage;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.resp.ToRequestFriendRespMessage;

public class ToRequestFriendMessageDeal extends BasicAction {

    @Override
    protected void doDealMessage(AbstractMessage abstractMessage) {
        ToRequestFriendMessage message = (ToRequestFriendMessage) abstractMessage;
        String fromAccountId = message.getFromAccountId();
        // The response is sent before any storage, so it goes out even if a later step throws.
        responseMessage(new ToRequestFriendRespMessage(fromAccountId));

        AccountModel.instance(context).addNotExistUser(loginedUser, true, fromAccountId);

        FriendRequest friendRequest = new FriendRequest();
        // The request keeps the server's id, verify text and creation time, while the state and
        // unread flag are set locally.
        friendRequest.setId(message.getId());
        friendRequest.setAccountId(loginedUser.getAccountId());
        friendRequest.setFromAccountId(fromAccountId);
        friendRequest.setState(FriendRequestStateType.WAIT4HANDLE.getValue());
        friendRequest.setVerifyMessage(message.getText());
        friendRequest.setCreationTime(message.getCreationTime());
        friendRequest.setIsRead(0);

        FriendRequestDaoAdapter friendRequestDaoAdapter = new FriendRequestDaoAdapter(context);
        // The stored request goes through a remove-then-add call keyed on this entity, rather than
        // a plain insert.
        friendRequestDaoAdapter.removeAndAddFriendRequest(friendRequest);

        Intent intent = new Intent("action.new.friend.request.address");
        context.sendBroadcast(intent);

        // The state update runs after the broadcast, so a listener reacting at once may still read
        // the NewFriend row before it changes to 2.
        new NewFriendDao(context).updateState(loginedUser.getAccountId(), fromAccountId,
                2);
    }
}
