// Stand-in servers for wpchat (not the product's servers): the chat socket server, JDK only, on 127.0.0.1.
// It speaks the frame of net.quatenex...MessageFrame with the app's own net.quatenex message classes.
package standin;

import com.selmelia.base.wpcf.util.DateUtils;
import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.wpchat.android.util.SecurityUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.quatenex.weixinserver.entity.FriendRequestStateType;
import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.FromClientDeleteFriendMessage;
import net.quatenex.weixinserver.message.FromClientMsgMessage;
import net.quatenex.weixinserver.message.FromHandleFriendRequestMessage;
import net.quatenex.weixinserver.message.FromQueryFriendMessage;
import net.quatenex.weixinserver.message.FromRequestFriendMessage;
import net.quatenex.weixinserver.message.GroupCreateMessage;
import net.quatenex.weixinserver.message.GroupDetailMessage;
import net.quatenex.weixinserver.message.GroupExitMessage;
import net.quatenex.weixinserver.message.GroupNameModifyMessage;
import net.quatenex.weixinserver.message.ImageMessage;
import net.quatenex.weixinserver.message.KickOutMessage;
import net.quatenex.weixinserver.message.LoginMessage;
import net.quatenex.weixinserver.message.PushMessage;
import net.quatenex.weixinserver.message.ToClientDeletedFriendMessage;
import net.quatenex.weixinserver.message.ToClientGroupNameModifiedMessage;
import net.quatenex.weixinserver.message.ToClientMsgMessage;
import net.quatenex.weixinserver.message.ToClientRequestHandledMessage;
import net.quatenex.weixinserver.message.ToRequestFriendMessage;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.common.MessageFrame;
import net.quatenex.weixinserver.message.common.MessageRegistry;
import net.quatenex.weixinserver.message.resp.FromClientDeleteFriendRespMessage;
import net.quatenex.weixinserver.message.resp.FromClientMsgRespMessage;
import net.quatenex.weixinserver.message.resp.FromHandleFriendRequestRespMessage;
import net.quatenex.weixinserver.message.resp.FromQueryFriendRespMessage;
import net.quatenex.weixinserver.message.resp.FromRequestFriendRespMessage;
import net.quatenex.weixinserver.message.resp.GroupCreateRespMessage;
import net.quatenex.weixinserver.message.resp.GroupDetailRespMessage;
import net.quatenex.weixinserver.message.resp.GroupNameModifyRespMessage;
import net.quatenex.weixinserver.message.resp.ImageRespMessage;
import net.quatenex.weixinserver.message.resp.LoginRespMessage;
import net.quatenex.weixinserver.message.wpdy2.FromClientGetQuestionTypeMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.FromClientGetQuestionTypeRespMessage;

/**
 * Chat state: online sessions, per-account push queues (a push stays queued until the client acks it with the
 * same messageId; queued pushes are delivered at login), friendships, friend requests, groups and the full images
 * of relayed messages. Accounts come from the Store ({@code store.account(id)}).
 * <p>
 * Requests are dispatched by their message class to a {@link Handler}; {@link #handle} adds or replaces one (the
 * Q&A lifecycle is added that way).
 */
public final class ChatServer {

    private static final Logger LOG = Logger.getLogger(ChatServer.class.getName());

    /** Replies larger than this go out in parts (the client shows the image download progress from them). */
    private static final int REPLY_PART_SIZE = 8 * 1024;


    /** Handles one request of a client that has logged in; returns the reply (sent with the request's messageId) or null. */
    public interface Handler<T extends AbstractMessage> {
        AbstractMessage handle(Session session, T request, String messageId);
    }

    private final Store store;
    private final ServerSocket serverSocket;
    private final Map<Class<?>, Handler<?>> handlers = new ConcurrentHashMap<Class<?>, Handler<?>>();
    /** The Q&A lifecycle (questions, sessions, rewards, timers); it registers its handlers here. */
    public final QaServer qa;

