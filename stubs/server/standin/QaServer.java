// Stand-in servers for wpchat (not the product's servers): the Q&A (答疑) lifecycle of the chat server.
// Questions, sessions, session messages and rewards; the wpdy2 requests of the socket, the Q&A relay, the timers
// (question expiry, session time) and the Q&A paths of the web API, all computed from this state and the Store.
package standin;

import com.selmelia.base.wpcf.util.DateUtils;
import com.selmelia.base.wpcf.util.UUIDUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.resp.ImageRespMessage;
import net.quatenex.weixinserver.message.wpdy.WpdyFromClientMsgMessage;
import net.quatenex.weixinserver.message.wpdy.WpdyImageMessage;
import net.quatenex.weixinserver.message.wpdy.WpdyToClientMsgMessage;
import net.quatenex.weixinserver.message.wpdy.resp.WpdyFromClientMsgRespMessage;
import net.quatenex.weixinserver.message.wpdy.resp.WpdyImageRespMessage;
import net.quatenex.weixinserver.message.wpdy2.FromStudentAskMessage;
import net.quatenex.weixinserver.message.wpdy2.FromStudentCancelQuestionMessage;
import net.quatenex.weixinserver.message.wpdy2.FromStudentEndSessionMessage;
import net.quatenex.weixinserver.message.wpdy2.FromStudentMarkSessionMessage;
import net.quatenex.weixinserver.message.wpdy2.FromStudentReQuestionMessage;
import net.quatenex.weixinserver.message.wpdy2.FromStudentRefreshQuestionMessage;
import net.quatenex.weixinserver.message.wpdy2.FromTeacherDealQuestionMessage;
import net.quatenex.weixinserver.message.wpdy2.FromTeacherGetQuestionMessage;
import net.quatenex.weixinserver.message.wpdy2.FromTeacherGiveUpQuestionMessage;
import net.quatenex.weixinserver.message.wpdy2.FromTeacherIgnoreQuestionMessage;
import net.quatenex.weixinserver.message.wpdy2.ToClientCreateSessionMessage;
import net.quatenex.weixinserver.message.wpdy2.ToClientForceEndSessionMessage;
import net.quatenex.weixinserver.message.wpdy2.ToStudentQuestionGaveUpMessage;
import net.quatenex.weixinserver.message.wpdy2.ToStudentQuestionIgnoredMessage;
import net.quatenex.weixinserver.message.wpdy2.ToTeacherQuestionFromStudentMessage;
import net.quatenex.weixinserver.message.wpdy2.ToTeacherSessionEndedMessage;
import net.quatenex.weixinserver.message.wpdy2.ToTeacherSessionMarkedMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.FromStudentAskRespMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.FromStudentCancelQuestionRespMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.FromStudentEndSessionRespMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.FromStudentMarkSessionRespMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.FromStudentReQuestionRespMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.FromStudentRefreshQuestionRespMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.FromTeacherDealQuestionRespMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.FromTeacherGetQuestionRespMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.FromTeacherGiveUpQuestionRespMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.FromTeacherIgnoreQuestionRespMessage;

import static standin.WebJson.json;
import static standin.WebJson.obj;

/**
 * Q&A state and handlers. Question type 1 = open to everyone (reward in score), 3 = to an agency's teachers (one
 * question of an ordered fee service), 4 = to a teacher (reward in balance, fen; with no toAccountId it goes to
 * every teacher). Question states: 0 waiting, 10 cancelled, 11 taken, 12 expired/ignored. Session states (isEnd):
 * 0 open, 1 ended by the asker, 2 force-ended (session time over), 3 the answerer gave up, 4 rated, 20 re-asked.
 * <p>
 * Settings (seed.properties or system property wpchat.server.&lt;key&gt;, read when used; 0/empty = default):
 * qa.questionExpireSeconds (86400), qa.sessionSeconds (3600), qa.maxSessions (3 open sessions per answerer),
 * qa.pageSize (10 questions per GetQuestion page).
 */
public final class QaServer {

    public static final String ZERO_ID = "00000000000000000000000000000000";

    public static final class Question {
        public String id, fromAccountId, toAccountId = "", toAgencyId = "", content = "", typeId = "", accountCode = "",
                picUrl = "", orderId;
        public int type, state, picCount;
        public long score, amount; // the reward: score for type 1, amount (fen) for type 4
        public long creationTime, expiredTime; // ms, whole seconds
        public final Set<String> ignoredBy = new HashSet<String>();
    }

