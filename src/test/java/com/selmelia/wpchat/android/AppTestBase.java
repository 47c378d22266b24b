package com.selmelia.wpchat.android;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selmelia.wpchat.android.socket.MsgClient;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.StandIn;

/** Runs the app under Robolectric against the stand-in servers (started once per JVM on the ports of the build). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.OuterContextReceivers.class)
public abstract class AppTestBase {
    static StandIn standIn;
    protected StandIn server;

    @Before
    public void startServers() throws Exception {
        synchronized (AppTestBase.class) {
            if (standIn == null && !Boolean.getBoolean("wpchat.external")) {
                standIn = StandIn.start(Integer.getInteger("wpchat.web.port", 18080), Integer.getInteger("wpchat.chat.port", 18081));
            }
        }
        server = standIn;
        // the app's crash reporter ends the process; a test reports the error instead
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BaseActivity.setLoginedUser(null);
        started.clear();
    }

    @After
    public void closeChat() {
        MsgClient.getInstance().close();
    }

    /** Runs the main looper until the condition holds (background threads post to it). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static final java.util.List<Intent> started = new java.util.ArrayList<Intent>();

    /** The next start of that activity by the app, waiting for it (other starts are kept for later calls). */
    protected static Intent nextStarted(Class<? extends Activity> cls) {
        return nextStarted("start of " + cls.getSimpleName(),
                s -> s.getComponent() != null && cls.getName().equals(s.getComponent().getClassName()));
    }

    /** The next start by the app that matches (a picker, the camera, the browser by its action). */
    protected static Intent nextStarted(String what, java.util.function.Predicate<Intent> matches) {
        Intent[] found = new Intent[1];
        waitFor(what, () -> {
            Intent i;
            while ((i = shadowOf(app()).getNextStartedActivity()) != null) {
                started.add(i);
            }
            for (Intent s : started) {
                if (matches.test(s)) {
                    found[0] = s;
                    started.remove(s);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Opens the activity the app asked for with its intent. */
    protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        return c.setup().get();
    }

    protected static <T extends Activity> T follow(Class<T> cls) {
        return open(cls, nextStarted(cls));
    }

    /** Starts the app from its launcher activity. */
    protected static Main startMain(Intent intent) {
        Main main = Robolectric.buildActivity(Main.class, intent == null ? new Intent(Intent.ACTION_MAIN) : intent).setup().get();
        assertNotNull(main);
        return main;
    }

    /** Logs in from the start: Main, then the login screen with phone and password; returns the frame. */
    protected static com.selmelia.wpchat.android.activity.frame.FrameActivity login(String phone, String password) {
        startMain(null);
        LoginActivity login = follow(LoginActivity.class);
        ((TextView) login.findViewById(R.id.phoneText)).setText(phone);
        ((TextView) login.findViewById(R.id.passwordText)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        return follow(com.selmelia.wpchat.android.activity.frame.FrameActivity.class);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The dialog shown last, once the main looper has run. */
    protected static android.app.Dialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** What a screen shows: the text of its visible text views, one per line. */
    protected static String screenText(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    protected static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * As on a device, a receiver an activity registers gets that activity as its onReceive context (Robolectric hands
     * it the sender's context, from which the app's receivers cannot start an activity).
     */
    @Implements(className = "android.app.ContextImpl")
    public static class OuterContextReceivers extends ShadowContextImpl {
        private static final Map<BroadcastReceiver, BroadcastReceiver> wrapped = new ConcurrentHashMap<BroadcastReceiver, BroadcastReceiver>();

        @Implementation
        protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
            for (java.lang.reflect.Field f : receiver.getClass().getDeclaredFields()) {
                if (f.getName().startsWith("this$") && Activity.class.isAssignableFrom(f.getType())) {
                    Activity owner = ReflectionHelpers.getField(receiver, f.getName());
                    BroadcastReceiver w = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            receiver.onReceive(owner, intent);
                        }
                    };
                    wrapped.put(receiver, w);
                    return super.registerReceiver(w, filter);
                }
            }
            return super.registerReceiver(receiver, filter);
        }

        @Implementation
        protected void unregisterReceiver(BroadcastReceiver receiver) {
            BroadcastReceiver w = wrapped.remove(receiver);
            super.unregisterReceiver(w == null ? receiver : w);
        }
    }

    /** Installs the device's media store, asked by a camera intent with a file Uri (target below 30) for the file's Uri. */
    protected static void mediaStore() {
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
    }

    /** The media store's scanner: answers the file Uri itself. */
    public static class DeviceMediaStore extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        // @formatter:off
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        // @formatter:on
    }
}
