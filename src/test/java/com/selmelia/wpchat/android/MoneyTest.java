/*
 * Drives the app's money and agency screens from a login, seeding accounts, ledger rows, orders
 * and pins straight into the server's Store and checking what the screens show and what the server
 * and the local AccountModel hold afterwards. Each test builds its own account under a distinct
 * phone, reaches the screen through the Mine tab or the agency lists, and follows the activities
 * each click starts. Store reads and writes go through account and onServer, which hold the
 * store's monitor while touching it. Amounts are kept in fen and shown in yuan, so 2345 appears as
 * 23.45.
 */
package com.selmelia.wpchat.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selmelia.wpchat.android.activity.RegisterActivity;
import com.selmelia.wpchat.android.activity.agency.AgencyDetailActivity;
import com.selmelia.wpchat.android.activity.agency.AgencyListActivity;
import com.selmelia.wpchat.android.activity.agency.MyOrderedAgencysActivity;
import com.selmelia.wpchat.android.activity.agency.OrderAgencyServiceActivity;
import com.selmelia.wpchat.android.activity.dy.AskQuestionActivity;
import com.selmelia.wpchat.android.activity.frame.FrameActivity;
import com.selmelia.wpchat.android.activity.money.MyMoneyActivity;
import com.selmelia.wpchat.android.activity.money.MyScoreActivity;
import com.selmelia.wpchat.android.activity.money.WithdrawActivity;
import com.selmelia.wpchat.android.activity.money.WithdrawCodeActivity;
import com.selmelia.wpchat.android.activity.money.WithdrawSuccessActivity;
import com.selmelia.wpchat.android.activity.profile.ModifyPwdActivity;
import com.selmelia.wpchat.android.activity.profile.ProfileActivity;
import com.selmelia.wpchat.android.activity.profile.SetWithdrawPswActivity;
import com.selmelia.wpchat.android.model.user.AccountModel;
import com.selmelia.wpchat.android.pay.PayActivity;
import com.selmelia.wpchat.android.pay.api.AlipayClient;
import com.selmelia.wpchat.android.util.SecurityUtils;

import cn.sharesdk.onekeyshare.OnekeyShare;

import java.util.function.Supplier;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Store;

/** Balance, credit, withdraw, recharge and agencies, each from Main after login, against the stand-in web server. */
public class MoneyTest extends AppTestBase {

    /** A fresh account (tests share no balance): an opening recharge, then old ledger entries ({type, signed fen} pairs). */
    private standin.Account account(String phone, long balance, long... entries) {
        // Everything below runs under the store's monitor, so nothing else holding that monitor
        // sees a half-built account.
        Store s = server.store;
        synchronized (s) {
            standin.Account a = s.addAccount(phone, "123456");
            // The opening recharge is what makes the entries add up to balance: opening is balance
            // minus the sum of the amounts at the odd indexes. For 2345 with amounts -100, 200,
            // -300, -400, 500, -600 (sum -700) it is 3045, shown as +30.45.
            long opening = balance;
            for (int i = 1; i < entries.length; i += 2) {
                opening -= entries[i];
            }
            // With no entries and a zero balance no opening row is written, so the history starts
            // empty.
            if (opening != 0) {
                // Type 1, dated the day before every entry, so it sorts as the oldest record.
                s.addMoney(a.accountId, 1, opening, "", "", "").creationTime = "2013-11-30 09:00:00";
            }
            // Each pair becomes one row: type from the even index, amount from the next, titled
            // with the pair's number (i / 2) and timed i minutes past ten, so the sixth pair is
            // 问题5 at 10:10:00.
            for (int i = 0; i < entries.length; i += 2) {
                s.addMoney(a.accountId, (int) entries[i], entries[i + 1], "", "", "问题" + i / 2).creationTime =
                        String.format("2013-12-01 10:%02d:00", i);
            }
            return a;
        }
    }

    /**
     * Runs the read or write under the store's monitor and hands back its value; writes are passed
     * as assignments or calls that return something because a Supplier must yield one.
     */
    private <T> T onServer(Supplier<T> read) {
        synchronized (server.store) {
            return read.get();
        }
    }

    /** Presses a button of a list row, as drawn by the list's adapter. */
    private static void clickRow(ListView lv, int position, int button) {
        // Asks the adapter for a new row view (no convertView) instead of a child on screen, so
        // the row need not be laid out or scrolled into view.
        lv.getAdapter().getView(position, null, lv).findViewById(button).performClick();
    }

