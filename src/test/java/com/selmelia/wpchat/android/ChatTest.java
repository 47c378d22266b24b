package com.selmelia.wpchat.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dazzle.bigappleui.view.NumRadioButton;
import com.selmelia.wpchat.android.activity.address.FriendListActivity;
import com.selmelia.wpchat.android.activity.chat.ChatActivity;
import com.selmelia.wpchat.android.activity.chat.UserDetailActivity;
import com.selmelia.wpchat.android.activity.chat.UserListActivity;
import com.selmelia.wpchat.android.activity.frame.FrameActivity;
import com.selmelia.wpchat.android.activity.frame.fragment.Fragment4Chat;
import com.selmelia.wpchat.android.db.AccountDaoAdapter;
import com.selmelia.wpchat.android.db.FriendDaoAdapter;
import com.selmelia.wpchat.android.db.MsgDetailDaoAdapter;
import com.selmelia.wpchat.android.doodle.DoodleMainActivity;
import com.selmelia.wpchat.android.entity.MsgDetail;
import com.selmelia.wpchat.android.util.NotificationUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.FromClientDeleteFriendMessage;
import net.quatenex.weixinserver.message.FromClientMsgMessage;
import net.quatenex.weixinserver.message.GroupCreateMessage;
import net.quatenex.weixinserver.message.GroupDetailMessage;
import net.quatenex.weixinserver.message.GroupNameModifyMessage;
import net.quatenex.weixinserver.message.ToClientGroupNameModifiedMessage;
import net.quatenex.weixinserver.message.ToClientMsgMessage;
import net.quatenex.weixinserver.message.resp.GroupCreateRespMessage;
import net.quatenex.weixinserver.message.resp.GroupDetailRespMessage;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

/** Chat: the app is the student; the other accounts use a chat client of their own. */
public class ChatTest extends AppTestBase {
    private static final String STUDENT = "4028e4e53d7c0001013d7c0000000001";
    private static final String TEACHER = "4028e4e53d7c0001013d7c0000000002";
    private static final String PARENT = "4028e4e53d7c0001013d7c0000000003";

    /** A 1:1 chat from the friend list, a text with an emoticon reaching the teacher; then a group of two. */
    @Test
    public void startsChatsFromTheFriendListAndSendsText() throws Exception {
        try (Peer teacher = new Peer(TEACHER)) {
            FrameActivity frame = loginStudent();
            chatList(frame);
            plusMenu(frame, 0);
            FriendListActivity friends = follow(FriendListActivity.class);
            friends.findViewById(R.id.rightBtn).performClick();
            assertEquals("请选择要发起聊天的用户", ShadowToast.getTextOfLatestToast());
            clickRow((ListView) friends.findViewById(R.id.addrListView), "李老师");
            friends.findViewById(R.id.rightBtn).performClick();
            ChatActivity chat = follow(ChatActivity.class);
            assertTrue(screenText(chat).contains("李老师"));
            tool(chat, 2);
            ((GridView) chat.findViewById(R.id.weixinBgGridView)).performItemClick(null, 0, 0);
            input(chat).append("你好");
            chat.findViewById(R.id.sendBtn).performClick();
            assertEquals(ToType.USER.getValue(), teacher.next(m -> text(m).equals("<img src='00'>你好")).getToType());
            chat.finish();

            plusMenu(frame, 0);
            friends = follow(FriendListActivity.class);
            clickRow((ListView) friends.findViewById(R.id.addrListView), "李老师");
            clickRow((ListView) friends.findViewById(R.id.addrListView), "王家长");
            friends.findViewById(R.id.rightBtn).performClick();
            ChatActivity group = follow(ChatActivity.class);
            assertTrue(screenText(group).contains("李老师、王家长等"));
            input(group).setText("大家好");
            group.findViewById(R.id.sendBtn).performClick();
            ToClientMsgMessage got = teacher.next(m -> text(m).equals("大家好"));
            assertEquals(ToType.GROUP.getValue(), got.getToType());
            GroupDetailRespMessage detail = (GroupDetailRespMessage) teacher.request(new GroupDetailMessage(got.getGroupId()));
            assertEquals("李老师、王家长等", detail.getGroupName());
            assertEquals(3, detail.getMemberAccountIds().size());
        }
    }

