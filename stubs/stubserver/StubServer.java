package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A stand-in for the app's server (which can't be had), written from the app's callers: the
 * endpoints named in com.galtedex.net.NI and the JSON shapes their callers parse. It keeps all
 * data in memory (users, verification codes, keywords and members, shares, comments, sun gifts,
 * feedback, reports, uploaded pictures) and computes every answer from it. Only the JDK's
 * com.sun.net.httpserver and Gson are used.
 *
 * Requests: the token comes in the HTTP header "token"; endpoints with a "userId" parameter act
 * for that user, the others for the token's user. GET params come in the query string, POST params
 * as a url-encoded or multipart form; a trailing slash on a path is ignored.
 * Answers: {"error":0,...}; on failure {"error":code,"errorMsg":text}. Codes: 2 bad parameter,
 * 3 phone not registered, 8 phone already registered, 9 wrong password, 13 not enough sun, 14 sun
 * already claimed today, 15 share already liked, 16 sun already given to that user today, 20
 * nothing found / not allowed, 22 keyword has a banned word.
 * The SMS gateway is a log line "SMS to PHONE: CODE" on System.out, also kept in log().
 * Uploaded pictures are served back at baseUrl()/pic/N.jpg. The chat history endpoint
 * (/common/chat) belongs to ImService.
 *
 * Seed data at start: users 10001 "小明" (phone 13900000001, password 123456, 5 sun) and 10002
 * "小红" (13900000002 / 123456, 3 sun), both in 北京 near 39.9N 116.4E; keywords 1001 旅行,
 * 1002 美食, 1003 电影 (both users, public) and 1004 摄影 (小红 only, not public); a share by 小红
 * in 旅行 with an unread comment from 小明, and a share by 小明 in 美食.
 *
 * Start: StubServer.start(port) in a JVM, or main [port] (default 8080) for a manual run.
 */
public class StubServer {

    static final String[] BANNED = {"赌博", "毒品", "色情"};
    static final double NEARBY_KM = 50;
    private static final List<String> LOG = new ArrayList<>();
    private static StubServer running;

    static class User {
        String id, phone, password, name, headImage = "", intro = "", location = "";
        String token, imName, imPassword, deviceId, lastCheckin;
        int sex, age, sun;
        Double lat, lon;
        boolean anonymous;
    }

    static class Member {
        long joinTime;
        int openStatus; // 0 公开，1 不公开
    }

    static class Keyword {
        String id, name;
        long createTime;
        LinkedHashMap<String, Member> members = new LinkedHashMap<>(); // userId -> 成员
    }

    static class Share {
        int id;
        Keyword keyword;
        User author;
        String content, pic = "";
        long time;
        Set<String> likers = new HashSet<>();
        List<Comment> comments = new ArrayList<>();
    }

    static class Comment {
        User user;
        String content;
        long time;
        boolean read; // 分享作者是否已读
    }

    /** 请求：参数、上传的文件和 token */
    static class Req {
        Map<String, String> p = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        String token = "";

        String get(String key) {
            String v = p.get(key);
            return v == null ? "" : v.trim();
        }
    }

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    interface Api {
        JsonObject handle(Req r);
    }

    private HttpServer http;
    private final Random random = new Random();
    private final Map<String, Api> routes = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>(); // 手机号 -> 验证码
    private final Map<String, Keyword> keywords = new LinkedHashMap<>();
    private final List<Share> shares = new ArrayList<>();
    private final Set<String> gifts = new HashSet<>(); // 日期|赠送者|接收者
    private final List<String[]> feedbacks = new ArrayList<>();
    private final List<String[]> reports = new ArrayList<>();
    private final List<byte[]> pictures = new ArrayList<>();
    private int nextUser = 10001, nextKeyword = 1001, nextShare = 1;

