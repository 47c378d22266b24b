package com.selmelia.wpchat.android.activity.frame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.dazzle.bigappleui.view.NumRadioButton;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.wpchat.android.BaseFragmentActivity;
import com.selmelia.wpchat.android.LoginActivity;
import com.selmelia.wpchat.android.R;
import com.selmelia.wpchat.android.activity.dy.DyChatActivity;
import com.selmelia.wpchat.android.activity.frame.fragment.Fragment4Chat;
import com.selmelia.wpchat.android.activity.frame.fragment.Fragment4Dayi;
import com.selmelia.wpchat.android.activity.frame.fragment.Fragment4Homepage;
import com.selmelia.wpchat.android.activity.frame.fragment.Fragment4Mine;
import com.selmelia.wpchat.android.activity.frame.helper.FrameSubHelper2;
import com.selmelia.wpchat.android.asynctask.dy.FirstLoadSessionAndQuestionsTask;
import com.selmelia.wpchat.android.asynctask.dy.message2.GetQuestionSubjectTask;
import com.selmelia.wpchat.android.asynctask.dy.message2.GetQuestionTypeTask;
import com.selmelia.wpchat.android.asynctask.dy.message2.LoadQuestionAndSessionTask;
import com.selmelia.wpchat.android.asynctask.friend.QueryFriendTask;
import com.selmelia.wpchat.android.common.PreferenceConstants;
import com.selmelia.wpchat.android.db.QuestionTypeDao;
import com.selmelia.wpchat.android.entity.dy.QuestionType;
import com.selmelia.wpchat.android.entity.msglist.ChatHuiHuaItem;
import com.selmelia.wpchat.android.model.LoginModel;
import com.selmelia.wpchat.android.model.user.AccountModel;
import com.selmelia.wpchat.android.socket.MsgClient;
import com.selmelia.wpchat.android.util.AlertDialogUtils;
import com.selmelia.wpchat.android.util.BitmapUtils;
import com.selmelia.wpchat.android.util.CacheUtils;
import com.selmelia.wpchat.android.util.FileUtils;
import com.selmelia.wpchat.android.util.ImitateKeyDownUtils;
import com.selmelia.wpchat.android.util.LogUtils;
import com.selmelia.wpchat.android.util.ReceiverUtils;
import com.selmelia.wpchat.android.util.SecurityUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class FrameActivity extends BaseFragmentActivity {
    @InjectView(R.id.tabhost)
    private FragmentTabHost tabhost;

    @InjectView(R.id.tabs)
    private RadioGroup tabs;

    private NumRadioButton[] tabBtns;

    private final Handler handler = new Handler();

    private BroadcastReceiver newMessageReceiver;
    private BroadcastReceiver teacherCreateSessionReceiver;
    private BroadcastReceiver kickedOutByServerReceiver;

    private final List<ChatHuiHuaItem> chatHuiHuaItemList = new ArrayList<ChatHuiHuaItem>();
    //记录备跳转的激活页面，默认是首页
    public static int gotoTab = 0;

    private final Class<?>[] fragments = new Class<?>[] {
            Fragment4Homepage.class, Fragment4Dayi.class, Fragment4Chat.class, Fragment4Mine.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame);
        initView();
        initWidgits();
    }

    private void initWidgits() {
        String url = getLoginedUser().getWebsiteConfig().getWeixinServerUrl();
        final String entryServerUrl = getLoginedUser().getWebsiteConfig().getEntryServerUrl();
        if(!Validators.isEmpty(url)) {
            // 微信服务
            final String[] strs = StringUtils.split(url, ":");
            new Thread() {
                @Override
                public void run() {
                    MsgClient msgClient = MsgClient.getInstance();
                    msgClient.close();
                    msgClient.setLoginedUser(getLoginedUser());
                    msgClient.setContext(FrameActivity.this);
                    msgClient.init(strs[0],
                            Integer.valueOf(strs[1]),
                            getLoginedUser().getAccountId(),
                            SecurityUtils.encodeByMD5(getLoginedUser().getAccountId()),
                            false,
                            entryServerUrl,
                            new MsgClient.InitCallBack() {
                                @Override
                                public void afterInit() {
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            initAfterLogined();
                                        }
                                    }, 3000);
                                }
                            });
                }
            }.start();
        }

        newMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reFreshUnreadNum();
            }
        };
        teacherCreateSessionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent1) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.setClass(context, DyChatActivity.class);
                intent.putExtra("session.id", intent1.getStringExtra("sessionId"));
                context.startActivity(intent);
            }
        };
        ReceiverUtils.registerReceiver(this, teacherCreateSessionReceiver,
                "to.teacher.create.dysession");

        kickedOutByServerReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AlertDialogUtils.showAlert(FrameActivity.this, "你的账号在其它地方登录，这里被迫下线，请注意账号安全。",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                Intent intent = new Intent();
                                intent.setClass(FrameActivity.this, LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                startActivity(intent);
                                finish();
                            }
                        });
            }
        };
        ReceiverUtils.registerReceiver(this, kickedOutByServerReceiver,
                "notice.to.kickedoutbyserver");

        // 登录加载问题类型
        List<QuestionType> questionTypeList = new QuestionTypeDao(this).getAllQuestionTypes();
        if(Validators.isEmpty(questionTypeList)) {
            GetQuestionTypeTask getQuestionTypeTask = new GetQuestionTypeTask(this, false);
            getQuestionTypeTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<String>() {
                @Override
                public void successCallback(Result<String> t) {
                    LogUtils.debug("登录加载问题类型");
                }
            });

            getQuestionTypeTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<String>() {
                @Override
                public void failCallback(Result<String> t) {
                    LogUtils.error("登录加载问题类型异常，原因：" + t.getMessage());
                }
            });

            getQuestionTypeTask.execute(getLoginedUser());
        }

        // 加载问题列表和会话列表
        freshSessionAndQuestionList();

        FileUtils.downloadLogo(this);
    }

    private void initView() {
        tabBtns = new NumRadioButton[5];
        tabBtns[0] = (NumRadioButton) (findViewById(R.id.tabbtn0)); // 首页
        tabBtns[1] = (NumRadioButton) (findViewById(R.id.tabbtn1)); // 答疑
        tabBtns[2] = (NumRadioButton) (findViewById(R.id.tabbtn2)); // 聊天
        tabBtns[3] = (NumRadioButton) (findViewById(R.id.tabbtn3)); // 我的

        tabhost.setup(this, getSupportFragmentManager(), R.id.contentLayout);
        for(int i = 0, n = fragments.length; i < n; i++) {
            TabHost.TabSpec tabSpec = tabhost.newTabSpec("" + i).setIndicator("" + i);
            tabhost.addTab(tabSpec, fragments[i], null);
        }
        tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.tabbtn0:
                        tabhost.setCurrentTab(0);
                        gotoTab = 0;
                        break;
                    case R.id.tabbtn1:
                        tabhost.setCurrentTab(1);
                        gotoTab = 1;
                        break;
                    case R.id.tabbtn2:
                        tabhost.setCurrentTab(2);
                        gotoTab = 2;
                        break;
                    case R.id.tabbtn3:
                        tabhost.setCurrentTab(3);
                        gotoTab = 3;
                        break;
                    default:
                        break;
                }
            }
        });
        tabBtns[0].setChecked(true);
    }


    private void gotoTab() {
        tabBtns[gotoTab].setChecked(true);

    }

    private void reFreshUnreadNum() {
        int unreadNum = FrameSubHelper2.getChatHuiHuaItemByAccountId(FrameActivity.this, chatHuiHuaItemList,
                getLoginedUser());
        setTabNum(unreadNum);
    }

    private void setTabNum(int num) {
        //聊天
        tabBtns[2].setOffsetHeightByDp(3);
        tabBtns[2].setOffsetWidthByDp(20);
        tabBtns[2].setNum(num, R.drawable.tab_unread_bg);
    }

    private void initAfterLogined() {
        QueryFriendTask queryFriendTask = new QueryFriendTask(this, false);
        queryFriendTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<Object>() {
            @Override
            public void successCallback(Result<Object> t) {
                LogUtils.debug("登录同步好友信息");
            }
        });

        queryFriendTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<Object>() {
            @Override
            public void failCallback(Result<Object> t) {
                LogUtils.error("同步好友信息异常，原因：" + t.getMessage());
            }
        });

        queryFriendTask.execute(getLoginedUser());

        // 登录加载问题类型
        List<QuestionType> questionTypeList = new QuestionTypeDao(this).getAllQuestionTypes();
        if(Validators.isEmpty(questionTypeList)) {
            GetQuestionSubjectTask getQuestionSubjectTask = new GetQuestionSubjectTask(this);
            getQuestionSubjectTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<String>() {
                        @Override
                        public void successCallback(Result<String> t) {
                            LogUtils.debug("登录加载问题类型");
                        }
                    });

            getQuestionSubjectTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<String>() {
                @Override
                public void failCallback(Result<String> t) {
                    LogUtils.error("登录加载问题类型异常，原因：" + t.getMessage());
                }
            });

            getQuestionSubjectTask.execute();
        }
    }

    private void freshSessionAndQuestionList() {
        // 加载问题列表和会话列表
        Boolean loginInFlag = (Boolean) PreferenceModel.instance(this).getSystemProperties(
                "load.session.content" + getLoginedUser().getAccountId(), true,
                Types.BOOLEAN);
        if(loginInFlag) {
            // 默认值为true，判断是否是第一次登录
            Boolean firstLoginIn = (Boolean) PreferenceModel.instance(this).getSystemProperties(
                    "first.login.in" + getLoginedUser().getAccountId(), true, Types.BOOLEAN);
            // 第一次登录加载当前用户下的会话列表
            if(firstLoginIn) {
                FirstLoadSessionAndQuestionsTask firstLoadSessionAndQuestionsTask = new FirstLoadSessionAndQuestionsTask(
                        this, false);

                firstLoadSessionAndQuestionsTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<List<String>>() {
                            @Override
                            public void successCallback(Result<List<String>> result) {
                                AccountModel.instance(FrameActivity.this).addNotExistUser4Callback2(getLoginedUser(), null);

                                PreferenceModel.instance(FrameActivity.this).saveSystemProperties(
                                        PreferenceConstants.getKey("load.session.content",
                                                getLoginedUser()), false, Types.BOOLEAN);

                                PreferenceModel.instance(FrameActivity.this).saveSystemProperties(
                                        "first.login.in" + getLoginedUser().getAccountId(), false,
                                        Types.BOOLEAN);

                            }
                        });

                firstLoadSessionAndQuestionsTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<List<String>>() {
                    @Override
                    public void failCallback(Result<List<String>> t) {
                        LogUtils.error("加载问题和会话失败");
                    }
                });

                firstLoadSessionAndQuestionsTask.execute(getLoginedUser());
            }// 不是第一次登录的时候加载当前用户下的会话列表
            else {
                LoadQuestionAndSessionTask loadQuestionAndSessionTask = new LoadQuestionAndSessionTask(this, false);

                loadQuestionAndSessionTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<List<String>>() {
                            @Override
                            public void successCallback(Result<List<String>> result) {
                                AccountModel.instance(FrameActivity.this).addNotExistUser4Callback2(getLoginedUser(), null);

                                PreferenceModel.instance(FrameActivity.this).saveSystemProperties(
                                        PreferenceConstants.getKey("load.session.content",
                                                getLoginedUser()), false, Types.BOOLEAN);
                            }
                        });

                loadQuestionAndSessionTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<List<String>>() {
                    @Override
                    public void failCallback(Result<List<String>> t) {
                        LogUtils.error("加载问题和会话失败");
                    }
                });

                loadQuestionAndSessionTask.execute(getLoginedUser());
            }
        }
    }

    @Override
    public void onBackPress() {
        ImitateKeyDownUtils.homeKeyDown(this);
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.frame_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.clearCache:
                CacheUtils.clearAll();
                BitmapUtils.clearAll(this);
                break;

            case R.id.exit:
                LoginModel.logout(this, handler, new com.selmelia.wpchat.android.interfaces.Callback() {
                    @Override
                    public void callback() {
                    }
                });
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ReceiverUtils.unregisterReceiver(this, newMessageReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ReceiverUtils.registerReceiver(this, newMessageReceiver, "action.new.weixin.message");
        reFreshUnreadNum();
        gotoTab();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d("-------------------------------","onSaveInstanceState");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.d("-------------------------------","onRestoreInstanceState");
    }

    @Override
    protected void onDestroy() {
        ReceiverUtils.unregisterReceiver(this, teacherCreateSessionReceiver);
        ReceiverUtils.unregisterReceiver(this, kickedOutByServerReceiver);
    MsgClient.getInstance().close();
        super.onDestroy();
    }
}