    /**
     * The teacher's messages arrive live: list rows with name, preview, time and unread badge (a group the
     * phone does not know is fetched first), bubbles in the open chat; when he ends the friendship the chat says so.
     */
    @Test
    public void receivesMessagesLive() throws Exception {
        try (Peer teacher = new Peer(TEACHER)) {
            FrameActivity frame = loginStudent();
            ListView rows = chatList(frame);
            teacher.say(ToType.USER, STUDENT, "在吗？");
            waitFor("row", () -> row(rows, "在吗？") != null);
            assertRow(row(rows, "在吗？"), "李老师", "在吗？");
            assertEquals(View.VISIBLE, row(rows, "在吗？").findViewById(R.id.unreadNum).getVisibility());
            assertTrue(((NumRadioButton) frame.findViewById(R.id.tabbtn2)).getNum() >= 1);
            teacher.say(ToType.GROUP, group(teacher, "数学组"), "作业");
            waitFor("group row", () -> row(rows, "数学组") != null);
            assertRow(row(rows, "数学组"), "数学组", "作业");

            clickRow(rows, "在吗？");
            ChatActivity chat = follow(ChatActivity.class);
            assertTrue(screenText(chat).contains("在吗？"));
            teacher.say(ToType.USER, STUDENT, "第二条");
            waitFor("live bubble", () -> screenText(chat).contains("第二条"));
            teacher.request(new FromClientDeleteFriendMessage(STUDENT));
            waitFor("not a friend", () -> chat.findViewById(R.id.r2).getVisibility() == View.GONE);
            assertEquals("对方不是你的好友，请先加为好友", ShadowToast.getTextOfLatestToast());
        }
    }

    /** A message from someone who is not a friend: his row is named (fetched); his chat says so and hides the input. */
    @Test
    public void aStrangersMessageIsNamedAndCannotBeAnswered() throws Exception {
        String zhao;
        synchronized (server.store) {
            List<standin.Account> found = server.store.accountsByName("15600000006");
            standin.Account a = found.isEmpty() ? server.store.addAccount("15600000006", "123456") : found.get(0);
            a.realname = "赵同学";
            zhao = a.accountId;
        }
        try (Peer stranger = new Peer(zhao)) {
            ListView rows = chatList(loginStudent());
            stranger.say(ToType.USER, STUDENT, "你好，我是赵同学");
            waitFor("row", () -> row(rows, "我是赵同学") != null);
            assertRow(row(rows, "我是赵同学"), "赵同学", "你好，我是赵同学");
            clickRow(rows, "我是赵同学");
            ChatActivity chat = follow(ChatActivity.class);
            assertEquals("对方不是你的好友，请先加为好友", ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, chat.findViewById(R.id.r2).getVisibility());
        }
    }