    // chat state, guarded by this
    private final Map<String, Session> online = new HashMap<String, Session>();
    private final Map<String, LinkedHashMap<String, Pending>> pending = new HashMap<String, LinkedHashMap<String, Pending>>();
    private final Map<String, Set<String>> friends = new HashMap<String, Set<String>>();
    private final Map<String, FriendRequest> friendRequests = new LinkedHashMap<String, FriendRequest>();
    private final Map<String, Group> groups = new LinkedHashMap<String, Group>();
    private final Map<String, byte[]> images = new HashMap<String, byte[]>();

    public ChatServer(Store store, int port) throws IOException {
        this.store = store;
        this.serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        registerHandlers();
        qa = new QaServer(store, this);
        Thread t = new Thread("chat-accept") {
            @Override
            public void run() {
                acceptLoop();
            }
        };
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Adds or replaces the handler of one request class. */
    public <T extends AbstractMessage> void handle(Class<T> requestClass, Handler<T> handler) {
        handlers.put(requestClass, handler);
    }

    // ---- state the other parts may use ----

    public synchronized boolean isOnline(String accountId) {
        return online.containsKey(accountId);
    }

    /** Friends of the account, sorted. */
    public synchronized List<String> friendsOf(String accountId) {
        return new ArrayList<String>(friendSet(accountId));
    }

    public synchronized void makeFriends(String a, String b) {
        friendSet(a).add(b);
        friendSet(b).add(a);
    }

    public synchronized void breakFriends(String a, String b) {
        friendSet(a).remove(b);
        friendSet(b).remove(a);
    }

    /**
     * Sends a push to the account under a new messageId: queued until the client acks it (or, for pushes with no ack,
     * until delivered), sent now when the account is online.
     */
    public void push(String accountId, AbstractMessage msg) {
        String messageId = UUIDUtils.createId();
        boolean ack = needsAck(msg);
        Session s;
        synchronized (this) {
            s = online.get(accountId);
            if (ack || s == null) {
                queue(accountId).put(messageId, new Pending(msg, ack));
            }
        }
        if (s != null) {
            s.send(msg, messageId);
        }
    }

    /** Pushes news of the Store to the account (PushMessage type 1, JSON {infoArray:[{id, title, modifyTime, pictureUrl}]}). */
    public void pushNews(String accountId, Store.News... news) {
        List<Object> infoArray = new ArrayList<Object>();
        synchronized (store) {
            for (Store.News n : news) {
                infoArray.add(WebJson.obj("id", n.id, "title", n.title, "modifyTime", n.modifyTime, "pictureUrl", n.pictureUrl));
            }
        }
        push(accountId, new PushMessage(PushMessage.TYPE_INFO_NEWS, WebJson.json(WebJson.obj("infoArray", infoArray))));
    }

    private static boolean needsAck(AbstractMessage msg) {
        return !(msg instanceof PushMessage) && !(msg instanceof KickOutMessage);
    }

    private LinkedHashMap<String, Pending> queue(String accountId) {
        LinkedHashMap<String, Pending> q = pending.get(accountId);
        if (q == null) {
            q = new LinkedHashMap<String, Pending>();
            pending.put(accountId, q);
        }
        return q;
    }

    private Set<String> friendSet(String accountId) {
        Set<String> set = friends.get(accountId);
        if (set == null) {
            set = new TreeSet<String>();
            friends.put(accountId, set);
        }
        return set;
    }

    private boolean accountExists(String accountId) {
        synchronized (store) {
            return store.account(accountId) != null;
        }
    }

    /** MD5 of the sorted ids joined by ",": the friend list hash and the group member hash. */
    static String hash(Set<String> sortedIds) {
        return SecurityUtils.encodeByMD5(String.join(",", sortedIds));
    }

    // ---- connections ----

    private void acceptLoop() {
        while (true) {
            try {
                Socket socket = serverSocket.accept();
                socket.setTcpNoDelay(true);
                final Session session = new Session(socket);
                Thread t = new Thread("chat-session") {
                    @Override
                    public void run() {
                        session.readLoop();
                    }
                };
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                LOG.log(Level.WARNING, "accept", e);
            }
        }
    }

    private void login(Session session, LoginMessage login, String messageId) {
        String accountId = login.getAccountId();
        if (!accountExists(accountId)) {
            session.send(new LoginRespMessage(LoginRespMessage.TYPE_NO_ACCOUNT, "帐号不存在"), messageId);
            session.close();
            return;
        }
        if (!SecurityUtils.encodeByMD5(accountId).equals(login.getToken())) {
            session.send(new LoginRespMessage(LoginRespMessage.TYPE_BAD_TOKEN, "令牌错误"), messageId);
            session.close();
            return;
        }
        Session old;
        // The session's write lock is held until the login reply and the queued pushes are out, so a push from
        // another thread cannot overtake the login reply.
        synchronized (session.writeLock) {
            Map<String, Pending> queued;
            synchronized (this) {
                session.accountId = accountId;
                old = online.put(accountId, session);
                LinkedHashMap<String, Pending> q = pending.get(accountId);
                queued = q == null ? new LinkedHashMap<String, Pending>() : new LinkedHashMap<String, Pending>(q);
                if (q != null) {
                    for (Map.Entry<String, Pending> e : queued.entrySet()) {
                        if (!e.getValue().ack) {
                            q.remove(e.getKey());
                        }
                    }
                }
            }
            session.send(new LoginRespMessage(LoginRespMessage.TYPE_SUCCESS, "登录成功"), messageId);
            for (Map.Entry<String, Pending> e : queued.entrySet()) {
                session.send(e.getValue().msg, e.getKey());
            }
        }
        if (old != null && old != session) {
            old.send(new KickOutMessage(KickOutMessage.TYPE_LOGIN_ELSEWHERE, "您的帐号已在别处登录"), UUIDUtils.createId());
            old.close();
        }
    }

    private void onFrame(Session session, MessageFrame frame) {
        AbstractMessage msg;
        try {
            msg = MessageRegistry.decode(frame);
        } catch (RuntimeException e) {
            LOG.log(Level.WARNING, "bad body, command 0x" + Integer.toHexString(frame.getCommand()), e);
            return;
        }
        if (msg == null) {
            LOG.warning("unknown command 0x" + Integer.toHexString(frame.getCommand()));
            return;
        }
        if (msg instanceof LoginMessage) {
            login(session, (LoginMessage) msg, frame.getMessageId());
            return;
        }
        if (session.accountId == null) {
            LOG.warning("request before login: " + msg.getClass().getSimpleName());
            session.close();
            return;
        }
        if (frame.isResponse()) {
            // an ack of a push
            synchronized (this) {
                LinkedHashMap<String, Pending> q = pending.get(session.accountId);
                if (q != null && frame.getMessageId() != null) {
                    q.remove(frame.getMessageId());
                }
            }
            return;
        }
        AbstractMessage reply = dispatch(session, msg, frame.getMessageId());
        if (reply != null) {
            session.send(reply, frame.getMessageId());
        }
    }

    @SuppressWarnings("unchecked")
    private AbstractMessage dispatch(Session session, AbstractMessage msg, String messageId) {
        Handler<AbstractMessage> handler = (Handler<AbstractMessage>) handlers.get(msg.getClass());
        if (handler != null) {
            try {
                return handler.handle(session, msg, messageId);
            } catch (RuntimeException e) {
                LOG.log(Level.WARNING, "handler of " + msg.getClass().getSimpleName(), e);
                return null;
            }
        }
        return null;
    }

    private void onClosed(Session session) {
        synchronized (this) {
            if (session.accountId != null && online.get(session.accountId) == session) {
                online.remove(session.accountId);
            }
        }
    }

    /** One client connection. */
    public final class Session {
        private final Socket socket;
        private final OutputStream out;
        private final Object writeLock = new Object();
        private final MessageFrame.Assembler assembler = new MessageFrame.Assembler();
        volatile String accountId;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new BufferedOutputStream(socket.getOutputStream());
        }

        /** The logged-in account of this connection. */
        public String getAccountId() {
            return accountId;
        }

        /** Sends a message under the messageId; large ones go in parts. Returns false when the connection is gone. */
        public boolean send(AbstractMessage msg, String messageId) {
            AbstractMessage[] parts = AbstractMessage.splitBigMessage(msg, REPLY_PART_SIZE);
            synchronized (writeLock) {
                try {
                    for (AbstractMessage part : parts) {
                        byte[] frame = MessageFrame.encode(part, messageId, accountId);
                        if (frame == null) {
                            LOG.warning("cannot encode " + msg.getClass().getSimpleName());
                            return false;
                        }
                        out.write(frame);
                    }
                    out.flush();
                    return true;
                } catch (IOException e) {
                    close();
                    return false;
                }
            }
        }

        public void close() {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }

        void readLoop() {
            try {
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                while (true) {
                    MessageFrame whole = assembler.add(MessageFrame.read(in));
                    if (whole != null) {
                        onFrame(this, whole);
                    }
                }
            } catch (IOException e) {
                // closed
            } finally {
                close();
                onClosed(this);
            }
        }
    }

