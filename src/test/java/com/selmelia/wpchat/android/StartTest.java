package com.selmelia.wpchat.android;

import static org.junit.Assert.assertTrue;

import com.selmelia.wpchat.android.activity.welcome.WelcomeActivity;

import org.junit.Test;

public class StartTest extends AppTestBase {
    @Test
    public void startsAndReachesLogin() {
        Main main = startMain(null);
        assertTrue(screenText(main), screenText(main).contains("V"));
        open(WelcomeActivity.class, nextStarted(WelcomeActivity.class));
        LoginActivity login = follow(LoginActivity.class);
        System.out.println(screenText(login));
    }
}
