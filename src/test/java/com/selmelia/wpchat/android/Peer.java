/*
 * Acts as a second chat client for tests: it opens a socket to the chat server when built, starts
 * a daemon reader and logs in before the constructor returns. The reader reassembles frames, puts
 * replies in a map keyed by message id, and answers each push with its ack before queueing it.
 * Tests call request, type or say, which block until the reply with the same id arrives or ten
 * seconds pass, and next to take queued pushes while the app keeps running. Writes from the reader
 * and the test thread both go through one synchronized send.
 */
package com.selmelia.wpchat.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.wpchat.android.util.SecurityUtils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Predicate;

import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.FromClientMsgMessage;
import net.quatenex.weixinserver.message.LoginMessage;
import net.quatenex.weixinserver.message.ToClientMsgMessage;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.common.AbstractTypeMessage;
import net.quatenex.weixinserver.message.common.MessageFrame;
import net.quatenex.weixinserver.message.common.MessageRegistry;
import net.quatenex.weixinserver.message.resp.LoginRespMessage;
import net.quatenex.weixinserver.message.resp.ToClientMsgRespMessage;

/** Another account logged in to the chat server over its own socket (the app's protocol classes); it acks every push and keeps the pushes. */
final class Peer implements AutoCloseable {
    final String accountId;
    final String name;
    /**
     * Field initializers run before the constructor body, so the socket is connected before the
     * reader starts and before login.
     */
    private final Socket socket = new Socket("127.0.0.1", AppTestBase.standIn.chat.getPort());
    private final OutputStream out = socket.getOutputStream();
    private final LinkedBlockingQueue<AbstractMessage> pushes = new LinkedBlockingQueue<AbstractMessage>();
    private final Map<String, AbstractMessage> replies = new HashMap<String, AbstractMessage>();

    Peer(standin.Account a) throws IOException {
        this(a.accountId);
    }

    Peer(String accountId) throws IOException {
        this.accountId = accountId;
        synchronized (AppTestBase.standIn.store) {
            // Reads the account's real name under the store's monitor.
            name = AppTestBase.standIn.store.account(accountId).realname;
        }
        Thread reader = new Thread(this::read, "peer");
        // Daemon, so a reader blocked on the socket does not keep the JVM alive.
        reader.setDaemon(true);
        reader.start();
        // The password is the MD5 of the account id; login must succeed or the constructor fails
        // the test.
        LoginRespMessage r = (LoginRespMessage) request(new LoginMessage(accountId, SecurityUtils.encodeByMD5(accountId), false));
        assertEquals(LoginRespMessage.TYPE_SUCCESS, r.getType());
    }

    private void read() {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            MessageFrame.Assembler parts = new MessageFrame.Assembler();
            while (true) {
                // When the assembler yields null no message is decoded and the loop reads the next
                // part.
                MessageFrame f = parts.add(MessageFrame.read(in));
                AbstractMessage m = f == null ? null : MessageRegistry.decode(f);
                if (m != null && f.isResponse()) {
                    synchronized (replies) {
                        // notifyAll wakes request, which waits on this map for its id.
                        replies.put(f.getMessageId(), m);
                        replies.notifyAll();
                    }
                } else if (m != null) {
                    // The ack is sent under the push's own message id.
                    AbstractMessage ack = ack(m, f.getCommand());
                    try {
                        if (ack != null) {
                            send(ack, f.getMessageId());
                        }
                    } catch (RuntimeException e) {
                        // an ack class with no empty form: the push stays queued on the server
                    }
                    // Queued whether or not an ack went out.
                    pushes.add(m);
                }
            }
        } catch (IOException e) {
            // closed
        }
    }

    /** The push's ack (its response class), or null where it has none. */
    private static AbstractMessage ack(AbstractMessage m, int command) {
        // A chat message's ack must name its to-type and message id, so it is built directly.
        if (m instanceof ToClientMsgMessage) {
            return new ToClientMsgRespMessage(((ToClientMsgMessage) m).getToType(), ((ToClientMsgMessage) m).getMsgId());
        }
        // Other acks use the response class registered under the command with its top bit set,
        // built with its no-arg constructor; a missing class or constructor gives null.
        Class<? extends AbstractMessage> cls = MessageRegistry.getMessageClass(command | 0x80000000);
        try {
            return cls == null ? null : cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private synchronized void send(AbstractMessage m, String messageId) throws IOException {
        // Synchronized so an ack from the reader and a request from the test never interleave
        // their bytes.
        out.write(MessageFrame.encode(m, messageId, null));
        out.flush();
    }

    /** Sends the request and returns its reply. */
    AbstractMessage request(AbstractMessage m) throws IOException {
        String id = UUIDUtils.createId();
        send(m, id);
        // Ten seconds counted from sending.
        long end = System.currentTimeMillis() + 10000;
        synchronized (replies) {
            // Checked in a loop under the same lock as the put, so a reply that lands before wait
            // is still seen.
            while (!replies.containsKey(id)) {
                long left = end - System.currentTimeMillis();
                // Fails the test once the deadline passes.
                assertTrue("no reply to " + m.getClass().getSimpleName(), left > 0);
                try {
                    replies.wait(left);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            // Removed so the map holds only unclaimed replies.
            return replies.remove(id);
        }
    }

    /** Sends the request and returns the type of its reply. */
    int type(AbstractMessage m) throws IOException {
        // Only for requests whose reply is a typed message.
        return ((AbstractTypeMessage) request(m)).getType();
    }

    void say(ToType toType, String toId, String text) throws IOException {
        // The text goes as UTF-8 bytes; the reply is awaited but dropped.
        request(new FromClientMsgMessage(toType, toId, MsgType.TEXT, text.getBytes(StandardCharsets.UTF_8), "", 0));
    }

    ToClientMsgMessage next(Predicate<ToClientMsgMessage> cond) {
        return next(ToClientMsgMessage.class, cond);
    }

    <T extends AbstractMessage> T next(Class<T> cls) {
        return next(cls, m -> true);
    }

    /** The next push of that class meeting the condition (others are dropped), running the app meanwhile. */
    <T extends AbstractMessage> T next(Class<T> cls, Predicate<T> cond) {
        // A holder array because the lambda cannot assign a local.
        Object[] found = new Object[1];
        AppTestBase.waitFor(cls.getSimpleName(), () -> {
            // Polled pushes that do not match are dropped, not put back; polling stops at the
            // first match.
            for (AbstractMessage m; found[0] == null && (m = pushes.poll()) != null;) {
                if (cls.isInstance(m) && cond.test(cls.cast(m))) {
                    found[0] = m;
                }
            }
            return found[0] != null;
        });
        return cls.cast(found[0]);
    }

    @Override
    public void close() throws IOException {
        // Closing makes the reader's blocking read throw, which ends its thread.
        socket.close();
    }
}