    private StubServer() {
        routes.put("/user/login/first", this::loginFirst);
        routes.put("/common/mobile/send", this::mobileSend);
        routes.put("/user/register", this::register);
        routes.put("/user/login", this::login);
        routes.put("/owner/password/reset", this::passwordReset);
        routes.put("/owner/info/update", this::infoUpdate);
        routes.put("/owner/info/update/photo", this::photoUpdate);
        routes.put("/wekey/common/picture/upload", this::pictureUpload);
        routes.put("/keyword/hot", this::keywordHot);
        routes.put("/keyword/nearby", this::keywordNearby);
        routes.put("/keyword/interest", this::keywordInterest);
        routes.put("/keyword/my", r -> keywordList(myKeywords(me(r))));
        routes.put("/keyword/search", this::keywordSearch);
        routes.put("/keyword/create", this::keywordCreate);
        routes.put("/keyword/get", this::keywordGet);
        routes.put("/keyword/user/list", this::keywordUserList);
        routes.put("/owner/keyword", this::ownerKeyword);
        routes.put("/owner/keyword/update/status", this::ownerKeywordStatus);
        routes.put("/owner/keyword/quit", this::ownerKeywordQuit);
        routes.put("/owner/keyword/delete/all", this::ownerKeywordDeleteAll);
        routes.put("/keyword/share/create", r -> shareCreate(r, null));
        routes.put("/keyword/share/create/picture", this::shareCreatePicture);
        routes.put("/keyword/share/list", this::shareList);
        routes.put("/owner/share", this::ownerShare);
        routes.put("/keyword/share/discuss/create", this::discussCreate);
        routes.put("/keyword/share/discuss/list", this::discussList);
        routes.put("/owner/share/discuss/user/unread/count", this::unreadCount);
        routes.put("/owner/share/discuss/list", this::ownerDiscussList);
        routes.put("/owner/sun", r -> ok("sunCount", me(r).sun));
        routes.put("/owner/sun/checkin", this::sunCheckin);
        routes.put("/user/changeSunCount", this::changeSunCount);
        routes.put("/user/detail", this::userDetail);
        routes.put("/user/basicInfo", this::basicInfo);
        routes.put("/user/feedBack", this::feedBack);
        routes.put("/user/report", this::report);
        seed();
    }

    // ---------------------------------------------------------------- 启动与公开接口

