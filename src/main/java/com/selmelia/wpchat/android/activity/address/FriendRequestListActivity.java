/*
 * Shows the friend requests received by the logged-in user, with each sender's real name looked up
 * from locally stored accounts and a placeholder for unknown senders. initWidgets loads the list,
 * marks each sender's requests as read and builds the adapter. refreshFriendRequest reloads the
 * list and re-resolves names without marking anything read; it runs on every onResume and after
 * the clear-all action. Because onResume follows onCreate, the list is loaded twice on first
 * start. Long-pressing a row deletes that sender's request from the database and from the
 * adapter's own list.
 */
package com.selmelia.wpchat.android.activity.address;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.selmelia.andframe.bigapple.ioc.InjectParamThis;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.log.LogUtils;
import com.selmelia.wpchat.android.BaseTitleActivity;
import com.selmelia.wpchat.android.R;
import com.selmelia.wpchat.android.adapter.address.FriendRequestListAdapter;
import com.selmelia.wpchat.android.db.FriendRequestDaoAdapter;
import com.selmelia.wpchat.android.entity.Account;
import com.selmelia.wpchat.android.entity.friend.FriendRequest;
import com.selmelia.wpchat.android.model.user.AccountModel;
import com.selmelia.wpchat.android.util.ArrayUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FriendRequestListActivity extends BaseTitleActivity {

    @InjectParamThis(FriendRequestDaoAdapter.class)
    private FriendRequestDaoAdapter friendRequestDaoAdapter;
    @InjectView(R.id.listView)
    private ListView friendRequestListView;

    private List<FriendRequest> friendRequestList;

    private FriendRequestListAdapter friendRequestListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_reqeust_list);

        initWidgets();
    }

    @Override
    protected TitleBarWraper initTitle() {
        return new TitleBarWraper("好友请求信息", new View.OnClickListener() {
            public void onClick(View returnBtn) {
                finish();
            }
        }, "清空", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog offers a single list item rather than buttons; tapping that item is
                // the confirmation, and dismissing the dialog deletes nothing.
                AlertDialog.Builder builder = new AlertDialog.Builder(FriendRequestListActivity.this);
                builder.setTitle("提示");
                builder.setItems(new String[] { "删除所有好友请求?" }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //删除好友请求
                        friendRequestDaoAdapter.removeFriendRequestByAccountId(getLoginedUser().getAccountId());

                        // Reloading from the database after the delete shows whatever remains for
                        // this user.
                        refreshFriendRequest();
                    }

                });
                builder.create().show();
            }
        });
    }

    private void initWidgets() {
        friendRequestList = friendRequestDaoAdapter.getFriendRequestListByAccountId(getLoginedUser().getAccountId());
        // Collects distinct sender ids, so each account is looked up once even when a sender has
        // several requests.
        Set<String> accountIdSet = new HashSet<String>();
        for (Iterator iterator = friendRequestList.iterator(); iterator.hasNext();) {
            FriendRequest friendRequest = (FriendRequest) iterator.next();
            accountIdSet.add(friendRequest.getFromAccountId());
        }

        Map<String, Account> accountId2AccountMap = AccountModel.instance(this).getAccountUserMap(ArrayUtils.toArray(accountIdSet));
        // Unlike refreshFriendRequest, this loop also sets is-read to 1 for each request's sender,
        // so opening the screen marks everything listed as read.
        for (Iterator iterator = friendRequestList.iterator(); iterator.hasNext();) {
            FriendRequest friendRequest = (FriendRequest) iterator.next();
            Account account = accountId2AccountMap.get(friendRequest.getFromAccountId());
            // A sender missing from local accounts is shown as 未知 and gets a stub Account carrying
            // only the id, so every request ends up with a non-null fromAccount.
            friendRequest.setFromName(account == null ? "未知" : account.getRealName());
            if (account == null) {
                account = new Account();
                account.setAccountId(friendRequest.getFromAccountId());
            }
            friendRequest.setFromAccount(account);

            //更新已读
            friendRequestDaoAdapter.updateFriendRequestIsReadByAccountIdAndFromAccountId(1, getLoginedUser().getAccountId(), friendRequest.getFromAccountId());
        }

        friendRequestListAdapter = new FriendRequestListAdapter(FriendRequestListActivity.this, getLoginedUser(), friendRequestList) {
            @Override
            protected void doOnLongClickListener(String fromAccountId) {
                // Deletes this sender's requests for the logged-in user from the database first,
                // then drops the first matching row from the adapter's own list. That list is used
                // because refreshFriendRequest may have handed the adapter a different list than
                // friendRequestList.
                friendRequestDaoAdapter.removeFriendRequestByAccountIdAndFromAccountId(getLoginedUser().getAccountId(), fromAccountId);

                try {
                    for (Iterator<FriendRequest> itr = friendRequestListAdapter.getFriendRequestList().iterator(); itr.hasNext();) {
                        FriendRequest friendRequest = itr.next();
                        if (friendRequest.getFromAccountId().equals(fromAccountId)) {
                            itr.remove();
                            break;
                        }
                    }
                } catch (Exception e) {
                    // A failure while removing from the in-memory list is only logged; the
                    // database delete has already happened and the view is still refreshed.
                    LogUtils.e("", e);
                }

                friendRequestListAdapter.notifyDataSetChanged();
            }
        };
        friendRequestListView.setAdapter(friendRequestListAdapter);
        // Scrolls to the last row; with an empty list this passes -1.
        friendRequestListView.setSelection(friendRequestListView.getAdapter().getCount() - 1);
    }

    private void refreshFriendRequest() {
        friendRequestList = friendRequestDaoAdapter.getFriendRequestListByAccountId(getLoginedUser().getAccountId());

        Set<String> accountIdSet = new HashSet<String>();
        for (Iterator iterator = friendRequestList.iterator(); iterator.hasNext();) {
            FriendRequest friendRequest = (FriendRequest) iterator.next();
            accountIdSet.add(friendRequest.getFromAccountId());
        }

        Map<String, Account> accountId2AccountMap = AccountModel.instance(this).getAccountUserMap(ArrayUtils.toArray(accountIdSet));
        for (Iterator iterator = friendRequestList.iterator(); iterator.hasNext();) {
            FriendRequest friendRequest = (FriendRequest) iterator.next();
            Account account = accountId2AccountMap.get(friendRequest.getFromAccountId());
            friendRequest.setFromName(account == null ? "未知" : account.getRealName());
            if (account == null) {
                account = new Account();
                account.setAccountId(friendRequest.getFromAccountId());
            }
            friendRequest.setFromAccount(account);
        }

        // Hands the freshly resolved list to the adapter, and from then on long-press removal
        // iterates that list.
        friendRequestListAdapter.notifyDataSetChanged(friendRequestList);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads each time the screen returns to the foreground, including right after onCreate.
        refreshFriendRequest();

    }

}
