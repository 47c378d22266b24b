/*
 * Shows one account's profile (head picture, real name, star level and a single remark row) and,
 * depending on boolean intent extras, offers buttons to open a chat, send a friend request, or
 * accept or decline an incoming request. The account is read from the local AccountModel cache; if
 * it is missing, it is fetched on a worker thread and the screen is refreshed through the
 * main-thread Handler. Each friend button runs an async server task, and only that task's success
 * callback updates the local friend, friend-request and new-friend tables and toggles which
 * buttons are visible.
 */
package com.selmelia.wpchat.android.activity.chat;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectParamThis;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.android.BaseTitleActivity;
import com.selmelia.wpchat.android.R;
import com.selmelia.wpchat.android.adapter.UserDetailAdapter;
import com.selmelia.wpchat.android.asynctask.friend.HandleFriendRequestTask;
import com.selmelia.wpchat.android.asynctask.friend.RequestFriendTask;
import com.selmelia.wpchat.android.db.FriendDaoAdapter;
import com.selmelia.wpchat.android.db.FriendRequestDaoAdapter;
import com.selmelia.wpchat.android.db.MsgListDaoAdapter;
import com.selmelia.wpchat.android.db.NewFriendDao;
import com.selmelia.wpchat.android.entity.Account;
import com.selmelia.wpchat.android.entity.friend.Friend;
import com.selmelia.wpchat.android.entity.msglist.MsgList;
import com.selmelia.wpchat.android.model.user.AccountModel;
import com.selmelia.wpchat.android.util.AlertDialogUtils;
import com.selmelia.wpchat.android.util.BitmapUtils;
import com.selmelia.wpchat.android.util.ProgressDialogUtil;
import com.selmelia.wpchat.android.widget.wcdialog.WCPromptDialog;

import net.quatenex.weixinserver.entity.FriendRequestStateType;
import net.quatenex.weixinserver.entity.ToType;

public class UserDetailActivity extends BaseTitleActivity {

  /**
   * Intent extra keys: the account to show, plus flags that each allow one button; every flag
   * defaults to false when it is absent.
   */
  public static final String PARAM_ACCOUNT_ID = "accountId";
  public static final String IS_SHOW_MSGBTN = "is.show.msgbtn";
  public static final String IS_SHOW_FRIENDREQUESTBTN = "is.show.friendrequestbtn";
  public static final String IS_SHOW_FRIENDAGREEBTN = "is.show.friendagreebtn";
  public static final String IS_SHOW_FRIENDDISAGREEBTN = "is.show.friendaisagreebtn";
  public static final String IS_SHOW_QUESTIONBTN = "is.show.questionbtn";

  @InjectView(R.id.listView)
  private ListView       listView;

  @InjectView(R.id.headPic)
  private ImageView      headPic;

  @InjectView(R.id.name)
  private TextView       name;

  @InjectView(R.id.star)
  private ImageView      star;

  private UserDetailAdapter userDetailAdapter;

  @InjectView(R.id.msgBtn)
  private Button         msgBtn;      // 消息

  @InjectView(R.id.friendRequestBtn)
  private Button         friendRquestBtn;// 加好友

  @InjectView(R.id.friendAgreeBtn)
  private Button         friendAgreeBtn;// 同意请求

  @InjectView(R.id.friendDisagreeBtn)
  private Button         friendDisagreeBtn;// 拒绝请求

  /**
   * The account on screen. onCreate starts it as an empty Account so showAccount and the adapter
   * can read it before real data arrives; the worker thread may replace it later.
   */
  private Account        account;

  private String         accountId;

  @InjectParamThis(MsgListDaoAdapter.class)
  private MsgListDaoAdapter msgListDaoAdapter;

  @InjectParamThis(FriendRequestDaoAdapter.class)
  private FriendRequestDaoAdapter friendRequestDaoAdapter;

  @InjectParamThis(FriendDaoAdapter.class)
  private FriendDaoAdapter friendDaoAdapter;

  @InjectParamThis(NewFriendDao.class)
  private NewFriendDao   newFriendDaoAdapter;

