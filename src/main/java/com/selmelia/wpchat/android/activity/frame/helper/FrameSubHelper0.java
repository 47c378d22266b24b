/*
 * Wires a pull-to-refresh question list to GetQuestionTask and also offers a keyboard show/hide
 * helper. Pulling down fetches questions and puts them at the top of the shared questionList, and
 * reaching the bottom while scrolling fetches more and appends them. Both paths then hand the same
 * list to callback2 and update the list header or the footer. The static isLoadMore flag is reset
 * on each setup and turned off when a bottom load returns nothing. A per-setup isLoadingMore flag
 * keeps bottom loads from overlapping.
 */
package com.selmelia.wpchat.android.activity.frame.helper;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dazzle.bigappleui.pull2refresh.PullToRefreshListView;
import com.dazzle.bigappleui.utils.DateUtils;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskResultNullCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.wpchat.android.R;
import com.selmelia.wpchat.android.asynctask.dy.message2.GetQuestionTask;
import com.selmelia.wpchat.android.entity.LoginedUser;
import com.selmelia.wpchat.android.entity.dy.Question;
import com.selmelia.wpchat.android.interfaces.Callback2;

import java.util.Date;
import java.util.List;

public abstract class FrameSubHelper0
{

    /**
     * Static, so it is shared by every list set up through this class. Once a bottom load returns
     * no questions it stays false, and scrolling stops loading until the next call to
     * initPullToRefreshListView. A pull-down refresh does not reset it.
     */
    private static boolean isLoadMore = true;

    public static void initPullToRefreshListView(final Context context, final LoginedUser loginedUser,
            final PullToRefreshListView listView, final Callback2 callback2, final List<Question> questionList)
    {

        // Reset here because the flag is static and may have been turned off by an earlier list.
        isLoadMore = true;
        // Set while a bottom load is running for this list, so only one runs at a time.
        final boolean[] isLoadingMore = {false};

        //设置底部的刷新布局
        final View footerView = LayoutInflater.from(context).inflate(R.layout.pull2refresh_footer, null);
        // Footer text and progress bar are captured so the bottom-load callbacks can update them.
        final TextView footerText = (TextView) footerView.findViewById(R.id.pull2refresh_footer_textview);
        final ProgressBar footerProgress = (ProgressBar) footerView.findViewById(R.id.pull2refresh_footer_progressbar);

        listView.addFooterView(footerView); //在尾部添加刷新的布局

        // 设置下拉监听器
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh()
            {

                //开始刷新 执行异步任务
                GetQuestionTask getQuestionTask = new GetQuestionTask(context); //刷新问题列表
                // No dialog, since the list's own refresh header shows progress.
                getQuestionTask.setShowProgressDialog(false);

                getQuestionTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<List<Question>>() {
                    public void successCallback(Result<List<Question>> result)
                    {
                        List<Question> qList = result.getValue();
                        if (qList != null) {
                            // Iterates backwards and inserts each item at index 0 so the fetched
                            // batch keeps its order above the old items: with existing [C] and
                            // fetched [A, B], B goes in first giving [B, C], then A gives [A, B,
                            // C].
                            for (int i = qList.size() - 1; i >= 0; i--) {
                                questionList.add(0, qList.get(i));
                            }
                        }
                        // Notify for a null list too: the task has emptied the stored questions
                        // for a reply with none, and the screen shows that.
                        callback2.callback(questionList);
                        //下拉刷新完成
                        listView.onRefreshComplete("最新更新："
                                + DateUtils.date2StringBySecond(new Date()));
                    }

                });

                // On failure the list is left unchanged, and the refresh ends without the
                // update-time label.
                getQuestionTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<List<Question>>() {
                    public void failCallback(Result<List<Question>> result)
                    {
                        ToastUtils.displayTextShort(context, "服务器连接异常，加载问题失败，请稍后重试!");
                        listView.onRefreshComplete();
                    }
                });
                // Called when the task produces no result at all; the toast reports no network,
                // then the refresh header is closed.
                getQuestionTask.setAsyncTaskResultNullCallback(new AsyncTaskResultNullCallback() {
                    @Override
                    public void resultNullCallback()
                    {
                        ToastUtils.displayTextShort(context, "无网络连接");
                        listView.onRefreshComplete();
                    }

                });

                // The selected subject is stored per account under the key prefix plus the account
                // id, and is null when never set.
                String selectedSubjectId = (String) PreferenceModel.instance(context).getSystemProperties(
                        "get.question.type.subject" + loginedUser.getAccountId(), null, Types.STRING);

