/*
 * Shows a student's pending questions as list rows and lets the logged-in user accept or ignore
 * each one. getView fills a row from a Question and wires three click handlers: the picture opens
 * ImageActivity, accept runs DealQuestionTask, and ignore runs IgnoreQuestionTask. Accept's
 * callbacks and the ignore handler update the local QuestionDao and then call
 * deleteQuestionRefresh, which drops the row from questionList and redraws. The list is the same
 * object the caller passed in, so removals here change the caller's list too.
 */
package com.selmelia.wpchat.android.adapter.dy;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.android.R;
import com.selmelia.wpchat.android.activity.ImageActivity;
import com.selmelia.wpchat.android.activity.dy.MineAskAndAnswerActivity;
import com.selmelia.wpchat.android.activity.frame.FrameActivity;
import com.selmelia.wpchat.android.adapter.MBaseAdapter;
import com.selmelia.wpchat.android.asynctask.dy.message2.DealQuestionTask;
import com.selmelia.wpchat.android.asynctask.dy.message2.IgnoreQuestionTask;
import com.selmelia.wpchat.android.db.dy.QuestionDao;
import com.selmelia.wpchat.android.entity.LoginedUser;
import com.selmelia.wpchat.android.entity.dy.Question;
import com.selmelia.wpchat.android.util.BitmapUtils;
import com.selmelia.wpchat.android.util.FriendlyTimeUtils;

import java.util.Iterator;
import java.util.List;

/**
 * 提问主界面的学生提问适配器
 * 
 */
public class FromStudentQuestionAdapter extends MBaseAdapter {
    /**
     * Needs to be an Activity rather than a plain Context because the accept success path calls
     * finish() on it.
     */
    private final Activity context;
    /**
     * Held by reference, not copied; getCount and getView read it and deleteQuestionRefresh
     * removes entries from it.
     */
    private final List<Question> questionList;
    /**
     * Its account id keys every QuestionDao write here, and the whole object is the first argument
     * to DealQuestionTask.
     */
    private final LoginedUser loginedUser;

    public FromStudentQuestionAdapter(Activity context, List<Question> questionList, LoginedUser loginedUser) {
        this.context = context;
        this.questionList = questionList;
        this.loginedUser = loginedUser;
    }

    @Override
    public int getCount() {
        return questionList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.listview_from_student_question_item, null);// 得到加载view
        TextView name = (TextView) view.findViewById(R.id.name);
        TextView time = (TextView) view.findViewById(R.id.time);
        TextView title = (TextView) view.findViewById(R.id.title);

        ImageView pic = (ImageView) view.findViewById(R.id.pic);

        Button acceptBtn = (Button) view.findViewById(R.id.acceptBtn);
        Button rejectBtn = (Button) view.findViewById(R.id.rejectBtn);

        // The click handlers below capture this Question object, so a later tap acts on this row's
        // question even if the list has shifted since the row was built.
        Question question = questionList.get(position);

        // A missing or empty asker name falls back to an "unknown" label instead of showing the
        // bare prefix.
        if (Validators.isEmpty(question.getFromAccountName())) {
            name.setText("提问者：未知");
        } else {
            name.setText("提问者：" + question.getFromAccountName());
        }

        time.setText(FriendlyTimeUtils.friendlyTime2(question.getCreationTime()));
        title.setText(question.getText());