    /** The members of the teacher's group, adding the parent; renaming it, both ways. */
    @Test
    public void managesAGroup() throws Exception {
        try (Peer teacher = new Peer(TEACHER)) {
            ListView rows = chatList(loginStudent());
            String groupId = group(teacher, "数学组");
            teacher.say(ToType.GROUP, groupId, "作业");
            waitFor("group row", () -> row(rows, "数学组") != null);
            clickRow(rows, "数学组");
            ChatActivity chat = follow(ChatActivity.class);
            chat.findViewById(R.id.toChatButton).performClick();
            UserListActivity members = follow(UserListActivity.class);
            GridView grid = (GridView) members.findViewById(R.id.userGroup);
            assertEquals(3, grid.getAdapter().getCount());
            row(grid, "李老师").findViewById(R.id.userImage).performClick();
            assertEquals(TEACHER, nextStarted(UserDetailActivity.class).getStringExtra("accountId"));
            View add = grid.getAdapter().getView(2, null, grid);
            assertEquals("添加用户", ((TextView) add.findViewById(R.id.userName)).getText().toString());
            add.findViewById(R.id.userImage).performClick();
            FriendListActivity friends = follow(FriendListActivity.class);
            clickRow((ListView) friends.findViewById(R.id.addrListView), "王家长");
            friends.findViewById(R.id.rightBtn).performClick();
            waitFor("members added", friends::isFinishing);
            assertTrue(members(teacher, groupId).containsAll(Arrays.asList(STUDENT, TEACHER, PARENT)));

            rename(chat, "");
            assertEquals("修改群组名称不能为空", ShadowToast.getTextOfLatestToast());
            rename(chat, "一二三四五六七八九十一");
            assertEquals("群组名称不能超过20个字符，1个汉字为2个字符", ShadowToast.getTextOfLatestToast());
            rename(chat, "数学兴趣组");
            TextView title = (TextView) chat.findViewById(R.id.title);
            waitFor("new title", () -> "数学兴趣组".equals(title.getText().toString()));
            ToClientGroupNameModifiedMessage told = teacher.next(ToClientGroupNameModifiedMessage.class, m -> groupId.equals(m.getGroupId()));
            assertEquals("数学兴趣组", told.getGroupName());
            teacher.request(new GroupNameModifyMessage(groupId, "物理组"));
            waitFor("the teacher's name", () -> "物理组".equals(title.getText().toString()));
            String other = group(teacher, "英语组"); // another group renamed: this chat keeps its title
            teacher.request(new GroupNameModifyMessage(other, "化学组"));
            teacher.say(ToType.GROUP, groupId, "收到");
            waitFor("message after the rename", () -> screenText(chat).contains("收到"));
            assertEquals("物理组", title.getText().toString());
        }
    }

    /** Deleting a 1:1 conversation, and a group one, which leaves the group. */
    @Test
    public void deletesConversationsAndLeavesAGroup() throws Exception {
        try (Peer teacher = new Peer(TEACHER)) {
            FrameActivity frame = loginStudent();
            ListView rows = chatList(frame);
            String groupId = group(teacher, "数学组");
            teacher.say(ToType.GROUP, groupId, "作业");
            teacher.say(ToType.USER, STUDENT, "在吗？");
            waitFor("rows", () -> row(rows, "在吗？") != null && row(rows, "数学组") != null);
            row(rows, "在吗？").findViewById(R.id.btn).performLongClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            waitFor("1:1 row gone", () -> row(rows, "在吗？") == null);

            row(rows, "数学组").findViewById(R.id.btn).performLongClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            Dialog confirm = ShadowDialog.getLatestDialog();
            assertTrue(textOf(confirm.getWindow().getDecorView()).contains("确定要退出群组[数学组]，并删除所有消息？"));
            confirm.findViewById(R.id.leftBtn).performClick();
            waitFor("group row gone", () -> row(rows, "数学组") == null);
            waitFor("out of the group", () -> !members(teacher, groupId).contains(STUDENT));
        }
    }

