package com.selmelia.wpchat.android;

import android.app.Activity;

import android.widget.TextView;

import com.selmelia.wpchat.android.activity.frame.FrameActivity;
import com.selmelia.wpchat.android.activity.welcome.WelcomeActivity;

import org.junit.Test;

/**
 * The README's start: opens Main against the running stand-in servers and prints what each screen shows, then logs
 * in as the seed student (or -Dwpchat.phone / -Dwpchat.password) and prints each tab of the frame.
 */
public class Tour extends AppTestBase {

    private static void show(Activity activity) {
        System.out.println("=== " + activity.getClass().getSimpleName() + " ===\n" + screenText(activity));
    }

    @Test
    public void tour() {
        Main main = startMain(null);
        show(main);
        WelcomeActivity welcome = follow(WelcomeActivity.class);
        show(welcome);
        LoginActivity login = follow(LoginActivity.class);
        show(main);
        show(login);
        ((TextView) login.findViewById(R.id.phoneText)).setText(System.getProperty("wpchat.phone", "13800000001"));
        ((TextView) login.findViewById(R.id.passwordText)).setText(System.getProperty("wpchat.password", "123456"));
        login.findViewById(R.id.loginButton).performClick();
        FrameActivity frame = follow(FrameActivity.class);
        for (int tab : new int[] { R.id.tabbtn0, R.id.tabbtn1, R.id.tabbtn2, R.id.tabbtn3 }) {
            frame.findViewById(tab).performClick();
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            show(frame);
        }
    }
}
