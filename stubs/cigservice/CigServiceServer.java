// Stand-in for the online image-sharing service (the CAS/DRS API host and the upload host that
// cig/* talks to). A plain in-memory HTTP server on 127.0.0.1; the app reaches it through the
// system property cig.server=<baseUrl()>. Accounts are made by the host (addAccount); devices,
// relations, requests and sent contents live in memory only.
package cigservice;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CigServiceServer {

    /** Error codes (err-cd) as the app's ServerErrorCode table reads them (substring match). */
    public static final String ERR_ACCOUNT = "IB1014";          // unknown mail address / wrong password
    public static final String ERR_DEVICE = "CB1019";           // unknown aliasid
    public static final String ERR_DESTINATION = "AB1003-50";   // own mail as share partner / receiver not valid
    public static final String ERR_PARAM_CAS = "CB1003";        // empty or wrong field (general error)
    public static final String ERR_PARAM_DRS = "AB1003";
    public static final String ERR_TOKEN = "AB003";             // contents.approver: ask for fresh tokens
    public static final String ERR_MAINTENANCE = "CA1005";

    private static final String DEFAULT_CDBS = "52428800";

    static final class Account {
        String mail, password, nickname, alias, userNumber;
        final Map<String, String> capabilities = new LinkedHashMap<>();
    }

    static final class Device {
        Account account;
        String accessId, pw;
    }

    static final class Relation {
        String id, t, tNickname, r, status;
    }

    static final class Send {
        String id, sender;
        List<String> receivers = new ArrayList<>();
        final List<Item> items = new ArrayList<>();
        Item album;
        boolean complete;
        long time = System.currentTimeMillis();
    }

    static final class Item {
        Send send;
        String detailId, fn, ct, cc, cUuid, cdn, cdbs, token;
        // pair number: as the app sent it (pn_n), "0" for a station's album
        String pn = "0";
        byte[] data;
        final TreeMap<Integer, byte[]> parts = new TreeMap<>();
    }

    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    static final class Fail extends Exception {
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final String base;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accountsByMail = new LinkedHashMap<>();
    private final Map<String, Account> accountsByAlias = new HashMap<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final List<Relation> relations = new ArrayList<>();
    private final Map<String, Send> sends = new LinkedHashMap<>();
    private final Map<String, Send> openSends = new HashMap<>();
    private final Map<String, Item> tokens = new HashMap<>();
    private final Map<String, byte[]> blobs = new HashMap<>();
    private final Set<String> downloaded = new HashSet<>();
    private final Map<String, String> failNext = new HashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private int seq;

    private CigServiceServer(int port) throws IOException {
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        this.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cig-stand-in");
            t.setDaemon(true);
            return t;
        });
        this.server.setExecutor(this.executor);
        this.server.createContext("/", this::handle);
        this.base = "http://127.0.0.1:" + this.server.getAddress().getPort();
    }

    /** Starts the stand-in on 127.0.0.1:port (0 = any free port). */
    public static CigServiceServer start(int port) throws IOException {
        CigServiceServer s = new CigServiceServer(port);
        s.server.start();
        return s;
    }

    public String baseUrl() {
        return this.base;
    }

    public void stop() {
        this.server.stop(0);
        this.executor.shutdownNow();
    }

    /** java -cp <classes> cigservice.CigServiceServer [port] [mail:password[:nickname] ...] */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        CigServiceServer s = start(port);
        for (int i = 1; i < args.length; i++) {
            String[] a = args[i].split(":", 3);
            s.addAccount(a[0], a.length > 1 ? a[1] : "", a.length > 2 ? a[2] : "");
        }
        System.out.println("cig service stand-in on " + s.baseUrl() + " (set -Dcig.server=" + s.baseUrl() + ")");
        new CountDownLatch(1).await();
    }

    // ─── host / test API ──────────────────────────────────────────────────────────────────────

    /** Creates a service account; returns its alias id. */
    public synchronized String addAccount(String mail, String password, String nickname) {
        Account a = this.accountsByMail.get(mail);
        if (a == null) {
            a = new Account();
            a.mail = mail;
            a.alias = "A" + String.format(Locale.US, "%08d", ++this.seq);
            a.userNumber = String.valueOf(100000 + this.seq);
            this.accountsByMail.put(mail, a);
            this.accountsByAlias.put(a.alias, a);
        }
        a.password = password;
        a.nickname = nickname == null ? "" : nickname;
        return a.alias;
    }

    public synchronized String aliasOf(String mail) {
        Account a = this.accountsByMail.get(mail);
        return a == null ? null : a.alias;
    }

    /** Number of devices registered (device.registration) for the account. */
    public synchronized int deviceCount(String mail) {
        int n = 0;
        for (Device d : this.devices.values()) {
            if (d.account.mail.equals(mail)) {
                n++;
            }
        }
        return n;
    }

    /** Capability pairs last set for the account by client.capability.setup. */
    public synchronized Map<String, String> capabilities(String mail) {
        Account a = this.accountsByMail.get(mail);
        return a == null ? null : new LinkedHashMap<>(a.capabilities);
    }

    /** Status code ("01".."05") of the newest relation requested by fromMail to toMail, or null. */
    public synchronized String relationStatus(String fromMail, String toMail) {
        String t = aliasOf(fromMail), r = aliasOf(toMail);
        String status = null;
        for (Relation rel : this.relations) {
            if (rel.t.equals(t) && rel.r.equals(r)) {
                status = rel.status;
            }
        }
        return status;
    }

    /** Album ids of the completed sends from fromMail to toMail, oldest first. */
    public synchronized List<String> sentAlbums(String fromMail, String toMail) {
        List<String> out = new ArrayList<>();
        for (Send s : sendsTo(aliasOf(fromMail), aliasOf(toMail), true)) {
            out.add(s.album.cUuid);
        }
        return out;
    }

    /** The contents (bytes, one per content id) of the completed sends from fromMail to toMail. */
    public synchronized List<byte[]> receivedContents(String fromMail, String toMail) {
        List<byte[]> out = new ArrayList<>();
        for (Send s : sendsTo(aliasOf(fromMail), aliasOf(toMail), true)) {
            for (Item it : contentsOf(s)) {
                out.add(it.data);
            }
        }
        return out;
    }

    /** The album descriptor XML of a completed send, or null. */
    public synchronized String albumXml(String albumId) {
        for (Send s : this.sends.values()) {
            if (s.complete && s.album.cUuid.equals(albumId)) {
                return new String(s.album.data, StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /** True when toMail has acknowledged the album (download-status-changer, downloaded=1). */
    public synchronized boolean isDownloaded(String albumId, String toMail) {
        for (Send s : this.sends.values()) {
            if (s.album != null && s.album.cUuid.equals(albumId)) {
                return this.downloaded.contains(aliasOf(toMail) + "/" + s.id + "/" + s.album.detailId);
            }
        }
        return false;
    }

    /**
     * Puts a finished album into the service as a station of fromMail's account would send it to
     * toMail (descriptor without MobileInfo, so the app lists it for receiving). Returns its id.
     */
    public synchronized String addStationAlbum(String fromMail, String toMail, List<String> names, List<byte[]> jpegs) {
        if (aliasOf(fromMail) == null || aliasOf(toMail) == null) {
            throw new IllegalArgumentException("unknown account");
        }
        Send s = new Send();
        s.id = "RQ" + (++this.seq);
        s.sender = aliasOf(fromMail);
        s.receivers.add(aliasOf(toMail));
        String albumId = s.sender + "_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + "_" + this.seq;
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < jpegs.size(); i++) {
            Item it = newItem(s, names.get(i), "image/jpeg", "01", contentKey(jpegs.get(i), names.get(i)));
            it.data = jpegs.get(i);
            list.append("<ContentFile size=\"").append(it.data.length).append("\" uuid=\"").append(esc(it.cUuid))
                    .append("\">{\"META_TITLE\":\"").append(esc(json(names.get(i)))).append("\"}</ContentFile>");
        }
        String title = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US).format(new Date());
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><CmstAlbum SrcCmst=\"Station_" + esc(s.sender)
                + "\"><AlbumInfo uuid=\"" + esc(albumId) + "\">{\"META_TITLE\":\"" + title + "\",\"TOTAL_DURATION\":0}</AlbumInfo>"
                + "<ContentsList>" + list + "</ContentsList><DeviceInfo type=\"Station\"></DeviceInfo></CmstAlbum>";
        s.album = newItem(s, albumId + ".xml", "text/xml", "04", albumId);
        s.album.data = xml.getBytes(StandardCharsets.UTF_8);
        s.complete = true;
        this.sends.put(s.id, s);
        return albumId;
    }

    /** The next call of apiName (e.g. "device.registration", "contents.approver", "upload") answers errCd. */
    public synchronized void failNext(String apiName, String errCd) {
        this.failNext.put(apiName, errCd);
    }

    /** "METHOD path" of every request received, in order. */
    public List<String> requests() {
        synchronized (this.requests) {
            return new ArrayList<>(this.requests);
        }
    }

    // ─── HTTP plumbing ───────────────────────────────────────────────────────────────────────

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getRawPath();
            this.requests.add(method + " " + path);
            synchronized (this) {
                reply = dispatch(method, path, ex.getRequestURI().getRawQuery(), ex.getRequestHeaders(), body);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply.body);
        }
    }

    private Reply dispatch(String method, String path, String query, Headers headers, byte[] body) {
        String p = path.replaceAll("^/+|/+$", "");
        if (p.startsWith("dl/")) {
            return download(p.substring(3).split("/"));
        }
        String name;
        boolean upload = false;
        if (p.startsWith("cas.api.") || p.startsWith("drs.api.")) {
            name = p.substring(8);
        } else if (p.startsWith("api.")) {
            name = p.substring(4);
            upload = true;
        } else {
            return new Reply(404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
        }
        if (!authorized(headers.getFirst("Authorization"))) {
            return xml(401, error("CB1001", "authentication failed"));
        }
        String key = upload ? "upload" : name;
        String forced = this.failNext.remove(key);
        if (forced != null) {
            return xml(200, error(forced, "forced by the host"));
        }
        try {
            if (upload) {
                return xml(200, ok(upload(multipart(headers.getFirst("Content-Type"), body))));
            }
            Map<String, String> f = form("GET".equals(method) ? query : new String(body, StandardCharsets.UTF_8));
            switch (name) {
                case "device.registration": return xml(200, ok(registration(f)));
                case "client.capability.setup": return xml(200, ok(capabilitySetup(f)));
                case "user.status": return xml(200, ok(userStatus(f)));
                case "share.relation.status": return xml(200, ok(relationStatus(f)));
                case "share.relation.request": return xml(200, ok(relationRequest(f)));
                case "share.relation.setup": return xml(200, ok(relationSetup(f)));
                case "share.relation.release": return xml(200, ok(relationRelease(f)));
                case "share.contents.download-list-url": return xml(200, ok(downloadListUrl(f)));
                case "share.contents.download-status-changer": return xml(200, ok(statusChanger(f)));
                case "contents.approver": return xml(200, ok(approver(f)));
                case "contents.multipart-uploader": return xml(200, ok(partsStatus(f)));
                default:
                    return new Reply(404, "text/plain", ("no such API: " + name).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Fail e) {
            return xml(200, error(e.code, e.getMessage()));
        }
    }

    /** Basic credentials, if sent, must be a device's (accessid, pw); other schemes are accepted. */
    private boolean authorized(String auth) {
        if (auth == null || !auth.regionMatches(true, 0, "Basic ", 0, 6)) {
            return true;
        }
        String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
        for (Device d : this.devices.values()) {
            if (pair.equals(d.accessId + ":" + d.pw)) {
                return true;
            }
        }
        return false;
    }

    private static Reply xml(int status, String text) {
        return new Reply(status, "text/xml; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static String ok(String data) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response version=\"1.0\"><result><result-cd>0</result-cd></result><data>"
                + data + "</data></response>";
    }

    private static String error(String code, String msg) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response version=\"1.0\"><result><result-cd>1</result-cd><err-list><err><err-cd>"
                + esc(code) + "</err-cd><err-msg>" + esc(msg) + "</err-msg></err></err-list></result></response>";
    }

    /** Appends <name>value</name>; an empty value is left out (the app's parser needs text in every data tag). */
    private static void el(StringBuilder sb, String name, String value) {
        if (value != null && !value.isEmpty()) {
            sb.append('<').append(name).append('>').append(esc(value)).append("</").append(name).append('>');
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String json(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /** The app sends k=v&k=v without percent-encoding, so values are taken as they are. */
    private static Map<String, String> form(String text) {
        Map<String, String> m = new LinkedHashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    m.put(pair.substring(0, i), pair.substring(i + 1));
                } else if (!pair.isEmpty()) {
                    m.put(pair, "");
                }
            }
        }
        return m;
    }

    /** Indexes n of the keys name_n present in the form, ascending. */
    private static TreeSet<Integer> indexes(Map<String, String> f, String name) {
        TreeSet<Integer> out = new TreeSet<>();
        for (String k : f.keySet()) {
            if (k.startsWith(name + "_") && k.substring(name.length() + 1).matches("\\d+")) {
                out.add(Integer.valueOf(k.substring(name.length() + 1)));
            }
        }
        return out;
    }

    private static String need(Map<String, String> f, String key, String code) throws Fail {
        String v = f.get(key);
        if (v == null || v.isEmpty()) {
            throw new Fail(code, key + " is empty");
        }
        return v;
    }

    private Account alias(Map<String, String> f, String key, String code) throws Fail {
        Account a = this.accountsByAlias.get(need(f, key, code));
        if (a == null) {
            throw new Fail(code.startsWith("A") ? "AB1019" : ERR_DEVICE, key + " is not registered");
        }
        return a;
    }

    private String token(int bytes) {
        byte[] b = new byte[bytes];
        this.random.nextBytes(b);
        return String.format("%0" + (bytes * 2) + "x", new BigInteger(1, b));
    }

    // ─── CAS calls ───────────────────────────────────────────────────────────────────────────

    private String registration(Map<String, String> f) throws Fail {
        String mail = need(f, "mail_address", "IB1003");
        String password = need(f, "user_pw", "IB1003");
        Account a = this.accountsByMail.get(mail);
        if (a == null) {
            throw new Fail(ERR_ACCOUNT, "no account for " + mail);
        }
        if (!a.password.equals(password)) {
            throw new Fail(ERR_ACCOUNT, "wrong password");
        }
        String id = f.getOrDefault("id", "");
        Device d = this.devices.get(mail + "/" + id);
        if (d == null) {
            d = new Device();
            d.account = a;
            d.accessId = "AC" + token(8);
            d.pw = token(12);
            this.devices.put(mail + "/" + id, d);
        }
        StringBuilder sb = new StringBuilder();
        el(sb, "accessid", d.accessId);
        el(sb, "aliasid", a.alias);
        el(sb, "pw", d.pw);
        return sb.toString();
    }

    private String capabilitySetup(Map<String, String> f) throws Fail {
        Account a = alias(f, "aliasid", ERR_PARAM_CAS);
        for (int n : indexes(f, "key")) {
            a.capabilities.put(f.get("key_" + n), f.getOrDefault("value_" + n, ""));
        }
        return "";
    }

    private String userStatus(Map<String, String> f) throws Fail {
        Account a = alias(f, "aliasid", ERR_PARAM_CAS);
        StringBuilder sb = new StringBuilder();
        el(sb, "global_user_number", a.userNumber);
        el(sb, "mail_address", a.mail);
        el(sb, "aliasid", a.alias);
        return sb.toString();
    }

    /** Relations that are pending (01) or confirmed (02); t/r are OR-ed with conjunctive_operator=1, else AND-ed. */
    private String relationStatus(Map<String, String> f) throws Fail {
        String t = f.get("t_aliasid"), r = f.get("r_aliasid"), id = f.get("share_request_id");
        if (t == null && r == null && id == null) {
            throw new Fail(ERR_PARAM_CAS, "t_aliasid and r_aliasid are empty");
        }
        boolean or = "1".equals(f.get("conjunctive_operator"));
        StringBuilder sb = new StringBuilder();
        for (Relation rel : this.relations) {
            boolean mt = t != null && rel.t.equals(t), mr = r != null && rel.r.equals(r);
            boolean match = or ? (mt || mr) : ((t == null || mt) && (r == null || mr));
            if (!match || (id != null && !rel.id.equals(id)) || !("01".equals(rel.status) || "02".equals(rel.status))) {
                continue;
            }
            Account ta = this.accountsByAlias.get(rel.t), ra = this.accountsByAlias.get(rel.r);
            el(sb, "share-request-id", rel.id);
            el(sb, "t_aliasid", rel.t);
            el(sb, "t_nickname", rel.tNickname.isEmpty() ? ta.nickname : rel.tNickname);
            el(sb, "t_mail_address", ta.mail);
            el(sb, "r_aliasid", rel.r);
            el(sb, "r_nickname", ra.nickname);
            el(sb, "r_mail_address", ra.mail);
            el(sb, "status", rel.status);
        }
        return sb.toString();
    }

    private String relationRequest(Map<String, String> f) throws Fail {
        Account me = alias(f, "aliasid", ERR_PARAM_CAS);
        Account partner = this.accountsByMail.get(need(f, "mail_address", ERR_DESTINATION));
        if (partner == null || partner == me) {
            throw new Fail(partner == null ? ERR_ACCOUNT : ERR_DESTINATION, "mail_address is not a valid destination");
        }
        Relation rel = new Relation();
        rel.id = "SR" + String.format(Locale.US, "%08d", ++this.seq);
        rel.t = me.alias;
        rel.tNickname = f.getOrDefault("nickname", "");
        rel.r = partner.alias;
        rel.status = "01";
        this.relations.add(rel);
        StringBuilder sb = new StringBuilder();
        el(sb, "share-request-id", rel.id);
        return sb.toString();
    }

    /**
     * Answers a pending request: "02" accepts it (confirmed), "01" is what the app sends to reject
     * it (denied, 03), "03" is what it sends to withdraw it (cancelled, 05).
     */
    private String relationSetup(Map<String, String> f) throws Fail {
        String t = alias(f, "t_aliasid", ERR_PARAM_CAS).alias;
        String r = alias(f, "r_aliasid", ERR_PARAM_CAS).alias;
        String status = need(f, "status", ERR_PARAM_CAS);
        String id = need(f, "share_request_id", ERR_PARAM_CAS);
        Relation rel = null;
        for (Relation x : this.relations) {
            if (x.id.equals(id)) {
                rel = x;
            }
        }
        if (rel == null || !rel.t.equals(t) || !rel.r.equals(r)) {
            throw new Fail(ERR_PARAM_CAS, "share_request_id does not match t_aliasid/r_aliasid");
        }
        if (!"01".equals(rel.status)) {
            throw new Fail(ERR_PARAM_CAS, "the request is no longer pending");
        }
        switch (status) {
            case "02": rel.status = "02"; break;
            case "01": rel.status = "03"; break;
            case "03": rel.status = "05"; break;
            default: throw new Fail(ERR_PARAM_CAS, "status " + status + " is not valid");
        }
        return "";
    }

    private Relation confirmed(String a, String b) {
        for (Relation rel : this.relations) {
            if ("02".equals(rel.status) && (rel.t.equals(a) && rel.r.equals(b) || rel.t.equals(b) && rel.r.equals(a))) {
                return rel;
            }
        }
        return null;
    }

    /** Ends the confirmed relation between the two (either direction); none left is not an error. */
    private String relationRelease(Map<String, String> f) throws Fail {
        String t = alias(f, "t_aliasid", ERR_PARAM_CAS).alias;
        String r = alias(f, "r_aliasid", ERR_PARAM_CAS).alias;
        for (Relation rel; (rel = confirmed(t, r)) != null; ) {
            rel.status = "04";
        }
        return "";
    }

    private String downloadListUrl(Map<String, String> f) throws Fail {
        String t = alias(f, "t_aliasid", ERR_PARAM_CAS).alias;
        String r = alias(f, "r_aliasid", ERR_PARAM_CAS).alias;
        if (confirmed(t, r) == null) {
            throw new Fail(ERR_PARAM_CAS, "no confirmed share between t_aliasid and r_aliasid");
        }
        StringBuilder sb = new StringBuilder();
        el(sb, "url_contents_list", this.base + "/dl/list/" + t + "/" + r);
        return sb.toString();
    }

    private String statusChanger(Map<String, String> f) throws Fail {
        alias(f, "t_aliasid", ERR_PARAM_CAS);
        String r = alias(f, "r_aliasid", ERR_PARAM_CAS).alias;
        TreeSet<Integer> ns = indexes(f, "request_id");
        if (ns.isEmpty()) {
            throw new Fail(ERR_PARAM_CAS, "request_id_1 is empty");
        }
        List<String> marks = new ArrayList<>();
        for (int n : ns) {
            Send s = this.sends.get(f.get("request_id_" + n));
            String detail = need(f, "req_detail_id_" + n, ERR_PARAM_CAS);
            Item it = s == null ? null : findItem(s, detail);
            if (it == null || !it.cUuid.equals(f.get("c_uuid_" + n)) || !s.receivers.contains(r)) {
                throw new Fail(ERR_PARAM_CAS, "request_id_" + n + "/req_detail_id_" + n + "/c_uuid_" + n + " not found");
            }
            if ("1".equals(f.get("downloaded_" + n))) {
                marks.add(r + "/" + s.id + "/" + detail);
            }
        }
        this.downloaded.addAll(marks);
        return "";
    }

    private static Item findItem(Send s, String detailId) {
        for (Item it : s.items) {
            if (it.detailId.equals(detailId)) {
                return it;
            }
        }
        return null;
    }

    // ─── DRS calls and the upload host ───────────────────────────────────────────────────────

    private Item newItem(Send s, String fn, String ct, String cc, String cUuid) {
        Item it = new Item();
        it.send = s;
        it.detailId = String.valueOf(s.items.size() + 1);
        it.fn = fn;
        it.ct = ct;
        it.cc = cc;
        it.cUuid = cUuid;
        it.token = "TK" + token(12);
        s.items.add(it);
        this.tokens.put(it.token, it);
        return it;
    }

    /**
     * Hands out one token (and reuse flag) per indexed item, in index order. A normal call opens a
     * send to the receivers r_aliasid_k (the text/xml item is the album); a token_reacq_fl=1 call
     * gives the tokens of the sender's unfinished send again, matched by c_uuid.
     */
    private String approver(Map<String, String> f) throws Fail {
        String t = alias(f, "t_aliasid", ERR_PARAM_DRS).alias;
        TreeSet<Integer> ns = indexes(f, "c_uuid");
        if (ns.isEmpty()) {
            throw new Fail(ERR_PARAM_DRS, "c_uuid_1 is empty");
        }
        List<Item> out = new ArrayList<>();
        if ("1".equals(f.get("token_reacq_fl")) || !indexes(f, "token_reacq_fl").isEmpty()) {
            String last = f.get("c_uuid_" + ns.last());
            Send s = null;
            for (Send x : this.sends.values()) {
                if (x.sender.equals(t) && !x.complete) {
                    for (Item it : x.items) {
                        if (it.cUuid.equals(last)) {
                            s = x;
                        }
                    }
                }
            }
            if (s == null) {
                throw new Fail(ERR_TOKEN, "no unfinished send holds c_uuid_" + ns.last());
            }
            for (int n : ns) {
                Item found = null;
                for (Item it : s.items) {
                    if (it.cUuid.equals(f.get("c_uuid_" + n)) && !out.contains(it)) {
                        found = it;
                        break;
                    }
                }
                if (found == null) {
                    throw new Fail(ERR_TOKEN, "c_uuid_" + n + " is not in the send");
                }
                out.add(found);
            }
        } else {
            List<String> receivers = new ArrayList<>();
            for (int k : indexes(f, "r_aliasid")) {
                String r = f.get("r_aliasid_" + k);
                if (!this.accountsByAlias.containsKey(r) || confirmed(t, r) == null) {
                    throw new Fail(ERR_DESTINATION, "r_aliasid_" + k + " is not a share destination");
                }
                receivers.add(r);
            }
            for (int n : ns) {
                need(f, "fn_" + n, ERR_PARAM_DRS);
                need(f, "ct_" + n, ERR_PARAM_DRS);
                need(f, "cc_" + n, ERR_PARAM_DRS);
            }
            Send s = this.openSends.get(t);
            if (s == null) {
                if (receivers.isEmpty()) {
                    throw new Fail(ERR_PARAM_DRS, "r_aliasid_1 is empty");
                }
                s = new Send();
                s.id = "RQ" + (++this.seq);
                s.sender = t;
                s.receivers = receivers;
                this.sends.put(s.id, s);
            }
            for (int n : ns) {
                String ct = f.get("ct_" + n);
                Item it = newItem(s, f.get("fn_" + n), ct, f.get("cc_" + n), f.get("c_uuid_" + n));
                it.pn = f.getOrDefault("pn_" + n, it.pn);
                it.cdn = f.get("cdn_" + n);
                it.cdbs = f.get("cdbs_" + n);
                if ("text/xml".equals(ct)) {
                    s.album = it;
                } else {
                    it.data = this.blobs.get(t + "/" + it.cUuid);
                }
                out.add(it);
            }
            if (s.album == null) {
                this.openSends.put(t, s);
            } else {
                this.openSends.remove(t);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (Item it : out) {
            el(sb, "token", it.token);
            el(sb, "reuse", it.data != null && it != it.send.album ? "1" : "0");
        }
        return sb.toString();
    }

    /** GET contents.multipart-uploader?token=: the parts of a split content that arrived so far. */
    private String partsStatus(Map<String, String> f) throws Fail {
        Item it = this.tokens.get(need(f, "token", ERR_PARAM_DRS));
        if (it == null) {
            throw new Fail(ERR_PARAM_DRS, "token is not valid");
        }
        StringBuilder parts = new StringBuilder();
        for (int k : it.parts.keySet()) {
            parts.append(parts.length() == 0 ? "" : ",").append(k);
        }
        StringBuilder sb = new StringBuilder();
        el(sb, "cdn", it.cdn == null ? "1" : it.cdn);
        el(sb, "cdbs", it.cdbs == null ? DEFAULT_CDBS : it.cdbs);
        el(sb, "parts", parts.toString());
        return sb.toString();
    }

    /** api.contents.uploader / api.contents.multipart-uploader: token_1, reuse_1, [parts_num_1], file_1. */
    private String upload(Map<String, byte[]> m) throws Fail {
        byte[] tok = m.get("token_1");
        Item it = tok == null ? null : this.tokens.get(new String(tok, StandardCharsets.UTF_8).trim());
        if (it == null) {
            throw new Fail(ERR_PARAM_DRS, "token_1 is not valid");
        }
        boolean reuse = m.containsKey("reuse_1") && "1".equals(new String(m.get("reuse_1"), StandardCharsets.UTF_8).trim());
        byte[] file = m.get("file_1");
        if (reuse) {
            if (it.data == null) {
                throw new Fail(ERR_PARAM_DRS, "reuse_1=1 but the content is not on the service");
            }
            return "";
        }
        if (file == null) {
            throw new Fail(ERR_PARAM_DRS, "file_1 is empty");
        }
        Send s = it.send;
        if (m.containsKey("parts_num_1")) {
            int k = Integer.parseInt(new String(m.get("parts_num_1"), StandardCharsets.UTF_8).trim());
            int cdn = it.cdn == null ? 1 : Integer.parseInt(it.cdn);
            if (k < 1 || k > cdn) {
                throw new Fail(ERR_PARAM_DRS, "parts_num_1 is out of range");
            }
            it.parts.put(k, file);
            if (it.parts.size() == cdn) {
                ByteArrayOutputStream all = new ByteArrayOutputStream();
                for (byte[] part : it.parts.values()) {
                    all.write(part, 0, part.length);
                }
                it.data = all.toByteArray();
            }
        } else {
            it.data = file;
        }
        if (it == s.album) {
            s.complete = true;
            s.time = System.currentTimeMillis();
            this.openSends.remove(s.sender);
        } else if (it.data != null) {
            this.blobs.put(s.sender + "/" + it.cUuid, it.data);
        }
        return "";
    }

    private static Map<String, byte[]> multipart(String contentType, byte[] body) throws Fail {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (!bm.find()) {
            throw new Fail(ERR_PARAM_DRS, "not multipart/form-data");
        }
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Pattern np = Pattern.compile("[; ]name=\"([^\"]*)\"");
        Map<String, byte[]> parts = new HashMap<>();
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int next = indexOf(body, delim, start);
            int head = indexOf(body, blank, start);
            if (next < 0 || head < 0 || head > next) {
                break;
            }
            Matcher nm = np.matcher(new String(body, start, head - start, StandardCharsets.UTF_8));
            if (nm.find()) {
                parts.put(nm.group(1), Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2)));
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (data[i + j] != pat[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ─── URLs the service hands out (contents list, album descriptor, content) ───────────────

    private List<Send> sendsTo(String t, String r, boolean includeDownloaded) {
        List<Send> out = new ArrayList<>();
        for (Send s : this.sends.values()) {
            if (s.complete && s.sender.equals(t) && s.receivers.contains(r)
                    && (includeDownloaded || !this.downloaded.contains(r + "/" + s.id + "/" + s.album.detailId))) {
                out.add(s);
            }
        }
        return out;
    }

    /** The contents of a send that have data, one per content id. */
    private static List<Item> contentsOf(Send s) {
        List<Item> out = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (Item it : s.items) {
            if (it != s.album && it.data != null && seen.add(it.cUuid)) {
                out.add(it);
            }
        }
        return out;
    }

    private Reply download(String[] p) {
        if (p.length == 3 && "list".equals(p[0])) {
            List<Send> list = sendsTo(p[1], p[2], false);
            long time = System.currentTimeMillis();
            for (Send s : list) {
                time = s.time;
            }
            StringBuilder sb = new StringBuilder();
            el(sb, "t_aliasid", p[1]);
            el(sb, "r_aliasid", p[2]);
            el(sb, "create_dt", new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US).format(new Date(time)));
            for (Send s : list) {
                content(sb, s, s.album, this.base + "/dl/album/" + s.id);
                for (Item it : contentsOf(s)) {
                    content(sb, s, it, this.base + "/dl/content/" + s.id + "/" + it.detailId);
                }
            }
            return xml(200, ok(sb.toString()));
        }
        Send s = p.length >= 2 ? this.sends.get(p[1]) : null;
        Item it = null;
        if (s != null && s.complete && p.length == 2 && "album".equals(p[0])) {
            it = s.album;
        } else if (s != null && s.complete && p.length == 3 && "content".equals(p[0])) {
            it = findItem(s, p[2]);
        }
        if (it == null || it.data == null) {
            return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
        return new Reply(200, it.ct, it.data);
    }

    private static void content(StringBuilder sb, Send s, Item it, String location) {
        sb.append("<content>");
        el(sb, "request_id", s.id);
        el(sb, "req_detail_id", it.detailId);
        el(sb, "type", it.ct);
        el(sb, "class", it.cc);
        el(sb, "c_uuid", it.cUuid);
        el(sb, "location", location);
        el(sb, "filename", it.fn);
        el(sb, "size", String.valueOf(it.data.length));
        el(sb, "pn", it.pn);
        sb.append("</content>");
    }

    /** A content id as the app makes it: MD5 of the first 4 KiB, "-", size in hex, extension. */
    private static String contentKey(byte[] data, String name) {
        try {
            byte[] head = Arrays.copyOf(data, Math.min(data.length, 0x1000));
            String digest = new BigInteger(1, MessageDigest.getInstance("MD5").digest(head)).toString(16);
            int dot = name.lastIndexOf('.');
            return digest + "-" + Long.toHexString(data.length) + (dot >= 0 ? name.substring(dot) : "");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
