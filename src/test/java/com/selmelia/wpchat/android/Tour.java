package com.selmelia.wpchat.android;

import android.app.Activity;

import com.selmelia.wpchat.android.activity.welcome.WelcomeActivity;

import org.junit.Test;

/** The README's start: opens Main against the running stand-in servers and prints what each screen shows. */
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
    }
}
