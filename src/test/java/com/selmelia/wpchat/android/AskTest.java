/*
 * Tests the asking side of the Q&A by driving the app's screens under Robolectric and checking
 * both what they show and the state held by `server`. Each test makes its own account with a
 * distinct phone number, so balances and question lists never carry over between tests. Questions
 * are often asked first over the asker's own `Peer` socket, before the app logs in, so that the
 * app has to pick them up itself. A second account, using its own `Peer`, plays the answerer: it
 * takes, answers or gives up a question and reads the messages the server pushes to it. Assertions
 * compare toasts, dialog and screen text with `server.chat.qa`, `server.store` and the accounts'
 * `score` fields.
 */
package com.selmelia.wpchat.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dazzle.bigappleui.album.AlbumActivity;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.wpchat.android.activity.dy.AskQuestionActivity;
import com.selmelia.wpchat.android.activity.dy.DyChatActivity;
import com.selmelia.wpchat.android.activity.dy.MyAskActivity;
import com.selmelia.wpchat.android.activity.dy.QuestionDetailActivity;
import com.selmelia.wpchat.android.activity.frame.FrameActivity;
import com.selmelia.wpchat.android.db.dy.MsgDetailDyDao;
import com.selmelia.wpchat.android.doodle.DoodleMainActivity;
import com.selmelia.wpchat.android.model.user.AccountModel;
import com.selmelia.wpchat.android.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;

import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.common.AbstractTypeMessage;
import net.quatenex.weixinserver.message.wpdy.WpdyFromClientMsgMessage;
import net.quatenex.weixinserver.message.wpdy.WpdyToClientMsgMessage;
import net.quatenex.weixinserver.message.wpdy2.FromStudentAskMessage;
import net.quatenex.weixinserver.message.wpdy2.FromTeacherDealQuestionMessage;
import net.quatenex.weixinserver.message.wpdy2.FromTeacherGiveUpQuestionMessage;
import net.quatenex.weixinserver.message.wpdy2.ToTeacherSessionEndedMessage;
import net.quatenex.weixinserver.message.wpdy2.ToTeacherSessionMarkedMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.QaServer;

/** The asking side of the Q&A: ask, follow and resend, cancel, my asks, the Q&A chat, end, rate, re-ask. */
public class AskTest extends AppTestBase {

    /** A fresh account (tests share no score or balance). */
    private standin.Account account(String phone, long score, long balance) {
        // Holding the store's lock keeps the account creation and its two credits together for any
        // other code that locks the same store.
        synchronized (server.store) {
            standin.Account a = server.store.addAccount(phone, "123456");
            server.store.addScore(a.accountId, 7, score, null, null, "注册奖励");
            server.store.addMoney(a.accountId, 1, balance, null, null, "充值");
            return a;
        }
    }

