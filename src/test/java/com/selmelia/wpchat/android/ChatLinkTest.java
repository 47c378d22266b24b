/*
 * These tests check, under Robolectric, how the frame activity keeps its link to the test chat
 * server. Each test first logs the student in through loginStudent, which waits until the server
 * sees the account online. The tests then cover syncing friends and question types, the alert
 * shown when the same account logs in a second time, and the home title and online state as
 * connectivity broadcasts arrive. They share the server held by AppTestBase and the app's SQLite
 * database.
 */
package com.selmelia.wpchat.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.db.DBHelper;
import com.selmelia.wpchat.android.activity.frame.FrameActivity;
import com.selmelia.wpchat.android.db.FriendDaoAdapter;
import com.selmelia.wpchat.android.db.QuestionTypeDao;
import com.selmelia.wpchat.android.entity.dy.QuestionType;
import com.selmelia.wpchat.android.model.dy.QuestionTypeModel;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The frame's link to the chat server: login and sync after login, kick by a second login, network lost and back. */
public class ChatLinkTest extends AppTestBase {
    /**
     * The same account ids are used to query the server's online state and the app's friend table.
     */
    private static final String STUDENT = "4028e4e53d7c0001013d7c0000000001";
    private static final String TEACHER = "4028e4e53d7c0001013d7c0000000002";

    /**
     * Returns only once the server reports the student online, so each test's later waits start
     * from a live link.
     */
    private FrameActivity loginStudent() {
        FrameActivity frame = login("13800000001", "123456");
        waitFor("chat login", () -> server.chat.isOnline(STUDENT));
        return frame;
    }

    @Test
    public void frameLogsInToChatThenSyncsFriendsAndQuestionTypes() {
        server.chat.makeFriends(STUDENT, TEACHER);
        FrameActivity frame = loginStudent();
        // the friend list is queried 3 s after the chat login
        waitFor("friend list", () -> {
            // Each poll moves the main looper's clock on by 500 ms; without this the delayed
            // friend query would never run and the wait could not succeed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return new FriendDaoAdapter(frame).isFriendByAccoutIdAndFriendAccountId(STUDENT, TEACHER);
        });
        QuestionTypeDao types = new QuestionTypeDao(frame);
        // The HTTP fetch is asynchronous, so this waits until the DAO holds 24 rows.
        waitFor("question types over HTTP", () -> types.getAllQuestionTypes().size() == 24);
        // the grade → subject map the 答疑 screens build from them
        Map<QuestionType, List<QuestionType>> map = QuestionTypeModel.getAllQuestionTypeMap(frame);
        List<String> grades = new ArrayList<String>();
        for (Map.Entry<QuestionType, List<QuestionType>> e : map.entrySet()) {
            // Each grade becomes its name plus its subject count, so a grade with eight subjects
            // appears as 初中8; the assertion also fixes the map's iteration order.
            grades.add(e.getKey().getName() + e.getValue().size());
        }
        assertEquals("[全部1, 小学3, 初中8, 高中9]", grades.toString());
        assertEquals("高中数学", QuestionTypeModel.getGradeAndSubjectMap(frame).get("03000000000000000000000000000002").getName());

        // with no stored types the model fetches them over the chat socket (GetQuestionSubjectTask)
        DBHelper.getSQLiteOpenHelper().getWritableDatabase().delete("question_type", null, null);
        QuestionTypeModel.getAllGrade2SubjectMap(frame);
        waitFor("question types over the socket", () -> types.getAllQuestionTypes().size() == 24);
        assertEquals("初中", types.getQuestionTypeById("02000000000000000000000000000000").getName());
    }

    @Test
    public void secondLoginOfTheSameAccountKicksTheAppToLogin() throws Exception {
        FrameActivity frame = loginStudent();
        // Closing the peer at the end of the block ends its session, so the second login does not
        // outlive this test.
        try (Peer other = new Peer(STUDENT)) { // logs in and checks its login succeeded
            waitFor("kicked-out alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && ShadowAlertDialog.getLatestAlertDialog().isShowing());
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(String.valueOf(shadowOf(alert).getMessage()).startsWith("你的账号在其它地方登录"));
            // The alert cannot be cancelled, so only its positive button leads on to the login
            // screen.
            assertFalse(shadowOf(alert).isCancelable());
            alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            nextStarted(LoginActivity.class);
            assertTrue(frame.isFinishing());
        }
    }

    @Test
    public void homeTitleShowsNoConnectionWhileTheNetworkIsLost() {
        FrameActivity frame = loginStudent();
        TextView title = frame.getSupportFragmentManager().findFragmentByTag("0").getView().findViewById(R.id.title);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // This network info is saved so that it can be restored later in the test.
        NetworkInfo network = cm.getActiveNetworkInfo();

        // Clearing the network does not notify the app by itself; the broadcast that follows is
        // what makes the frame react.
        shadowOf(cm).setActiveNetworkInfo(null);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("title without connection", () -> title.getText().toString().endsWith("（无连接）"));
        // The title and the server-side session are waited on separately, because each changes on
        // its own schedule.
        waitFor("chat link dropped", () -> !server.chat.isOnline(STUDENT));

        // Restoring the saved info and broadcasting again should reconnect the app and clear the
        // marker from the title.
        shadowOf(cm).setActiveNetworkInfo(network);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("title back", () -> !title.getText().toString().contains("（无连接）"));
        waitFor("chat link back", () -> server.chat.isOnline(STUDENT));
    }
}
