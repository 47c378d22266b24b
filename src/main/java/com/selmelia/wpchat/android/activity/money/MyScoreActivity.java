/*
 * Shows the logged-in user's score balance and a pull-to-refresh list of score consumption
 * records, plus a share button on some editions. onCreate resets state, creates the backing list
 * and calls initWidgits. initWidgits wires the buttons, fetches the balance, loads the first page,
 * and installs the refresh and scroll listeners. A pull-down refresh asks for records bounded by
 * the first entry's creation time and prepends them. Scrolling to the bottom while idle asks for
 * records bounded by the last entry's time and appends them. isLoadMore and isGettingMore gate
 * those bottom loads, and checkListIsEmpty toggles the empty-list tip after successful loads.
 */
package com.selmelia.wpchat.android.activity.money;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.dazzle.bigappleui.pull2refresh.PullToRefreshListView;
import com.dazzle.bigappleui.utils.DateUtils;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskResultNullCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.android.BaseActivity;
import com.selmelia.wpchat.android.R;
import com.selmelia.wpchat.android.adapter.money.ScoreConsumerListAdapter;
import com.selmelia.wpchat.android.asynctask.money.GetScoreConsumeTask;
import com.selmelia.wpchat.android.asynctask.user.GetScoreTask;
import com.selmelia.wpchat.android.common.Constants;
import com.selmelia.wpchat.android.entity.Account;
import com.selmelia.wpchat.android.entity.QaScoreConsume;
import com.selmelia.wpchat.android.helper.ApplicationConfigHelper;
import com.selmelia.wpchat.android.model.user.AccountModel;
import com.selmelia.wpchat.android.util.FileUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 我的积分页面
 *
 */
public class MyScoreActivity extends BaseActivity
{
    /**
     * Request type codes passed as the third argument to GetScoreConsumeTask: first load with a
     * null time, pull-down refresh bounded by the front entry's time, and get-more bounded by the
     * back entry's time.
     */
    public static final int TYPE_FIRST_LOAD = 1;
    public static final int TYPE_PULLDOWN_REFRESH = 2;
    public static final int TYPE_GET_MORE = 3;

