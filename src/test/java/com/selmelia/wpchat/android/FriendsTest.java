/*
 * Robolectric tests drive the app's contacts, friend search, friend-request and user-detail
 * screens, while the test server's chat store and Peer sockets for other accounts play the other
 * side. Each test sets the server's friendships with friendsOnly, logs in the student, waits for
 * the friend sync, then clicks through views and polls with advance until socket replies have
 * reached the UI or local database. Peers send requests or deletions and read what the server
 * forwards to them. The After method removes every friendship these accounts have, so no test
 * depends on another's leftovers. The row helpers read list rows by drawing fresh adapter views
 * and taking each one's first non-empty text.
 */
package com.selmelia.wpchat.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selmelia.wpchat.android.activity.address.AddFriendSearchActivity;
import com.selmelia.wpchat.android.activity.address.AddFriendSearchResultActivity;
import com.selmelia.wpchat.android.activity.address.AddressActivity;
import com.selmelia.wpchat.android.activity.address.FriendRequestListActivity;
import com.selmelia.wpchat.android.activity.chat.ChatActivity;
import com.selmelia.wpchat.android.activity.chat.UserDetailActivity;
import com.selmelia.wpchat.android.activity.frame.FrameActivity;
import com.selmelia.wpchat.android.db.FriendDaoAdapter;
import com.selmelia.wpchat.android.db.FriendRequestDaoAdapter;
import com.selmelia.wpchat.android.entity.friend.FriendRequest;
import com.selmelia.wpchat.android.model.user.AccountModel;
import com.selmelia.wpchat.android.util.ArrayUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.quatenex.weixinserver.entity.FriendRequestStateType;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.FromClientDeleteFriendMessage;
import net.quatenex.weixinserver.message.FromHandleFriendRequestMessage;
import net.quatenex.weixinserver.message.FromRequestFriendMessage;
import net.quatenex.weixinserver.message.ToClientDeletedFriendMessage;
import net.quatenex.weixinserver.message.ToClientRequestHandledMessage;
import net.quatenex.weixinserver.message.ToRequestFriendMessage;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Friends and contacts: the app is the student; other accounts act as peers over their own chat sockets. */
public class FriendsTest extends AppTestBase {
    /**
     * Server account ids; STUDENT is the account that loginStudent signs in, and the assertions
     * show TEACHER displayed as 李老师 and PARENT as 王家长.
     */
    private static final String STUDENT = "4028e4e53d7c0001013d7c0000000001";
    private static final String TEACHER = "4028e4e53d7c0001013d7c0000000002";
    private static final String PARENT = "4028e4e53d7c0001013d7c0000000003";

