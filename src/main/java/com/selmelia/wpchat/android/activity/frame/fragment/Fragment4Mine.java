package com.selmelia.wpchat.android.activity.frame.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.ioc.ViewUtils;
import com.selmelia.wpchat.android.R;
import com.selmelia.wpchat.android.activity.agency.MyOrderedAgencysActivity;
import com.selmelia.wpchat.android.activity.dy.MineAskAndAnswerActivity;
import com.selmelia.wpchat.android.activity.dy.MyAskActivity;
import com.selmelia.wpchat.android.activity.frame.helper.FrameSubHelper1;
import com.selmelia.wpchat.android.activity.money.MyMoneyActivity;
import com.selmelia.wpchat.android.activity.money.MyScoreActivity;
import com.selmelia.wpchat.android.activity.profile.ProfileActivity;
import com.selmelia.wpchat.android.activity.set.SettingActivity;
import com.selmelia.wpchat.android.adapter.MineListAdapter;
import com.selmelia.wpchat.android.entity.Account;
import com.selmelia.wpchat.android.entity.dy.DySessionItem;
import com.selmelia.wpchat.android.model.user.AccountModel;
import com.selmelia.wpchat.android.util.BitmapUtils;
import com.selmelia.wpchat.android.util.ImageUtils;
import com.selmelia.wpchat.android.util.ReceiverUtils;
import com.selmelia.wpchat.android.view.MyListView;

import java.util.ArrayList;
import java.util.List;

public class Fragment4Mine extends BaseFragment {
	@InjectView(R.id.portraitImage)
	private ImageView portraitImage;
	@InjectView(R.id.btn)
	private Button btn;
	@InjectView(R.id.name)
	private TextView name;
	@InjectView(R.id.score)
	private TextView score;
	@InjectView(R.id.money)
	private TextView money;

	@InjectView(R.id.profileListView1)
	private MyListView profileListView1;
	private MineListAdapter profileListView1Adapter;

	@InjectView(R.id.profileListView2)
	private MyListView profileListView2;
	private MineListAdapter profileListView2Adapter;

	@InjectView(R.id.profileListView3)
	private MyListView profileListView3;
	private MineListAdapter profileListView3Adapter;

	public Account account;
	
	private final List<DySessionItem> askSessionItemList = new ArrayList<DySessionItem>();
	private final List<DySessionItem> answerSessionItemList = new ArrayList<DySessionItem>();
	
	private BroadcastReceiver balanceModifiedReceiver;
	private BroadcastReceiver realnameModifyReceiver;

	private int myAnwserunReadNumber = 0;
	private int myAskunReadNumber = 0;

	private BroadcastReceiver dyNewMessageReceiver;
	private BroadcastReceiver teacherHasStudentQuestionReceiver;
	private BroadcastReceiver headUpdateReceiver;
	
	private final Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		account = AccountModel.instance(getActivity()).getAccountByAccountId(getLoginedUser().getAccountId());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View parentView = inflater.inflate(R.layout.fragment_4_mine, container, false);

		ViewUtils.inject(this, parentView);

		initWidgets();

