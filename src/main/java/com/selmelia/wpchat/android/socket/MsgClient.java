/*
 * Keeps one TCP connection to the chat server for the whole process. init and the reconnect thread
 * open a Connection under connectLock, start its reader thread and send a login; the reader passes
 * every frame to onFrame, which completes the Waiter registered under the frame's message id for
 * responses and hands pushes to dispatch, which runs a fresh handler on the single dealExecutor
 * thread. Connection state (current, logined, closed, reconnecting) is guarded by this, and each
 * change calls notifyAll so awaitLogin callers and the sleeping reconnect thread recheck it.
 * Senders that need a reply register their Waiter before writing.
 */
package com.selmelia.wpchat.android.socket;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.wpchat.android.entity.LoginedUser;
import com.selmelia.wpchat.android.socket.msgdeal.BasicAction;
import com.selmelia.wpchat.android.socket.msgdeal.dy2.ToClientCreateSessionMessageDeal;
import com.selmelia.wpchat.android.socket.msgdeal.dy2.ToClientForceEndSessionMessageDeal;
import com.selmelia.wpchat.android.socket.msgdeal.dy2.ToClientMessageExtMessageDeal;
import com.selmelia.wpchat.android.socket.msgdeal.dy2.ToStudentQuestionGaveUpMessageDeal;
import com.selmelia.wpchat.android.socket.msgdeal.dy2.ToStudentQuestionIgnoredMessageDeal;
import com.selmelia.wpchat.android.socket.msgdeal.dy2.ToTeacherQuestionFromStudentMessageDeal;
import com.selmelia.wpchat.android.socket.msgdeal.dy2.ToTeacherSessionEndedMessageDeal;
import com.selmelia.wpchat.android.socket.msgdeal.dy2.ToTeacherSessionMarkedMessageDeal;
import com.selmelia.wpchat.android.socket.msgdeal.dy2.WpdyToClientMsgMessageDeal;
import com.selmelia.wpchat.android.socket.msgdeal.weixin.PushMessage4InfoNewsDeal;
import com.selmelia.wpchat.android.socket.msgdeal.weixin.PushMessage4NewFriendDeal;
import com.selmelia.wpchat.android.socket.msgdeal.weixin.ToClientDeletedFriendMessageDeal;
import com.selmelia.wpchat.android.socket.msgdeal.weixin.ToClientGroupNameModifiedMessageDeal;
import com.selmelia.wpchat.android.socket.msgdeal.weixin.ToClientMsgMessageDeal;
import com.selmelia.wpchat.android.socket.msgdeal.weixin.ToClientRequestHandledMessageDeal;
import com.selmelia.wpchat.android.socket.msgdeal.weixin.ToRequestFriendMessageDeal;
import com.selmelia.wpchat.android.util.FileUtils;
import com.selmelia.wpchat.android.view.listener.OnProgressListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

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
import net.quatenex.weixinserver.message.resp.ImageRespMessage;
import net.quatenex.weixinserver.message.resp.LoginRespMessage;
import net.quatenex.weixinserver.message.wpdy.WpdyImageMessage;
import net.quatenex.weixinserver.message.wpdy.WpdyToClientMsgMessage;
import net.quatenex.weixinserver.message.wpdy2.ToClientCreateSessionMessage;
import net.quatenex.weixinserver.message.wpdy2.ToClientForceEndSessionMessage;
import net.quatenex.weixinserver.message.wpdy2.ToClientMessageExtMessage;
import net.quatenex.weixinserver.message.wpdy2.ToStudentQuestionGaveUpMessage;
import net.quatenex.weixinserver.message.wpdy2.ToStudentQuestionIgnoredMessage;
import net.quatenex.weixinserver.message.wpdy2.ToTeacherQuestionFromStudentMessage;
import net.quatenex.weixinserver.message.wpdy2.ToTeacherSessionEndedMessage;
import net.quatenex.weixinserver.message.wpdy2.ToTeacherSessionMarkedMessage;
import net.quatenex.weixinserver.wx.action.ActionContext;