    /** Opens the Mine tab and presses a row (profileListView1: 0 credit, 1 balance; profileListView2: 2 ordered agencies). */
    private static void openMine(FrameActivity frame, int list, int row) {
        // tabbtn3 opens Mine; its fragment builds the lists after the click, hence the wait before
        // looking them up.
        frame.findViewById(R.id.tabbtn3).performClick();
        waitFor("mine tab", () -> frame.findViewById(R.id.profileListView1) != null);
        clickRow((ListView) frame.findViewById(list), row, R.id.btn);
    }

    private static void setText(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** A slow finger drag over the view (no fling). */
    private static void drag(View v, float fromY, float toY) {
        // All events share one down time; ten moves 500 ms apart and the up at 6000 ms keep the
        // speed low, e.g. 240 to -600 moves 84 px per step.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 500, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 6000, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void balanceHistoryPagesAndRefreshes() {
        // Six entries plus the opening recharge give seven records.
        standin.Account a = account("13600009001", 2345, 3, -100, 5, 200, 3, -300, 14, -400, 5, 500, 3, -600);
        openMine(login("13600009001", "123456"), R.id.profileListView1, 1);
        MyMoneyActivity money = follow(MyMoneyActivity.class);
        ListView list = (ListView) money.findViewById(R.id.consumeListView);
        // 2345 fen shown in yuan.
        waitFor("balance", () -> text(money, R.id.moneyNum).equals("23.45"));
        waitFor("first page", () -> list.getCount() == 5 + 2); // with the pull header and the paging footer
        // Newest first: the last pair (type 3, -600, 10:10) heads the list, then the type 5 pair
        // before it.
        assertTrue(screenText(money).contains("提问扣除朋币-问题5\n2013-12-01 10:10:00\n-6.0\n回答获得朋币-问题4"));
        // Dragging up reaches the footer, which loads the next page; the remaining two records
        // make seven.
        drag(list, 240, -600);
        waitFor("older page", () -> list.getCount() == 7 + 2);
        drag(list, 240, -600);
        waitFor("no more", () -> text(money, R.id.pull2refresh_footer_textview).equals("没有更多记录了"));
        // The opening row shows up only once the last page is in, as the oldest record.
        assertTrue(screenText(money).contains("充值获得朋币\n2013-11-30 09:00:00\n+30.45"));
        // A record added after the list loaded, so only a refresh can bring it in.
        onServer(() -> server.store.addMoney(a.accountId, 5, 700, "", "", "新问题"));
        // Dragging down from the top pulls the header to refresh; the newest record then makes
        // eight.
        drag(list, 0, 1500);
        drag(list, 0, 1500);
        waitFor("newer record", () -> list.getCount() == 8 + 2);
        assertTrue(screenText(money).contains("回答获得朋币-新问题"));
    }

    @Test
    public void creditHistoryAndShare() {
        // Zero balance and no entries, so the account has no money rows, only the two credit rows
        // below.
        standin.Account a = account("13600009002", 0);
        onServer(() -> {
            // Credit is 20 - 5 = 15; the type 7 row is older, so it is listed after the type 3
            // one.
            server.store.addScore(a.accountId, 7, 20, "", "", "").creationTime = "2013-12-01 10:00:00";
            return server.store.addScore(a.accountId, 3, -5, "", "", "三角函数").creationTime = "2013-12-02 10:00:00";
        });
        openMine(login("13600009002", "123456"), R.id.profileListView1, 0);
        MyScoreActivity score = follow(MyScoreActivity.class);
        waitFor("credit", () -> text(score, R.id.scoreNum).equals("15"));
        waitFor("records", () -> screenText(score).contains("提问扣除积分-三角函数\n2013-12-02 10:00:00\n-5\n注册奖励积分"));
        // Clears the last recorded share so the assertion sees only the one opened by the share
        // button.
        OnekeyShare.clearLastShown();
        score.findViewById(R.id.rightBtn).performClick();
        assertTrue(OnekeyShare.getLastShown().getText().contains("答疑宝"));
    }

    /** Withdraw page of the balance screen, filled for Alipay with the amount. */
    private WithdrawActivity withdrawPage(String phone, String yuan) {
        // Row 1 of the first list is the balance screen, whose withdraw button opens the form.
        openMine(login(phone, "123456"), R.id.profileListView1, 1);
        follow(MyMoneyActivity.class).findViewById(R.id.withdrawBtn).performClick();
        WithdrawActivity w = follow(WithdrawActivity.class);
        ((RadioButton) w.findViewById(R.id.selectAlipayRadio)).setChecked(true);
        ((EditText) w.findViewById(R.id.alipayInput)).setText(phone);
        ((EditText) w.findViewById(R.id.withdrawNumInput)).setText(yuan);
        return w;
    }

    @Test
    public void withdrawSetsPasswordFirstThenPays() {
        standin.Account a = account("13600009003", 10000);
        // 10000 fen is 100 yuan, so 200 must be refused and 30 accepted.
        WithdrawActivity w = withdrawPage("13600009003", "200");
        w.findViewById(R.id.nextBtn).performClick();
        // The amount is refused before any pin check.
        assertEquals("没有这么多金额", ShadowToast.getTextOfLatestToast());
        setText(w, R.id.withdrawNumInput, "30");
        w.findViewById(R.id.nextBtn).performClick();
        // With no draw password on the account the page starts the set-pin screen instead.
        assertEquals("您还未设置交易密码", ShadowToast.getTextOfLatestToast());
        Intent setIntent = nextStarted(SetWithdrawPswActivity.class);
        SetWithdrawPswActivity set = open(SetWithdrawPswActivity.class, setIntent);
        // The old-password field takes the login password 123456.
        setText(set, R.id.oldPswEditText, "123456");
        setText(set, R.id.newPsw1EditText, "654321");
        setText(set, R.id.newPsw2EditText, "654321");
        set.findViewById(R.id.rightBtn).performClick();
        // The server keeps the pin as the MD5 of its digits.
        waitFor("pin set", set::isFinishing);
        assertEquals(SecurityUtils.encodeByMD5("654321"), onServer(() -> a.drawpassword));
        // Hands set's result back to the withdraw page by hand, as onActivityResult would get it;
        // the page then opens the code page.
        shadowOf(w).receiveResult(setIntent, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
        WithdrawCodeActivity code = follow(WithdrawCodeActivity.class);
        // The code page arrives filled with the pin just set.
        assertEquals("654321", text(code, R.id.withdrawCodeInput));
        setText(code, R.id.withdrawCodeInput, "111111");
        code.findViewById(R.id.nextBtn).performClick();
        // A wrong pin keeps the code page open with this toast.
        assertEquals("提现密码有误，请重新输入", ShadowToast.getTextOfLatestToast());
        setText(code, R.id.withdrawCodeInput, "654321");
        code.findViewById(R.id.nextBtn).performClick();
        follow(WithdrawSuccessActivity.class);
        // Success finishes both the code page and the withdraw page.
        assertTrue(code.isFinishing() && w.isFinishing());
        // 10000 - 3000 = 7000 left; the withdraw record holds the Alipay account, 3000 fen (30
        // yuan) and draw type 0 for the Alipay choice.
        assertEquals("7000 13600009003 3000 0", onServer(() -> {
            Store.Withdraw done = server.store.withdraws.get(server.store.withdraws.size() - 1);
            return a.balance + " " + done.payAccount + " " + done.amount + " " + done.drawType;
        }));
        // The app's local account copy follows the server's balance.
        assertEquals(7000, AccountModel.instance(code).getAccountByAccountId(a.accountId).getBalance());
    }

    private static String row(ListView lv, int position) {
        // The label text of a row, read from a fresh adapter view as in clickRow.
        return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(R.id.leftText)).getText().toString();
    }

    @Test
    public void setThenChangeWithdrawPassword() {
        standin.Account a = account("13600009004", 0);
        FrameActivity frame = login("13600009004", "123456");
        frame.findViewById(R.id.tabbtn3).performClick();
        waitFor("mine tab", () -> frame.findViewById(R.id.profileListView1) != null);
        // The Mine fragment sits under tag "3"; its btn opens the profile.
        frame.getSupportFragmentManager().findFragmentByTag("3").getView().findViewById(R.id.btn).performClick();
        ProfileActivity profile = follow(ProfileActivity.class);
        ListView rows = (ListView) profile.findViewById(R.id.listView3);
        // With no pin yet the first row offers to set one.
        assertEquals("设置提现密码", row(rows, 0));
        clickRow(rows, 0, R.id.btn);
        Intent setIntent = nextStarted(SetWithdrawPswActivity.class);
        SetWithdrawPswActivity set = open(SetWithdrawPswActivity.class, setIntent);
        setText(set, R.id.oldPswEditText, "123456");
        setText(set, R.id.newPsw1EditText, "246810");
        setText(set, R.id.newPsw2EditText, "246811");
        set.findViewById(R.id.rightBtn).performClick();
        // Mismatched new pins are refused with this toast and the screen stays open.
        assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
        setText(set, R.id.newPsw2EditText, "246810");
        set.findViewById(R.id.rightBtn).performClick();
        waitFor("pin set", set::isFinishing);
        // As in the withdraw test the result is handed back by hand; the profile then relabels row
        // 0 to change the pin.
        shadowOf(profile).receiveResult(setIntent, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
        assertEquals("修改提现密码", row(rows, 0));
        clickRow(rows, 0, R.id.btn);
        ModifyPwdActivity modify = follow(ModifyPwdActivity.class);
        // The old-pin field now takes the pin just set, not the login password.
        setText(modify, R.id.oldPswEditText, "246810");
        setText(modify, R.id.newPsw1EditText, "135790");
        setText(modify, R.id.newPsw2EditText, "135790");
        modify.findViewById(R.id.rightBtn).performClick();
        waitFor("pin changed", modify::isFinishing);
        assertEquals(SecurityUtils.encodeByMD5("135790"), onServer(() -> a.drawpassword));
    }

    @Test
    public void recoverWithdrawPasswordWithVerifyCode() {
        standin.Account a = account("13600009005", 5000);
        // A pin is already set, so next goes straight to the code page.
        onServer(() -> a.drawpassword = SecurityUtils.encodeByMD5("111111"));
        withdrawPage("13600009005", "10").findViewById(R.id.nextBtn).performClick();
        follow(WithdrawCodeActivity.class).findViewById(R.id.forgetPassword).performClick();
        RegisterActivity find = follow(RegisterActivity.class);
        setText(find, R.id.phone, "13600009005");
        find.findViewById(R.id.getBtn).performClick();
        // The get button turns disabled once a code is requested, which is the sign the request
        // went out.
        waitFor("verify code", () -> !find.findViewById(R.id.getBtn).isEnabled()); // counting down to the next request
        // Reads the code the server stored for the phone rather than any message.
        setText(find, R.id.verificationCode, onServer(() -> server.store.verifyCodes.get("13600009005")));
        setText(find, R.id.textPassword, "777888");
        find.findViewById(R.id.registerBtn).performClick();
        waitFor("recovered", find::isFinishing);
        assertEquals("找回提现密码成功", ShadowToast.getTextOfLatestToast());
        assertEquals(SecurityUtils.encodeByMD5("777888"), onServer(() -> a.drawpassword));
        // Both the server and the app's local account hold the new pin's MD5.
        assertEquals(SecurityUtils.encodeByMD5("777888"), AccountModel.instance(find).getAccountByAccountId(a.accountId).getDrawPassword());
    }

    @Test
    public void rechargeAnswersUnpaidUnlessTheTestPays() {
        // 1500 at login, then raised on the server to 1600.
        standin.Account a = account("13600009006", 1500);
        FrameActivity frame = login("13600009006", "123456");
        synchronized (server.store) {
            a.balance = 1600; // the balance screen fetches it: wait for that before paying
        }
        openMine(frame, R.id.profileListView1, 1);
        MyMoneyActivity money = follow(MyMoneyActivity.class);
        // 1600 fen shown as 16.0.
        waitFor("balance fetched", () -> "16.0".equals(((TextView) money.findViewById(R.id.moneyNum)).getText().toString()));
        money.findViewById(R.id.rechargeBtn).performClick();
        PayActivity pay = follow(PayActivity.class);
        // The pay page shows the current balance.
        assertTrue(screenText(pay).contains("16.0朋币"));
        // With the test switch off Alipay answers unpaid, so this recharge fails and changes
        // nothing.
        pay.findViewById(R.id.rechargeBtn).performClick();
        waitFor("answer", () -> "充值失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1600, AccountModel.instance(pay).getAccountByAccountId(a.accountId).getBalance());
        assertFalse(pay.isFinishing());
        // Makes the next Alipay answers paid; the finally block switches it back so later tests
        // still get unpaid answers.
        AlipayClient.answerPaidForTest(true);
        try {
            setText(pay, R.id.rechrageNumInput, "20");
            setText(pay, R.id.rechrageNumInput, "30"); // same length: the typed amount is still what is paid
            pay.findViewById(R.id.rechargeBtn).performClick();
            waitFor("paid", pay::isFinishing);
        } finally {
            AlipayClient.answerPaidForTest(false);
        }
        assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
        // 1600 + 30 yuan (3000 fen) = 4600.
        assertEquals(4600, AccountModel.instance(pay).getAccountByAccountId(a.accountId).getBalance());
    }

    @Test
    public void browseRecommendedAndAllAgencies() {
        account("13600009007", 0);
        FrameActivity frame = login("13600009007", "123456");
        ListView recommended = (ListView) frame.findViewById(R.id.recommendAgencyListView);
        // The server lists one recommended agency and two in all.
        waitFor("recommended agencies", () -> recommended.getAdapter().getCount() == 1);
        clickRow(recommended, 0, R.id.btn);
        AgencyDetailActivity detail = follow(AgencyDetailActivity.class);
        // Name, answer count 0, teacher count 1 and intro, joined by spaces so one assertion
        // checks them all.
        assertEquals("名师答疑中心 0 1 重点中学教师在线解答初高中各科问题。", text(detail, R.id.agencyName) + " "
                + text(detail, R.id.answerNum) + " " + text(detail, R.id.teacherNum) + " " + text(detail, R.id.info));
        // moreText on the main page opens the list of all agencies.
        frame.findViewById(R.id.moreText).performClick();
        AgencyListActivity all = follow(AgencyListActivity.class);
        ListView list = (ListView) all.findViewById(R.id.agencyListView);
        waitFor("agencies", () -> list.getAdapter().getCount() == 2);
        clickRow(list, 1, R.id.btn);
        assertEquals("英语学习工作室", text(follow(AgencyDetailActivity.class), R.id.agencyName));
    }

    @Test
    public void orderFeeServiceOrRechargeWhenShort() {
        // 4000 fen is 40 yuan: short for the 150 yuan package, enough for the 30 yuan one.
        standin.Account a = account("13600009008", 4000);
        login("13600009008", "123456").findViewById(R.id.moreText).performClick();
        AgencyListActivity all = follow(AgencyListActivity.class);
        ListView list = (ListView) all.findViewById(R.id.agencyListView);
        waitFor("agencies", () -> list.getAdapter().getCount() == 2);
        clickRow(list, 0, R.id.orderBtn); // 名师答疑中心
        OrderAgencyServiceActivity order = follow(OrderAgencyServiceActivity.class);
        ListView services = (ListView) order.findViewById(R.id.serviceListView);
        services.getAdapter().getView(1, null, services).performClick(); // 学期答疑套餐 150 元
        order.findViewById(R.id.orderBtn).performClick();
        // Confirms the order; the shortfall answer then shows in a second dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn).performClick();
        assertEquals("朋币不足，请充值", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.messageTextView)).getText().toString());
        // Its positive button leads to the recharge page.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn).performClick();
        nextStarted(PayActivity.class);
        services.getAdapter().getView(0, null, services).performClick(); // 月度答疑套餐 30 元
        order.findViewById(R.id.orderBtn).performClick();
        // Confirms again, this time for the cheaper package.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn).performClick();
        waitFor("ordered", order::isFinishing);
        assertEquals("订购成功", ShadowToast.getTextOfLatestToast());
        // 4000 - 3000 = 1000 on the server and in the local copy.
        assertEquals(1000L, (long) onServer(() -> a.balance));
        assertEquals(1000, AccountModel.instance(order).getAccountByAccountId(a.accountId).getBalance());
        // The ordered agency is kept in the page's own list.
        assertEquals("名师答疑中心", order.getOrderAgencyList().get(0).getName());
    }

    @Test
    public void myOrderedAgencies() {
        standin.Account a = account("13600009009", 0);
        // The order is filled in before it is shared, then added under the store's monitor.
        Store.Order o = new Store.Order();
        o.agencyId = "4028e4e53d7c0001013d7c00000a0002";
        o.serviceId = "4028e4e53d7c0001013d7c00000b0003";
        o.creationTime = "2013-12-01 10:00:00";
        o.restQaNum = 5;
        onServer(() -> a.orderAgencys.add(o));
        // Row 2 of the second list opens the ordered agencies.
        openMine(login("13600009009", "123456"), R.id.profileListView2, 2);
        MyOrderedAgencysActivity mine = follow(MyOrderedAgencysActivity.class);
        ListView list = (ListView) mine.findViewById(R.id.agencyListView);
        assertEquals(1, list.getAdapter().getCount());
        clickRow(list, 0, R.id.askBtn);
        // The ask button starts the question screen with type 3 and leaves the target agency in a
        // static field.
        assertEquals(3, nextStarted(AskQuestionActivity.class).getIntExtra("ask.question.type", 0));
        assertEquals(o.agencyId, AskQuestionActivity.questionToAgencyId);
    }
}
