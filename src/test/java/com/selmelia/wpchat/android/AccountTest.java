/*
 * Robolectric tests of the client's account flows, run against the test server whose store the
 * tests also read directly. Each test starts the app with startMain or login, types into fields
 * and clicks views by hand, then checks what follows: the next activity, toasts, alert dialogs,
 * the user saved by LoginUserModel and the store's accounts, login log and verification codes. The
 * store is shared with the server, so loginCount and code read its collections while holding its
 * lock, as does the username change in the choice-dialog test. The small static helpers at the top
 * set text, click list rows built from the adapter, and wait for titled alerts.
 */
package com.selmelia.wpchat.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.wpchat.android.activity.AboutWpchatActivity;
import com.selmelia.wpchat.android.activity.RegisterActivity;
import com.selmelia.wpchat.android.activity.frame.FrameActivity;
import com.selmelia.wpchat.android.activity.frame.fragment.Fragment4Chat;
import com.selmelia.wpchat.android.activity.frame.fragment.Fragment4Dayi;
import com.selmelia.wpchat.android.activity.frame.fragment.Fragment4Homepage;
import com.selmelia.wpchat.android.activity.frame.fragment.Fragment4Mine;
import com.selmelia.wpchat.android.activity.profile.ProfileActivity;
import com.selmelia.wpchat.android.activity.set.SettingActivity;
import com.selmelia.wpchat.android.activity.welcome.WelcomeActivity;
import com.selmelia.wpchat.android.entity.LoginUser;
import com.selmelia.wpchat.android.helper.LocalizationHelper;
import com.selmelia.wpchat.android.model.user.LoginUserModel;
import com.selmelia.wpchat.android.util.CacheUtils;
import com.selmelia.wpchat.android.util.SecurityUtils;
import com.selmelia.wpchat.android.widget.wcdialog.WCAlertDialog;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Account;
import standin.Store;

/** Log in, auto/token login, register, recover, the frame, log out, settings. */
public class AccountTest extends AppTestBase {
    /**
     * Account IDs the seeded accounts are expected to have: logging in as 13800000001 gives
     * STUDENT, 13900000002 gives TEACHER, and PARENT's token login shows user name 13700000003.
     */
    private static final String STUDENT = "4028e4e53d7c0001013d7c0000000001";
    private static final String TEACHER = "4028e4e53d7c0001013d7c0000000002";
    private static final String PARENT = "4028e4e53d7c0001013d7c0000000003";

    /**
     * Sets the text directly instead of sending key events; setText still notifies any TextWatcher
     * on the field, so checks made right after typing, such as the verification tip, see its
     * effect.
     */
    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /**
     * Text of the latest toast; local checks compare it straight after a click, while answers that
     * come from the server are waited for.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Asks the adapter for a fresh view of row pos and clicks its R.id.btn, so the list need not
     * be laid out on screen; it relies on the adapter attaching the click listener inside getView.
     */
    private static void clickRow(Activity a, int listId, int pos) {
        ListView list = a.findViewById(listId);
        list.getAdapter().getView(pos, null, list).findViewById(R.id.btn).performClick();
    }

