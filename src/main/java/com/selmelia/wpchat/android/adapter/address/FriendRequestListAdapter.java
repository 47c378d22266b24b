/*
 * Shows incoming friend requests with either an agree button or a state label, and leaves the
 * removal of a request to a subclass. getView inflates a row for each call, loads the sender's
 * avatar through AccountModel, and sets visibility by request state: waiting shows the agree
 * button and makes a row tap open the user detail page with agree and disagree flags, while agreed
 * or refused shows a fixed label. Agreeing runs HandleFriendRequestTask, and only its success
 * callback updates the request state, the notification record and the local friend table. It then
 * swaps the button for the added label and opens the sender's details. A long press offers a
 * one-item menu that calls doOnLongClickListener with the sender's id.
 */
package com.selmelia.wpchat.android.adapter.address;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.android.R;
import com.selmelia.wpchat.android.activity.chat.UserDetailActivity;
import com.selmelia.wpchat.android.asynctask.friend.HandleFriendRequestTask;
import com.selmelia.wpchat.android.db.FriendDaoAdapter;
import com.selmelia.wpchat.android.db.FriendRequestDaoAdapter;
import com.selmelia.wpchat.android.db.NewFriendDao;
import com.selmelia.wpchat.android.entity.Account;
import com.selmelia.wpchat.android.entity.LoginedUser;
import com.selmelia.wpchat.android.entity.friend.Friend;
import com.selmelia.wpchat.android.entity.friend.FriendRequest;
import com.selmelia.wpchat.android.model.user.AccountModel;
import com.selmelia.wpchat.android.util.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.weixinserver.entity.FriendRequestStateType;

public abstract class FriendRequestListAdapter extends BaseAdapter {
    private List<FriendRequest> friendRequestList;
    private final Context context;
    private final LoginedUser loginedUser;

    public FriendRequestListAdapter(Context context, LoginedUser loginedUser, List<FriendRequest> friendRequestList) {
        // Only the constructor puts an empty list in place of null; notifyDataSetChanged(List)
        // stores whatever it receives.
        this.friendRequestList = friendRequestList == null ? new ArrayList<FriendRequest>() : friendRequestList;
        this.context = context;
        this.loginedUser = loginedUser;
    }

    @Override
    public int getCount() {
        return friendRequestList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.friend_reqeust_list_item, null);
        final Button btn = (Button) view.findViewById(R.id.btn);

        final ImageView headImage = (ImageView) view.findViewById(R.id.headImage);
        final TextView name = (TextView) view.findViewById(R.id.name);
        final TextView message = (TextView) view.findViewById(R.id.message);
        final TextView state = (TextView) view.findViewById(R.id.state);

        final Button agreeBtn = (Button) view.findViewById(R.id.agreeBtn);

        final FriendRequest friendRequest = friendRequestList.get(position);

        final String fromAccountId = friendRequest.getFromAccount().getAccountId();

        final Account account = AccountModel.instance(context).getAccountByAccountId(friendRequest.getFromAccountId());

        BitmapUtils.loadImg4RoundPhotoUrl(context, headImage, account, false);

        name.setText(friendRequest.getFromName());
        // With an empty verify message, the message view keeps its layout text.
        if (!Validators.isEmpty(friendRequest.getVerifyMessage())) {
            message.setText(friendRequest.getVerifyMessage());
        }

        // The listener is attached in every state, but the button is shown only for requests that
        // are waiting to be handled.
        agreeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                HandleFriendRequestTask task = new HandleFriendRequestTask(context);
                task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<Object>() {

                    @Override
                    public void successCallback(Result<Object> params) {
                        // The three local stores are updated in order: the request state becomes
                        // AGREE, the new-friend notification state becomes 1, and a Friend pairing
                        // the user with the sender is added.
                        ToastUtils.displayTextShort(context, "同意请求");

                        // 更新好友请求内容
                        new FriendRequestDaoAdapter(context).updateFriendRequestStateByAccountIdAndFromAccountId(
                                FriendRequestStateType.AGREE.getValue(), loginedUser.getAccountId(), fromAccountId);
                        // 更新通知消息
                        new NewFriendDao(context).updateState(loginedUser.getAccountId(), fromAccountId, 1);
                        // 添加好友
                        new FriendDaoAdapter(context)
                                .addFriend(new Friend(loginedUser.getAccountId(), fromAccountId));
                        // The captured views are changed directly, so this row shows the added
                        // state at once without the list being reloaded.
                        agreeBtn.setVisibility(View.GONE);
                        state.setVisibility(View.VISIBLE);
                        state.setText("已添加");

                        Intent intent = new Intent();
                        intent.setClass(context, UserDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("accountId", fromAccountId);
                        bundle.putBoolean("is.show.msgbtn", true);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });

                // The success callback is registered before execute so it is in place when the
                // task finishes; the task gets the sender's id and the AGREE state value.
                task.execute(fromAccountId, FriendRequestStateType.AGREE.getValue());

            }
        });

        // Request states other than these three keep the layout defaults and get no tap listener.
        if (friendRequest.getState() == FriendRequestStateType.WAIT4HANDLE.getValue()) {
            agreeBtn.setVisibility(View.VISIBLE);
            state.setVisibility(View.GONE);

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, UserDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("accountId", fromAccountId);
                    // These flags ask UserDetailActivity to offer the agree and disagree buttons,
                    // so the request can also be handled from the detail page.
                    bundle.putBoolean("is.show.friendagreebtn", true);
                    bundle.putBoolean("is.show.friendaisagreebtn", true);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
        } else if (friendRequest.getState() == FriendRequestStateType.DISAGREE.getValue()) {
            agreeBtn.setVisibility(View.GONE);
            state.setVisibility(View.VISIBLE);
            state.setText("已拒绝");
        } else if (friendRequest.getState() == FriendRequestStateType.AGREE.getValue()) {
            agreeBtn.setVisibility(View.GONE);
            state.setVisibility(View.VISIBLE);
            state.setText("已添加");
        }

        // The long press is offered in every state, including requests that are already handled.
        btn.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(friendRequest.getFromName());

                // The menu has a single item, so the chosen index is always 0 and is not checked.
                final String[] menu = { "删除好友请求" };

                builder.setItems(menu, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doOnLongClickListener(friendRequest.getFromAccountId());
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();

                // Returning true consumes the long press, so no tap also fires on the row.
                return true;
            }
        });

        return view;
    }

    /**
     * Returns the adapter's own list reference, so changes made through it show after the next
     * redraw.
     */
    public List<FriendRequest> getFriendRequestList() {
        return friendRequestList;
    }

    /**
     * Replaces the list and redraws; a null argument here would make getCount throw.
     */
    public void notifyDataSetChanged(List<FriendRequest> friendRequestList) {
        this.friendRequestList = friendRequestList;
        super.notifyDataSetChanged();
    }

    /**
     * Subclasses decide how a request is removed. They get the sender's account id, and the
     * adapter's list is not changed here.
     */
    protected abstract void doOnLongClickListener(String fromAccountId);
}
