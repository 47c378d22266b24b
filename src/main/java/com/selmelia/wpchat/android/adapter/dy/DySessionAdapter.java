/*
 * Builds the rows of a list of question-and-answer sessions and picks one of three row layouts
 * from each item's type: a single entry for incoming questions, a chat session, or a question the
 * user posted. Session and question rows are wrapped in a SwipeView. The SwipeView's hidden delete
 * button fires the same long-press handler as the row, so swiping and long-pressing share one
 * deletion path. Session deletion is handed to a callback from the caller. Question deletion runs
 * a cancel task here, and its result drives updates to the account balance or score, the local
 * question store, cached pictures and the shared item list before the list is redrawn.
 */
package com.selmelia.wpchat.android.adapter.dy;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dazzle.bigappleui.view.SwipeView;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.io.FileUtils;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.android.R;
import com.selmelia.wpchat.android.activity.dy.DyChatActivity;
import com.selmelia.wpchat.android.activity.dy.FromStudentQuestionActivity;
import com.selmelia.wpchat.android.activity.dy.QuestionDetailActivity;
import com.selmelia.wpchat.android.adapter.MBaseAdapter;
import com.selmelia.wpchat.android.asynctask.dy.message2.CancelQuestionTask;
import com.selmelia.wpchat.android.db.dy.QuestionDao;
import com.selmelia.wpchat.android.entity.LoginedUser;
import com.selmelia.wpchat.android.entity.dy.DySessionItem;
import com.selmelia.wpchat.android.entity.dy.MsgListDy;
import com.selmelia.wpchat.android.entity.dy.Question;
import com.selmelia.wpchat.android.interfaces.Callback2;
import com.selmelia.wpchat.android.model.user.AccountModel;
import com.selmelia.wpchat.android.util.AlertDialogUtils;
import com.selmelia.wpchat.android.util.BitmapUtils;
import com.selmelia.wpchat.android.util.FriendlyTimeUtils;
import com.selmelia.wpchat.android.util.ImageUtils;

import java.util.List;

public class DySessionAdapter extends MBaseAdapter {

    private final Context context;
    /**
     * The caller's list is kept by reference, not copied. Question deletions remove items from it
     * directly, so the caller sees the same removals, and getCount and getView always read its
     * current contents.
     */
    private final List<DySessionItem> dySessionItemList;

    /**
     * May be null, in which case confirming a session deletion does nothing. When set, it receives
     * the session's MsgListDy; this adapter does not drop the session row itself, so the receiver
     * must update the list.
     */
    private final Callback2 delDySessionListener;

    /**
     * Its account id decides which refusal message a locked session shows. It also names the
     * account whose balance, score and local questions change after a question is deleted.
     */
    private final LoginedUser loginedUser;

    public DySessionAdapter(final Context context, final List<DySessionItem> dySessionItemList, final Callback2 delDySessionListener,
            final LoginedUser loginedUser) {
        this.context = context;
        this.dySessionItemList = dySessionItemList;
        this.delDySessionListener = delDySessionListener;
        this.loginedUser = loginedUser;
    }

