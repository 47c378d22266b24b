/*
 * Shows the signed-in user's question sessions in a list that can be filtered by grade and
 * subject, and keeps that list current. onCreate sets up the arrow animations and the
 * grade-to-subject map, wires the return, ask and delete actions, then may start a one-time
 * background load of questions and sessions chosen by per-account preference flags. Every path
 * ends in refreshAskSessionList, which refills the shared askSessionItemList for the current
 * typeId and notifies the adapter. The dropdown dialog changes typeId, and two broadcast
 * receivers, registered in onResume and unregistered in onPause, trigger the same refresh.
 * Deleting a session removes its rows and media files on a worker thread and posts the refresh
 * back through the handler.
 */
package com.selmelia.wpchat.android.activity.dy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.wpchat.android.BaseActivity;
import com.selmelia.wpchat.android.R;
import com.selmelia.wpchat.android.activity.frame.FrameActivity;
import com.selmelia.wpchat.android.activity.frame.helper.FrameSubHelper1;
import com.selmelia.wpchat.android.adapter.dy.AskSessionAdapter;
import com.selmelia.wpchat.android.asynctask.dy.FirstLoadSessionAndQuestionsTask;
import com.selmelia.wpchat.android.asynctask.dy.message2.GetQuestionSubjectTask;
import com.selmelia.wpchat.android.asynctask.dy.message2.LoadQuestionAndSessionTask;
import com.selmelia.wpchat.android.common.PreferenceConstants;
import com.selmelia.wpchat.android.db.QuestionTypeDao;
import com.selmelia.wpchat.android.db.dy.MsgDetailDyDao;
import com.selmelia.wpchat.android.db.dy.MsgListDyDao;
import com.selmelia.wpchat.android.dialog.SelectQuestionTypeDialog;
import com.selmelia.wpchat.android.entity.dy.DySessionItem;
import com.selmelia.wpchat.android.entity.dy.MsgDetailDy;
import com.selmelia.wpchat.android.entity.dy.MsgListDy;
import com.selmelia.wpchat.android.entity.dy.QuestionType;
import com.selmelia.wpchat.android.interfaces.Callback2;
import com.selmelia.wpchat.android.model.dy.QuestionTypeModel;
import com.selmelia.wpchat.android.model.user.AccountModel;
import com.selmelia.wpchat.android.util.FileUtils;
import com.selmelia.wpchat.android.util.LogUtils;
import com.selmelia.wpchat.android.util.ReceiverUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.weixinserver.entity.MsgType;

public class MyAskActivity extends BaseActivity {

