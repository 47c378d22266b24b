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
import com.selmelia.wpchat.android.R;
import com.selmelia.wpchat.android.activity.dy.DyChatActivity;
import com.selmelia.wpchat.android.activity.dy.FromStudentQuestionActivity;
import com.selmelia.wpchat.android.adapter.MBaseAdapter;
import com.selmelia.wpchat.android.entity.LoginedUser;
import com.selmelia.wpchat.android.entity.dy.DySessionItem;
import com.selmelia.wpchat.android.entity.dy.MsgListDy;
import com.selmelia.wpchat.android.entity.dy.Question;
import com.selmelia.wpchat.android.interfaces.Callback2;
import com.selmelia.wpchat.android.util.AlertDialogUtils;
import com.selmelia.wpchat.android.util.BitmapUtils;
import com.selmelia.wpchat.android.util.FriendlyTimeUtils;
import com.selmelia.wpchat.android.util.ImageUtils;

import java.util.List;

/**
 * 问答会话
 *
 */
public class AnswerSessionAdapter extends MBaseAdapter {

    private final Context context;
    private final List<DySessionItem> dySessionItemList;
    private final Callback2 delDySessionListener;
    private final LoginedUser loginedUser;

    public AnswerSessionAdapter(Context context, List<DySessionItem> dySessionItemList, Callback2 delDySessionListener, LoginedUser loginedUser) {
        this.context = context;
        this.dySessionItemList = dySessionItemList;
        this.delDySessionListener = delDySessionListener;
        this.loginedUser = loginedUser;
    }