    public static final class QaSession {
        public String id, questionId, fromAccountId, toAccountId, content; // from = asker, to = answerer
        public int isEnd, starLevel;
        public long startTime, deadline;
    }

    public static final class SessionMessage {
        public String id, sessionId, fromAccountId, toAccountId, content; // content: text, or the URL of the media
        public int msgType, voiceLength;
        public long creationTime;
    }

    private final Store store;
    private final ChatServer chat;
    private final ScheduledExecutorService timers = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "qa-timers");
        t.setDaemon(true);
        return t;
    });

    // guarded by this
    private final Map<String, Question> questions = new LinkedHashMap<String, Question>();
    private final Map<String, QaSession> sessions = new LinkedHashMap<String, QaSession>();
    private final List<SessionMessage> messages = new ArrayList<SessionMessage>();

    public QaServer(Store store, ChatServer chat) {
        this.store = store;
        this.chat = chat;
        register();
    }

    // ---- state for the web server and tests ----

    public synchronized Question question(String id) {
        return id == null ? null : questions.get(id);
    }

    public synchronized QaSession session(String id) {
        return id == null ? null : sessions.get(id);
    }

    /** The latest session of a question, or null. */
    public synchronized QaSession sessionOfQuestion(String questionId) {
        QaSession last = null;
        for (QaSession s : sessions.values()) {
            if (s.questionId.equals(questionId)) {
                last = s;
            }
        }
        return last;
    }

    public synchronized List<SessionMessage> messages(String sessionId) {
        List<SessionMessage> list = new ArrayList<SessionMessage>();
        for (SessionMessage m : messages) {
            if (m.sessionId.equals(sessionId)) {
                list.add(m);
            }
        }
        return list;
    }

    // ---- settings ----

    private int setting(String key, int dflt) {
        int v = store.intSetting(key);
        return v > 0 ? v : dflt;
    }

    private static long nowSeconds() {
        return System.currentTimeMillis() / 1000 * 1000;
    }

    static String time(long ms) {
        return DateUtils.date2StringBySecond(new Date(ms));
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    // ---- rewards ----

    private Store.Order order(Account a, String agencyId) {
        for (Store.Order o : a.orderAgencys) {
            if (o.agencyId.equals(agencyId) && o.restQaNum > 0) {
                return o;
            }
        }
        return null;
    }

    /** Takes the reward from the asker; false when the score, balance or ordered questions do not cover it. */
    private boolean charge(Question q) {
        synchronized (store) {
            Account a = store.account(q.fromAccountId);
            if (a == null) {
                return false;
            }
            switch (q.type) {
                case 1:
                    if (a.score < q.score) {
                        return false;
                    }
                    if (q.score > 0) {
                        store.addScore(a.accountId, 3, -q.score, q.id, null, "提问悬赏积分");
                    }
                    return true;
                case 4:
                    if (a.balance < q.amount) {
                        return false;
                    }
                    if (q.amount > 0) {
                        store.addMoney(a.accountId, 3, -q.amount, q.id, null, "提问悬赏朋币");
                    }
                    return true;
                default:
                    Store.Order o = order(a, q.toAgencyId);
                    if (o == null) {
                        return false;
                    }
                    o.restQaNum--;
                    q.orderId = o.id;
                    return true;
            }
        }
    }

    /** Gives the reward back to the asker (ledger type of the enums); returns the score or fen given back. */
    private long refund(Question q, int ledgerType, String sessionId, String content) {
        synchronized (store) {
            Account a = store.account(q.fromAccountId);
            if (q.type == 1 && q.score > 0) {
                store.addScore(q.fromAccountId, ledgerType, q.score, q.id, sessionId, content);
                return q.score;
            }
            if (q.type == 4 && q.amount > 0) {
                store.addMoney(q.fromAccountId, ledgerType, q.amount, q.id, sessionId, content);
                return q.amount;
            }
            if (q.type == 3 && a != null) {
                for (Store.Order o : a.orderAgencys) {
                    if (o.id.equals(q.orderId)) {
                        o.restQaNum++;
                    }
                }
            }
            return 0;
        }
    }

    // ---- who gets a question ----

    private List<String> agencyTeachers(String agencyId) {
        List<String> list = new ArrayList<String>();
        synchronized (store) {
            Store.Agency ag = store.agencies.get(nz(agencyId));
            if (ag != null) {
                for (String id : ag.teachers.split(",")) {
                    if (!id.trim().isEmpty()) {
                        list.add(id.trim());
                    }
                }
            }
        }
        return list;
    }

    /** The answerers a question is sent to, or null when it is open to everyone (type 1). */
    private List<String> recipients(Question q) {
        List<String> list;
        if (!empty(q.toAccountId)) {
            list = new ArrayList<String>(Collections.singletonList(q.toAccountId));
        } else if (q.type == 3) {
            list = agencyTeachers(q.toAgencyId);
        } else if (q.type == 4) {
            list = new ArrayList<String>();
            for (Account a : store.accounts()) {
                synchronized (store) {
                    if (a.ownertype == 2) {
                        list.add(a.accountId);
                    }
                }
            }
        } else {
            return null;
        }
        list.remove(q.fromAccountId);
        return list;
    }

    private boolean mayAnswer(Question q, String accountId) {
        List<String> to = recipients(q);
        return !accountId.equals(q.fromAccountId) && (to == null || to.contains(accountId));
    }

    private void sendToAnswerers(Question q) {
        List<String> to = recipients(q);
        if (to == null) {
            return;
        }
        String text = json(questionJson(q, true));
        for (String id : to) {
            chat.push(id, new ToTeacherQuestionFromStudentMessage(1, text));
        }
    }

    private String realname(String accountId) {
        synchronized (store) {
            Account a = store.account(accountId);
            return a == null ? "" : nz(a.realname);
        }
    }

    private Map<String, Object> questionJson(Question q, boolean withName) {
        Map<String, Object> m = obj("id", q.id, "fromAccountId", q.fromAccountId, "toAccountId", nz(q.toAccountId),
                "content", q.content, "picUrl", q.picUrl, "creationTime", time(q.creationTime),
                "expiredTime", time(q.expiredTime), "typeId", q.typeId, "state", q.state, "picCount", q.picCount,
                "amount", q.amount, "score", q.score, "accountCode", q.accountCode, "type", q.type,
                "toAgencyId", nz(q.toAgencyId));
        if (withName) {
            m.put("fromAccountName", realname(q.fromAccountId));
        }
        return m;
    }

    private static Map<String, Object> sessionPushJson(QaSession s) {
        return obj("id", s.id, "fromAccountId", s.fromAccountId, "toAccountId", s.toAccountId, "content", s.content,
                "isEnd", s.isEnd, "questionId", s.questionId);
    }

    // ---- timers ----

    private void scheduleExpiry(final Question q) {
        timers.schedule(() -> expire(q), Math.max(0, q.expiredTime - System.currentTimeMillis()) + 50, TimeUnit.MILLISECONDS);
    }

    /** A waiting question past its time: ignored (12), the reward back, ToStudentQuestionIgnoredMessage to the asker. */
    private void expire(Question q) {
        long refund;
        synchronized (this) {
            if (q.state != 0 || System.currentTimeMillis() < q.expiredTime) {
                return; // taken, cancelled or sent again meanwhile
            }
            q.state = 12;
            refund = refund(q, 13, null, "问题无人解答返还");
        }
        chat.push(q.fromAccountId, new ToStudentQuestionIgnoredMessage(q.id, refund));
    }

    private void scheduleForceEnd(final QaSession s) {
        timers.schedule(() -> forceEnd(s), Math.max(0, s.deadline - System.currentTimeMillis()) + 50, TimeUnit.MILLISECONDS);
    }

    /** An open session past the session time: force-ended (2), pushed to the answerer (role 1) and the asker (role 2). */
    private void forceEnd(QaSession s) {
        synchronized (this) {
            if (s.isEnd != 0) {
                return;
            }
            s.isEnd = 2;
        }
        chat.push(s.toAccountId, new ToClientForceEndSessionMessage(s.id, 1));
        chat.push(s.fromAccountId, new ToClientForceEndSessionMessage(s.id, 2));
    }

    // ---- socket handlers ----

    private void register() {
        chat.handle(FromStudentAskMessage.class, (session, r, messageId) -> ask(session.getAccountId(), r));
        chat.handle(FromStudentCancelQuestionMessage.class, (session, r, messageId) -> cancel(session.getAccountId(), r.getQuestionId()));
        chat.handle(FromStudentRefreshQuestionMessage.class, (session, r, messageId) -> refresh(session.getAccountId(), r.getQuestionId()));
        chat.handle(FromStudentReQuestionMessage.class, (session, r, messageId) -> reQuestion(session.getAccountId(), r.getQuestionId()));
        chat.handle(FromStudentEndSessionMessage.class, (session, r, messageId) -> end(session.getAccountId(), r.getSessionId()));
        chat.handle(FromStudentMarkSessionMessage.class,
                (session, r, messageId) -> mark(session.getAccountId(), r.getSessionId(), r.getStarLevel(), r.getToAccountId()));
        chat.handle(FromTeacherGetQuestionMessage.class, (session, r, messageId) -> getQuestions(session.getAccountId(), r));
        chat.handle(FromTeacherDealQuestionMessage.class, (session, r, messageId) -> deal(session.getAccountId(), r.getQuestionId()));
        chat.handle(FromTeacherGiveUpQuestionMessage.class, (session, r, messageId) -> giveUp(session.getAccountId(), r.getSessionId()));
        chat.handle(FromTeacherIgnoreQuestionMessage.class, (session, r, messageId) -> ignore(session.getAccountId(), r.getQuestionId()));
        chat.handle(WpdyFromClientMsgMessage.class, (session, r, messageId) -> relay(session.getAccountId(), r));
        chat.handle(WpdyImageMessage.class, (session, r, messageId) -> {
            byte[] image = store.file(mediaPath(r.getMsgId(), MsgType.IMAGE.getValue()));
            return image == null ? new WpdyImageRespMessage(ImageRespMessage.TYPE_NOT_FOUND, null)
                    : new WpdyImageRespMessage(ImageRespMessage.TYPE_SUCCESS, image);
        });
    }

    private AbstractMessage ask(String me, FromStudentAskMessage r) {
        Question q = new Question();
        q.id = UUIDUtils.createId();
        q.fromAccountId = me;
        q.type = r.getType() == null ? 0 : r.getType();
        q.typeId = nz(r.getTypeId());
        q.content = nz(r.getText());
        q.accountCode = nz(r.getAccountCode());
        q.toAccountId = nz(r.getToAccountId());
        q.toAgencyId = nz(r.getToAgencyId());
        long reward = r.getScore() == null ? 0 : Math.max(0, r.getScore());
        if (q.type == 1) {
            q.score = reward;
        } else if (q.type == 4) {
            q.amount = reward;
        }
        if ((q.type != 1 && q.type != 3 && q.type != 4) || q.typeId.isEmpty()
                || (q.type == 3 && agencyTeachers(q.toAgencyId).isEmpty())
                || (!q.toAccountId.isEmpty() && store.account(q.toAccountId) == null)) {
            return new FromStudentAskRespMessage(2, "提问参数错误");
        }
        List<String> urls = new ArrayList<String>();
        List<byte[]> pics = r.getPics() == null ? new ArrayList<byte[]>() : r.getPics();
        for (int i = 0; i < pics.size(); i++) {
            String path = "/upload/question/" + me + "/" + q.id + (i == 0 ? "" : "_" + i) + ".jpg";
            store.putFile(path, pics.get(i));
            urls.add(store.url(path));
        }
        q.picCount = urls.size();
        q.picUrl = urls.isEmpty() ? "" : urls.get(0);
        q.creationTime = nowSeconds();
        q.expiredTime = q.creationTime + setting("qa.questionExpireSeconds", 86400) * 1000L;
        synchronized (this) {
            if (!charge(q)) {
                return new FromStudentAskRespMessage(3, "余额不足");
            }
            questions.put(q.id, q);
        }
        scheduleExpiry(q);
        sendToAnswerers(q);
        return new FromStudentAskRespMessage(1, json(obj("id", q.id, "pic_url", q.picUrl,
                "creation_time", time(q.creationTime), "expired_time", time(q.expiredTime))));
    }

    private AbstractMessage cancel(String me, String questionId) {
        synchronized (this) {
            Question q = questions.get(questionId);
            if (q == null || !q.fromAccountId.equals(me) || q.state == 10) {
                return new FromStudentCancelQuestionRespMessage(5, "问题已取消");
            }
            if (q.state == 12) {
                return new FromStudentCancelQuestionRespMessage(4, "问题已过期");
            }
            if (q.state == 11) {
                return new FromStudentCancelQuestionRespMessage(6, "问题已被抢答");
            }
            q.state = 10;
            return new FromStudentCancelQuestionRespMessage(1, String.valueOf(refund(q, 4, null, "取消提问返还")));
        }
    }

    private AbstractMessage refresh(String me, String questionId) {
        Question q;
        synchronized (this) {
            q = questions.get(questionId);
            if (q == null || !q.fromAccountId.equals(me) || q.state != 0) {
                return new FromStudentRefreshQuestionRespMessage(2, "刷新问题失败");
            }
            q.creationTime = nowSeconds();
            q.expiredTime = q.creationTime + setting("qa.questionExpireSeconds", 86400) * 1000L;
        }
        scheduleExpiry(q);
        return new FromStudentRefreshQuestionRespMessage(1, json(obj("newCreationTime", time(q.creationTime))));
    }

    private AbstractMessage reQuestion(String me, String questionId) {
        Question q;
        synchronized (this) {
            q = questions.get(questionId);
            QaSession s = sessionOfQuestion(questionId);
            if (q == null || !q.fromAccountId.equals(me) || s == null || s.isEnd != 3) {
                return new FromStudentReQuestionRespMessage(3, "问题不存在");
            }
            if (!charge(q)) {
                return new FromStudentReQuestionRespMessage(4, "余额不足");
            }
            q.toAccountId = "";
            s.isEnd = 20;
            q.state = 0;
            q.creationTime = nowSeconds();
            q.expiredTime = q.creationTime + setting("qa.questionExpireSeconds", 86400) * 1000L;
        }
        scheduleExpiry(q);
        sendToAnswerers(q);
        return new FromStudentReQuestionRespMessage(1, "问题已重新发送");
    }

    private AbstractMessage end(String me, String sessionId) {
        QaSession s;
        long amount;
        synchronized (this) {
            s = sessions.get(sessionId);
            if (s == null || !s.fromAccountId.equals(me)) {
                return new FromStudentEndSessionRespMessage(3, "会话不存在");
            }
            Question q = questions.get(s.questionId);
            if (q == null) {
                return new FromStudentEndSessionRespMessage(4, "问题不存在");
            }
            int[] codes = {0, 7, 5, 6, 8};
            if (s.isEnd != 0) {
                int code = s.isEnd == 20 ? 9 : codes[s.isEnd];
                return new FromStudentEndSessionRespMessage(code, "会话已结束");
            }
            s.isEnd = 1;
            synchronized (store) {
                if (q.type == 1) {
                    amount = q.score;
                    if (amount > 0) {
                        store.addScore(s.toAccountId, 5, amount, q.id, s.id, "回答问题奖励积分");
                    }
                } else if (q.type == 4) {
                    amount = q.amount;
                    if (amount > 0) {
                        store.addMoney(s.toAccountId, 5, amount, q.id, s.id, "回答问题奖励朋币");
                    }
                } else {
                    amount = 0;
                    Store.Agency ag = store.agencies.get(q.toAgencyId);
                    if (ag != null) {
                        ag.answerNum++;
                    }
                }
            }
        }
        chat.push(s.toAccountId, new ToTeacherSessionEndedMessage(s.id, amount));
        return new FromStudentEndSessionRespMessage(1, "答疑已完成");
    }

    private AbstractMessage mark(String me, String sessionId, int starLevel, String toAccountId) {
        QaSession s;
        int avg;
        synchronized (this) {
            s = sessions.get(sessionId);
            if (s == null || !s.fromAccountId.equals(me) || (s.isEnd != 1 && s.isEnd != 2 && s.isEnd != 4)) {
                return new FromStudentMarkSessionRespMessage(5, "会话不存在");
            }
            if (!s.toAccountId.equals(toAccountId) || store.account(toAccountId) == null) {
                return new FromStudentMarkSessionRespMessage(3, "解答者不存在");
            }
            if (s.isEnd == 4) {
                return new FromStudentMarkSessionRespMessage(4, "已评价");
            }
            s.isEnd = 4;
            s.starLevel = Math.max(1, Math.min(5, starLevel));
            int sum = 0;
            int n = 0;
            for (QaSession o : sessions.values()) {
                if (o.toAccountId.equals(s.toAccountId) && o.starLevel > 0) {
                    sum += o.starLevel;
                    n++;
                }
            }
            avg = Math.round((float) sum / n);
            synchronized (store) {
                store.account(s.toAccountId).starlevel = avg;
            }
        }
        chat.push(s.toAccountId, new ToTeacherSessionMarkedMessage(s.id, s.starLevel, avg));
        return new FromStudentMarkSessionRespMessage(1, "评价成功");
    }

    /** Open questions (type 1, waiting) of the subject, or of every subject of a grade, or all (ZERO_ID). */
    private boolean ofType(Question q, String typeId) {
        if (empty(typeId) || ZERO_ID.equals(typeId) || typeId.equals(q.typeId)) {
            return true;
        }
        String grade = levelCode(typeId);
        String code = levelCode(q.typeId);
        return grade != null && code != null && grade.endsWith("000000")
                && code.startsWith(grade.substring(0, grade.length() - 6));
    }

    /** The levelCode of a question type (grade GGGGGG000000, subject GGGGGGSSSSSS), or null. */
    private String levelCode(String typeId) {
        synchronized (store) {
            for (Store.QuestionType t : store.questionTypes) {
                if (t.id.equals(typeId)) {
                    return t.levelCode;
                }
            }
        }
        return null;
    }

    private AbstractMessage getQuestions(String me, FromTeacherGetQuestionMessage r) {
        int page = setting("qa.pageSize", 10);
        long anchor = r.getGetTime() == null ? 0 : r.getGetTime().getTime() / 1000 * 1000;
        int getType = r.getGetTime() == null ? 1 : r.getGetType();
        List<Object> found = new ArrayList<Object>();
        List<Object> states = new ArrayList<Object>();
        synchronized (this) {
            List<Question> open = new ArrayList<Question>();
            long now = System.currentTimeMillis();
            for (Question q : questions.values()) {
                if (q.type == 1 && q.state == 0 && q.expiredTime > now && !q.ignoredBy.contains(me) && ofType(q, r.getTypeId())
                        && (getType == 1 || (getType == 2 && q.creationTime > anchor) || (getType == 3 && q.creationTime < anchor))) {
                    open.add(q);
                }
            }
            Collections.sort(open, (a, b) -> Long.compare(b.creationTime, a.creationTime)); // newest first
            if (getType == 2) {
                open = open.subList(Math.max(0, open.size() - page), open.size()); // the page next to the anchor
            }
            for (Question q : open.subList(0, Math.min(page, open.size()))) {
                found.add(questionJson(q, true));
            }
            if (!empty(r.getQuestionIds())) {
                for (String id : r.getQuestionIds().split(",")) {
                    Question q = questions.get(id.trim());
                    if (q != null) {
                        states.add(obj("id", q.id, "state", q.ignoredBy.contains(me) && q.state == 0 ? 12 : q.state));
                    }
                }
            }
        }
        if (found.isEmpty() && states.isEmpty()) {
            return new FromTeacherGetQuestionRespMessage(1, "没有新问题");
        }
        return new FromTeacherGetQuestionRespMessage(3, json(obj("newQuestionArray", found, "id2StateArray", states)));
    }

    private AbstractMessage deal(String me, String questionId) {
        QaSession s;
        synchronized (this) {
            Question q = questions.get(questionId);
            if (q == null) {
                return new FromTeacherDealQuestionRespMessage(8, "问题不存在");
            }
            if (q.state == 10) {
                return new FromTeacherDealQuestionRespMessage(7, "问题已取消");
            }
            if (q.state == 11) {
                QaSession mine = sessionOfQuestion(q.id);
                if (mine != null && mine.toAccountId.equals(me)) {
                    return new FromTeacherDealQuestionRespMessage(6, json(sessionPushJson(mine)));
                }
                return new FromTeacherDealQuestionRespMessage(9, "问题已被他人抢答");
            }
            if (!mayAnswer(q, me)) { // after the state checks: a taken question's toAccountId is its answerer
                return new FromTeacherDealQuestionRespMessage(8, "问题不存在");
            }
            if (q.state == 12 || q.ignoredBy.contains(me) || q.expiredTime <= System.currentTimeMillis()) {
                return new FromTeacherDealQuestionRespMessage(5, "问题已过期");
            }
            int open = 0;
            for (QaSession o : sessions.values()) {
                if (o.toAccountId.equals(me) && o.isEnd == 0) {
                    open++;
                }
            }
            if (open >= setting("qa.maxSessions", 3)) {
                return new FromTeacherDealQuestionRespMessage(3, "您的答疑会话数已满");
            }
            s = new QaSession();
            s.id = UUIDUtils.createId();
            s.questionId = q.id;
            s.fromAccountId = q.fromAccountId;
            s.toAccountId = me;
            s.content = q.content;
            s.startTime = nowSeconds();
            s.deadline = System.currentTimeMillis() + setting("qa.sessionSeconds", 3600) * 1000L;
            sessions.put(s.id, s);
            q.state = 11;
            q.toAccountId = me;
        }
        scheduleForceEnd(s);
        String text = json(sessionPushJson(s));
        chat.push(me, new ToClientCreateSessionMessage(ToClientCreateSessionMessage.TYPE_TO_TEACHER, text));
        chat.push(s.fromAccountId, new ToClientCreateSessionMessage(ToClientCreateSessionMessage.TYPE_TO_STUDENT, text));
        return new FromTeacherDealQuestionRespMessage(1, "抢答成功");
    }

    private AbstractMessage giveUp(String me, String sessionId) {
        QaSession s;
        long refund;
        synchronized (this) {
            s = sessions.get(sessionId);
            if (s == null) {
                return new FromTeacherGiveUpQuestionRespMessage(3, "会话不存在");
            }
            Question q = questions.get(s.questionId);
            if (q == null) {
                return new FromTeacherGiveUpQuestionRespMessage(4, "问题不存在");
            }
            if (!s.toAccountId.equals(me)) {
                return new FromTeacherGiveUpQuestionRespMessage(5, "问题已被他人抢答");
            }
            if (s.isEnd != 0) {
                int code = s.isEnd == 2 ? 6 : s.isEnd == 3 || s.isEnd == 20 ? 7 : 8;
                return new FromTeacherGiveUpQuestionRespMessage(code, "会话已结束");
            }
            s.isEnd = 3;
            refund = refund(q, 12, s.id, "答者放弃答疑返还");
        }
        chat.push(s.fromAccountId, new ToStudentQuestionGaveUpMessage(s.id, refund));
        return new FromTeacherGiveUpQuestionRespMessage(1, "已放弃答疑");
    }

    /** Hides a question from this answerer; a question sent to this answerer alone is ignored and paid back. */
    private AbstractMessage ignore(String me, String questionId) {
        Question q;
        long refund;
        synchronized (this) {
            q = questions.get(questionId);
            if (q == null || !mayAnswer(q, me)) {
                return new FromTeacherIgnoreQuestionRespMessage(2, "问题不存在");
            }
            q.ignoredBy.add(me);
            if (q.state != 0 || !me.equals(q.toAccountId)) {
                return new FromTeacherIgnoreQuestionRespMessage(1, "已忽略");
            }
            q.state = 12;
            refund = refund(q, 13, null, "回答者忽略答疑返还");
        }
        chat.push(q.fromAccountId, new ToStudentQuestionIgnoredMessage(q.id, refund));
        return new FromTeacherIgnoreQuestionRespMessage(1, "已忽略");
    }

    // ---- the Q&A chat relay ----

    private static String mediaPath(String msgId, int msgType) {
        return "/upload/dayi/" + msgId + (msgType == MsgType.VOICE.getValue() ? ".amr" : ".jpg");
    }

    /** Relays a message of an open session to the other side and records it (media stored and served by URL). */
    private AbstractMessage relay(String me, WpdyFromClientMsgMessage r) {
        SessionMessage m = new SessionMessage();
        synchronized (this) {
            QaSession s = sessions.get(r.getSessionId());
            String other = s == null ? null : me.equals(s.fromAccountId) ? s.toAccountId : me.equals(s.toAccountId) ? s.fromAccountId : null;
            if (other == null || !other.equals(r.getToId()) || s.isEnd != 0) {
                return new WpdyFromClientMsgRespMessage(WpdyFromClientMsgRespMessage.TYPE_FAIL, "答疑会话不存在或已结束");
            }
            m.id = empty(r.getId()) ? UUIDUtils.createId() : r.getId();
            m.sessionId = s.id;
            m.fromAccountId = me;
            m.toAccountId = other;
            m.msgType = r.getMsgType();
            m.voiceLength = r.getVoiceLength();
            m.creationTime = nowSeconds();
            byte[] content = r.getContent() == null ? new byte[0] : r.getContent();
            if (m.msgType == MsgType.IMAGE.getValue() || m.msgType == MsgType.VOICE.getValue()) {
                String path = mediaPath(m.id, m.msgType);
                store.putFile(path, content);
                m.content = store.url(path);
            } else {
                m.content = new String(content, StandardCharsets.UTF_8);
            }
            messages.add(m);
        }
        chat.push(m.toAccountId, new WpdyToClientMsgMessage(m.sessionId, me, r.getToType(), m.msgType, r.getContent(),
                nz(r.getFileFormat()), new Date(m.creationTime), m.id, m.voiceLength));
        return new WpdyFromClientMsgRespMessage(WpdyFromClientMsgRespMessage.TYPE_SUCCESS, time(m.creationTime));
    }

    // ---- web API (replies are whole JSON objects) ----

    private Map<String, Object> sessionJson(QaSession s) {
        Question q = questions.get(s.questionId);
        return obj("sessionId", s.id, "fromAccountId", s.fromAccountId, "toAccountId", s.toAccountId,
                "startTime", time(s.startTime), "content", s.content, "isEnd", s.isEnd,
                "question", q == null ? obj() : questionJson(q, false));
    }

    /** /api/loadSessionAndQuestions.htm: the account's sessions (both roles) and the questions it asked (not cancelled). */
    public synchronized Map<String, Object> loadSessionAndQuestions(String accountId) {
        List<Object> list = new ArrayList<Object>();
        for (QaSession s : sessions.values()) {
            if (s.fromAccountId.equals(accountId) || s.toAccountId.equals(accountId)) {
                list.add(sessionJson(s));
            }
        }
        List<Object> asked = new ArrayList<Object>();
        for (Question q : questions.values()) {
            if (q.fromAccountId.equals(accountId) && q.state != 10) {
                asked.add(questionJson(q, false));
            }
        }
        return obj("success", "1", "message", "", "qaSessions", list, "qaQuestions", asked);
    }

    /** /api/loadSessionById.htm: one session of the account, with its question. */
    public synchronized Map<String, Object> loadSessionById(String accountId, String sessionId) {
        QaSession s = sessions.get(nz(sessionId));
        if (s == null || !(s.fromAccountId.equals(accountId) || s.toAccountId.equals(accountId))) {
            return obj("success", "0", "message", "会话不存在");
        }
        return obj("success", "1", "message", "", "qaSession", sessionJson(s));
    }

    /** /api/loadQuestionById.htm */
    public synchronized Map<String, Object> loadQuestionById(String accountId, String questionId) {
        Question q = questions.get(nz(questionId));
        if (q == null) {
            return obj("success", "0", "message", "问题不存在");
        }
        return obj("success", "1", "message", "", "qaQuestion", questionJson(q, true));
    }

    /** /api/loadSessionMessageBySessionId.htm: the messages of a session of the account, after creationTimeMin if given. */
    public synchronized Map<String, Object> loadSessionMessages(String accountId, String sessionId, String creationTimeMin) {
        QaSession s = sessions.get(nz(sessionId));
        if (s == null || !(s.fromAccountId.equals(accountId) || s.toAccountId.equals(accountId))) {
            return obj("success", "0", "message", "会话不存在");
        }
        List<Object> list = new ArrayList<Object>();
        for (SessionMessage m : messages) {
            if (m.sessionId.equals(s.id) && (empty(creationTimeMin) || time(m.creationTime).compareTo(creationTimeMin.trim()) > 0)) {
                list.add(obj("id", m.id, "sessionId", m.sessionId, "fromAccountId", m.fromAccountId, "toAccountId", m.toAccountId,
                        "msgType", m.msgType, "content", m.content, "creationTime", time(m.creationTime),
                        "voiceLength", m.voiceLength));
            }
        }
        return obj("success", "1", "message", String.valueOf(list.size()), "qaSessionMessages", list);
    }
}