		return parentView;
	}
	
	private void initWidgets() {
		dyNewMessageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				refreshMyAskAndAnwserUnreadNum();
			}
		};

		teacherHasStudentQuestionReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				refreshMyAskAndAnwserUnreadNum();
			}
		};

		headUpdateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				BitmapUtils.loadImg4RoundPhotoUrl(context, portraitImage, getLoginedUser().getHeadIcon(), false);
			}
		};
		ReceiverUtils.registerReceiver(getActivity(), headUpdateReceiver, "notice.to.update.head");

		balanceModifiedReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Account temp = AccountModel.instance(getActivity()).getAccountByAccountId(getLoginedUser().getAccountId());
				account.setBalance(temp.getBalance());
				account.setCredit(temp.getCredit());

				money.setText(String.valueOf((double) account.getBalance() / 100));
				score.setText(String.valueOf(account.getCredit()));
			}
		};
		ReceiverUtils.registerReceiver(getActivity(), balanceModifiedReceiver, "notice.to.modifybalance");

		realnameModifyReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				account = AccountModel.instance(getActivity()).getAccountByAccountId(getLoginedUser().getAccountId());
				name.setText(account.getRealName());
			}
		};
		ReceiverUtils.registerReceiver(getActivity(), realnameModifyReceiver, "send.realname.modify");

		BitmapUtils.loadImg4RoundPhotoUrl(getActivity(), portraitImage, getLoginedUser().getHeadIcon(), false);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.setClass(getActivity(), ProfileActivity.class);
				startActivity(intent);
			}
		});

		name.setText(account.getRealName());
		score.setText(String.valueOf(account.getCredit()));
		money.setText(String.valueOf((double) account.getBalance() / 100));

		profileListView1Adapter = new MineListAdapter(getActivity()) {

			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public void setupViewItem(int position, ViewItem viewItem) {
				final Button btn = viewItem.getBtn();
				final ImageView icon = viewItem.getIcon();
				TextView leftText = viewItem.getLeftText();

				icon.setVisibility(View.VISIBLE);

				final Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				switch (position) {

					case 0:
						icon.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.icon_myintegral));
						leftText.setText(getString(R.string.wo_de_jf2));

						btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								intent.setClass(getActivity(), MyScoreActivity.class);
								startActivity(intent);
							}
						});
						break;

					case 1:
						icon.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.icon_mycoin));
						leftText.setText(getString(R.string.wo_de_pb));

						btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								intent.setClass(getActivity(), MyMoneyActivity.class);
								startActivity(intent);
							}
						});
						break;
				}
			}
		};
		profileListView1.setAdapter(profileListView1Adapter);

		profileListView2Adapter = new MineListAdapter(getActivity()) {

			@Override
			public int getCount() {
				return 3;
			}

			@Override
			public void setupViewItem(int position, ViewItem viewItem) {
				final Button btn = viewItem.getBtn();
				final ImageView icon = viewItem.getIcon();
				ImageView unreadNum = viewItem.getUnreadNum();
				TextView leftText = viewItem.getLeftText();

				icon.setVisibility(View.VISIBLE);

				final Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				switch (position) {
					
					case 0:
						icon.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.icon_myask));
						leftText.setText(getString(R.string.wo_de_tw));
						if (myAskunReadNumber > 0) {
							unreadNum.setVisibility(View.VISIBLE);
							unreadNum.setImageBitmap(ImageUtils.getUnreadBitmap(context.getResources(), myAskunReadNumber));
						} else if (myAskunReadNumber == 0) {
							unreadNum.setVisibility(View.GONE);
						}
						
						btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
								intent.setClass(getActivity(), MyAskActivity.class);
								startActivity(intent);
							}
						});
						break;
	
					case 1:
						icon.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.icon_myanswer));
						leftText.setText(getString(R.string.wo_de_hd));
						if (myAnwserunReadNumber > 0) {
							unreadNum.setVisibility(View.VISIBLE);
							unreadNum.setImageBitmap(ImageUtils.getUnreadBitmap(context.getResources(), myAnwserunReadNumber));
						} else if (myAnwserunReadNumber == 0) {
							unreadNum.setVisibility(View.GONE);
						}
						
						btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
								intent.setClass(getActivity(), MineAskAndAnswerActivity.class);
								intent.putExtra("type", "mine_answer");
								startActivity(intent);
							}
						});
						break;
	
					case 2:
						icon.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.icon_myinstitution));
						leftText.setText(getString(R.string.wo_ding_gdjg));
	
						btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								intent.setClass(getActivity(), MyOrderedAgencysActivity.class);
								startActivity(intent);
							}
						});
						break;
				}
			}
		};
		profileListView2.setAdapter(profileListView2Adapter);

		profileListView3Adapter = new MineListAdapter(getActivity()) {

			@Override
			public int getCount() {
				return 1;
			}

			@Override
			public void setupViewItem(int position, ViewItem viewItem) {
				final Button btn = viewItem.getBtn();
				final ImageView icon = viewItem.getIcon();
				TextView leftText = viewItem.getLeftText();

				icon.setVisibility(View.VISIBLE);

				final Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				switch (position) {

					case 0:
						icon.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.icon_setting));
						leftText.setText("设置");

						btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								intent.setClass(getActivity(), SettingActivity.class);
								startActivity(intent);
							}
						});
						break;
				}
			}
		};
		profileListView3.setAdapter(profileListView3Adapter);
	}

	public void refreshMyAskAndAnwserUnreadNum() {
		myAskunReadNumber = FrameSubHelper1.getAskSessionItemByAccountId(getActivity(), askSessionItemList, getLoginedUser());
		myAnwserunReadNumber = FrameSubHelper1.getAnswerSessionItemByAccountId(getActivity(), answerSessionItemList,
				getLoginedUser());
		profileListView2Adapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();

		BitmapUtils.loadImg4RoundPhotoUrl(getActivity(), portraitImage, getLoginedUser().getHeadIcon(), false);

		Account temp = AccountModel.instance(getActivity()).getAccountByAccountId(getLoginedUser().getAccountId());
		if (temp != null) {
			account.setCredit(temp.getCredit());
			account.setBalance(temp.getBalance());

			score.setText(String.valueOf(account.getCredit()));
			money.setText(String.valueOf((double) account.getBalance() / 100));
		}

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				refreshMyAskAndAnwserUnreadNum();
			}
		}, 2000);

		ReceiverUtils.registerReceiver(getActivity(), dyNewMessageReceiver, "action.new.weixin.message.dy");
		ReceiverUtils.registerReceiver(getActivity(), teacherHasStudentQuestionReceiver,
			"to.teacher.has.student.question");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		ReceiverUtils.unregisterReceiver(getActivity(), dyNewMessageReceiver);
		ReceiverUtils.unregisterReceiver(getActivity(), teacherHasStudentQuestionReceiver);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		ReceiverUtils.unregisterReceiver(getActivity(), balanceModifiedReceiver);
		ReceiverUtils.unregisterReceiver(getActivity(), realnameModifyReceiver);
		ReceiverUtils.unregisterReceiver(getActivity(), headUpdateReceiver);
	}
}
