/*
 * Runs one question-and-answer chat session. It loads the session record, its question and the
 * session's messages from local DAOs and shows them in a ListView whose first one or two rows are
 * the question itself. Text, image and voice messages go over the MsgClient socket on background
 * threads. The session state in msgListDy decides which title-bar button shows and whether the
 * input bar is visible. Async task callbacks and session broadcasts change that state, call
 * changeRightBtn and often add a tip row, and onDestroy unregisters the receivers and releases the
 * one MediaPlayer that all voice rows share.
 */
package com.selmelia.wpchat.android.activity.dy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.HttpUtils;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.display.DisplayUtils;
import com.selmelia.andframe.bigapple.utils.textviewhtml.span.SpannableStringUtils;
import com.selmelia.base.wpcf.util.DateUtils;
import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.wpchat.android.BaseTitleActivity;
import com.selmelia.wpchat.android.R;
import com.selmelia.wpchat.android.activity.ImageActivity;
import com.selmelia.wpchat.android.activity.chat.ChatActivityHelper;
import com.selmelia.wpchat.android.activity.chat.UserDetailActivity;
import com.selmelia.wpchat.android.activity.profile.ProfileActivity;
import com.selmelia.wpchat.android.adapter.ImageAdapter;
import com.selmelia.wpchat.android.asynctask.dy.message2.EndSessionTask;
import com.selmelia.wpchat.android.asynctask.dy.message2.GiveUpTask;
import com.selmelia.wpchat.android.asynctask.dy.message2.LoadSessionMessageBySessionId;
import com.selmelia.wpchat.android.asynctask.dy.message2.MarkSessionTask;
import com.selmelia.wpchat.android.asynctask.dy.message2.ReQuestionTask;
import com.selmelia.wpchat.android.asynctask.user.GetAccountsByAccountIdsTask;
import com.selmelia.wpchat.android.common.Constants;
import com.selmelia.wpchat.android.db.FriendDaoAdapter;
import com.selmelia.wpchat.android.db.dy.MsgDetailDyDao;
import com.selmelia.wpchat.android.db.dy.MsgListDyDao;
import com.selmelia.wpchat.android.db.dy.QuestionDao;
import com.selmelia.wpchat.android.doodle.DoodleMainActivity;
import com.selmelia.wpchat.android.entity.Account;
import com.selmelia.wpchat.android.entity.dy.MsgDetailDy;
import com.selmelia.wpchat.android.entity.dy.MsgListDy;
import com.selmelia.wpchat.android.entity.dy.Question;
import com.selmelia.wpchat.android.model.dy.MsgDetailDyModel;
import com.selmelia.wpchat.android.model.user.AccountModel;
import com.selmelia.wpchat.android.resource.ImagesResource;
import com.selmelia.wpchat.android.socket.MsgClient;
import com.selmelia.wpchat.android.util.AlertDialogUtils;
import com.selmelia.wpchat.android.util.AnBitmapUtilsFace;
import com.selmelia.wpchat.android.util.ArrayUtils;
import com.selmelia.wpchat.android.util.BitmapDecoderUtils;
import com.selmelia.wpchat.android.util.BitmapUtils;
import com.selmelia.wpchat.android.util.ContextUtils;
import com.selmelia.wpchat.android.util.FileUtils;
import com.selmelia.wpchat.android.util.IOUtils;
import com.selmelia.wpchat.android.util.ImageContextUtils;
import com.selmelia.wpchat.android.util.ImageUtils;
import com.selmelia.wpchat.android.util.LogUtils;
import com.selmelia.wpchat.android.util.ReceiverUtils;
import com.selmelia.wpchat.android.util.SecurityUtils;
import com.selmelia.wpchat.android.util.StringUtil;
import com.selmelia.wpchat.android.util.TextViewHtmlUtil;
import com.selmelia.wpchat.android.view.RelativeLayout;
import com.selmelia.wpchat.android.view.listener.OnProgressListener;
import com.selmelia.wpchat.android.voice.VoiceRecorderModel;
import com.selmelia.wpchat.android.voice.VoiceRecorderModel.OnRecordFinishedListener;
import com.selmelia.wpchat.android.voice.VoiceRecorderModel.OnStopPlayVoiceListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.wpdy.WpdyFromClientMsgMessage;
import net.quatenex.weixinserver.message.wpdy.WpdyImageMessage;
import net.quatenex.weixinserver.message.wpdy.resp.WpdyFromClientMsgRespMessage;

import org.apache.commons.lang.StringUtils;

/**
 * 答疑聊天界面
 */
public class DyChatActivity extends BaseTitleActivity {
    /**
     * Puts the input bar into voice mode: it hides the text field and sendBtn and shows voiceBtn.
     * sendBtn2 does the reverse, and the two buttons swap visibility so that only one of them is
     * shown at a time.
     */
    @InjectView(R.id.sendBtn1)
    private Button sendBtn1;
    @InjectView(R.id.sendBtn2)
    private Button sendBtn2;
    /**
     * Opens or closes the weixinTool panel (gallery, camera, emoji). The click is refused with a
     * toast when ContextUtils reports no SD card.
     */
    @InjectView(R.id.sendBtn3)
    private Button sendBtn3;
    /**
     * progressBar2 and progressTextView show a picture download that must finish before the doodle
     * screen opens. Only the socket download in loadDyPic writes percentages into the text view.
     */
    @InjectView(R.id.progressBar2)
    private ProgressBar progressBar2;
    @InjectView(R.id.progressTextView)
    private TextView progressTextView;
    /**
     * The text message being typed. Emoji picks are inserted as image spans at the cursor, and
     * sendBtn reads the editable text and clears the field before sending.
     */
    @InjectView(R.id.content)
    private EditText content;
    @InjectView(R.id.voiceBtn)
    private Button voiceBtn;
    /**
     * The tool panel holds two grids: weixinToolGridView for the tool actions and weixinBgGridView
     * for emoji. hidenWeixinTool and tool position 2 switch between them, so only one shows at a
     * time.
     */
    @InjectView(R.id.weixinTool)
    private View weixinTool;
    @InjectView(R.id.weixinToolGridView)
    private GridView weixinToolGridView;
    @InjectView(R.id.weixinBgGridView)
    private GridView weixinBgGridView;

    /**
     * A custom layout that reports keyboard show and hide events; its listener keeps
     * isKeyboardShowing current. The same layout is handed to VoiceRecorderModel for the voice
     * button.
     */
    @InjectView(R.id.rootLayout)
    private RelativeLayout rootLayout;

    @InjectView(R.id.sendBtn)
    private Button sendBtn;

    @InjectView(R.id.listView)
    private ListView listView;

    /**
     * The input row. changeInputBar hides it for any session state other than 0, state 20 hides it
     * as well, and no code here makes it visible again.
     */
    @InjectView(R.id.r2)
    private View r2;

    // 大的星星选择区域
    @InjectView(R.id.bigStarSelLayout)
    private View bigStarSelLayout;
    // 5个星星的控件
    private ImageView star1;
    private ImageView star2;
    private ImageView star3;
    private ImageView star4;
    private ImageView star5;
    // 5个星星的控件数组
    private ImageView[] stars;
    // 星星选择的索引,初始值为-1
    private int starSelIndex = -1;

    /**
     * The request code for picking a gallery image. onActivityResult copies the chosen picture to
     * a temp file before resizing it.
     */
    private static final int REQUEST_LOAD_IMAGE = 1;

    /**
     * The request code for the camera. The photo's target path is kept in imagePath so that
     * onActivityResult can find the file.
     */
    private static final int REQUEST_LOAD_IMAGE_CAMERA = 2;

    /**
     * Passed when the question picture is sent to the doodle screen. onActivityResult has no
     * branch for this code, so its result falls through to the debug log.
     */
    public static final int REQUEST_DONE = 4;

    /**
     * Set in initListener from MsgClient.getInstance(). sendMessage uses it on a worker thread to
     * send a message and wait for the reply.
     */
    private MsgClient msgClient;

    // 播放语音
    private final MediaPlayer mediaPlayer = new MediaPlayer();

    /**
     * Both come from msgListDy in onCreate. toType picks the title and avatar logic (USER) and the
     * sender-name labels on incoming rows (GROUP), and toId is the peer id sent with every
     * outgoing message.
     */
    private ToType toType;
    private String toId;
    private Account toAccount;
    private Account selfAccount;

    /**
     * The in-memory session record. Its state (0, 1, 2, 3, 4, 10 or 20 in this class) drives
     * changeRightBtn and changeInputBar. State changes write to both this object and msgListDyDao,
     * except in the broadcast receivers, which only change this object.
     */
    private MsgListDy msgListDy;
    /**
     * The message rows in display order, which the adapter maps to list positions after the
     * question rows. initMsgDetailDyList replaces the whole list from the DAO, and sends and
     * receives append to it.
     */
    private List<MsgDetailDy> dyMsgDetailList;

    /**
     * Outgoing messages whose send is still in progress. getView shows a spinner for these and a
     * resend button for other unsent outgoing rows. sendMessage removes each entry on success,
     * failure or no network.
     */
    private final List<MsgDetailDy> waitSendList = new ArrayList<MsgDetailDy>();
    /**
     * The camera output path. It is saved in onSaveInstanceState and restored in onCreate, so that
     * a photo result still finds its file after the activity is recreated.
     */
    private String imagePath;

    /**
     * Track the voice row that is currently animating: its view, its direction (which selects the
     * idle drawable to restore) and its message. getView uses lastMsgDetailDy to restart the
     * animation on a freshly inflated row.
     */
    private ImageView lastImageView;
    private boolean lastVoiceIsOut;
    private MsgDetailDy lastMsgDetailDy;

    /**
     * Seven receivers, each created and registered in initReceiver and unregistered in onDestroy.
     */
    private BroadcastReceiver toTeacherTheStudentFinishSessionReceiver;
    private BroadcastReceiver toTeacherTheStudentMarkSessionReceiver;
    private BroadcastReceiver toStudentTheTeacherGiveUpSessionReceiver;
    private BroadcastReceiver dyNewMessageReceiver;
    private BroadcastReceiver toClientSysForceedSessionReceiver;
    private BroadcastReceiver imageDoodleReceiver;
    private BroadcastReceiver mBatInfoReceiver;

    /**
     * An anonymous adapter built in initWidgits. Other methods call notifyDataSetChanged after
     * changing dyMsgDetailList, waitSendList or account data.
     */
    private BaseAdapter dyMsgListAdapter;

    /**
     * Runs the hold-to-record voice button. Its finished callback turns a recording into a VOICE
     * message, and its stop callback resets the animation on lastImageView.
     */
    private VoiceRecorderModel voiceRecorderModel;
    private Thread imageGetThread;

    /**
     * Kept current by rootLayout's keyboard listener. showSoftInput compares against it so it only
     * asks the input method to change when the state differs.
     */
    private boolean isKeyboardShowing = false;

    private static final int USER_UPDATE_BETWEEN_TIME = 5;// 与服务器用户信息同步的间隔，单位：分钟

    private Question question;
    /**
     * The DAOs query by session id and logged-in account id. The only statements in this file that
     * write session state to msgListDyDao are modifyState and modifyModifyTime.
     */
    private final MsgListDyDao msgListDyDao = new MsgListDyDao(this);
    private final QuestionDao questionDao = new QuestionDao(this);
    private final MsgDetailDyDao msgDetailDyDao = new MsgDetailDyDao();
    private final FriendDaoAdapter friendDaoAdapter = new FriendDaoAdapter(this);

    /**
     * Created while the activity is constructed, so its posts run on the main thread. Every worker
     * thread in this class posts list, adapter and view changes through it.
     */
    private final Handler handler = new Handler();

    /**
     * Loaded once in initWidgits. It decides whether UserDetailActivity gets the is.show.msgbtn
     * extra (peer is a friend) or the is.show.friendrequestbtn extra.
     */
    private List<String> friendAccountIdList;

