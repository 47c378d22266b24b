/*
 * Drives the profile, login-password, Mine-tab, pushed-news, image-viewer, crash-handler,
 * test-screen and boot-receiver flows of the app end to end under Robolectric, against the server
 * that AppTestBase provides. Each test seeds an account in server.store, logs in through the UI
 * and clicks views. Started intents are answered by hand with shadowOf(...).receiveResult, and the
 * test then checks toasts, view text, the server-side Account fields and the app's local models.
 * Private helpers wrap the repeated steps: tab switches to a frame tab, nextAction takes the next
 * intent with a given action, cut plays the crop activity, and edit fills in and saves a
 * SubContentActivity. Account fields are read inside synchronized (server.store), the same lock
 * the test holds around its own writes to them.
 */
package com.selmelia.wpchat.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.wpchat.android.activity.ImageActivity;
import com.selmelia.wpchat.android.activity.InfoNewsListActivity;
import com.selmelia.wpchat.android.activity.TestActivity;
import com.selmelia.wpchat.android.activity.frame.FrameActivity;
import com.selmelia.wpchat.android.activity.profile.ModifyPwdActivity;
import com.selmelia.wpchat.android.activity.profile.ProfileActivity;
import com.selmelia.wpchat.android.activity.profile.SubContentActivity;
import com.selmelia.wpchat.android.common.Constants;
import com.selmelia.wpchat.android.db.InfoNewsDao;
import com.selmelia.wpchat.android.entity.infonews.InfoNews;
import com.selmelia.wpchat.android.helper.LocalizationHelper;
import com.selmelia.wpchat.android.model.user.AccountModel;
import com.selmelia.wpchat.android.model.user.LoginUserModel;
import com.selmelia.wpchat.android.pay.PayActivity;
import com.selmelia.wpchat.android.util.AnBitmapUtilsFace;
import com.selmelia.wpchat.android.util.ImageUtils;
import com.selmelia.wpchat.android.util.SecurityUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;


import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import standin.Account;
import standin.Store;

/** Profile, login password, the Mine tab, info news, image viewer, crash report, rest. */
public class ProfileTest extends AppTestBase {

    /** A new account as registration makes it (no unit id: BaseActivity re-reads the saved user on every call). */
    private Account fresh(String phone) {
        // The password matches the "123456" that every test passes to login.
        return server.store.addAccount(phone, "123456");
    }

