package com.selmelia.wpchat.android.activity.frame.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.ioc.ViewUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.wpchat.android.R;
import com.selmelia.wpchat.android.activity.agency.AgencyListActivity;
import com.selmelia.wpchat.android.activity.dy.AskQuestionActivity;
import com.selmelia.wpchat.android.adapter.agency.RecommendAgencyListAdapter;
import com.selmelia.wpchat.android.asynctask.agency.GetRecommendAgencysTask;
import com.selmelia.wpchat.android.entity.LoginUser;
import com.selmelia.wpchat.android.entity.dy.Agency;
import com.selmelia.wpchat.android.helper.LocalizationHelper;
import com.selmelia.wpchat.android.model.user.LoginUserModel;
import com.selmelia.wpchat.android.socket.MsgClient;
import com.selmelia.wpchat.android.util.CacheUtils;
import com.selmelia.wpchat.android.util.ContextUtils;
import com.selmelia.wpchat.android.util.LogUtils;
import com.selmelia.wpchat.android.util.ReceiverUtils;
import com.selmelia.wpchat.android.util.SecurityUtils;
import com.selmelia.wpchat.android.widget.wcdialog.WCAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class Fragment4Homepage extends BaseFragment {
	@InjectView(R.id.title)
	private TextView title;
	
	@InjectView(R.id.recommendAgencyListView)
	private ListView recommendAgencyListView;
	private List<Agency> recommendAgencyList;
	private RecommendAgencyListAdapter recommendAgencyListAdapter;
	
	@InjectView(R.id.moreText)
	private TextView moreText;
	
	@InjectView(R.id.askTeacherBtn)
	private Button askTeacherBtn;
	
	@InjectView(R.id.askAllBtn)
	private Button askAllBtn;
	
	private BroadcastReceiver networkReceiver;
	private BroadcastReceiver orderAgencyReceiver;
	
	// 首次通过令牌登录时，用于在首页弹窗显示用户名和密码
	private LoginUser loginUser;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		recommendAgencyList = new ArrayList<Agency>();
		
		loginUser = LoginUserModel.instance(getActivity()).getLoginUserByRegionIdAndUsername(LocalizationHelper.getRegionId(),
			getLoginedUser().getUsername());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View parentView = inflater.inflate(R.layout.fragment_4_homepage, container, false);
		
		ViewUtils.inject(this, parentView);
		
		initWidgets();
		
		return parentView;
	}
	
	private void initWidgets() {
		networkReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (!ContextUtils.hasNetwork(context)) {
					LogUtils.debug("检测到网络断开");
					
					MsgClient.getInstance().reconnect();
				} else {
					LogUtils.debug("检测到网络连接上了");
					
					MsgClient.getInstance().notifyNetworkEnabled();
				}
				
				checkNetWorkingTips();
			}
		};
		getActivity().registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		
		orderAgencyReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				refreshRecommendAgencys();
			}
		};
		ReceiverUtils.registerReceiver(getActivity(), orderAgencyReceiver, "notice.to.orderagency");
		
		askTeacherBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.putExtra("ask.question.type", 4);
				intent.setClass(getActivity(), AskQuestionActivity.class);
				startActivity(intent);
			}
		});
		
		askAllBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("ask.question.type", 1);
				intent.setClass(getActivity(), AskQuestionActivity.class);
				startActivity(intent);
			}
		});
		
		moreText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.setClass(getActivity(), AgencyListActivity.class);
				startActivity(intent);
			}
		});
		
		recommendAgencyListAdapter = new RecommendAgencyListAdapter(getActivity(), recommendAgencyList);
		recommendAgencyListView.setAdapter(recommendAgencyListAdapter);
		Object cacheTemp = CacheUtils.getObjectFromCache("recommend.agency.list" + getLoginedUser().getAccountId());
		if (cacheTemp != null) {
			recommendAgencyList = (ArrayList<Agency>) cacheTemp;
			recommendAgencyListAdapter.notifyDataSetChanged(recommendAgencyList);
		} else {
			refreshRecommendAgencys();
		}
		
		String isFirstLogin = (String) PreferenceModel.instance(getActivity()).getSystemProperties(
			"first.login.in.by.token" + getLoginedUser().getAccountId(), null, Types.STRING);
		if (isFirstLogin != null && "1".equals(isFirstLogin)) {
			PreferenceModel.instance(getActivity()).saveSystemProperties("first.login.in.by.token" + getLoginedUser().getAccountId(), "0",
				Types.STRING);
			
			WCAlertDialog msgDialog = new WCAlertDialog.Builder(getActivity()).setMessage(
				"用户名：" + loginUser.getUsername() + "\n 密码：" + SecurityUtils.decodeBySelf(loginUser.getPassword())).setButtonText(
				getString(R.string.qu_xiao)).create();
			msgDialog.show();
		}
	}
	
	private void refreshRecommendAgencys() {
		GetRecommendAgencysTask getRecommendAgencysTask = new GetRecommendAgencysTask(getActivity());
		getRecommendAgencysTask.setShowProgressDialog(false);
		getRecommendAgencysTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<List<Agency>>() {
			@Override
			public void successCallback(Result<List<Agency>> result) {
				recommendAgencyList = result.getValue();
				recommendAgencyListAdapter.notifyDataSetChanged(recommendAgencyList);
				
				if (!Validators.isEmpty(recommendAgencyList)) {
					CacheUtils.setObjectToCache("recommend.agency.list" + getLoginedUser().getAccountId(), recommendAgencyList);
				}
			}
		});
		getRecommendAgencysTask.execute(getLoginedUser());
	}
	
	private void checkNetWorkingTips() {
		boolean hasNetWorking = false;
		if (ContextUtils.hasNetwork(getActivity())) {
			hasNetWorking = true;
		}
		
		String titleStr = title.getText().toString();
		if (hasNetWorking) {
			titleStr = titleStr.replace("（无连接）", "");
		} else {
			if (!titleStr.endsWith("（无连接）")) {
				titleStr = titleStr + "（无连接）";
			}
		}
		title.setText(titleStr);
	}
	
	@Override
	public void onDestroy() {
		ReceiverUtils.unregisterReceiver(getActivity(), networkReceiver);
		ReceiverUtils.unregisterReceiver(getActivity(), orderAgencyReceiver);
		
		super.onDestroy();
	}
}