    @Override
    public View getView(final int position, final View convertView1, final ViewGroup parent) {
        final DySessionItem dySessionItem = dySessionItemList.get(position);
        final Question question = dySessionItem.getQuestion();
        final MsgListDy msgListDy = dySessionItem.getMsgListDy();

        final View itemBgLayout;
        View view = null;
        // Type 3 is the entry point to incoming questions; it shows only an unread badge and has
        // no swipe or long-press handling.
        if (3 == dySessionItem.getType()) {
            //新的提问
            view = LayoutInflater.from(context).inflate(R.layout.listview_new_question_item, null);

            itemBgLayout = view.findViewById(R.id.itemBgLayout);
            final ImageView unreadNumImageView = (ImageView) view.findViewById(R.id.unreadNumImageView);
            //点击
            itemBgLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final Intent intent = new Intent();
                    intent.setClass(context, FromStudentQuestionActivity.class);
                    // FLAG_ACTIVITY_NO_USER_ACTION keeps the current activity from receiving
                    // onUserLeaveHint for this launch; the other two row types launch with the
                    // same flag.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    context.startActivity(intent);
                }
            });
            //加载未读
            final int unreadQuestion = dySessionItem.getUnreadNum();
            // A count of zero or less hides the badge; otherwise ImageUtils draws the number into
            // a bitmap, so 5 unread items give a badge showing 5.
            if (unreadQuestion > 0) {
                unreadNumImageView.setVisibility(View.VISIBLE);
                unreadNumImageView.setImageBitmap(ImageUtils.getUnreadBitmap(context.getResources(), unreadQuestion));
            } else {
                unreadNumImageView.setVisibility(View.GONE);
            }
        } else {
            // Despite its name, this view is freshly inflated. For types 1 and 2 it becomes the
            // front face of a SwipeView; for any other type it is returned as is.
            View convertView = LayoutInflater.from(context).inflate(R.layout.listview_dysession_item, null);

            itemBgLayout = convertView.findViewById(R.id.itemBgLayout);
            final TextView subjectName = (TextView) convertView.findViewById(R.id.subjectName);
            final ImageView unreadNumImageView = (ImageView) convertView.findViewById(R.id.unreadNumImageView);
            final ImageView stateImageView = (ImageView) convertView.findViewById(R.id.stateImageView);
            final TextView questionTitle = (TextView) convertView.findViewById(R.id.questionTitle);
            final ImageView questionPicImageView = (ImageView) convertView.findViewById(R.id.questionPicImageView);
            final TextView name = (TextView) convertView.findViewById(R.id.name);
            final TextView time = (TextView) convertView.findViewById(R.id.time);
            final TextView money = (TextView) convertView.findViewById(R.id.money);
            final TextView score = (TextView) convertView.findViewById(R.id.score);

            // The listeners below go on itemBgLayout inside this content view, and getSwipeView
            // makes the delete button call that same view's long-press handler, so the handlers
            // must stay on itemBgLayout.
            final SwipeView swipeView = getSwipeView(convertView, msgListDy, itemBgLayout);
            view = swipeView;

            // These are defaults that type 2 overrides by showing the responder name; type 1 sets
            // a name but leaves it hidden.
            subjectName.setVisibility(View.VISIBLE);
            name.setVisibility(View.GONE);
            // Type 1 is a chat session whose icon follows the session state: 0 uses the
            // in-progress icon, 3 or 20 the cancel icon, and every other value the finished icon.
            if (1 == dySessionItem.getType()) {
                //提问
                if (msgListDy.getState() == 0) {
                    stateImageView.setImageResource(R.drawable.icon_q_in);
                    // Only state 0 disables swiping, so the delete button cannot be revealed; a
                    // long press still works and shows a refusal.
                    swipeView.setCanSwipe(false);//答疑中的会话不可以左滑删除
                } else if (3 != msgListDy.getState() && 20 != msgListDy.getState()) {
                    stateImageView.setImageResource(R.drawable.icon_q_ok);
                } else {
                    stateImageView.setImageResource(R.drawable.icon_q_cancel);
                }

                //科目
                subjectName.setText(question != null ? question.getTypeName() : "");

                name.setText(dySessionItem.getName());
                // Sessions are timed by their last modification, whereas question rows use their
                // creation time.
                time.setText(FriendlyTimeUtils.friendlyTime(msgListDy.getModifyTime()));
                //点击
                itemBgLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // A tap while the delete button is showing only slides the row closed. A
                        // tap on a closed row opens the chat, passing the session id under
                        // "session.id".
                        if (swipeView.isShowBehind()) {
                            swipeView.showContent();
                        } else {
                            //提问
                            final Intent intent = new Intent();
                            intent.setClass(context, DyChatActivity.class);
                            intent.putExtra("session.id", msgListDy.getSeesionId());
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                            context.startActivity(intent);
                        }
                    }
                });
                //长按
                itemBgLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(final View v) {
                        //咨询中或者其他状态你分别做出不同的判定
                        switch (msgListDy.getState()) {
                            //0
                            case 0:
                                // State 0 refuses deletion with a dialog instead of offering it.
                                AlertDialogUtils.showAlertDialog(context, "答疑中会话不能删除，请先结束答疑");
                                break;
                            // State 4 is drawn with the finished icon but is deletable here just
                            // like the cancel states 3 and 20.
                            case 3:
                            case 4:
                            case 20:
                                AlertDialogUtils.showSingleItem(context, "删除答疑会话", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        // Deletion is offered as a single dialog item, and picking
                                        // it hands the MsgListDy to the caller's listener.
                                        if (delDySessionListener != null) {
                                            delDySessionListener.callback(msgListDy);
                                        }
                                    }
                                });
                                break;
                            default:
                                //其他状态不可以删除
                                if (msgListDy.getFromAccountId().equals(loginedUser.getAccountId())) {
                                    //提问者
                                    AlertDialogUtils.showAlertDialog(context, "会话不能删除，请先评价答疑");
                                } else {
                                    // Every remaining state is refused, and the message depends on
                                    // who asked. If the session's sender account equals the
                                    // logged-in account, the user is told to rate first; otherwise
                                    // they are told the asker has not rated yet.
                                    AlertDialogUtils.showAlertDialog(context, "会话不能删除，提问者还未评价");
                                }
                                break;
                        }
                        // Returning true marks the long press as handled, so the view does not
                        // also treat it as a click.
                        return true;
                    }
                });
                // Without an attached Question, the title and picture keep their layout defaults.
                // The picture is loaded from getRealPicUrl only when the picture count is above
                // zero.
                if (question != null) {
                    //标题
                    questionTitle.setText(question.getText());

                    if (question.getPicCount() > 0) {
                        BitmapUtils.loadImg4Url(context, questionPicImageView, question.getRealPicUrl());
                        questionPicImageView.setVisibility(View.VISIBLE);
                    }
                }
                //未读
                final int unreadNum = dySessionItem.getUnreadNum();
                // Same badge rule as the incoming-questions row.
                if (unreadNum > 0) {
                    unreadNumImageView.setVisibility(View.VISIBLE);
                    unreadNumImageView.setImageBitmap(ImageUtils.getUnreadBitmap(context.getResources(), unreadNum));
                } else {
                    unreadNumImageView.setVisibility(View.GONE);
                }

            } else if (2 == dySessionItem.getType()) {
                //回答
                if (12 == question.getState()) {
                    // Type 2 is a question the user posted: state 12 draws icon_q_no and any other
                    // state the waiting icon. This branch reads question with no null check, so
                    // type 2 items must carry a Question.
                    stateImageView.setImageResource(R.drawable.icon_q_no);
                } else {
                    stateImageView.setImageResource(R.drawable.icon_q_wait);
                }

                //科目
                subjectName.setText(question.getTypeName());
                //回答者
                if (Validators.isEmpty(question.getToAccountName())) {
                    // An empty or missing responder name shows a placeholder after the responder
                    // label.
                    name.setText("回答者：" + "暂无");
                } else {
                    name.setText("回答者：" + question.getToAccountName());
                }

                time.setText(FriendlyTimeUtils.friendlyTime(question.getCreationTime()));

                // The question type picks the reward shown: type 1 shows the score with the
                // R.string.ji_fen suffix, and type 4 shows the amount. A zero value or any other
                // type shows neither view.
                switch (question.getType()) {
                    case 1:
                        if (0L != question.getScore()) {
                            score.setVisibility(View.VISIBLE);
                            score.setText(String.valueOf(question.getScore()) + context.getString(R.string.ji_fen));
                        }
                        break;
                    case 4:
                        if (0L != question.getAmount()) {
                            money.setVisibility(View.VISIBLE);
                            // The stored amount is divided by 100 before display, so an amount of
                            // 500 appears as 5 followed by the R.string.peng_b suffix.
                            money.setText(String.valueOf(question.getAmount() / 100) + context.getString(R.string.peng_b));
                        }

                        break;

                }

                //点击
                itemBgLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Same tap rule as sessions. A closed row opens the detail screen with
                        // "type" set to 1 and the question id under "param.question".
                        if (swipeView.isShowBehind()) {
                            swipeView.showContent();
                        } else {

                            final Intent intent = new Intent();
                            intent.setClass(context, QuestionDetailActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                            intent.putExtra("type", 1);
                            intent.putExtra("param.question", question.getId());
                            context.startActivity(intent);
                        }
                    }
                });
                //长按
                itemBgLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(final View v) {
                        AlertDialogUtils.showSingleItem(context, "删除问题", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                //删除问题
                                final CancelQuestionTask task = new CancelQuestionTask(context);
                                // Nothing changes locally until the task reports back; the two
                                // callbacks decide what gets updated.
                                task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<Object>() {
                                    @Override
                                    public void successCallback(final Result<Object> result) {
                                        //删除问题后返回值为退款
                                        final long amount = Integer.parseInt(result.getMessage());
                                        // The returned message is the refund amount. It is parsed
                                        // as an int and credited to the balance for type 4 or to
                                        // the score for type 1; other types get no credit but
                                        // still go through the cleanup below. A message that is
                                        // not a decimal integer makes parseInt throw before any
                                        // cleanup runs.
                                        switch (question.getType()) {
                                            case 4: {
                                                AccountModel.instance(context).addBalanceByAccountId(loginedUser.getAccountId(), amount);
                                                break;
                                            }
                                            case 1: {
                                                AccountModel.instance(context).addScoreByAccountId(loginedUser.getAccountId(), amount);
                                                break;
                                            }
                                        }
                                        //发送广播，修改余额
                                        context.sendBroadcast(new Intent("notice.to.modifybalance"));
                                        //删除本地的问题
                                        new QuestionDao(context).removeQuestionById(question.getId(), loginedUser.getAccountId());
                                        //删除相应的图片目录
                                        FileUtils.deleteFileOrDirectoryQuietly(ImageUtils.getQuestionPicSavePath(question.getId()));

                                        // The balance broadcast, the local store row and the
                                        // picture folder are all handled before the item leaves
                                        // the shared list. notifyDataSetChanged then redraws
                                        // without the row.
                                        dySessionItemList.remove(dySessionItem);
                                        DySessionAdapter.this.notifyDataSetChanged();
                                    }
                                });
                                task.setAsyncTaskFailCallback(new AsyncTaskFailCallback<Object>() {
                                    @Override
                                    public void failCallback(final Result<Object> result) {
                                        // A failure with no status code only shows the returned
                                        // message; the list and the store stay untouched and
                                        // nothing is redrawn.
                                        if (result.getValue() == null) {
                                            //没有状态 无法删除问题
                                            ToastUtils.displayTextShort(context, result.getMessage());
                                        } else {
                                            switch ((Integer) result.getValue()) {
                                                // Code 5 removes the question locally and from the
                                                // list the same way a successful deletion does, but
                                                // with no refund or balance broadcast.
                                                case 5:
                                                    //已经被取消  该问题不能删除
                                                    ToastUtils.displayTextShort(context, "删除问题失败，已经被取消");
                                                    //被取消的问题直接删除
                                                    new QuestionDao(context).removeQuestionById(question.getId(),
                                                            loginedUser.getAccountId());
                                                    //删除相应的图片
                                                    FileUtils.deleteFileOrDirectoryQuietly(ImageUtils.getQuestionPicSavePath(question
                                                            .getId()));
                                                    dySessionItemList.remove(dySessionItem);
                                                    break;
                                                // Codes 4 and 6 keep the row and only rewrite the
                                                // stored state: 4 stores 12, which this adapter
                                                // draws with icon_q_no, and 6 stores 11.
                                                case 4:
                                                    //已被忽略
                                                    ToastUtils.displayTextShort(context, "删除问题失败，已经被忽略");
                                                    new QuestionDao(context).modifyStateById(question.getId(), 12,
                                                            loginedUser.getAccountId());
                                                    break;
                                                case 6:
                                                    //被抢答
                                                    ToastUtils.displayTextShort(context, "删除问题失败，已经被抢答");
                                                    new QuestionDao(context).modifyStateById(question.getId(), 11,
                                                            loginedUser.getAccountId());
                                                    break;
                                                default:
                                                    ToastUtils.displayTextShort(context, "删除问题失败，状态不详");
                                                    break;
                                            }
                                            // Runs after every coded failure, including unknown
                                            // codes, so case 5's removal shows at once.
                                            DySessionAdapter.this.notifyDataSetChanged();
                                        }
                                    }
                                });
                                // The question id is the task's only argument; the callbacks above
                                // must be attached before execute.
                                task.execute(question.getId());
                            }
                        });
                        return true;
                    }
                });
                if (question != null) {

                    //标题
                    questionTitle.setText(question.getText());
                    if (question.getPicCount() > 0) {
                        BitmapUtils.loadImg4Url(context, questionPicImageView, question.getRealPicUrl());
                        questionPicImageView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // Any other type gets the plain content view with no listeners, and its fields
                // keep their layout defaults.
                view = convertView;
            }
        }

        return view;

    }

    @Override
    public int getCount() {
        // Counts every item, including the single incoming-questions entry.
        return dySessionItemList.size();
    }

    /**
     * Pairs the row with the listview_behind_del layout behind it. The revealed width comes from
     * R.dimen.behind_eidth.
     */
    private SwipeView getSwipeView(final View content, final MsgListDy msgListDy, final View itemBgLayout) {
        final SwipeView swipeView = new SwipeView(context);
        final View behind = LayoutInflater.from(context).inflate(R.layout.listview_behind_del, null);
        swipeView.addContentAndBehind(content, behind);

        //设置向左滑动的宽度
        swipeView.setBehindWidthRes(R.dimen.behind_eidth);

        //删除的点击事件，交给长按逻辑处理
        behind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The delete button has no logic of its own. It fires itemBgLayout's long-press
                // handler, so a session row gets the same refusal or delete dialog and a question
                // row gets the delete-question dialog.
                itemBgLayout.performLongClick();
            }
        });

        return swipeView;
    }
}