    @Override
    public int getCount() {
        return dySessionItemList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Every row is inflated anew, and position must be a valid index into dySessionItemList.
        DySessionItem dySessionItem = dySessionItemList.get(position);
        final Question question = dySessionItem.getQuestion();
        final MsgListDy msgListDy = dySessionItem.getMsgListDy();
        View resultView = null;

        // Type 3 rows open the incoming-question list and are not wrapped in a SwipeView. Type 1
        // rows are sessions that can be swiped. Any other type returns convertView as it was
        // passed in.
        if (3 == dySessionItem.getType()) {
            View view = LayoutInflater.from(context).inflate(R.layout.listview_new_question_item, null);

            final View itemBgLayout = view.findViewById(R.id.itemBgLayout);
            ImageView unreadNumImageView = (ImageView) view.findViewById(R.id.unreadNumImageView);

            itemBgLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, FromStudentQuestionActivity.class);
                    // NO_USER_ACTION keeps onUserLeaveHint from being called on the current
                    // activity for this launch.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    context.startActivity(intent);
                }
            });

            // A count of zero or less hides the badge.
            int unreadQuestion = dySessionItem.getUnreadNum();
            if (unreadQuestion > 0) {
                unreadNumImageView.setVisibility(View.VISIBLE);
                unreadNumImageView.setImageBitmap(ImageUtils.getUnreadBitmap(context.getResources(), unreadQuestion));
            } else {
                unreadNumImageView.setVisibility(View.GONE);
            }

            resultView = view;
        } else if (1 == dySessionItem.getType()) {
            View view = LayoutInflater.from(context).inflate(R.layout.listview_answer_session_item, null);

            final View itemBgLayout = view.findViewById(R.id.itemBgLayout);

            TextView subjectName = (TextView) view.findViewById(R.id.subjectName);
            ImageView unreadNumImageView = (ImageView) view.findViewById(R.id.unreadNumImageView);
            ImageView stateImageView = (ImageView) view.findViewById(R.id.stateImageView);
            TextView questionTitle = (TextView) view.findViewById(R.id.questionTitle);
            ImageView questionPic = (ImageView) view.findViewById(R.id.questionPicImageView);
            TextView time = (TextView) view.findViewById(R.id.time);
            TextView money = (TextView) view.findViewById(R.id.money);
            TextView score = (TextView) view.findViewById(R.id.score);

            subjectName.setText(question.getTypeName());
            time.setText(FriendlyTimeUtils.friendlyTime(question.getCreationTime()));

            switch (question.getType()) {
                case 4:
                    if (0 != question.getAmount()) {
                        money.setVisibility(View.VISIBLE);
                        // The stored amount is divided by 100 before the unit string is appended.
                        money.setText(question.getAmount() / 100 + context.getString(R.string.peng_b));
                    } else {
                        money.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 1:
                    if (0 != question.getScore()) {
                        score.setVisibility(View.VISIBLE);
                        score.setText(question.getScore() + context.getString(R.string.ji_fen));
                    } else {
                        money.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 3:
                    money.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }

            questionTitle.setText(question.getText());
            // The picture view stays in its layout state unless the question has at least one
            // picture.
            if (question.getPicCount() > 0) {
                BitmapUtils.loadImg4Url(context, questionPic, question.getRealPicUrl());
                questionPic.setVisibility(View.VISIBLE);
            }

            /**
             * 创建一个SwipeView
             */
            final SwipeView swipeView = getSwipeView(view, msgListDy, itemBgLayout);
            resultView = swipeView;
            // State 0 is a session still in progress, which may not be deleted, so swiping to the
            // delete button is turned off. States 3 and 20 show the cancelled icon, and every
            // other state shows the finished icon.
            if (msgListDy.getState() == 0) {
                stateImageView.setImageResource(R.drawable.icon_q_in);
                swipeView.setCanSwipe(false);// 设置无法拖动
            } else if (3 == msgListDy.getState() || 20 == msgListDy.getState()) {
                stateImageView.setImageResource(R.drawable.icon_q_cancel);
            } else {
                stateImageView.setImageResource(R.drawable.icon_q_ok);
            }

            itemBgLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While the delete button is revealed, a tap only slides the row back and does
                    // not open the chat.
                    if (swipeView.isShowBehind()) {
                        swipeView.showContent();
                    } else {

                        Intent intent = new Intent();
                        intent.setClass(context, DyChatActivity.class);
                        intent.putExtra("session.id", msgListDy.getSeesionId());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        context.startActivity(intent);
                    }
                }
            });
            itemBgLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Only states 3, 4 and 20 offer deletion. The removal itself is left to the
                    // listener, which receives the MsgListDy. With no listener set, choosing the
                    // item does nothing.
                    switch (msgListDy.getState()) {
                        case 0:
                            AlertDialogUtils.showAlertDialog(context, "答疑中会话不能删除，请先结束答疑");
                            break;
                        case 3:
                        case 4:
                        case 20:
                            AlertDialogUtils.showSingleItem(context, "删除答疑会话", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (delDySessionListener != null) {
                                        delDySessionListener.callback(msgListDy);
                                    }
                                }
                            });

                            break;
                        default:
                            // fromAccountId must not be null here or equals throws. The message
                            // differs depending on whether the current user is the one who asked.
                            if (msgListDy.getFromAccountId().equals(loginedUser.getAccountId())) {// 自己提问
                                AlertDialogUtils.showAlertDialog(context, "会话不能删除，请先评价答疑");
                            } else {
                                AlertDialogUtils.showAlertDialog(context, "会话不能删除，提问者还未评价");
                            }
                            break;
                    }
                    // Returning true consumes the long press, so the click listener does not also
                    // open the chat.
                    return true;
                }
            });

            int unreadNum = dySessionItem.getUnreadNum();
            if (unreadNum > 0) {
                unreadNumImageView.setVisibility(View.VISIBLE);
                unreadNumImageView.setImageBitmap(ImageUtils.getUnreadBitmap(context.getResources(), unreadNum));
            } else {
                unreadNumImageView.setVisibility(View.GONE);
            }
        } else {
            resultView = convertView;
        }

        return resultView;
    }

    /**
     * Puts the row content in front of a delete button. getView must return this SwipeView, not
     * the content view, or the row cannot be swiped.
     */
    private SwipeView getSwipeView(View content, final MsgListDy msgListDy, final View itemBgLayout) {
        final SwipeView swipeView = new SwipeView(context);
        View behind = LayoutInflater.from(context).inflate(R.layout.listview_behind_del, null);
        swipeView.addContentAndBehind(content, behind);
        swipeView.setBehindWidthRes(R.dimen.behind_eidth);
        behind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete button reuses the long-press handler, so a swipe delete follows the
                // same state rules and confirmation dialog as a long press.
                itemBgLayout.performLongClick();
            }
        });
        return swipeView;
    }
}