import org.apache.commons.lang.StringUtils;

/**
 * 微信服务（聊天）长连接客户端，单例。
 * <ul>
 * <li>init：连接并登录（阻塞）；已用同一帐号登录时什么也不做。连接失败或断线后在后台每5秒重连，直到 close。</li>
 * <li>发送：报文帧见 MessageFrame；等待响应的调用按 messageId 等待，超时抛出 TimeoutException。</li>
 * <li>接收：响应交给等待者；推送按命令号找到 Deal，每条推送新建一个 Deal，在一个有序的后台线程中处理（不在读线程）。</li>
 * <li>被踢下线（同一帐号在别处登录）：不再重连，发送广播 notice.to.kickedoutbyserver。</li>
 * </ul>
 */
public class MsgClient {

    private static final String TAG = "wpchat";

    /** 被踢下线的广播 */
    private static final String ACTION_KICKED_OUT = "notice.to.kickedoutbyserver";

    /** 连接超时 */
    private static final int CONNECT_TIMEOUT = 5000;

    /** 登录等待响应 */
    private static final long LOGIN_TIMEOUT = 10 * 1000;

    /** 重连间隔 */
    private static final long RECONNECT_DELAY = 5 * 1000;

    /** 取原图：没有任何进展时最长等待 */
    private static final long IMAGE_TIMEOUT = 30 * 1000;

    /** 推送命令号 → 处理类 */
    private static final Map<Integer, Class<? extends BasicAction>> DEALS = new HashMap<Integer, Class<? extends BasicAction>>();

    static {
        // Each key is read from a throwaway message instance's getCommand; if two types shared a
        // command, the later put would replace the earlier handler. The map is filled once here
        // and afterwards only read, from the reader thread.
        DEALS.put(new ToClientMsgMessage().getCommand(), ToClientMsgMessageDeal.class);
        DEALS.put(new ToRequestFriendMessage().getCommand(), ToRequestFriendMessageDeal.class);
        DEALS.put(new ToClientRequestHandledMessage().getCommand(), ToClientRequestHandledMessageDeal.class);
        DEALS.put(new ToClientDeletedFriendMessage().getCommand(), ToClientDeletedFriendMessageDeal.class);
        DEALS.put(new ToClientGroupNameModifiedMessage().getCommand(), ToClientGroupNameModifiedMessageDeal.class);
        DEALS.put(new WpdyToClientMsgMessage().getCommand(), WpdyToClientMsgMessageDeal.class);
        DEALS.put(new ToClientCreateSessionMessage().getCommand(), ToClientCreateSessionMessageDeal.class);
        DEALS.put(new ToClientForceEndSessionMessage().getCommand(), ToClientForceEndSessionMessageDeal.class);
        DEALS.put(new ToClientMessageExtMessage().getCommand(), ToClientMessageExtMessageDeal.class);
        DEALS.put(new ToStudentQuestionGaveUpMessage().getCommand(), ToStudentQuestionGaveUpMessageDeal.class);
        DEALS.put(new ToStudentQuestionIgnoredMessage().getCommand(), ToStudentQuestionIgnoredMessageDeal.class);
        DEALS.put(new ToTeacherQuestionFromStudentMessage().getCommand(), ToTeacherQuestionFromStudentMessageDeal.class);
        DEALS.put(new ToTeacherSessionEndedMessage().getCommand(), ToTeacherSessionEndedMessageDeal.class);
        DEALS.put(new ToTeacherSessionMarkedMessage().getCommand(), ToTeacherSessionMarkedMessageDeal.class);
        // PushMessage 按子类型选择处理类，见 getDealClass
    }

    /**
     * Created eagerly at class load; the private constructor leaves every field at its default,
     * with closed true until init.
     */
    private static final MsgClient instance = new MsgClient();

    public static MsgClient getInstance() {
        return instance;
    }

    /** 登录成功后的回调（在执行登录的后台线程中调用） */
    public interface InitCallBack {
        /**
         * Runs at most once per stored callback, on init's thread or the reconnect thread, after a
         * successful login; anything it throws as a RuntimeException is logged and swallowed.
         */
        void afterInit();
    }