    /** Clicks the row of a list whose views show that text. */
    private static void clickRow(ListView lv, String text) {
        // `getView(i, null, lv)` builds a fresh, detached row for each position, so a row can be
        // found even if the list never laid it out.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            if (viewText(row).contains(text)) {
                // Passes the position as the item id as well; the click is matched by the text the
                // row shows, not by the adapter's ids.
                lv.performItemClick(row, i, i);
                return;
            }
        }
        // Failing here, instead of clicking nothing, shows which expected grade or subject was
        // absent from the list.
        throw new AssertionError("no row " + text);
    }

    /**
     * Unlike the base class's `collect`, this includes invisible views and keeps the order of the
     * children, so a detached adapter row can be searched as well.
     */
    private static String viewText(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                sb.append(viewText(((android.view.ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    static final String MATH = "02000000000000000000000000000002"; // 初中数学
    static final String ENGLISH = "02000000000000000000000000000003"; // 初中英语

    /**
     * Reads a dialog's text through its decor view, in the same way a screen is read.
     */
    private static String screenText(Dialog d) {
        return viewText(d.getWindow().getDecorView());
    }

    /** A question (type 1, score reward) asked over the asker's own socket before the app logs in; returns its id. */
    private String ask(standin.Account me, String text, String typeId, long score) throws Exception {
        try (Peer p = new Peer(me)) {
            // The question is asked with a score reward of `score`, and the reply is the server's
            // answer to the request.
            AbstractTypeMessage r = (AbstractTypeMessage) p.request(new FromStudentAskMessage(typeId, text, score, me.code, 0, null, null, 1, null, null));
            // A reply of type 1 is what every request in these tests is checked against before its
            // result is used.
            assertEquals(1, r.getType());
            // The reply's message is JSON, and its `id` field is the question id that later
            // lookups in `server.chat.qa` use.
            return new JSONObject(r.getMessage()).getString("id");
        }
    }

    /** Mine tab, "我的提问". */
    private static MyAskActivity openMyAsk(FrameActivity frame) {
        // `tabbtn3` opens the mine tab, whose list is only found after the main looper has run, so
        // the next line waits for it.
        frame.findViewById(R.id.tabbtn3).performClick();
        waitFor("mine tab", () -> frame.findViewById(R.id.profileListView2) != null);
        ListView lv = (ListView) frame.findViewById(R.id.profileListView2);
        // Clicks the button in the first row of the profile list, which must start `MyAskActivity`
        // for `follow` to return.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.btn).performClick();
        return follow(MyAskActivity.class);
    }

    /** The row of my asks showing that text (waits for it). */
    private static View askRow(MyAskActivity mine, String text) {
        // Rows may arrive after a sync, so the search is repeated inside `waitFor` until a row
        // with the text appears or 20 seconds pass.
        ListView lv = (ListView) mine.findViewById(R.id.askQuestionListView);
        View[] row = new View[1];
        waitFor("row " + text, () -> {
            for (int i = 0; i < lv.getAdapter().getCount(); i++) {
                View v = lv.getAdapter().getView(i, null, lv);
                if (viewText(v).contains(text)) {
                    // Returns the row's `itemBgLayout` rather than the row itself, because the
                    // tests click and long-click that view to open or delete a question.
                    row[0] = v.findViewById(R.id.itemBgLayout);
                    return true;
                }
            }
            return false;
        });
        return row[0];
    }

    /** The asker's chat of a question the answerer has taken (asked and taken before the app logs in). */
    private DyChatActivity takenChat(standin.Account me, Peer answerer, String text, long score) throws Exception {
        // The question is taken before login, so the app finds it already taken when it opens the
        // chat from my asks.
        String qid = ask(me, text, MATH, score);
        assertEquals(1, ((AbstractTypeMessage) answerer.request(new FromTeacherDealQuestionMessage(qid))).getType());
        MyAskActivity mine = openMyAsk(login(me.phone, "123456"));
        askRow(mine, text).performClick();
        return follow(DyChatActivity.class);
    }

    private static byte[] jpeg(int color) {
        // A 40×30 bitmap filled with one colour and JPEG-compressed at quality 90 gives a small,
        // valid image; the colour lets the tests tell two images apart.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** A message of the answerer's socket in the session. */
    private static void say(Peer p, String sessionId, String to, MsgType type, byte[] content) throws Exception {
        // Messages go to the asker as a user, carrying the extension "jpg" only for images, with a
        // new random message id each time.
        WpdyFromClientMsgMessage m = new WpdyFromClientMsgMessage(sessionId, ToType.USER.getValue(), to, type.getValue(), content,
                type == MsgType.IMAGE ? "jpg" : "", 0, UUIDUtils.createId());
        // Message version 1 is set before sending on every message the answerer's socket says.
        m.setMsgVersion((byte) 1);
        assertEquals(1, ((AbstractTypeMessage) p.request(m)).getType());
    }

    /** The last row of the chat list. */
    private static View lastRow(DyChatActivity chat) {
        ListView lv = (ListView) chat.findViewById(R.id.listView);
        // Builds the last row afresh from the adapter, so each call reflects the newest message.
        return lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
    }

    /** Text, grade and subject, an album photo through the doodle screen, a reward within the credit. */
    @Test
    public void asksWithPhotoSubjectAndRewardKeepingTheDraft() throws Exception {
        // The account starts with 30 points and no balance; these figures are the basis for the
        // 99-point refusal and the 25 points left at the end.
        standin.Account me = account("13500000101", 30, 0);
        FrameActivity frame = login(me.phone, "123456");
        frame.findViewById(R.id.askAllBtn).performClick();
        AskQuestionActivity ask = follow(AskQuestionActivity.class);
        ((TextView) ask.findViewById(R.id.questionEdit)).setText("勾股定理怎么证明？");
        // Leaving with text in the editor asks whether to keep a draft; answering yes must bring
        // the same text back when the ask screen is opened again.
        ask.findViewById(R.id.returnBtn).performClick();
        dialog().findViewById(R.id.positiveBtn).performClick(); // 是否保存为草稿: 是
        frame.findViewById(R.id.askAllBtn).performClick();
        AskQuestionActivity ask2 = follow(AskQuestionActivity.class);
        assertEquals("勾股定理怎么证明？", text(ask2, R.id.questionEdit));

        // The click is repeated until the dialog with the grade list is showing, because the
        // subject list only becomes available once the app has it.
        waitFor("subjects", () -> {
            ask2.findViewById(R.id.selectLayout).performClick();
            return dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.gradeListView) != null;
        });
        Dialog grades = dialog();
        clickRow((ListView) grades.findViewById(R.id.gradeListView), "初中");
        clickRow((ListView) grades.findViewById(R.id.subjectListView), "数学");
        // The chosen grade and subject are shown joined by one space.
        assertEquals("初中 数学", text(ask2, R.id.selectText));

        // The image is written to the app's cache directory before the picker is used, so the Uri
        // the picker returns points to a real JPEG.
        File jpg = new File(ask2.getCacheDir(), "album.jpg");
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            out.write(jpeg(Color.BLUE));
        }
        ask2.findViewById(R.id.photo).performClick();
        dialog().findViewById(R.id.chooseAlbumBtn).performClick();
        Intent albumIntent = nextStarted(AlbumActivity.class);
        AlbumActivity album = open(AlbumActivity.class, albumIntent);
        // The album screen first starts its own picker; feeding that picker's result back gives
        // the album the file, and then the ask screen receives the album's result code.
        shadowOf(album).receiveResult(shadowOf(album).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));
        shadowOf(ask2).receiveResult(albumIntent, shadowOf(album).getResultCode(), null);
        Intent doodleIntent = nextStarted(DoodleMainActivity.class);
        // The doodle screen is opened with the app's own intent, and its OK button is pressed
        // before the ask screen gets RESULT_OK, which finishes attaching the photo.
        open(DoodleMainActivity.class, doodleIntent).findViewById(R.id.okImageView).performClick();
        shadowOf(ask2).receiveResult(doodleIntent, Activity.RESULT_OK, null);

        ask2.findViewById(R.id.addAwardLayout).performClick();
        Dialog reward = dialog();
        ((TextView) reward.findViewById(R.id.input)).setText("99");
        reward.findViewById(R.id.confirmBtn).performClick();
        assertTrue(screenText(dialog()).contains("积分不足，邀请好友赚积分"));
        // `leftBtn` closes the shortage dialog so the reward dialog can be opened again.
        dialog().findViewById(R.id.leftBtn).performClick();
        ask2.findViewById(R.id.addAwardLayout).performClick();
        // Choosing the `wu` preset and confirming sets the reward text to "5积分".
        dialog().findViewById(R.id.wu).performClick();
        dialog().findViewById(R.id.confirmBtn).performClick();
        assertEquals("5积分", text(ask2, R.id.addAwardText));
        ask2.findViewById(R.id.addAwardLayout).performClick();
        dialog().findViewById(R.id.shi).performClick();
        dialog().findViewById(R.id.cancelBtn).performClick(); // a preset left unconfirmed changes nothing

        // `rightBtn` submits the question; the app then opens its detail screen and shows the
        // "问题已提交" toast.
        ask2.findViewById(R.id.rightBtn).performClick();
        QuestionDetailActivity detail = follow(QuestionDetailActivity.class);
        assertEquals("问题已提交", ShadowToast.getTextOfLatestToast());
        // The detail screen receives the question id as the extra "param.question", which is then
        // used to look the question up on the server.
        String id = detail.getIntent().getStringExtra("param.question");
        QaServer.Question q = server.chat.qa.question(id);
        assertEquals("勾股定理怎么证明？", q.content);
        assertEquals(5, q.score);
        // Asking with a reward of 5 leaves 30 − 5 = 25 points.
        assertEquals(25, me.score);
        // `picUrl` begins with the store's web URL; stripping it leaves the path under which the
        // store keeps the uploaded photo.
        assertNotNull(server.store.file(q.picUrl.substring(server.store.webUrl().length())));
        assertTrue(screenText(detail).contains("5积分"));
    }

    /** My waiting question from my asks; resend (with its cool-down); the chat opens when an answerer takes it. */
    @Test
    public void followsMyQuestionResendsItAndOpensTheChatWhenTaken() throws Exception {
        standin.Account me = account("13500000102", 30, 0);
        standin.Account answerer = account("13500000103", 0, 0);
        // The question is asked with a reward of 3 before login, so the detail screen must show
        // "3积分".
        String id = ask(me, "一元二次方程怎么配方？", MATH, 3);
        MyAskActivity mine = openMyAsk(login(me.phone, "123456"));
        askRow(mine, "一元二次方程怎么配方？").performClick();
        QuestionDetailActivity detail = follow(QuestionDetailActivity.class);
        assertTrue(screenText(detail).contains("3积分"));
        long before = server.chat.qa.question(id).expiredTime;
        // Waiting one second before resending lets the later check find an expiry strictly after
        // the one recorded before the resend.
        Thread.sleep(1000);
        detail.findViewById(R.id.reSendBtn).performClick();
        waitFor("resent", () -> "问题已重新发送，请耐心等待".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.chat.qa.question(id).expiredTime > before);
        // A second press right after a resend falls within the cool-down, and the app answers only
        // with a "请勿频繁操作" toast.
        detail.findViewById(R.id.reSendBtn).performClick();
        assertEquals("请勿频繁操作", ShadowToast.getTextOfLatestToast());

        try (Peer p = new Peer(answerer)) {
            // As soon as the answerer takes the question, the open detail screen must move on to
            // the chat by itself.
            assertEquals(1, ((AbstractTypeMessage) p.request(new FromTeacherDealQuestionMessage(id))).getType());
            DyChatActivity chat = follow(DyChatActivity.class);
            assertEquals("问题已被抢答，正在带你去会话窗口！", ShadowToast.getTextOfLatestToast());
            // The chat shows the answerer's phone number once it has loaded the answerer's
            // details.
            waitFor("answerer's name", () -> screenText(chat).contains("13500000103"));
        }
    }

    /** A waiting question deleted from my asks is cancelled on the server and its reward comes back. */
    @Test
    public void cancelsMyWaitingQuestionWithTheRefund() throws Exception {
        standin.Account me = account("13500000104", 30, 0);
        // Asking with a reward of 5 takes the score from 30 to 25 before the app is even started.
        String id = ask(me, "虚拟语气怎么用？", ENGLISH, 5);
        assertEquals(25, me.score);
        FrameActivity frame = login(me.phone, "123456");
        MyAskActivity mine = openMyAsk(frame);
        askRow(mine, "虚拟语气怎么用？").performLongClick();
        // The first item of the long-click menu is the delete action.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 删除问题
        // The test waits until the server has the question in state 10 and the account's score
        // back at 30.
        waitFor("refund", () -> server.chat.qa.question(id).state == 10 && me.score == 30);
        // The app's local copy of the account must also show the refunded credit of 30.
        waitFor("local credit", () -> AccountModel.instance(frame).getAccountByAccountId(me.accountId).getCredit() == 30);
        assertTrue(!viewText(mine.findViewById(R.id.askQuestionListView)).contains("虚拟语气怎么用？"));
    }

    /** My asks after the one-time sync at login, filtered by subject. */
    @Test
    public void myAsksComeFromTheSyncAndFilterBySubject() throws Exception {
        standin.Account me = account("13500000105", 30, 0);
        ask(me, "函数的定义域", MATH, 1);
        ask(me, "现在完成时", ENGLISH, 1);
        FrameActivity frame = login(me.phone, "123456");
        MyAskActivity mine = openMyAsk(frame);
        askRow(mine, "函数的定义域");
        askRow(mine, "现在完成时");
        // Once the sync has run, the flag `"load.session.content" + accountId` reads false; the
        // default given to the lookup is true.
        assertEquals(false, PreferenceModel.instance(mine).getSystemProperties("load.session.content" + me.accountId, true, Types.BOOLEAN));
        mine.findViewById(R.id.selectLayout).performClick();
        Dialog types = dialog();
        clickRow((ListView) types.findViewById(R.id.gradeListView), "初中");
        clickRow((ListView) types.findViewById(R.id.subjectListView), "英语");
        // Choosing 初中 and 英语 must drop the maths question from the list while keeping the English
        // one.
        waitFor("filtered", () -> !viewText(mine.findViewById(R.id.askQuestionListView)).contains("函数的定义域"));
        askRow(mine, "现在完成时");
    }

    /** The Q&A chat with a second account answering: text with an emoticon, album image, voice, the full image, history. */
    @Test
    public void chatsWithTheAnswererAndKeepsTheHistory() throws Exception {
        standin.Account me = account("13500000106", 30, 0);
        standin.Account answerer = account("13500000107", 0, 0);
        // The reward is 2 points; the answerer takes the question and sends a greeting before the
        // asker logs in, so that greeting must come from history.
        String qid = ask(me, "三角形内角和为什么是180度？", MATH, 2);
        try (Peer t = new Peer(answerer)) {
            assertEquals(1, ((AbstractTypeMessage) t.request(new FromTeacherDealQuestionMessage(qid))).getType());
            // The answerer's messages need the session id that the server created when the
            // question was taken.
            String sid = server.chat.qa.sessionOfQuestion(qid).id;
            say(t, sid, me.accountId, MsgType.TEXT, "你好，我来解答".getBytes("UTF-8"));

            MyAskActivity mine = openMyAsk(login(me.phone, "123456"));
            askRow(mine, "三角形内角和为什么是180度？").performClick();
            DyChatActivity chat = follow(DyChatActivity.class);
            waitFor("history", () -> screenText(chat).contains("你好，我来解答"));

            chat.findViewById(R.id.sendBtn3).performClick(); // tools: emoticons
            ((android.widget.GridView) chat.findViewById(R.id.weixinToolGridView)).performItemClick(null, 2, 0);
            ((android.widget.GridView) chat.findViewById(R.id.weixinBgGridView)).performItemClick(null, 0, 0);
            ((TextView) ReflectionHelpers.getField(chat, "content")).append("明白了"); // the input (list rows share its id)
            chat.findViewById(R.id.sendBtn).performClick();
            // The answerer's socket must receive the asker's text as a TEXT message.
            WpdyToClientMsgMessage got = t.next(WpdyToClientMsgMessage.class, m -> m.getMsgType() == MsgType.TEXT.getValue());
            assertTrue(new String(got.getContent(), "UTF-8").endsWith("明白了"));

            say(t, sid, me.accountId, MsgType.TEXT, "再看这一步".getBytes("UTF-8"));
            waitFor("live text", () -> screenText(chat).contains("再看这一步"));

            File jpg = new File(chat.getCacheDir(), "chat.jpg");
            try (FileOutputStream out = new FileOutputStream(jpg)) {
                out.write(jpeg(Color.RED));
            }
            chat.findViewById(R.id.sendBtn3).performClick(); // tools: album
            ((android.widget.GridView) chat.findViewById(R.id.weixinToolGridView)).performItemClick(null, 0, 0);
            // The result is fed back for an ACTION_PICK intent on the image store, which the tool
            // at position 0 is expected to have started.
            shadowOf(chat).receiveResult(new Intent(Intent.ACTION_PICK).setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"),
                    Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(jpg)));
            WpdyToClientMsgMessage image = t.next(WpdyToClientMsgMessage.class, m -> m.getMsgType() == MsgType.IMAGE.getValue());
            // The uploaded image is stored under the path built from the message id.
            assertNotNull(server.store.file("/upload/dayi/" + image.getMsgId() + ".jpg"));

            chat.findViewById(R.id.sendBtn1).performClick(); // to voice: hold, speak (the microphone writes the file), release
            View voice = chat.findViewById(R.id.voiceBtn);
            // Pressing down on `voiceBtn` starts recording; the recorder's file name is read from
            // the activity so the test can write the file that the recording would produce.
            voice.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
            Object recorder = ReflectionHelpers.getField(chat, "voiceRecorderModel");
            String voiceId = ReflectionHelpers.callInstanceMethod(recorder, "getVoiceFileName");
            try (FileOutputStream out = new FileOutputStream(FileUtils.getVoiceFileName(voiceId))) {
                out.write("#!AMR\n voice".getBytes("UTF-8"));
            }
            // Holding for 1.1 seconds before release gives a recording long enough for the server
            // to store a voice length of at least 1.
            Thread.sleep(1100);
            voice.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 1100, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
            waitFor("voice sent", () -> {
                // `idleFor` also moves the main looper's clock forward by 300 ms, so tasks the app
                // has delayed get to run.
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
                return server.chat.qa.messages(sid).stream().anyMatch(m -> m.msgType == MsgType.VOICE.getValue() && m.voiceLength >= 1);
            });

            say(t, sid, me.accountId, MsgType.IMAGE, jpeg(Color.GREEN));
            // The answerer's image is the last message of the session, and its id is the name
            // under which the app keeps the downloaded picture.
            String pic = server.chat.qa.messages(sid).get(server.chat.qa.messages(sid).size() - 1).id;
            waitFor("image row", () -> lastRow(chat).findViewById(R.id.image_pic).getVisibility() == View.VISIBLE);
            // Tapping the image opens the full picture; the app then goes on to the doodle screen,
            // and the picture file must exist locally by then.
            lastRow(chat).findViewById(R.id.r1).performClick(); // the full image, then the doodle screen
            nextStarted(DoodleMainActivity.class);
            assertTrue(FileUtils.isDrawableExists(pic));

            // Clearing the local messages forces the reopened chat to load the history from the
            // server.
            MsgDetailDyDao.instance().removeMsgsBySessionId(sid, me.accountId); // history comes back from the server
            DyChatActivity again = open(DyChatActivity.class, new Intent().putExtra(DyChatActivity.SESSION_ID, sid));
            // The six messages exchanged in this test are two texts from the answerer, the text,
            // image and voice from the asker, and the answerer's image; the list must hold one row
            // beyond those six.
            waitFor("history", () -> screenText(again).contains("明白了") && screenText(again).contains("再看这一步")
                    && ((ListView) again.findViewById(R.id.listView)).getAdapter().getCount() == 1 + 6);
        }
    }

    /** The asker ends the session (the answerer is paid the reward), then rates the answerer 4 stars. */
    @Test
    public void endsTheSessionThenRatesTheAnswerer() throws Exception {
        standin.Account me = account("13500000108", 30, 0);
        standin.Account answerer = account("13500000109", 0, 0);
        try (Peer t = new Peer(answerer)) {
            // Reward 4: the asker goes from 30 to 26, and ending the session must pay those 4 to
            // the answerer.
            DyChatActivity chat = takenChat(me, t, "平行四边形面积公式", 4);
            TextView right = (TextView) chat.findViewById(R.id.rightBtn);
            assertEquals("完成答疑", right.getText().toString());
            // The same button moves through the steps; after ending the session it becomes the
            // rating button.
            right.performClick();
            waitFor("ended", () -> screenText(chat).contains("您好，本次答疑已结束，您为本次答疑悬赏的4个积分已扣除。"));
            assertEquals(4, t.next(ToTeacherSessionEndedMessage.class, m -> true).getAmount());
            assertEquals(4, answerer.score);
            // The area `r2` is hidden once the session has ended.
            assertEquals(View.GONE, chat.findViewById(R.id.r2).getVisibility());

            assertEquals("评价", right.getText().toString());
            right.performClick();
            // Picking the fourth star changes the button to the submit action, and submitting
            // sends the rating.
            chat.findViewById(R.id.star4).performClick();
            assertEquals("提交评价", right.getText().toString());
            right.performClick();
            waitFor("rated", () -> screenText(chat).contains("您好！您对本次答疑的评价为4颗星。"));
            assertEquals("个人信息", right.getText().toString());
            ToTeacherSessionMarkedMessage marked = t.next(ToTeacherSessionMarkedMessage.class, m -> true);
            assertEquals(4, marked.getStarLevel());
            // The average equals the rating, because this answerer has no other ratings.
            assertEquals(4, marked.getAvgLevel());
            assertEquals(4, answerer.starlevel);
        }
    }

    /** The answerer gives up while the asker's chat is open (it updates live, reward back), and the asker asks again. */
    @Test
    public void asksAgainAfterTheAnswererGaveUp() throws Exception {
        standin.Account me = account("13500000110", 30, 0);
        standin.Account answerer = account("13500000111", 0, 0);
        try (Peer t = new Peer(answerer)) {
            DyChatActivity chat = takenChat(me, t, "化学方程式怎么配平？", 3);
            String sid = chat.getIntent().getStringExtra(DyChatActivity.SESSION_ID);
            // Asking with 3 points of reward leaves 27.
            assertEquals(27, me.score);
            // The answerer gives up while the chat is open; the button and the message must change
            // without the screen being reopened.
            assertEquals(1, ((AbstractTypeMessage) t.request(new FromTeacherGiveUpQuestionMessage(sid, me.accountId))).getType());
            TextView right = (TextView) chat.findViewById(R.id.rightBtn);
            waitFor("given up", () -> "重新提问".equals(right.getText().toString()));
            assertTrue(screenText(chat).contains("抱歉！业务繁忙，你可以重新提问（按钮）。"));
            // Giving up returns the 3-point reward, taking the score back to 30.
            assertEquals(30, me.score);

            // Re-asking closes the chat, puts the question back into state 0, marks the session
            // with `isEnd` 20 and charges the 3 points again, leaving 27.
            right.performClick();
            waitFor("asked again", () -> chat.isFinishing());
            QaServer.Question q = server.chat.qa.question(server.chat.qa.session(sid).questionId);
            assertEquals(0, q.state);
            assertEquals(20, server.chat.qa.session(sid).isEnd);
            assertEquals(27, me.score);
        }
    }

    /** Error path: ending a session the answerer gave up and the asker already re-asked (elsewhere) follows the server. */
    @Test
    public void endingAReAskedSessionFollowsTheServer() throws Exception {
        standin.Account me = account("13500000112", 30, 0);
        try (Peer t = new Peer(account("13500000113", 0, 0))) {
            DyChatActivity chat = takenChat(me, t, "浮力怎么计算？", 1);
            // Setting `isEnd` to 20 directly on the server session puts it in the same state that
            // a re-ask produces in the previous test, without the app being told.
            server.chat.qa.session(chat.getIntent().getStringExtra(DyChatActivity.SESSION_ID)).isEnd = 20;
            chat.findViewById(R.id.rightBtn).performClick(); // 完成答疑
            // Ending such a session must fail with the server's "already given up and resubmitted"
            // toast.
            waitFor("code 9", () -> "结束答疑失败，该答疑已被放弃并被重新提交".equals(ShadowToast.getTextOfLatestToast()));
            // After that failure, both the button and the `r2` area must be hidden, so the asker
            // cannot try to end the session again.
            assertEquals(View.GONE, chat.findViewById(R.id.rightBtn).getVisibility());
            assertEquals(View.GONE, chat.findViewById(R.id.r2).getVisibility());
        }
    }
}