    private static final class Pending {
        final AbstractMessage msg;
        final boolean ack;

        Pending(AbstractMessage msg, boolean ack) {
            this.msg = msg;
            this.ack = ack;
        }
    }

    private static final class FriendRequest {
        String id;
        String fromAccountId;
        String toAccountId;
        String text;
        Date creationTime;
        int state;
    }

    private static final class Group {
        String id;
        String name;
        final Set<String> members = new TreeSet<String>();

        String memberHash() {
            return hash(members);
        }
    }

    // ---- handlers: friends, 1:1 and group relay, groups, images, question types ----

    private void registerHandlers() {
        handle(FromQueryFriendMessage.class, new Handler<FromQueryFriendMessage>() {
            @Override
            public AbstractMessage handle(Session session, FromQueryFriendMessage request, String messageId) {
                synchronized (ChatServer.this) {
                    Set<String> set = friendSet(session.accountId);
                    String h = hash(set);
                    int need = h.equals(request.getFriendHash()) ? 0 : 1;
                    return new FromQueryFriendRespMessage(session.accountId, need, new ArrayList<String>(set));
                }
            }
        });
        handle(FromRequestFriendMessage.class, new Handler<FromRequestFriendMessage>() {
            @Override
            public AbstractMessage handle(Session session, FromRequestFriendMessage request, String messageId) {
                String from = session.accountId;
                String to = request.getToAccoutId();
                if (to == null || to.equals(from) || !accountExists(to)) {
                    return new FromRequestFriendRespMessage(FromRequestFriendRespMessage.TYPE_FAIL, "用户不存在");
                }
                FriendRequest fr = new FriendRequest();
                synchronized (ChatServer.this) {
                    if (friendSet(from).contains(to)) {
                        return new FromRequestFriendRespMessage(FromRequestFriendRespMessage.TYPE_FAIL2, "对方已经是您的好友");
                    }
                    // a new request from the same account replaces the waiting one
                    for (FriendRequest old : new ArrayList<FriendRequest>(friendRequests.values())) {
                        if (old.fromAccountId.equals(from) && old.toAccountId.equals(to)
                                && old.state == FriendRequestStateType.WAIT4HANDLE.getValue()) {
                            friendRequests.remove(old.id);
                        }
                    }
                    fr.id = UUIDUtils.createId();
                    fr.fromAccountId = from;
                    fr.toAccountId = to;
                    fr.text = request.getText();
                    fr.creationTime = new Date();
                    fr.state = FriendRequestStateType.WAIT4HANDLE.getValue();
                    friendRequests.put(fr.id, fr);
                }
                push(to, new ToRequestFriendMessage(fr.id, from, fr.text, fr.creationTime));
                return new FromRequestFriendRespMessage(FromRequestFriendRespMessage.TYPE_SUCCESS, "好友请求已发送");
            }
        });
        handle(FromHandleFriendRequestMessage.class, new Handler<FromHandleFriendRequestMessage>() {
            @Override
            public AbstractMessage handle(Session session, FromHandleFriendRequestMessage request, String messageId) {
                String me = session.accountId;
                String requester = request.getRequestAccountId();
                int code = request.getHandleCode();
                if (code != FriendRequestStateType.AGREE.getValue() && code != FriendRequestStateType.DISAGREE.getValue()) {
                    return new FromHandleFriendRequestRespMessage(FromHandleFriendRequestRespMessage.TYPE_FAIL, "处理结果错误");
                }
                synchronized (ChatServer.this) {
                    FriendRequest found = null;
                    for (FriendRequest fr : friendRequests.values()) {
                        if (fr.fromAccountId.equals(requester) && fr.toAccountId.equals(me)
                                && fr.state == FriendRequestStateType.WAIT4HANDLE.getValue()) {
                            found = fr;
                        }
                    }
                    if (found == null) {
                        return new FromHandleFriendRequestRespMessage(FromHandleFriendRequestRespMessage.TYPE_FAIL, "好友请求不存在");
                    }
                    found.state = code;
                    if (code == FriendRequestStateType.AGREE.getValue()) {
                        makeFriends(me, requester);
                    }
                }
                push(requester, new ToClientRequestHandledMessage(code, me));
                return new FromHandleFriendRequestRespMessage(FromHandleFriendRequestRespMessage.TYPE_SUCCESS);
            }
        });
        handle(FromClientDeleteFriendMessage.class, new Handler<FromClientDeleteFriendMessage>() {
            @Override
            public AbstractMessage handle(Session session, FromClientDeleteFriendMessage request, String messageId) {
                String me = session.accountId;
                String friend = request.getFriendAccountId();
                boolean removed;
                synchronized (ChatServer.this) {
                    removed = friendSet(me).remove(friend);
                    removed |= friendSet(friend).remove(me);
                }
                if (removed) {
                    push(friend, new ToClientDeletedFriendMessage(me));
                }
                return new FromClientDeleteFriendRespMessage(FromClientDeleteFriendRespMessage.TYPE_SUCCESS);
            }
        });
        handle(FromClientMsgMessage.class, new Handler<FromClientMsgMessage>() {
            @Override
            public AbstractMessage handle(Session session, FromClientMsgMessage request, String messageId) {
                return relay(session.accountId, request);
            }
        });
        handle(ImageMessage.class, new Handler<ImageMessage>() {
            @Override
            public AbstractMessage handle(Session session, ImageMessage request, String messageId) {
                byte[] image;
                synchronized (ChatServer.this) {
                    image = images.get(request.getMsgId());
                }
                return image == null ? new ImageRespMessage(ImageRespMessage.TYPE_NOT_FOUND, null)
                        : new ImageRespMessage(ImageRespMessage.TYPE_SUCCESS, image);
            }
        });
        handle(GroupCreateMessage.class, new Handler<GroupCreateMessage>() {
            @Override
            public AbstractMessage handle(Session session, GroupCreateMessage request, String messageId) {
                String me = session.accountId;
                List<String> ids = new ArrayList<String>();
                for (String id : request.getMemberAccountIds()) {
                    if (accountExists(id)) {
                        ids.add(id);
                    }
                }
                synchronized (ChatServer.this) {
                    Group g;
                    if (request.isCreate()) {
                        g = new Group();
                        g.id = UUIDUtils.createId();
                        g.name = request.getGroupName();
                        g.members.add(me);
                        groups.put(g.id, g);
                    } else {
                        g = groups.get(request.getGroupId());
                        if (g == null || !g.members.contains(me)) {
                            return new GroupCreateRespMessage(false, request.getGroupId(), null);
                        }
                    }
                    g.members.addAll(ids);
                    return new GroupCreateRespMessage(true, g.id, g.memberHash());
                }
            }
        });
        handle(GroupDetailMessage.class, new Handler<GroupDetailMessage>() {
            @Override
            public AbstractMessage handle(Session session, GroupDetailMessage request, String messageId) {
                synchronized (ChatServer.this) {
                    Group g = groups.get(request.getGroupId());
                    if (g == null) {
                        return new GroupDetailRespMessage(request.getGroupId(), "", QaServer.ZERO_ID, new ArrayList<String>());
                    }
                    return new GroupDetailRespMessage(g.id, g.name, g.memberHash(), new ArrayList<String>(g.members));
                }
            }
        });
        handle(GroupNameModifyMessage.class, new Handler<GroupNameModifyMessage>() {
            @Override
            public AbstractMessage handle(Session session, GroupNameModifyMessage request, String messageId) {
                List<String> others = new ArrayList<String>();
                synchronized (ChatServer.this) {
                    Group g = groups.get(request.getGroupId());
                    if (g == null || !g.members.contains(session.accountId)) {
                        return new GroupNameModifyRespMessage(2, "群组不存在");
                    }
                    g.name = request.getGroupName();
                    others.addAll(g.members);
                    others.remove(session.accountId);
                }
                for (String id : others) {
                    push(id, new ToClientGroupNameModifiedMessage(request.getGroupId(), request.getGroupName()));
                }
                return new GroupNameModifyRespMessage(1, "修改成功");
            }
        });
        handle(GroupExitMessage.class, new Handler<GroupExitMessage>() {
            @Override
            public AbstractMessage handle(Session session, GroupExitMessage request, String messageId) {
                synchronized (ChatServer.this) {
                    Group g = groups.get(request.getGroupId());
                    if (g != null) {
                        g.members.remove(session.accountId);
                        if (g.members.isEmpty()) {
                            groups.remove(g.id);
                        }
                    }
                }
                return null;
            }
        });
        handle(FromClientGetQuestionTypeMessage.class, new Handler<FromClientGetQuestionTypeMessage>() {
            @Override
            public AbstractMessage handle(Session session, FromClientGetQuestionTypeMessage request, String messageId) {
                return new FromClientGetQuestionTypeRespMessage(1, WebJson.json(store.questionTypeArray()));
            }
        });
    }