    /** 串行化连接和登录 */
    private final Object connectLock = new Object();

    /** 等待响应者，按 messageId */
    private final Map<String, Waiter> waiters = new ConcurrentHashMap<String, Waiter>();

    /** 推送处理线程（有序） */
    private final ExecutorService dealExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "MsgClient-deal");
            t.setDaemon(true);
            return t;
        }
    });

    /**
     * volatile because dispatch and onKickedOut read it on the reader thread while other threads
     * set it.
     */
    private volatile Context context;
    private volatile LoginedUser loginedUser;

    // 以下字段由 this 同步
    private String host;
    private int port;
    private String accountId;
    private String token;
    private boolean flag;
    private InitCallBack pendingCallBack;
    private Connection current;
    private boolean logined;
    /**
     * Starts true, so reconnect and notifyNetworkEnabled do nothing before the first init; close
     * and a kick-out set it again, and only init clears it.
     */
    private boolean closed = true;
    /**
     * Set when the server answers a login with a non-success type; it stops the reconnect loop
     * until the next init resets it.
     */
    private boolean loginRefused;
    /**
     * True while a reconnect thread is alive, so at most one runs at a time.
     */
    private boolean reconnecting;

    private MsgClient() {
    }

    public void setLoginedUser(LoginedUser loginedUser) {
        this.loginedUser = loginedUser;
    }

    /** 保存 Application 的 Context（调用者可能传入 Activity） */
    public void setContext(Context context) {
        // Falls back to the given context when getApplicationContext yields null; a null argument
        // stores null, which dispatch then passes to handlers.
        Context app = context == null ? null : context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    /**
     * 连接并登录（阻塞）。已用同一帐号登录到同一服务器时什么也不做；失败时转入后台重连，登录成功后再调用回调。
     */
    public void init(String host, int port, String accountId, String token, boolean flag, String entryServerUrl,
            InitCallBack initCallBack) {
        Connection old = null;
        synchronized (connectLock) {
            synchronized (this) {
                // Already logged in with the same account, host and port: returns at once,
                // ignoring the new token and flag and neither storing nor running initCallBack.
                if (logined && StringUtils.equals(this.accountId, accountId) && StringUtils.equals(this.host, host)
                        && this.port == port) {
                    return;
                }
                // The old connection is detached here and closed only after leaving the lock; its
                // reader then finds current no longer pointing at it and starts no reconnect.
                if (current != null) {
                    old = current;
                    current = null;
                    logined = false;
                }
                this.host = host;
                this.port = port;
                this.accountId = accountId;
                this.token = token;
                this.flag = flag;
                // A null callback keeps any callback still pending from an earlier init.
                if (initCallBack != null) {
                    pendingCallBack = initCallBack;
                }
                closed = false;
                loginRefused = false;
            }
            if (old != null) {
                old.close();
            }
            // Runs while still holding connectLock so a reconnect thread cannot connect at the
            // same time; on failure the reconnect thread waits one RECONNECT_DELAY before its
            // first try and later runs the callback itself.
            if (!connectAndLogin()) {
                startReconnect(false);
                return;
            }
        }
        // Outside connectLock, so a slow callback does not hold up reconnects.
        runPendingCallBack();
    }

    /** 断开连接，不再重连 */
    public void close() {
        Connection old;
        synchronized (this) {
            closed = true;
            logined = false;
            pendingCallBack = null;
            old = current;
            current = null;
            // Wakes awaitLogin callers and a reconnect thread sleeping in wait, which then sees
            // closed and exits.
            notifyAll();
        }
        if (old != null) {
            old.close();
        }
    }

    /** 网络断开时调用：丢弃当前连接，后台等待网络恢复后重连 */
    public void reconnect() {
        Connection old;
        synchronized (this) {
            if (closed || host == null) {
                return;
            }
            old = current;
            current = null;
            logined = false;
        }
        if (old != null) {
            old.close();
        }
        // false: waits RECONNECT_DELAY before the first try; notifyNetworkEnabled can cut that
        // wait short.
        startReconnect(false);
    }

    /** 网络恢复时调用：立即重连 */
    public void notifyNetworkEnabled() {
        synchronized (this) {
            if (closed || logined || host == null) {
                return;
            }
            // A reconnect thread is already sleeping between tries; waking it makes it try now
            // instead of starting a second thread.
            if (reconnecting) {
                notifyAll();
                return;
            }
        }
        startReconnect(true);
    }

    /** 发送，不等待响应；msgId 为null时生成 */
    public boolean sendMessage(String toAccountId, String msgId, AbstractMessage msg) {
        return sendSplitedMessages(toAccountId, msgId, new AbstractMessage[] { msg });
    }

    /** 发送已拆分的各段（同一个 messageId） */
    public boolean sendSplitedMessages(String toAccountId, String msgId, AbstractMessage[] msgs) {
        Connection c;
        synchronized (this) {
            // Never waits for login: while not logged in the send fails at once with false. true
            // only means the frames were written and flushed.
            c = logined ? current : null;
        }
        if (c == null) {
            return false;
        }
        return write(c, msgs, msgId == null ? UUIDUtils.createId() : msgId, toAccountId);
    }

    /** 发送并等待响应；未连接时先等待登录，都计入超时 */
    public AbstractMessage sendMessage2WaitResponse(String msgId, AbstractMessage msg, long timeOutMillis)
            throws TimeoutException {
        return sendAndWait(null, msgId, timeOutMillis, new AbstractMessage[] { msg });
    }

    /** 大消息：拆分发送并等待（拼接后的）响应 */
    public AbstractMessage sendBigMessage2WaitResponse(String msgId, AbstractMessage msg, long timeOutMillis)
            throws TimeoutException {
        // All parts go out under one message id, and the reader's assembler joins the response
        // parts before the Waiter sees the reply.
        return sendAndWait(null, msgId, timeOutMillis, AbstractMessage.splitBigMessage(msg));
    }

    /** 发送已拆分的各段并等待响应；超时或失败返回null */
    public AbstractMessage sendSplitedMessage2WaitResponse(String toAccountId, String msgId, long timeOutMillis,
            AbstractMessage... msgs) {
        try {
            // Turns every failure, not only real timeouts, into a logged warning and a null
            // result.
            return sendAndWait(toAccountId, msgId, timeOutMillis, msgs);
        } catch (TimeoutException e) {
            Log.w(TAG, "消息发送超时: " + e.getMessage());
            return null;
        }
    }

    /**
     * 获取原图（ImageMessage 或 WpdyImageMessage），阻塞；通过 listener 报告 0~100 的进度，
     * 成功时写入 FileUtils.getDrawableFileName(msgId)。线程被中断时返回false（保留中断标志）。
     */
    public boolean sendImageGetMessage(String toAccountId, AbstractMessage msg, OnProgressListener listener) {
        String imageId;
        if (msg instanceof ImageMessage) {
            imageId = ((ImageMessage) msg).getMsgId();
        } else if (msg instanceof WpdyImageMessage) {
            imageId = ((WpdyImageMessage) msg).getMsgId();
        } else {
            return false;
        }
        // A fresh id keys the Waiter; the image's own msgId only names the file written below.
        String mid = UUIDUtils.createId();
        Waiter waiter = new Waiter(listener);
        AbstractMessage resp = null;
        try {
            // Login gets its own LOGIN_TIMEOUT, but lastActivity began counting when the Waiter
            // was built, so time spent here counts toward the first IMAGE_TIMEOUT.
            Connection c = awaitLogin(System.currentTimeMillis() + LOGIN_TIMEOUT);
            if (c == null) {
                return false;
            }
            // Registered before writing so a fast reply is not dropped by onFrame as having no
            // waiter.
            waiters.put(mid, waiter);
            if (!write(c, new AbstractMessage[] { msg }, mid, toAccountId)) {
                return false;
            }
            // Polls every 200 ms so an interrupt or a stall is noticed; each received part resets
            // lastActivity, so parts arriving every 10 s keep it going, while 30 s with no part
            // returns false.
            while (resp == null) {
                resp = waiter.await(200);
                if (resp == null
                        && (Thread.currentThread().isInterrupted()
                                || System.currentTimeMillis() - waiter.lastActivity > IMAGE_TIMEOUT)) {
                    return false;
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        } finally {
            // After removal any late reply finds no waiter, and onFrame drops it.
            waiters.remove(mid);
        }
        if (!(resp instanceof ImageRespMessage)) {
            return false;
        }
        ImageRespMessage imageResp = (ImageRespMessage) resp;
        // A failed or empty reply writes no file.
        if (imageResp.getType() != ImageRespMessage.TYPE_SUCCESS || imageResp.getContent() == null) {
            return false;
        }
        try {
            org.apache.commons.io.FileUtils.writeByteArrayToFile(new File(FileUtils.getDrawableFileName(imageId)),
                    imageResp.getContent());
        } catch (IOException e) {
            Log.e(TAG, "保存图片失败", e);
            return false;
        }
        if (listener != null) {
            // Part progress stays below 100, because the last part completes the message instead
            // of calling progress (3 of 4 parts gives 75); 100 is reported only after the file is
            // saved.
            listener.onProgressChanged(100);
        }
        return true;
    }

    // ---------------------------------------------------------------------------------------

    private AbstractMessage sendAndWait(String toAccountId, String msgId, long timeOutMillis, AbstractMessage[] msgs)
            throws TimeoutException {
        String mid = msgId == null ? UUIDUtils.createId() : msgId;
        // One deadline covers both the login wait and the reply wait: with timeOutMillis 10000 and
        // login taking 3000 ms, about 7000 ms remain for the reply.
        long deadline = System.currentTimeMillis() + timeOutMillis;
        Waiter waiter = new Waiter(null);
        try {
            Connection c = awaitLogin(deadline);
            if (c == null) {
                // Not being connected and a failed write are also reported as TimeoutException, so
                // callers handle every failure the same way.
                throw new TimeoutException("未连接到服务器");
            }
            waiters.put(mid, waiter);
            if (!write(c, msgs, mid, toAccountId)) {
                throw new TimeoutException("发送失败");
            }
            // If the deadline has already passed, await does not block and returns whatever
            // response already arrived, else null.
            AbstractMessage resp = waiter.await(deadline - System.currentTimeMillis());
            if (resp == null) {
                throw new TimeoutException("等待响应超时");
            }
            return resp;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new TimeoutException("等待被中断");
        } finally {
            waiters.remove(mid);
        }
    }

    /** 等到登录成功，返回当前连接；到期仍未登录返回null（已关闭时也等到期，重试的调用者不会空转） */
    private synchronized Connection awaitLogin(long deadline) throws InterruptedException {
        // Loops because notifyAll is also sent for close, network changes, logins and kick-outs;
        // closed is not checked, so after close callers wait until their deadline.
        while (!logined || current == null) {
            long left = deadline - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            wait(left);
        }
        return current;
    }

    private boolean write(Connection c, AbstractMessage[] msgs, String mid, String toAccountId) {
        byte[][] frames = new byte[msgs.length][];
        // Every part is encoded before anything is written, so one failed encoding sends none of
        // the parts.
        for (int i = 0; i < msgs.length; i++) {
            frames[i] = MessageFrame.encode(msgs[i], mid, toAccountId);
            if (frames[i] == null) {
                Log.w(TAG, "报文编码失败: " + msgs[i].getClass().getSimpleName());
                return false;
            }
        }
        try {
            c.write(frames);
            return true;
        } catch (IOException e) {
            Log.w(TAG, "发送失败: " + e);
            // Closing the socket ends the reader with an IOException, and onConnectionClosed then
            // starts an immediate reconnect if this is still the current connection and the client
            // is not closed.
            c.close();
            return false;
        }
    }

    /** 连接并登录，调用者持有 connectLock */
    private boolean connectAndLogin() {
        String h;
        int p;
        String a;
        String t;
        boolean f;
        // Copies the settings under this and then does network I/O without holding it, so senders
        // and the reader thread are not blocked during connect and login.
        synchronized (this) {
            if (closed || host == null) {
                return false;
            }
            // init and the reconnect thread can both get here; whichever comes second sees logined
            // and reports success without opening a new socket.
            if (logined) {
                return true;
            }
            h = host;
            p = port;
            a = accountId;
            t = token;
            f = flag;
        }
        Connection conn;
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(h, p), CONNECT_TIMEOUT);
            socket.setTcpNoDelay(true);
            conn = new Connection(socket);
        } catch (IOException e) {
            Log.w(TAG, "连接服务器失败 " + h + ":" + p + ": " + e);
            try {
                socket.close();
            } catch (IOException e1) {
            }
            return false;
        }
        synchronized (this) {
            // close may have run during connect; the new socket is then dropped instead of
            // installed.
            if (closed) {
                conn.close();
                return false;
            }
            // Installed before login so the reader's onFrame can match it, but senders still see
            // no connection until logined is true.
            current = conn;
        }
        Thread reader = new Thread(conn, "MsgClient-reader");
        reader.setDaemon(true);
        // The reader starts before the login is sent; only it reads the socket, so the login reply
        // reaches the Waiter through onFrame.
        reader.start();

        String mid = UUIDUtils.createId();
        Waiter waiter = new Waiter(null);
        waiters.put(mid, waiter);
        AbstractMessage resp = null;
        try {
            conn.write(new byte[][] { MessageFrame.encode(new LoginMessage(a, t, f), mid, null) });
            resp = waiter.await(LOGIN_TIMEOUT);
        } catch (IOException e) {
            Log.w(TAG, "登录失败: " + e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            waiters.remove(mid);
        }
        synchronized (this) {
            // The reply counts only if this connection is still current and not closed; if init or
            // close replaced it during the wait, the login is treated as failed.
            if (resp instanceof LoginRespMessage && ((LoginRespMessage) resp).getType() == LoginRespMessage.TYPE_SUCCESS
                    && current == conn && !closed) {
                logined = true;
                notifyAll();
                return true;
            }
            // Only an explicit non-success reply sets loginRefused; a timeout (null reply) leaves
            // it clear so reconnecting goes on.
            if (resp instanceof LoginRespMessage) {
                Log.w(TAG, "服务器拒绝登录: " + ((LoginRespMessage) resp).getType() + " "
                        + ((LoginRespMessage) resp).getMessage());
                loginRefused = true;
            }
            if (current == conn) {
                current = null;
            }
        }
        // current no longer points at conn here, so this reader's onConnectionClosed returns early
        // and the caller decides whether to retry.
        conn.close();
        return false;
    }

    private void runPendingCallBack() {
        InitCallBack cb;
        synchronized (this) {
            // Taking and clearing the callback in one step makes it run at most once even if init
            // and the reconnect thread both finish; it is dropped if the login was lost meanwhile.
            cb = logined ? pendingCallBack : null;
            pendingCallBack = null;
        }
        if (cb != null) {
            try {
                cb.afterInit();
            } catch (RuntimeException e) {
                Log.e(TAG, "", e);
            }
        }
    }

    /** 后台重连，直到登录成功、被拒绝或 close；immediately 为false时先等待一个间隔 */
    private void startReconnect(final boolean immediately) {
        synchronized (this) {
            // After a refusal no thread starts; only a new init can log in again.
            if (reconnecting || closed || loginRefused || host == null) {
                return;
            }
            reconnecting = true;
        }
        Thread t = new Thread("MsgClient-reconnect") {
            @Override
            public void run() {
                boolean wait = !immediately;
                try {
                    while (true) {
                        synchronized (MsgClient.this) {
                            if (closed || logined || loginRefused) {
                                reconnecting = false;
                                return;
                            }
                            // wait releases the monitor; notifyAll from close,
                            // notifyNetworkEnabled, onKickedOut or a login wakes it before
                            // RECONNECT_DELAY ends.
                            if (wait) {
                                MsgClient.this.wait(RECONNECT_DELAY);
                                if (closed || logined) {
                                    reconnecting = false;
                                    return;
                                }
                            }
                        }
                        // Every later round waits, so failed tries are spaced RECONNECT_DELAY
                        // apart.
                        wait = true;
                        boolean ok;
                        synchronized (connectLock) {
                            ok = connectAndLogin();
                        }
                        // After a success the loop runs again and exits at the check above because
                        // logined is now true.
                        if (ok) {
                            runPendingCallBack();
                        }
                    }
                } catch (InterruptedException e) {
                    // Interruption ends the thread; clearing the flag lets a later startReconnect
                    // start a new one.
                    synchronized (MsgClient.this) {
                        reconnecting = false;
                    }
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    private void onConnectionClosed(Connection conn) {
        boolean reconnect;
        synchronized (this) {
            // Ignores connections already replaced or dropped by init, close, a failed login or a
            // kick-out.
            if (current != conn) {
                return;
            }
            current = null;
            logined = false;
            reconnect = !closed;
        }
        conn.close();
        if (reconnect) {
            // Unexpected drop: reconnect at once rather than after a delay.
            startReconnect(true);
        }
    }

    /** 被踢下线：关闭连接，不再重连，通知界面 */
    private void onKickedOut(Connection conn) {
        synchronized (this) {
            if (current != conn) {
                return;
            }
            current = null;
            logined = false;
            // closed stops the reconnect thread and any later reconnect; only init logs in again.
            closed = true;
            pendingCallBack = null;
            notifyAll();
        }
        conn.close();
        final Context c = context;
        // Sent through dealExecutor so the broadcast follows every push queued before the
        // kick-out.
        dealExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (c != null) {
                    c.sendBroadcast(new Intent(ACTION_KICKED_OUT));
                }
            }
        });
    }

    /** 读线程收到一帧 */
    private void onFrame(Connection conn, MessageFrame frame) {
        // Looked up before assembly so partial frames can report progress to the waiting caller.
        Waiter waiter = frame.getMessageId() == null ? null : waiters.get(frame.getMessageId());
        MessageFrame whole = conn.assembler.add(frame);
        if (whole == null) {
            if (waiter != null) {
                // For example 3 of 8 parts gives progress 37 through integer division.
                waiter.progress(conn.assembler.received(frame), frame.getPartCount());
            }
            return;
        }
        AbstractMessage msg;
        try {
            msg = MessageRegistry.decode(whole);
        } catch (RuntimeException e) {
            // A bad frame is logged and dropped and the reader keeps going; any Waiter for it runs
            // into its timeout.
            Log.e(TAG, "报文解码失败: 0x" + Integer.toHexString(whole.getCommand()), e);
            return;
        }
        if (msg == null) {
            Log.w(TAG, "未知命令: 0x" + Integer.toHexString(whole.getCommand()));
            return;
        }
        if (whole.isResponse()) {
            if (msg instanceof LoginRespMessage && ((LoginRespMessage) msg).getType() == LoginRespMessage.TYPE_SUCCESS) {
                // 在读线程中标记已登录，之后的推送（离线消息）的确认才能发出
                synchronized (this) {
                    if (current == conn && !closed) {
                        logined = true;
                        notifyAll();
                    }
                }
            }
            // 没有等待者的响应（如不等待的请求的回复）丢弃
            if (waiter != null) {
                // For the login reply this wakes connectAndLogin, which checks the reply again and
                // sets logined to the same true value.
                waiter.complete(msg);
            }
            return;
        }
        // Checked only for pushes; a kick-out never reaches dispatch.
        if (msg instanceof KickOutMessage) {
            onKickedOut(conn);
            return;
        }
        dispatch(msg, whole.getMessageId());
    }

    private static Class<? extends BasicAction> getDealClass(AbstractMessage msg) {
        if (msg instanceof PushMessage) {
            // PushMessage is chosen by its type, not its command; an unknown type returns null and
            // the push is logged and dropped.
            switch (((PushMessage) msg).getType()) {
                case PushMessage.TYPE_INFO_NEWS:
                    return PushMessage4InfoNewsDeal.class;
                case PushMessage.TYPE_NEW_FRIEND:
                    return PushMessage4NewFriendDeal.class;
                default:
                    return null;
            }
        }
        return DEALS.get(msg.getCommand());
    }

    /** 推送交给新的 Deal 实例，在处理线程中执行 */
    private void dispatch(final AbstractMessage msg, String messageId) {
        final Class<? extends BasicAction> dealClass = getDealClass(msg);
        if (dealClass == null) {
            Log.w(TAG, "没有处理类: " + msg.getClass().getSimpleName());
            return;
        }
        // context and loginedUser are captured on the reader thread when the push arrives, not
        // when the handler runs.
        final ActionContext actionContext = new ActionContext(messageId);
        actionContext.setParameter("context", context);
        actionContext.setParameter("loginedUser", loginedUser);
        // One thread, so handlers run one at a time in arrival order and a slow handler delays
        // every later push.
        dealExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each handler class needs a no-argument constructor; a new instance per push
                    // means handlers share no instance state.
                    BasicAction deal = dealClass.getDeclaredConstructor().newInstance();
                    deal.dealMessage(msg, actionContext);
                } catch (Throwable e) {
                    // Failures, Errors included, are logged and the next queued push is still
                    // handled.
                    Log.e(TAG, "处理推送失败: " + dealClass.getSimpleName(), e);
                }
            }
        });
    }

    /** 一个连接：写入同步，读线程解析帧 */
    private class Connection implements Runnable {

        private final Socket socket;
        private final DataInputStream in;
        private final DataOutputStream out;
        /**
         * One per connection, so parts left over from a dropped connection never join parts from a
         * new one.
         */
        private final MessageFrame.Assembler assembler = new MessageFrame.Assembler();

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            this.in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            this.out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        }

        /** 同一报文的各段连续写出 */
        synchronized void write(byte[][] frames) throws IOException {
            // synchronized keeps the parts of one message together when several threads send at
            // once; the stream is flushed once after the last part.
            for (byte[] frame : frames) {
                out.write(frame);
            }
            out.flush();
        }

        void close() {
            try {
                // Also unblocks the reader's read, which then ends the run loop.
                socket.close();
            } catch (IOException e) {
            }
        }

        @Override
        public void run() {
            try {
                // Only an exception leaves this loop; finally reports the closure even for an
                // unchecked exception.
                while (true) {
                    onFrame(this, MessageFrame.read(in));
                }
            } catch (IOException e) {
                // 连接断开
            } finally {
                onConnectionClosed(this);
            }
        }
    }

    /** 等待一个响应 */
    private static class Waiter {

        private final OnProgressListener listener;
        /**
         * One-shot: the first complete releases await, and a later complete only overwrites
         * response.
         */
        private final CountDownLatch latch = new CountDownLatch(1);
        private volatile AbstractMessage response;
        /**
         * volatile since the reader thread writes it and the image-fetch thread reads it.
         */
        private volatile long lastActivity = System.currentTimeMillis();

        Waiter(OnProgressListener listener) {
            this.listener = listener;
        }

        void progress(int received, int count) {
            lastActivity = System.currentTimeMillis();
            if (listener != null && count > 0) {
                // count > 0 guards the division; 5 of 20 parts gives 25.
                listener.onProgressChanged(received * 100 / count);
            }
        }

        void complete(AbstractMessage msg) {
            response = msg;
            latch.countDown();
        }

        AbstractMessage await(long millis) throws InterruptedException {
            // A non-positive wait returns the current response at once, null if none has arrived.
            if (millis > 0) {
                latch.await(millis, TimeUnit.MILLISECONDS);
            }
            return response;
        }
    }
}