    /** Waits for the alert dialog with that title (the progress dialogs are alert dialogs too). */
    private static AlertDialog alert(String title) {
        // String.valueOf turns a null title into the text null, so an untitled dialog never
        // matches and the wait goes on until the titled one is the latest.
        waitFor(title, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * The last logged-in user saved for the current region, which auto-login and the login
     * screen's prefill are checked against.
     */
    private static LoginUser lastLoginUser() {
        return LoginUserModel.instance(app()).getLastLoginUser(LocalizationHelper.getRegionId());
    }

    @Test
    public void loginOpensFrameWithFourTabsAndRemembersTheUser() {
        // login returns the opened FrameActivity; the phone 13800000001 belongs to the STUDENT
        // account.
        FrameActivity frame = login("13800000001", "123456");
        assertEquals(STUDENT, frame.getLoginedUser().getAccountId());
        Class<?>[] fragments = {Fragment4Homepage.class, Fragment4Dayi.class, Fragment4Chat.class, Fragment4Mine.class};
        int[] tabs = {R.id.tabbtn0, R.id.tabbtn1, R.id.tabbtn2, R.id.tabbtn3};
        String[] labels = {"首页", "答疑", "聊天", "我的"};
        // Walks from the last tab down to the first, ending back on tab 0; idling the main looper
        // after each click lets the fragment transaction run before the fragment is looked up.
        for (int i = 3; i >= 0; i--) {
            assertEquals(labels[i], text(frame, tabs[i]));
            frame.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Each tab's fragment is tagged with its index as a string, so tab 2 is found under
            // tag "2" and must be a Fragment4Chat.
            Fragment f = frame.getSupportFragmentManager().findFragmentByTag("" + i);
            assertEquals(fragments[i], f.getClass());
            assertTrue(f.isVisible() && f.getView().isShown());
        }
        // the password is kept encoded and auto-login is on
        LoginUser saved = lastLoginUser();
        assertEquals("13800000001", saved.getUsername());
        // Both the saved and the in-memory password must decode back to the plain 123456 through
        // the same decodeBySelf.
        assertEquals("123456", SecurityUtils.decodeBySelf(saved.getPassword()));
        assertEquals("123456", SecurityUtils.decodeBySelf(frame.getLoginedUser().getPassword()));
        assertTrue(saved.isAutoLogin());
    }

    @Test
    public void loginMistakesShowTheCodesMessages() {
        // Starts with no token extras, and the app moves on to LoginActivity.
        startMain(null);
        LoginActivity login = follow(LoginActivity.class);
        // The checks run in order: an empty phone is reported before an empty password, both
        // asserted at once with no wait; only the wrong password 000000 gets the 登录失败 dialog with
        // the server's message.
        login.findViewById(R.id.loginButton).performClick();
        assertEquals("请输入手机号码", toast());
        type(login, R.id.phoneText, "13800000001");
        login.findViewById(R.id.loginButton).performClick();
        assertEquals("请输入密码", toast());
        type(login, R.id.passwordText, "000000");
        login.findViewById(R.id.loginButton).performClick();
        AlertDialog dialog = alert("登录失败");
        assertEquals("密码错误", shadowOf(dialog).getMessage().toString());
        // A failed login leaves LoginActivity open for another try.
        assertFalse(login.isFinishing());
    }

    @Test
    public void severalMatchingUsersGiveTheChoiceDialog() {
        // Two accounts share phone and password; renaming the second under the store's lock makes
        // its entry in the choice dialog, item 1, show as xiaohong.
        server.store.addAccount("13611110001", "abc123");
        Account second = server.store.addAccount("13611110001", "abc123");
        synchronized (server.store) {
            second.username = "xiaohong";
        }
        startMain(null);
        LoginActivity login = follow(LoginActivity.class);
        type(login, R.id.phoneText, "13611110001");
        type(login, R.id.passwordText, "abc123");
        login.findViewById(R.id.loginButton).performClick();
        AlertDialog dialog = alert("请选择您要登录的账号");
        assertEquals("xiaohong", shadowOf(dialog).getItems()[1].toString());
        // Choosing item 1 must log in as the second account, not the first match.
        shadowOf(dialog).clickOnItem(1);
        FrameActivity frame = follow(FrameActivity.class);
        assertEquals(second.accountId, frame.getLoginedUser().getAccountId());
    }

    @Test
    public void autoLoginAtStartOpensTheFrame() {
        // A password login first turns auto-login on; after the frame is finished, startMain(null)
        // must auto-login as TEACHER and add exactly one record to the server's login log.
        login("13900000002", "123456").finish();
        int logins = loginCount(TEACHER);
        startMain(null);
        FrameActivity frame = follow(FrameActivity.class);
        assertEquals(TEACHER, frame.getLoginedUser().getAccountId());
        waitFor("login log", () -> loginCount(TEACHER) == logins + 1);
    }

    /**
     * Counts login-log records for the account while holding the store's lock; calling equals on
     * the argument keeps a record with a null accountId from throwing.
     */
    private int loginCount(String accountId) {
        int n = 0;
        synchronized (server.store) {
            for (Store.Record r : server.store.loginLog) {
                n += accountId.equals(r.accountId) ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void tokenLoginOpensTheFrameAndAFailedOneGoesToLogin() {
        // A token for PARENT, with its salt and key, goes into the start intent's extras.
        Store.Token t = server.store.newToken(PARENT, true);
        // first start of the app: the token login uses the server address stored by the version check
        startMain(tokenIntent(t.token, t.salt, t.key));
        FrameActivity frame = follow(FrameActivity.class);
        assertEquals(PARENT, frame.getLoginedUser().getAccountId());
        // first token login: the home screen tells the user name and password
        waitFor("first-login dialog", () -> ShadowDialog.getLatestDialog() instanceof WCAlertDialog);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.messageTextView);
        assertEquals("用户名：13700000003\n 密码：654321", message.getText().toString());

        // The same token and salt with a wrong key must fail: LoginActivity starts and the splash
        // screen reports the failed automatic login.
        Main main = startMain(tokenIntent(t.token, t.salt, "wrong"));
        nextStarted(LoginActivity.class);
        assertEquals("自动登录失败。", text(main, R.id.textViewInit));
    }

    /**
     * Builds the ACTION_MAIN start intent carrying the token, salt and key extras used by the
     * token login.
     */
    private static Intent tokenIntent(String token, String salt, String key) {
        return new Intent(Intent.ACTION_MAIN).putExtra("token", token).putExtra("salt", salt).putExtra("key", key);
    }

    @Test
    public void registerWithTheServersCodeThenLogsIn() {
        startMain(null);
        follow(LoginActivity.class).findViewById(R.id.register).performClick();
        RegisterActivity reg = follow(RegisterActivity.class);
        assertTrue(screenText(reg).contains("用户注册"));
        type(reg, R.id.phone, "13611110002");
        // Requesting a code starts a countdown on the button: its label becomes digits followed by
        // 秒 and it stays disabled.
        reg.findViewById(R.id.getBtn).performClick();
        TextView getBtn = reg.findViewById(R.id.getBtn);
        waitFor("countdown", () -> getBtn.getText().toString().matches("\\d+秒"));
        assertFalse(getBtn.isEnabled());
        // The code typed is the one the server stored for this phone, and 验证成功 shows at once with
        // no wait.
        type(reg, R.id.verificationCode, code("13611110002"));
        assertEquals("验证成功", text(reg, R.id.verificationTip));
        // Idling the main looper for 60 simulated seconds runs the countdown out, after which the
        // button reads 获取 again and is enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取", getBtn.getText().toString());
        assertTrue(getBtn.isEnabled());
        type(reg, R.id.textPassword, "abc123");
        // A successful registration goes back to LoginActivity with a toast, which then logs in as
        // the new account, opens the frame and finishes.
        reg.findViewById(R.id.registerBtn).performClick();
        LoginActivity login = follow(LoginActivity.class);
        assertEquals("注册成功请登录", toast());
        FrameActivity frame = follow(FrameActivity.class);
        assertEquals(server.store.accountsByName("13611110002").get(0).accountId, frame.getLoginedUser().getAccountId());
        assertTrue(login.isFinishing());
    }

    /**
     * The verification code the server keeps for the phone, read under the store's lock; it stays
     * null until a code has been issued.
     */
    private String code(String phone) {
        synchronized (server.store) {
            return server.store.verifyCodes.get(phone);
        }
    }

    @Test
    public void recoverTheLoginPasswordThenLogsInWithTheNewOne() {
        // An existing account with password old123, which the recovery must replace.
        server.store.addAccount("13611110003", "old123");
        startMain(null);
        follow(LoginActivity.class).findViewById(R.id.forgetPassword).performClick();
        RegisterActivity reg = follow(RegisterActivity.class);
        assertTrue(screenText(reg).contains("找回登录密码"));
        type(reg, R.id.phone, "13611110003");
        reg.findViewById(R.id.getBtn).performClick();
        // Waits for both the stored code and the disabled button, so the code typed next is the
        // one just issued.
        waitFor("code", () -> code("13611110003") != null && !reg.findViewById(R.id.getBtn).isEnabled());
        type(reg, R.id.verificationCode, code("13611110003"));
        type(reg, R.id.textPassword, "new456");
        reg.findViewById(R.id.registerBtn).performClick();
        follow(LoginActivity.class);
        assertEquals("找回密码成功请登录", toast());
        follow(FrameActivity.class);
        // The store keeps the new password as plain text, so it is compared directly with new456.
        assertEquals("new456", server.store.accountsByName("13611110003").get(0).password);
    }

    @Test
    public void registerAndRecoverMistakesShowTheCodesMessages() {
        startMain(null);
        LoginActivity login = follow(LoginActivity.class);
        login.findViewById(R.id.register).performClick();
        RegisterActivity reg = follow(RegisterActivity.class);
        // Mistakes come one at a time in the order the screen checks them: empty phone, a phone
        // already registered (the server's answer, so waited for), missing code, then password
        // length.
        reg.findViewById(R.id.getBtn).performClick();
        assertEquals("请输入手机号码", toast());
        type(reg, R.id.phone, "13800000001");
        reg.findViewById(R.id.getBtn).performClick();
        waitFor("phone taken", () -> "该手机号码已注册，请输入其他号码！".equals(toast()));
        type(reg, R.id.phone, "13611110004");
        // With password abc and no code yet, the missing code is reported first; only once a code
        // is typed does the 3-character password fail the 6 to 12 rule.
        type(reg, R.id.textPassword, "abc");
        reg.findViewById(R.id.registerBtn).performClick();
        assertEquals("请输入验证码", toast());
        reg.findViewById(R.id.getBtn).performClick();
        waitFor("code", () -> code("13611110004") != null && !reg.findViewById(R.id.getBtn).isEnabled());
        type(reg, R.id.verificationCode, code("13611110004"));
        reg.findViewById(R.id.registerBtn).performClick();
        assertEquals("密码支持6-12位字符，请重新输入！", toast());

        // LoginActivity is still open behind the register screen, so its forget-password button
        // opens the recovery form.
        login.findViewById(R.id.forgetPassword).performClick();
        RegisterActivity find = follow(RegisterActivity.class);
        type(find, R.id.phone, "13611110004");
        find.findViewById(R.id.getBtn).performClick();
        waitFor("unknown phone", () -> "该手机号码未注册！".equals(toast()));
        type(find, R.id.phone, "13800000001");
        find.findViewById(R.id.getBtn).performClick();
        waitFor("code", () -> !find.findViewById(R.id.getBtn).isEnabled());
        // Types 1111 when the real code is 0000 and 0000 otherwise, so the typed code is wrong
        // whatever the server issued.
        type(find, R.id.verificationCode, "0000".equals(code("13800000001")) ? "1111" : "0000");
        assertEquals("验证失败", text(find, R.id.verificationTip));
        type(find, R.id.textPassword, "abcdef");
        find.findViewById(R.id.registerBtn).performClick();
        assertEquals("验证码错误", toast());
        // A rejected code leaves the recovery form open.
        assertFalse(find.isFinishing());
    }

    @Test
    public void frameMenuClearsCacheExitsAndBackKeyGoesHome() {
        Main main = startMain(null);
        LoginActivity login = follow(LoginActivity.class);
        // Waits for the splash Main to finish before logging in by hand.
        waitFor("splash closes", main::isFinishing);
        type(login, R.id.phoneText, "13800000001");
        type(login, R.id.passwordText, "123456");
        login.findViewById(R.id.loginButton).performClick();
        FrameActivity frame = follow(FrameActivity.class);
        // The recommended-agency list is cached under a key ending in the account ID; waiting for
        // it shows the frame has loaded it before the cache is cleared.
        String key = "recommend.agency.list" + STUDENT;
        waitFor("agencies cached", () -> CacheUtils.getObjectFromCache(key) != null);
        shadowOf(frame).clickMenuItem(R.id.clearCache);
        assertNull(CacheUtils.getObjectFromCache(key));

        // The back key starts a CATEGORY_HOME intent and leaves the frame running.
        frame.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent home = shadowOf(app()).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(frame.isFinishing());

        // Exit from the menu shows the logging-out dialog and closes the frame but keeps
        // auto-login on, unlike the profile logout in the next test, which turns it off.
        shadowOf(frame).clickMenuItem(R.id.exit);
        assertEquals("正在注销中...", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.wcTextView)).getText().toString());
        waitFor("frame closes", frame::isFinishing);
        assertTrue(lastLoginUser().isAutoLogin());
    }

    @Test
    public void logoutFromProfileReturnsToThePrefilledLogin() {
        FrameActivity frame = login("13800000001", "123456");
        frame.findViewById(R.id.tabbtn3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tab 3's fragment button opens ProfileActivity; row 0 of its listView4 is the logout row.
        frame.getSupportFragmentManager().findFragmentByTag("3").getView().findViewById(R.id.btn).performClick();
        ProfileActivity profile = follow(ProfileActivity.class);
        clickRow(profile, R.id.listView4, 0);
        LoginActivity login = follow(LoginActivity.class);
        waitFor("frame and profile close", () -> frame.isFinishing() && profile.isFinishing());
        // Logging out from the profile switches auto-login off while both the frame and the
        // profile close.
        assertFalse(lastLoginUser().isAutoLogin());
        // the login screen is prefilled with the last user; the clear button empties the phone
        assertEquals("13800000001", text(login, R.id.phoneText));
        assertEquals("123456", text(login, R.id.passwordText));
        View clear = login.findViewById(R.id.clear);
        // The clear button shows while the phone field has text and becomes INVISIBLE, not GONE,
        // once the field is emptied.
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", text(login, R.id.phoneText));
        assertEquals(View.INVISIBLE, clear.getVisibility());
    }

    @Test
    public void settingsShowAboutWelcomeAndTheUpdateCheck() {
        FrameActivity frame = login("13800000001", "123456");
        frame.findViewById(R.id.tabbtn3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Row 0 of the Mine tab's profileListView3 opens SettingActivity; rows 0 to 2 of its
        // listView1 open about, the welcome pages and the update check.
        clickRow(frame, R.id.profileListView3, 0);
        SettingActivity setting = follow(SettingActivity.class);
        clickRow(setting, R.id.listView1, 0);
        AboutWpchatActivity about = follow(AboutWpchatActivity.class);
        assertEquals("答疑宝 V1.0", text(about, R.id.appAndVersionName));
        // clickRow still works on the settings screen after AboutWpchatActivity was started over
        // it, because it builds the row from the adapter.
        clickRow(setting, R.id.listView1, 1);
        assertNotNull(nextStarted(WelcomeActivity.class));
        clickRow(setting, R.id.listView1, 2);
        // The update check's toast comes later, so it is waited for rather than asserted at once.
        waitFor("update check", () -> "已是最新版本".equals(toast()));
    }
}
