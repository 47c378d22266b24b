// Stand-in servers for wpchat (not the product's servers): the web-side state (accounts, tokens, verify codes,
// agencies and orders, money and score ledgers, withdraws, files, errors, news, login log).
// Seeded from /standin/seed.properties; every setting there can be overridden by a system property wpchat.server.<key>.
// Synchronize on the store for every read/write (all methods here do).
package standin;

import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.base.wpcf.util.DateUtils;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import com.selmelia.wpchat.android.util.SecurityUtils;

public final class Store {

    public static final class Token {
        public String token, salt, key, accountId;
        public boolean firstLogin;
    }

    public static final class FeeService {
        public String id, name, description = "", creationTime = "";
        public int price, qaNumber, qaMonth; // price in fen
    }

    public static final class Agency {
        public String id, name, publicCode = "", openTime = "", phone = "", picUrl = "", description = "", scale = "",
                creationTime = "", modifyTime = "", remark = "", teachers = ""; // teachers: comma-separated accountIds
        public int levelStar, state, answerNum;
        public boolean recommended;
        public final List<FeeService> services = new ArrayList<FeeService>();

        public int teacherNum() {
            return teachers.trim().isEmpty() ? 0 : teachers.split(",").length;
        }

        public FeeService service(String serviceId) {
            for (FeeService s : services) {
                if (s.id.equals(serviceId)) {
                    return s;
                }
            }
            return null;
        }
    }

    /** One fee service an account has ordered (kept in Account.orderAgencys). */
    public static final class Order {
        public String id, agencyId, serviceId, creationTime;
        public int restQaNum;
    }

    /** A money (QaConsumeEnum) or score (QaScoreConsumeEnum) record; amount is the size, the type tells the direction. */
    public static final class Ledger {
        public String id, accountId, questionId = "", sessionId = "", content = "", creationTime;
        public int type;
        public long amount;
    }

    public static final class Withdraw {
        public String payAccount, bankName;
        public int drawType; // 0 Alipay, 1 bank card
        public long amount;
    }

    public static final class News {
        public String id, title, content = "", pictureUrl = "", modifyTime = "";
    }

    public static final class Record { // recorded errors and login log
        public String accountId, text;
    }

    /** 答疑的年级和科目 (seed questionType.<n>.*): levelCode GGGGGG000000 is a grade, GGGGGGSSSSSS a subject of it. */
    public static final class QuestionType {
        public String id, name, levelCode;
    }

    public final int webPort;
    public final int chatPort;
    private final Properties settings = new Properties();
    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    public final List<Token> tokens = new ArrayList<Token>();
    public final Map<String, String> verifyCodes = new LinkedHashMap<String, String>(); // phone -> 4-digit code
    public final Map<String, Agency> agencies = new LinkedHashMap<String, Agency>();
    public final List<Ledger> money = new ArrayList<Ledger>();
    public final List<Ledger> scores = new ArrayList<Ledger>();
    public final List<Withdraw> withdraws = new ArrayList<Withdraw>();
    public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>(); // path ("/upload/..") -> bytes
    public final List<Record> errors = new ArrayList<Record>();
    public final List<News> news = new ArrayList<News>();
    public final List<Record> loginLog = new ArrayList<Record>();
    public final List<QuestionType> questionTypes = new ArrayList<QuestionType>(); // in id order
    private final Random random = new Random();
    private int nextCode = 100001;

    private Store(int webPort, int chatPort) {
        this.webPort = webPort;
        this.chatPort = chatPort;
    }

    /** A store filled from /standin/seed.properties, serving on the given ports. */
    public static Store seeded(int webPort, int chatPort) throws IOException {
        Store s = new Store(webPort, chatPort);
        InputStream in = Store.class.getResourceAsStream("/standin/seed.properties");
        if (in == null) {
            throw new IOException("/standin/seed.properties not on the classpath");
        }
        try {
            s.settings.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } finally {
            in.close();
        }
        s.load();
        return s;
    }

    // ---- settings ----

