package com.selmelia.wpchat.android;

import static org.junit.Assert.assertTrue;

import com.selmelia.wpchat.android.activity.frame.FrameActivity;

import org.junit.Test;

public class LoginTest extends AppTestBase {
    @Test
    public void logsIn() {
        FrameActivity frame = login("13800000001", "123456");
        waitFor("chat", () -> com.selmelia.wpchat.android.socket.MsgClient.getInstance() != null);
        System.out.println(screenText(frame));
    }
}
