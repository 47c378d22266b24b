/*
 * Handles a push message carrying four JSON arrays of "phone,accountId" strings. Each entry
 * becomes an unread NewFriend row for the logged-in account, and the row's state depends on which
 * array the entry came from. The rows are written through a delete-then-insert batch. Every
 * account id seen is passed to AccountModel.addNotExistUser, and a broadcast announces the change.
 * All four arrays must be present, and any JSON, split or storage failure is logged and stops the
 * remaining steps.
 */
package com.selmelia.wpchat.android.socket.msgdeal.weixin;

import android.content.Intent;
import android.util.Log;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.android.db.NewFriendDao;
import com.selmelia.wpchat.android.entity.friend.NewFriend;
import com.selmelia.wpchat.android.model.user.AccountModel;
import com.selmelia.wpchat.android.socket.msgdeal.BasicAction;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.quatenex.weixinserver.message.PushMessage;
import net.quatenex.weixinserver.message.common.AbstractMessage;

import org.json.JSONArray;
import org.json.JSONObject;

@Deprecated
public class PushMessage4NewFriendDeal extends BasicAction {

    @Override
    protected void doDealMessage(AbstractMessage abstractMessage) {
        PushMessage pm = (PushMessage)abstractMessage;
        String message = pm.getMessage();
        // An empty message is ignored entirely.
        if (!Validators.isEmpty(message)) {
            try {
                List<NewFriend> insertNewFriendList = new ArrayList<NewFriend>();
                // A set is used so that an account id appearing more than once, within one array
                // or across several, is passed to addNotExistUser only once.
                Set<String> accountIdSet = new HashSet<String>();
                
                JSONObject ret = new JSONObject(message);
                // getJSONArray throws when a key is missing, so a message lacking any one of the
                // four arrays is dropped before anything is stored.
                JSONArray dealFriPhoneSet = ret.getJSONArray("dealFriPhoneSet");
                JSONArray waitVerifyPhoneSet = ret.getJSONArray("waitVerifyPhoneSet");
                JSONArray addFriPhoneSet = ret.getJSONArray("addFriPhoneSet");
                JSONArray alreadyFriPhoneSet = ret.getJSONArray("alreadyFriPhoneSet");
                
                // i and n are reset before each of the four loops; the loops differ only in the
                // source array and the state value.
                int i = 0;
                int n = dealFriPhoneSet.length();
                for (; i < n; i++) {
                    NewFriend nf = new NewFriend();
                    String phone2AcIdStr = dealFriPhoneSet.getString(i);
                    // Each entry is split on commas, giving temp[0] as the phone and temp[1] as
                    // the account id; for example, "123,acc9" gives phone 123 and id acc9. An
                    // entry with no comma makes temp[1] throw, which aborts the whole message.
                    String temp[] = phone2AcIdStr.split(",");
                    nf.setNewFriPhone(temp[0]);
                    nf.setNewFriAccountId(temp[1]);
                    nf.setAccountId(loginedUser.getAccountId());
                    nf.setIsRead(0);
                    // Entries from dealFriPhoneSet get state 4, while waitVerifyPhoneSet,
                    // addFriPhoneSet and alreadyFriPhoneSet use 2, 3 and 1 below.
                    nf.setState(4);
                    insertNewFriendList.add(nf);
                    
                    accountIdSet.add(temp[1]);
                }
                i = 0;
                n = waitVerifyPhoneSet.length();
                for (; i < n; i++) {
                    NewFriend nf = new NewFriend();
                    String phone2AcIdStr = waitVerifyPhoneSet.getString(i);
                    String temp[] = phone2AcIdStr.split(",");
                    nf.setNewFriPhone(temp[0]);
                    nf.setNewFriAccountId(temp[1]);
                    nf.setAccountId(loginedUser.getAccountId());
                    nf.setIsRead(0);
                    nf.setState(2);
                    insertNewFriendList.add(nf);
                    
                    accountIdSet.add(temp[1]);
                }
                i = 0;
                n = addFriPhoneSet.length();
                for (; i < n; i++) {
                    NewFriend nf = new NewFriend();
                    String phone2AcIdStr = addFriPhoneSet.getString(i);
                    String temp[] = phone2AcIdStr.split(",");
                    nf.setNewFriPhone(temp[0]);
                    nf.setNewFriAccountId(temp[1]);
                    nf.setAccountId(loginedUser.getAccountId());
                    nf.setIsRead(0);
                    nf.setState(3);
                    insertNewFriendList.add(nf);
                    
                    accountIdSet.add(temp[1]);
                }
                i = 0;
                n = alreadyFriPhoneSet.length();
                for (; i < n; i++) {
                    NewFriend nf = new NewFriend();
                    String phone2AcIdStr = alreadyFriPhoneSet.getString(i);
                    String temp[] = phone2AcIdStr.split(",");
                    nf.setNewFriPhone(temp[0]);
                    nf.setNewFriAccountId(temp[1]);
                    nf.setAccountId(loginedUser.getAccountId());
                    nf.setIsRead(0);
                    nf.setState(1);
                    insertNewFriendList.add(nf);
                    
                    accountIdSet.add(temp[1]);
                }

                NewFriendDao newFriendDaoAdapter = new NewFriendDao(context);
                // The delete takes the same list and runs before the insert, so it cannot remove
                // the rows inserted next.
                newFriendDaoAdapter.deleteByAccountIdAndNewFriendAcountIdBatch(insertNewFriendList);
                newFriendDaoAdapter.insertNewFrindBatch(insertNewFriendList);

                // The array is sized to the set, so a push with four empty arrays still calls
                // addNotExistUser, with zero ids.
                AccountModel.instance(context).addNotExistUser(loginedUser, true,
                        accountIdSet.toArray(new String[accountIdSet.size()]));

                // The broadcast goes out only after the database and account steps have returned
                // without throwing.
                Intent intent = new Intent("action.new.friend.change.address");
                context.sendBroadcast(intent);
            } catch (Exception e) {
                Log.e("wpchat", "", e);
            }
        }
    }
}