    @InjectView(R.id.arrowImage)
    private ImageView arrowImage;
    @InjectView(R.id.noMessageTip)
    private View noMessageTip;
    @InjectView(R.id.messageTip)
    private TextView messageTip;
    @InjectView(R.id.askLink)
    private TextView askLink;
    @InjectView(R.id.returnBtn)
    private Button returnBtn;
    @InjectView(R.id.selectLayout)
    private RelativeLayout selectLayout;
    private Animation arrowUpAnimation;
    private Animation arrowDownAnimation;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.askQuestionListView)
    private ListView askQuestionListView;
    /**
     * The adapter is built with this list instance, and the same instance is handed to
     * getAskSessionItem on every refresh. For that reason the field is final and never reassigned.
     */
    private final List<DySessionItem> askSessionItemList = new ArrayList<>();
    private AskSessionAdapter askSessionAdapter;
    /**
     * Created together with the activity on the main thread, so runnables posted from the deletion
     * worker run on the UI thread, where the adapter and views may be touched.
     */
    private final Handler handler = new Handler();
    private QuestionType selectGrade;
    private QuestionType selectSubject;
    // 二级菜单数据，key为年级，值为该年级的科目列表
    private Map<QuestionType, List<QuestionType>> grade2SubjectMap;
    private BroadcastReceiver dyNewMessageReceiver;

    /**
     * Holds the selection the dialog last returned. It is passed into each new dialog so the
     * earlier choice can be shown, and it is replaced by the dialog's map after a subject click.
     */
    private Map<QuestionType, QuestionType> selectGradeAndSubjectMap;
    /**
     * This is the filter passed to every refresh, and it becomes the chosen subject's id. While it
     * still holds this initial value, the refresh also toggles the empty-list tip.
     */
    private String typeId = "00000000000000000000000000000000";

    // 收到创建会话的广播后刷新我的提问页
    private BroadcastReceiver studentCreateSessionReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_ask);
        // These non-null placeholders let the title line in the subject listener run without a
        // null dereference, even if the dialog hands back no selection.
        selectGrade = new QuestionType();
        selectSubject = new QuestionType();
        grade2SubjectMap = new LinkedHashMap<QuestionType, List<QuestionType>>();
        // 定义当前选择的年级和科目。主要是用于传递
        selectGradeAndSubjectMap = new HashMap<QuestionType, QuestionType>();
        // The order matters. initTitle fills grade2SubjectMap before the dropdown can open, and
        // initWidgets creates askSessionAdapter before anything refreshes.
        // freshSessionAndQuestionList comes last because its callbacks call refreshAskSessionList,
        // which needs the adapter.
        this.initTitle();
        this.initWidgets();
        this.freshSessionAndQuestionList();
    }

    private void initTitle() {
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Both rotations pivot on the view's centre (0.5 of its own width and height), last 250 ms
        // and run linearly. Keeping the final frame lets the arrow stay pointed up while the
        // dialog is open.
        arrowUpAnimation = new RotateAnimation(0, 180f, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);// 箭头顺时针转180度
        arrowUpAnimation.setInterpolator(new LinearInterpolator());
        arrowUpAnimation.setDuration(250);
        arrowUpAnimation.setFillAfter(true);

        arrowDownAnimation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        arrowDownAnimation.setInterpolator(new LinearInterpolator());
        arrowDownAnimation.setDuration(250);// 箭头逆时针转回，达到箭头向下的效果
        arrowDownAnimation.setFillAfter(true);// 效果停留在动画结束时的最后一帧
        // When the local table has no question types, they are fetched in the background. Until
        // that fetch succeeds, grade2SubjectMap stays the empty LinkedHashMap from onCreate, so a
        // tap on the dropdown starts another fetch instead of opening the dialog.
        List<QuestionType> questionTypeList = new QuestionTypeDao(this).getAllQuestionTypes();
        if (Validators.isEmpty(questionTypeList)) {
            loadQuestionType();
        } else {
            grade2SubjectMap = QuestionTypeModel.getAllGrade2SubjectMap(this);
        }
        selectLayout.setOnClickListener(new View.OnClickListener() {// 点击下拉框
                    @Override
                    public void onClick(View arg0) {
                        arrowImage.startAnimation(arrowUpAnimation);// 执行箭头向上所要显示的动画
                        if (grade2SubjectMap.isEmpty()) {
                            loadQuestionType();
                        } else {
                            final SelectQuestionTypeDialog selectQuestionTypeDialog = new SelectQuestionTypeDialog(MyAskActivity.this);
                            selectQuestionTypeDialog.setGrade2SubjectMap(grade2SubjectMap);
                            selectQuestionTypeDialog.setSelectGradeAndSubjectMap(selectGradeAndSubjectMap);
                            selectQuestionTypeDialog.setSubjectItemListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    selectQuestionTypeDialog.dismiss();// 关闭对话框
                                    selectGradeAndSubjectMap = selectQuestionTypeDialog.getSelectGradeAndSubjectMap();
                                    if (selectGradeAndSubjectMap != null && selectGradeAndSubjectMap.size() != 0) {
                                        // Copies each entry's grade and subject in turn, so after
                                        // the loop the fields hold the last entry iterated. With a
                                        // single entry that is simply the chosen pair.
                                        for (QuestionType gradeKey : selectGradeAndSubjectMap.keySet()) {
                                            selectGrade = gradeKey;
                                            selectSubject = selectGradeAndSubjectMap.get(gradeKey);
                                        }
                                    }
                                    // If the dialog returned null or an empty map, the title and
                                    // typeId reuse the previous grade and subject. On first use
                                    // those are the placeholder objects from onCreate.
                                    title.setText(selectGrade.getName() + selectSubject.getName());
                                    arrowImage.startAnimation(arrowDownAnimation);
                                    // From here on, refreshes filter by this subject id. The
                                    // empty-list tip is no longer updated unless the id equals the
                                    // initial value.
                                    typeId = selectSubject.getId();
                                    refreshAskSessionList();// 刷新ListView上的会话数据
                                }
                            });
                            selectQuestionTypeDialog.setSelectLayoutListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    arrowImage.startAnimation(arrowDownAnimation);
                                    selectQuestionTypeDialog.dismiss();
                                }
                            });
                            // Pins the dialog's window to the top edge with a vertical offset of
                            // 0, so it drops down from the top of the screen.
                            Window dialogWindow = selectQuestionTypeDialog.getWindow();
                            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                            dialogWindow.setGravity(Gravity.TOP);
                            lp.y = 0;// 新位置Y（垂直）坐标
                            dialogWindow.setAttributes(lp);
                            // A cancel does not pass through the subject or select-layout
                            // listeners, so the arrow is turned back down here as well.
                            selectQuestionTypeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface arg0) {
                                    arrowImage.startAnimation(arrowDownAnimation);
                                }
                            });
                            selectQuestionTypeDialog.show();
                        }
                    }

                });
    }

    private void initWidgets() {
        // Both receivers do the same refresh. They are created here in onCreate, which runs before
        // the first onResume registers them.
        dyNewMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshAskSessionList();
            }
        };

        studentCreateSessionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshAskSessionList();
            }
        };

        askLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // 回到首页的第一个标签
                FrameActivity.gotoTab = 0;
            }
        });

        // The adapter reports a delete request with the session's MsgListDy as the first
        // parameter, and the cast depends on that.
        askSessionAdapter = new AskSessionAdapter(this, askSessionItemList, new Callback2() {
            @Override
            public void callback(Object... params) {
                MsgListDy msgListDy = (MsgListDy) params[0];
                delDySession(msgListDy);
            }
        }, getLoginedUser());
        askQuestionListView.setAdapter(askSessionAdapter);

        // Shows the sessions already stored locally straight away, before any background load has
        // finished.
        refreshAskSessionList();
    }

    /**
     * 加载问题类型
     */
    private void loadQuestionType() {
        // On success the map is rebuilt from local data through QuestionTypeModel. On failure
        // nothing changes, so the map stays empty and the next dropdown tap tries again.
        GetQuestionSubjectTask getQuestionSubjectTask = new GetQuestionSubjectTask(this);
        getQuestionSubjectTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<String>() {
            @Override
            public void successCallback(Result<String> result) {
                grade2SubjectMap = QuestionTypeModel.getAllGrade2SubjectMap(MyAskActivity.this);
            }
        });
        getQuestionSubjectTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<String>() {
            @Override
            public void failCallback(Result<String> result) {

            }
        });
        getQuestionSubjectTask.execute();
    }

    /**
     * 刷新对话列表
     */
    private void refreshAskSessionList() {
        // Runs synchronously and notifies the adapter, so it has to be called on the UI thread.
        // The deletion worker posts it through handler for exactly that reason.
        FrameSubHelper1.getAskSessionItem(this, typeId, askSessionItemList, getLoginedUser());
        askSessionAdapter.notifyDataSetChanged();
        // The empty tip is only recomputed while typeId has its initial value. Once a subject is
        // chosen, the tip keeps whatever state it last had.
        if ("00000000000000000000000000000000".equals(typeId))
            checkAskSessionListIsEmpty(askSessionItemList);
    }

    /**
     * 删除会话
     *
     * @param msgListDy
     */
    private void delDySession(final MsgListDy msgListDy) {
        // 在后台线程删除，完成后刷新列表
        new Thread(new Runnable() {
            // Database and file deletion run here, off the UI thread, and the list is only
            // refreshed after all of it has finished.
            @Override
            public void run() {
                // 把会话给删除掉
                new MsgListDyDao(MyAskActivity.this).removeMsgListDy(msgListDy.getSeesionId(), getLoginedUser()
                        .getAccountId());
                // 删除会话的全部消息，并删除其中的图片和语音文件
                List<MsgDetailDy> msgDetailDyList = MsgDetailDyDao.instance().getMsgDetailDyListBySessionId(msgListDy.getSeesionId(),
                        getLoginedUser().getAccountId());
                // The message list is read before the rows are removed. After removal the query
                // would no longer return the image and voice paths that still need deleting.
                MsgDetailDyDao.instance().removeMsgsBySessionId(msgListDy.getSeesionId(), getLoginedUser().getAccountId());
                for (MsgDetailDy msgDetailDy : msgDetailDyList) {
                    // Only image and voice messages own local files. Images use getContent as the
                    // path, and voices use getContentObj cast to String. For any other type only
                    // the rows are removed.
                    if (MsgType.IMAGE.getValue() == msgDetailDy.getMsgType()) {
                        // 图片 文件路径
                        FileUtils.deleteDrawable(msgDetailDy.getContent());
                    } else if (MsgType.VOICE.getValue() == msgDetailDy.getMsgType()) {
                        // 删除本地的缓存
                        FileUtils.deleteVoice((String) msgDetailDy.getContentObj());
                    }
                }
                // Switches back to the main thread before the list is refilled and the adapter is
                // notified.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshAskSessionList();
                    }
                });
            }
        }).start();

    }

    /**
     * 加载会话和问题列表，加载完成后刷新本地会话列表
     */
    private void freshSessionAndQuestionList() {
        // 需要加载会话内容时，按是否首次登录选择加载任务
        Boolean loginInFlag = (Boolean) PreferenceModel.instance(this).getSystemProperties(
                "load.session.content" + getLoginedUser().getAccountId(), true, Types.BOOLEAN);
        // Both flags default to true when unset, so a new account always loads. A successful load
        // saves load.session.content as false, which skips this network load on later opens. A
        // failure leaves the flags alone, so the next open retries.
        if (loginInFlag) {
            final Boolean firstLoginIn = (Boolean) PreferenceModel.instance(this).getSystemProperties(
                    "first.login.in" + getLoginedUser().getAccountId(), true, Types.BOOLEAN);
            // Only the first-login branch also clears first.login.in. After one success there,
            // later loads go through LoadQuestionAndSessionTask instead.
            if (firstLoginIn) {
                // 加载问题。加载会话
                FirstLoadSessionAndQuestionsTask firstLoadSessionAndQuestionsTask = new FirstLoadSessionAndQuestionsTask(this, false);
                firstLoadSessionAndQuestionsTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<List<String>>() {
                    @Override
                    public void successCallback(Result<List<String>> result) {
                        // The task's result strings are passed as an array to
                        // addNotExistUser4Callback2. Its callback notifies the adapter again, so
                        // rows can pick up user details that arrive later.
                        List<String> accountList = result.getValue();
                        // Refreshes before the user lookup so the loaded sessions appear without
                        // waiting for it.
                        refreshAskSessionList();
                        AccountModel.instance(MyAskActivity.this).addNotExistUser4Callback2(getLoginedUser(), new Callback2() {
                            @Override
                            public void callback(Object... objects) {
                                askSessionAdapter.notifyDataSetChanged();
                            }
                        }, accountList.toArray(new String[accountList.size()]));
                        // Saved only after the refresh and the user lookup have been started. The
                        // flag therefore turns off only once a load has actually succeeded.
                        PreferenceModel.instance(MyAskActivity.this).saveSystemProperties(
                                PreferenceConstants.getKey("load.session.content", getLoginedUser()), false, Types.BOOLEAN);
                        PreferenceModel.instance(MyAskActivity.this).saveSystemProperties(
                                "first.login.in" + getLoginedUser().getAccountId(), false, Types.BOOLEAN);

                    }
                });
                firstLoadSessionAndQuestionsTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<List<String>>() {
                    @Override
                    public void failCallback(Result<List<String>> result) {
                        // Load failures only show a toast and write an error log. The list keeps
                        // whatever local sessions the earlier refresh found.
                        ToastUtils.displayTextLong(MyAskActivity.this, "问题和会话找不见了，请退出重试");
                        LogUtils.error("加载问题和会话失败");
                    }
                });
                firstLoadSessionAndQuestionsTask.execute(getLoginedUser());
            } else {
                LoadQuestionAndSessionTask loadQuestionAndSessionTask = new LoadQuestionAndSessionTask(this, false);
                loadQuestionAndSessionTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<List<String>>() {
                    @Override
                    public void successCallback(Result<List<String>> result) {
                        List<String> accountList = result.getValue();
                        // As in the first-login branch, local sessions are shown first and the
                        // missing user details are filled in afterwards through the adapter
                        // notification.
                        refreshAskSessionList();
                        // 补充本地不存在的用户信息
                        AccountModel.instance(MyAskActivity.this).addNotExistUser4Callback2(getLoginedUser(), new Callback2() {
                            @Override
                            public void callback(Object... objects) {
                                askSessionAdapter.notifyDataSetChanged();
                            }
                        }, accountList.toArray(new String[accountList.size()]));
                        // Leaves first.login.in unchanged, since this branch runs only after it
                        // has already been cleared.
                        PreferenceModel.instance(MyAskActivity.this).saveSystemProperties(
                                PreferenceConstants.getKey("load.session.content", getLoginedUser()), false, Types.BOOLEAN);
                    }
                });
                loadQuestionAndSessionTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<List<String>>() {
                    @Override
                    public void failCallback(Result<List<String>> result) {
                        ToastUtils.displayTextLong(MyAskActivity.this, "问题和会话找不见了，请退出重试");
                        LogUtils.error("加载问题和会话失败");
                    }
                });
                loadQuestionAndSessionTask.execute(getLoginedUser());
            }
        }
    }

    /**
     * 检查对话listView的内容是否为空
     *
     * @param dySessionItemList
     */
    private void checkAskSessionListIsEmpty(List<DySessionItem> dySessionItemList) {
        // A null or empty list shows the no-message tip with its text and the ask link. Otherwise
        // the tip and the link are hidden.
        if (Validators.isEmpty(dySessionItemList)) {
            noMessageTip.setVisibility(View.VISIBLE);
            messageTip.setText(getString(R.string.ning_hai_mfbugrhwt));
            askLink.setVisibility(View.VISIBLE);
        } else {
            askLink.setVisibility(View.GONE);
            noMessageTip.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 注册创建会话和新消息的广播接收器
        ReceiverUtils.registerReceiver(this, studentCreateSessionReceiver, "to.student.create.dysession");
        // Catches sessions created or messages received while this screen was not in the
        // foreground.
        refreshAskSessionList();
        ReceiverUtils.registerReceiver(this, dyNewMessageReceiver, "action.new.weixin.message.dy");
    }

    @Override
    protected void onPause() {
        // Each unregister here pairs with the registration in onResume, so every receiver is
        // registered at most once at a time.
        super.onPause();
        // 注销广播接收器
        ReceiverUtils.unregisterReceiver(this, studentCreateSessionReceiver);
        ReceiverUtils.unregisterReceiver(this, dyNewMessageReceiver);
    }

}
