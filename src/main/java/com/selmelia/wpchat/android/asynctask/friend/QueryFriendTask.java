/*
 * Syncs the logged-in user's friend list with the server. It reads the locally stored friends and
 * sends the hash held on the first one, or a fixed placeholder hash when none are stored. It then
 * waits up to 5000 ms for a reply. When the reply flags that an update is needed, the local friend
 * list for the reply's account id is replaced, and AccountModel is asked to add the listed users
 * that are not yet stored. Any reply of the right class counts as success. Every error is logged
 * and returns Result(false, null).
 */
package com.selmelia.wpchat.android.asynctask.friend;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.wpchat.android.asynctask.MAbstractTask;
import com.selmelia.wpchat.android.db.FriendDaoAdapter;
import com.selmelia.wpchat.android.entity.LoginedUser;
import com.selmelia.wpchat.android.entity.friend.Friend;
import com.selmelia.wpchat.android.model.user.AccountModel;
import com.selmelia.wpchat.android.socket.MsgClient;
import com.selmelia.wpchat.android.util.ArrayUtils;
import com.selmelia.wpchat.android.util.LogUtils;

import java.util.List;

import net.quatenex.weixinserver.message.FromQueryFriendMessage;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.resp.FromQueryFriendRespMessage;

public class QueryFriendTask extends MAbstractTask<Object> {

    public QueryFriendTask(Context context, boolean isShowProgressDialog){
        super(context, isShowProgressDialog);
    }

    @Override
    protected Result<Object> onHttpRequest(Object... args) {
        Result<Object> result = null;
        // args[0] must be a LoginedUser. The cast runs outside the try block, so a wrong type
        // propagates to the caller.
        LoginedUser loginedUser = (LoginedUser) args[0];

        FriendDaoAdapter friendDao = null;
        try {
            FromQueryFriendMessage fromQueryFriendMessage = new FromQueryFriendMessage();
            fromQueryFriendMessage.setAccountId(loginedUser.getAccountId());
            friendDao = new FriendDaoAdapter(context);
            List<Friend> friendList = friendDao.getFriendListByAccountId(loginedUser.getAccountId());
            if (Validators.isEmpty(friendList)) {
                fromQueryFriendMessage.setFriendHash("00000000000000000000000000000000");
            } else {
                // Only the first stored friend's hash is sent, so this hash stands for the whole
                // list of the account.
                fromQueryFriendMessage.setFriendHash(friendList.get(0).getFriendHash());
            }
            // The timeout is given explicitly as 5000 ms. There is no separate TimeoutException
            // branch, so a timeout falls into the generic catch.
            AbstractMessage message = MsgClient.getInstance()
                                                                 .sendMessage2WaitResponse(UUIDUtils.createId(),
                                                                                           fromQueryFriendMessage,
                                                                                           5000L);
            if (message instanceof FromQueryFriendRespMessage) {
                FromQueryFriendRespMessage fromQueryFriendRespMessage = (FromQueryFriendRespMessage) message;
                // Only the value 1 triggers the update. Any other value leaves local data as it is
                // and still returns success.
                if (fromQueryFriendRespMessage.getIsNeedUpdateFriend() == 1) {
                    List<String> friendAccountIdList = fromQueryFriendRespMessage.getFriendAccountIdList();
                    // The update is keyed by the account id in the reply, not by loginedUser. The
                    // same id list is then passed as an array to addNotExistUser.
                    friendDao.updateFriendListByAccountId(fromQueryFriendRespMessage.getAccountId(), friendAccountIdList);

                    AccountModel.instance(context).addNotExistUser(loginedUser,
                                                                   true,
                                                                   ArrayUtils.toArray(friendAccountIdList));
                }

                result = new Result<Object>(true, null);
            } else {
                result = new Result<Object>(false, null);
            }
        } catch (Exception e) {
            LogUtils.error(e);
            result = new Result<Object>(false, null);
        }

        return result;
    }


}
