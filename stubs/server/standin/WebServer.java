// Stand-in servers for wpchat (not the product's servers): the web API (JDK com.sun.net.httpserver on 127.0.0.1).
// Every reply is computed from the Store; paths and reply shapes follow the app's callers (odd spellings kept:
// pubilcCode, varifyCode, accountid). The securyKey parameter is accepted and not checked.
package standin;

import static standin.WebJson.json;
import static standin.WebJson.obj;

import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.base.wpcf.util.DateUtils;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.selmelia.wpchat.android.util.SecurityUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class WebServer {
    private interface Handler {
        Object handle(WebRequest r) throws Exception; // a Map (sent as JSON) or a Reply
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static final String JSON = "application/json;charset=UTF-8";

    private final Store store;
    private final Map<String, Handler> routes = new HashMap<String, Handler>();

    public WebServer(Store store, ChatServer chat, int port) throws IOException {
        this.store = store;
        routes.put("/upgrade/version.htm", this::version);
        routes.put("/upgrade/dataConfig.htm", this::dataConfig);
        routes.put("/api/login.htm", this::login);
        routes.put("/api/loginByToken.htm", this::loginByToken);
        routes.put("/api/logLogin.htm", this::logLogin);
        routes.put("/api/recordError.htm", this::recordError);
        routes.put("/api/getVerifyCodeAndInsertCache.htm", this::getVerifyCode);
        routes.put("/api/registerUser.htm", this::register);
        routes.put("/api/retrievePassword.htm", this::retrievePassword);
        routes.put("/api/getVerifyCode4RetrieveDrawPassword.htm", this::getVerifyCode4DrawPassword);
        routes.put("/api/retrieveDrawPassword.htm", this::retrieveDrawPassword);
        routes.put("/api/modifyUser.htm", this::modifyUser);
        routes.put("/api/uploadHeadIcon.htm", this::uploadHeadIcon);
        routes.put("/api/modifyHeadIcon.htm", this::modifyHeadIcon);
        routes.put("/api/getPersonalBalance.htm", this::balance);
        routes.put("/api/getPersonalScore.htm", this::score);
        routes.put("/api/getQaConsumesByAccountId2.htm", this::moneyRecords);
        routes.put("/api/getScoreConsumeByAccountId.htm", this::scoreRecords);
        routes.put("/api/submitQaDraw.htm", this::withdraw);
        routes.put("/api/getAgencys.htm", this::agencies);
        routes.put("/api/getRecommendAgencys.htm", this::recommendAgencies);
        routes.put("/api/orderAgencyService.htm", this::orderAgencyService);
        routes.put("/api/queryAccountsByAccountIds.htm", this::accountsByIds);
        routes.put("/api/searchUserInfo.htm", this::search);
        routes.put("/web/information/showInfoContent.htm", this::news);
        routes.put("/api/getAllQaQuesionType.htm", r -> obj("success", "1", "qaQuestionTypeArray", store.questionTypeArray()));
        routes.put("/api/loadSessionAndQuestions.htm", r -> chat.qa.loadSessionAndQuestions(r.p("accountId")));
        routes.put("/api/loadSessionById.htm", r -> chat.qa.loadSessionById(r.p("accountId"), r.p("sessionId")));
        routes.put("/api/loadQuestionById.htm", r -> chat.qa.loadQuestionById(r.p("accountId"), r.p("questionId")));
        routes.put("/api/loadSessionMessageBySessionId.htm",
                r -> chat.qa.loadSessionMessages(r.p("accountId"), r.p("sessionId"), r.p("creationTimeMin")));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-web");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.start();
    }

    private void serve(HttpExchange ex) throws IOException {
        Object out;
        try {
            WebRequest r = new WebRequest(ex);
            Handler h = routes.get(r.path);
            if (h != null) {
                out = h.handle(r);
            } else if (r.path.startsWith("/upyun/") && "POST".equals(r.method)) {
                out = upyun(r);
            } else {
                out = file(r.path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = new Reply(500, JSON, json(fail("服务器错误:" + e)).getBytes(StandardCharsets.UTF_8));
        }
        Reply reply = out instanceof Reply ? (Reply) out : new Reply(200, JSON, json(out).getBytes(StandardCharsets.UTF_8));
        try {
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            OutputStream os = ex.getResponseBody();
            os.write(reply.body);
            os.close();
        } finally {
            ex.close();
        }
    }

    // ---- replies ----

    private static Map<String, Object> ok(Object message) {
        return obj("success", "1", "message", message);
    }

    private static Map<String, Object> fail(String message) {
        return obj("success", "0", "message", message);
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static long num(String s, long dflt) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    private Map<String, Object> loginUser(Account a) {
        return obj("accountId", a.accountId, "username", a.username, "password", SecurityUtils.encodeBySelf(a.password),
                "realname", nz(a.realname), "ownertype", a.ownertype, "headIcon", nz(a.headIcon), "photourl", nz(a.photourl),
                "unitId", nz(a.unitId), "unitname", nz(a.unitname), "phone", nz(a.phone), "email", nz(a.email),
                "remark", nz(a.remark), "drawpassword", nz(a.drawpassword), "code", nz(a.code), "starlevel", a.starlevel,
                "balance", a.balance, "score", a.score, "orderAgencys", orderAgencys(a));
    }

    private Map<String, Object> user(Account a, String codeKey) {
        return obj("accountId", a.accountId, "username", a.username, "realname", nz(a.realname), "ownertype", a.ownertype,
                "phone", nz(a.phone), "email", nz(a.email), "unitname", nz(a.unitname), "unitid", nz(a.unitId),
                "photourl", nz(a.photourl), "starlevel", a.starlevel, "remark", nz(a.remark), codeKey, nz(a.code));
    }

    private Map<String, Object> agency(Store.Agency ag, String codeKey, List<Object> feeService) {
        return obj("id", ag.id, "name", ag.name, codeKey, ag.publicCode, "openTime", ag.openTime, "phone", ag.phone,
                "picUrl", ag.picUrl, "description", ag.description, "levelStar", ag.levelStar, "state", ag.state,
                "scale", ag.scale, "creationTime", ag.creationTime, "modifyTime", ag.modifyTime, "remark", ag.remark,
                "teacherNum", ag.teacherNum(), "answerNum", ag.answerNum, "feeService", feeService);
    }

    private static Map<String, Object> service(Store.FeeService s, String creationTime, int restQaNum) {
        return obj("id", s.id, "name", s.name, "price", s.price, "description", s.description, "creationTime", creationTime,
                "qaNumber", s.qaNumber, "restQaNum", restQaNum, "qaMonth", s.qaMonth);
    }

    private List<Object> agencies(boolean recommendedOnly) {
        List<Object> list = new ArrayList<Object>();
        for (Store.Agency ag : store.agencies.values()) {
            if (ag.recommended || !recommendedOnly) {
                List<Object> services = new ArrayList<Object>();
                for (Store.FeeService s : ag.services) {
                    services.add(service(s, s.creationTime, s.qaNumber));
                }
                list.add(agency(ag, "pubilcCode", services));
            }
        }
        return list;
    }

    /** The account's ordered fee services grouped by agency (key publicCode, read strictly by the app). */
    private List<Object> orderAgencys(Account a) {
        Map<String, List<Object>> byAgency = new LinkedHashMap<String, List<Object>>();
        for (Store.Order o : a.orderAgencys) {
            Store.Agency ag = store.agencies.get(o.agencyId);
            Store.FeeService s = ag == null ? null : ag.service(o.serviceId);
            if (s != null) {
                byAgency.computeIfAbsent(o.agencyId, k -> new ArrayList<Object>()).add(service(s, o.creationTime, o.restQaNum));
            }
        }
        List<Object> list = new ArrayList<Object>();
        for (Map.Entry<String, List<Object>> e : byAgency.entrySet()) {
            list.add(agency(store.agencies.get(e.getKey()), "publicCode", e.getValue()));
        }
        return list;
    }

    /** Newest first; getType 1 the newest getNum, 2 the getNum just newer than getTime, 3 the getNum just older. */
    private List<Object> page(List<Store.Ledger> ledger, WebRequest r, String amountKey) {
        String id = r.p("accountId"), time = r.p("getTime");
        int n = (int) num(r.p("getNum"), 5), type = (int) num(r.p("getType"), 1);
        List<Store.Ledger> mine = new ArrayList<Store.Ledger>();
        for (int i = ledger.size() - 1; i >= 0; i--) {
            Store.Ledger l = ledger.get(i);
            if (l.accountId.equals(id) && (empty(time) || type == 1 || (type == 2 ? l.creationTime.compareTo(time) > 0
                    : l.creationTime.compareTo(time) < 0))) {
                mine.add(l);
            }
        }
        List<Store.Ledger> sel = type == 2 && !empty(time) ? mine.subList(Math.max(0, mine.size() - n), mine.size())
                : mine.subList(0, Math.min(n, mine.size()));
        List<Object> list = new ArrayList<Object>();
        for (Store.Ledger l : sel) {
            list.add(obj("id", l.id, "type", l.type, amountKey, String.valueOf(l.amount), "questionId", l.questionId,
                    "content", l.content, "sessionId", l.sessionId, "creationTime", l.creationTime));
        }
        return list;
    }

    // ---- start-up ----

    private Object version(WebRequest r) {
        return ok(obj("versionCode", store.intSetting("versionCode"), "addressVersion", store.intSetting("addressVersion"),
                "needForceUpdate", store.intSetting("needForceUpdate"), "updateText", store.setting("updateText"),
                "apkUrl", store.url(store.setting("apkPath")), "dataConfigUrl", store.webUrl() + "/upgrade/dataConfig.htm"));
    }

    private Object dataConfig(WebRequest r) {
        if (empty(store.setting("regionId"))) {
            return fail("没有配置地区");
        }
        List<Object> configs = new ArrayList<Object>();
        configs.add(obj("regionId", store.setting("regionId"), "regionName", store.setting("regionName"),
                "webServerUrl", store.webUrl(), "weixinServerUrl", store.chatAddress(), "pamllServerUrl", store.webUrl(),
                "entryServerUrl", store.setting("entryServerUrl")));
        return ok(obj("websiteConfigArray", configs));
    }

    // ---- login ----

    private Object login(WebRequest r) {
        String username = r.p("username"), auth = r.p("auth");
        boolean zj = "zj_".equals(r.p("fromPlatForm"));
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        synchronized (store) {
            List<Account> named = store.accountsByName(username);
            List<Object> users = new ArrayList<Object>();
            for (Account a : named) {
                String expected = zj ? a.password : SecurityUtils.encodeByMD5(username + a.password + day);
                if (auth != null && expected.equalsIgnoreCase(auth)) {
                    users.add(loginUser(a));
                }
            }
            if (users.isEmpty()) {
                return fail(named.isEmpty() ? "登录失败:用户不存在" : "登录失败:密码错误");
            }
            return obj("success", "1", "message", "登录成功", "users", users);
        }
    }

    private Object loginByToken(WebRequest r) {
        synchronized (store) {
            for (Store.Token t : store.tokens) {
                if (t.token.equals(r.p("token")) && t.salt.equals(r.p("salt")) && t.key.equals(r.p("key"))
                        && store.account(t.accountId) != null) {
                    List<Object> users = new ArrayList<Object>();
                    users.add(loginUser(store.account(t.accountId)));
                    String first = t.firstLogin ? "1" : "0";
                    t.firstLogin = false;
                    return ok(obj("users", users, "isFirstLogin", first));
                }
            }
            return fail("登录失败:令牌无效");
        }
    }

    private Object logLogin(WebRequest r) {
        synchronized (store) {
            Store.Record rec = new Store.Record();
            rec.accountId = r.p("accountId");
            rec.text = "platformType=" + nz(r.p("platformType"));
            store.loginLog.add(rec);
        }
        return ok("已记录");
    }

    private Object recordError(WebRequest r) {
        synchronized (store) {
            Store.Record rec = new Store.Record();
            rec.accountId = r.p("accountId");
            rec.text = r.p("username") != null ? r.p("username") : r.params.toString();
            store.errors.add(rec);
        }
        return ok("已记录");
    }

    // ---- register, SMS codes, passwords ----

    private Object getVerifyCode(WebRequest r) {
        String phone = r.p("phone");
        boolean reversal = "true".equals(r.p("isReversal"));
        List<Object> message = new ArrayList<Object>();
        synchronized (store) {
            if (!"true".equals(store.setting("smsOpen"))) {
                message.add(obj("isSmsOpen", "false"));
                return obj("success", "0", "message", message);
            }
            if (empty(phone)) {
                message.add(obj("isSmsOpen", "true", "error", "手机号码不能为空"));
                return obj("success", "0", "message", message);
            }
            boolean exist = !store.accountsByName(phone).isEmpty();
            if (exist != reversal) {
                message.add(obj("isPhoneExist", exist, "isSmsOpen", "true"));
                return obj("success", "0", "message", message);
            }
            message.add(obj("varifyCode", store.newVerifyCode(phone), "phone", phone));
            return obj("success", "1", "message", message);
        }
    }

    private Object register(WebRequest r) {
        String phone = r.p("phone"), pwd = SecurityUtils.decodeBySelf(r.p("auth"));
        synchronized (store) {
            if (empty(phone)) {
                return fail("手机号码不能为空");
            }
            if (!store.accountsByName(phone).isEmpty()) {
                return fail("该手机号码已注册");
            }
            if (empty(pwd)) {
                return fail("密码不能为空");
            }
            if (!store.useVerifyCode(phone, r.p("verifyCode"))) {
                return fail("验证码错误");
            }
            store.addAccount(phone.trim(), pwd);
            return ok("注册成功");
        }
    }

    private Object retrievePassword(WebRequest r) {
        String phone = r.p("phone"), pwd = SecurityUtils.decodeBySelf(r.p("auth"));
        synchronized (store) {
            List<Account> list = store.accountsByName(phone);
            if (list.isEmpty()) {
                return fail("该手机号码未注册");
            }
            if (empty(pwd)) {
                return fail("密码不能为空");
            }
            if (!store.useVerifyCode(phone, r.p("verifyCode"))) {
                return fail("验证码错误");
            }
            for (Account a : list) {
                a.password = pwd;
            }
            return ok("密码重置成功");
        }
    }

    private Object getVerifyCode4DrawPassword(WebRequest r) {
        synchronized (store) {
            Account a = store.account(r.p("accountId"));
            if (a == null) {
                return fail("账号不存在");
            }
            if (empty(r.p("phone")) || !r.p("phone").equals(a.phone)) {
                return fail("手机号码与账号绑定的号码不一致");
            }
            if (!"true".equals(store.setting("smsOpen"))) {
                return fail("短信服务不正常");
            }
            return ok(obj("verifyCode", store.newVerifyCode(a.phone)));
        }
    }

    private Object retrieveDrawPassword(WebRequest r) {
        synchronized (store) {
            Account a = store.account(r.p("accountId"));
            if (a == null) {
                return fail("账号不存在");
            }
            if (empty(r.p("phone")) || !r.p("phone").equals(a.phone)) {
                return fail("手机号码与账号绑定的号码不一致");
            }
            if (empty(r.p("auth"))) {
                return fail("提现密码不能为空");
            }
            if (!store.useVerifyCode(a.phone, r.p("verifyCode"))) {
                return fail("验证码错误");
            }
            a.drawpassword = r.p("auth");
            return ok("提现密码重置成功");
        }
    }

    private Object modifyUser(WebRequest r) {
        String field = nz(r.p("fieldName"));
        String key = field.equals("realname") || field.equals("realName") ? "realName" : field.equals("password") ? "auth" : field;
        String value = r.p(key);
        synchronized (store) {
            Account a = store.account(r.p("accountId"));
            if (a == null) {
                return fail("账号不存在");
            }
            if (value == null) {
                return fail("缺少参数" + key);
            }
            switch (key) {
            case "realName": a.realname = value; break;
            case "remark": a.remark = value; break;
            case "auth":
                String pwd = SecurityUtils.decodeBySelf(value);
                if (empty(pwd)) {
                    return fail("密码不能为空");
                }
                a.password = pwd;
                break;
            case "drawpassword": a.drawpassword = value; break;
            case "phone": a.phone = value; break;
            case "email": a.email = value; break;
            default: return fail("不能修改的字段:" + field);
            }
            return ok("修改成功");
        }
    }

    private Object uploadHeadIcon(WebRequest r) {
        WebRequest.Part big = r.files.get("fileItem1"), small = r.files.get("fileItem2");
        synchronized (store) {
            Account a = store.account(r.p("accountId"));
            if (a == null) {
                return fail("账号不存在");
            }
            if (small == null) {
                return fail("没有收到头像文件");
            }
            String base = "/upload/profile/" + a.accountId;
            if (big != null) {
                store.putFile(base + ".jpg", big.data);
            }
            store.putFile(base + "_small.jpg", small.data);
            a.headIcon = a.photourl = store.url(base + "_small.jpg");
            return ok(a.photourl);
        }
    }

    private Object modifyHeadIcon(WebRequest r) {
        synchronized (store) {
            Account a = store.account(r.p("accountId"));
            if (a == null || empty(r.p("photoUrl"))) {
                return fail(a == null ? "账号不存在" : "缺少参数photoUrl");
            }
            a.headIcon = a.photourl = store.url(r.p("photoUrl"));
            return ok(a.photourl);
        }
    }

    // ---- money and score ----

    private Object balance(WebRequest r) {
        synchronized (store) {
            Account a = store.account(r.p("accountId"));
            return a == null ? fail("账号不存在") : ok(obj("userBalance", obj("accountId", a.accountId, "balance", a.balance)));
        }
    }

    private Object score(WebRequest r) {
        synchronized (store) {
            Account a = store.account(r.p("accountId"));
            return a == null ? fail("账号不存在") : ok(obj("userScore", obj("accountid", a.accountId, "score", a.score)));
        }
    }

    private Object moneyRecords(WebRequest r) {
        synchronized (store) {
            return store.account(r.p("accountId")) == null ? fail("账号不存在")
                    : ok(obj("qaConsumeArray", page(store.money, r, "amount")));
        }
    }

    private Object scoreRecords(WebRequest r) {
        synchronized (store) {
            return store.account(r.p("accountId")) == null ? fail("账号不存在") : ok(page(store.scores, r, "score"));
        }
    }

    private Object withdraw(WebRequest r) {
        long amount = num(r.p("amount"), -1);
        int drawType = (int) num(r.p("drawType"), 0);
        synchronized (store) {
            Account a = store.account(r.p("accountId"));
            if (a == null) {
                return fail("账号不存在");
            }
            if (amount <= 0) {
                return fail("提现金额不正确");
            }
            if (empty(r.p("payAccount"))) {
                return fail("请填写收款账号");
            }
            if (empty(a.drawpassword)) {
                return fail("请先设置提现密码");
            }
            if (!a.drawpassword.equalsIgnoreCase(nz(r.p("drawPassword")))) {
                return fail("提现密码错误");
            }
            if (a.balance < amount) {
                return fail("余额不足");
            }
            Store.Withdraw w = new Store.Withdraw();
            w.payAccount = r.p("payAccount");
            w.amount = amount;
            w.drawType = drawType;
            w.bankName = r.p("bankName");
            store.withdraws.add(w);
            store.addMoney(a.accountId, 2, -amount, null, null,
                    drawType == 1 ? "提现到银行卡 " + nz(w.bankName) + " " + w.payAccount : "提现到支付宝 " + w.payAccount);
            return ok("提现申请已提交");
        }
    }

    // ---- agencies ----

    private Object agencies(WebRequest r) {
        synchronized (store) {
            return ok(obj("agencys", agencies(false)));
        }
    }

    private Object recommendAgencies(WebRequest r) {
        synchronized (store) {
            return ok(obj("recommendAgencys", agencies(true)));
        }
    }

    private Object orderAgencyService(WebRequest r) {
        synchronized (store) {
            Account a = store.account(r.p("accountId"));
            Store.Agency ag = store.agencies.get(nz(r.p("agencyId")));
            Store.FeeService s = ag == null ? null : ag.service(r.p("serviceId"));
            if (a == null) {
                return fail("账号不存在");
            }
            if (s == null) {
                return fail("套餐不存在");
            }
            if (a.balance < s.price) {
                return fail("余额不足");
            }
            store.addMoney(a.accountId, 14, -s.price, null, null, "购买套餐：" + ag.name + " " + s.name);
            Store.Order order = null;
            for (Store.Order o : a.orderAgencys) {
                if (o.agencyId.equals(ag.id) && o.serviceId.equals(s.id)) {
                    order = o;
                }
            }
            if (order == null) {
                order = new Store.Order();
                order.id = UUIDUtils.createId();
                order.agencyId = ag.id;
                order.serviceId = s.id;
                a.orderAgencys.add(order);
            }
            order.creationTime = DateUtils.date2StringBySecond(new Date());
            order.restQaNum += s.qaNumber;
            return ok(obj("orderAgencys", orderAgencys(a)));
        }
    }

    // ---- users ----

    private Object accountsByIds(WebRequest r) {
        List<Object> users = new ArrayList<Object>();
        synchronized (store) {
            for (String id : nz(r.p("ids")).split(",")) {
                Account a = store.account(id.trim());
                if (a != null) {
                    users.add(user(a, "accountCode"));
                }
            }
        }
        return obj("success", "1", "message", "查询成功", "user", users);
    }

    private Object search(WebRequest r) {
        String q = nz(r.p("inputStr")).trim();
        List<Object> users = new ArrayList<Object>();
        synchronized (store) {
            for (Account a : store.accounts()) {
                if (!q.isEmpty() && !a.accountId.equals(r.p("accountId")) && (q.equals(a.username) || q.equals(a.phone)
                        || q.equals(a.code) || nz(a.realname).contains(q))) {
                    users.add(user(a, "code"));
                }
            }
        }
        return obj("success", "1", "message", "查询成功", "user", users);
    }

    // ---- news ----

    private Object news(WebRequest r) {
        Store.News n = store.news(r.p("id"));
        if (n == null) {
            return new Reply(404, "text/html;charset=UTF-8",
                    "<html><body><p>资讯不存在</p></body></html>".getBytes(StandardCharsets.UTF_8));
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + esc(n.title) + "</title></head><body>"
                + "<h2>" + esc(n.title) + "</h2><p>" + esc(n.modifyTime) + "</p>"
                + (empty(n.pictureUrl) ? "" : "<p><img src=\"" + esc(n.pictureUrl) + "\"/></p>")
                + "<div>" + esc(n.content).replace("\n", "<br/>") + "</div></body></html>";
        return new Reply(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return nz(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- files ----

    /** UpYun form API: fields policy (Base64 JSON with "save-key"), signature (not checked), file. */
    private Object upyun(WebRequest r) {
        // Unlike UpYun, which rejects a form upload whose signature does not match its policy,
        // this accepts any signature. It also accepts a missing or non-Base64 policy, and then
        // stores the file under a fresh path built from the URL suffix.
        WebRequest.Part f = r.files.get("file");
        if (f == null) {
            return new Reply(400, JSON, json(obj("code", 400, "message", "缺少文件")).getBytes(StandardCharsets.UTF_8));
        }
        String path = null;
        try {
            String policy = new String(Base64.getDecoder().decode(nz(r.p("policy")).trim()), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("\"save-key\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(policy);
            path = m.find() ? m.group(1).replace("\\/", "/") : null;
        } catch (IllegalArgumentException e) {
            // not Base64: fall back to a fresh path
        }
        if (empty(path)) {
            String name = nz(f.filename);
            path = "/upload/" + r.path.substring("/upyun/".length()) + "/" + UUIDUtils.createId()
                    + (name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')) : "");
        }
        path = path.startsWith("/") ? path : "/" + path;
        store.putFile(path, f.data);
        return obj("code", 200, "message", "ok", "url", path, "time", System.currentTimeMillis() / 1000);
    }

    private Object file(String path) {
        byte[] data = store.file(path);
        if (data == null) {
            return new Reply(404, "text/plain;charset=UTF-8", ("没有这个文件: " + path).getBytes(StandardCharsets.UTF_8));
        }
        String p = path.toLowerCase();
        String type = p.endsWith(".jpg") ? "image/jpeg" : p.endsWith(".amr") ? "audio/amr" : "application/octet-stream";
        return new Reply(200, type, data);
    }
}