    public synchronized String setting(String key) {
        return System.getProperty("wpchat.server." + key, settings.getProperty(key, ""));
    }

    public int intSetting(String key) {
        String v = setting(key).trim();
        return v.isEmpty() ? 0 : Integer.parseInt(v);
    }

    public String webUrl() {
        return "http://127.0.0.1:" + webPort;
    }

    /** host:port of the chat socket, as weixinServerUrl wants it. */
    public String chatAddress() {
        return "127.0.0.1:" + chatPort;
    }

    /** A path on this server ("/x.jpg") made absolute; other values are returned as they are. */
    public String url(String pathOrUrl) {
        return pathOrUrl != null && pathOrUrl.startsWith("/") ? webUrl() + pathOrUrl : pathOrUrl;
    }

    // ---- accounts ----

    public synchronized Account account(String accountId) {
        return accountId == null ? null : accounts.get(accountId);
    }

    public synchronized Collection<Account> accounts() {
        return new ArrayList<Account>(accounts.values());
    }

    /** Accounts whose username or phone is the given text. */
    public synchronized List<Account> accountsByName(String usernameOrPhone) {
        List<Account> list = new ArrayList<Account>();
        for (Account a : accounts.values()) {
            if (usernameOrPhone != null && (usernameOrPhone.equals(a.username) || usernameOrPhone.equals(a.phone))) {
                list.add(a);
            }
        }
        return list;
    }

    /** A new account (student) registered by phone. */
    public synchronized Account addAccount(String phone, String password) {
        Account a = new Account();
        a.accountId = UUIDUtils.createId();
        a.username = phone;
        a.phone = phone;
        a.password = password;
        a.realname = phone;
        a.ownertype = 1;
        a.code = String.valueOf(nextCode++);
        accounts.put(a.accountId, a);
        return a;
    }

    // ---- Q&A question types ----

