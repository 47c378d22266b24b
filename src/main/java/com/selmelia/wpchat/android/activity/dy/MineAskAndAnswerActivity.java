/*
 * Lists the signed-in user's DY sessions in one of two modes, chosen by the TYPE intent extra:
 * sessions the user asked in, or sessions the user answered. initTitle reads the mode, onCreate
 * builds both adapters and attaches the chosen one, and every refresh refills that mode's list and
 * toggles the empty-state tip. Broadcast receivers are registered in onResume and removed in
 * onPause, and they refresh the list when new messages arrive or, in ask mode, when new sessions
 * arrive. On the first open after login, a background task loads sessions and questions, guarded
 * by per-account preference flags.
 */
package com.selmelia.wpchat.android.activity.dy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.wpchat.android.BaseTitleActivity;
import com.selmelia.wpchat.android.R;
import com.selmelia.wpchat.android.activity.frame.FrameActivity;
import com.selmelia.wpchat.android.activity.frame.helper.FrameSubHelper1;
import com.selmelia.wpchat.android.adapter.dy.DySessionAdapter;
import com.selmelia.wpchat.android.asynctask.dy.FirstLoadSessionAndQuestionsTask;
import com.selmelia.wpchat.android.asynctask.dy.message2.LoadQuestionAndSessionTask;
import com.selmelia.wpchat.android.common.PreferenceConstants;
import com.selmelia.wpchat.android.db.dy.MsgDetailDyDao;
import com.selmelia.wpchat.android.db.dy.MsgListDyDao;
import com.selmelia.wpchat.android.entity.dy.DySessionItem;
import com.selmelia.wpchat.android.entity.dy.MsgDetailDy;
import com.selmelia.wpchat.android.entity.dy.MsgListDy;
import com.selmelia.wpchat.android.interfaces.Callback2;
import com.selmelia.wpchat.android.model.user.AccountModel;
import com.selmelia.wpchat.android.util.FileUtils;
import com.selmelia.wpchat.android.util.LogUtils;
import com.selmelia.wpchat.android.util.ReceiverUtils;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.weixinserver.entity.MsgType;

public class MineAskAndAnswerActivity extends BaseTitleActivity {

	@InjectView(R.id.askAndAnswerSessionListView)
	private ListView askAndAnswerSessionListView;
	@InjectView(R.id.noMessageTip)
	private View noMessageTip;
	@InjectView(R.id.messageTip)
	private TextView messageTip;
	@InjectView(R.id.answerLink)
	private TextView answerLink;
	@InjectView(R.id.askLink)
	private TextView askLink;

	private String title;
	/**
	 * Intent extra key holding the mode; initTitle treats any value other than MINE_ASK as answer
	 * mode for the title, while widget and receiver setup act only on the two exact constants.
	 */
	public static final String TYPE = "type";
	// 我的提问
	public static final String MINE_ASK = "mine_ask";
	public static final String MINE_ANSWER = "mine_answer";

	/**
	 * Assigned only in initTitle and read by initWidgets, the async callbacks, onResume and
	 * onPause.
	 */
	private String type;

	/**
	 * Built in initWidgets for both modes and registered for the new-message action in every
	 * onResume.
	 */
	private BroadcastReceiver dyNewMessageReceiver;
	/**
	 * Built only in ask mode, and registered and unregistered only in that mode.
	 */
	private BroadcastReceiver studentCreateSessionReceiver;

	/**
	 * Final so each adapter keeps a stable reference; refreshes pass these same lists to
	 * FrameSubHelper1 instead of reassigning them.
	 */
	private final List<DySessionItem> askSessionItemList = new ArrayList<DySessionItem>();
	private final List<DySessionItem> answerSessionItemList = new ArrayList<DySessionItem>();
	private DySessionAdapter askSessionAdapter;
	private DySessionAdapter answerSessionAdapter;

	/**
	 * Created while the activity is constructed on the UI thread, so runnables posted from
	 * delDySession's worker thread run where adapters and views may be touched.
	 */
	private final Handler handler = new Handler();

