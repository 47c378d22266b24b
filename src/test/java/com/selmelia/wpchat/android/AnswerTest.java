/*
 * Robolectric tests of the answerer's side of the question-and-answer feature, run against the
 * test server with one or more Peer connections acting as other users, mostly the asker. Peers
 * send questions and session actions with request or type and receive the server's pushes with
 * next; the client under test logs in and works through its real screens. Results are checked in
 * three places: the server's question and session records in server.chat.qa and the accounts in
 * server.store, the pushes a Peer receives, and the client's screens and local DAOs. Server limits
 * are lowered per test through wpchat.server.qa system properties, which clearSettings removes
 * after every test.
 */
package com.selmelia.wpchat.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.wpchat.android.activity.dy.AskQuestionActivity;
import com.selmelia.wpchat.android.activity.dy.DyChatActivity;
import com.selmelia.wpchat.android.activity.dy.FromStudentQuestionActivity;
import com.selmelia.wpchat.android.activity.dy.MineAskAndAnswerActivity;
import com.selmelia.wpchat.android.activity.dy.QuestionDetailActivity;
import com.selmelia.wpchat.android.activity.frame.FrameActivity;
import com.selmelia.wpchat.android.db.dy.MsgDetailDyDao;
import com.selmelia.wpchat.android.db.dy.MsgListDyDao;
import com.selmelia.wpchat.android.db.dy.QuestionDao;
import com.selmelia.wpchat.android.model.user.AccountModel;

import java.time.Duration;

import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.common.AbstractTypeMessage;
import net.quatenex.weixinserver.message.wpdy.WpdyFromClientMsgMessage;
import net.quatenex.weixinserver.message.wpdy.WpdyToClientMsgMessage;
import net.quatenex.weixinserver.message.wpdy2.FromStudentAskMessage;
import net.quatenex.weixinserver.message.wpdy2.FromStudentCancelQuestionMessage;
import net.quatenex.weixinserver.message.wpdy2.FromStudentEndSessionMessage;
import net.quatenex.weixinserver.message.wpdy2.FromStudentMarkSessionMessage;
import net.quatenex.weixinserver.message.wpdy2.FromStudentRefreshQuestionMessage;
import net.quatenex.weixinserver.message.wpdy2.FromTeacherDealQuestionMessage;
import net.quatenex.weixinserver.message.wpdy2.ToClientCreateSessionMessage;
import net.quatenex.weixinserver.message.wpdy2.ToClientForceEndSessionMessage;
import net.quatenex.weixinserver.message.wpdy2.ToStudentQuestionGaveUpMessage;
import net.quatenex.weixinserver.message.wpdy2.ToStudentQuestionIgnoredMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.QaServer;

/** The answering side of the Q&A: browse, filter and grab open questions, questions sent to me, give up, my answers, the server's pushes. */
public class AnswerTest extends AppTestBase {

    private static final String MATH = "02000000000000000000000000000002"; // 初中数学
    private static final String ENGLISH = "02000000000000000000000000000003"; // 初中英语
    private static final String BIOLOGY = "03000000000000000000000000000008"; // 高中生物, asked only in the 答疑 tab test
    private static final String GEOGRAPHY = "03000000000000000000000000000006"; // 高中地理

    /**
     * Clears every server setting a test may set, so a short expiry or session time cannot carry
     * into the next test.
     */
    @After
    public void clearSettings() {
        for (String key : new String[] {"qa.pageSize", "qa.maxSessions", "qa.sessionSeconds", "qa.questionExpireSeconds"}) {
            System.clearProperty("wpchat.server." + key);
        }
    }