        // Only questions with at least one picture show the thumbnail and get a tap handler; with
        // a count of 0 the image view is taken out of the layout with GONE.
        if (question.getPicCount() > 0) {
            pic.setVisibility(View.VISIBLE);
            BitmapUtils.loadSmallImg4QuestionUrl(context, pic, question.getRealPicUrl(), false);

            pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, ImageActivity.class);
                    // The thumbnail above and the full view opened here both use getRealPicUrl,
                    // paired with the by-question-URL show type.
                    intent.putExtra("param.show.type", ImageActivity.PARAM_SHOW_TYPE_BY_QUESTION_URL);
                    intent.putExtra("question.url", question.getRealPicUrl());
                    context.startActivity(intent);
                }
            });
        } else {
            pic.setVisibility(View.GONE);
        }

        acceptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DealQuestionTask dealQuestionTask = new DealQuestionTask(context);
                dealQuestionTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<Object>() {

                    @Override
                    public void successCallback(Result<Object> result) {
                        // 添加到答疑问题中
                        QuestionDao questionDao = new QuestionDao(context);
                        // Success moves the question to local state 11 for this account rather
                        // than deleting it from the database, and only then removes it from the
                        // visible list.
                        questionDao.modifyStateById(question.getId(), 11, loginedUser.getAccountId());

                        // 删除问题，数据库，刷新界面
                        deleteQuestionRefresh(question.getId());

                        ToastUtils.displayTextLong(context, "接受答疑成功，正在带你去会话窗口");
                        // After finishing the activity, the static FrameActivity.gotoTab is left
                        // at 3 as shared state for other code; nothing in this adapter reads it.
                        context.finish();
                        FrameActivity.gotoTab = 3;
                    }
                });

                dealQuestionTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<Object>() {

                    @Override
                    public void failCallback(Result<Object> result) {
                        // A null value means no status code came back, so the server's message is
                        // shown as is; otherwise the value must be an Integer or the cast throws.
                        if (result.getValue() == null) {
                            ToastUtils.displayTextShort(context, result.getMessage());
                        } else {
                            // Codes 5, 7, 8 and 9 remove the question from the database and the
                            // list; code 6 sets state 11 and drops the row like a success but
                            // stays on this screen; codes 3, 4 and any unknown code leave the row
                            // in place.
                            switch ((Integer) result.getValue()) {
                                case 3:
                                    ToastUtils.displayTextShort(context, "你正在答疑问题数已超上限，带你去答疑列表结束一些会话吧");
                                    Intent intent = new Intent();
                                    // Code 3 keeps the row and opens MineAskAndAnswerActivity with
                                    // type "mine_answer", launched with
                                    // FLAG_ACTIVITY_NO_USER_ACTION.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                    intent.setClass(context, MineAskAndAnswerActivity.class);
                                    intent.putExtra("type", "mine_answer");
                                    context.startActivity(intent);
                                    break;
                                case 4:
                                    ToastUtils.displayTextShort(context, "创建会话出错");
                                    break;
                                case 5:
                                    ToastUtils.displayTextShort(context, "问题已被忽略，带你去看看别的问题");
                                    // 删除问题，数据库，刷新界面
                                    new QuestionDao(context).removeQuestionById(question.getId(), loginedUser.getAccountId());
                                    deleteQuestionRefresh(question.getId());
                                    break;
                                case 6:
                                    ToastUtils.displayTextShort(context, "你已抢占过该问题");
                                    new QuestionDao(context).modifyStateById(question.getId(), 11, loginedUser.getAccountId());
                                    deleteQuestionRefresh(question.getId());
                                    break;
                                case 7:
                                    ToastUtils.displayTextShort(context, "问题已被取消，带你去看看别的问题");
                                    // 删除问题，数据库，刷新界面
                                    new QuestionDao(context).removeQuestionById(question.getId(), loginedUser.getAccountId());
                                    deleteQuestionRefresh(question.getId());
                                    break;
                                case 8:
                                    ToastUtils.displayTextShort(context, "问题不存在");
                                    // 删除问题，数据库，刷新界面
                                    new QuestionDao(context).removeQuestionById(question.getId(), loginedUser.getAccountId());
                                    deleteQuestionRefresh(question.getId());
                                    break;
                                case 9:
                                    ToastUtils.displayTextShort(context, "该问题已被别人抢答，带你去看看别的问题");
                                    // 删除问题，数据库，刷新界面
                                    new QuestionDao(context).removeQuestionById(question.getId(), loginedUser.getAccountId());
                                    deleteQuestionRefresh(question.getId());
                                    break;
                                default:
                                    ToastUtils.displayTextShort(context, "抢答失败，问题未知状态");
                                    break;
                            }
                        }
                    }
                });

                // Arguments go in this order: the logged-in user, then the question id.
                dealQuestionTask.execute(loginedUser, question.getId());
            }

        });

        // Ignoring tells the server, which refunds and tells the asker; the row is deleted from the
        // database and the list.
        rejectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No callback is attached, so the local delete and redraw below run at once,
                // whatever the task's outcome; the asker's account id is sent along with the
                // question id.
                new IgnoreQuestionTask(context).execute(question.getId(), question.getFromAccountId());
                // 忽略，删除本地数据库，刷新界面
                new QuestionDao(context).removeQuestionById(question.getId(), loginedUser.getAccountId());
                deleteQuestionRefresh(question.getId());
            }
        });

        return view;
    }

    /**
     * Removes only the first question whose id equals questionId, then calls notifyDataSetChanged
     * so the list asks getCount and getView again. An id not in the list leaves it unchanged but
     * still redraws; questionId must be non-null since equals is called on it.
     */
    private void deleteQuestionRefresh(String questionId) {
        Iterator<Question> iter = questionList.iterator();
        Question q;

        while (iter.hasNext()) {
            q = iter.next();
            if (questionId.equals(q.getId())) {
                iter.remove();
                break;
            }
        }

        notifyDataSetChanged();
    }

}