	@Override
	protected TitleBarWraper initTitle() {
		// Sets the mode before anything else reads it; an intent carrying mine_ask gets the ask
		// title, and mine_answer or any other string gets the answer title.
		type = getIntent().getStringExtra(TYPE);
		if (type.equals(MINE_ASK)) {
			title = "我的提问";
		} else {
			title = "我的回答";
		}
		return new TitleBarWraper(title, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MineAskAndAnswerActivity.this.finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_ask_and_answer);
		initWidgets();
		freshSessionAndQuestionList();
	}

	private void initWidgets() {
		// Both adapters are built whatever the mode, each with a delete callback whose first
		// parameter is the MsgListDy to remove.
		askSessionAdapter = new DySessionAdapter(this, askSessionItemList,
				new Callback2() {
					@Override
					public void callback(Object... params) {
						final MsgListDy msgListDy = (MsgListDy) params[0];
						delDySession(msgListDy);
					}
				}, getLoginedUser());
		answerSessionAdapter = new DySessionAdapter(this,
				answerSessionItemList, new Callback2() {
					@Override
					public void callback(Object... params) {
						final MsgListDy msgListDy = (MsgListDy) params[0];
						delDySession(msgListDy);
					}
				}, getLoginedUser());
		if (type.equals(MINE_ASK)) {
			// 收到回复
			dyNewMessageReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					refreshAskSessionList();
				}
			};
			// 学生创建了新的会话
			studentCreateSessionReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					refreshAskSessionList();
				}
			};
			// The list is refreshed here and again in onResume, so it is loaded twice when the
			// screen opens.
			askAndAnswerSessionListView.setAdapter(askSessionAdapter);
			refreshAskSessionList();

			askLink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
					// Closes this screen and sets FrameActivity's static gotoTab to 0; the
					// answer-mode link sets 1.
					FrameActivity.gotoTab = 0;
				}
			});
		} else if (type.equals(MINE_ANSWER)) {
			// 收到回复
			dyNewMessageReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					refreshAnswerSessionList();
				}
			};

			askAndAnswerSessionListView.setAdapter(answerSessionAdapter);
			refreshAnswerSessionList();

			answerLink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
					FrameActivity.gotoTab = 1;
				}
			});
		}
	}

	/**
	 * Runs the database and file deletions on a new thread, then posts the list refresh back
	 * through handler.
	 */
	private void delDySession(final MsgListDy msgListDy) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				new MsgListDyDao(MineAskAndAnswerActivity.this).removeMsgListDy(
						msgListDy.getSeesionId(), getLoginedUser()
								.getAccountId());
				// The detail rows are read before removeMsgsBySessionId deletes them, because the
				// loop below needs their contents to find the image and voice files.
				List<MsgDetailDy> msgDetailDyList = MsgDetailDyDao.instance()
						.getMsgDetailDyListBySessionId(msgListDy.getSeesionId(),
								getLoginedUser().getAccountId());
				MsgDetailDyDao.instance().removeMsgsBySessionId(
						msgListDy.getSeesionId(), getLoginedUser().getAccountId());
				for (MsgDetailDy msgDetailDy : msgDetailDyList) {
					// Image messages hold the file reference in getContent, voice messages in
					// getContentObj cast to String; other message types have no file to delete.
					if (MsgType.IMAGE.getValue() == msgDetailDy.getMsgType()) {
						FileUtils.deleteDrawable(msgDetailDy.getContent());
					} else if (MsgType.VOICE.getValue() == msgDetailDy.getMsgType()) {
						FileUtils.deleteVoice((String) msgDetailDy
								.getContentObj());
					}
				}
				// Refreshes only after every deletion has finished, so the removed session is gone
				// from the list that gets redrawn.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (type.equals(MINE_ASK)) {
							refreshAskSessionList();
						} else {
							refreshAnswerSessionList();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * FrameSubHelper1 receives the same list the adapter holds and its return value is unused, so
	 * notifyDataSetChanged redraws whatever that list now contains; the empty check then toggles
	 * the tip and the ask link.
	 */
	private void refreshAskSessionList() {
		FrameSubHelper1.getAskSessionItemByAccountId(this, askSessionItemList,
				getLoginedUser());
		askSessionAdapter.notifyDataSetChanged();
		checkAskSessionListIsEmpty(askSessionItemList);
	}

	private void refreshAnswerSessionList() {
		FrameSubHelper1.getAnswerSessionItemByAccountId(this,
				answerSessionItemList, getLoginedUser());
		answerSessionAdapter.notifyDataSetChanged();
		checkAnswerSessionListIsEmpty(answerSessionItemList);
	}

	private void freshSessionAndQuestionList() {
		// The flag defaults to true, so an account with no saved value reloads; for account id 42
		// the key read is load.session.content42.
		Boolean loginInFlag = (Boolean) PreferenceModel.instance(this)
				.getSystemProperties(
						"load.session.content" + getLoginedUser().getAccountId(), true,
						Types.BOOLEAN);
		if (loginInFlag) {// 需要重新加载问题和会话
			// Also defaults to true and selects the first-login task; only that task's success
			// callback sets it to false, so later reloads use LoadQuestionAndSessionTask.
			Boolean firstLoginIn = (Boolean) PreferenceModel.instance(this)
					.getSystemProperties(
							"first.login.in" + getLoginedUser().getAccountId(),
							true, Types.BOOLEAN);
			if (firstLoginIn) {// 从登录页进来
				FirstLoadSessionAndQuestionsTask firstLoadSessionAndQuestionsTask = new FirstLoadSessionAndQuestionsTask(
						this, false);
				firstLoadSessionAndQuestionsTask
						.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<List<String>>() {
							@Override
							public void successCallback(
									Result<List<String>> result) {
								// After the list refresh, the returned account strings go to
								// addNotExistUser4Callback2, whose callback redraws the adapter
								// for the current mode.
								List<String> accountList = result.getValue();

								if (type.equals(MINE_ASK)) {
									refreshAskSessionList();
								} else if (type.equals(MINE_ANSWER)) {
									refreshAnswerSessionList();
								}
								AccountModel.instance(MineAskAndAnswerActivity.this)
									.addNotExistUser4Callback2(getLoginedUser(), new Callback2() {
	                                    @Override
	                                    public void callback(Object... objects) {
	                                        if (type.equals(MINE_ASK)) {
	                                            askSessionAdapter.notifyDataSetChanged();
	                                        } else if (type.equals(MINE_ANSWER)) {
	                                        	answerSessionAdapter.notifyDataSetChanged();
	                                        }
	                                    }
									}, accountList.toArray(new String[accountList.size()]));
								// The flags are set to false only on success; a failed load leaves
								// them true, so the next open tries again.
								PreferenceModel.instance(MineAskAndAnswerActivity.this)
										.saveSystemProperties(
												PreferenceConstants.getKey(
														"load.session.content",
														getLoginedUser()),
												false, Types.BOOLEAN);
								PreferenceModel.instance(MineAskAndAnswerActivity.this)
										.saveSystemProperties(
												"first.login.in"
														+ getLoginedUser()
																.getAccountId(),
												false, Types.BOOLEAN);// 一旦请求了就把登录标志清理掉
							}
						});
				firstLoadSessionAndQuestionsTask
						.setAsyncTaskFailCallback(new AsyncTaskFailCallback<List<String>>() {
							@Override
							public void failCallback(
									Result<List<String>> resultresult) {
								ToastUtils
										.displayTextLong(
												MineAskAndAnswerActivity.this,
												"问题和会话找不见了，请退出重试");
								LogUtils.error("加载问题和会话失败");
							}
						});
				firstLoadSessionAndQuestionsTask.execute(getLoginedUser());
			} else {// 登录后再重新加下问题和会话
				// Same flow as the first-login branch, except that only the load flag is set to
				// false afterwards.
				LoadQuestionAndSessionTask loadQuestionAndSessionTask = new LoadQuestionAndSessionTask(
						this, false);
				loadQuestionAndSessionTask
						.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<List<String>>() {
							@Override
							public void successCallback(
									Result<List<String>> result) {
								List<String> accountList = result.getValue();

								if (type.equals(MINE_ASK)) {
									refreshAskSessionList();
								} else if (type.equals(MINE_ANSWER)) {
									refreshAnswerSessionList();
								}
								AccountModel.instance(MineAskAndAnswerActivity.this)
									.addNotExistUser4Callback2(getLoginedUser(), new Callback2() {
	                                    @Override
	                                    public void callback(Object... objects) {
	                                        if (type.equals(MINE_ASK)) {
	                                            askSessionAdapter.notifyDataSetChanged();
	                                        } else if (type.equals(MINE_ANSWER)) {
	                                        	answerSessionAdapter.notifyDataSetChanged();
	                                        }
	                                    }
									}, accountList.toArray(new String[accountList.size()]));
								PreferenceModel.instance(MineAskAndAnswerActivity.this)
										.saveSystemProperties(
												PreferenceConstants.getKey(
														"load.session.content",
														getLoginedUser()),
												false, Types.BOOLEAN);
							}
						});
				loadQuestionAndSessionTask
						.setAsyncTaskFailCallback(new AsyncTaskFailCallback<List<String>>() {
							@Override
							public void failCallback(Result<List<String>> result) {
								ToastUtils.displayTextLong(
										MineAskAndAnswerActivity.this,
										"问题和会话找不见了，请退出重试");
								LogUtils.error("加载问题和会话失败");
							}
						});
				loadQuestionAndSessionTask.execute(getLoginedUser());
			}
		}
	}

	/**
	 * Both modes share noMessageTip and messageTip and differ only in the text and which link is
	 * shown; an empty list shows the tip with the answer text and link, otherwise both are hidden.
	 */
	private void checkAnswerSessionListIsEmpty(
			List<DySessionItem> dySessionItemList) {
		if (Validators.isEmpty(dySessionItemList)) {
			noMessageTip.setVisibility(View.VISIBLE);
			messageTip.setText(getString(R.string.ning_hai_mhdgrhwt));
			answerLink.setVisibility(View.VISIBLE);
		} else {
			answerLink.setVisibility(View.GONE);
			noMessageTip.setVisibility(View.GONE);
		}
	}

	private void checkAskSessionListIsEmpty(
			List<DySessionItem> dySessionItemList) {
		if (Validators.isEmpty(dySessionItemList)) {
			noMessageTip.setVisibility(View.VISIBLE);
			messageTip.setText(getString(R.string.ning_hai_mfbugrhwt));
			askLink.setVisibility(View.VISIBLE);
		} else {
			askLink.setVisibility(View.GONE);
			noMessageTip.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes on every resume because the receivers are off while paused, so messages that
		// arrived in the meantime appear now.
		if (type.equals(MINE_ASK)) {
			ReceiverUtils.registerReceiver(
					MineAskAndAnswerActivity.this, studentCreateSessionReceiver,
					"to.student.create.dysession");
			refreshAskSessionList();
		} else if (type.equals(MINE_ANSWER)) {
			refreshAnswerSessionList();
		}
		ReceiverUtils.registerReceiver(MineAskAndAnswerActivity.this, dyNewMessageReceiver,
				"action.new.weixin.message.dy");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Mirrors onResume: the session receiver is registered only in ask mode, so it is
		// unregistered only there, and the message receiver is unregistered in every mode.
		if (type.equals(MINE_ASK)) {
			ReceiverUtils.unregisterReceiver(
					MineAskAndAnswerActivity.this, studentCreateSessionReceiver);
		} else if (type.equals(MINE_ANSWER)) {
			
		}
		ReceiverUtils.unregisterReceiver(MineAskAndAnswerActivity.this, dyNewMessageReceiver);
	}
}