    /**
     * Static, so its value outlives one activity instance; it becomes false once a bottom load
     * returns no records, and that stops all further bottom loads.
     */
    private static boolean isLoadMore = true;
    @InjectView(R.id.returnBtn)
    private Button returnBtn;
    @InjectView(R.id.rightBtn)
    private Button rightBtn;
    @InjectView(R.id.scoreNum)
    private TextView scoreNum;//积分
    @InjectView(R.id.consumeListView)
    private PullToRefreshListView consumeListView;
    @InjectView(R.id.noConsumeTipLayout)
    private RelativeLayout noConsumeTipLayout;
    @InjectView(R.id.note)
    private TextView note;
    private List<QaScoreConsume> scoreConsumeList;
    private ScoreConsumerListAdapter scoreConsumerListAdapter;
    private Account account;
    /**
     * True while a bottom-load task is running, so a second idle scroll event cannot start a
     * duplicate request; each of that task's three callbacks clears it.
     */
    private boolean isGettingMore;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_score);
        // The reset is needed because the static flag may still be false from an earlier visit
        // that ran out of records.
        isLoadMore = true;
        // Must exist before initWidgits, because the adapter is built on this same list and every
        // load callback mutates it in place.
        scoreConsumeList = new ArrayList<QaScoreConsume>();
        initWidgits();
    }

    private void initWidgits()
    {
        returnBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        // On the edition that isZjstEdition detects, the share button and the note are hidden; on
        // every other edition both are shown.
        if (ApplicationConfigHelper.isZjstEdition(this))
        {
            rightBtn.setVisibility(View.GONE);
            note.setVisibility(View.GONE);
        }
        else
        {
            rightBtn.setVisibility(View.VISIBLE);
            note.setVisibility(View.VISIBLE);
        }

        rightBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The share uses the local image Constants.UPDATE_APK_PATH + "logo.jpg", which is
                // why the logo download is requested before the share UI is built.
                FileUtils.downloadLogo(MyScoreActivity.this);
                ShareSDK.initSDK(MyScoreActivity.this);
                OnekeyShare oks = new OnekeyShare();

                //关闭sso授权
                oks.disableSSOWhenAuthorize();

                // title标题，微信、QQ和QQ空间等平台使用
                oks.setTitle(getString(R.string.app_name));
                // titleUrl QQ和QQ空间跳转链接
                oks.setTitleUrl("http://app.example");
                // text是分享文本，所有平台都需要这个字段
                oks.setText("作业答疑神器“答疑宝“升级啦，小伙伴们快来下载吧！http://app.example");
                // imagePath是图片的本地路径，Linked-In以外的平台都支持此参数
                oks.setImagePath(Constants.UPDATE_APK_PATH + "logo.jpg");
                // url仅在微信（包括好友和朋友圈）中使用
                oks.setUrl("http://app.example");
                // comment是我对这条分享的评论，仅在人人网和QQ空间使用
                oks.setComment("超级赞");
                // site是分享此内容的网站名称，仅在QQ空间使用
                oks.setSite(getString(R.string.app_name));
                // siteUrl是分享此内容的网站地址，仅在QQ空间使用
                oks.setSiteUrl("http://app.example");

                // Adjusts the shared content per platform: the WechatMoments platform gets an
                // explicit title, and the WechatFavorite platform gets an explicit site name.
                oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback()
                {

                    @Override
                    public void onShare(Platform platform, Platform.ShareParams paramsToShare)
                    {
                        //判断是否是朋友圈
                        if ("WechatMoments".equals(platform.getName()))
                        {
                            paramsToShare.setTitle("答疑宝");
                        }

                        //判断是否是微信收藏
                        if ("WechatFavorite".equals(platform.getName()))
                        {
                            paramsToShare.setSite("答疑宝");
                        }
                    }
                });

                // 启动分享GUI
                oks.show(MyScoreActivity.this);
            }
        });
        GetScoreTask getScoreTask = new GetScoreTask(this);
        getScoreTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<Object>()
        {

            @Override
            public void successCallback(Result<Object> result)
            {
                // The displayed credit is read from the AccountModel record for the logged-in
                // account id, not from the task's result value.
                account = AccountModel.instance(MyScoreActivity.this).getAccountByAccountId(
                        getLoginedUser().getAccountId());
                scoreNum.setText(String.valueOf(account.getCredit()));
            }
        });
        getScoreTask.execute(getLoginedUser());
        //绑定footer
        final View pull2refresh_footer = LayoutInflater.from(this).inflate(R.layout.pull2refresh_footer, null);
        final TextView pull2refresh_footer_textview = (TextView) pull2refresh_footer
                .findViewById(R.id.pull2refresh_footer_textview);
        final ProgressBar pull2refresh_footer_progress = (ProgressBar) pull2refresh_footer
                .findViewById(R.id.pull2refresh_footer_progressbar);
        // The footer is added before setAdapter, because older Android ListView versions accept
        // footers only before an adapter is set.
        consumeListView.addFooterView(pull2refresh_footer);
        consumeListView.setDividerHeight(0);

        scoreConsumerListAdapter = new ScoreConsumerListAdapter(this, scoreConsumeList);
        consumeListView.setAdapter(scoreConsumerListAdapter);

        // Initial load with no time bound; its results go through the same prepend path as a
        // refresh.
        getScoreConsumeList(TYPE_FIRST_LOAD, null);

        consumeListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // With an empty list, a refresh sends a null time, just like the first load;
                // otherwise it is bounded by the creation time of the entry at index 0.
                getScoreConsumeList(
                        TYPE_PULLDOWN_REFRESH,
                        Validators.isEmpty(scoreConsumeList) ? null
                                : scoreConsumeList.get(0).getCreationTime());
            }
        });

        consumeListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // Forwarded so the pull-to-refresh view still receives the scroll-state changes
                // that this listener now intercepts.
                consumeListView.onScrollStateChanged(view, scrollState);
                if (isLoadMore)
                {
                    boolean scrollEnd = false;
                    switch (scrollState)
                    {
                        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                            // The end is reached when the last visible position is the final row;
                            // the list count includes the footer row. The second test skips
                            // loading when every row already fits on screen. For example, with a
                            // count of 8, a last visible position of 7 and 5 visible rows, a load
                            // is triggered.
                            if (view.getLastVisiblePosition() == view.getCount() - 1
                                    && consumeListView.getVisibleItemCount() != view.getCount())
                            {
                                scrollEnd = true;
                                if (pull2refresh_footer.getVisibility() != View.VISIBLE)
                                {
                                    pull2refresh_footer.setVisibility(View.VISIBLE);
                                }
                            }
                            break;
                    }
                    if (scrollEnd && !isGettingMore)
                    {
                        pull2refresh_footer_textview.setText(getString(R.string.nu_li_jzz));
                        pull2refresh_footer_progress.setVisibility(View.VISIBLE);
                        // If nothing has loaded yet, this falls back to a first load. That path
                        // does not set isGettingMore and does not update the footer when it
                        // finishes.
                        if (Validators.isEmpty(scoreConsumeList))
                        {
                            getScoreConsumeList(TYPE_FIRST_LOAD, null);
                        }
                        else
                        {

                            GetScoreConsumeTask getScoreConsumeTask = new GetScoreConsumeTask(MyScoreActivity.this);
                            getScoreConsumeTask.setShowProgressDialog(false);

                            getScoreConsumeTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<List<QaScoreConsume>>()
                            {
                                @Override
                                public void successCallback(Result<List<QaScoreConsume>> result)
                                {
                                    List<QaScoreConsume> resultList = result.getValue();
                                    if (!Validators.isEmpty(resultList))
                                    {
                                        // Returned records are appended in their returned order,
                                        // after the current last entry, which becomes the next
                                        // get-more bound.
                                        for (int i = 0, n = resultList.size(); i <= n - 1; i++)
                                        {
                                            scoreConsumeList.add(resultList.get(i));
                                        }
                                        scoreConsumerListAdapter.notifyDataSetChanged(scoreConsumeList);
                                        pull2refresh_footer_textview.setText(getString(R.string.xia_hua_jzgd));
                                    }
                                    else
                                    {
                                        pull2refresh_footer_textview.setText(getString(R.string.mei_you_gdjll));
                                        // An empty page means there is nothing further in this
                                        // direction, so later idle scrolls stop requesting.
                                        isLoadMore = false;
                                    }
                                    isGettingMore = false;
                                    checkListIsEmpty();
                                    pull2refresh_footer_progress.setVisibility(View.GONE);
                                }
                            });

                            getScoreConsumeTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<List<QaScoreConsume>>()
                            {
                                @Override
                                public void failCallback(Result<List<QaScoreConsume>> result)
                                {
                                    isGettingMore = false;
                                    pull2refresh_footer_progress.setVisibility(View.GONE);
                                    pull2refresh_footer_textview.setText(getString(R.string.xia_hua_jzgd));
                                }

                            });

                            getScoreConsumeTask.setAsyncTaskResultNullCallback(new AsyncTaskResultNullCallback()
                            {
                                @Override
                                public void resultNullCallback()
                                {
                                    isGettingMore = false;
                                    // A null result is reported to the user as a network problem,
                                    // and the footer returns to its pull-up prompt so the user can
                                    // scroll again.
                                    ToastUtils.displayTextShort(MyScoreActivity.this, getString(R.string.wu_wang_llj));
                                    pull2refresh_footer_progress.setVisibility(View.GONE);
                                    pull2refresh_footer_textview.setText(getString(R.string.xia_hua_jzgd));
                                }
                            });

                            // The flag is set just before execute, so every scroll event delivered
                            // after this point sees the request as in flight.
                            isGettingMore = true;
                            // Asks for 5 records, bounded by the creation time of the last entry;
                            // the list is non-empty here because of the check above.
                            getScoreConsumeTask.execute(getLoginedUser(), 5,
                                    TYPE_GET_MORE,
                                    scoreConsumeList.get(scoreConsumeList.size() - 1).getCreationTime());
                        }
                    }
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                consumeListView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                // When every row fits on screen there is nothing to page, so the footer is hidden;
                // INVISIBLE keeps its space in the layout.
                if (visibleItemCount == totalItemCount)
                {
                    pull2refresh_footer.setVisibility(View.INVISIBLE);
                }

            }
        });
    }

    private void getScoreConsumeList(final int getType, String getTime)
    {
        // The progress dialog is off because the refresh header and footer already show the
        // loading state.
        GetScoreConsumeTask getScoreConsumeTask = new GetScoreConsumeTask(MyScoreActivity.this);
        getScoreConsumeTask.setShowProgressDialog(false);

        getScoreConsumeTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<List<QaScoreConsume>>()
        {
            @Override
            public void successCallback(Result<List<QaScoreConsume>> result)
            {
                List<QaScoreConsume> resultList = result.getValue();
                if (!Validators.isEmpty(resultList))
                {
                    // Iterates backwards while inserting at index 0, so the returned order is
                    // preserved at the front. For example, existing [C] and result [A, B]:
                    // inserting B gives [B, C], then inserting A gives [A, B, C].
                    for (int i = resultList.size() - 1; i >= 0; i--)
                    {
                        scoreConsumeList.add(0, resultList.get(i));
                    }
                    scoreConsumerListAdapter.notifyDataSetChanged(scoreConsumeList);
                }
                checkListIsEmpty();
                // The success path closes the refresh header with a "last updated" timestamp. The
                // failure and null paths close it without text and do not recheck the empty tip.
                consumeListView.onRefreshComplete(getString(R.string.zui_xin_gx) + DateUtils.date2StringBySecond(new Date()));
            }
        });

        getScoreConsumeTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<List<QaScoreConsume>>()
        {
            @Override
            public void failCallback(Result<List<QaScoreConsume>> result)
            {
                consumeListView.onRefreshComplete();
            }

        });

        getScoreConsumeTask.setAsyncTaskResultNullCallback(new AsyncTaskResultNullCallback()
        {
            @Override
            public void resultNullCallback()
            {
                ToastUtils.displayTextShort(MyScoreActivity.this, getString(R.string.wu_wang_llj));
                consumeListView.onRefreshComplete();
            }
        });
        // Arguments are the logged-in user, a page size of 5, the request type and the time bound,
        // which is null for a first load or a refresh of an empty list.
        getScoreConsumeTask.execute(getLoginedUser(), 5, getType, getTime);
    }

    /**
     * 用于检查列表是否为空
     */
    private void checkListIsEmpty()
    {
        // Runs after successful loads, so the tip appears only when a load completed and the list
        // is still empty.
        if (Validators.isEmpty(scoreConsumeList))
        {
            noConsumeTipLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            noConsumeTipLayout.setVisibility(View.GONE);
        }
    }
}
