/*
 * Shows the wallet screen: the account balance and a pull-to-refresh list of consume records,
 * fetched five at a time by GetMoneyConsumeTask. The balance is fetched once in initWidgits and
 * re-read from the local account store in onResume. The list is kept newest first: first load and
 * pull-down refresh prepend records using the newest record's creation time as cursor, while
 * scrolling to the bottom appends older records using the oldest record's time. The flags
 * isLoadMore and isGettingMore gate the scroll-triggered fetches, and checkListIsEmpty toggles the
 * no-records tip after each successful fetch.
 */
package com.selmelia.wpchat.android.activity.money;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dazzle.bigappleui.pull2refresh.PullToRefreshListView;
import com.dazzle.bigappleui.utils.DateUtils;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskResultNullCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.android.BaseTitleActivity;
import com.selmelia.wpchat.android.R;
import com.selmelia.wpchat.android.adapter.money.MoneyConsumerListAdapter;
import com.selmelia.wpchat.android.asynctask.money.GetMoneyConsumeTask;
import com.selmelia.wpchat.android.asynctask.user.GetBalanceTask;
import com.selmelia.wpchat.android.entity.Account;
import com.selmelia.wpchat.android.entity.QaConsume;
import com.selmelia.wpchat.android.model.user.AccountModel;
import com.selmelia.wpchat.android.pay.PayActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 我的钱包
 */
public class MyMoneyActivity extends BaseTitleActivity {

	@Override
	protected TitleBarWraper initTitle() {
		// The title text comes from a string resource, and the back action simply closes this
		// screen.
		return new TitleBarWraper(getResources().getString(R.string.wo_de_pb), new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * Action codes passed as the third argument to GetMoneyConsumeTask; TYPE_GET_MORE is used only
	 * by the scroll listener.
	 */
	public static final int TYPE_FIRST_LOAD = 1;
	public static final int TYPE_PULLDOWN_REFRESH = 2;
	public static final int TYPE_GET_MORE = 3;
	
	@InjectView(R.id.moneyNum)
	private TextView moneyNum;
	@InjectView(R.id.rechargeBtn)
	private Button rechargeBtn;
	@InjectView(R.id.withdrawBtn)
	private Button withdrawBtn;

	@InjectView(R.id.consumeListView)
	private PullToRefreshListView consumeListView;
	@InjectView(R.id.noConsumeTipLayout)
	private RelativeLayout noConsumeTipLayout;
	private MoneyConsumerListAdapter moneyConsumeListAdapter;

	/**
	 * Static, so it is shared by every instance; onCreate resets it to true, and an empty get-more
	 * result sets it false, which stops later scroll-triggered fetches.
	 */
	private static boolean isLoadMore = true;

	/**
	 * True while an older-records request is running, so a second one is not started with the
	 * same cursor.
	 */
	private boolean isGettingMore = false;
	
	/**
	 * Newest record at index 0, because refresh results are inserted at the front and get-more
	 * results are appended.
	 */
	private List<QaConsume> moneyConsumerList;

	/**
	 * Set only by the balance task's success callback; onResume copies the fresh balance into it
	 * when it is present.
	 */
	private Account account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_money);

		isLoadMore = true;
		moneyConsumerList = new ArrayList<QaConsume>();
		initWidgits();
	}

	private void initWidgits() {
		// 获取余额
		GetBalanceTask getBalanceTask = new GetBalanceTask(this);
		getBalanceTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<Object>() {
			@Override
			public void successCallback(Result<Object> result) {
				// 获取余额成功后读取本地数据库中余额进行显示
				account = AccountModel.instance(MyMoneyActivity.this).getAccountByAccountId(getLoginedUser().getAccountId());
				// The stored balance is divided by 100.0 for display, so 1250 shows as "12.5".
				moneyNum.setText(String.valueOf(account.getBalance() / 100.0));
			}
		});
		getBalanceTask.execute(getLoginedUser());

		rechargeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// This flag stops the normal onUserLeaveHint callback on this activity while it is
				// paused for the pay screen.
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.setClass(MyMoneyActivity.this, PayActivity.class);
				startActivity(intent);
			}
		});

		withdrawBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.setClass(MyMoneyActivity.this, WithdrawActivity.class);
				startActivity(intent);
			}
		});

		consumeListView.setDividerHeight(0);
		moneyConsumeListAdapter = new MoneyConsumerListAdapter(this, moneyConsumerList);
		consumeListView.setAdapter(moneyConsumeListAdapter);
		
		// Inflated once; the scroll listener below captures the footer and its views, and its text
		// and spinner show the progress of get-more requests.
		final View pull2refresh_footer = LayoutInflater.from(this).inflate(R.layout.pull2refresh_footer, null);
		final TextView pull2refresh_footer_textview = (TextView)pull2refresh_footer.findViewById(R.id.pull2refresh_footer_textview);
		final ProgressBar pull2refresh_footer_progress = (ProgressBar)pull2refresh_footer.findViewById(R.id.pull2refresh_footer_progressbar);
		consumeListView.addFooterView(pull2refresh_footer);
		
		// A null time requests the first page, which has no cursor yet.
		getMoneyConsumerList(TYPE_FIRST_LOAD, null);
		consumeListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The cursor is the newest record's creation time; it is null when the list is
				// empty, so a pull on an empty list behaves like a first load.
				getMoneyConsumerList(TYPE_PULLDOWN_REFRESH, Validators.isEmpty(moneyConsumerList)?null:moneyConsumerList.get(0).getCreationTime());
			}
		});
		
		consumeListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwarded first so the pull-to-refresh list keeps its own scroll handling.
				consumeListView.onScrollStateChanged(view, scrollState);
				if (!isLoadMore) {
					return;
				}
				boolean scrollEnd = false;
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// The end is reached when the list is idle, the last row (the footer counts as
					// a row) is visible, and not every row fits on screen; for example, with count
					// 12, last visible position 11 and 6 rows visible, this is true.
					if (view.getLastVisiblePosition() == view.getCount() - 1 && consumeListView.getVisibleItemCount() != view.getCount()) {
						scrollEnd = true;

						if (pull2refresh_footer.getVisibility() != View.VISIBLE) {
							pull2refresh_footer.setVisibility(View.VISIBLE);
						}
					}

					break;
				}
				if (scrollEnd) {
					pull2refresh_footer_textview.setText(getResources().getString(R.string.nu_li_jzz));
					pull2refresh_footer_progress.setVisibility(View.VISIBLE);

					// With no records there is no oldest time to page from, so the first load is
					// repeated instead.
					if(Validators.isEmpty(moneyConsumerList)){
						getMoneyConsumerList(TYPE_FIRST_LOAD, null);
					} else if (!isGettingMore) {
						GetMoneyConsumeTask getMoneyConsumeTask = new GetMoneyConsumeTask(MyMoneyActivity.this, false);
						getMoneyConsumeTask.setShowProgressDialog(false);
						getMoneyConsumeTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<List<QaConsume>>() {
							@Override
							public void successCallback(Result<List<QaConsume>> result) {
								List<QaConsume> resultList = result.getValue();
								if (!Validators.isEmpty(resultList)) {
									// Older records go after the existing ones, in the order the
									// task returned them.
									for (int i = 0, n = resultList.size() - 1; i <= n; i++) {
										moneyConsumerList.add(resultList.get(i));
									}
									moneyConsumeListAdapter.notifyDataSetChanged(moneyConsumerList);
									pull2refresh_footer_textview.setText(getResources().getString(R.string.xia_hua_jzgd));
								} else {
	                                pull2refresh_footer_textview.setText(getResources().getString(R.string.mei_you_gdjll));
									// An empty page means no older records, so further bottom
									// scrolls stop fetching.
									isLoadMore = false;
								}
								isGettingMore = false;
								checkListIsEmpty();
								pull2refresh_footer_progress.setVisibility(View.GONE);
							}
						});
						getMoneyConsumeTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<List<QaConsume>>(){
							@Override
							public void failCallback(Result<List<QaConsume>> result) {
								isGettingMore = false;
								pull2refresh_footer_progress.setVisibility(View.GONE);
								pull2refresh_footer_textview.setText(getResources().getString(R.string.xia_hua_jzgd));
							}
						});
						getMoneyConsumeTask.setAsyncTaskResultNullCallback(new AsyncTaskResultNullCallback(){
							@Override
							public void resultNullCallback() {
								isGettingMore = false;
								ToastUtils.displayTextShort(MyMoneyActivity.this, getResources().getString(R.string.wu_wang_llj));
								pull2refresh_footer_progress.setVisibility(View.GONE);
								pull2refresh_footer_textview.setText(getResources().getString(R.string.xia_hua_jzgd));
							}
						});
						// Set before execute, so an idle event that arrives while the task runs
						// takes the guarded branch above.
						isGettingMore = true;
						// Requests five records older than the last (oldest) record's creation
						// time.
						getMoneyConsumeTask.execute(getLoginedUser(), 5, TYPE_GET_MORE, moneyConsumerList.get(moneyConsumerList.size() - 1).getCreationTime());
					}
				}
			}

			/**
			 * firstVisibleItem: 当前能看见的第一个列表项ID（从0开始） visibleItemCount: 当前能看见的列表项个数（小半个也算） totalItemCount: 列表项共数
			 */
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				consumeListView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				// When every row fits on screen there is nothing to page, so the footer is hidden.
				if(visibleItemCount == totalItemCount){
					pull2refresh_footer.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * 请求数据
	 */
	private void getMoneyConsumerList(int action, String getTime) {
		GetMoneyConsumeTask getMoneyConsumeTask = new GetMoneyConsumeTask(this, false);
		getMoneyConsumeTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<List<QaConsume>>() {
			@Override
			public void successCallback(Result<List<QaConsume>> result) {
				List<QaConsume> resultList = result.getValue();
				if (!Validators.isEmpty(resultList)) {
					// Walking backwards and inserting at 0 keeps the result's order at the top;
					// results [A, B] on list [C] give [B, C], then [A, B, C].
					for (int i = resultList.size() - 1; i >= 0; i--) {
						moneyConsumerList.add(0, resultList.get(i));
					}

					moneyConsumeListAdapter.notifyDataSetChanged(moneyConsumerList);
				}
				checkListIsEmpty();
				// Closes the refresh header with a label ending in the current time.
				consumeListView.onRefreshComplete(getResources().getString(R.string.zui_xin_gx) + DateUtils.date2StringBySecond(new Date()));
			}
		});
		getMoneyConsumeTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<List<QaConsume>>(){
			@Override
			public void failCallback(Result<List<QaConsume>> result) {
				// A failed request only closes the refresh header; the list is unchanged.
				consumeListView.onRefreshComplete();
			}
		});
		getMoneyConsumeTask.setAsyncTaskResultNullCallback(new AsyncTaskResultNullCallback(){
			@Override
			public void resultNullCallback() {
				// A null result shows a short toast from a string resource before closing the
				// header.
				ToastUtils.displayTextShort(MyMoneyActivity.this, getResources().getString(R.string.wu_wang_llj));
				consumeListView.onRefreshComplete();
			}
		});
		getMoneyConsumeTask.execute(getLoginedUser(), 5, action, getTime);
	}

	/**
	 * Runs after each successful fetch, showing the tip layout only while the list holds no
	 * records.
	 */
	private void checkListIsEmpty() {
		if(Validators.isEmpty(moneyConsumerList)){
			noConsumeTipLayout.setVisibility(View.VISIBLE);
		} else {
			noConsumeTipLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		// Re-read from the local account store on every resume, so the shown balance follows the
		// stored value each time this screen returns to the front.
		final Account account = AccountModel.instance(this).getAccountByAccountId(getLoginedUser().getAccountId());
		if(account!=null){
			moneyNum.setText(String.valueOf(account.getBalance() / 100.0));
			// The cached account exists only once the balance task has succeeded.
			if(this.account!=null){
				this.account.setBalance(account.getBalance());
			}
		}
		super.onResume();
	}
}