    /** The 答疑 tab filtered by grade and subject, more loaded at its end, pulled to refresh; a question opened. */
    @Test
    public void filtersLoadsMoreRefreshesAndOpensOpenQuestions() throws Exception {
        // With a page size of 4 and six biology questions asked 1 to 6 minutes ago, newest first,
        // the first page holds 生物题1 to 生物题4 and the next page 生物题5 and 生物题6.
        System.setProperty("wpchat.server.qa.pageSize", "4");
        // account(phone, score, balance, ownertype): the asker gets 100 points to spend, the
        // answerer none.
        standin.Account asker = account("13500000201", 100, 0, 1);
        standin.Account me = account("13500000202", 0, 0, 2);
        try (Peer p = new Peer(asker)) {
            for (int i = 1; i <= 6; i++) {
                // ask's last argument backdates the question by that many minutes, which fixes the
                // order of the list.
                ask(p, asker, "生物题" + i, BIOLOGY, 1, i);
            }
            ask(p, asker, "地理题", GEOGRAPHY, 6, 7);
            FrameActivity frame = login(me.phone, "123456");
            ListView lv = dayi(frame);
            filter(frame, "高中", "生物");
            waitFor("first page", () -> rows(lv).contains("生物题4"));
            assertTrue(rows(lv), !rows(lv).contains("生物题5") && !rows(lv).contains("地理题"));
            // Two scrolls to the end: the first loads the second page, the second finds nothing
            // more and shows the end tip.
            scrollToEnd(lv);
            waitFor("next page", () -> rows(lv).contains("生物题6"));
            scrollToEnd(lv);
            waitFor("the end", () -> viewText(lv).contains("没有更多问题啦"));

            // Asked zero minutes back, it is the newest, so after the pull it is at position 1,
            // right below the header row at position 0.
            ask(p, asker, "新的生物题", BIOLOGY, 1, 0);
            pull(lv);
            waitFor("refreshed, newest first", () -> viewText(lv.getAdapter().getView(1, null, lv)).contains("新的生物题"));

            filter(frame, "高中", "地理");
            waitFor("geography only", () -> !rows(lv).contains("生物题") && rows(lv).contains("地理题"));
            String shown = screenText(question(lv, "地理题"));
            // The geography row shows its text, the asker's phone, its 6-point reward and the grab
            // button; viewText includes button labels because a Button is a TextView.
            assertTrue(shown, shown.contains("地理题") && shown.contains("13500000201") && shown.contains("6积分") && shown.contains("抢答"));

            // no open question of that grade and subject: the list empties and the tip shows
            filter(frame, "高中", "历史");
            waitFor("no questions", () -> !rows(lv).contains("地理题") && frame.findViewById(R.id.noMessageTipLayout).isShown());
            lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0); // the header row opens nothing
        }
    }

    /** A question grabbed from its detail screen; the server makes the session and tells both; the chat opens. */
    @Test
    public void grabsAQuestionAndItsChatOpens() throws Exception {
        standin.Account asker = account("13500000203", 10, 0, 1);
        standin.Account me = account("13500000204", 0, 0, 2);
        try (Peer p = new Peer(asker)) {
            // A 3-point open question asked just now.
            String qid = ask(p, asker, "勾股定理怎么证明？", MATH, 3, 0);
            DyChatActivity chat = open(DyChatActivity.class, grab(login(me.phone, "123456"), "勾股定理怎么证明？"));
            QaServer.QaSession s = server.chat.qa.sessionOfQuestion(qid);
            assertEquals(me.accountId, s.toAccountId);
            // After the grab the session's answerer is me and the server's question state is 11.
            assertEquals(11, server.chat.qa.question(qid).state);
            // Of the session-created pushes to the asker, the one with type 2 is taken; its JSON
            // id must equal the session the chat opened with.
            ToClientCreateSessionMessage told = p.next(ToClientCreateSessionMessage.class, m -> m.getType() == 2);
            assertEquals(s.id, new JSONObject(told.getMessage()).getString("id"));
            assertEquals(s.id, chat.getIntent().getStringExtra(DyChatActivity.SESSION_ID));
            waitFor("chat", () -> screenText(chat).contains("您好，成功抢答问题，请解答！") && screenText(chat).contains("勾股定理怎么证明？"));
            assertEquals("放弃答疑", text(chat, R.id.rightBtn));
            // After the grab the frame is set to return to tab 3.
            assertEquals(3, FrameActivity.gotoTab);
        }
    }

    /** Each refusal of a grab shows its code's message; a question already mine gets its session row with the asker as peer. */
    @Test
    public void grabRefusalsShowTheirCodesMessages() throws Exception {
        // One open session allowed per answerer, so once 第一题 is grabbed the grab of 第二题 is
        // refused.
        System.setProperty("wpchat.server.qa.maxSessions", "1");
        standin.Account asker = account("13500000211", 100, 0, 1);
        standin.Account other = account("13500000212", 0, 0, 2);
        standin.Account me = account("13500000213", 0, 0, 2);
        FrameActivity frame = login(me.phone, "123456");
        try (Peer p = new Peer(asker); Peer o = new Peer(other)) {
            String taken = ask(p, asker, "被别人抢了", MATH, 1, 0);
            String cancelled = ask(p, asker, "被取消了", MATH, 1, 0);
            String first = ask(p, asker, "第一题", MATH, 1, 0);
            ask(p, asker, "第二题", MATH, 1, 0);
            String expired = ask(p, asker, "过期了", MATH, 1, 0);
            ListView lv = dayi(frame);
            pull(lv);
            waitFor("questions", () -> rows(lv).contains("过期了"));
            // The one-second expiry is set only around the refresh of 过期了 and cleared at once; the
            // wait below checks that question reaches state 12.
            System.setProperty("wpchat.server.qa.questionExpireSeconds", "1");
            assertEquals(1, p.type(new FromStudentRefreshQuestionMessage(expired))); // sent again, then nobody takes it
            System.clearProperty("wpchat.server.qa.questionExpireSeconds");
            // The second answerer grabs 被别人抢了 and the asker cancels 被取消了, so both grabs from me
            // are refused.
            assertEquals(1, o.type(new FromTeacherDealQuestionMessage(taken)));
            assertEquals(1, p.type(new FromStudentCancelQuestionMessage(cancelled)));
            waitFor("expiry", () -> server.chat.qa.question(expired).state == 12);

            assertEquals("该问题已被别人抢答，带你去看看别的问题", refusal(lv, "被别人抢了"));
            assertEquals("问题已被取消，带你去看看别的问题", refusal(lv, "被取消了"));
            assertEquals("问题已被忽略，带你去看看别的问题", refusal(lv, "过期了"));
            // A refused grab sets the frame to go back to tab 1.
            assertEquals(1, FrameActivity.gotoTab);

            // 第一题 is opened twice: this first detail screen is kept for the repeated grab later,
            // the second one grabs it now.
            QuestionDetailActivity stale = question(lv, "第一题");
            question(lv, "第一题").findViewById(R.id.answerBtn).performClick();
            nextStarted(DyChatActivity.class);
            // With the one allowed session taken, 第二题 is refused and MineAskAndAnswerActivity
            // opens with type mine_answer.
            assertEquals("你正在答疑问题数已超上限，带你去答疑列表结束一些会话吧", refusal(lv, "第二题"));
            assertEquals("mine_answer", nextStarted(MineAskAndAnswerActivity.class).getStringExtra("type"));

            String sid = server.chat.qa.sessionOfQuestion(first).id;
            new MsgListDyDao(frame).removeMsgListDy(sid, me.accountId); // as when the create-session push was lost
            // Resetting toasts makes the wait below see only the reply to the repeated grab from
            // the stale screen.
            ShadowToast.reset();
            stale.findViewById(R.id.answerBtn).performClick();
            waitFor("already mine", () -> "你已抢占过该问题".equals(ShadowToast.getTextOfLatestToast()));
            // The client rebuilds the removed session row from the reply, with the asker as the
            // peer.
            assertEquals(asker.accountId, new MsgListDyDao(frame).getMsgListDyBySessionId(sid, me.accountId).getToId());
            nextStarted(MineAskAndAnswerActivity.class);
        }
    }

    /** The answerer's side of the Q&A chat, until the asker ends the session (the reward comes) and rates it. */
    @Test
    public void answersInTheChatUntilTheAskerEndsAndRates() throws Exception {
        standin.Account asker = account("13500000205", 10, 0, 1);
        standin.Account me = account("13500000206", 0, 0, 2);
        try (Peer p = new Peer(asker)) {
            String qid = ask(p, asker, "一元二次方程怎么配方？", MATH, 3, 0);
            DyChatActivity chat = open(DyChatActivity.class, grab(login(me.phone, "123456"), "一元二次方程怎么配方？"));
            String sid = server.chat.qa.sessionOfQuestion(qid).id;
            // say sends a text from the asker's connection into the session, addressed to me.
            say(p, sid, me.accountId, "这一步看不懂");
            waitFor("asker's text", () -> screenText(chat).contains("这一步看不懂"));
            ((TextView) chat.findViewById(R.id.r2).findViewById(R.id.content)).setText("先把二次项系数化为1");
            // The reply typed into the r2 input bar reaches the asker as UTF-8 TEXT content with
            // me as sender.
            chat.findViewById(R.id.sendBtn).performClick();
            WpdyToClientMsgMessage got = p.next(WpdyToClientMsgMessage.class, m -> m.getMsgType() == MsgType.TEXT.getValue());
            assertEquals("先把二次项系数化为1", new String(got.getContent(), "UTF-8"));
            assertEquals(me.accountId, got.getFromAccountId());

            // The asker ends the session: the 3-point reward is announced, the input bar goes GONE
            // and the give-up button INVISIBLE; my server score goes from 0 to 3 and the local
            // credit follows.
            assertEquals(1, p.type(new FromStudentEndSessionMessage(sid, me.accountId)));
            waitFor("ended", () -> screenText(chat).contains("您好，谢谢您的解答，本次答疑获得3个积分。"));
            assertEquals(View.GONE, chat.findViewById(R.id.r2).getVisibility());
            assertEquals(View.INVISIBLE, chat.findViewById(R.id.rightBtn).getVisibility());
            assertEquals(3, me.score);
            waitFor("my credit", () -> AccountModel.instance(chat).getAccountByAccountId(me.accountId).getCredit() == 3);
            // The local session row's state is 1 after the end and becomes 4 after the 4-star
            // rating below.
            assertEquals(1, new MsgListDyDao(chat).getMsgListDyBySessionId(sid, me.accountId).getState());

            assertEquals(1, p.type(new FromStudentMarkSessionMessage(sid, 4, me.accountId)));
            waitFor("rated", () -> screenText(chat).contains("您好！本次答疑获得4颗星。"));
            assertEquals(4, new MsgListDyDao(chat).getMsgListDyBySessionId(sid, me.accountId).getState());
            assertEquals(4, AccountModel.instance(chat).getAccountByAccountId(me.accountId).getStarLevel());
        }
    }

    /** The answerer gives up; the asker is told and gets the reward back. */
    @Test
    public void givesUpASessionAndTheAskerIsToldWithTheRefund() throws Exception {
        standin.Account asker = account("13500000207", 10, 0, 1);
        standin.Account me = account("13500000208", 0, 0, 2);
        try (Peer p = new Peer(asker)) {
            String qid = ask(p, asker, "现在完成时怎么用？", ENGLISH, 4, 0);
            // 10 points minus the 4-point reward leaves 6 while the question is open.
            assertEquals(6, asker.score);
            DyChatActivity chat = open(DyChatActivity.class, grab(login(me.phone, "123456"), "现在完成时怎么用？"));
            chat.findViewById(R.id.rightBtn).performClick();
            Dialog confirm = dialog();
            assertTrue(viewText(confirm.getWindow().getDecorView()).contains("如果放弃答疑，您将不能得到积分，确认您要放弃答疑？"));
            // The confirm dialog's leftBtn goes ahead with giving up.
            confirm.findViewById(R.id.leftBtn).performClick();
            ToStudentQuestionGaveUpMessage told = p.next(ToStudentQuestionGaveUpMessage.class, m -> true);
            assertEquals(server.chat.qa.sessionOfQuestion(qid).id, told.getSessionId());
            // The give-up push returns the 4 points, taking the asker from 6 back to 10, and the
            // session's isEnd becomes 3.
            assertEquals(4, told.getAmount());
            assertEquals(10, asker.score);
            assertEquals(3, server.chat.qa.sessionOfQuestion(qid).isEnd);
            waitFor("given up", () -> screenText(chat).contains("您好！您已成功放弃本次答疑。"));
            assertEquals(View.GONE, chat.findViewById(R.id.r2).getVisibility());
            assertEquals(View.INVISIBLE, chat.findViewById(R.id.rightBtn).getVisibility());
        }
    }

    /** The server ends a session whose time ran out and tells both sides; the answerer's chat closes its input. */
    @Test
    public void theServerEndsASessionWhenItsTimeRunsOut() throws Exception {
        // A two-second session time lets the server end the session while the test waits for the
        // push.
        System.setProperty("wpchat.server.qa.sessionSeconds", "2");
        standin.Account asker = account("13500000209", 10, 0, 1);
        standin.Account me = account("13500000210", 0, 0, 2);
        try (Peer p = new Peer(asker)) {
            String qid = ask(p, asker, "化学方程式怎么配平？", MATH, 2, 0);
            DyChatActivity chat = open(DyChatActivity.class, grab(login(me.phone, "123456"), "化学方程式怎么配平？"));
            ToClientForceEndSessionMessage told = p.next(ToClientForceEndSessionMessage.class, m -> true);
            // The force-end push to the asker has role 2 and the session's isEnd is 2, against 3
            // after a give-up.
            assertEquals(2, told.getRole());
            assertEquals(2, server.chat.qa.sessionOfQuestion(qid).isEnd);
            waitFor("force-ended", () -> screenText(chat).contains("本次答疑已超时，系统强制结束答疑并拿走悬赏积分"));
            assertEquals(View.GONE, chat.findViewById(R.id.r2).getVisibility());
            assertEquals(View.INVISIBLE, chat.findViewById(R.id.rightBtn).getVisibility());
        }
    }

    /** A question nobody takes expires (the server's question time, short here): the asker is told and gets the reward back. */
    @Test
    public void anUntakenQuestionExpiresWithTheRefund() throws Exception {
        // Questions expire after two seconds here, so the waits below see the expiry.
        System.setProperty("wpchat.server.qa.questionExpireSeconds", "2");
        standin.Account me = account("13500000218", 30, 0, 1);
        FrameActivity frame = login(me.phone, "123456");
        frame.findViewById(R.id.askAllBtn).performClick();
        AskQuestionActivity ask = follow(AskQuestionActivity.class);
        ((TextView) ask.findViewById(R.id.questionEdit)).setText("没人回答的题");
        // Taps the select row on every poll until the dialog with the grade list is up.
        waitFor("subjects", () -> {
            ask.findViewById(R.id.selectLayout).performClick();
            return dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.gradeListView) != null;
        });
        ListView grades = (ListView) dialog().findViewById(R.id.gradeListView);
        grades.performItemClick(null, position(grades, "初中"), 0);
        ListView subjects = (ListView) dialog().findViewById(R.id.subjectListView);
        subjects.performItemClick(null, position(subjects, "数学"), 0);
        // Picking wu in the reward dialog and confirming sets the reward, which the server records
        // as 5 points.
        ask.findViewById(R.id.addAwardLayout).performClick();
        dialog().findViewById(R.id.wu).performClick();
        dialog().findViewById(R.id.confirmBtn).performClick();
        ask.findViewById(R.id.rightBtn).performClick();
        String id = follow(QuestionDetailActivity.class).getIntent().getStringExtra("param.question");
        // The new question's id is taken from the detail screen's param.question extra.
        assertEquals(5, server.chat.qa.question(id).score);
        // Expiry sets state 12 both locally and on the server and refunds the reward: the server
        // score and the local credit are back at 30.
        waitFor("expired", () -> new QuestionDao(frame).getQuestionById(id, me.accountId).getState() == 12);
        assertEquals(12, server.chat.qa.question(id).state);
        assertEquals(30, me.score);
        waitFor("credit back", () -> AccountModel.instance(frame).getAccountByAccountId(me.accountId).getCredit() == 30);
    }

    /** Questions sent to me (新的问题 in 我的回答): one rejected (the asker is told and refunded), one accepted and answered. */
    @Test
    public void acceptsOrRejectsQuestionsSentToMe() throws Exception {
        // The asker has a balance of 2000 and no points; each question sent to me takes 500 from
        // the balance.
        standin.Account asker = account("13500000214", 0, 2000, 1);
        standin.Account me = account("13500000215", 0, 0, 2);
        FrameActivity frame = login(me.phone, "123456");
        try (Peer p = new Peer(asker)) {
            String wanted = askTeacher(p, asker, me, "请老师讲讲这道几何题");
            String rejected = askTeacher(p, asker, me, "这道题我不答");
            // Both questions arrive locally in state 20 before the 我的回答 row, showing 2 unread, is
            // opened.
            waitFor("questions sent to me", () -> new QuestionDao(frame).getQuestionListByState(me.accountId, 20).size() == 2);
            MineAskAndAnswerActivity mine = myAnswers(frame, 2);
            ListView sessions = (ListView) mine.findViewById(R.id.askAndAnswerSessionListView);
            sessions.getAdapter().getView(0, null, sessions).findViewById(R.id.itemBgLayout).performClick();
            FromStudentQuestionActivity sent = follow(FromStudentQuestionActivity.class);
            ListView lv = (ListView) sent.findViewById(R.id.listView);
            assertEquals(2, lv.getAdapter().getCount());
            // After the list of questions sent to me is opened, no local question is left in state
            // 20.
            assertEquals(0, new QuestionDao(frame).getQuestionListByState(me.accountId, 20).size());
            lv.getAdapter().getView(position(lv, "这道题我不答"), null, lv).findViewById(R.id.rejectBtn).performClick();
            assertEquals(1, lv.getAdapter().getCount());
            // Rejecting refunds the 500: the balance goes 2000 − 500 − 500 + 500 = 1500.
            assertEquals(500, p.next(ToStudentQuestionIgnoredMessage.class, m -> m.getQuestionId().equals(rejected)).getAmount());
            synchronized (server.store) {
                assertEquals(1500, asker.balance);
            }
            // Accepting opens the chat, finishes the question list and makes a session whose
            // answerer is me.
            lv.getAdapter().getView(position(lv, "请老师讲讲这道几何题"), null, lv).findViewById(R.id.acceptBtn).performClick();
            DyChatActivity chat = follow(DyChatActivity.class);
            assertEquals("接受答疑成功，正在带你去会话窗口", ShadowToast.getTextOfLatestToast());
            assertTrue(sent.isFinishing());
            QaServer.QaSession s = server.chat.qa.sessionOfQuestion(wanted);
            assertEquals(me.accountId, s.toAccountId);
            assertEquals(s.id, new JSONObject(p.next(ToClientCreateSessionMessage.class, m -> m.getType() == 2).getMessage()).getString("id"));
            waitFor("chat", () -> screenText(chat).contains("请老师讲讲这道几何题"));
            // the asker ends it: the reward told is the question's amount
            assertEquals(1, p.type(new FromStudentEndSessionMessage(s.id, me.accountId)));
            // The 500 amount is shown in the ended message as 5.0.
            waitFor("ended", () -> screenText(chat).contains("您好，谢谢您的解答，本次答疑获得5.0个朋币。"));
        }
    }

    /** My answers with their unread counts; a session in progress cannot be deleted, a given-up one can. */
    @Test
    public void myAnswersShowUnreadCountsAndDeleteFinishedOnes() throws Exception {
        standin.Account asker = account("13500000216", 10, 0, 1);
        standin.Account me = account("13500000217", 0, 0, 2);
        FrameActivity frame = login(me.phone, "123456");
        try (Peer p = new Peer(asker)) {
            String open = ask(p, asker, "还在答的题", MATH, 1, 0);
            String left = ask(p, asker, "放弃了的题", MATH, 1, 0);
            // Two grabs give two sessions; the second is given up through its confirm dialog,
            // while the first stays in progress and gets two texts from the asker.
            grab(frame, "还在答的题"); // its chat is not looked at
            DyChatActivity chat = open(DyChatActivity.class, grab(frame, "放弃了的题"));
            chat.findViewById(R.id.rightBtn).performClick();
            dialog().findViewById(R.id.leftBtn).performClick();
            waitFor("given up", () -> screenText(chat).contains("您已成功放弃本次答疑"));
            String sid = server.chat.qa.sessionOfQuestion(open).id;
            say(p, sid, me.accountId, "老师在吗？");
            say(p, sid, me.accountId, "第二步不懂");
            waitFor("messages", () -> MsgDetailDyDao.instance().getMsgDetailDyListBySessionId(sid, me.accountId).size() == 3);

            MineAskAndAnswerActivity mine = myAnswers(frame, 3); // the grab's notice and the two messages
            ListView lv = (ListView) mine.findViewById(R.id.askAndAnswerSessionListView);
            assertEquals(2, lv.getAdapter().getCount());
            View inProgress = lv.getAdapter().getView(position(lv, "还在答的题"), null, lv);
            // The in-progress row shows an unread badge, and a long click on it only shows the
            // refusal to delete.
            assertEquals(View.VISIBLE, inProgress.findViewById(R.id.unreadNumImageView).getVisibility());
            inProgress.findViewById(R.id.itemBgLayout).performLongClick();
            assertTrue(viewText(dialog().getWindow().getDecorView()).contains("答疑中会话不能删除，请先结束答疑"));
            lv.getAdapter().getView(position(lv, "放弃了的题"), null, lv).findViewById(R.id.itemBgLayout).performLongClick();
            // Deleting the given-up session must remove its local row and every local message of
            // it.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 删除答疑会话
            waitFor("deleted", () -> lv.getAdapter().getCount() == 1 && !rows(lv).contains("放弃了的题"));
            String leftId = server.chat.qa.sessionOfQuestion(left).id;
            assertEquals(null, new MsgListDyDao(frame).getMsgListDyBySessionId(leftId, me.accountId));
            assertEquals(0, MsgDetailDyDao.instance().getMsgDetailDyListBySessionId(leftId, me.accountId).size());
        }
    }

    // ---- helpers ----

    private standin.Account account(String phone, long score, long balance, int ownertype) {
        // Under the store's lock: creates the account with password 123456, sets ownertype (1 for
        // every asker, 2 for every answerer in these tests), then credits the score and the
        // balance.
        synchronized (server.store) {
            standin.Account a = server.store.addAccount(phone, "123456");
            a.ownertype = ownertype;
            server.store.addScore(a.accountId, 7, score, null, null, "注册奖励");
            server.store.addMoney(a.accountId, 1, balance, null, null, "充值");
            return a;
        }
    }

    /** An open question (type 1, score reward) asked minutesAgo minutes ago; returns its id. */
    private String ask(Peer asker, standin.Account me, String text, String typeId, long score, int minutesAgo) throws Exception {
        // Sends an open question from the peer and expects reply type 1 whose JSON id finds the
        // server's record.
        AbstractTypeMessage r = (AbstractTypeMessage) asker.request(new FromStudentAskMessage(typeId, text, score, me.code, 0, null, null, 1, null, null));
        assertEquals(1, r.getType());
        QaServer.Question q = server.chat.qa.question(new JSONObject(r.getMessage()).getString("id"));
        synchronized (server.chat.qa) {
            // Backdates the creation time under the lock of server.chat.qa; minutesAgo 3 moves it
            // back 180000 ms, and 60000L keeps the product a long.
            q.creationTime -= minutesAgo * 60000L;
        }
        return q.id;
    }

    private static String askTeacher(Peer asker, standin.Account from, standin.Account teacher, String text) throws Exception {
        // Type 4, addressed to the teacher's account, with a 500 reward.
        AbstractTypeMessage r = (AbstractTypeMessage) asker.request(
                new FromStudentAskMessage(MATH, text, 500L, from.code, 0, null, null, 4, teacher.accountId, null));
        assertEquals(1, r.getType());
        return new JSONObject(r.getMessage()).getString("id");
    }

    /** A message of the asker's socket in the session. */
    private static void say(Peer p, String sessionId, String to, String text) throws Exception {
        WpdyFromClientMsgMessage m = new WpdyFromClientMsgMessage(sessionId, ToType.USER.getValue(), to, MsgType.TEXT.getValue(),
                text.getBytes("UTF-8"), "", 0, UUIDUtils.createId());
        // The message version is set to 1 before sending, and the server must reply with type 1.
        m.setMsgVersion((byte) 1);
        assertEquals(1, p.type(m));
    }

    /** The 答疑 tab's list of open questions. */
    private static ListView dayi(FrameActivity frame) {
        // Opens tab 1 and waits until its question list view exists.
        frame.findViewById(R.id.tabbtn1).performClick();
        waitFor("答疑 tab", () -> frame.findViewById(R.id.questionListView) != null);
        return (ListView) frame.findViewById(R.id.questionListView);
    }

    /** Picks grade and subject in the 答疑 tab's SelectQuestionTypeDialog. */
    private static void filter(FrameActivity frame, String grade, String subject) {
        // a tap before the types are stored only loads them; the user taps again
        waitFor("grade and subject dialog", () -> {
            Dialog d = dialog();
            boolean shown = d != null && d.isShowing() && d.findViewById(R.id.gradeListView) != null;
            // Clicks only while no type dialog is up, so once it shows the poll just reports
            // success.
            if (!shown) {
                frame.findViewById(R.id.selectLayout).performClick();
            }
            return shown;
        });
        Dialog types = dialog();
        ListView grades = (ListView) types.findViewById(R.id.gradeListView);
        grades.performItemClick(null, position(grades, grade), 0);
        ListView subjects = (ListView) types.findViewById(R.id.subjectListView);
        subjects.performItemClick(null, position(subjects, subject), 0);
        // The title joins grade and subject with a space, as in 高中 生物.
        assertEquals(grade + " " + subject, text(frame, R.id.title));
    }

    /** Drags a finger over the list from one height to another, stops, and lets go (a drag, no fling). */
    private static void drag(ListView lv, int from, int to) {
        // All events share down time 0; their clock advances from t in steps of 10 ms.
        long t = 0;
        lv.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_DOWN, 50, from, 0));
        // Moves at most 50 px per step, the last step being exactly the rest, so y lands on to;
        // from 20 to 1500 it sends moves at 20, 70, …, 1470, 30 in all.
        for (int y = from; y != to; y += Integer.signum(to - y) * Math.min(50, Math.abs(to - y))) {
            lv.dispatchTouchEvent(MotionEvent.obtain(0, t += 10, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        // This move comes 1000 ms after the one before, so the finger is nearly still when it
        // lifts and no fling starts.
        lv.dispatchTouchEvent(MotionEvent.obtain(0, t += 1000, MotionEvent.ACTION_MOVE, 50, to, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(0, t + 10, MotionEvent.ACTION_UP, 50, to, 0));
        // Idling the looper for 100 ms lets the scroll and any load it starts be handled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Pulls the list down: it scrolls to its top, then its header comes down. */
    private static void pull(ListView lv) {
        drag(lv, 20, 1500);
    }

    /** Scrolls the list to its end. */
    private static void scrollToEnd(ListView lv) {
        // Drags from 20 px above the bottom to far above the top, so the list is moved past its
        // end whatever its height.
        drag(lv, lv.getHeight() - 20, -3000);
    }

    /** Opens the question of the 答疑 list showing that text. */
    private static QuestionDetailActivity question(ListView lv, String text) {
        int row = position(lv, text);
        // Clicks the adapter's view of that row, with the row index as both position and id.
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
        return follow(QuestionDetailActivity.class);
    }

    /** From the 答疑 tab: pulls the list, opens that question and grabs it; returns the start of the chat that opens. */
    private static Intent grab(FrameActivity frame, String text) {
        // Pulls to refresh first, so a question asked after the list loaded is shown before it is
        // looked for.
        ListView lv = dayi(frame);
        pull(lv);
        waitFor("question " + text, () -> rows(lv).contains(text));
        question(lv, text).findViewById(R.id.answerBtn).performClick();
        return nextStarted(DyChatActivity.class);
    }

    /** Opens the question and grabs it; returns the message shown for the server's refusal. */
    private static String refusal(ListView lv, String text) {
        QuestionDetailActivity detail = question(lv, text);
        // Toasts are reset first, so the toast waited for is the grab's refusal and not an earlier
        // one.
        ShadowToast.reset();
        detail.findViewById(R.id.answerBtn).performClick();
        waitFor("the answer to the grab", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The 我的回答 row of the Mine tab: its unread count; then the list it opens. */
    private static MineAskAndAnswerActivity myAnswers(FrameActivity frame, int unread) {
        frame.findViewById(R.id.tabbtn3).performClick();
        waitFor("mine tab", () -> frame.findViewById(R.id.profileListView2) != null);
        // Two simulated seconds pass before the Mine tab's private field myAnwserunReadNumber is
        // read by reflection.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Object tab = frame.getSupportFragmentManager().findFragmentByTag("3");
        assertEquals(unread, (int) ReflectionHelpers.<Integer>getField(tab, "myAnwserunReadNumber"));
        ListView lv = (ListView) frame.findViewById(R.id.profileListView2);
        // Row 1 of profileListView2 is the 我的回答 row, and its unread badge must be visible.
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals(View.VISIBLE, row.findViewById(R.id.unreadNum).getVisibility());
        row.findViewById(R.id.btn).performClick();
        return follow(MineAskAndAnswerActivity.class);
    }

    private static String viewText(View v) {
        StringBuilder sb = new StringBuilder();
        // Only visible TextViews, buttons included, add text, one per line; a ViewGroup's children
        // are walked depth first, in order.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(viewText(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** The rows of a list (its adapter's views), one text per row. */
    private static String rows(ListView lv) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            if (row != null) {
                // Rows the adapter returns as null are skipped, and a row's own line breaks become
                // spaces, so each row is one line.
                sb.append(viewText(row).replace('\n', ' ')).append('\n');
            }
        }
        return sb.toString();
    }

    /** The position of the list's row showing that text. */
    private static int position(ListView lv, String text) {
        // Returns the first row whose text contains the given text, and fails with all the rows in
        // the message when none does.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            if (row != null && viewText(row).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row " + text + " in\n" + rows(lv));
    }
}
