/*
 * Shows the logged-in account's answer sessions in a list, lets a row delete its session, and
 * keeps the list and its empty-state views in step with local storage. On create it builds the
 * adapter and broadcast receiver, fills the list from storage, then may start a background load of
 * sessions and questions, chosen by two per-account preference flags. Every refresh passes the
 * shared answerSessionItemList to FrameSubHelper1 to fill, notifies the adapter and updates the
 * empty-state views. The receiver is registered in onResume and unregistered in onPause, so
 * new-message broadcasts refresh the list only while the screen is in the foreground.
 */
package com.selmelia.wpchat.android.activity.dy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.wpchat.android.BaseTitleActivity;
import com.selmelia.wpchat.android.R;
import com.selmelia.wpchat.android.activity.frame.FrameActivity;
import com.selmelia.wpchat.android.activity.frame.helper.FrameSubHelper1;
import com.selmelia.wpchat.android.adapter.dy.AnswerSessionAdapter;
import com.selmelia.wpchat.android.asynctask.dy.FirstLoadSessionAndQuestionsTask;
import com.selmelia.wpchat.android.asynctask.dy.message2.LoadQuestionAndSessionTask;
import com.selmelia.wpchat.android.common.PreferenceConstants;
import com.selmelia.wpchat.android.db.dy.MsgDetailDyDao;
import com.selmelia.wpchat.android.db.dy.MsgListDyDao;
import com.selmelia.wpchat.android.entity.dy.DySessionItem;
import com.selmelia.wpchat.android.entity.dy.MsgDetailDy;
import com.selmelia.wpchat.android.entity.dy.MsgListDy;
import com.selmelia.wpchat.android.interfaces.Callback2;
import com.selmelia.wpchat.android.model.user.AccountModel;
import com.selmelia.wpchat.android.util.FileUtils;
import com.selmelia.wpchat.android.util.LogUtils;
import com.selmelia.wpchat.android.util.ReceiverUtils;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.weixinserver.entity.MsgType;

/**
 * 我的回答
 */
public class MyAnswerActivity extends BaseTitleActivity {

    @InjectView(R.id.answerSessionListView)
    private ListView answerSessionListView;

    @InjectView(R.id.noMessageTip)
    private View noMessageTip;

    @InjectView(R.id.messageTip)
    private TextView messageTip;

    @InjectView(R.id.answerLink)
    private TextView answerLink;
    private AnswerSessionAdapter answerSessionAdapter;
    /**
     * The adapter is built on this same list object, so refreshes must fill this list rather than
     * a new one before calling notifyDataSetChanged.
     */
    private final List<DySessionItem> answerSessionItemList = new ArrayList<DySessionItem>();
    private BroadcastReceiver dyNewMessageReceiver;

    /**
     * Created with the activity on the main thread, so posting to it moves the post-deletion
     * refresh back to the thread that may touch views.
     */
    private final Handler handler = new Handler();

    @Override
    protected TitleBarWraper initTitle() {
        return new TitleBarWraper("我的回答", new OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_answer);
        initWidgets();
        freshSessionAndQuestionList();
    }