    /** The question types as the app reads them: [{id, name, levelCode}]. */
    public synchronized List<Map<String, Object>> questionTypeArray() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (QuestionType t : questionTypes) {
            list.add(WebJson.obj("id", t.id, "name", t.name, "levelCode", t.levelCode));
        }
        return list;
    }

    // ---- money and score ----

    /** Changes the balance by delta fen and records it (type from QaConsumeEnum). */
    public synchronized Ledger addMoney(String accountId, int type, long delta, String questionId, String sessionId, String content) {
        Account a = accounts.get(accountId);
        a.balance += delta;
        return record(money, accountId, type, Math.abs(delta), questionId, sessionId, content);
    }

    /** Changes the score by delta and records it (type from QaScoreConsumeEnum). */
    public synchronized Ledger addScore(String accountId, int type, long delta, String questionId, String sessionId, String content) {
        Account a = accounts.get(accountId);
        a.score += delta;
        return record(scores, accountId, type, Math.abs(delta), questionId, sessionId, content);
    }

    private Ledger record(List<Ledger> ledger, String accountId, int type, long amount, String questionId, String sessionId,
            String content) {
        Ledger l = new Ledger();
        l.id = UUIDUtils.createId();
        l.accountId = accountId;
        l.type = type;
        l.amount = amount;
        l.questionId = questionId == null ? "" : questionId;
        l.sessionId = sessionId == null ? "" : sessionId;
        l.content = content == null ? "" : content;
        l.creationTime = DateUtils.date2StringBySecond(new Date());
        ledger.add(l);
        return l;
    }

    // ---- verify codes and tokens ----

    /** A fresh 4-digit code kept for the phone (replaces an older one). */
    public synchronized String newVerifyCode(String phone) {
        String code = String.format("%04d", random.nextInt(10000));
        verifyCodes.put(phone, code);
        return code;
    }

    /** True when the code is the one kept for the phone; a matching code is used up. */
    public synchronized boolean useVerifyCode(String phone, String code) {
        if (phone == null || code == null || !code.equals(verifyCodes.get(phone))) {
            return false;
        }
        verifyCodes.remove(phone);
        return true;
    }

    /** A login token (intent extras token/salt/key for /api/loginByToken.htm). */
    public synchronized Token newToken(String accountId, boolean firstLogin) {
        Token t = new Token();
        t.accountId = accountId;
        t.token = UUIDUtils.createId();
        t.salt = UUIDUtils.createId().substring(0, 8);
        t.key = SecurityUtils.encodeByMD5(t.token + t.salt);
        t.firstLogin = firstLogin;
        tokens.add(t);
        return t;
    }

    // ---- files ----

    public synchronized void putFile(String path, byte[] data) {
        files.put(path, data);
    }

    public synchronized byte[] file(String path) {
        return files.get(path);
    }

    public synchronized News news(String id) {
        for (News n : news) {
            if (n.id.equals(id)) {
                return n;
            }
        }
        return null;
    }

    // ---- helpers ----

    // ---- seeding: account.<n>.<field>, agency.<n>.<field>, agency.<n>.service.<m>.<field>, news.<n>.<field>,
    // questionType.<n>.<field>,
    // file.<n>.path / file.<n>.resource; n and m count from 1 ----

    private void load() throws IOException {
        for (int n = 1; settings.containsKey("account." + n + ".accountId"); n++) {
            String p = "account." + n + ".";
            Account a = fill(new Account(), p);
            a.drawpassword = settings.containsKey(p + "pin") ? SecurityUtils.encodeByMD5(settings.getProperty(p + "pin")) : "";
            a.headIcon = a.photourl = url(a.photourl);
            a.balance = 0;
            a.score = 0;
            accounts.put(a.accountId, a);
            nextCode = Math.max(nextCode, parse(a.code) + 1);
            long balance = Long.parseLong(settings.getProperty(p + "balance", "0"));
            long score = Long.parseLong(settings.getProperty(p + "score", "0"));
            if (balance != 0) {
                addMoney(a.accountId, 1, balance, null, null, "充值");
            }
            if (score != 0) {
                addScore(a.accountId, 7, score, null, null, "注册奖励");
            }
        }
        for (int n = 1; settings.containsKey("agency." + n + ".id"); n++) {
            Agency ag = fill(new Agency(), "agency." + n + ".");
            ag.picUrl = url(ag.picUrl);
            for (int m = 1; settings.containsKey("agency." + n + ".service." + m + ".id"); m++) {
                ag.services.add(fill(new FeeService(), "agency." + n + ".service." + m + "."));
            }
            agencies.put(ag.id, ag);
        }
        for (int n = 1; settings.containsKey("questionType." + n + ".id"); n++) {
            questionTypes.add(fill(new QuestionType(), "questionType." + n + "."));
        }
        for (int n = 1; settings.containsKey("news." + n + ".id"); n++) {
            News ns = fill(new News(), "news." + n + ".");
            ns.pictureUrl = url(ns.pictureUrl);
            news.add(ns);
        }
        for (int n = 1; settings.containsKey("file." + n + ".path"); n++) {
            String res = "/standin/" + settings.getProperty("file." + n + ".resource");
            InputStream in = Store.class.getResourceAsStream(res);
            if (in == null) {
                throw new IOException(res + " not on the classpath");
            }
            try {
                files.put(settings.getProperty("file." + n + ".path"), in.readAllBytes());
            } finally {
                in.close();
            }
        }
    }

    /** Sets every public String/int/long/boolean field that has a value under prefix + field name. */
    private <T> T fill(T o, String prefix) throws IOException {
        for (Field f : o.getClass().getFields()) {
            String v = settings.getProperty(prefix + f.getName());
            if (v == null || java.lang.reflect.Modifier.isFinal(f.getModifiers())) {
                continue;
            }
            try {
                Class<?> t = f.getType();
                f.set(o, t == int.class ? (Object) Integer.valueOf(v.trim()) : t == long.class ? (Object) Long.valueOf(v.trim())
                        : t == boolean.class ? (Object) Boolean.valueOf(v.trim()) : v);
            } catch (IllegalAccessException e) {
                throw new IOException(e);
            }
        }
        return o;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