    /** 在 127.0.0.1 上启动（port 0 为任意空闲端口）；同一 JVM 再次调用返回正在运行的那个 */
    public static synchronized StubServer start(int port) {
        if (running != null) return running;
        try {
            StubServer s = new StubServer();
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            s.http.createContext("/", s::serve);
            new ImService(s).register(s.http);
            s.http.setExecutor(Executors.newCachedThreadPool(task -> {
                Thread t = new Thread(task, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            s.http.start();
            running = s;
            s.log("Stub server at " + s.baseUrl());
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        Thread.currentThread().join();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public static List<String> log() {
        synchronized (LOG) {
            return new ArrayList<>(LOG);
        }
    }

    public void log(String line) {
        System.out.println(line);
        synchronized (LOG) {
            LOG.add(line);
        }
    }

    public synchronized boolean imAccountValid(String imName, String imPassword) {
        User u = byImName(imName);
        return u != null && u.imPassword.equals(imPassword);
    }

    public synchronized String keywordName(String keywordId) {
        Keyword k = keywords.get(keywordId);
        return k == null ? null : k.name;
    }

    public synchronized List<String> keywordMemberImNames(String keywordId) {
        List<String> names = new ArrayList<>();
        Keyword k = keywords.get(keywordId);
        if (k != null) {
            for (String id : k.members.keySet()) names.add(users.get(id).imName);
        }
        return names;
    }

    public synchronized String savePicture(byte[] data) {
        pictures.add(data);
        return baseUrl() + "/pic/" + pictures.size() + ".jpg";
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            if (path.startsWith("/pic/")) {
                servePicture(ex, path);
                return;
            }
            Api api = routes.get(path);
            if (api == null) {
                send(ex, 404, err(20, "没有这个接口").toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
                return;
            }
            Req r = parse(ex);
            JsonObject answer;
            synchronized (this) {
                try {
                    answer = api.handle(r);
                } catch (Fail f) {
                    answer = err(f.code, f.getMessage());
                }
            }
            send(ex, 200, answer.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, err(20, String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        } finally {
            ex.close();
        }
    }

    private void servePicture(HttpExchange ex, String path) throws IOException {
        byte[] data = null;
        Matcher m = Pattern.compile("/pic/(\\d+)\\.jpg").matcher(path);
        synchronized (this) {
            if (m.matches()) {
                int n = Integer.parseInt(m.group(1));
                if (n >= 1 && n <= pictures.size()) data = pictures.get(n - 1);
            }
        }
        if (data == null) {
            send(ex, 404, new byte[0], "text/plain");
        } else if (data.length > 3 && (data[0] & 0xff) == 0x89 && data[1] == 'P') {
            send(ex, 200, data, "image/png");
        } else {
            send(ex, 200, data, data.length > 3 && data[0] == 'G' && data[1] == 'I' ? "image/gif" : "image/jpeg");
        }
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        String token = ex.getRequestHeaders().getFirst("token");
        if (token != null) r.token = token;
        form(ex.getRequestURI().getRawQuery(), r.p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (m.find()) multipart(body, m.group(1), r);
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8), r.p);
        }
        return r;
    }

    private static void form(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** multipart/form-data：带 filename 的部分是文件，其余是文本参数 */
    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 2 > body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            start += 2;
            int he = indexOf(body, headEnd, start);
            if (he < 0) break;
            String head = new String(body, start, he - start, StandardCharsets.UTF_8);
            int end = indexOf(body, next, he + 4);
            if (end < 0) break;
            byte[] data = Arrays.copyOfRange(body, he + 4, end);
            Matcher m = name.matcher(head);
            if (m.find()) {
                if (head.contains("filename=")) r.files.put(m.group(1), data);
                else r.p.put(m.group(1), new String(data, StandardCharsets.UTF_8));
            }
            pos = end + 2;
        }
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- JSON 与通用

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, v == null ? "" : v.toString());
        }
        return o;
    }

    private static JsonObject ok(Object... kv) {
        return merge(obj("error", 0), obj(kv));
    }

    private static JsonObject merge(JsonObject into, JsonObject more) {
        for (Map.Entry<String, JsonElement> e : more.entrySet()) into.add(e.getKey(), e.getValue());
        return into;
    }

    private static JsonObject err(int code, String msg) {
        return obj("error", code, "errorMsg", msg);
    }

    private static Fail fail(int code, String msg) {
        return new Fail(code, msg);
    }

    private static JsonArray array(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) a.add(o);
        return a;
    }

    /** 列表接口的通用返回：total 为总数，values 为 start/limit 截取的一页 */
    private static JsonObject page(List<JsonObject> all, String start, String limit) {
        int from = Math.min(toInt(start, 0), all.size());
        int n = toInt(limit, all.size());
        return obj("total", all.size(), "values", array(all.subList(from, Math.min(all.size(), from + Math.max(n, 0)))));
    }

    private static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static Double toDouble(String s) {
        try {
            return Double.valueOf(s.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String today() {
        return LocalDate.now().toString();
    }

    private String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private User newUser(String phone, String password, String name, int sun) {
        User u = new User();
        u.id = String.valueOf(nextUser++);
        u.phone = phone;
        u.password = password;
        u.name = name;
        u.sun = sun;
        u.token = newToken();
        u.imName = "im" + u.id;
        u.imPassword = Integer.toHexString(0x10000000 + random.nextInt(0x70000000));
        users.put(u.id, u);
        return u;
    }

    private User byPhone(String phone) {
        for (User u : users.values()) if (!u.anonymous && phone.equals(u.phone)) return u;
        return null;
    }

    private User byImName(String imName) {
        for (User u : users.values()) if (u.imName.equals(imName)) return u;
        return null;
    }

    /** 请求所代表的用户：userId 参数，否则 token；都没有则 20 */
    private User me(Req r) {
        User u = users.get(r.get("userId"));
        if (u == null) {
            for (User t : users.values()) if (t.token.equals(r.token)) u = t;
        }
        if (u == null) throw fail(20, "请先登录");
        return u;
    }

    private User meOrNull(Req r) {
        try {
            return me(r);
        } catch (Fail f) {
            return null;
        }
    }

    private void useCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(codes.get(phone))) throw fail(2, "验证码错误");
        codes.remove(phone);
    }

    private static void checkBanned(String name) {
        for (String w : BANNED) if (name.contains(w)) throw fail(22, "关键词包含敏感词汇");
    }

    private static JsonObject loginAnswer(User u) {
        return ok("easemobUserName", u.imName, "easemobPassword", u.imPassword, "userId", u.id,
                "userName", u.name, "token", u.token, "location", u.location, "sex", u.sex,
                "age", u.age, "intro", u.intro, "headImage", u.headImage);
    }

    private static JsonObject userBean(User u) {
        return obj("userId", u.id, "userName", u.name, "easemobName", u.imName, "headImage", u.headImage);
    }

    private static JsonObject shareBean(Share s) {
        return obj("shardId", s.id, "userId", s.author.id, "userName", s.author.name, "headImage", s.author.headImage,
                "keywordId", s.keyword.id, "keywordName", s.keyword.name, "content", s.content,
                "picMiddleUrl", s.pic, "createTime", s.time);
    }

    // ---------------------------------------------------------------- 用户与账号

    private JsonObject loginFirst(Req r) {
        String deviceId = r.get("deviceId");
        if (deviceId.isEmpty()) throw fail(2, "缺少设备号");
        for (User u : users.values()) {
            if (u.anonymous && deviceId.equals(u.deviceId)) return loginAnswer(u);
        }
        User u = newUser("", "", "", 0);
        u.name = "游客" + u.id;
        u.anonymous = true;
        u.deviceId = deviceId;
        u.headImage = r.get("headImage");
        return loginAnswer(u);
    }

    private JsonObject mobileSend(Req r) {
        String phone = r.get("phoneNo");
        if (!phone.matches("\\d{11}")) throw fail(2, "手机号码格式不正确");
        if ("REGISTER".equals(r.get("checkType")) && byPhone(phone) != null) throw fail(8, "手机已经注册");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        log("SMS to " + phone + ": " + code);
        return ok();
    }

    private JsonObject register(Req r) {
        String phone = r.get("mobile");
        if (r.get("userName").isEmpty() || r.get("password").isEmpty()) throw fail(2, "昵称和密码不可为空");
        if (byPhone(phone) != null) throw fail(8, "手机已经注册");
        useCode(phone, r.get("mobileCode"));
        User u = newUser(phone, r.get("password"), r.get("userName"), 3);
        u.headImage = r.get("headImage");
        return loginAnswer(u);
    }

    private JsonObject login(Req r) {
        User u = byPhone(r.get("mobile"));
        if (u == null) throw fail(3, "手机号未注册");
        if (!u.password.equals(r.get("password"))) throw fail(9, "密码错误");
        Double lat = toDouble(r.get("latitude")), lon = toDouble(r.get("longitude"));
        if (lat != null && lon != null) {
            u.lat = lat;
            u.lon = lon;
        }
        return loginAnswer(u);
    }

    private JsonObject passwordReset(Req r) {
        String phone = r.get("mobile");
        if (r.get("password").isEmpty()) throw fail(2, "密码不可为空");
        User u = byPhone(phone);
        if (u == null) throw fail(3, "手机号未注册");
        useCode(phone, r.get("mobileCode"));
        u.password = r.get("password");
        return ok();
    }

    private JsonObject infoUpdate(Req r) {
        User u = me(r);
        switch (r.get("type")) {
            case "USERNAME":
                if (r.get("userName").isEmpty()) throw fail(2, "昵称不可为空");
                u.name = r.get("userName");
                break;
            case "SEX":
                if (!r.get("sex").matches("[01]")) throw fail(2, "性别只能是0或1");
                u.sex = Integer.parseInt(r.get("sex"));
                break;
            case "INTRO":
                u.intro = r.get("intro");
                break;
            case "AGE":
                int age = toInt(r.get("age"), -1);
                if (age < 0 || age > 150) throw fail(2, "年龄不正确");
                u.age = age;
                break;
            case "ADDRESS":
                if (r.get("address").isEmpty()) throw fail(2, "地址不可为空");
                u.location = r.get("address");
                break;
            case "MOBILE":
                String phone = r.get("mobile");
                if (!phone.matches("\\d{11}")) throw fail(2, "手机号码格式不正确");
                User other = byPhone(phone);
                if (other != null && other != u) throw fail(8, "手机已经注册");
                useCode(phone, r.get("mobileCode"));
                u.phone = phone;
                break;
            case "PASSWORD":
                if (!u.password.equals(r.get("oldPassword"))) throw fail(9, "原密码错误");
                if (r.get("password").isEmpty()) throw fail(2, "密码不可为空");
                u.password = r.get("password");
                break;
            default:
                throw fail(2, "未知的修改类型");
        }
        return ok();
    }

    private JsonObject photoUpdate(Req r) {
        User u = me(r);
        byte[] file = r.files.get("file");
        if (file == null || file.length == 0) throw fail(2, "缺少图片");
        u.headImage = savePicture(file);
        return ok("fileName", u.headImage);
    }

    private JsonObject pictureUpload(Req r) {
        byte[] file = r.files.get("file");
        if (file == null || file.length == 0) throw fail(2, "缺少图片");
        return ok("imageUrl", savePicture(file));
    }

    private JsonObject userDetail(Req r) {
        User u = users.get(r.get("checkedUserId"));
        if (u == null) throw fail(20, "没有这个用户");
        User viewer = meOrNull(r);
        List<JsonObject> kws = new ArrayList<>();
        int common = 0;
        for (Keyword k : myKeywords(u)) {
            if (k.members.get(u.id).openStatus == 0) kws.add(obj("keywordName", k.name, "createTime", k.members.get(u.id).joinTime));
            if (viewer != null && viewer != u && k.members.containsKey(viewer.id)) common++;
        }
        List<JsonObject> shard = new ArrayList<>();
        for (Share s : newestShares()) if (s.author == u) shard.add(shareBean(s));
        return ok("userId", u.id, "userName", u.name, "publicKeywordCount", common, "age", u.age,
                "headImage", u.headImage, "sex", u.sex, "intro", u.intro, "registerLocation", u.location,
                "keywords", array(kws), "shard", array(shard));
    }

    private JsonObject basicInfo(Req r) {
        List<JsonObject> us = new ArrayList<>(), gs = new ArrayList<>();
        for (String name : r.get("easemobNames").split(",")) {
            User u = byImName(name.trim());
            if (u != null) us.add(obj("easemobName", u.imName, "headImage", u.headImage, "userId", u.id, "userName", u.name));
        }
        for (String id : r.get("easemobGroupIds").split(",")) {
            Keyword k = keywords.get(id.trim());
            if (k != null) gs.add(obj("keywordId", k.id, "keywordName", k.name));
        }
        return ok("users", array(us), "groups", array(gs));
    }

    private JsonObject feedBack(Req r) {
        if (r.get("content").isEmpty()) throw fail(2, "反馈内容不能为空");
        User u = meOrNull(r);
        feedbacks.add(new String[]{u == null ? "" : u.id, r.get("userName"), r.get("content")});
        return ok();
    }

    private JsonObject report(Req r) {
        if (r.get("content").isEmpty() || r.get("reportedUserId").isEmpty()) throw fail(2, "举报内容不能为空");
        User u = meOrNull(r);
        reports.add(new String[]{u == null ? "" : u.id, r.get("reportedUserId"), r.get("reportedUserName"), r.get("content")});
        return ok();
    }

    // ---------------------------------------------------------------- 词群

    private int shareCount(Keyword k) {
        int n = 0;
        for (Share s : shares) if (s.keyword == k) n++;
        return n;
    }

    /** 按成员数加分享数从多到少 */
    private List<Keyword> byHeat(List<Keyword> list) {
        list.sort(Comparator.comparingInt((Keyword k) -> k.members.size() + shareCount(k)).reversed());
        return list;
    }

    /** 用户加入的词群，最近加入的在前 */
    private List<Keyword> myKeywords(User u) {
        List<Keyword> list = new ArrayList<>();
        for (Keyword k : keywords.values()) if (k.members.containsKey(u.id)) list.add(k);
        list.sort(Comparator.comparingLong((Keyword k) -> k.members.get(u.id).joinTime).reversed());
        return list;
    }

    private static JsonObject keywordList(List<Keyword> list) {
        List<JsonObject> values = new ArrayList<>();
        for (Keyword k : list) values.add(obj("keywordId", k.id, "keywordName", k.name));
        return ok("total", values.size(), "values", array(values));
    }

    private JsonObject keywordHot(Req r) {
        return keywordList(byHeat(new ArrayList<>(keywords.values())));
    }

    private JsonObject keywordNearby(Req r) {
        User me = me(r);
        List<Keyword> list = new ArrayList<>();
        if (me.lat != null) {
            for (Keyword k : keywords.values()) {
                for (String id : k.members.keySet()) {
                    User m = users.get(id);
                    if (m.lat != null && km(me.lat, me.lon, m.lat, m.lon) <= NEARBY_KM) {
                        list.add(k);
                        break;
                    }
                }
            }
        }
        return keywordList(byHeat(list));
    }

    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** 与我的词群有共同成员、而我未加入的词群 */
    private JsonObject keywordInterest(Req r) {
        User me = me(r);
        Set<String> people = new HashSet<>();
        for (Keyword k : myKeywords(me)) people.addAll(k.members.keySet());
        people.remove(me.id);
        List<Keyword> list = new ArrayList<>();
        for (Keyword k : keywords.values()) {
            if (k.members.containsKey(me.id)) continue;
            for (String id : k.members.keySet()) {
                if (people.contains(id)) {
                    list.add(k);
                    break;
                }
            }
        }
        return keywordList(byHeat(list));
    }

    private Keyword keywordByName(String name) {
        for (Keyword k : keywords.values()) if (k.name.equals(name)) return k;
        return null;
    }

    private Keyword keyword(Req r) {
        Keyword k = keywords.get(r.get("keywordId"));
        if (k == null) throw fail(20, "没有这个词群");
        return k;
    }

    private static void join(Keyword k, User u) {
        if (k.members.containsKey(u.id)) return;
        Member m = new Member();
        m.joinTime = System.currentTimeMillis();
        k.members.put(u.id, m);
    }

    private JsonObject keywordSearch(Req r) {
        String name = r.get("keywordName");
        if (name.isEmpty()) throw fail(2, "关键词不可为空");
        checkBanned(name);
        Keyword k = keywordByName(name);
        if (k == null) throw fail(20, "没有这个词群");
        return ok("keywordId", k.id, "keywordName", k.name);
    }

    private Keyword createKeyword(String name, long time) {
        Keyword k = new Keyword();
        k.id = String.valueOf(nextKeyword++);
        k.name = name;
        k.createTime = time;
        keywords.put(k.id, k);
        return k;
    }

    private JsonObject keywordCreate(Req r) {
        User me = me(r);
        String name = r.get("keywordName");
        if (name.isEmpty()) throw fail(2, "关键词不可为空");
        checkBanned(name);
        Keyword k = keywordByName(name);
        if (k == null) k = createKeyword(name, System.currentTimeMillis());
        join(k, me);
        return ok("keywordId", k.id, "keywordName", k.name);
    }

    private JsonObject keywordGet(Req r) {
        Keyword k = keyword(r);
        User me = meOrNull(r);
        if (me != null) join(k, me);
        List<JsonObject> members = new ArrayList<>();
        for (String id : k.members.keySet()) members.add(userBean(users.get(id)));
        return ok("keywordId", k.id, "keywordName", k.name, "createTime", k.createTime,
                "users", obj("total", members.size(), "values", array(members)));
    }

    private JsonObject keywordUserList(Req r) {
        Keyword k = keyword(r);
        List<JsonObject> members = new ArrayList<>();
        for (String id : k.members.keySet()) members.add(userBean(users.get(id)));
        return merge(ok(), page(members, r.get("startNum"), r.get("limit")));
    }

    private JsonObject ownerKeyword(Req r) {
        User me = me(r);
        List<JsonObject> values = new ArrayList<>();
        for (Keyword k : myKeywords(me)) {
            Member m = k.members.get(me.id);
            values.add(obj("keywordId", k.id, "keywordName", k.name, "openStatus", m.openStatus, "createTime", m.joinTime));
        }
        return ok("total", values.size(), "values", array(values));
    }

    private Member membership(Req r) {
        User me = me(r);
        Member m = keyword(r).members.get(me.id);
        if (m == null) throw fail(20, "未加入这个词群");
        return m;
    }

    /** 取该行当前的公开状态并取反 */
    private JsonObject ownerKeywordStatus(Req r) {
        Member m = membership(r);
        m.openStatus = m.openStatus == 0 ? 1 : 0;
        return ok("openStatus", m.openStatus);
    }

    private JsonObject ownerKeywordQuit(Req r) {
        membership(r);
        keyword(r).members.remove(me(r).id);
        return ok();
    }

    private JsonObject ownerKeywordDeleteAll(Req r) {
        User me = me(r);
        for (Keyword k : keywords.values()) k.members.remove(me.id);
        return ok();
    }

    // ---------------------------------------------------------------- 分享与评论

    private List<Share> newestShares() {
        List<Share> list = new ArrayList<>(shares);
        list.sort(Comparator.comparingLong((Share s) -> s.time).thenComparingInt(s -> s.id).reversed());
        return list;
    }

    private Share addShare(Keyword k, User author, String content, String pic, long time) {
        Share s = new Share();
        s.id = nextShare++;
        s.keyword = k;
        s.author = author;
        s.content = content;
        s.pic = pic;
        s.time = time;
        shares.add(s);
        return s;
    }

    private JsonObject shareCreate(Req r, String pic) {
        User me = me(r);
        Keyword k = keyword(r);
        if (pic == null && r.get("content").isEmpty()) throw fail(2, "分享内容不能为空");
        Share s = addShare(k, me, r.get("content"), pic == null ? "" : pic, System.currentTimeMillis());
        return ok("shardId", s.id);
    }

    private JsonObject shareCreatePicture(Req r) {
        byte[] file = r.files.get("file");
        if (file == null || file.length == 0) throw fail(2, "缺少图片");
        me(r);
        keyword(r);
        return shareCreate(r, savePicture(file));
    }

    private JsonObject shareList(Req r) {
        Keyword k = keyword(r);
        List<JsonObject> values = new ArrayList<>();
        for (Share s : newestShares()) if (s.keyword == k) values.add(shareBean(s));
        return ok("shares", page(values, r.get("startNum"), r.get("limit")));
    }

    private JsonObject ownerShare(Req r) {
        User me = me(r);
        List<JsonObject> values = new ArrayList<>();
        for (Share s : newestShares()) if (s.author == me) values.add(shareBean(s));
        return ok("total", values.size(), "values", array(values));
    }

    private Share share(Req r) {
        int id = toInt(r.get("shareId"), -1);
        for (Share s : shares) if (s.id == id) return s;
        throw fail(20, "没有这个分享");
    }

    private Comment addComment(Share s, User u, String content, long time) {
        Comment c = new Comment();
        c.user = u;
        c.content = content;
        c.time = time;
        c.read = u == s.author;
        s.comments.add(c);
        return c;
    }

    private JsonObject discussCreate(Req r) {
        User me = me(r);
        Share s = share(r);
        if (r.get("content").isEmpty()) throw fail(2, "评论内容不能为空");
        addComment(s, me, r.get("content"), System.currentTimeMillis());
        return ok();
    }

    /** 单个分享的评论，按时间先后 */
    private JsonObject discussList(Req r) {
        Share s = share(r);
        List<JsonObject> values = new ArrayList<>();
        for (Comment c : s.comments) values.add(obj("content", c.content, "userName", c.user.name, "createTime", c.time));
        return merge(ok(), page(values, r.get("startNum"), r.get("limit")));
    }

    /** 别人对我的分享的评论，最新的在前 */
    private List<Object[]> commentsOnMyShares(User me) {
        List<Object[]> list = new ArrayList<>();
        for (Share s : shares) {
            if (s.author != me) continue;
            for (Comment c : s.comments) if (c.user != me) list.add(new Object[]{s, c});
        }
        list.sort(Comparator.comparingLong((Object[] sc) -> ((Comment) sc[1]).time).reversed());
        return list;
    }

    private JsonObject unreadCount(Req r) {
        int n = 0;
        for (Object[] sc : commentsOnMyShares(me(r))) if (!((Comment) sc[1]).read) n++;
        return ok("count", n);
    }

    /** 列出并标为已读 */
    private JsonObject ownerDiscussList(Req r) {
        List<Object[]> all = commentsOnMyShares(me(r));
        int from = Math.min(toInt(r.get("index"), 0), all.size());
        int to = Math.min(all.size(), from + Math.max(0, toInt(r.get("limit"), all.size())));
        List<JsonObject> values = new ArrayList<>();
        for (Object[] sc : all.subList(from, to)) {
            Share s = (Share) sc[0];
            Comment c = (Comment) sc[1];
            c.read = true;
            values.add(obj("userName", c.user.name, "headImage", c.user.headImage, "content", c.content,
                    "shareContent", s.content, "keywordName", s.keyword.name, "createTime", c.time));
        }
        return ok("total", all.size(), "values", array(values));
    }

    // ---------------------------------------------------------------- 阳光

    private JsonObject sunCheckin(Req r) {
        User me = me(r);
        if (today().equals(me.lastCheckin)) throw fail(14, "今天已经领过了");
        me.lastCheckin = today();
        me.sun++;
        return ok("sunCount", me.sun);
    }

    /** type SHARE 点赞分享、USER 赠送用户（每天一次）、CHAT 聊天中赠送：赠送者减，接收者加 */
    private JsonObject changeSunCount(Req r) {
        User me = me(r);
        int n = Math.abs(toInt(r.get("changeSunCount"), 0));
        if (n == 0) throw fail(2, "阳光数量不正确");
        String type = r.get("type");
        User to;
        Share s = null;
        if ("SHARE".equals(type)) {
            s = share(r);
            to = s.author;
        } else if ("USER".equals(type) || "CHAT".equals(type)) {
            to = users.get(r.get("changedUserId"));
            if (to == null) throw fail(20, "没有这个用户");
        } else {
            throw fail(2, "未知的类型");
        }
        if (to == me) throw fail(20, "不能给自己送阳光");
        String gift = today() + "|" + me.id + "|" + to.id;
        if (s != null && s.likers.contains(me.id)) throw fail(15, "已点赞");
        if ("USER".equals(type) && gifts.contains(gift)) throw fail(16, "今天已赠送");
        if (me.sun < n) throw fail(13, "阳光数量不够");
        me.sun -= n;
        to.sun += n;
        if (s != null) s.likers.add(me.id);
        if ("USER".equals(type)) gifts.add(gift);
        return ok("sunCount", me.sun);
    }

    // ---------------------------------------------------------------- 初始数据

    private void seed() {
        long now = System.currentTimeMillis(), hour = 3600_000L;
        User ming = newUser("13900000001", "123456", "小明", 5);
        ming.sex = 1;
        ming.age = 22;
        ming.intro = "喜欢旅行和美食";
        ming.location = "北京";
        ming.lat = 39.9042;
        ming.lon = 116.4074;
        User hong = newUser("13900000002", "123456", "小红", 3);
        hong.age = 20;
        hong.intro = "爱拍照";
        hong.location = "北京";
        hong.lat = 39.9500;
        hong.lon = 116.3000;
        Keyword travel = createKeyword("旅行", now - 48 * hour);
        Keyword food = createKeyword("美食", now - 40 * hour);
        Keyword movie = createKeyword("电影", now - 36 * hour);
        Keyword photo = createKeyword("摄影", now - 30 * hour);
        seedJoin(travel, ming, now - 48 * hour, 0);
        seedJoin(travel, hong, now - 47 * hour, 0);
        seedJoin(food, ming, now - 40 * hour, 0);
        seedJoin(food, hong, now - 39 * hour, 0);
        seedJoin(movie, ming, now - 36 * hour, 0);
        seedJoin(movie, hong, now - 35 * hour, 0);
        seedJoin(photo, hong, now - 30 * hour, 1);
        Share s = addShare(travel, hong, "周末去爬山了，风景很好", "", now - 5 * hour);
        addComment(s, ming, "下次一起去", now - 4 * hour);
        addShare(food, ming, "楼下新开的面馆很好吃", "", now - 3 * hour);
    }

    private static void seedJoin(Keyword k, User u, long time, int openStatus) {
        Member m = new Member();
        m.joinTime = time;
        m.openStatus = openStatus;
        k.members.put(u.id, m);
    }
}