    /**
     * Restores the pending camera path. A null bundle means a fresh start, and imagePath stays
     * null.
     */
    private void loadIfdestroy(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            imagePath = savedInstanceState.getString("imagePath");
        }
    }

    private void saveIfdestroy(Bundle outState) {
        outState.putString("imagePath", imagePath);
    }

    /**
     * super saves the view state first; the pending camera path is then added under the key that
     * loadIfdestroy reads back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveIfdestroy(outState);
    }

    /**
     * SESSION_ID is the launch extra naming the session. SESSION_ID and MSG_ID are also the extras
     * read from new-message broadcasts.
     */
    public static final String SESSION_ID = "session.id";
    public static final String TO_ID = "to.id";
    public static final String MSG_ID = "msg.id";
    public static final String AMOUNT = "amount";
    public static final String IS_FROM_FINISH_MESSAGE = "is.from.finish.message";
    private String sessionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadIfdestroy(savedInstanceState);

        // Everything below depends on this session id. When no session row exists for it and the
        // logged-in account, the activity shows a toast and finishes before any layout is
        // inflated.
        sessionId = getIntent().getStringExtra(SESSION_ID);
        msgListDy = msgListDyDao.getMsgListDyBySessionId(sessionId, getLoginedUser().getAccountId());
        if (msgListDy == null) {

            ToastUtils.displayTextShort(this, "会话不存在");

            finish();
            return;
        }

        // The question can be null. The adapter then adds no question rows, and the tip code
        // treats the question type as 0.
        question = questionDao.getQuestionById(msgListDy.getQuestionId(), getLoginedUser().getAccountId());

        setContentView(R.layout.dy_chat);

        // toType.valueOf turns the stored integer into the enum; that enum decides title handling
        // and name labels.
        toType = ToType.valueOf(msgListDy.getToType());
        toId = msgListDy.getToId();

        ChatActivityHelper.initWeiXinServer(getLoginedUser(), this);
        initStars();
        // Must run before changeRightBtn and initMsgDetailDyList. It creates dyMsgListAdapter,
        // which the load callback notifies, and loads friendAccountIdList, which the button
        // handlers read.
        initWidgits();
        changeRightBtn();
        changeInputBar();

        // Both branches call initMsgDetailDyList with an empty receive time, so the full session
        // is requested from the server whether or not local rows exist.
        if (Validators.isEmpty(dyMsgDetailList)) {
            initMsgDetailDyList("");
        } else {
            DateUtils.date2String(dyMsgDetailList.get(dyMsgDetailList.size() - 1).getReceiveTime(),
                    "yyyy-MM-dd HH:mm:ss");
            initMsgDetailDyList("");
        }
    }

    /**
     * Collects the five star views in order so that a star's index maps to a rating.
     */
    private void initStars() {
        star1 = (ImageView) findViewById(R.id.star1);
        star2 = (ImageView) findViewById(R.id.star2);
        star3 = (ImageView) findViewById(R.id.star3);
        star4 = (ImageView) findViewById(R.id.star4);
        star5 = (ImageView) findViewById(R.id.star5);
        stars = new ImageView[] { star1, star2, star3, star4, star5 };

        for (int i = 0; i < 5; i++) {
            // 匿名内部类中只能访问final变量，所以复制一份
            final int temp = i;
            stars[temp].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The rating is the star's index plus one, and every star up to and including
                    // the tapped one is drawn selected. For example, tapping the third star (temp
                    // 2) sets starSelIndex to 3 and selects stars 0 to 2.
                    starSelIndex = temp + 1;
                    for (int j = 0; j < 5; j++) {
                        if (j <= temp) {
                            stars[j].setImageResource(R.drawable.dy_star_big_sel);
                        } else {
                            stars[j].setImageResource(R.drawable.dy_star_big_unsel);
                        }
                    }
                }
            });
        }
    }

    /**
     * Registers the receivers and listeners first, then loads data and builds the adapter. It ends
     * by wiring the voice recorder, whose finished callback sends a VOICE message through the same
     * path as text and images.
     */
    private void initWidgits() {
        initReceiver();
        initListener();

        // Text and image messages of this session are marked read when the screen opens. Voice
        // messages are not, so their unread dot stays until each one is played.
        msgDetailDyDao.modifyMsgReadedOfAllImageOrTextMsgs(sessionId, getLoginedUser().getAccountId());

        dyMsgDetailList = msgDetailDyDao.getMsgDetailDyListBySessionId(sessionId, getLoginedUser().getAccountId());

        friendAccountIdList = friendDaoAdapter.getFriendAccountIdListByAccountId(getLoginedUser().getAccountId(), true);

        // Only a USER chat looks up accounts. The GROUP branch is empty, so group chats keep the
        // default title.
        if (ToType.USER == toType) {
            toAccount = AccountModel.instance(this).getAccountByAccountId(toId);
            selfAccount = AccountModel.instance(this).getAccountByAccountId(getLoginedUser().getAccountId());
            if (toAccount != null) {
                // 设置标题
                title.setText(toAccount.getRealName());
            }

            Set<String> updateAccountIdSet = new HashSet<String>();
            // The peer is refetched when it is missing locally or its updateTime is more than
            // USER_UPDATE_BETWEEN_TIME minutes old. For example, updated at 10:00 and now 10:06:
            // 10:05 is before 10:06, so toId goes into the set. The own account is fetched only
            // when it is missing.
            if (toAccount == null || (DateUtils.addMinute(toAccount.getUpdateTime(), USER_UPDATE_BETWEEN_TIME).before(new Date()))) {
                updateAccountIdSet.add(toId);
            }
            if (selfAccount == null) {
                updateAccountIdSet.add(getLoginedUser().getAccountId());
            }
            // With an empty set, tryUpdateUser does nothing, so no request is made when both
            // accounts are fresh.
            tryUpdateUser(ArrayUtils.toArray(updateAccountIdSet));

        } else if (ToType.GROUP == toType) {
        }

        // The question is drawn before the messages: one row when it lacks text or pictures, two
        // rows (text, then picture) when it has both. getCount and getView must use the same rule,
        // or positions shift onto the wrong message.
        dyMsgListAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                // 默认是dyMsgDetailList.size()
                int msgNum = dyMsgDetailList.size();
                // For example, 5 messages and a question with text and 2 pictures give 7 rows; a
                // picture-only question gives 6; no question gives 5.
                if (question != null) {
                    if (question != null && !Validators.isEmpty(question.getText()) && question.getPicCount() > 0) {
                        msgNum += 2;
                    } else {
                        msgNum += 1;
                    }
                }
                return msgNum;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Every call inflates a fresh view and ignores convertView, so row state such as a
                // running voice animation is reapplied inside this method.
                View view = null;

                if (position == 0) {// 如果有问题
                    if (question != null) {
                        // A question with empty text is drawn as its picture alone in one row. Own
                        // questions use the right-hand layout and others the left-hand layout.
                        if (Validators.isEmpty(question.getText())) {
                            int res = R.layout.msg_left_item;
                            if (question.getFromAccountId().equals(getLoginedUser().getAccountId())) {
                                res = R.layout.msg_right_item;
                            } else {
                                res = R.layout.msg_left_item;
                            }
                            view = getLayoutInflater().inflate(res, null);
                            ImageButton iconBtn = (ImageButton) view.findViewById(R.id.iconBtn);
                            ImageView image_pic = (ImageView) view.findViewById(R.id.image_pic);
                            View itemView = view.findViewById(R.id.r1);

                            TextView content = (TextView) view.findViewById(R.id.content);
                            content.setVisibility(View.GONE);
                            image_pic.setVisibility(View.VISIBLE);
                            BitmapUtils.loadImg4Url(DyChatActivity.this, image_pic, question.getRealPicUrl());
                            if (question.getFromAccountId().equals(getLoginedUser().getAccountId())) {
                                BitmapUtils.loadImg4RoundPhotoUrl(DyChatActivity.this, iconBtn, getLoginedUser().getHeadIcon(), false);
                            } else {
                                Account account = AccountModel.instance(DyChatActivity.this).getAccountByAccountId(question.getFromAccountId());
                                BitmapUtils.loadImg4RoundPhotoUrl(DyChatActivity.this, iconBtn, account, false);
                            }
                            // The avatar click uses FLAG_ACTIVITY_NO_USER_ACTION. For other users,
                            // friendAccountIdList picks which of two boolean extras goes to
                            // UserDetailActivity.
                            iconBtn.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                    if (getLoginedUser().getAccountId().equals(question.getFromAccountId())) {// 如果是自己,跳到ProfileActivity
                                        intent.setClass(DyChatActivity.this, ProfileActivity.class);
                                    } else {// 否则跳到UserDetailActivity
                                        intent.setClass(DyChatActivity.this, UserDetailActivity.class);
                                        intent.putExtra("accountId", question.getFromAccountId());
                                        if (friendAccountIdList.contains(question.getFromAccountId())) {
                                            intent.putExtra("is.show.msgbtn", true);
                                        } else {
                                            intent.putExtra("is.show.friendrequestbtn", true);
                                        }
                                    }
                                    startActivity(intent);
                                }
                            });
                            itemView.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // While the session is still open (state 0), tapping the
                                    // question picture opens it for drawing. Once the session has
                                    // moved on, it opens read-only in ImageActivity by question id
                                    // and URL.
                                    if (msgListDy.getState() == 0) {
                                        questionToDoodle();
                                    } else {
                                        Intent intent = new Intent();
                                        intent.setClass(DyChatActivity.this, ImageActivity.class);
                                        intent.putExtra("param.show.type", ImageActivity.PARAM_SHOW_TYPE_BY_QUESTION_URL);
                                        intent.putExtra("question.id", question.getId());
                                        intent.putExtra("question.url", question.getRealPicUrl());
                                        startActivity(intent);
                                    }
                                }
                            });
                            return view;
                        } else {
                            int res = R.layout.msg_left_item;
                            if (question.getFromAccountId().equals(getLoginedUser().getAccountId())) {
                                res = R.layout.msg_right_item;
                            } else {
                                res = R.layout.msg_left_item;
                            }
                            view = getLayoutInflater().inflate(res, null);
                            ImageButton iconBtn = (ImageButton) view.findViewById(R.id.iconBtn);
                            TextView content = (TextView) view.findViewById(R.id.content);
                            if (question.getFromAccountId().equals(getLoginedUser().getAccountId())) {
                                BitmapUtils.loadImg4RoundPhotoUrl(DyChatActivity.this, iconBtn, getLoginedUser().getHeadIcon(), false);
                            } else {
                                Account account = AccountModel.instance(DyChatActivity.this).getAccountByAccountId(question.getFromAccountId());
                                BitmapUtils.loadImg4RoundPhotoUrl(DyChatActivity.this, iconBtn, account, false);
                            }
                            iconBtn.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                    if (getLoginedUser().getAccountId().equals(question.getFromAccountId())) {// 如果是自己,跳到ProfileActivity
                                        intent.setClass(DyChatActivity.this, ProfileActivity.class);
                                    } else {// 否则跳到UserDetailActivity
                                        intent.setClass(DyChatActivity.this, UserDetailActivity.class);
                                        intent.putExtra("accountId", question.getFromAccountId());
                                        if (friendAccountIdList.contains(question.getFromAccountId())) {
                                            intent.putExtra("is.show.msgbtn", true);
                                        } else {
                                            intent.putExtra("is.show.friendrequestbtn", true);
                                        }
                                    }
                                    startActivity(intent);
                                }
                            });
                            content.setText(question.getText());
                            return view;
                        }
                    }
                } else if (position == 1) {// 问题既有文字又有图片时,第二条显示问题的图片
                    // When position 1 is not a question picture (no question, or the question uses
                    // a single row), control falls through to the message code below with the
                    // matching offset.
                    if (question != null && !Validators.isEmpty(question.getText()) && question.getPicCount() > 0) {
                        int res = R.layout.msg_left_item;
                        if (question.getFromAccountId().equals(getLoginedUser().getAccountId())) {
                            res = R.layout.msg_right_item;
                        } else {
                            res = R.layout.msg_left_item;
                        }
                        view = getLayoutInflater().inflate(res, null);
                        ImageButton iconBtn = (ImageButton) view.findViewById(R.id.iconBtn);
                        ImageView image_pic = (ImageView) view.findViewById(R.id.image_pic);
                        View itemView = view.findViewById(R.id.r1);

                        TextView content = (TextView) view.findViewById(R.id.content);
                        content.setVisibility(View.GONE);
                        image_pic.setVisibility(View.VISIBLE);
                        if (question.getFromAccountId().equals(getLoginedUser().getAccountId())) {
                            BitmapUtils.loadImg4RoundPhotoUrl(DyChatActivity.this, iconBtn, getLoginedUser().getHeadIcon(), false);
                        } else {
                            Account account = AccountModel.instance(DyChatActivity.this).getAccountByAccountId(question.getFromAccountId());
                            BitmapUtils.loadImg4RoundPhotoUrl(DyChatActivity.this, iconBtn, account, false);
                        }
                        iconBtn.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                if (getLoginedUser().getAccountId().equals(question.getFromAccountId())) {// 如果是自己,跳到ProfileActivity
                                    intent.setClass(DyChatActivity.this, ProfileActivity.class);
                                } else {// 否则跳到UserDetailActivity
                                    intent.setClass(DyChatActivity.this, UserDetailActivity.class);
                                    intent.putExtra("accountId", question.getFromAccountId());
                                    if (friendAccountIdList.contains(question.getFromAccountId())) {
                                        intent.putExtra("is.show.msgbtn", true);
                                    } else {
                                        intent.putExtra("is.show.friendrequestbtn", true);
                                    }
                                }
                                startActivity(intent);
                            }
                        });

                        BitmapUtils.loadImg4Url(DyChatActivity.this, image_pic, question.getRealPicUrl());

                        itemView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (msgListDy.getState() == 0) {
                                    questionToDoodle();
                                } else {
                                    Intent intent = new Intent();
                                    intent.setClass(DyChatActivity.this, ImageActivity.class);
                                    intent.putExtra("param.show.type", ImageActivity.PARAM_SHOW_TYPE_BY_QUESTION_URL);
                                    intent.putExtra("question.id", question.getId());
                                    intent.putExtra("question.url", question.getRealPicUrl());
                                    startActivity(intent);
                                }
                            }
                        });

                        return view;
                    }
                }
                // diff is the number of question rows before the messages, computed with the same
                // test as getCount. For example, with a two-row question, position 2 maps to
                // message 0.
                int diff = 0;
                if (question != null) {
                    if (question != null && !Validators.isEmpty(question.getText()) && question.getPicCount() > 0) {
                        diff = diff + 2;
                    } else {
                        diff = diff + 1;

                    }
                }

                final MsgDetailDy msgDetailDy = dyMsgDetailList.get(position - diff);
                int res = R.layout.msg_left_item;
                // Outgoing messages use the right-hand layout and incoming ones the left-hand
                // layout, so which views exist depends on isOut.
                if (msgDetailDy.isOut()) {
                    res = R.layout.msg_right_item;
                } else {
                    res = R.layout.msg_left_item;
                }
                view = getLayoutInflater().inflate(res, null);
                final ImageView newMsgView = (ImageView) view.findViewById(R.id.newMsgView);
                TextView time = (TextView) view.findViewById(R.id.time);
                TextView systemText = (TextView) view.findViewById(R.id.systemText);
                TextView content = (TextView) view.findViewById(R.id.content);
                final ImageView image = (ImageView) view.findViewById(R.id.image);
                final ImageView image_pic = (ImageView) view.findViewById(R.id.image_pic);
                final View itemView = view.findViewById(R.id.r1);

                ImageButton iconBtn = (ImageButton) view.findViewById(R.id.iconBtn);
                // A sender id equal to this literal string turns the row into a plain notice. Only
                // systemText is shown, avatar, bubble and images are hidden, and no click handlers
                // are attached.
                if ("00000000000000000000000000000000".equals(msgDetailDy.getFromAccountId())) {
                    systemText.setVisibility(View.VISIBLE);
                    systemText.setText(msgDetailDy.getContent());
                    content.setVisibility(View.GONE);
                    image.setVisibility(View.GONE);
                    image_pic.setVisibility(View.GONE);
                    iconBtn.setVisibility(View.GONE);
                    itemView.setVisibility(View.GONE);
                } else {
                    if (msgDetailDy.isOut()) {
                        BitmapUtils.loadImg4RoundPhotoUrl(DyChatActivity.this, iconBtn, getLoginedUser().getHeadIcon(), false);
                    } else if ("00000000000000000000000000000000".equals(msgDetailDy.getFromAccountId())) {
                        iconBtn.setImageResource(R.drawable.logo);
                    } else {
                        Account account = AccountModel.instance(DyChatActivity.this).getAccountByAccountId(msgDetailDy.getFromAccountId());
                        BitmapUtils.loadImg4RoundPhotoUrl(DyChatActivity.this, iconBtn, account, false);
                    }

                    iconBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                            if (msgDetailDy.isOut()) {// 如果是自己,跳到ProfileActivity
                                intent.setClass(DyChatActivity.this, ProfileActivity.class);
                            } else {// 否则跳到UserDetailActivity
                                intent.setClass(DyChatActivity.this, UserDetailActivity.class);
                                intent.putExtra("accountId", msgDetailDy.getFromAccountId());
                                if (friendAccountIdList.contains(msgDetailDy.getFromAccountId())) {
                                    intent.putExtra("is.show.msgbtn", true);
                                } else {
                                    intent.putExtra("is.show.friendrequestbtn", true);
                                }
                            }
                            startActivity(intent);
                        }
                    });

                    // The time label is hidden when a message arrives within 60000 ms of the one
                    // before it. For example, 10:00:00 then 10:00:45 differ by 45000 ms, so the
                    // label is hidden. The first message keeps the layout's default visibility.
                    if (position - diff > 0) {
                        MsgDetailDy previousDy = dyMsgDetailList.get(position - diff - 1);
                        if (msgDetailDy.getReceiveTime().getTime() - previousDy.getReceiveTime().getTime() < 60000) {
                            time.setVisibility(View.GONE);
                        } else {
                            time.setVisibility(View.VISIBLE);
                        }
                    }
                    time.setText(DateUtils.date2StringByMinute(msgDetailDy.getReceiveTime()));
                    // Group chats label incoming rows with the sender's real name, or "[未知]" when
                    // the account is not stored locally.
                    if (toType == ToType.GROUP && !msgDetailDy.isOut()) {
                        TextView name = (TextView) view.findViewById(R.id.name);
                        Account account = AccountModel.instance(DyChatActivity.this).getAccountByAccountId(msgDetailDy.getFromAccountId());
                        name.setText(account == null ? "[未知]" : account.getRealName());
                        name.setVisibility(View.VISIBLE);
                    }

                    // An outgoing message not yet confirmed shows either a spinner, while it is in
                    // waitSendList, or a resend button. The resend sends the same message again
                    // with isResend true, using the method for its message type.
                    if (msgDetailDy.isOut() && (msgDetailDy.isSent() == false)) {
                        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
                        final ImageButton resendBtn = (ImageButton) view.findViewById(R.id.resendBtn);
                        if (waitSendList.contains(msgDetailDy)) {
                            progressBar.setVisibility(View.VISIBLE);
                        } else {
                            resendBtn.setVisibility(View.VISIBLE);
                            resendBtn.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (MsgType.TEXT.getValue() == msgDetailDy.getMsgType()) {
                                        sendTextMessage(msgDetailDy, true);
                                    } else if (MsgType.IMAGE.getValue() == msgDetailDy.getMsgType() || MsgType.IMAGE_FOR_CONTENT_URL.getValue() == msgDetailDy.getMsgType()) {
                                        sendImageMessage(msgDetailDy, true);
                                    } else if (MsgType.VOICE.getValue() == msgDetailDy.getMsgType() || MsgType.VOICE_FOR_CONTENT_URL.getValue() == msgDetailDy.getMsgType()) {
                                        sendVoiceMessage(msgDetailDy, true);
                                    }
                                }
                            });
                        }
                    }

                    if (MsgType.TEXT.getValue() == msgDetailDy.getMsgType()) {
                        // Text content can hold image tags; setTextByBqImg draws them as 35 dp
                        // square emoji images.
                        TextViewHtmlUtil.setTextByBqImg(DyChatActivity.this, content, msgDetailDy.getContent(),
                                (int) DisplayUtils.getPxByDp(DyChatActivity.this, 35.0f), (int) DisplayUtils.getPxByDp(DyChatActivity.this, 35.0f));
                    } else if (MsgType.IMAGE.getValue() == msgDetailDy.getMsgType() || MsgType.IMAGE_FOR_CONTENT_URL.getValue() == msgDetailDy.getMsgType()) {
                        content.setVisibility(View.GONE);
                        image_pic.setVisibility(View.VISIBLE);
                        // Image rows expect getContentObj to hold a Bitmap. Rows created in this
                        // class set it to a thumbnail decoded with 100 by 100 bounds.
                        image_pic.setImageBitmap((Bitmap) msgDetailDy.getContentObj());

                        itemView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // While the session is open, the picture is drawn on locally. If
                                // the large file is missing, it is downloaded first: over HTTP
                                // from contentExt for URL-type images, otherwise with a socket
                                // image request. Both download paths open the doodle screen once
                                // the file exists.
                                if (msgListDy.getState() == 0) {
                                    String fileName = FileUtils.getDrawableFileName(msgDetailDy.getContent());
                                    File file = new File(fileName);
                                    if (!file.exists()) {
                                        if (MsgType.IMAGE_FOR_CONTENT_URL.getValue() == msgDetailDy.getMsgType()) {
                                            loadDyPicFromUpyun(msgDetailDy);
                                        } else {
                                            loadDyPic(msgDetailDy);
                                        }
                                    } else {
                                        goToDoodle(msgDetailDy);
                                    }
                                } else {
                                    // Closed sessions show the picture read-only in ImageActivity,
                                    // which gets the message id.
                                    Intent intent = new Intent();
                                    intent.setClass(DyChatActivity.this, ImageActivity.class);
                                    intent.putExtra("param.show.type", ImageActivity.PARAM_SHOW_TYPE_BY_DYMSGPIC);
                                    intent.putExtra("param.msg.id", msgDetailDy.getId());
                                    startActivity(intent);
                                }
                            }
                        });
                    } else if (MsgType.VOICE.getValue() == msgDetailDy.getMsgType() || MsgType.VOICE_FOR_CONTENT_URL.getValue() == msgDetailDy.getMsgType()) {
                        content.setVisibility(View.GONE);
                        image.setVisibility(View.VISIBLE);

                        if (!msgDetailDy.isOut() && !msgDetailDy.isReaded()) {// 如果不是发出的消息且未读,将新消息标志置为可见
                            newMsgView.setVisibility(View.VISIBLE);
                        }

                        // 如果语音条目正在播放,那么继续显示播放动画
                        if (lastMsgDetailDy != null && lastMsgDetailDy.getId().equals(msgDetailDy.getId()) && mediaPlayer.isPlaying()) {
                            // A freshly inflated row for the message that is still playing gets
                            // the playing animation again. The completion listener is replaced so
                            // that playback end resets this new view rather than the row it
                            // replaced.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    image.setBackgroundResource(msgDetailDy.isOut() ? R.anim.chatto_voice_playing : R.anim.chatfrom_voice_playing);

                                    // Start the voice playing animation
                                    final AnimationDrawable anim = (AnimationDrawable) image.getBackground();
                                    anim.start();

                                    mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            mp.reset();
                                            anim.stop();
                                            image.setBackgroundResource(msgDetailDy.isOut() ? R.drawable.chatto_voice_playing : R.drawable.chatfrom_voice_playing);
                                        }

                                    });
                                }
                            });
                        }

                        itemView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // For voice rows, contentObj holds the voice id string, which
                                // names the .amr file. The recorder callback sets it to the
                                // recording's fileId.
                                String VOICE_ID = (String) msgDetailDy.getContentObj();
                                Log.d("wpchat", "VOICE_ID:" + VOICE_ID);

                                if (!msgDetailDy.isOut() && !msgDetailDy.isReaded()) {// 如果不是发出的消息并且消息未读,将新语音消息标志置为隐藏...
                                    msgDetailDyDao.modifyMsgReaded(VOICE_ID);
                                    msgDetailDy.setReaded(true);

                                    newMsgView.setVisibility(View.INVISIBLE);
                                }

                                // playVoice stops any running clip first. If the tapped row is the
                                // one that was playing, the tap only stops it.
                                playVoice(VOICE_ID, image, msgDetailDy);
                            }
                        });

                        TextView vioce_length = (TextView) view.findViewById(R.id.vioce_length);
                        vioce_length.setVisibility(View.VISIBLE);
                        vioce_length.setText(msgDetailDy.getVoiceLength() + "\"");
                        // The bubble width is scaled by the recorded length in seconds, which the
                        // label beside it also shows.
                        ChatActivityHelper.fixVoiceLayoutWidth(DyChatActivity.this, view, msgDetailDy.getVoiceLength());
                    }
                    // Long press opens a menu whose entries depend on type and send state. "删除信息"
                    // is always index 0, and "重新发送" appears only for outgoing unsent rows.
                    itemView.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            List<String> eventsList = new ArrayList<String>();
                            eventsList.add("删除信息");
                            if (msgDetailDy.isOut() && msgDetailDy.isSent() == false) {
                                eventsList.add("重新发送");
                            }

                            Builder builder = new AlertDialog.Builder(DyChatActivity.this);
                            if (MsgType.TEXT.getValue() == msgDetailDy.getMsgType()) {
                                if (msgDetailDy.isOut() && msgDetailDy.isSent() == false) {
                                    // For an unsent text the list starts as [delete, resend].
                                    // Resend is copied to the end and index 1 becomes copy, giving
                                    // [delete, copy, resend], so the switch indexes 0, 1 and 2
                                    // line up. A sent text gets [delete, copy].
                                    eventsList.add(eventsList.get(1));
                                    eventsList.set(1, "复制信息");
                                } else {
                                    eventsList.add("复制信息");
                                }

                                // The dialog title shows the text with image tags stripped.
                                builder.setTitle(StringUtil.filterImgTag(msgDetailDy.getContent()));
                                builder.setItems(eventsList.toArray(new String[0]), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                        // 删除信息
                                        case 0:
                                            // Deletion removes the DAO row and the in-memory
                                            // entry, then redraws. Both must be updated, or the
                                            // row reappears on the next reload or stays on screen.
                                            msgDetailDyDao.removeMsg(msgDetailDy.getId());
                                            dyMsgDetailList.remove(msgDetailDy);
                                            dyMsgListAdapter.notifyDataSetChanged();
                                            break;
                                        // 复制文字信息
                                        case 1:
                                            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                            cmb.setText(msgDetailDy.getContent());
                                            break;
                                        // 重新发送
                                        case 2:
                                            sendTextMessage(msgDetailDy, true);
                                            break;
                                        default:
                                            break;
                                        }
                                    }
                                });
                            } else if (MsgType.IMAGE.getValue() == msgDetailDy.getMsgType() || MsgType.IMAGE_FOR_CONTENT_URL.getValue() == msgDetailDy.getMsgType()) {
                                builder.setTitle("[图片]");
                                builder.setItems(eventsList.toArray(new String[0]), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                        // 删除图片信息
                                        case 0:
                                            // Image rows keep the id as content, so removal uses
                                            // the content value both for the DAO row and for the
                                            // local drawable file.
                                            msgDetailDyDao.removeMsg(msgDetailDy.getContent());
                                            FileUtils.deleteDrawable(msgDetailDy.getContent());
                                            dyMsgDetailList.remove(msgDetailDy);
                                            dyMsgListAdapter.notifyDataSetChanged();
                                            break;
                                        // 重新发送
                                        case 1:
                                            sendImageMessage(msgDetailDy, true);
                                            break;
                                        default:
                                            break;
                                        }
                                    }
                                });
                            } else if (MsgType.VOICE.getValue() == msgDetailDy.getMsgType() || MsgType.VOICE_FOR_CONTENT_URL.getValue() == msgDetailDy.getMsgType()) {
                                builder.setTitle("[语音]");
                                builder.setItems(eventsList.toArray(new String[0]), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                        // 删除语音信息
                                        case 0:
                                            // Voice rows are deleted by the voice id in
                                            // contentObj, which names both the DAO row and the
                                            // local voice file.
                                            msgDetailDyDao.removeMsg((String) msgDetailDy.getContentObj());
                                            FileUtils.deleteVoice((String) msgDetailDy.getContentObj());
                                            dyMsgDetailList.remove(msgDetailDy);
                                            dyMsgListAdapter.notifyDataSetChanged();
                                            break;
                                        // 重新发送
                                        case 1:
                                            sendVoiceMessage(msgDetailDy, true);
                                            break;
                                        default:
                                            break;
                                        }
                                    }
                                });
                            }
                            Dialog dialog = builder.create();
                            dialog.show();

                            return true;
                        }
                    });
                }
                return view;
            }
        };

        listView.setAdapter(dyMsgListAdapter);

        // Posted so that the scroll to the last row runs after the list has laid out its first set
        // of rows.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(listView.getAdapter().getCount() - 1);
            }
        });

        // The stop callback resets the animation on whichever row last played.
        voiceRecorderModel = new VoiceRecorderModel(this, rootLayout, voiceBtn, new OnStopPlayVoiceListener() {
            @Override
            public void onStopPlayVoice() {
                if (lastImageView != null) {
                    final AnimationDrawable anim = (AnimationDrawable) lastImageView.getBackground();
                    anim.stop();
                    lastImageView.setBackgroundResource(lastVoiceIsOut ? R.drawable.chatto_voice_playing : R.drawable.chatfrom_voice_playing);
                }
            }
        });
        voiceRecorderModel.initVoiceButton(mediaPlayer, new OnRecordFinishedListener() {
            @Override
            public void onSuccess(String fileId, int speakTime, String voicePath) {
                // A recorded clip becomes an outgoing, unsent VOICE message. The recorder's fileId
                // serves as message id, content and contentObj, and speakTime is the voice length.
                MsgDetailDy detailDy = new MsgDetailDy(fileId, sessionId, getLoginedUser().getAccountId(), "", toType.getValue(), toId, true, MsgType.VOICE.getValue(), fileId, new Date(),
                        true, false, speakTime);
                detailDy.setContentObj(fileId);
                sendVoiceMessage(detailDy, false);
            }

        });
    }

    /**
     * Only hides the input row. Any non-zero state, for example 1 after finishing or 3 after
     * giving up, removes it.
     */
    private void changeInputBar() {
        if (msgListDy.getState() != 0) {
            r2.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the title-bar button for the current msgListDy state. State changes elsewhere
     * update msgListDy first and then call this, so the button and its handler always match the
     * newest state.
     */
    private void changeRightBtn() {
        // When the session belongs to someone else, the logged-in user is answering. The only
        // action offered is giving up, and only while the state is 0.
        if (!msgListDy.getFromAccountId().equals(getLoginedUser().getAccountId())) {// 如果是收到的留言消息
            if (msgListDy.getState() == 0) {// 答疑进行中时显示“放弃答疑”按钮
                rightBtn.setVisibility(View.VISIBLE);
                rightBtn.setText("放弃答疑");
                rightBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String tip = "确认您要放弃答疑？";
                        // Question types 1 and 4 add a warning about losing the reward, named
                        // through string resources. Other types, or no question, use the plain
                        // confirm text.
                        switch (question == null ? 0 : question.getType()) {
                        case 1:
                            tip = "如果放弃答疑，您将不能得到" + getString(R.string.ji_fen) + "，确认您要放弃答疑？";
                            break;
                        case 4:
                            tip = "如果放弃答疑，您将不能得到" + getString(R.string.peng_b) + "，确认您要放弃答疑？";
                            break;
                        default:
                            break;
                        }
                        AlertDialogUtils.showConfirmDialog(DyChatActivity.this, tip, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // On success the state becomes 3 with a tip row. Failures are
                                // turned into state changes or toasts by giveUpDySessionFail.
                                GiveUpTask task = new GiveUpTask(DyChatActivity.this);
                                task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<Object>() {
                                    @Override
                                    public void successCallback(Result<Object> result) {
                                        modifyMsgListDyState(3, "11111111111111111111000000000007", "您好！您已成功放弃本次答疑。");
                                    }
                                });
                                task.setAsyncTaskFailCallback(new AsyncTaskFailCallback<Object>() {
                                    @Override
                                    public void failCallback(Result<Object> result) {
                                        giveUpDySessionFail(result);
                                    }
                                });
                                task.execute(sessionId, toId);
                            }
                        });
                    }
                });
            } else {
                rightBtn.setVisibility(View.INVISIBLE);

            }
        } else {// 如果是发出的留言消息
            switch (msgListDy.getState()) {
            // 0在等待答案中...
            case 0:
                bigStarSelLayout.setVisibility(View.GONE);
                rightBtn.setVisibility(View.VISIBLE);
                rightBtn.setText("完成答疑");
                rightBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ending the session asks the server first. The local state moves to 1
                        // only in the success callback, or through endDySessionFail codes that
                        // report the session already moved on.
                        EndSessionTask task = new EndSessionTask(DyChatActivity.this);
                        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<Object>() {
                            @Override
                            public void successCallback(Result<Object> result) {
                                studentEndDySession();
                            }
                        });
                        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback<Object>() {
                            @Override
                            public void failCallback(Result<Object> result) {
                                endDySessionFail(result);
                            }
                        });
                        task.execute(sessionId, toId);
                    }
                });
                break;
            // 1已经结束
            case 1:
                bigStarSelLayout.setVisibility(View.GONE);
                rightBtn.setVisibility(View.VISIBLE);
                rightBtn.setText("评价");
                rightBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Moving to state 10 and calling changeRightBtn again shows the star area
                        // and turns this button into the submit action.
                        bigStarSelLayout.setVisibility(View.VISIBLE);
                        msgListDyDao.modifyState(10, sessionId, getLoginedUser().getAccountId());
                        msgListDy.setState(10);
                        changeRightBtn();
                    }
                });
                break;
            // 2被迫结束
            case 2:
                bigStarSelLayout.setVisibility(View.GONE);
                rightBtn.setVisibility(View.VISIBLE);
                rightBtn.setText("评价");
                rightBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bigStarSelLayout.setVisibility(View.VISIBLE);
                        msgListDyDao.modifyState(10, sessionId, getLoginedUser().getAccountId());
                        msgListDy.setState(10);
                        changeRightBtn();
                    }
                });
                break;
            // 3回答者已放弃
            case 3:
                bigStarSelLayout.setVisibility(View.GONE);
                rightBtn.setVisibility(View.VISIBLE);
                rightBtn.setText("重新提问");
                rightBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Re-asking needs the question both as an id on the session and as a local
                        // row. Either one missing shows the same toast and sends nothing.
                        String questionId = msgListDy.getQuestionId();
                        if (Validators.isEmpty(questionId)) {
                            ToastUtils.displayTextShort(DyChatActivity.this, "问题已不存在，请重新去维护提问吧");
                        } else {
                            final QuestionDao questionDao = new QuestionDao(DyChatActivity.this);
                            final Question question = questionDao.getQuestionById(questionId, getLoginedUser().getAccountId());
                            if (question == null) {
                                ToastUtils.displayTextShort(DyChatActivity.this, "问题已不存在，请重新去维护提问吧");
                                return;
                            }

                            ReQuestionTask reQuestionTask = new ReQuestionTask(DyChatActivity.this);
                            reQuestionTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<Object>() {
                                @Override
                                public void successCallback(Result<Object> result) {
                                    // On success the question returns to state 0 with a new
                                    // creation time. The session goes to state 20, which hides all
                                    // controls. The question's answerer id is cleared, a tip row
                                    // is added and the local score or balance is reduced.
                                    questionDao.modifyStateAndCreationTimeById(question.getId(), 0, new Date(), getLoginedUser().getAccountId());// 问题状态改为已发布
                                    msgListDyDao.modifyState(20, sessionId, getLoginedUser().getAccountId());
                                    msgListDy.setState(20);
                                    changeRightBtn();
                                    questionDao.modifyQuestionToAccountId("", question.getId(), getLoginedUser().getAccountId());// 清空问题抢答抢中的人

                                    // The tip id is an MD5 of a fixed prefix plus the session id,
                                    // so the same tip for the same session always gets the same
                                    // message id.
                                    String messageId = SecurityUtils.encodeByMD5("11111111111111111111000000000010" + sessionId);
                                    MsgDetailDyModel.addMsgDetailDyFromSysToMe(DyChatActivity.this, sessionId, getLoginedUser(), "问题已重新发送，请稍等。", messageId);

                                    // Type 1 deducts the question's score and type 4 deducts its
                                    // amount; other types change neither. A
                                    // notice.to.modifybalance broadcast follows, and the activity
                                    // then closes.
                                    if (question.getType() == 1) {
                                        AccountModel.instance(DyChatActivity.this).minusScoreByAccountId(getLoginedUser().getAccountId(), question.getScore());
                                    } else if (question.getType() == 4) {
                                        AccountModel.instance(DyChatActivity.this).minusBalanceByAccountId(getLoginedUser().getAccountId(), question.getAmount());
                                    }
                                    sendBroadcast(new Intent("notice.to.modifybalance"));
                                    DyChatActivity.this.finish();
                                }
                            });
                            reQuestionTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<Object>() {
                                @Override
                                public void failCallback(Result<Object> result) {
                                    // The failure value is unboxed as an Integer. Codes 3 and 4
                                    // get their own toasts, and any other code gets a generic one.
                                    switch ((Integer) result.getValue()) {
                                    case 3: {// 问题不存在
                                        ToastUtils.displayTextShort(DyChatActivity.this, "问题不存在");
                                        break;
                                    }
                                    case 4: {// 余额不足
                                        ToastUtils.displayTextShort(DyChatActivity.this, "余额不足");
                                        break;
                                    }
                                    default: {
                                        ToastUtils.displayTextShort(DyChatActivity.this, "重新提交问题失败");
                                    }
                                    }
                                }
                            });
                            reQuestionTask.execute(questionId);
                        }
                    }
                });
                break;
            // 4已评价
            case 4:
                bigStarSelLayout.setVisibility(View.GONE);
                rightBtn.setVisibility(View.VISIBLE);
                rightBtn.setText("个人信息");
                rightBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(DyChatActivity.this, UserDetailActivity.class);
                        intent.putExtra("accountId", toId);
                        if (friendAccountIdList.contains(toId)) {
                            intent.putExtra("is.show.msgbtn", true);
                        } else {
                            intent.putExtra("is.show.friendrequestbtn", true);
                        }
                        startActivity(intent);
                    }
                });
                break;
            // 10已经结束,等待评价
            case 10:
                bigStarSelLayout.setVisibility(View.VISIBLE);
                rightBtn.setVisibility(View.VISIBLE);
                rightBtn.setText("提交评价");
                rightBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Submitting is blocked until a star is chosen. If the state is already 4,
                        // the rating is recorded locally without calling the server.
                        if (-1 == starSelIndex) {
                            ToastUtils.displayTextShort(DyChatActivity.this, "请评价老师，至少一颗星");
                        } else {
                            if (4 == msgListDy.getState()) {
                                ToastUtils.displayTextShort(DyChatActivity.this, "您已评价本次答疑");
                                bigStarSelLayout.setVisibility(View.GONE);
                                msgListDyDao.modifyState(4, sessionId, getLoginedUser().getAccountId());
                                msgListDy.setState(4);
                                changeRightBtn();
                            } else {
                                MarkSessionTask task = new MarkSessionTask(DyChatActivity.this);
                                task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<Object>() {
                                    @Override
                                    public void successCallback(Result<Object> result) {
                                        markDySession();
                                    }
                                });
                                task.setAsyncTaskFailCallback(new AsyncTaskFailCallback<Object>() {
                                    @Override
                                    public void failCallback(Result<Object> result) {
                                        // Code 4 means the server already has a rating, so
                                        // markDySession still moves the local state to 4. With no
                                        // code, the result message is shown when present.
                                        if (result.getValue() != null) {
                                            switch ((Integer) result.getValue()) {
                                            case 3: {// 回答者用户信息不存在
                                                ToastUtils.displayTextShort(DyChatActivity.this, "回答者用户信息不存在");
                                                break;
                                            }
                                            case 4: {// 该答疑会话已经评价过，不能再评价
                                                ToastUtils.displayTextShort(DyChatActivity.this, "该答疑会话已经评价过，不能再评价");
                                                markDySession();
                                                break;
                                            }
                                            case 5: {// 评价的答疑会话不存在
                                                ToastUtils.displayTextShort(DyChatActivity.this, "评价的答疑会话不存在");
                                                break;
                                            }
                                            default: {
                                            }
                                            }
                                        } else if (result.getMessage() != null) {
                                            ToastUtils.displayTextShort(DyChatActivity.this, result.getMessage());
                                        }
                                    }
                                });
                                // Sends the session id, the 1 to 5 rating and the answerer's id.
                                task.execute(sessionId, starSelIndex, toId);
                            }
                        }
                    }
                });
                break;
            // 20等待抢答者答疑
            case 20:
                // 都给隐藏掉
                bigStarSelLayout.setVisibility(View.GONE);
                // State 20 hides the stars, the button and the input row, leaving the list
                // read-only.
                rightBtn.setVisibility(View.GONE);
                r2.setVisibility(View.GONE);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Each receiver filters on the session id, so broadcasts for other sessions are ignored. The
     * session-state receivers only change msgListDy in memory, then call changeInputBar and
     * changeRightBtn.
     */
    private void initReceiver() {
        dyNewMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String receiverSessionId = intent.getStringExtra(SESSION_ID);
                if (StringUtils.equals(receiverSessionId, sessionId)) {// 如果接收到的消息来源是本聊天对象的消息
                    String msgId = intent.getStringExtra(MSG_ID);
                    // 显示到消息列表中
                    MsgDetailDy msgDetailDy = msgDetailDyDao.getMsgDetailDyById(msgId);
                    // Text and image messages arriving while the screen is open are marked read at
                    // once. Voice messages stay unread so that their dot shows until played.
                    if (msgDetailDy.getMsgType() == MsgType.TEXT.getValue() || msgDetailDy.getMsgType() == MsgType.IMAGE.getValue()
                            || msgDetailDy.getMsgType() == MsgType.IMAGE_FOR_CONTENT_URL.getValue()) {

                        msgDetailDyDao.modifyMsgReaded(msgId);
                        msgDetailDy.setReaded(true);
                    }

                    // The message is looked up again by MSG_ID from the DAO and appended only when
                    // the list does not already contain it.
                    addMsgDetailAndRefresh(msgDetailDy);
                }
            }
        };
        ReceiverUtils.registerReceiver(this, dyNewMessageReceiver, "action.new.weixin.message.dy");

        toClientSysForceedSessionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (msgListDy.getSeesionId().equals(intent.getStringExtra("sessionId"))) {// 如果接收到的消息来源是本聊天对象的消息
                    // A forced end becomes state 2, which hides the input row and, for the asker,
                    // offers a rating.
                    msgListDy.setState(2);
                    changeInputBar();
                    changeRightBtn();
                }
            }
        };
        ReceiverUtils.registerReceiver(this, toClientSysForceedSessionReceiver, "to.client.sys.forceend.session");

        toTeacherTheStudentFinishSessionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (msgListDy.getSeesionId().equals(intent.getStringExtra("sessionId"))) {// 如果接收到的消息来源是本聊天对象的消息
                    msgListDy.setState(1);
                    changeInputBar();
                    changeRightBtn();
                }
            }
        };
        ReceiverUtils.registerReceiver(this, toTeacherTheStudentFinishSessionReceiver, "to.teacher.the.student.finish.session");

        toTeacherTheStudentMarkSessionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (msgListDy.getSeesionId().equals(intent.getStringExtra("sessionId"))) {// 如果接收到的消息来源是本聊天对象的消息
                    msgListDy.setState(4);
                    changeInputBar();
                    changeRightBtn();
                }
            }
        };
        ReceiverUtils.registerReceiver(this, toTeacherTheStudentMarkSessionReceiver, "to.teacher.the.student.mark.session");

        toStudentTheTeacherGiveUpSessionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (msgListDy.getSeesionId().equals(intent.getStringExtra("sessionId"))) {// 如果接收到的消息来源是本聊天对象的消息
                    msgListDy.setState(3);
                    changeInputBar();
                    changeRightBtn();
                }
            }
        };
        ReceiverUtils.registerReceiver(this, toStudentTheTeacherGiveUpSessionReceiver, "to.student.the.teacher.giveup.session");

        // The edited picture arrives at the path in the broadcast. A new id names a large copy and
        // a small copy made with 900 and 100 size arguments, and the small one is decoded as the
        // row thumbnail.
        imageDoodleReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // 添加"[图片]"到消息列表中
                String doodleImageOutputPath = intent.getStringExtra("doodle.image.output.path");

                String id = UUIDUtils.createId();

                ImageUtils.changeOppositeSize(doodleImageOutputPath, FileUtils.getDrawableFileName(id), 900, 900, false);
                ImageUtils.changeOppositeSize(doodleImageOutputPath, FileUtils.getSmallDrawableFileName(id), 100, 100, false);

                MsgDetailDy detailDy = new MsgDetailDy(id, sessionId, getLoginedUser().getAccountId(), "", toType.getValue(), toId, true, MsgType.IMAGE.getValue(), id, new Date(), true, false, 0);
                Bitmap bitmapSrc = BitmapDecoderUtils.decodeSampledBitmapFromFile(FileUtils.getChatSmallOrBigPicPath(id), 100, 100);
                detailDy.setContentObj(bitmapSrc);

                // Sent as a new outgoing IMAGE message. After that the two doodle work files are
                // deleted, so the next edit starts from fresh copies.
                sendImageMessage(detailDy, false);

                // 涂鸦完成,所做的一些清理工作
                com.selmelia.andframe.bigapple.io.FileUtils.deleteFileOrDirectoryQuietly(Constants.EDIT_PIC);
                com.selmelia.andframe.bigapple.io.FileUtils.deleteFileOrDirectoryQuietly(Constants.EDIT_PIC_TEMP);
            }
        };
        ReceiverUtils.registerReceiver(this, imageDoodleReceiver, "doodle.image");

        // 增加锁屏、关屏停止语音广播接收器
        mBatInfoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent intent) {
                String action = intent.getAction();
                // Screen-off stops any voice clip and resets its animation.
                if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    stopPlayVoice();
                }
            }
        };
        ReceiverUtils.registerReceiver(this, mBatInfoReceiver, Intent.ACTION_SCREEN_OFF);
    }

    private void initListener() {
        // The socket client is fetched here, before any send can happen.
        msgClient = MsgClient.getInstance();

        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DyChatActivity.this.finish();
            }
        });

        listView.setDividerHeight(0);

        // Voice mode hides the emoji and tool panel and the keyboard.
        sendBtn1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendBtn1.setVisibility(View.INVISIBLE);
                sendBtn2.setVisibility(View.VISIBLE);

                voiceBtn.setVisibility(View.VISIBLE);
                content.setVisibility(View.INVISIBLE);

                sendBtn.setVisibility(View.INVISIBLE);

                hidenWeixinTool();
                showSoftInput(false);
            }
        });
        sendBtn2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendBtn1.setVisibility(View.VISIBLE);
                sendBtn2.setVisibility(View.INVISIBLE);

                content.setVisibility(View.VISIBLE);
                voiceBtn.setVisibility(View.INVISIBLE);

                sendBtn.setVisibility(View.VISIBLE);

                // Text mode focuses the field and asks for the keyboard. showSoftInput skips the
                // call when the keyboard is already up.
                content.requestFocus();
                hidenWeixinTool();
                showSoftInput(true);
            }
        });

        // Touching the list hides the keyboard. Returning false lets the list still handle the
        // touch, so scrolling works.
        listView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showSoftInput(false);
                return false;
            }
        });

        rootLayout.setOnKeyBoardStateChangListener(new RelativeLayout.OnKeyBoardStateChangListener() {
            @Override
            public void onKeyBoardStateChanged(boolean isShow) {
                isKeyboardShowing = isShow;
            }
        });

        sendBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 获取文本信息内容
                final String conStr = content.getEditableText().toString();
                // Empty input sends nothing. The field is cleared before the send starts, so a
                // failed send keeps its text only in the unsent row with its resend button.
                if (!StringUtils.isEmpty(conStr)) {
                    content.setText("");
                    hidenWeixinTool();
                    sendTextMessage(new MsgDetailDy(UUIDUtils.createId(), sessionId, getLoginedUser().getAccountId(), toId, toType.getValue(), toId, true, MsgType.TEXT.getValue(), conStr,
                            new Date(), true, false, 0), false);
                }
            }
        });

        sendBtn3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ContextUtils.hasSdCard()) {
                    ToastUtils.displayTextShort(DyChatActivity.this, "没有安装SD卡时不能使用图片、语音等功能，请安装SD卡");
                    return;
                }

                // The same button both opens and closes the panel, depending on its current
                // visibility.
                if (weixinTool.getVisibility() == View.GONE) {
                    showWeixinTool();
                } else {
                    hidenWeixinTool();
                }
            }
        });

        weixinToolGridView.setAdapter(new ImageAdapter(this, ImagesResource.getWeiXinToolImages()));
        weixinToolGridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 opens the gallery, 1 opens the camera and keeps the target path in
                // imagePath, and 2 swaps the tool grid for the emoji grid and puts the input bar
                // in text mode.
                switch (position) {
                case 0:
                    weixinTool.setVisibility(View.GONE);
                    ImageContextUtils.getMediaStoreImage(DyChatActivity.this, REQUEST_LOAD_IMAGE);
                    break;
                case 1:
                    weixinTool.setVisibility(View.GONE);
                    Uri imageFile = ImageContextUtils.getImageFromCamera(DyChatActivity.this, REQUEST_LOAD_IMAGE_CAMERA);
                    imagePath = imageFile.getPath();
                    break;
                case 2:
                    weixinToolGridView.setVisibility(View.GONE);
                    weixinBgGridView.setVisibility(View.VISIBLE);
                    weixinBgGridView.setAdapter(new ImageAdapter(DyChatActivity.this, ImagesResource.getBqImages()));

                    weixinTool.setBackgroundColor(Color.WHITE);

                    sendBtn1.setVisibility(View.INVISIBLE);
                    sendBtn2.setVisibility(View.VISIBLE);

                    content.setVisibility(View.VISIBLE);
                    voiceBtn.setVisibility(View.INVISIBLE);

                    sendBtn.setVisibility(View.VISIBLE);

                    content.requestFocus();
                    break;
                default:
                    break;
                }
            }
        });

        weixinBgGridView.setAdapter(new ImageAdapter(DyChatActivity.this, ImagesResource.getBqImages()));
        weixinBgGridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Emoji keys are the grid position left-padded to two digits, for example position
                // 7 becomes "07". The key selects the drawable, and the tag from getImgTag is
                // inserted as an image span at the cursor.
                String imageKey = StringUtil.addStringLeft(String.valueOf(position), "0", 2);
                int resid = ImagesResource.getBqImageMap().get(imageKey);

                String imgStr = StringUtil.getImgTag(imageKey);
                SpannableString spannableString = SpannableStringUtils.getImageSpan(DyChatActivity.this, imgStr, resid);
                content.getEditableText().insert(content.getSelectionStart(), spannableString);
            }
        });
    }

    /**
     * Does nothing unless a clip is playing and a row has been animated. Otherwise it stops and
     * resets the player and puts back the idle drawable for that row's direction.
     */
    private void stopPlayVoice() {
        if (lastImageView != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            final AnimationDrawable anim = (AnimationDrawable) lastImageView.getBackground();
            anim.stop();
            lastImageView.setBackgroundResource(lastVoiceIsOut ? R.drawable.chatto_voice_playing : R.drawable.chatfrom_voice_playing);
        }
    }

    /**
     * Tapping the row that is playing only stops it. Tapping another row stops the current clip
     * and plays the new one from VOICE_PATH plus the id plus ".amr".
     */
    private void playVoice(String VOICE_ID, final ImageView imageView, final MsgDetailDy msgDetailDy) {
        if (lastImageView != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            final AnimationDrawable anim = (AnimationDrawable) lastImageView.getBackground();
            anim.stop();
            lastImageView.setBackgroundResource(lastVoiceIsOut ? R.drawable.chatto_voice_playing : R.drawable.chatfrom_voice_playing);

            // Compared by view identity. After a redraw the same message sits in a new view, so
            // the tap starts playback again instead of only stopping.
            if (lastImageView == imageView) {
                return;
            }
        }
        try {
            mediaPlayer.setDataSource(Constants.VOICE_PATH + VOICE_ID + ".amr");
            mediaPlayer.prepare();
            mediaPlayer.start();

            // The background is set to the animation resource for the bubble's direction, then
            // read back as an AnimationDrawable to start it.
            imageView.setBackgroundResource(msgDetailDy.isOut() ? R.anim.chatto_voice_playing : R.anim.chatfrom_voice_playing);
            // Start the voice playing animation
            final AnimationDrawable anim = (AnimationDrawable) imageView.getBackground();
            anim.start();

            // Recorded only after playback has started, so a failed prepare leaves the earlier row
            // as the one to reset.
            lastImageView = imageView;
            lastVoiceIsOut = msgDetailDy.isOut();
            lastMsgDetailDy = msgDetailDy;
            mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.reset();
                    anim.stop();
                    imageView.setBackgroundResource(msgDetailDy.isOut() ? R.drawable.chatto_voice_playing : R.drawable.chatfrom_voice_playing);
                }
            });

        } catch (Exception e) {
            // A missing or unreadable file is logged, and the player is reset so it can take a new
            // source next time.
            Log.e("wpchat", "", e);
            mediaPlayer.reset();
        }
    }

    /**
     * Asks the server for the session's messages. When the result value is not null, the whole
     * list is reloaded from the DAO, replacing dyMsgDetailList, and redrawn. A failure is only
     * logged.
     */
    private void initMsgDetailDyList(String receiveTime) {

        LoadSessionMessageBySessionId loadSessionMessageBySessionId = new LoadSessionMessageBySessionId(this, true);
        loadSessionMessageBySessionId.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<String>() {
            @Override
            public void successCallback(Result<String> result) {
                if (result.getValue() != null) {
                    dyMsgDetailList = msgDetailDyDao.getMsgDetailDyListBySessionId(sessionId, getLoginedUser().getAccountId());
                    dyMsgListAdapter.notifyDataSetChanged();
                }
            }
        });
        loadSessionMessageBySessionId.setAsyncTaskFailCallback(new AsyncTaskFailCallback<String>() {
            @Override
            public void failCallback(Result<String> result) {
                LogUtils.error("答疑消息加载失败");
            }
        });
        loadSessionMessageBySessionId.execute(getLoginedUser(), sessionId, receiveTime);
    }

    /**
     * Fetched accounts are stored locally and the list is redrawn to pick up names and avatars. In
     * a user chat the title comes from the returned peer account.
     */
    private void tryUpdateUser(String... accountIds) {
        if (!Validators.isEmpty(accountIds)) {
            GetAccountsByAccountIdsTask task = new GetAccountsByAccountIdsTask(this, false);
            task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<ArrayList<Account>>() {
                @Override
                public void successCallback(Result<ArrayList<Account>> result) {
                    List<Account> accountList = result.getValue();
                    // An empty or null account list leaves local data, the title and the list
                    // untouched.
                    if (!Validators.isEmpty(accountList)) {
                        AccountModel.instance(DyChatActivity.this).addOrModifyAccountUsers(accountList.toArray(new Account[accountList.size()]));
                        if (toType == ToType.USER) {
                            for (Account account : accountList) {
                                if (toId.equals(account.getAccountId())) {
                                    title.setText(account.getRealName());// 修改标题
                                }
                            }
                        }
                        dyMsgListAdapter.notifyDataSetChanged();
                    }
                }
            });
            task.execute(getLoginedUser(), accountIds);
        }
    }

    /**
     * 显示或隐藏软键盘，状态未变化时不做处理
     *
     * @param isShow
     */
    public void showSoftInput(boolean isShow) {
        if (isShow != isKeyboardShowing) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (isShow) {
                imm.showSoftInput(content, InputMethodManager.SHOW_IMPLICIT);
            } else {
                // Hiding uses the decor view's window token, so it works whichever view has focus.
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any cancelled or failed result is ignored.
        if (Activity.RESULT_OK == resultCode) {

            if (REQUEST_LOAD_IMAGE_CAMERA == requestCode) {
                // 拍照图片压缩后发送
                try {
                    // The camera path must have been set by tool position 1 or restored from saved
                    // state. Without it the user is asked to try again.
                    if (Validators.isEmpty(imagePath)) {
                        LogUtils.error("拍照返回的结果result是null");
                        ToastUtils.displayTextShort(this, "拍照不成功，请重试！");
                        return;
                    }

                    String id = UUIDUtils.createId();
                    // The photo is saved twice under a new id, with 900 and 100 size arguments. If
                    // either result is null, nothing is sent.
                    Bitmap bitmap = ImageUtils.changeOppositeSize(imagePath, FileUtils.getDrawableFileName(id), 900, 900, true);
                    Bitmap smallBitmap = ImageUtils.changeOppositeSize(imagePath, FileUtils.getSmallDrawableFileName(id), 100, 100, true);
                    if (bitmap == null || smallBitmap == null) {
                        LogUtils.error("拍照图片压缩大图小图返回null");
                        ToastUtils.displayTextShort(this, "拍照不成功，请重试！");
                        return;
                    }

                    MsgDetailDy detailDy = new MsgDetailDy(id, sessionId, getLoginedUser().getAccountId(), "", toType.getValue(), toId, true, MsgType.IMAGE.getValue(), id, new Date(), true, false,
                            0);
                    Bitmap bitmapSrc = BitmapDecoderUtils.decodeSampledBitmapFromFile(FileUtils.getChatSmallOrBigPicPath(id), 100, 100);

                    detailDy.setContentObj(bitmapSrc);

                    sendImageMessage(detailDy, false);
                } catch (Exception e) {
                    Log.e("wpchat", "", e);
                }

                // The camera file is deleted after a send or a caught exception. The early returns
                // above leave before reaching this line.
                new File(imagePath).delete();
            } else if (REQUEST_LOAD_IMAGE == requestCode) {

                // 先把相册图片复制到临时文件,再压缩大小
                try {
                    // The album image is first copied to a temporary file so resizing can work on
                    // a file path. A copy error is logged and stops the send; so does a null
                    // thumbnail below.
                    Uri selectedImage = data.getData();
                    InputStream in = getContentResolver().openInputStream(selectedImage);
                    Log.d("wpchat", "in.size():" + in.available());
                    IOUtils.inputStreamToFile(new BufferedInputStream(in), Constants.IMAGE_PATH_TEMP_ALBUMPIC);
                } catch (Exception e) {
                    Log.e("wpchat", "", e);
                    ToastUtils.displayTextShort(this, "图片不存在！");
                    return;
                }

                // The album copy is resized into a large file and a small file named by a new id,
                // and the small file is decoded for the row. A null thumbnail shows a toast and
                // nothing is sent.
                String id = UUIDUtils.createId();
                ImageUtils.changeOppositeSize(Constants.IMAGE_PATH_TEMP_ALBUMPIC, FileUtils.getDrawableFileName(id), 900, 900, false);
                ImageUtils.changeOppositeSize(Constants.IMAGE_PATH_TEMP_ALBUMPIC, FileUtils.getSmallDrawableFileName(id), 100, 100, false);

                MsgDetailDy detailDy = new MsgDetailDy(id, sessionId, getLoginedUser().getAccountId(), "", toType.getValue(), toId, true, MsgType.IMAGE.getValue(), id, new Date(), true, false, 0);
                Bitmap bitmapSrc = BitmapDecoderUtils.decodeSampledBitmapFromFile(FileUtils.getChatSmallOrBigPicPath(id), 100, 100);
                if (bitmapSrc == null) {
                    ToastUtils.displayTextShort(this, "图片不存在！");
                } else {
                    detailDy.setContentObj(bitmapSrc);
                    sendImageMessage(detailDy, false);
                }

            } else {
                // Any other request code, including REQUEST_DONE, is only logged.
                LogUtils.debug("答疑界面DyChatActivity未处理返回数据");
            }
        }
    }

    /**
     * Every send first puts the row on screen in the waiting state, then starts delivery. Text
     * needs no file, so it goes straight to sendMessage.
     */
    private void sendTextMessage(final MsgDetailDy detailDy, final boolean isResend) {
        refreshDyMsgList(detailDy, isResend);
        sendMessage(detailDy, isResend);
    }

    /**
     * Adds the row, then hands the message to uploadFile, which passes it to sendMessage. The
     * image bytes are read there from the drawable named by the content id.
     */
    private void sendImageMessage(final MsgDetailDy detailDy, final boolean isResend) {
        refreshDyMsgList(detailDy, isResend);

        Map<String, String> localFilePath2SavePathMap = new LinkedHashMap<String, String>();
        localFilePath2SavePathMap.put(FileUtils.getSmallDrawableFileName(detailDy.getId()), FileUtils.getDayiSmallImageUpyunPath(detailDy.getId()));
        localFilePath2SavePathMap.put(FileUtils.getDrawableFileName(detailDy.getId()), FileUtils.getDayiImageUpyunPath(detailDy.getId()));
        uploadFile(localFilePath2SavePathMap, detailDy, isResend);
    }

    /**
     * Adds the row, then delivers the message. The voice bytes are read from the file named by the
     * id in contentObj.
     */
    private void sendVoiceMessage(final MsgDetailDy detailDy, final boolean isResend) {
        refreshDyMsgList(detailDy, isResend);

        Map<String, String> localFilePath2SavePathMap = new LinkedHashMap<String, String>();
        localFilePath2SavePathMap.put(FileUtils.getVoiceFileName(detailDy.getId()), FileUtils.getDayiVoiceUpyunPath(detailDy.getId()));
        uploadFile(localFilePath2SavePathMap, detailDy, isResend);
    }

    /**
     * A new message is stored, bumps the session's modify time and is appended. A resend is moved
     * to the end with a new receive time, in memory and in the DAO. Both kinds go into
     * waitSendList, so the row shows a spinner.
     */
    private void refreshDyMsgList(final MsgDetailDy detailDy, final boolean isResend) {
        if (!isResend) {
            msgDetailDyDao.addDetailDys(detailDy);
            msgListDyDao.modifyModifyTime(msgListDy.getSeesionId(), getLoginedUser().getAccountId(), new Date());

            dyMsgDetailList.add(detailDy);
        } else {
            dyMsgDetailList.remove(detailDy);

            detailDy.setReceiveTime(new Date());
            msgDetailDyDao.modifyReceiveTime(detailDy.getId(), new Date());
            msgListDyDao.modifyModifyTime(msgListDy.getSeesionId(), getLoginedUser().getAccountId(), new Date());

            dyMsgDetailList.add(detailDy);
        }

        waitSendList.add(detailDy);
        dyMsgListAdapter.notifyDataSetChanged();
        // Only new messages scroll to the bottom; a resend keeps the current scroll position.
        if (!isResend) {
            listView.setSelection(listView.getAdapter().getCount() - 1);
        }
    }

    /**
     * Delivery goes straight to sendMessage.
     */
    private void uploadFile(final Map<String, String> localFilePath2SavePathMap, final MsgDetailDy detailDy, final boolean isResend) {
        sendMessage(detailDy, isResend);
    }

    /**
     * Without a network, the message leaves waitSendList and the row shows its resend button.
     * Otherwise a worker thread builds the payload, sends it, waits for the reply and posts the
     * outcome to the main thread.
     */
    private void sendMessage(final MsgDetailDy detailDy, final boolean isResend) {
        if (!ContextUtils.hasNetwork(this)) {
            ToastUtils.displayTextShort(this, "请先连接Wifi或蜂窝网络");
            waitSendList.remove(detailDy);
            dyMsgListAdapter.notifyDataSetChanged();
            return;
        }

        new Thread() {
            @Override
            public void run() {
                try {
                    byte[] bs = null;
                    String fileFormat = "";// 默认为空
                    // Payload by type: text is UTF-8 content, IMAGE is the drawable file's bytes
                    // as "jpg", VOICE is the voice file's bytes as "amr", and the two URL types
                    // send contentExt as UTF-8 with no format.
                    if (detailDy.getMsgType() == MsgType.TEXT.getValue()) {
                        bs = StringUtil.getBytes(detailDy.getContent(), "utf-8");
                    } else if (detailDy.getMsgType() == MsgType.IMAGE.getValue()) {
                        bs = FileUtils.getDrawableBytes(detailDy.getContent());
                        fileFormat = "jpg";
                    } else if (detailDy.getMsgType() == MsgType.VOICE.getValue()) {
                        bs = FileUtils.getVoiceBytes((String) detailDy.getContentObj());
                        fileFormat = "amr";
                    } else if (MsgType.IMAGE_FOR_CONTENT_URL.getValue() == detailDy.getMsgType() || MsgType.VOICE_FOR_CONTENT_URL.getValue() == detailDy.getMsgType()) {
                        bs = StringUtil.getBytes(detailDy.getContentExt(), "utf-8");
                    }

                    final WpdyFromClientMsgMessage message = new WpdyFromClientMsgMessage(sessionId, toType.getValue(), toId, detailDy.getMsgType(), bs, fileFormat, detailDy.getVoiceLength(),
                            detailDy.getId());

                    message.setMsgVersion((byte) 1);
                    // The message is split into parts, all sent in one call that returns a single
                    // reply message, or null. The 5000 argument is that call's wait value.
                    AbstractMessage[] messages = AbstractMessage.splitBigMessage(message);
                    final AbstractMessage respMsg = msgClient.sendSplitedMessage2WaitResponse(toId, null, 5000, messages);

                    // waitSendList, the list and the adapter are only touched on the main thread,
                    // so the outcome is posted there.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            waitSendList.remove(detailDy);
                            if (respMsg != null) {
                                WpdyFromClientMsgRespMessage respMessage = (WpdyFromClientMsgRespMessage) respMsg;
                                // Only reply type 1 counts as delivered, and its message text is
                                // parsed as the server's receive time. A null reply or any other
                                // type leaves isSent false, so the row offers resend.
                                if (respMessage.getType() == 1) {
                                    Date receiveTime = DateUtils.string2DateTime(respMessage.getMessage());

                                    // A resend is replaced by a field-by-field copy marked sent
                                    // with the server time. The original is removed and the copy
                                    // appended. The DAO updates use the same id, so the stored row
                                    // matches.
                                    if (isResend) {
                                        MsgDetailDy temp = new MsgDetailDy();
                                        temp.setId(detailDy.getId());
                                        temp.setSessionId(detailDy.getSessionId());
                                        temp.setAccountId(detailDy.getAccountId());
                                        temp.setFromAccountId(detailDy.getFromAccountId());
                                        temp.setToType(detailDy.getToType());
                                        temp.setToId(detailDy.getToId());
                                        temp.setOut(detailDy.isOut());
                                        temp.setMsgType(detailDy.getMsgType());
                                        temp.setContent(detailDy.getContent());
                                        temp.setReceiveTime(detailDy.getReceiveTime());
                                        temp.setReaded(detailDy.isReaded());
                                        temp.setSent(detailDy.isSent());
                                        temp.setVoiceLength(detailDy.getVoiceLength());
                                        temp.setContentExt(detailDy.getContentExt());
                                        temp.setContentObj(detailDy.getContentObj());

                                        dyMsgDetailList.remove(detailDy);

                                        temp.setSent(true);
                                        temp.setReceiveTime(receiveTime);
                                        msgDetailDyDao.modifyMsgSent(detailDy.getId());
                                        msgDetailDyDao.modifyReceiveTime(temp.getId(), receiveTime);
                                        msgListDyDao.modifyModifyTime(msgListDy.getSeesionId(), getLoginedUser().getAccountId(), receiveTime);

                                        dyMsgDetailList.add(dyMsgDetailList.size(), temp);
                                    } else {
                                        // A first send is marked sent in place, and its stored
                                        // receive time and the session's modify time take the
                                        // server time.
                                        detailDy.setSent(true);
                                        msgDetailDyDao.modifyMsgSent(detailDy.getId());
                                        msgDetailDyDao.modifyReceiveTime(detailDy.getId(), receiveTime);
                                        msgListDyDao.modifyModifyTime(msgListDy.getSeesionId(), getLoginedUser().getAccountId(), receiveTime);
                                    }
                                }
                            }
                            dyMsgListAdapter.notifyDataSetChanged();
                        }
                    });

                } catch (Exception e) {
                    Log.e("wpchat", "", e);
                    // Any exception, including a failing file read or network error, only clears
                    // the waiting state. The row then shows its resend button.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            waitSendList.remove(detailDy);
                            dyMsgListAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Closes the panel and resets it for next time: tool grid visible, emoji grid hidden, original
     * background restored.
     */
    private void hidenWeixinTool() {
        weixinTool.setVisibility(View.GONE);
        weixinToolGridView.setVisibility(View.VISIBLE);
        weixinBgGridView.setVisibility(View.GONE);

        weixinTool.setBackgroundResource(R.drawable.weixin_bq_bg);
    }

    private void showWeixinTool() {
        weixinTool.setVisibility(View.VISIBLE);
    }

    /**
     * The duplicate check uses List.contains, which compares with MsgDetailDy's equals. Only a new
     * entry triggers a redraw and a scroll to the bottom.
     */
    private void addMsgDetailAndRefresh(MsgDetailDy msgDetailDy) {
        // 避免重复添加同一条消息
        if (!dyMsgDetailList.contains(msgDetailDy)) {
            dyMsgDetailList.add(msgDetailDy);
            dyMsgListAdapter.notifyDataSetChanged();
            listView.setSelection(listView.getAdapter().getCount() - 1);
        }
    }

    /**
     * Moves the session to state 4 in the DAO and in memory, redraws the button and adds a rating
     * tip. The success callback and the already-rated failure both call this.
     */
    private void markDySession() {
        bigStarSelLayout.setVisibility(View.GONE);
        msgListDyDao.modifyState(4, sessionId, getLoginedUser().getAccountId());
        msgListDy.setState(4);
        changeRightBtn();

        String messageId = SecurityUtils.encodeByMD5("11111111111111111111000000000008" + sessionId);
        // With a chosen rating, the tip names it; for example, starSelIndex 4 puts "4" in place of
        // XXX.
        if (-1 == starSelIndex) {
            MsgDetailDyModel.addMsgDetailDyFromSysToMe(this, sessionId, getLoginedUser(), "您好！您已评价本次答疑。", messageId);
        } else {
            MsgDetailDyModel.addMsgDetailDyFromSysToMe(this, sessionId, getLoginedUser(), "您好！您对本次答疑的评价为XXX颗星。".replace("XXX", String.valueOf(starSelIndex)), messageId);
        }
    }

    /**
     * Runs only when the large drawable is absent. A worker thread requests it over the socket,
     * progress updates are posted as percentages, and on success the doodle screen opens.
     */
    private void loadDyPic(final MsgDetailDy msgDetailDy) {
        boolean exists = FileUtils.isDrawableExists(msgDetailDy.getContent());
        if (!exists) {
            progressBar2.setVisibility(View.VISIBLE);
            progressTextView.setText("0%");

            imageGetThread = new Thread() {
                @Override
                public void run() {
                    boolean success = MsgClient.getInstance().sendImageGetMessage(null, new WpdyImageMessage(msgDetailDy.getId()), new OnProgressListener() {
                        @Override
                        public void onProgressChanged(final int percent) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressTextView.setText(percent + "%");
                                }
                            });
                        }
                    });
                    // An interrupted thread only clears the progress views. A failed request also
                    // shows a toast, and only success opens the doodle screen.
                    if (Thread.currentThread().isInterrupted()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressBar2.setVisibility(View.GONE);
                                progressTextView.setText("");
                            }
                        });
                    } else if (!success) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressBar2.setVisibility(View.GONE);
                                progressTextView.setText("");

                                ToastUtils.displayTextShort(DyChatActivity.this, "下载图片失败，请稍后重试");
                            }
                        });
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressBar2.setVisibility(View.GONE);
                                progressTextView.setText("");

                                goToDoodle(msgDetailDy);
                            }
                        });
                    }
                }
            };
            imageGetThread.start();
        }
    }

    /**
     * Downloads the URL in contentExt to the large-drawable file named by the message id, then
     * opens the doodle screen. Any exception hides the progress bar and shows a toast.
     */
    private void loadDyPicFromUpyun(final MsgDetailDy msgDetailDy) {
        boolean exists = FileUtils.isDrawableExists(msgDetailDy.getContent());
        if (!exists) {
            progressBar2.setVisibility(View.VISIBLE);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        HttpUtils.downloadURLToFile(msgDetailDy.getContentExt(), new File(FileUtils.getDrawableFileName(msgDetailDy.getId())));

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressBar2.setVisibility(View.GONE);

                                goToDoodle(msgDetailDy);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.debug("大图下载失败");

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressBar2.setVisibility(View.GONE);
                                ToastUtils.displayTextShort(DyChatActivity.this, "下载图片失败，请稍后重试");
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * Prepares the doodle work files from the message's picture and starts DoodleMainActivity with
     * type 2, not for a result. imageDoodleReceiver reads an output path from the same extra key.
     */
    private void goToDoodle(MsgDetailDy msgDetailDy) {
        File editFile = new File(Constants.EDIT_PIC);
        File fileDir = editFile.getParentFile();
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }

        // The source path comes from getChatSmallOrBigPicPath of the content id. When that file is
        // missing, the editor starts with whatever work files already exist.
        String fileName = FileUtils.getChatSmallOrBigPicPath(msgDetailDy.getContent());
        File file = new File(fileName);
        if (file.exists()) {
            try {
                // The same picture is copied to both the input and the output path. A copy error
                // is logged and the editor still opens.
                FileUtils.copyFile(file, new File(Constants.EDIT_PIC_TEMP));
                FileUtils.copyFile(file, new File(Constants.EDIT_PIC));
            } catch (Exception e) {
                LogUtils.error(e);
            }
        }

        Intent intent = new Intent();
        intent.setClass(this, DoodleMainActivity.class);
        intent.putExtra("doodle.image.input.path", Constants.EDIT_PIC_TEMP);
        intent.putExtra("doodle.image.output.path", Constants.EDIT_PIC);
        intent.putExtra("type", 2);
        startActivity(intent);
    }

    /**
     * Like goToDoodle, but the source is the question picture from the bitmap cache, which is
     * saved only when the cache holds it. It starts with type 3 and REQUEST_DONE.
     */
    private void questionToDoodle() {
        File editFile = new File(Constants.EDIT_PIC);
        File fileDir = editFile.getParentFile();
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }

        Bitmap questionBitmap = AnBitmapUtilsFace.getBitmapFromCache(question.getRealPicUrl());
        if (questionBitmap != null) {
            BitmapUtils.saveBitmap2FileName(questionBitmap, Constants.EDIT_PIC_TEMP);
            BitmapUtils.saveBitmap2FileName(questionBitmap, Constants.EDIT_PIC);
        }

        Intent intent = new Intent();
        intent.setClass(this, DoodleMainActivity.class);
        intent.putExtra("doodle.image.input.path", Constants.EDIT_PIC_TEMP);
        intent.putExtra("doodle.image.output.path", Constants.EDIT_PIC);
        intent.putExtra("type", 3);
        startActivityForResult(intent, REQUEST_DONE);
    }

    /**
     * One step for server-driven state changes: write the state to the DAO and to msgListDy,
     * refresh the button and the input row, and add a tip row. The tip id is an MD5 of the prefix
     * plus the session id.
     */
    private void modifyMsgListDyState(int msgListDyState, String sysTipId, String sysTipMsg) {
        msgListDyDao.modifyState(msgListDyState, sessionId, getLoginedUser().getAccountId());
        msgListDy.setState(msgListDyState);
        changeRightBtn();
        changeInputBar();

        String messageId = SecurityUtils.encodeByMD5(sysTipId + sessionId);
        MsgDetailDyModel.addMsgDetailDyFromSysToMe(this, sessionId, getLoginedUser(), sysTipMsg, messageId);
    }

    /**
     * Applies a forced end: state 2 and a tip chosen by question type. Type 2 and unknown types
     * add no tip.
     */
    private void forceEndDySession() {
        msgListDyDao.modifyState(2, sessionId, getLoginedUser().getAccountId());
        msgListDy.setState(2);
        changeRightBtn();
        changeInputBar();

        String messageId = SecurityUtils.encodeByMD5("11111111111111111111000000000001" + sessionId);
        switch (question == null ? 0 : question.getType()) {
        case 1: {
            MsgDetailDyModel.addMsgDetailDyFromSysToMe(this, sessionId, getLoginedUser(), "本次答疑已超时，系统强制结束答疑并拿走悬赏积分，如不满意请投诉电话:400-000-0000。", messageId);
            break;
        }
        case 2: {
            break;
        }
        case 3: {
            MsgDetailDyModel.addMsgDetailDyFromSysToMe(this, sessionId, getLoginedUser(), "本次答疑已超时，系统强制结束答疑，如不满意请投诉电话:400-000-0000。", messageId);
            break;
        }
        case 4: {
            MsgDetailDyModel.addMsgDetailDyFromSysToMe(this, sessionId, getLoginedUser(), "本次答疑已超时，系统强制结束答疑并拿走悬赏币，如不满意请投诉电话:400-000-0000。", messageId);
            break;
        }
        default:
            break;
        }

    }

    /**
     * Applies the asker's own finish as state 1. The tip reports the deducted score for type 1, or
     * amount divided by 100 for type 4; type 3 gets a plain closing line and type 2 none.
     */
    private void studentEndDySession() {
        msgListDyDao.modifyState(1, sessionId, getLoginedUser().getAccountId());
        msgListDy.setState(1);
        changeRightBtn();
        changeInputBar();

        // 增加消息
        String messageId = SecurityUtils.encodeByMD5("11111111111111111111000000000009" + sessionId);
        switch (question == null ? 0 : question.getType()) {
        case 1: {
            MsgDetailDyModel.addMsgDetailDyFromSysToMe(this, sessionId, getLoginedUser(), "您好，本次答疑已结束，您为本次答疑悬赏的XXX个积分已扣除。".replace("XXX", String.valueOf(question.getScore())), messageId);
            break;
        }
        case 2: {
            break;
        }
        case 3: {
            MsgDetailDyModel.addMsgDetailDyFromSysToMe(this, sessionId, getLoginedUser(), "您好，本次答疑已结束。", messageId);
            break;
        }
        case 4: {
            MsgDetailDyModel.addMsgDetailDyFromSysToMe(this, sessionId, getLoginedUser(), "您好，本次答疑已结束，您为本次答疑悬赏的XXX个朋币已扣除。".replace("XXX", String.valueOf(question.getAmount() / 100)),
                    messageId);
            break;
        }
        default:
            break;
        }
    }

    /**
     * Moves the session to state 1 like studentEndDySession, but with the answerer's thank-you
     * tips and their own id prefix. Type 4 shows amount divided by 100.00.
     */
    private void endDySession() {
        msgListDyDao.modifyState(1, sessionId, getLoginedUser().getAccountId());
        msgListDy.setState(1);
        changeRightBtn();
        changeInputBar();
        // 增加消息
        String messageId = SecurityUtils.encodeByMD5("11111111111111111111000000000005" + sessionId);
        switch (question == null ? 0 : question.getType()) {
        case 1: {
            MsgDetailDyModel.addMsgDetailDyFromSysToMe(this, sessionId, getLoginedUser(), "您好，谢谢您的解答，本次答疑获得XXX个积分。".replace("XXX", String.valueOf(question.getScore())), messageId);
            break;
        }
        case 2: {
            break;
        }
        case 3: {
            MsgDetailDyModel.addMsgDetailDyFromSysToMe(this, sessionId, getLoginedUser(), "您好，谢谢您的解答。", messageId);
            break;
        }
        case 4: {
            MsgDetailDyModel.addMsgDetailDyFromSysToMe(this, sessionId, getLoginedUser(), "您好，谢谢您的解答，本次答疑获得XXX个朋币。".replace("XXX", String.valueOf(question.getAmount() / 100.00)),
                    messageId);
            break;
        }
        default:
            break;
        }
    }

    /**
     * Turns give-up failure codes into local state. Codes 5, 6, 7, 8 and 9 mean the session
     * already moved on, and the matching state is applied. Codes 3, 4 and unknown codes only show
     * a toast.
     */
    private void giveUpDySessionFail(Result<Object> result) {
        if (result.getValue() == null) {
            ToastUtils.displayTextShort(this, "放弃答疑失败，答疑会话状态未知");
        } else {
            switch ((Integer) result.getValue()) {
            case 3: {// 会话不存在
                ToastUtils.displayTextShort(this, "会话不存在");
                break;
            }
            case 4: {// 该问题不存在
                ToastUtils.displayTextShort(this, "该问题不存在");
                break;
            }
            // Code 5 applies the forced-end state 2 with its tip.
            case 5: {// 该问题已被别人抢答
                ToastUtils.displayTextShort(this, "该问题已被别人抢答，带你去看看别的问题");
                forceEndDySession();

                break;
            }
            // Code 6 applies state 1 through endDySession.
            case 6: {// 答疑已被系统强制结束
                ToastUtils.displayTextShort(this, "答疑已被系统强制结束");
                endDySession();

                break;
            }
            case 7: {// 答疑已放弃
                ToastUtils.displayTextShort(this, "答疑已放弃");
                modifyMsgListDyState(3, "11111111111111111111000000000007", "您好！您已成功放弃本次答疑。");

                break;
            }
            // Code 8 sets state 4 and adds a tip, with the star count when one was chosen.
            case 8: {// 答疑已完成，并已被评价
                ToastUtils.displayTextShort(this, "答疑已完成，并已被评价");
                msgListDyDao.modifyState(4, sessionId, getLoginedUser().getAccountId());
                msgListDy.setState(4);
                changeRightBtn();

                String messageId = SecurityUtils.encodeByMD5("11111111111111111111000000000006" + sessionId);
                if (-1 == starSelIndex) {
                    MsgDetailDyModel.addMsgDetailDyFromSysToMe(this, sessionId, getLoginedUser(), "您好！本次答疑已被评价。", messageId);
                } else {
                    MsgDetailDyModel.addMsgDetailDyFromSysToMe(this, sessionId, getLoginedUser(), "您好！本次答疑获得XXX颗星。".replace("XXX", String.valueOf(starSelIndex)), messageId);
                }

                break;
            }
            // Code 9 moves to state 20, which hides the input row.
            case 9: {// 答疑已被放弃，并被重新提问了
                ToastUtils.displayTextShort(this, "答疑已被放弃，并被重新提问了");
                modifyMsgListDyState(20, "11111111111111111111000000000007", "您好！您已成功放弃本次答疑。");

                break;
            }
            default: {// 未知错误
                ToastUtils.displayTextShort(this, "放弃答疑失败，答疑会话状态未知");
                break;
            }
            }
        }
    }

    /**
     * Mirrors giveUpDySessionFail for the finish action. With no code, the server message is shown
     * as is.
     */
    private void endDySessionFail(Result<Object> result) {
        if (result.getValue() == null) {
            ToastUtils.displayTextShort(this, result.getMessage());
        } else {
            switch ((Integer) result.getValue()) {
            case 3: {// 会话不存在错误
                ToastUtils.displayTextShort(this, "结束答疑失败，会话不存在错误");
                break;
            }
            case 4: {// 问题不存在错误
                ToastUtils.displayTextShort(this, "结束答疑失败，问题不存在错误");
                break;
            }
            // Code 5 applies forced-end state 2.
            case 5: {// 该答疑已被系统强制结束
                ToastUtils.displayTextShort(this, "结束答疑失败，该答疑已被系统强制结束");
                forceEndDySession();
                break;
            }
            // Code 6 applies state 3 with its own tip prefix. Code 9 below uses the same tip but
            // moves to state 20.
            case 6: {// 该答疑已回答者被放弃答疑
                ToastUtils.displayTextShort(this, "结束答疑失败，该答疑已回答者被放弃答疑");
                modifyMsgListDyState(3, "11111111111111111111000000000004", "抱歉！业务繁忙，你可以重新提问（按钮）。");

                break;
            }
            // Code 7 applies the finished state 1 with the asker's tip, and code 8 below applies
            // the rated state 4.
            case 7: {// 该答疑已被完成
                ToastUtils.displayTextShort(this, "结束答疑失败，该答疑已被完成");
                studentEndDySession();

                break;
            }
            case 8: {// 该答疑已被完成并评价
                ToastUtils.displayTextShort(this, "结束答疑失败，该答疑已被完成并评价");
                markDySession();

                break;
            }
            case 9: {// 该答疑已被放弃并被重新提交
                ToastUtils.displayTextShort(this, "结束答疑失败，该答疑已被放弃并被重新提交");
                modifyMsgListDyState(20, "11111111111111111111000000000004", "抱歉！业务繁忙，你可以重新提问（按钮）。");

                break;
            }
            default: {// 未知错误
                ToastUtils.displayTextShort(this, "结束答疑失败，会话未知状态");
                break;
            }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Leaving the screen stops any clip. The animation reset and redraw are posted so that
        // they run after onPause returns.
        if (lastImageView != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.reset();

            handler.post(new Runnable() {
                @Override
                public void run() {
                    final AnimationDrawable anim = (AnimationDrawable) lastImageView.getBackground();
                    anim.stop();
                    lastImageView.setBackgroundResource(lastVoiceIsOut ? R.drawable.chatto_voice_playing : R.drawable.chatfrom_voice_playing);

                    dyMsgListAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Also stops playback when the user leaves via Home, before super is called.
     */
    @Override
    protected void onUserLeaveHint() {
        stopPlayVoice();

        super.onUserLeaveHint();
    }

    @Override
    protected void onDestroy() {
        ReceiverUtils.unregisterReceiver(this, toTeacherTheStudentFinishSessionReceiver);
        ReceiverUtils.unregisterReceiver(this, toTeacherTheStudentMarkSessionReceiver);
        ReceiverUtils.unregisterReceiver(this, toStudentTheTeacherGiveUpSessionReceiver);
        ReceiverUtils.unregisterReceiver(this, dyNewMessageReceiver);
        ReceiverUtils.unregisterReceiver(this, toClientSysForceedSessionReceiver);
        ReceiverUtils.unregisterReceiver(this, imageDoodleReceiver);
        ReceiverUtils.unregisterReceiver(this, mBatInfoReceiver);

        // Released after all receivers are unregistered, so the screen-off receiver can no longer
        // reach the player once it is released.
        mediaPlayer.release();
        super.onDestroy();
    }
}