    /**
     * The teacher's image opens full size (fetched with progress) in the doodle screen and the drawing goes
     * back into the chat; images from the album and the camera reach the teacher.
     */
    @Test
    public void doodlesOnAReceivedImageAndSendsImages() throws Exception {
        try (Peer teacher = new Peer(TEACHER)) {
            ListView rows = chatList(loginStudent());
            teacher.request(new FromClientMsgMessage(ToType.USER, STUDENT, MsgType.IMAGE, jpeg(800, 600), "jpg", 0));
            waitFor("image row", () -> row(rows, "[图片]") != null);
            clickRow(rows, "[图片]");
            ChatActivity chat = follow(ChatActivity.class);
            List<String> progress = new ArrayList<String>();
            ((TextView) chat.findViewById(R.id.progressTextView)).addTextChangedListener(new TextWatcher() {
                public void onTextChanged(CharSequence t, int a, int b, int c) {
                    progress.add(t.toString());
                }

                public void beforeTextChanged(CharSequence t, int a, int b, int c) {
                }

                public void afterTextChanged(Editable e) {
                }
            });
            lastBubble(chat).findViewById(R.id.r1).performClick();
            DoodleMainActivity doodle = follow(DoodleMainActivity.class);
            assertEquals("0%", progress.get(0));
            assertTrue(progress.toString(), progress.size() > 5 && progress.contains("100%"));
            View canvas = ((ViewGroup) doodle.findViewById(R.id.doodleLayout)).getChildAt(0);
            canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            canvas.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 100, 0));
            canvas.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 100, 0));
            doodle.findViewById(R.id.okImageView).performClick();
            assertTrue(doodle.isFinishing());
            teacher.next(m -> m.getMsgType() == MsgType.IMAGE.getValue() && STUDENT.equals(m.getFromAccountId()));

            // the album picker answers with the picture's Uri
            File picked = new File(app().getCacheDir(), "picked.jpg");
            Files.write(picked.toPath(), jpeg(400, 300));
            tool(chat, 0);
            shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(picked)));
            teacher.next(m -> m.getMsgType() == MsgType.IMAGE.getValue() && STUDENT.equals(m.getFromAccountId()));

            // the camera writes the picture where its intent says
            mediaStore();
            tool(chat, 1);
            Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
            Files.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), jpeg(300, 400));
            shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
            teacher.next(m -> m.getMsgType() == MsgType.IMAGE.getValue() && STUDENT.equals(m.getFromAccountId()));
        }
    }

    /** The teacher's voice message plays and is marked read; one recorded on the phone reaches him. */
    @Test
    @Config(shadows = Microphone.class)
    public void playsAndRecordsVoice() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        try (Peer teacher = new Peer(TEACHER)) {
            ListView rows = chatList(loginStudent());
            teacher.request(new FromClientMsgMessage(ToType.USER, STUDENT, MsgType.VOICE, Microphone.AMR, "amr", 3));
            waitFor("voice row", () -> row(rows, "[语音]") != null);
            clickRow(rows, "[语音]");
            ChatActivity chat = follow(ChatActivity.class);
            View bubble = lastBubble(chat);
            assertTrue(textOf(bubble).contains("3\""));
            assertEquals(View.VISIBLE, bubble.findViewById(R.id.newMsgView).getVisibility());
            bubble.findViewById(R.id.r1).performClick();
            assertTrue(bubble.findViewById(R.id.image).getBackground() instanceof AnimationDrawable);
            assertEquals(View.INVISIBLE, bubble.findViewById(R.id.newMsgView).getVisibility());
            String id = ((MsgDetail) ((List<?>) field(chat, "msgDetailList")).get(0)).getId();
            assertTrue(new MsgDetailDaoAdapter(chat).getMsgDetail(id).isReaded());

            // hold "按住 说话" for over a second (the app times it by the wall clock)
            chat.findViewById(R.id.sendBtn1).performClick();
            View voice = chat.findViewById(R.id.voiceBtn);
            voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
            Thread.sleep(1200);
            voice.dispatchTouchEvent(MotionEvent.obtain(0, 1200, MotionEvent.ACTION_UP, 10, 10, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            ToClientMsgMessage got = teacher.next(m -> m.getMsgType() == MsgType.VOICE.getValue() && STUDENT.equals(m.getFromAccountId()));
            assertTrue(got.getVoiceLength() >= 1);
            assertTrue(Arrays.equals(Microphone.AMR, got.getContent()));

            // the time limit reached while the finger is on the cancel prompt, and a microphone that cannot start, send nothing
            int bubbles = ((List<?>) field(chat, "msgDetailList")).size();
            voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
            Thread.sleep(1200);
            voice.dispatchTouchEvent(MotionEvent.obtain(0, 1200, MotionEvent.ACTION_MOVE, 10, -150, 0));
            MediaRecorder mic = (MediaRecorder) field(field(field(chat, "voiceRecorderModel"), "voiceRecorder"), "recorder");
            shadowOf(mic).getInfoListener().onInfo(mic, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
            voice.dispatchTouchEvent(MotionEvent.obtain(0, 1300, MotionEvent.ACTION_UP, 10, -150, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Microphone.busy = true;
            try {
                voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
                Thread.sleep(1200);
                voice.dispatchTouchEvent(MotionEvent.obtain(0, 1200, MotionEvent.ACTION_UP, 10, 10, 0));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            } finally {
                Microphone.busy = false;
            }
            assertEquals(bubbles, ((List<?>) field(chat, "msgDetailList")).size());
        }
    }

    /** A long press copies or deletes a bubble; a text that could not go out (no network) is sent again. */
    @Test
    public void copiesDeletesAndResendsMessages() throws Exception {
        try (Peer teacher = new Peer(TEACHER)) {
            ListView rows = chatList(loginStudent());
            teacher.say(ToType.USER, STUDENT, "在吗？");
            waitFor("row", () -> row(rows, "在吗？") != null);
            clickRow(rows, "在吗？");
            ChatActivity chat = follow(ChatActivity.class);
            ListView bubbles = (ListView) chat.findViewById(R.id.listView);
            row(bubbles, "在吗？").findViewById(R.id.r1).performLongClick();
            ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
            assertEquals("[删除信息, 复制信息]", Arrays.toString(menu.getItems()));
            menu.clickOnItem(1);
            ClipboardManager clip = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals("在吗？", clip.getPrimaryClip().getItemAt(0).getText().toString());
            row(bubbles, "在吗？").findViewById(R.id.r1).performLongClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            assertNull(row(bubbles, "在吗？"));
            assertTrue(new MsgDetailDaoAdapter(chat).getMsgDetails(STUDENT, ToType.USER.getValue(), TEACHER).isEmpty());

            ConnectivityManager cm = (ConnectivityManager) chat.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = cm.getActiveNetworkInfo();
            shadowOf(cm).setActiveNetworkInfo(null);
            input(chat).setText("收到");
            chat.findViewById(R.id.sendBtn).performClick();
            assertEquals("请先连接Wifi或蜂窝网络", ShadowToast.getTextOfLatestToast());
            row(bubbles, "收到").findViewById(R.id.r1).performLongClick();
            assertEquals("[删除信息, 复制信息, 重新发送]", Arrays.toString(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
            shadowOf(cm).setActiveNetworkInfo(network);
            row(bubbles, "收到").findViewById(R.id.resendBtn).performClick();
            teacher.next(m -> text(m).equals("收到"));
            waitFor("sent", () -> row(bubbles, "收到").findViewById(R.id.resendBtn).getVisibility() != View.VISIBLE);
        }
    }

    /** In the background, a message brings a status-bar notification that opens the frame on the chat tab. */
    @Test
    public void notifiesWhileInTheBackground() throws Exception {
        try (Peer teacher = new Peer(TEACHER)) {
            FrameActivity frame = loginStudent();
            Instrumentation home = InstrumentationRegistry.getInstrumentation();
            home.callActivityOnUserLeaving(frame);
            home.callActivityOnPause(frame);
            teacher.say(ToType.USER, STUDENT, "在吗？");
            NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
            waitFor("notification", () -> shadowOf(nm).getNotification(NotificationUtils.NOTIFICATION_ID) != null);
            Notification n = shadowOf(nm).getNotification(NotificationUtils.NOTIFICATION_ID);
            assertEquals("您有一条新消息", shadowOf(n).getContentText().toString());
            assertEquals(FrameActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
            home.callActivityOnResume(frame);
            assertTrue(((RadioButton) frame.findViewById(R.id.tabbtn2)).isChecked());
        }
    }

    // ---- helpers ----

    /** Robolectric's recorder writes nothing: this microphone leaves a few bytes of AMR in the output file. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        static final byte[] AMR = "#!AMR\n\u0004\u0000\u0000".getBytes(StandardCharsets.ISO_8859_1);
        static boolean busy;

        @Override
        @Implementation
        protected void start() {
            if (busy) {
                throw new IllegalStateException("microphone busy");
            }
            super.start();
        }

        @Override
        @Implementation
        protected void stop() {
            super.stop();
            try {
                Files.write(new File(getOutputPath()).toPath(), AMR);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The student logs in with the teacher and the parent as friends, and waits until the friend list has synced. */
    private FrameActivity loginStudent() {
        server.chat.makeFriends(STUDENT, TEACHER);
        server.chat.makeFriends(STUDENT, PARENT);
        FrameActivity frame = login("13800000001", "123456");
        waitFor("friend list", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return new FriendDaoAdapter(frame).getFriendAccountIdListByAccountId(STUDENT, true).containsAll(Arrays.asList(TEACHER, PARENT))
                    && new AccountDaoAdapter(frame).getExistAccountIds(TEACHER, PARENT).size() == 2;
        });
        return frame;
    }

    /** A new group of the peer and the student. */
    private static String group(Peer p, String name) throws IOException {
        return ((GroupCreateRespMessage) p.request(new GroupCreateMessage(true, "", Arrays.asList(p.accountId, STUDENT), name))).getGroupId();
    }

    private static Collection<String> members(Peer p, String groupId) {
        try {
            return ((GroupDetailRespMessage) p.request(new GroupDetailMessage(groupId))).getMemberAccountIds();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the chat tab; returns its conversation list. */
    private static ListView chatList(FrameActivity frame) {
        frame.findViewById(R.id.tabbtn2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) frame.findViewById(R.id.chatHuiHuaListView);
    }

    /** Taps "+" on the chat tab, then the menu item. */
    private static void plusMenu(FrameActivity frame, int position) {
        Fragment4Chat tab = (Fragment4Chat) frame.getSupportFragmentManager().findFragmentByTag("2");
        tab.getView().findViewById(R.id.addBtn).performClick();
        PopupWindow popup = (PopupWindow) field(tab, "popupWindow");
        ListView items = (ListView) popup.getContentView().findViewById(R.id.popupListView);
        items.performItemClick(items.getAdapter().getView(position, null, items), position, 0);
        assertTrue(!popup.isShowing());
    }

    /** The row of a list (its view from the list's adapter) showing the text, or null. */
    private static View row(AdapterView<?> list, String text) {
        Adapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            View row = a.getView(i, null, list);
            if (textOf(row).contains(text)) {
                return row;
            }
        }
        return null;
    }

    private static void clickRow(ListView list, String text) {
        View row = row(list, text);
        assertTrue("no row " + text, row != null);
        row.findViewById(R.id.btn).performClick();
    }

    private static void assertRow(View row, String name, String preview) {
        assertEquals(name, ((TextView) row.findViewById(R.id.t1)).getText().toString());
        assertEquals(preview, ((TextView) row.findViewById(R.id.t2)).getText().toString());
        assertEquals("刚刚", ((TextView) row.findViewById(R.id.t3)).getText().toString());
    }

    private static View lastBubble(ChatActivity chat) {
        ListView bubbles = (ListView) chat.findViewById(R.id.listView);
        return bubbles.getAdapter().getView(bubbles.getAdapter().getCount() - 1, null, bubbles);
    }

    /** The chat's input field (the bubbles have text views of the same id). */
    private static TextView input(ChatActivity chat) {
        return (TextView) chat.findViewById(R.id.r2).findViewById(R.id.content);
    }

    /** Opens the chat's tool grid and taps a tool: 0 album, 1 camera, 2 emoticons. */
    private static void tool(ChatActivity chat, int position) {
        chat.findViewById(R.id.sendBtn3).performClick();
        ((GridView) chat.findViewById(R.id.weixinToolGridView)).performItemClick(null, position, 0);
    }

    /** Taps a group chat's title and enters the name. */
    private static void rename(ChatActivity chat, String name) {
        chat.findViewById(R.id.title).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.verityMessage)).setText(name);
        dialog.findViewById(R.id.leftBtn).performClick();
    }

    private static String textOf(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(textOf(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    private static String text(ToClientMsgMessage m) {
        return new String(m.getContent(), StandardCharsets.UTF_8);
    }

    private static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A JPEG of noise (big enough to come in parts). */
    private static byte[] jpeg(int w, int h) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Random r = new Random(1);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, r.nextInt(0x1000000));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }
}
