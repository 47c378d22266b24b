/*
 * Shows one question's details either to the user who asked it or to another user who may grab it
 * to answer, chosen by an int extra. The type picks the store the question is loaded from, keyed
 * by its id plus the logged-in account id. A role-specific setup fills the name, state and
 * buttons, then the shared fields (time, reward, text, image) are filled. For the asker, a resend
 * button runs a refresh task throttled by a flag, and a receiver, registered in onResume and
 * removed in onPause, opens the chat once someone takes the question. For others, an answer button
 * runs a deal task whose result decides which local state is written and where the user is sent.
 */
package com.selmelia.wpchat.android.activity.dy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.android.BaseTitleActivity;
import com.selmelia.wpchat.android.R;
import com.selmelia.wpchat.android.activity.ImageActivity;
import com.selmelia.wpchat.android.activity.frame.FrameActivity;
import com.selmelia.wpchat.android.asynctask.dy.message2.DealQuestionTask;
import com.selmelia.wpchat.android.asynctask.dy.message2.RefreshQuestionTask;
import com.selmelia.wpchat.android.db.dy.QuestionDao;
import com.selmelia.wpchat.android.db.dy.QuestionTempDao;
import com.selmelia.wpchat.android.entity.dy.Question;
import com.selmelia.wpchat.android.util.BitmapUtils;
import com.selmelia.wpchat.android.util.FriendlyTimeUtils;
import com.selmelia.wpchat.android.util.ReceiverUtils;

/**
 * 提问者 或 回答者查看问题详情
 */
public class QuestionDetailActivity extends BaseTitleActivity
{
    @InjectView(R.id.waitText)
    private TextView waitText;// 等待回复
    @InjectView(R.id.waitLayout)
    private RelativeLayout waitLayout;
    @InjectView(R.id.name)
    private TextView name;// 自己或对方名字
    @InjectView(R.id.score)
    private TextView score;// 积分
    @InjectView(R.id.money)
    private TextView money;
    @InjectView(R.id.questionContent)
    private TextView questionContent;// 内容
    @InjectView(R.id.questionImage)
    private ImageView questionImage;// 内容-图片
    @InjectView(R.id.askTime)
    private TextView askTime;// 问的时间
    @InjectView(R.id.stateImage)
    private ImageView stateImage;// 状态图标
    @InjectView(R.id.reSendLayout)
    private RelativeLayout reSendLayout;
    @InjectView(R.id.reSendBtn)
    private Button reSendBtn;

    @InjectView(R.id.answerBtn)
    private Button answerBtn;

    /**
     * Holds the TYPE extra, or -1 when it is missing; then no branch in initWidgets, onResume or
     * onPause matches, so nothing is loaded and no receiver is touched.
     */
    private int type;

    /**
     * Extra key whose value is read with getStringExtra as the question id.
     */
    public static final String PRARM_QUESTIONID = "param.question";
    public static final String TYPE = "type";

    /**
     * Values of the TYPE extra: 1 loads from QuestionDao and runs initBySelf, 2 loads from
     * QuestionTempDao and runs initByOthers.
     */
    public static final int TYPE_BYSELF = 1;// 类型为自己的
    public static final int TYPE_BYOTHERS = 2;// 别人提的问题

    /**
     * Milliseconds the resend button stays locked after a successful refresh.
     */
    private static final int resendTime = 5000;

    private Question question;
    private String questionId;

    /**
     * Cleared when a resend starts and set back at once on failure or resendTime later on success,
     * so the button starts only one refresh at a time.
     */
    private volatile boolean canReSend = true;
    /**
     * Posts the delayed unlock of canReSend; built with the looper of the thread that constructs
     * the activity.
     */
    private final Handler handler = new Handler();
    /**
     * Used by the deal-task failure callback to write new states; the success callback builds its
     * own local instance with the same name instead.
     */
    private final QuestionTempDao questionTempDao = new QuestionTempDao(this);

    @Override
    protected TitleBarWraper initTitle()
    {
        // The title bar's back action only finishes this screen.
        return new TitleBarWraper(getString(R.string.wen_ti_xq), new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question_detail);
        // Must be read before initWidgets, which branches on it.
        type = getIntent().getIntExtra(TYPE, -1);
        questionId = getIntent().getStringExtra(PRARM_QUESTIONID);
        initWidgets();
    }