  /**
   * Created on the main thread, so anything posted to it runs there; the worker thread uses it to
   * get back to the views.
   */
  private final Handler handler = new Handler();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.user_detail);
    account = new Account();

    accountId = getIntent().getStringExtra(PARAM_ACCOUNT_ID);
    initWidgets();

  }

  @Override
  protected TitleBarWraper initTitle() {
    return new TitleBarWraper("个人详情", new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        finish();
      }
    });
  }

  private void initWidgets() {
    Intent intent = getIntent();

    // With an empty account id, no lookup is done and the screen keeps the blank placeholder.
    if (!Validators.isEmpty(accountId)) {
      Account temp = AccountModel.instance(this).getAccountByAccountId(accountId);
      if (temp == null) {
        final ProgressDialog progressDialog = ProgressDialogUtil.createAndShow(this, "请稍候...");

        new Thread(new Runnable() {

          @Override
          public void run() {
            try {
              // The model is asked to add the missing user, and the account is then read back; if
              // it is still missing, it is replaced by an empty Account, so the UI code never sees
              // null.
              AccountModel.instance(UserDetailActivity.this).addNotExistUser(getLoginedUser(), true, accountId);
              account = AccountModel.instance(UserDetailActivity.this).getAccountByAccountId(accountId);
              if (account == null) {
                account = new Account();
              }
            } catch (Exception e) {
              Log.e("wpchat", "", e);
            } finally {
              // The refresh is posted from finally, so it runs even when the fetch throws. It runs
              // on the main thread only after initWidgets has returned, and by then
              // userDetailAdapter has been created below.
              handler.post(new Runnable() {

                @Override
                public void run() {
                  showAccount();
                  userDetailAdapter.notifyDataSetChanged();
                }
              });

              ProgressDialogUtil.dismis(progressDialog, handler);
            }
          }
        }).start();
        
      } else {
        account = temp;
      }
    }

    // Runs at once with either the cached account or the placeholder; the posted refresh repeats
    // it once a fetched account is available.
    showAccount();

    // The adapter has exactly one row, the personal introduction, showing the remark or "未填写" when
    // the remark is empty; it reads the account field at bind time, so notifyDataSetChanged picks
    // up a fetched account.
    userDetailAdapter = new UserDetailAdapter(this) {

      @Override
      public void setupViewItem(final int position, ViewItem viewItem) {
        switch (position) {
        case 0:
          viewItem.getName().setText(getString(R.string.ge_ren_js));
          viewItem.getValue().setText(Validators.isEmpty(account.getRemark()) ? "未填写" : account.getRemark());
          break;

        default:
          break;
        }
      }

      @Override
      public int getCount() {
        return 1;
      }
    };

    listView.setAdapter(userDetailAdapter);

    // The message button appears only when the extra asks for it and the account is not the
    // logged-in user; its listener is attached either way.
    if (intent.getBooleanExtra(IS_SHOW_MSGBTN, false) && !accountId.equals(getLoginedUser().getAccountId())) {
      msgBtn.setVisibility(View.VISIBLE);
    }
    msgBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // 如果对话框列表不存在的话, 则增加
        msgListDaoAdapter.addMsgListIfNotExists(new MsgList(accountId, ToType.USER.getValue(), getLoginedUser()
            .getAccountId()));
        // The conversation row for this user exists before ChatActivity opens with type USER and
        // this account as the target.
        Intent intent = new Intent();
        intent.setClass(UserDetailActivity.this, ChatActivity.class);
        intent.putExtra("toType", ToType.USER.getValue());
        intent.putExtra("toId", accountId);
        startActivity(intent);
      }
    });
    
    // Friendship is checked once, against the local table only, while the screen is built.
    boolean isFriend = friendDaoAdapter.isFriendByAccoutIdAndFriendAccountId(getLoginedUser().getAccountId(),
        accountId);

    if (intent.getBooleanExtra(IS_SHOW_FRIENDREQUESTBTN, false) && !isFriend && !accountId.equals(getLoginedUser().getAccountId())) {
      friendRquestBtn.setVisibility(View.VISIBLE);
      friendRquestBtn.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          // The text entered in the dialog goes to the request task as its second argument,
          // alongside the account id, and no progress dialog is shown.
          AlertDialogUtils.showApplyFriendDialog(UserDetailActivity.this, new WCPromptDialog.PromptDialogListener() {

            @Override
            public void onClick(View view, String inputText) {
              RequestFriendTask task = new RequestFriendTask(UserDetailActivity.this);
              task.setShowProgressDialog(false);
              task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<Object>() {

                @Override
                public void successCallback(Result<Object> result) {
                  ToastUtils.displayTextShort(UserDetailActivity.this, "请求已发出，等待对方确认");
                  // On success, the new-friend row for this pair is set to state 2 and the button
                  // is hidden, so the request cannot be sent again from this screen.
                  newFriendDaoAdapter.updateState(getLoginedUser().getAccountId(), accountId, 2);
                  friendRquestBtn.setVisibility(View.GONE);
                }
              });
              task.execute(accountId, inputText);
            }
          });

        }
      });
    }

    if (intent.getBooleanExtra(IS_SHOW_FRIENDAGREEBTN, false)) {
      friendAgreeBtn.setVisibility(View.VISIBLE);
      friendAgreeBtn.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          HandleFriendRequestTask task = new HandleFriendRequestTask(UserDetailActivity.this);
          task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<Object>() {

            @Override
            public void successCallback(Result<Object> params) {
              // Local changes happen only after the server accepts: the request is marked AGREE,
              // the new-friend state is set to 1 and a Friend row is added. Then both answer
              // buttons are hidden and the message button is shown.
              friendRequestDaoAdapter.updateFriendRequestStateByAccountIdAndFromAccountId(
                  FriendRequestStateType.AGREE.getValue(), getLoginedUser().getAccountId(), accountId);
              ToastUtils.displayTextShort2Handler(UserDetailActivity.this, "同意请求", handler);
              newFriendDaoAdapter.updateState(getLoginedUser().getAccountId(), accountId, 1);

              friendDaoAdapter.addFriend(new Friend(getLoginedUser().getAccountId(), accountId));

              friendAgreeBtn.setVisibility(View.GONE);
              friendDisagreeBtn.setVisibility(View.GONE);
              msgBtn.setVisibility(View.VISIBLE);

            }
          });
          task.execute(accountId, FriendRequestStateType.AGREE.getValue());
        }
      });
    }

    if (intent.getBooleanExtra(IS_SHOW_FRIENDDISAGREEBTN, false)) {
      friendDisagreeBtn.setVisibility(View.VISIBLE);
      friendDisagreeBtn.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          // Unlike the agree path, the buttons are hidden before the task runs, so they stay
          // hidden whatever the task's outcome.
          friendAgreeBtn.setVisibility(View.GONE);
          friendDisagreeBtn.setVisibility(View.GONE);
          HandleFriendRequestTask task = new HandleFriendRequestTask(UserDetailActivity.this);
          task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<Object>() {

            @Override
            public void successCallback(Result<Object> params) {
              // On success, the request is marked DISAGREE and the new-friend state is set to 3;
              // no Friend row is touched.
              friendRequestDaoAdapter.updateFriendRequestStateByAccountIdAndFromAccountId(
                  FriendRequestStateType.DISAGREE.getValue(), getLoginedUser().getAccountId(), accountId);
              ToastUtils.displayTextShort2Handler(UserDetailActivity.this, "拒绝请求", handler);
              newFriendDaoAdapter.updateState(getLoginedUser().getAccountId(), accountId, 3);
            }
          });
          task.execute(accountId, FriendRequestStateType.DISAGREE.getValue());
        }
      });
    }
  }

  /**
   * 头像、名称、星级
   */
  private void showAccount() {
    // When the shown account is the logged-in user, the picture comes from that user's current
    // head icon rather than the account record.
    if(getLoginedUser().getAccountId().equals(account.getAccountId())){
      BitmapUtils.loadImg4RoundPhotoUrl(this, headPic, getLoginedUser().getHeadIcon(), false);
    }else{
      BitmapUtils.loadImg4RoundPhotoUrl(this, headPic, account, false);
    }
    name.setText(account.getRealName());

    // Levels 0 to 5 each select a star drawable; any other value leaves the previous background
    // unchanged.
    switch (account.getStarLevel()) {
    case 0:
      star.setBackgroundDrawable(getResources().getDrawable(R.drawable.star_00));
      break;
    case 1:
      star.setBackgroundDrawable(getResources().getDrawable(R.drawable.star_01));
      break;
    case 2:
      star.setBackgroundDrawable(getResources().getDrawable(R.drawable.star_02));
      break;
    case 3:
      star.setBackgroundDrawable(getResources().getDrawable(R.drawable.star_03));
      break;
    case 4:
      star.setBackgroundDrawable(getResources().getDrawable(R.drawable.star_04));
      break;
    case 5:
      star.setBackgroundDrawable(getResources().getDrawable(R.drawable.star_05));
      break;
    }
  }
}