    private void initWidgets() {
        // The adapter invokes this callback with the row's MsgListDy as its first argument when a
        // session is to be deleted.
        answerSessionAdapter = new AnswerSessionAdapter(this, answerSessionItemList, new Callback2() {
            public void callback(Object... objects) {
                MsgListDy msgListDy = (MsgListDy) objects[0];
                delDySession(msgListDy);
            }
        }, getLoginedUser());

        // Created once here but only registered between onResume and onPause.
        dyNewMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshAnswerSessionList();
            }
        };

        answerSessionListView.setAdapter(answerSessionAdapter);

        // Fills the list from local storage right away, before any background load started by
        // onCreate finishes.
        refreshAnswerSessionList();

        answerLink.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
                // 返回后跳转到指定标签页
                FrameActivity.gotoTab = 1;
            }
        });
    }

    private void delDySession(final MsgListDy msgListDy) {
        // Database and file deletion run on a plain background thread; only the list refresh
        // returns to the main thread through the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 1.删除会话
                new MsgListDyDao(MyAnswerActivity.this).removeMsgListDy(msgListDy.getSeesionId(),
                        getLoginedUser().getAccountId());
                // 2.删除消息及相关的图片 语音
                List<MsgDetailDy> msgDetailDyList = MsgDetailDyDao.instance().getMsgDetailDyListBySessionId(
                        msgListDy.getSeesionId(), getLoginedUser().getAccountId());
                // The messages were read just before their rows are removed, because their content
                // is needed below to delete image and voice files; reversing the two calls would
                // leave the files behind.
                MsgDetailDyDao.instance().removeMsgsBySessionId(msgListDy.getSeesionId(),
                        getLoginedUser().getAccountId());
                for (MsgDetailDy msgDetailDy : msgDetailDyList) {
                    // Image messages pass getContent to deleteDrawable, voice messages pass
                    // getContentObj cast to String to deleteVoice, and other types have no file to
                    // delete.
                    if (MsgType.IMAGE.getValue() == msgDetailDy.getMsgType()) {
                        FileUtils.deleteDrawable(msgDetailDy.getContent());
                    } else {
                        if (MsgType.VOICE.getValue() == msgDetailDy.getMsgType()) {
                            FileUtils.deleteVoice((String) msgDetailDy.getContentObj());
                        }
                    }
                }
                handler.post(new Runnable() {
                    public void run() {
                        refreshAnswerSessionList();
                    }
                });
            }
        }).start();
    }

    /**
     * The refresh first fills the list, then notifies the adapter, then sets the empty-state views
     * from the same list.
     */
    private void refreshAnswerSessionList() {
        FrameSubHelper1.getAnswerSessionItemByAccountId(this, answerSessionItemList, getLoginedUser());
        answerSessionAdapter.notifyDataSetChanged();
        // 列表会话是否空
        checkAnswerSessionListIsEmpty(answerSessionItemList);
    }

    private void freshSessionAndQuestionList() {
        // Both flags default to true, so an account with no stored values, for example a brand-new
        // login, loads sessions and questions; when the load flag is false no task runs and only
        // local data is shown.
        Boolean loginInFlag = (Boolean) PreferenceModel.instance(this).getSystemProperties(
                "load.session.content" + getLoginedUser().getAccountId(), true, Types.BOOLEAN);
        if (loginInFlag) {
            Boolean firstLoginIn = (Boolean) PreferenceModel.instance(this).getSystemProperties(
                    "first.login.in" + getLoginedUser().getAccountId(), true, Types.BOOLEAN);
            // The first-login path uses FirstLoadSessionAndQuestionsTask and is the only path that
            // clears first.login.in; later logins use LoadQuestionAndSessionTask.
            if (firstLoginIn) {
                // 加载会话和问题
                FirstLoadSessionAndQuestionsTask task = new FirstLoadSessionAndQuestionsTask(this, false);
                task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<List<String>>() {
                    public void successCallback(Result<List<String>> result) {
                        // The result is a list of account IDs, converted to an array for
                        // addNotExistUser4Callback2 so user records can be added for accounts not
                        // yet present.
                        List<String> accountList = result.getValue();
                        refreshAnswerSessionList();

                        // 判断用户信息
                        AccountModel.instance(MyAnswerActivity.this).addNotExistUser4Callback2(getLoginedUser(),
                                new Callback2() {
                                    public void callback(Object... objects) {
                                        // Redraws the rows again once the missing user information
                                        // has been added.
                                        answerSessionAdapter.notifyDataSetChanged();
                                    }
                                }, accountList.toArray(new String[accountList.size()]));

                        // 加载会话数据成功
                        PreferenceModel.instance(MyAnswerActivity.this).saveSystemProperties(
                                PreferenceConstants.getKey("load.session.content", getLoginedUser()), false,
                                Types.BOOLEAN);
                        // 第一次登陆
                        PreferenceModel.instance(MyAnswerActivity.this).saveSystemProperties(
                                "first.login.in" + getLoginedUser().getAccountId(), false, Types.BOOLEAN);
                    }
                });
                task.setAsyncTaskFailCallback(new AsyncTaskFailCallback<List<String>>() {
                    public void failCallback(Result<List<String>> result) {
                        // Neither flag is changed on failure, so the next time the screen is
                        // created the same load is attempted again.
                        ToastUtils.displayTextLong(MyAnswerActivity.this, "问题和会话找不见了，请退出重试");
                        LogUtils.error("加载问题和会话失败");
                    }
                });
                // Both tasks receive the logged-in user as their only argument.
                task.execute(getLoginedUser());
            } else {
                // 加载会话和问题
                LoadQuestionAndSessionTask task = new LoadQuestionAndSessionTask(this, false);
                // Same success handling as the first-login branch except that first.login.in is
                // left untouched.
                task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<List<String>>() {
                    @Override
                    public void successCallback(Result<List<String>> result) {
                        List<String> accountList = result.getValue();
                        refreshAnswerSessionList();

                        // 判断用户信息
                        AccountModel.instance(MyAnswerActivity.this).addNotExistUser4Callback2(getLoginedUser(),
                                new Callback2() {
                                    public void callback(Object... objects) {
                                        answerSessionAdapter.notifyDataSetChanged();
                                    }
                                }, accountList.toArray(new String[accountList.size()]));

                        // 加载会话数据成功
                        PreferenceModel.instance(MyAnswerActivity.this).saveSystemProperties(
                                PreferenceConstants.getKey("load.session.content", getLoginedUser()), false,
                                Types.BOOLEAN);
                    }
                });

                task.setAsyncTaskFailCallback(new AsyncTaskFailCallback<List<String>>() {
                    @Override
                    public void failCallback(Result<List<String>> result) {
                        ToastUtils.displayTextLong(MyAnswerActivity.this, "问题和会话找不见了，请退出重试");
                        LogUtils.error("加载问题和会话失败");
                    }
                });
                // The task runs asynchronously, so the list stays as filled by initWidgets until
                // the success callback refreshes it.
                task.execute(getLoginedUser());
            }
        }
    }

    private void checkAnswerSessionListIsEmpty(List<DySessionItem> dySessionItemList) {
        // An empty list, for example after the last session is deleted, shows the tip and the link
        // that sends the user back to FrameActivity.
        if (Validators.isEmpty(dySessionItemList)) {
            noMessageTip.setVisibility(View.VISIBLE);
            // The tip text is set only in the empty branch; in the other branch the tip is hidden,
            // so its text does not matter.
            messageTip.setText(getString(R.string.ning_hai_mhdgrhwt));
            answerLink.setVisibility(View.VISIBLE);
        } else {
            answerLink.setVisibility(View.GONE);
            noMessageTip.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes on return because broadcasts arriving while paused were missed, the receiver
        // being unregistered then.
        refreshAnswerSessionList();
        // Registering here and unregistering in onPause keeps the pair balanced across every pause
        // and resume cycle.
        ReceiverUtils.registerReceiver(this, dyNewMessageReceiver, "action.new.weixin.message.dy");
    }

    @Override
    protected void onPause() {
        super.onPause();
        ReceiverUtils.unregisterReceiver(this, dyNewMessageReceiver);
    }
}