    private static String toast() {
        // Tests poll this through waitFor, because toasts for replies from background work appear
        // only after some delay.
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    private static View row(View root, int listId, int pos) {
        ListView list = root.findViewById(listId);
        // Builds a new row view from the adapter instead of reading an on-screen child, so the row
        // reflects the adapter's current data even when the list has not been laid out; clicks on
        // it reach whatever listeners the adapter set.
        return list.getAdapter().getView(pos, null, list);
    }

    /** The frame's tab (0-3), shown. */
    private static Fragment tab(FrameActivity frame, int i) {
        // The index picks one of four tab buttons, so an index outside 0-3 throws
        // ArrayIndexOutOfBoundsException.
        frame.findViewById(new int[] {R.id.tabbtn0, R.id.tabbtn1, R.id.tabbtn2, R.id.tabbtn3}[i]).performClick();
        // Idling runs the fragment transaction that the click posted; without it,
        // findFragmentByTag could still return null.
        shadowOf(Looper.getMainLooper()).idle();
        // Fragments are tagged with their index as a string, for example tab 3 gets the tag "3".
        return frame.getSupportFragmentManager().findFragmentByTag("" + i);
    }

    /** The next start of an activity by action (a picker, the camera, the crop activity, the browser). */
    private static Intent nextAction(String action) {
        // Matching is on the action alone, so the target component of the intent plays no part.
        return nextStarted(action, i -> action.equals(i.getAction()));
    }

    private static byte[] jpeg(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 90 JPEG; the picture keeps its w by h size, which lets the tests check the later
        // crop and scaling.
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static byte[] get(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            // Reads the whole body, which the tests compare byte for byte with a local file.
            return in.readAllBytes();
        }
    }

    /** Answers the crop intent as a crop activity does: the picture cut square, scaled and written to its output. */
    private static void cut(Activity a) throws IOException {
        Intent crop = nextAction("com.android.camera.action.CROP");
        // The crop intent's data is a file Uri that points at the picture the app wants cut.
        Bitmap src = BitmapFactory.decodeFile(crop.getData().getPath());
        // The square side is the shorter edge, so a 640x480 picture gives a 480x480 top-left
        // square.
        int side = Math.min(src.getWidth(), src.getHeight());
        // The square is scaled to the outputX and outputY extras, and falls back to the square
        // side when an extra is absent.
        Bitmap square = Bitmap.createScaledBitmap(Bitmap.createBitmap(src, 0, 0, side, side), crop.getIntExtra("outputX", side),
                crop.getIntExtra("outputY", side), true);
        // Writes to the EXTRA_OUTPUT path, which is where the app reads back the cropped picture.
        try (FileOutputStream out = new FileOutputStream(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            square.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Sends RESULT_OK for the crop request to the activity's onActivityResult, which moves the
        // app on to the upload.
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
    }

    /** Types into the edit page the profile opened and saves; returns the page. */
    private static SubContentActivity edit(Intent intent, String s) {
        // After the save click, a valid entry finishes the page, while a refused one shows a toast
        // and leaves it open.
        SubContentActivity sub = open(SubContentActivity.class, intent);
        type(sub, R.id.content, s);
        sub.findViewById(R.id.rightBtn).performClick();
        return sub;
    }

    @Test
    public void editsAvatarFromAlbumAndCameraNicknameAndRemark() throws Exception {
        Account a = fresh("13600010001");
        String id = a.accountId;
        FrameActivity frame = login("13600010001", "123456");
        View mine = tab(frame, 3).getView();
        mine.findViewById(R.id.btn).performClick();
        ProfileActivity profile = follow(ProfileActivity.class);
        View pv = profile.getWindow().getDecorView();
        // screenText puts a label and its value on consecutive lines.
        assertTrue(screenText(profile).contains("手机号码\n13600010001"));

        // album: the picked picture is cut by the crop activity into the profile path, then big and small are uploaded
        File picked = new File(profile.getCacheDir(), "album.jpg");
        Files.write(picked.toPath(), jpeg(640, 480, Color.RED));
        profile.findViewById(R.id.btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.chooseAlbumBtn).performClick();
        // The picker is answered with a file Uri of the prepared 640x480 picture.
        shadowOf(profile).receiveResult(nextAction(Intent.ACTION_PICK), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        cut(profile);
        String smallUrl = server.store.url("/upload/profile/" + id + "_small.jpg");
        // Uploading runs off the main thread, so the test polls for the success toast.
        waitFor("avatar upload", () -> "头像已上传".equals(toast()));
        synchronized (server.store) {
            assertEquals(smallUrl, a.photourl);
        }
        File small = new File(ImageUtils.getProfilePathSmall(id));
        // The uploaded small file matches the local file byte for byte.
        assertArrayEquals(Files.readAllBytes(small.toPath()), get(smallUrl));
        // The small file is 100 pixels wide and the big one, checked below, is 300 pixels wide.
        assertEquals(100, BitmapFactory.decodeFile(small.getPath()).getWidth());
        assertArrayEquals(Files.readAllBytes(new File(ImageUtils.getProfilePathBig(id)).toPath()),
                get(server.store.url("/upload/profile/" + id + ".jpg")));
        assertEquals(300, BitmapFactory.decodeFile(ImageUtils.getProfilePathBig(id)).getWidth());
        // The logged-in user's head icon is the local small-file path, while the server and
        // AccountModel hold the URL.
        assertEquals(small.getPath(), profile.getLoginedUser().getHeadIcon());
        assertEquals(smallUrl, AccountModel.instance(app()).getAccountByAccountId(id).getPhotoUrl());

        // camera: the photo is cut and uploaded the same way, and the camera's file is removed
        ShadowToast.reset();
        mediaStore();
        profile.findViewById(R.id.btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.takePhotoBtn).performClick();
        Intent capture = nextAction(MediaStore.ACTION_IMAGE_CAPTURE);
        // The app picks the camera's output path; the test writes a 480x640 picture there as a
        // camera would.
        File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.write(photo.toPath(), jpeg(480, 640, Color.BLUE));
        // Null result data: the app has to rely on the output path it chose itself.
        shadowOf(profile).receiveResult(capture, Activity.RESULT_OK, null);
        cut(profile);
        waitFor("second upload", () -> "头像已上传".equals(toast()));
        // Once cropped, the camera's file is deleted.
        assertFalse(photo.exists());
        assertArrayEquals(Files.readAllBytes(small.toPath()), get(smallUrl));

        // nickname: over-long text is refused with the code's message; a good one is saved, and the Mine tab follows
        row(pv, R.id.listView1, 0).findViewById(R.id.btn).performClick();
        Intent nick = nextStarted(SubContentActivity.class);
        // This entry is refused, and the page stays open, so the same intent is reused for the
        // next attempt.
        SubContentActivity sub = edit(nick, "一二三四五六");
        assertEquals("昵称不能超过10字", toast());
        assertFalse(sub.isFinishing());
        sub = edit(nick, "小明同学");
        assertTrue(sub.isFinishing());
        // Passes the page's result code and intent to the profile's onActivityResult, as the
        // system would do when the page finishes.
        shadowOf(profile).receiveResult(nick, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
        waitFor("nickname row", () -> "小明同学".equals(text(row(pv, R.id.listView1, 0), R.id.rightText)));
        // The Mine tab view fetched earlier is updated as well, without being reopened.
        waitFor("Mine name", () -> "小明同学".equals(text(mine, R.id.name)));

        // remark (个人介绍): at most 50
        row(pv, R.id.listView1, 2).findViewById(R.id.btn).performClick();
        Intent remark = nextStarted(SubContentActivity.class);
        sub = edit(remark, "一二三四五六七八九十一二三四五六七八九十一二三四五六");
        assertEquals("个人介绍不能超过50字", toast());
        sub = edit(remark, "喜欢数学");
        shadowOf(profile).receiveResult(remark, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
        waitFor("remark row", () -> "喜欢数学".equals(text(row(pv, R.id.listView1, 2), R.id.rightText)));
        // Both edits reached the server's account.
        synchronized (server.store) {
            assertEquals("小明同学", a.realname);
            assertEquals("喜欢数学", a.remark);
        }
        assertEquals("喜欢数学", AccountModel.instance(app()).getAccountByAccountId(id).getRemark());
    }

    @Test
    public void changesLoginPasswordAfterTheCodesChecks() {
        Account a = server.store.addAccount("13600010002", "123456"); // no unit, as a registered user
        FrameActivity frame = login("13600010002", "123456");
        tab(frame, 3).getView().findViewById(R.id.btn).performClick();
        ProfileActivity profile = follow(ProfileActivity.class);
        row(profile.getWindow().getDecorView(), R.id.listView2, 0).findViewById(R.id.btn).performClick();
        ModifyPwdActivity pwd = follow(ModifyPwdActivity.class);
        // Each case gives the old password, the new one, the repeat and the expected toast. Only
        // the last case succeeds, so every earlier case is still checked against "123456".
        String[][] cases = {{"000000", "abcdef", "abcdef", "当前密码有误"}, {"123456", "abcdef", "abcdeg", "两次输入的密码不一致"},
                {"123456", "abc", "abc", "密码须为6-12位"}, {"123456", "abcdef", "abcdef", "修改成功"}};
        for (String[] c : cases) {
            type(pwd, R.id.oldPswEditText, c[0]);
            type(pwd, R.id.newPsw1EditText, c[1]);
            type(pwd, R.id.newPsw2EditText, c[2]);
            pwd.findViewById(R.id.rightBtn).performClick();
            // All four expected toasts differ, so each wait can only match its own case and no
            // reset is needed.
            waitFor(c[3], () -> c[3].equals(toast()));
        }
        assertTrue(pwd.isFinishing());
        synchronized (server.store) {
            assertEquals("abcdef", a.password);
        }
        // The password is stored locally in encoded form; decodeBySelf turns it back into plain
        // text.
        assertEquals("abcdef", SecurityUtils.decodeBySelf(profile.getLoginedUser().getPassword()));
        // The saved last-login user for the current region holds the new password too.
        assertEquals("abcdef", SecurityUtils.decodeBySelf(
                LoginUserModel.instance(app()).getLastLoginUser(LocalizationHelper.getRegionId()).getPassword()));
    }

    @Test
    public void mineTabShowsCreditBalanceAndRows() {
        Account t = fresh("13600010003");
        synchronized (server.store) {
            // These values are set before login, so the app reads them when it loads the account.
            t.ownertype = 2;
            // The 2345 is shown as "23.45", the amount divided by 100 with two decimals.
            server.store.addMoney(t.accountId, 1, 2345, "", "", "");
            server.store.addScore(t.accountId, 1, 120, "", "", "");
        }
        FrameActivity frame = login("13600010003", "123456");
        View mine = tab(frame, 3).getView();
        // The fresh account has no nickname set, and the name field shows its phone number.
        assertEquals("13600010003", text(mine, R.id.name));
        assertEquals("120", text(mine, R.id.score));
        assertEquals("23.45", text(mine, R.id.money));
        String rows = screenText(frame);
        for (String label : new String[] {"我的积分", "我的朋币", "我的提问", "我的回答", "我订购的机构", "设置"}) {
            // The label is used as the assertion message, so a failure names the missing row.
            assertTrue(label, rows.contains(label));
        }
    }

    @Test
    public void pushedNewsShowInTheChatListOpenInTheBrowserAndDelete() throws Exception {
        Account a = fresh("13600010004");
        FrameActivity frame = login("13600010004", "123456");
        // The chat list is tab 2.
        View chat = tab(frame, 2).getView();
        // Pushes every news item in the store at once.
        server.chat.pushNews(a.accountId, server.store.news.toArray(new Store.News[0]));
        // The wait is for a count of 1, because all pushed news collapse into a single chat row.
        waitFor("news row", () -> ((ListView) chat.findViewById(R.id.chatHuiHuaListView)).getAdapter().getCount() == 1);
        View newsRow = row(chat, R.id.chatHuiHuaListView, 0);
        assertEquals("新闻资讯", text(newsRow, R.id.t1));
        assertEquals("期末复习答疑活动", text(newsRow, R.id.t2));
        // The unread badge shows until the news list is opened.
        assertEquals(View.VISIBLE, newsRow.findViewById(R.id.unreadNum).getVisibility());

        newsRow.findViewById(R.id.btn).performClick();
        InfoNewsListActivity list = follow(InfoNewsListActivity.class);
        View root = list.getWindow().getDecorView();
        assertEquals("期末复习答疑活动", text(row(root, R.id.listView, 0), R.id.title));
        assertEquals("答疑宝上线啦", text(row(root, R.id.listView, 1), R.id.title));
        // opening one shows the server's page of that news
        row(root, R.id.listView, 1).findViewById(R.id.btn).performClick();
        // Opening a news item starts a browser intent with ACTION_VIEW and no in-app page.
        Uri page = nextAction(Intent.ACTION_VIEW).getData();
        assertEquals("/web/information/showInfoContent.htm", page.getPath());
        // Fetching the intent's URL returns the server's page, which contains that item's body.
        assertTrue(new String(get(page.toString()), "UTF-8").contains("答疑宝正式上线"));
        // long-press deletes one
        row(root, R.id.listView, 0).findViewById(R.id.btn).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("删除资讯", shadowOf(dialog).getItems()[0].toString());
        // Choosing the only menu item removes the row from both the list and the local database.
        shadowOf(dialog).clickOnItem(0);
        assertEquals(1, ((ListView) root.findViewById(R.id.listView)).getAdapter().getCount());
        List<InfoNews> left = new InfoNewsDao(app()).findInfoNewsList(a.accountId);
        assertEquals(1, left.size());
        assertEquals("答疑宝上线啦", left.get(0).getTitle());
        // The remaining item carries read flag 1.
        assertEquals(1, left.get(0).getIsRead());
    }

    @Test
    public void avatarOpensFullScreenAndSaves() throws Exception {
        Account a = fresh("13600010005");
        String base = "/upload/profile/" + a.accountId;
        // The big picture is 300 pixels wide and the small one 100, so the saved file's width
        // shows which one the viewer stored.
        server.store.putFile(base + ".jpg", jpeg(300, 300, Color.GREEN));
        server.store.putFile(base + "_small.jpg", jpeg(100, 100, Color.GREEN));
        synchronized (server.store) {
            // The account points only at the small URL; the viewer still fetches the full-size
            // URL, without the _small suffix.
            a.headIcon = a.photourl = server.store.url(base + "_small.jpg");
        }
        FrameActivity frame = login("13600010005", "123456");
        tab(frame, 3).getView().findViewById(R.id.btn).performClick();
        ProfileActivity profile = follow(ProfileActivity.class);
        profile.findViewById(R.id.portraitImage).performClick();
        ImageActivity viewer = follow(ImageActivity.class);
        String big = server.store.url(base + ".jpg");
        // Loading is asynchronous, so the test polls the bitmap cache for the full-size URL.
        waitFor("full-size picture", () -> AnBitmapUtilsFace.getBitmapFromCache(big) != null);
        // long press offers saving it
        viewer.findViewById(R.id.image).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.saveBtn).performClick();
        assertEquals("文件已保存到" + Constants.DOWNLOAD_IMAGE_PATH, toast());
        // The file is saved under DOWNLOAD_IMAGE_PATH and named after the account id; a width of
        // 300 shows that the full-size picture was saved.
        Bitmap saved = BitmapFactory.decodeFile(Constants.DOWNLOAD_IMAGE_PATH + a.accountId + ".jpg");
        assertEquals(300, saved.getWidth());
        // a tap closes it
        viewer.findViewById(R.id.image).performClick();
        assertTrue(viewer.isFinishing());
    }

    /** The handler the app installed when it started (kept before the test base swaps in its own). */
    private Thread.UncaughtExceptionHandler appHandler;

    @Rule
    public final TestRule keepAppHandler = (base, description) -> new Statement() {
        @Override
        public void evaluate() throws Throwable {
            appHandler = Thread.getDefaultUncaughtExceptionHandler();
            base.evaluate();
        }
    };

    /**
     * The app's own handler ends the process with System.exit: for this test a SecurityManager refuses the exit
     * (Java 17), so a real uncaught exception on a thread goes through the whole handler.
     */
    @Test
    public void uncaughtExceptionPostsItsStackAndEndsTheProcess() throws Exception {
        startMain(null);
        follow(LoginActivity.class);
        // Puts the app's handler back in place so that the crash thread below reaches it.
        Thread.setDefaultUncaughtExceptionHandler(appHandler);
        // A copy of the loopers that already exist, so that only the ones created during the crash
        // are quit afterwards.
        Collection<Looper> loopers = new ArrayList<Looper>(ShadowLooper.getAllLoopers());
        List<Integer> exits = new ArrayList<Integer>();
        // checkPermission allows everything, which includes clearing this manager again. checkExit
        // records the status and throws, so the JVM keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException("exit refused in the test");
            }
        });
        Thread crash = new Thread(() -> {
            throw new IllegalStateException("测试崩溃");
        }, "crash");
        try {
            crash.start();
            // The join is bounded at 20 seconds, so a handler that never returns cannot hang the
            // run.
            crash.join(20000);
        } finally {
            // Cleared in finally, so later tests run without the manager even if join throws.
            System.setSecurityManager(null);
            for (Looper l : ShadowLooper.getAllLoopers()) {
                if (!loopers.contains(l)) {
                    l.quit(); // the reporting thread loops to show its toast
                }
            }
        }
        assertFalse(crash.isAlive());
        assertTrue(appHandler.getClass().getName().startsWith(WpChatApplication.class.getName()));
        // The handler called exit exactly once, with status 1.
        assertEquals(List.of(1), exits);
        // The process was also killed through Process, as the shadow records it.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertEquals("很抱歉,程序出现异常,即将退出,退出后请重启", toast());
        synchronized (server.store) {
            // The last error posted to the server holds the handler's stack trace.
            String stack = server.store.errors.get(server.store.errors.size() - 1).text;
            assertTrue(stack, stack.startsWith("java.lang.IllegalStateException: 测试崩溃"));
            // The stack names this class, because the crashing lambda is defined here.
            assertTrue(stack, stack.contains("ProfileTest"));
        }
    }

    @Test
    public void testScreenRunsEveryTask() {
        login("13900000002", "123456");
        List<Throwable> errors = new ArrayList<Throwable>();
        // Collects exceptions from the task threads so the test can assert that there are none.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> errors.add(e));
        TestActivity test = open(TestActivity.class, new Intent(app(), TestActivity.class));
        android.view.ViewGroup container = test.findViewById(R.id.container);
        // The test screen holds eight buttons, and each one is clicked in turn.
        assertEquals(8, container.getChildCount());
        for (int i = 0; i < container.getChildCount(); i++) {
            container.getChildAt(i).performClick();
        }
        // One of the buttons starts PayActivity; taking that start confirms it happened.
        nextStarted(PayActivity.class);
        // the tasks run one after another: a marker queued behind them tells when all have ended
        AtomicBoolean done = new AtomicBoolean();
        // This only covers tasks started with AsyncTask.execute, which queues them on
        // SERIAL_EXECUTOR.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        waitFor("tasks", done::get);
        // Idling delivers the onPostExecute callbacks that the finished tasks posted to the main
        // looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new ArrayList<Throwable>(), errors);
        // Neither the request-failure toast nor the timeout toast may have appeared.
        assertFalse(ShadowToast.showedToast("请求异常"));
        assertFalse(ShadowToast.showedToast("请求超时"));
    }

    @Test
    public void bootReceiverIsDeclaredForBootCompleted() {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // The manifest resolves the boot broadcast to BootBroadcastReceiver first.
        assertEquals(BootBroadcastReceiver.class.getName(),
                app().getPackageManager().queryBroadcastReceivers(boot, 0).get(0).activityInfo.name);
        assertTrue(shadowOf(app()).hasReceiverForIntent(boot));
        app().sendBroadcast(boot);
        shadowOf(Looper.getMainLooper()).idle();
        // Handling the boot broadcast starts no activity.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