    @Test
    public void contactsAreGroupedAToZWithLetterBarFilterAndNewFriendsRow() throws Exception {
        // Extra accounts are made or reused by phone number, so repeated runs do not add
        // duplicates.
        String ma = account("15500000001", "马力");
        String zhao = account("15500000002", "赵强");
        friendsOnly(STUDENT, TEACHER, ma, zhao);
        // The peer closes before the student logs in, so the request must be stored and delivered
        // at login for the unread badge below to appear.
        try (Peer parent = new Peer(PARENT)) { // asks while the student is away
            parent.request(new FromRequestFriendMessage(STUDENT, "我是王家长"));
        }
        AddressActivity contacts = openContacts(loginStudent(3));
        ListView list = (ListView) contacts.findViewById(R.id.addrListView);
        // The new-friends row always comes first, then a letter header before each group; PARENT
        // is not a friend, so 王家长 is absent.
        assertEquals("[我的新朋友, L, 李老师, M, 马力, Z, 赵强]", rows(list).toString());
        assertTrue(hasUnreadBadge(list));

        View bar = contacts.findViewById(R.id.letterSearchBar);
        TextView letterShow = (TextView) contacts.findViewById(R.id.letterShow);
        touchLetter(bar, 'Z', MotionEvent.ACTION_DOWN);
        // Index 5 is the Z header: 0 new friends, 1 L, 2 李老师, 3 M, 4 马力, 5 Z.
        assertEquals(5, list.getSelectedItemPosition());
        assertEquals("Z", letterShow.getText().toString());
        touchLetter(bar, 'Z', MotionEvent.ACTION_UP);
        // Lifting the finger hides the big letter overlay again.
        assertEquals(View.GONE, letterShow.getVisibility());

        TextView keyWord = (TextView) contacts.findViewById(R.id.keyWord);
        keyWord.setText("老师");
        // Filtering drops the headers and the new-friends row and hides the letter bar, leaving
        // only matching names.
        assertEquals("[李老师]", rows(list).toString());
        assertEquals(View.GONE, bar.getVisibility());
        keyWord.setText("刘");
        // A keyword with no match shows the noResult view instead of rows.
        assertEquals(View.VISIBLE, contacts.findViewById(R.id.noResult).getVisibility());
        contacts.findViewById(R.id.clearBtn).performClick();
        // Clearing the keyword restores all seven rows and the bar.
        assertEquals(7, rows(list).size());
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void searchOpenAndRequestAFriendWhoAccepts() throws Exception {
        String ma = account("15500000001", "马力");
        friendsOnly(STUDENT, PARENT);
        try (Peer peer = new Peer(ma)) {
            AddressActivity contacts = openContacts(loginStudent(1));
            UserDetailActivity detail = searchAndOpen(contacts, "15500000001");
            assertEquals("马力", ((TextView) detail.findViewById(R.id.name)).getText().toString());
            requestFriend(detail, "我是张小明");
            // Polled with advance because the toast comes after the server's reply, which may be
            // handled in delayed posts on the main looper.
            advance("request sent", () -> "请求已发出，等待对方确认".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(View.GONE, detail.findViewById(R.id.friendRequestBtn).getVisibility());
            // The peer's socket shows what the server forwarded: sender and verification text must
            // match what the student typed.
            ToRequestFriendMessage got = peer.next(ToRequestFriendMessage.class);
            assertEquals(STUDENT, got.getFromAccountId());
            assertEquals("我是张小明", got.getText());

            // the other accepts: both are friends, and the open contacts show the new one (the letter bar too)
            peer.request(new FromHandleFriendRequestMessage(FriendRequestStateType.AGREE.getValue(), STUDENT));
            // Accepting must push the new friend into the already open contacts: new friends, M,
            // 马力, W, 王家长 makes five rows.
            ListView list = (ListView) contacts.findViewById(R.id.addrListView);
            advance("new friend", () -> rows(list).size() == 5);
            assertEquals("[我的新朋友, M, 马力, W, 王家长]", rows(list).toString());
            assertTrue(server.chat.friendsOf(ma).contains(STUDENT));
            touchLetter(contacts.findViewById(R.id.letterSearchBar), 'W', MotionEvent.ACTION_DOWN);
            // W is the header at index 3, so the bar knows the new group's position too.
            assertEquals(3, list.getSelectedItemPosition());
        }
    }

    @Test
    public void emptySearchNoMatchAndRequestToAFriendShowTheCodesMessages() throws Exception {
        friendsOnly(STUDENT, PARENT);
        AddressActivity contacts = openContacts(loginStudent(1));
        server.chat.makeFriends(STUDENT, TEACHER); // after the sync: the app does not know it yet
        contacts.findViewById(R.id.rightBtn).performClick();
        AddFriendSearchActivity search = follow(AddFriendSearchActivity.class);
        search.findViewById(R.id.search).performClick();
        // An empty search only shows a toast and opens no result screen.
        assertEquals("请输入查询内容", ShadowToast.getTextOfLatestToast());
        ((TextView) search.findViewById(R.id.searchEdit)).setText("19999999999");
        search.findViewById(R.id.search).performClick();
        // A phone with no account opens the result screen with an empty list.
        assertEquals(0, ((ListView) follow(AddFriendSearchResultActivity.class).findViewById(R.id.resultListView)).getCount());

        // The server already has this phone's account as a friend, so it refuses and the app shows
        // the refusal text as a toast.
        requestFriend(searchAndOpen(contacts, "13900000002"), "你好");
        advance("refused", () -> "对方已经是您的好友".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void acceptFromTheRequestListOrTheUserDetailAndRefuse() throws Exception {
        String ma = account("15500000001", "马力");
        friendsOnly(STUDENT);
        try (Peer teacher = new Peer(TEACHER); Peer parent = new Peer(PARENT); Peer maPeer = new Peer(ma)) {
            // All three peers ask first; openRequests also checks that the rows show and are
            // marked read.
            ActivityController<FriendRequestListActivity> list = openRequests(loginStudent(0), teacher, parent, maPeer);
            ListView requests = (ListView) list.get().findViewById(R.id.listView);
            View row = row(requests, "李老师");
            row.findViewById(R.id.agreeBtn).performClick();
            ToClientRequestHandledMessage handled = teacher.next(ToClientRequestHandledMessage.class);
            // Agreeing sends the requester handle code 3 and the student's id; refusing below
            // sends code 4.
            assertEquals(3, handled.getHandleCode());
            assertEquals(STUDENT, handled.getFromAccountId());
            // Agreeing from the list row also opens the user detail, now with the message button.
            assertEquals(View.VISIBLE, follow(UserDetailActivity.class).findViewById(R.id.msgBtn).getVisibility());
            // The row view drawn before the click shows the new state, so the click updates it in
            // place.
            assertEquals("已添加", ((TextView) row.findViewById(R.id.state)).getText().toString());
            assertTrue(server.chat.friendsOf(TEACHER).contains(STUDENT));
            // Both the server and the app's local friend table record the new friendship.
            assertTrue(new FriendDaoAdapter(app()).isFriendByAccoutIdAndFriendAccountId(STUDENT, TEACHER));

            // Clicking the row body, not the agree button, opens the detail, where the request is
            // handled instead.
            row(requests, "马力").findViewById(R.id.btn).performClick();
            UserDetailActivity detail = follow(UserDetailActivity.class);
            detail.findViewById(R.id.friendAgreeBtn).performClick();
            assertEquals(3, maPeer.next(ToClientRequestHandledMessage.class).getHandleCode());
            // The message button appears only after the reply, hence the poll.
            advance("agreed", () -> detail.findViewById(R.id.msgBtn).getVisibility() == View.VISIBLE);
            assertTrue(new FriendDaoAdapter(app()).isFriendByAccoutIdAndFriendAccountId(STUDENT, ma));

            row(requests, "王家长").findViewById(R.id.btn).performClick();
            follow(UserDetailActivity.class).findViewById(R.id.friendDisagreeBtn).performClick();
            assertEquals(4, parent.next(ToClientRequestHandledMessage.class).getHandleCode());
            advance("refused", () -> "拒绝请求".equals(ShadowToast.getTextOfLatestToast()));
            // Pausing and resuming reloads the list, so the states read below come from the stored
            // requests.
            list.pause().resume(); // back from the detail
            assertEquals("已拒绝", ((TextView) row(requests, "王家长").findViewById(R.id.state)).getText().toString());
            assertEquals("已添加", ((TextView) row(requests, "马力").findViewById(R.id.state)).getText().toString());
            // Refusing leaves the server with no friendship for the parent.
            assertFalse(server.chat.friendsOf(PARENT).contains(STUDENT));
        }
    }

    @Test
    public void openingTheRequestsMarksThemReadThenDeleteOneAndClearAll() throws Exception {
        friendsOnly(STUDENT);
        try (Peer teacher = new Peer(TEACHER); Peer parent = new Peer(PARENT)) {
            // openRequests already marked both requests read, so contacts opened afterwards show
            // no badge.
            ListView requests = (ListView) openRequests(loginStudent(0), teacher, parent).get().findViewById(R.id.listView);
            ListView contacts = (ListView) open(AddressActivity.class, new Intent()).findViewById(R.id.addrListView);
            assertFalse(hasUnreadBadge(contacts));

            // the long press is consumed, so lifting the finger does not also open the user detail
            assertTrue(row(requests, "王家长").findViewById(R.id.btn).performLongClick());
            // The first item of the long-press dialog deletes that single request, in the list and
            // in the database.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            assertEquals(1, requests.getAdapter().getCount());
            FriendRequestDaoAdapter dao = new FriendRequestDaoAdapter(app());
            // The one request left is the teacher's.
            assertEquals(TEACHER, dao.getFriendRequestListByAccountId(STUDENT).get(0).getFromAccountId());

            ((Activity) requests.getContext()).findViewById(R.id.rightBtn).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            assertEquals(0, requests.getAdapter().getCount());
            assertTrue(dao.getFriendRequestListByAccountId(STUDENT).isEmpty());
        }
    }

    @Test
    public void deleteFriendsByLongPressAndSwipeAndTheOthersAreTold() throws Exception {
        String ma = account("15500000001", "马力");
        friendsOnly(STUDENT, TEACHER, PARENT, ma);
        try (Peer teacher = new Peer(TEACHER); Peer parent = new Peer(PARENT); Peer maPeer = new Peer(ma)) {
            AddressActivity contacts = openContacts(loginStudent(3));
            ListView list = (ListView) contacts.findViewById(R.id.addrListView);
            assertEquals("[我的新朋友, L, 李老师, M, 马力, W, 王家长]", rows(list).toString());

            // A long press on a contact row opens a dialog whose first item deletes the friend.
            row(list, "王家长").findViewById(R.id.btn).performLongClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            // The server tells the removed friend who deleted them.
            assertEquals(STUDENT, parent.next(ToClientDeletedFriendMessage.class).getAccountId());
            // Five rows remain: the W header goes with its only member.
            advance("deleted", () -> rows(list).size() == 5);
            assertFalse(server.chat.friendsOf(PARENT).contains(STUDENT));

            ((ViewGroup) row(list, "马力")).getChildAt(1).performClick(); // the delete panel behind the swiped row
            assertEquals(STUDENT, maPeer.next(ToClientDeletedFriendMessage.class).getAccountId());
            // Deleting 马力 takes the M header too: new friends, L, 李老师.
            advance("deleted", () -> rows(list).size() == 3);

            // Now the other side deletes; the app must drop the row and its local friend record
            // when told.
            teacher.request(new FromClientDeleteFriendMessage(STUDENT));
            advance("told", () -> rows(list).size() == 1);
            assertFalse(new FriendDaoAdapter(app()).isFriendByAccoutIdAndFriendAccountId(STUDENT, TEACHER));
        }
    }

    @Test
    public void userDetailFetchesAnUnknownUserAndItsMessageButtonOpensTheChat() {
        friendsOnly(STUDENT, PARENT);
        loginStudent(1);
        // TEACHER is not a friend here, so the detail screen has to fetch the user from the server
        // rather than the friend table.
        Intent intent = new Intent(app(), UserDetailActivity.class);
        intent.putExtra("accountId", TEACHER);
        intent.putExtra("is.show.msgbtn", true);
        UserDetailActivity detail = open(UserDetailActivity.class, intent);
        TextView name = (TextView) detail.findViewById(R.id.name);
        advance("fetched", () -> "李老师".equals(name.getText().toString()));
        // The star's background must be created from this drawable resource.
        assertEquals(R.drawable.star_04, shadowOf(detail.findViewById(R.id.star).getBackground()).getCreatedFromResId());
        assertTrue(screenText(detail).contains("高中数学"));

        detail.findViewById(R.id.msgBtn).performClick();
        // The message button starts the chat with the teacher as a single-user target.
        Intent chat = nextStarted(ChatActivity.class);
        assertEquals(TEACHER, chat.getStringExtra("toId"));
        assertEquals(ToType.USER.getValue(), chat.getIntExtra("toType", -1));
    }

    /** Back to the seed: no friendships among the accounts these tests use. */
    @After
    public void noFriends() {
        // account() looks up by phone, so this returns the ids the tests made instead of adding
        // accounts.
        for (String a : new String[] { STUDENT, TEACHER, PARENT, account("15500000001", "马力"), account("15500000002", "赵强") }) {
            friendsOnly(a);
        }
    }

    // ---- helpers ----

    /** Makes the server's friends of the account exactly these. */
    private void friendsOnly(String me, String... ids) {
        // Breaks every current friendship and then makes each listed one, so the result is exactly
        // ids; with no ids the account ends up with no friends.
        for (String f : server.chat.friendsOf(me)) {
            server.chat.breakFriends(me, f);
        }
        for (String f : ids) {
            server.chat.makeFriends(me, f);
        }
    }

    /** An account of the server with this phone and real name (added once per run). */
    private String account(String phone, String realname) {
        // Lookup and add happen under the store's lock, so one phone yields one account; the real
        // name is set on every call.
        synchronized (server.store) {
            List<standin.Account> found = server.store.accountsByName(phone);
            standin.Account a = found.isEmpty() ? server.store.addAccount(phone, "123456") : found.get(0);
            a.realname = realname;
            return a.accountId;
        }
    }

    /** Logs in as the student and waits for the friend sync that follows the chat login. */
    private FrameActivity loginStudent(int friends) {
        // 13800000001 is the student's login phone.
        FrameActivity frame = login("13800000001", "123456");
        // Waits until the local friend table holds exactly the expected number of friends and the
        // account model returns a user for each, so the contacts can draw names.
        advance("friend sync", () -> {
            List<String> ids = new FriendDaoAdapter(app()).getFriendAccountIdListByAccountId(STUDENT, true);
            return ids.size() == friends && AccountModel.instance(app()).getAccountUserMap(ArrayUtils.toArray(ids)).size() == friends;
        });
        return frame;
    }

    /** Chat tab, "+", second menu item. */
    private AddressActivity openContacts(FrameActivity frame) {
        frame.findViewById(R.id.tabbtn2).performClick();
        // The add button only exists once the chat tab is shown.
        advance("chat tab", () -> frame.findViewById(R.id.addBtn) != null);
        frame.findViewById(R.id.addBtn).performClick();
        PopupWindow menu = shadowOf(app()).getLatestPopupWindow();
        ((ListView) menu.getContentView().findViewById(R.id.popupListView)).performItemClick(null, 1, 0);
        return follow(AddressActivity.class);
    }

    /** Search from the contacts' add button and open the first account found. */
    private UserDetailActivity searchAndOpen(AddressActivity contacts, String text) {
        contacts.findViewById(R.id.rightBtn).performClick();
        AddFriendSearchActivity search = follow(AddFriendSearchActivity.class);
        ((TextView) search.findViewById(R.id.searchEdit)).setText(text);
        search.findViewById(R.id.search).performClick();
        ListView found = (ListView) follow(AddFriendSearchResultActivity.class).findViewById(R.id.resultListView);
        // Searching by phone must find exactly one row whose first text is that phone.
        assertEquals("[" + text + "]", rows(found).toString());
        row(found, text).findViewById(R.id.btn).performClick();
        return follow(UserDetailActivity.class);
    }

    private static void requestFriend(UserDetailActivity detail, String text) {
        // The request button opens a dialog; its left button sends the typed verification message.
        detail.findViewById(R.id.friendRequestBtn).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        ((TextView) prompt.findViewById(R.id.verityMessage)).setText(text);
        prompt.findViewById(R.id.leftBtn).performClick();
    }

    /** The peers ask the logged-in student to be friends; the contacts' new-friends row opens the requests. */
    private ActivityController<FriendRequestListActivity> openRequests(FrameActivity frame, Peer... peers) throws Exception {
        // Each peer's message is "我是" plus its name, which the screen check below expects.
        for (Peer p : peers) {
            p.request(new FromRequestFriendMessage(STUDENT, "我是" + p.name));
        }
        FriendRequestDaoAdapter dao = new FriendRequestDaoAdapter(app());
        // The requests must be stored before the contacts open, or the badge check could run too
        // early.
        advance("requests", () -> dao.getFriendRequestListByAccountId(STUDENT).size() == peers.length);
        ListView contacts = (ListView) openContacts(frame).findViewById(R.id.addrListView);
        assertTrue(hasUnreadBadge(contacts));
        row(contacts, "我的新朋友").findViewById(R.id.btn).performClick();
        // Built from the started intent through a controller so tests can pause and resume the
        // list later; setup runs it to the resumed state.
        ActivityController<FriendRequestListActivity> c = Robolectric.buildActivity(FriendRequestListActivity.class,
                nextStarted(FriendRequestListActivity.class)).setup();
        String shown = screenText(c.get());
        for (Peer p : peers) {
            // Each request shows the peer's name on one line and its message on the next.
            assertTrue(shown, shown.contains(p.name + "\n我是" + p.name));
        }
        for (FriendRequest r : dao.getFriendRequestListByAccountId(STUDENT)) {
            // Opening the list marks every stored request read (isRead 1).
            assertEquals(1, r.getIsRead());
        }
        return c;
    }

    private static boolean hasUnreadBadge(ListView contacts) {
        // The unread badge exists only while its icon has a drawable.
        return ((ImageView) row(contacts, "我的新朋友").findViewById(R.id.unreadNumIcon)).getDrawable() != null;
    }

    /** The row (as the adapter draws it) whose first text is this. */
    private static View row(ListView list, String first) {
        // Passing no convertView draws a fresh row each time, so the view reflects the adapter's
        // current data; a missing row fails the test with every row listed.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (first.equals(text(v))) {
                return v;
            }
        }
        throw new AssertionError("no row " + first + " in " + rows(list));
    }

    private static void touchLetter(View bar, char letter, int action) {
        // The bar is split into 27 equal bands, A to Z then #, and y is the centre of the letter's
        // band: for Z, index 25, y is height times 25.5 over 27.
        float y = bar.getHeight() * ("ABCDEFGHIJKLMNOPQRSTUVWXYZ#".indexOf(letter) + 0.5f) / 27;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, y, 0));
    }

    /** Like waitFor, and moves the main looper's clock on (delayed posts run). */
    private static void advance(String what, BooleanSupplier condition) {
        waitFor(what, () -> {
            // Each poll moves the main looper's clock by 200 ms, so delayed posts run before the
            // condition is checked again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return condition.getAsBoolean();
        });
    }

    /** The first text of each row as the list's adapter draws it. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(text(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    private static String text(View v) {
        // Depth-first, returns the first TextView with text, or null when a view holds none; a
        // header row therefore yields its letter.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            return ((TextView) v).getText().toString();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String s = text(((ViewGroup) v).getChildAt(i));
            if (s != null) {
                return s;
            }
        }
        return null;
    }
}
