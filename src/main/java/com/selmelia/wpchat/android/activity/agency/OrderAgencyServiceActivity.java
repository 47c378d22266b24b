/*
 * Lets the user choose one of an Agency's fee services, shows the validity period that choice
 * gives, and orders it after a confirmation dialog. onCreate loads the local account, reads the
 * agency from the Intent and preselects the first service, and the adapter's listener later
 * updates the selection and the deadline text. Confirming compares the price with the locally
 * known balance, then runs OrderAgencyServiceTask. Success deducts the price locally, closes the
 * screen and broadcasts "notice.to.orderagency". A failed local check or an insufficient-balance
 * reply opens a recharge dialog leading to PayActivity, and onResume re-reads the balance when the
 * user returns.
 */
package com.selmelia.wpchat.android.activity.agency;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.textviewhtml.TextViewHtmlUtils;
import com.selmelia.base.wpcf.util.DateUtils;
import com.selmelia.wpchat.android.BaseTitleActivity;
import com.selmelia.wpchat.android.R;
import com.selmelia.wpchat.android.adapter.agency.FeeServiceAdapter;
import com.selmelia.wpchat.android.asynctask.agency.OrderAgencyServiceTask;
import com.selmelia.wpchat.android.entity.Account;
import com.selmelia.wpchat.android.entity.dy.Agency;
import com.selmelia.wpchat.android.entity.dy.FeeService;
import com.selmelia.wpchat.android.model.user.AccountModel;
import com.selmelia.wpchat.android.pay.PayActivity;
import com.selmelia.wpchat.android.view.MyListView;
import com.selmelia.wpchat.android.widget.wcdialog.WCConfirmDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class OrderAgencyServiceActivity extends BaseTitleActivity {
	public static final String CONTENT = "content";

	@InjectView(R.id.serviceListView)
	private MyListView serviceListView;
	@InjectView(R.id.durationDate)
	private TextView durationDate;
	@InjectView(R.id.orderBtn)
	private Button orderBtn;

	/**
	 * Points at the agency's own list when an agency was passed.
	 */
	private List<FeeService> feeServiceList;
	private FeeServiceAdapter feeServiceAdapter;
	private FeeService selectedService;
	private Agency agency;
	/**
	 * Local account whose balance is compared with the price; onResume refreshes its balance.
	 */
	private Account account;

	@Override
	protected TitleBarWraper initTitle() {
		return new TitleBarWraper(getString(R.string.ding_gou_jghy),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_agency_feeservice);

		account = AccountModel.instance(this).getAccountByAccountId(
				getLoginedUser().getAccountId());
		agency = (Agency) getIntent().getSerializableExtra(CONTENT);
		if (agency != null) {
			feeServiceList = agency.getFeeServiceList();
		} else {
			// An empty list lets the adapter and the emptiness checks below run without an agency.
			feeServiceList = new ArrayList<FeeService>();
		}
		// 设置默认选择
		if (!Validators.isEmpty(feeServiceList)) {
			selectedService = feeServiceList.get(0);
		} else {
			// A blank placeholder keeps selectedService non-null for the order button when there
			// is nothing to choose.
			selectedService = new FeeService();
		}

		initWidgets();
	}

	private void initWidgets() {
		// 设置截至日期显示
		if (!Validators.isEmpty(feeServiceList)) {
			// Matches the default selection made in onCreate.
			setDeadLine(feeServiceList.get(0));
		} else {
			// Hidden with no services; setDeadLine makes it visible again.
			durationDate.setVisibility(View.GONE);
		}

		feeServiceAdapter = new FeeServiceAdapter(this, feeServiceList,
				new FeeServiceAdapter.SelectFeeServiceListener() {

					@Override
					public void selectFeeService(FeeService selectedFeeService) {
						// 设置截至日期显示
						setDeadLine(selectedFeeService);

						// The order dialog reads this field when clicked, so it always reflects
						// the last service picked.
						OrderAgencyServiceActivity.this.selectedService = selectedFeeService;
					}
				});
		serviceListView.setAdapter(feeServiceAdapter);

		// The title is built once because the agency does not change; the message below is rebuilt
		// on each click because the selection can.
		final String title = getString(R.string.que_ding_kt)
				+ (agency != null ? agency.getName() : "")
				+ getString(R.string.hui_yuan);
		orderBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 按当前选择的服务生成提示
				String message = getString(R.string.gou_mai_hnkyz)
						+ "<font color='#ff8400'>"
						+ DateUtils.currentDate2StringByDay() + "</font>"
						+ getString(R.string.zhi) + "<font color='#ff8400'>"
						+ DateUtils.date2StringByDay(getNextMonthDate(selectedService.getQaMonth()))
						+ "</font>" + getString(R.string.mian_fei_x) + (agency != null ? agency.getName() : "") + getString(R.string.lao_shi_tw);
				WCConfirmDialog selectOrderDialog = new WCConfirmDialog.Builder(
						OrderAgencyServiceActivity.this)
						.setTitle(title)
						.setMessage(message)
						.setLeftBtnText(getString(R.string.qu_xiao))
						.setRightBtn(getString(R.string.que_ding),
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// 订购
										// 判断余额是否够
										if (selectedService.getPrice() <= account
												.getBalance()) {
											OrderAgencyServiceTask orderAgencyServiceTask = new OrderAgencyServiceTask(
													OrderAgencyServiceActivity.this);
											orderAgencyServiceTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<Object>() {
												@Override
												public void successCallback(
														Result<Object> result) {
													// The price is subtracted locally so later balance
													// checks see it before any reload. The broadcast
													// lets MyOrderedAgencysActivity refresh its list
													// even though this screen is finishing.
													ToastUtils
															.displayTextShort(
																	OrderAgencyServiceActivity.this,
																	"订购成功");
													// 本地更新余额
													AccountModel
															.instance(OrderAgencyServiceActivity.this)
															.minusBalanceByAccountId(
																	getLoginedUser()
																			.getAccountId(),
																	selectedService
																			.getPrice());
													// 回退
													finish();
													// 刷新订购机构列表
													OrderAgencyServiceActivity.this
															.sendBroadcast(new Intent(
																	"notice.to.orderagency"));
												}
											});
											orderAgencyServiceTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<Object>() {
												@Override
												public void failCallback(
														Result<Object> result) {
													// Only this exact server message leads to the
													// recharge dialog; any other failure text is shown
													// as a toast.
													if ("余额不足".equals(result
															.getMessage())) {
														showRechargeDialog();
													} else {
														ToastUtils
																.displayTextShort(
																		OrderAgencyServiceActivity.this,
																		result.getMessage());
													}
												}
											});
											// Sends the user, the agency id and the chosen service
											// id; the service's price is not sent.
											orderAgencyServiceTask.execute(
													getLoginedUser(),
													agency.getId(),
													selectedService.getId());
										} else {
											showRechargeDialog();
										}
									}
								}).create();
				selectOrderDialog.show();
			}
		});
	}

	/**
	 * Shared by the local balance check and the server's insufficient-balance reply, so both lead
	 * to the same PayActivity path.
	 */
	private void showRechargeDialog() {
		WCConfirmDialog selectRechargeDialog = new WCConfirmDialog.Builder(
				OrderAgencyServiceActivity.this)
				.setMessage(getString(R.string.peng_bi_bzqcz))
				.setLeftBtnText(getString(R.string.qu_xiao))
				.setRightBtn(getString(R.string.li_ji_cz),
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
								intent.setClass(
										OrderAgencyServiceActivity.this,
										PayActivity.class);
								startActivity(intent);
							}
						}).create();
		selectRechargeDialog.show();
	}
	
	/**
	 * 获取若干月后的当前日期
	 * @param addMonth 增加的月数
	 */
    private Date getNextMonthDate(int addMonth) {
        // Adding months through Calendar clamps the day to the target month's length, so from
        // January 31 one month gives the last day of February.
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        c.add(Calendar.MONTH, addMonth);
        return c.getTime();
    }
    
    /**
     * 设置截止日期
     * @param selectedFeeService
     */
	private void setDeadLine(FeeService selectedFeeService) {
		durationDate.setVisibility(View.VISIBLE);

		// Today and the computed end date are both shown in the highlight color, joined by the
		// connecting word, with the validity label added in front.
		String durationDateStr = "<font color='#ff8400'>"
				+ DateUtils.currentDate2StringByDay() + "</font>"
				+ getString(R.string.zhi) + "<font color='#ff8400'>"
				+ DateUtils.date2StringByDay(getNextMonthDate(selectedFeeService.getQaMonth()));
		TextViewHtmlUtils.setTextByHtml(durationDate, getString(R.string.you_xiao_q) + durationDateStr);
	}

	@Override
	protected void onResume() {
		// A missing local record leaves the previous balance, so a recharge done in PayActivity
		// counts only once the account model has it stored.
		Account temp = AccountModel.instance(this).getAccountByAccountId(
				getLoginedUser().getAccountId());
		if (temp != null) {
			account.setBalance(temp.getBalance());
		}
		super.onResume();
	}
}