    private void initWidgets()
    {
        // The role method runs before the null check below, so it is what shows the not-found
        // toast when the lookup fails.
        switch (type)
        {
            case TYPE_BYSELF:
                question = new QuestionDao(this).getQuestionById(questionId, getLoginedUser().getAccountId());
                initBySelf();
                break;
            case TYPE_BYOTHERS:
                question = new QuestionTempDao(this).getQuestionById(questionId, getLoginedUser().getAccountId());
                initByOthers();
                break;
        }
        // Null when the lookup found nothing or the type matched no case; the shared fields are
        // then left as laid out.
        if (question == null)
        {
            return;
        }
        // 公共部分
        askTime.setText(FriendlyTimeUtils.friendlyTime(question.getCreationTime()));
        // Question type 1 shows a score reward and the waiting text, type 4 shows money, and any
        // other type shows neither; each reward is shown only when non-zero.
        switch (question.getType())
        {
            case 1:
                if (0 != question.getScore())
                {
                    score.setVisibility(View.VISIBLE);
                    score.setText(
                            String.valueOf(question.getScore()) + getString(R.string.ji_fen));
                }
                waitText.setText(getString(R.string.nai_xin_ddxbhjd));
                break;
            case 4:
                if (0 != question.getAmount())
                {
                    money.setVisibility(View.VISIBLE);
                    // Integer division by 100 drops the remainder, e.g. an amount of 250 is shown
                    // as 2 followed by the unit string.
                    money.setText(String.valueOf(question.getAmount() / 100) + getString(R.string.peng_b));
                }
                break;
        }
        questionContent.setText(question.getText());
        // The image is shown only when the picture count is positive and the stored URL is
        // non-empty, while loading and the viewer both use getRealPicUrl.
        if (question.getPicCount() > 0 && !Validators.isEmpty(question.getPicUrl()))
        {
            BitmapUtils.loadBigImg4QuestionUrl(this, questionImage,
                    question.getRealPicUrl(), false);
            questionImage.setVisibility(View.VISIBLE);
            questionImage.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Opens ImageActivity in its show-by-question-URL mode, passing the question
                    // id and the real picture URL.
                    Intent intent = new Intent();
                    intent.setClass(QuestionDetailActivity.this, ImageActivity.class);
                    intent.putExtra("question.id", question.getId());
                    intent.putExtra("param.show.type", ImageActivity.PARAM_SHOW_TYPE_BY_QUESTION_URL);
                    intent.putExtra("question.url", question.getRealPicUrl());
                    startActivity(intent);
                }
            });
        }

    }

    /**
     * Created only by initBySelf, so onResume and onPause touch it only for TYPE_BYSELF.
     */
    private BroadcastReceiver studentCreateSessionReceiver;

    /**
     * Builds the receiver before the null check, so it exists and can be registered in onResume
     * even when the question was not found.
     */
    private void initBySelf()
    {
        studentCreateSessionReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // On the broadcast, passes the "sessionId" extra to DyChatActivity as
                // "session.id", starts it and closes this screen.
                ToastUtils.displayTextLong(QuestionDetailActivity.this, "问题已被抢答，正在带你去会话窗口！");
                Intent questionIntent = new Intent();
                // FLAG_ACTIVITY_NO_USER_ACTION keeps this automatic jump from firing
                // onUserLeaveHint on the activity being left.
                questionIntent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                questionIntent.setClass(context, DyChatActivity.class);
                questionIntent.putExtra("session.id", intent.getStringExtra("sessionId"));
                context.startActivity(questionIntent);
                finish();
            }
        };
        if (question == null)
        {
            ToastUtils.displayTextShort(this, getString(R.string.wen_ti_zbdl));
        }
        else
        {
            // The asker sees their own name rather than the question's sender name.
            name.setText(getLoginedUser().getRealName());
            stateImage.setVisibility(View.VISIBLE);
            // Any state other than 10 or 0 leaves the icon visible but with no background set
            // here.
            switch (question.getState())
            {// 状态可能是正在等待回复和已取消
                case 10:// 已取消
                    stateImage.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.icon_q_cancel));
                    break;
                case 0:// 正在等待
                    stateImage.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.icon_q_wait));
                    break;
            }

            // Type 3 questions cannot be resent, so the whole layout is hidden.
            if (3 == question.getType())
            {
                reSendLayout.setVisibility(View.GONE);
            }
            else
            {
                reSendLayout.setVisibility(View.VISIBLE);
                reSendBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // A second tap while a refresh is running or inside the lockout window
                        // only shows a toast.
                        if (!canReSend)
                        {
                            ToastUtils.displayTextShort(QuestionDetailActivity.this, getString(R.string.qiang_wu_pfcz));
                            return;
                        }
                        canReSend = false;
                        RefreshQuestionTask refreshQuestionTask = new RefreshQuestionTask(
                                QuestionDetailActivity.this);
                        refreshQuestionTask
                                .setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<Object>()
                                {
                                    @Override
                                    public void successCallback(Result<Object> result)
                                    {
                                        // Success keeps the button locked for resendTime, then
                                        // unlocks it on the handler.
                                        handler.postDelayed(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                canReSend = true;
                                            }
                                        }, resendTime);
                                        ToastUtils.displayTextShort(QuestionDetailActivity.this, getString(R.string.wen_ti_ycxfsqnxdd));
                                    }
                                });
                        refreshQuestionTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<Object>()
                        {
                            @Override
                            public void failCallback(Result<Object> result)
                            {
                                // Failure unlocks at once so the user can retry, and shows the
                                // task's message.
                                canReSend = true;
                                ToastUtils.displayTextShort(QuestionDetailActivity.this,
                                        result.getMessage());
                            }
                        });
                        // The refresh task gets only the question id.
                        refreshQuestionTask.execute(questionId);
                    }
                });
            }
        }
    }

    /**
     * Shows the asker's name, shows the answer button and hides the waiting layout; only state 0
     * gives the button a grab action, while state 10 and any other state grey it out with no
     * listener.
     */
    private void initByOthers()
    {
        if (question == null)
        {
            ToastUtils.displayTextShort(this, getString(R.string.wen_ti_zbdl));
        }
        else
        {
            name.setText(question.getFromAccountName());
            answerBtn.setVisibility(View.VISIBLE);
            waitLayout.setVisibility(View.GONE);
            if (question.getState() == 0)
            {
                answerBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The task is run with the logged-in user and the question id.
                        DealQuestionTask dealQuestionTask = new DealQuestionTask(
                                QuestionDetailActivity.this);
                        dealQuestionTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<Object>()
                        {
                            @Override
                            public void successCallback(Result<Object> result)
                            {
                                // On success the question is re-read from the temp store, marked
                                // 11, added to QuestionDao and only then removed from the temp
                                // store, so it ends up in the main store; then the screen closes
                                // and FrameActivity.gotoTab is set to 3.
                                ToastUtils.displayTextLong(QuestionDetailActivity.this, getString(R.string.qiang_da_cg));
                                QuestionTempDao questionTempDao = new QuestionTempDao(QuestionDetailActivity.this);
                                QuestionDao questionDao = new QuestionDao(QuestionDetailActivity.this);
                                Question tempQ = questionTempDao.getQuestionById(question.getId(), getLoginedUser().getAccountId());
                                tempQ.setState(11);
                                questionDao.addQuestion(tempQ);
                                questionTempDao.removeQuestionById(tempQ.getId(), getLoginedUser().getAccountId());
                                finish();
                                FrameActivity.gotoTab = 3;
                            }
                        });
                        dealQuestionTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<Object>()
                        {
                            @Override
                            public void failCallback(Result<Object> result)
                            {
                                // A null value means no status code, so the task's message is
                                // shown; otherwise the value is cast to Integer and picks the case
                                // below.
                                if (result.getValue() == null)
                                {
                                    ToastUtils.displayTextShort(QuestionDetailActivity.this, result.getMessage());
                                }
                                else
                                {
                                    // Codes 5, 7, 8 and 9 close this screen and set
                                    // FrameActivity.gotoTab to 1; 3 and 6 open the user's answer
                                    // list without closing; 4 and unknown codes only show a toast.
                                    switch ((Integer) result.getValue())
                                    {// 3，创建会话次数达到上限4，创建会话错误5, 问题已被忽略6，已存在且自己回答中
                                        case 5:// 问题已被忽略
                                            ToastUtils.displayTextShort(QuestionDetailActivity.this, "问题已被忽略，带你去看看别的问题");
                                            // Code 5 writes state 12 both to the temp store and to
                                            // the loaded question.
                                            questionTempDao.modifyStateById(question.getId(),
                                                    12, getLoginedUser().getAccountId());
                                            question.setState(12);
                                            FrameActivity.gotoTab = 1;
                                            finish();
                                            break;
                                        case 6:// 抢占过
                                            ToastUtils.displayTextShort(QuestionDetailActivity.this, "你已抢占过该问题");
                                            // Code 6 opens MineAskAndAnswerActivity with type
                                            // "mine_answer" and keeps this screen open underneath.
                                            Intent intent = new Intent();
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                            intent.setClass(QuestionDetailActivity.this, MineAskAndAnswerActivity.class);
                                            intent.putExtra("type", "mine_answer");// 我的回答
                                            startActivity(intent);
                                            break;
                                        case 9:// 已被别人抢答
                                            ToastUtils.displayTextShort(QuestionDetailActivity.this, "该问题已被别人抢答，带你去看看别的问题");
                                            // Code 9 writes state 11 to the temp store only; the
                                            // loaded question keeps its old state.
                                            questionTempDao.modifyStateById(question.getId(),
                                                    11, getLoginedUser().getAccountId());
                                            FrameActivity.gotoTab = 1;
                                            finish();
                                            break;
                                        case 7:// 已取消
                                            ToastUtils.displayTextShort(QuestionDetailActivity.this, "问题已被取消，带你去看看别的问题");
                                            // Code 7 writes the cancelled state 10 to both the
                                            // temp store and the loaded question.
                                            questionTempDao.modifyStateById(question.getId(),
                                                    10, getLoginedUser().getAccountId());
                                            question.setState(10);
                                            FrameActivity.gotoTab = 1;
                                            finish();
                                            break;
                                        case 8:// 不存在
                                            ToastUtils.displayTextShort(QuestionDetailActivity.this, "问题不存在");
                                            // Code 8 changes no stored state before closing.
                                            FrameActivity.gotoTab = 1;
                                            finish();
                                            break;
                                        case 4:// 创建会话错误
                                            ToastUtils.displayTextShort(QuestionDetailActivity.this, "创建会话出错");
                                            break;
                                        case 3:// 会话数达到上限
                                            ToastUtils
                                                    .displayTextShort(QuestionDetailActivity.this, "你正在答疑问题数已超上限，带你去答疑列表结束一些会话吧");
                                            // Code 3 opens the same answer list as code 6, with
                                            // the same extras, so the user can end some sessions.
                                            Intent intent2 = new Intent();
                                            intent2.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                            intent2.setClass(QuestionDetailActivity.this, MineAskAndAnswerActivity.class);
                                            intent2.putExtra("type",
                                                    "mine_answer");// 我的回答
                                            startActivity(intent2);
                                            break;
                                        default:
                                            ToastUtils.displayTextShort(QuestionDetailActivity.this, "抢答失败，问题未知状态");
                                            break;
                                    }
                                }
                            }
                        });
                        dealQuestionTask.execute(getLoginedUser(), question.getId());
                    }
                });
            }
            else if (10 == question.getState())
            {
                // State 10 shows the cancelled label on a grey button, and the null listener makes
                // taps do nothing.
                answerBtn.setText(getString(R.string.yi_qu_x));
                answerBtn.setBackgroundResource(R.drawable.btn_grey60_sel);
                answerBtn.setOnClickListener(null);
            }
            else
            {
                // Any other non-zero state, such as 11 or 12, shows the taken label the same way.
                answerBtn.setText(getString(R.string.yi_bei_q));
                answerBtn.setBackgroundResource(R.drawable.btn_grey60_sel);
                answerBtn.setOnClickListener(null);
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Registering here and unregistering in onPause means the taken-question broadcast is
        // handled only while this screen is in the foreground.
        switch (type)
        {
            case TYPE_BYSELF:
                ReceiverUtils.registerReceiver(this, studentCreateSessionReceiver,
                        "to.student.create.dysession");
                break;
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Only the TYPE_BYSELF case touches the receiver, matching onResume, so other types never
        // unregister a receiver they did not register.
        switch (type)
        {
            case TYPE_BYSELF:
                ReceiverUtils.unregisterReceiver(QuestionDetailActivity.this, studentCreateSessionReceiver);
                break;
        }
    }
}