                // With an empty list this passes 1 and a null time; otherwise it passes 2 and the
                // creation time of questionList's first item, the item a refresh inserts in front
                // of.
                getQuestionTask.execute(loginedUser, selectedSubjectId == null ? "00000000000000000000000000000000" : selectedSubjectId,
                        Validators.isEmpty(questionList) ? 1
                                : 2, Validators.isEmpty(questionList) ? null : questionList.get(0).getCreationTime(), loginedUser.getAccountCode());

            }
        });

        // 设置listview滚动监听器
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // Forwards each state change so the list's own pull-to-refresh tracking still
                // receives it.
                listView.onScrollStateChanged(view, scrollState);
                //如果是自动加载,可以在这里放置异步加载数据的代码

                if (isLoadMore) {
                    boolean scrollEnd = false;
                    switch (scrollState) {
                        case OnScrollListener.SCROLL_STATE_IDLE:
                            // 到底部则自动加载数据
                            if (view.getLastVisiblePosition() == (view.getCount() - 1)
                                    && listView.getVisibleItemCount() != view.getCount()) {
                                scrollEnd = true;
                                if (footerView.getVisibility() != View.VISIBLE) {
                                    footerView.setVisibility(View.VISIBLE);
                                }
                            }
                            break;
                        case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                            break;
                        case OnScrollListener.SCROLL_STATE_FLING:
                            break;
                    }
                    // isLoadingMore blocks a second task while one is still running; every
                    // callback below clears it again.
                    if (scrollEnd && !isLoadingMore[0]) {
                        footerText.setText("努力加载中...");
                        footerProgress.setVisibility(View.VISIBLE);

                        String selectedSubjectId = (String) PreferenceModel.instance(context).getSystemProperties(
                                "get.question.type.subject" + loginedUser.getAccountId(), null, Types.STRING);
                        //下载更多问题
                        GetQuestionTask getQuestionTask = new GetQuestionTask(context);
                        getQuestionTask.setShowProgressDialog(false);
                        getQuestionTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<List<Question>>() {
                            public void successCallback(Result<List<Question>> result)
                            {
                                List<Question> qList = result.getValue();
                                // A null or empty batch ends paging: the footer says no more
                                // questions and isLoadMore is turned off for all lists.
                                if (!Validators.isEmpty(qList)) {
                                    // Appends in the order received, after the existing items.
                                    for (int i = 0, size = qList.size() - 1; i <= size; i++) {
                                        questionList.add(qList.get(i));
                                    }
                                    callback2.callback(questionList);
                                    footerText.setText("下滑加载更多");
                                } else {
                                    footerText.setText("没有更多问题啦");
                                    isLoadMore = false;
                                }

                                isLoadingMore[0] = false;
                                footerProgress.setVisibility(View.GONE);
                            }

                        });

                        // Failure only restores the footer, so the next idle stop at the bottom
                        // tries again.
                        getQuestionTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<List<Question>>() {
                            public void failCallback(Result<List<Question>> result)
                            {
                                isLoadingMore[0] = false;
                                footerProgress.setVisibility(View.GONE);
                                footerText.setText("下滑加载更多");
                            }
                        });
                        // Same reset as on failure, plus a no-network toast; paging stays enabled.
                        getQuestionTask.setAsyncTaskResultNullCallback(new AsyncTaskResultNullCallback() {
                            @Override
                            public void resultNullCallback()
                            {
                                isLoadingMore[0] = false;
                                ToastUtils.displayTextShort(context, "没有网络连接");

                                footerProgress.setVisibility(View.GONE);
                                footerText.setText("下滑加载更多");
                            }

                        });

                        // Set before execute so scroll events arriving while the task runs see the
                        // load in progress.
                        isLoadingMore[0] = true;
                        // An empty list sends 1 and a null time; otherwise it sends 3 and the
                        // creation time of the last item, the item new questions are appended
                        // after.
                        getQuestionTask.execute(loginedUser, selectedSubjectId == null ? "00000000000000000000000000000000"
                                : selectedSubjectId, Validators.isEmpty(questionList) ?
                                1
                                : 3, Validators.isEmpty(questionList) ? null : questionList.get(questionList.size() - 1).getCreationTime(), loginedUser.getAccountCode());
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                // When every row fits on screen the footer is hidden. INVISIBLE keeps its space,
                // and a later bottom stop can show it again.
                if (visibleItemCount == totalItemCount) {
                    footerView.setVisibility(View.INVISIBLE);
                }

            }

        });
    }

    /**
     * 显示或隐藏键盘
     * @param isShow true 显示，false 隐藏
     */
    public static void showSoftInput(final Activity activity, final EditText editText, boolean isShow)
    {

        // Shows the keyboard for editText or hides it for the activity's window.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (isShow) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            // Hiding uses the decor view's window token, so editText is not needed here.
            // HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED.
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getApplicationWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