    /** 1:1 or group relay of a chat message; the reply carries the receive time. */
    private AbstractMessage relay(String from, FromClientMsgMessage request) {
        Date time = new Date();
        String msgId = UUIDUtils.createId();
        int msgType = request.getMsgType().getValue();
        Set<String> to = new LinkedHashSet<String>();
        String groupId = null;
        String memberHash = null;
        if (request.getToType() == ToType.GROUP) {
            synchronized (this) {
                Group g = groups.get(request.getToId());
                if (g == null || !g.members.contains(from)) {
                    return new FromClientMsgRespMessage(FromClientMsgRespMessage.TYPE_FAIL, "群组不存在");
                }
                groupId = g.id;
                memberHash = g.memberHash();
                to.addAll(g.members);
                to.remove(from);
            }
        } else {
            if (!accountExists(request.getToId())) {
                return new FromClientMsgRespMessage(FromClientMsgRespMessage.TYPE_FAIL, "接收者不存在");
            }
            to.add(request.getToId());
        }
        if (msgType == MsgType.IMAGE.getValue()) {
            synchronized (this) {
                images.put(msgId, request.getContent());
            }
        }
        for (String id : to) {
            push(id, new ToClientMsgMessage(request.getToType().getValue(), from, groupId, memberHash, msgId, msgType,
                    time, request.getContent(), request.getFileFormat(), request.getVoiceLength()));
        }
        return new FromClientMsgRespMessage(FromClientMsgRespMessage.TYPE_SUCCESS, DateUtils.date2StringBySecond(time));
    }
}
