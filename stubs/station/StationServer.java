// Stand-in for the photo station (the LAN device the app logs in to and browses): a plain HTTP
// server answering the app's /api/acnt/* and /api/stg/* calls and the thumbnail and file paths.
// Its content comes from a folder: each sub-folder is an album, each image or movie file in it an
// item. Album 0 is "all items". Uploads are stored into the folder, in a new sub-folder per upload
// group. Usage: java -cp CLASSES station.StationServer FOLDER [PORT [ADDRESS]] (port 80 on every address by default).
package station;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class StationServer {

    static final Map<String, String> MIME = new HashMap<String, String>();
    static {
        MIME.put("jpg", "image/jpeg");
        MIME.put("jpeg", "image/jpeg");
        MIME.put("png", "image/png");
        MIME.put("gif", "image/gif");
        MIME.put("bmp", "image/bmp");
        MIME.put("mp4", "video/mp4");
        MIME.put("m4v", "video/mp4");
        MIME.put("mov", "video/quicktime");
        MIME.put("mts", "video/vnd.dlna.mpeg-tts");
        MIME.put("m2ts", "video/vnd.dlna.mpeg-tts");
    }

    static final class Album {
        long id;
        File dir;
        String name;
        String comment = "";
        final List<Item> items = new ArrayList<Item>();
    }

    static final class Item {
        long id;
        Album album;
        File file;
        String ext;
        String mime;
        long mtime;
        long width;
        long height;
        String duration = "";
        String comment = "";
        // EXIF orientation (1-8) of the file; the thumbnails are made unturned, so theirs too
        int orientation = 1;
        byte[] thumbS;
        byte[] thumbL;
        int[] color;
    }

    static final class Session {
        final String id;
        long lastSeen = System.currentTimeMillis();
        final Set<Long> added = new TreeSet<Long>();
        final Set<Long> modified = new TreeSet<Long>();
        long reserved;
        Album group;
        long imported;

        Session(String id) {
            this.id = id;
        }
    }

    static final Comparator<Item> ORDER = new Comparator<Item>() {
        public int compare(Item a, Item b) {
            if (a.mtime != b.mtime) return a.mtime < b.mtime ? -1 : 1;
            return a.id < b.id ? -1 : (a.id == b.id ? 0 : 1);
        }
    };

    private final File folder;
    private HttpServer server;
    private ExecutorService executor;
    private final List<Album> albums = new ArrayList<Album>();
    private final Map<Long, Item> items = new HashMap<Long, Item>();
    private long nextAlbumId = 1;
    private long nextItemId = 1;
    private final Map<String, Session> sessions = new LinkedHashMap<String, Session>();
    private Session lockHolder;
    private final SecureRandom random = new SecureRandom();
    private final List<String> playbacks = new ArrayList<String>();

    /** When true, itmplybck/albmplybck are answered 1006 (playback refused). */
    public volatile boolean refusePlayback = false;
    /** Answered by stg/getver. Below 2.4 the app shows its firmware hint. */
    public volatile String firmwareVersion = "2.4.0";
    /** acnt/login answers 2001 when this many sessions are live. */
    public volatile int maxSessions = 8;
    /** A session with no call for this long expires (its calls then get 2003). */
    public volatile long sessionTimeoutMs = 120000;

    private StationServer(File folder) {
        this.folder = folder;
    }

    public static StationServer start(File folder, String address, int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        StationServer s = new StationServer(folder);
        s.scan();
        s.server = HttpServer.create(new InetSocketAddress(address, port), 50);
        s.executor = Executors.newFixedThreadPool(16, r -> {
            Thread t = new Thread(r, "station");
            t.setDaemon(true);
            return t;
        });
        s.server.setExecutor(s.executor);
        s.server.createContext("/", s::handle);
        s.server.start();
        System.out.println("station: serving " + folder + " on " + address + ":" + port + ", "
                + s.albums.size() + " albums, " + s.items.size() + " items");
        return s;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: station.StationServer FOLDER [PORT [ADDRESS]]");
            System.exit(2);
        }
        start(new File(args[0]), args.length > 2 ? args[2] : "0.0.0.0", args.length > 1 ? Integer.parseInt(args[1]) : 80);
    }

    /** Playback requests received so far, e.g. "item albmId=1 itemId=3 file=a.jpg res=1000". */
    public synchronized List<String> playbackLog() {
        return new ArrayList<String>(playbacks);
    }

    public void setRefusePlayback(boolean refuse) {
        refusePlayback = refuse;
    }

    /** Ids of the live sessions. */
    public synchronized Set<String> sessions() {
        return new LinkedHashSet<String>(sessions.keySet());
    }

    /** Ends every live session: the next call with its id gets 2003 and the app logs in again. */
    public synchronized void expireSessions() {
        sessions.clear();
        lockHolder = null;
    }

    // ---- content model ----

    private synchronized void scan() {
        File[] dirs = folder.listFiles(f -> f.isDirectory() && !f.getName().startsWith("."));
        if (dirs == null) throw new IllegalArgumentException("not a folder: " + folder);
        Arrays.sort(dirs);
        for (File dir : dirs) {
            Album a = newAlbum(dir);
            File[] files = dir.listFiles(f -> f.isFile() && MIME.containsKey(ext(f.getName())));
            if (files == null) continue;
            Arrays.sort(files, Comparator.comparingLong(File::lastModified).thenComparing(File::getName));
            for (File f : files) addItem(a, f);
        }
    }

    private Album newAlbum(File dir) {
        Album a = new Album();
        a.id = nextAlbumId++;
        a.dir = dir;
        a.name = dir.getName();
        albums.add(a);
        return a;
    }

    private Item addItem(Album a, File f) {
        Item it = new Item();
        it.id = nextItemId++;
        it.album = a;
        it.file = f;
        it.ext = ext(f.getName());
        it.mime = MIME.get(it.ext);
        it.mtime = f.lastModified();
        if (isVideo(it)) {
            long[] info = new long[3];
            try (RandomAccessFile r = new RandomAccessFile(f, "r")) {
                readBoxes(r, 0, r.length(), info);
            } catch (Exception e) {
                // not an MP4/MOV box structure: no duration or size
            }
            long ms = info[0];
            it.duration = String.format("%02d:%02d:%02d.%03d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000);
            it.width = info[1];
            it.height = info[2];
        } else {
            try (ImageInputStream in = ImageIO.createImageInputStream(f)) {
                Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
                if (readers.hasNext()) {
                    ImageReader r = readers.next();
                    r.setInput(in);
                    it.width = r.getWidth(0);
                    it.height = r.getHeight(0);
                    r.dispose();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            it.orientation = exifOrientation(f);
        }
        a.items.add(it);
        Collections.sort(a.items, ORDER);
        items.put(it.id, it);
        return it;
    }

    /** Reads the movie length (ms) and the first track's width and height from MP4/MOV boxes. */
    private static void readBoxes(RandomAccessFile f, long start, long end, long[] out) throws IOException {
        long pos = start;
        while (pos + 8 <= end) {
            f.seek(pos);
            long size = f.readInt() & 0xffffffffL;
            byte[] t = new byte[4];
            f.readFully(t);
            String type = new String(t, StandardCharsets.ISO_8859_1);
            long hdr = 8;
            if (size == 1) {
                size = f.readLong();
                hdr = 16;
            } else if (size == 0) {
                size = end - pos;
            }
            if (size < hdr) return;
            if (type.equals("moov") || type.equals("trak")) {
                readBoxes(f, pos + hdr, pos + size, out);
            } else if (type.equals("mvhd")) {
                int v = f.readUnsignedByte();
                f.skipBytes(3 + (v == 1 ? 16 : 8));
                long scale = f.readInt() & 0xffffffffL;
                long d = v == 1 ? f.readLong() : f.readInt() & 0xffffffffL;
                out[0] = scale > 0 ? d * 1000 / scale : 0;
            } else if (type.equals("tkhd") && out[1] == 0) {
                int v = f.readUnsignedByte();
                f.skipBytes(3 + (v == 1 ? 32 : 20) + 52);
                out[1] = f.readInt() >>> 16;
                out[2] = f.readInt() >>> 16;
            }
            pos += size;
        }
    }

    /** The Orientation tag of a JPEG's EXIF block (APP1, IFD0), 1 when there is none. */
    private static int exifOrientation(File f) {
        try (RandomAccessFile r = new RandomAccessFile(f, "r")) {
            if (r.readUnsignedShort() != 0xFFD8) return 1;
            for (int marker; ((marker = r.readUnsignedShort()) & 0xFF00) == 0xFF00 && marker != 0xFFDA;) {
                byte[] b = new byte[r.readUnsignedShort() - 2];
                r.readFully(b);
                if (marker != 0xFFE1 || !new String(b, 0, 6, StandardCharsets.ISO_8859_1).equals("Exif\0\0")) continue;
                ByteBuffer t = ByteBuffer.wrap(b, 6, b.length - 6).slice();
                t.order(t.get(0) == 'I' ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
                int ifd = t.getInt(4);
                for (int i = 0, n = t.getShort(ifd) & 0xffff; i < n; i++) {
                    if ((t.getShort(ifd + 2 + 12 * i) & 0xffff) == 0x0112) return t.getShort(ifd + 2 + 12 * i + 8) & 0xffff;
                }
                return 1;
            }
        } catch (Exception e) {
            // not a JPEG or a broken EXIF block
        }
        return 1;
    }

    static String ext(String name) {
        int i = name.lastIndexOf('.');
        return i < 0 ? "" : name.substring(i + 1).toLowerCase(Locale.ROOT);
    }

    static boolean isVideo(Item it) {
        return it.mime.startsWith("video/");
    }

    private List<Item> itemsOf(long albumId) {
        if (albumId == 0) {
            List<Item> all = new ArrayList<Item>(items.values());
            Collections.sort(all, ORDER);
            return all;
        }
        Album a = album(albumId);
        return a == null ? null : a.items;
    }

    private Album album(long id) {
        for (Album a : albums) if (a.id == id) return a;
        return null;
    }

    static String fmt(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
    }

    static String rawDate(long time) {
        return fmt("yyyyMMddHHmmss", time);
    }

    private void changed(Album a, boolean isNew) {
        for (Session s : sessions.values()) {
            if (isNew) s.added.add(a.id);
            else s.modified.add(a.id);
        }
    }

    // ---- thumbnails ----

    /** Small (160x120) or large (480x320) JPEG thumbnail, fitted into that box, made once. */
    private byte[] thumb(Item it, boolean large) throws IOException {
        synchronized (it) {
            if (it.thumbS == null) {
                BufferedImage src = isVideo(it) ? null : ImageIO.read(it.file);
                BufferedImage s = scaled(src, 160, 120);
                it.thumbS = jpeg(s);
                it.thumbL = jpeg(scaled(src, 480, 320));
                long r = 0, g = 0, b = 0, n = (long) s.getWidth() * s.getHeight();
                for (int y = 0; y < s.getHeight(); y++) {
                    for (int x = 0; x < s.getWidth(); x++) {
                        int p = s.getRGB(x, y);
                        r += (p >> 16) & 255;
                        g += (p >> 8) & 255;
                        b += p & 255;
                    }
                }
                it.color = new int[] {(int) (r / n), (int) (g / n), (int) (b / n)};
            }
            return large ? it.thumbL : it.thumbS;
        }
    }

    /**
     * Fits src into w x h. Movies (and files ImageIO cannot decode) get a plain generated image,
     * a dark frame with a light "play" triangle, not a frame of the movie.
     */
    private static BufferedImage scaled(BufferedImage src, int w, int h) {
        if (src == null) {
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(48, 48, 48));
            g.fillRect(0, 0, w, h);
            g.setColor(new Color(220, 220, 220));
            g.fillPolygon(new int[] {w * 2 / 5, w * 2 / 5, w * 3 / 5}, new int[] {h / 3, h * 2 / 3, h / 2}, 3);
            g.dispose();
            return img;
        }
        double f = Math.min(1.0, Math.min((double) w / src.getWidth(), (double) h / src.getHeight()));
        int tw = Math.max(1, (int) Math.round(src.getWidth() * f));
        int th = Math.max(1, (int) Math.round(src.getHeight() * f));
        BufferedImage img = new BufferedImage(tw, th, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(src, 0, 0, tw, th, null);
        g.dispose();
        return img;
    }

    private static byte[] jpeg(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            // The app's file URLs look like http://host//thm/s/1.jpg; toString keeps the raw text.
            String raw = ex.getRequestURI().toString();
            int qi = raw.indexOf('?');
            String path = (qi < 0 ? raw : raw.substring(0, qi)).replaceAll("/+", "/");
            Map<String, String> q = new HashMap<String, String>();
            if (qi >= 0) {
                for (String kv : raw.substring(qi + 1).split("&")) {
                    int e = kv.indexOf('=');
                    if (e > 0) q.put(kv.substring(0, e), URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
                }
            }
            if (path.startsWith("/api/")) {
                String json = api(path.substring(5), q, ex);
                if (json == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
                }
            } else {
                file(ex, path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(body);
        }
    }

    /** thm/s/ID.jpg, thm/l/ID.jpg: thumbnails; img/ID.EXT: the original file. */
    private void file(HttpExchange ex, String path) throws IOException {
        Matcher m = Pattern.compile("/(thm/[sl]|img)/(\\d+)\\.\\w+").matcher(path);
        Item it = null;
        if (m.matches()) {
            synchronized (this) {
                it = items.get(Long.parseLong(m.group(2)));
            }
        }
        if (it == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else if (m.group(1).startsWith("thm")) {
            send(ex, 200, "image/jpeg", thumb(it, m.group(1).endsWith("l")));
        } else {
            ex.getResponseHeaders().set("Content-Type", it.mime);
            ex.sendResponseHeaders(200, it.file.length());
            try (OutputStream o = ex.getResponseBody()) {
                Files.copy(it.file.toPath(), o);
            }
        }
    }

    private String api(String name, Map<String, String> q, HttpExchange ex) throws IOException {
        Session s;
        synchronized (this) {
            long now = System.currentTimeMillis();
            for (Iterator<Session> i = sessions.values().iterator(); i.hasNext();) {
                Session old = i.next();
                if (now - old.lastSeen > sessionTimeoutMs) {
                    i.remove();
                    if (lockHolder == old) lockHolder = null;
                }
            }
            if (name.equals("acnt/login")) {
                if (sessions.size() >= maxSessions) return "{\"res\":2001}";
                byte[] b = new byte[16];
                random.nextBytes(b);
                StringBuilder id = new StringBuilder();
                for (byte x : b) id.append(String.format("%02x", x));
                sessions.put(id.toString(), new Session(id.toString()));
                System.out.println("station: login " + id);
                return "{\"res\":1000,\"sessId\":" + str(id.toString()) + "}";
            }
            if (name.equals("stg/getver")) {
                return "{\"res\":1000,\"fwver\":" + str(firmwareVersion) + "}";
            }
            s = sessions.get(q.get("sessId"));
            if (s == null) {
                return name.startsWith("acnt/") || name.startsWith("stg/") ? "{\"res\":2003}" : null;
            }
            s.lastSeen = now;
            if (!name.equals("stg/additm")) return call(name, q, s);
        }
        return upload(q, s, ex);
    }

    private String call(String name, Map<String, String> q, Session s) throws IOException {
        switch (name) {
        case "acnt/logout":
            sessions.remove(s.id);
            if (lockHolder == s) lockHolder = null;
            System.out.println("station: logout " + s.id);
            return "{\"res\":1000}";
        case "stg/rstsestmr": {
            String r = "{\"res\":1000,\"imptStat\":" + (lockHolder != null && lockHolder != s ? 1 : 0)
                    + ",\"imptDone\":" + (lockHolder == null ? 0 : lockHolder.imported)
                    + ",\"addalbmLst\":" + ids(s.added) + ",\"modalbmLst\":" + ids(s.modified)
                    + ",\"delalbmLst\":[]}";
            s.added.clear();
            s.modified.clear();
            return r;
        }
        case "stg/getalbmcnt":
            return "{\"res\":1000,\"albmNum\":" + albums.size() + "}";
        case "stg/getalbmthmlst": {
            // The albums after albmId (0 = from the first), at most nextNum of them.
            long after = num(q, "albmId", 0);
            long max = num(q, "nextNum", 0);
            StringBuilder sb = new StringBuilder();
            int base = -1, count = 0;
            for (int i = 0; i < albums.size() && (max <= 0 || count < max); i++) {
                Album a = albums.get(i);
                if (a.id <= after) continue;
                if (base < 0) base = i;
                count++;
                Item cover = a.items.isEmpty() ? null : a.items.get(0);
                int[] c = cover == null ? new int[] {128, 128, 128} : color(cover);
                long date = a.items.isEmpty() ? a.dir.lastModified() : a.items.get(a.items.size() - 1).mtime;
                sb.append(sb.length() == 0 ? "" : ",").append("{\"albmId\":").append(a.id)
                        .append(",\"albmName\":").append(str(a.name))
                        .append(",\"albmDate\":").append(str(fmt("yyyy.MM.dd", date)))
                        .append(",\"albmRawDate\":").append(str(rawDate(date)))
                        .append(",\"tpath\":").append(str(cover == null ? "" : "thm/s/" + cover.id + ".jpg"))
                        .append(",\"orientation\":").append(cover == null ? 1 : cover.orientation)
                        .append(",\"colorPickR\":").append(c[0])
                        .append(",\"colorPickG\":").append(c[1]).append(",\"colorPickB\":").append(c[2]).append("}");
            }
            return "{\"res\":1000,\"baseOffset\":" + Math.max(base, 0) + ",\"albmThmbList\":[" + sb + "]}";
        }
        case "stg/getalbminf": {
            long id = num(q, "albmId", 0);
            Album a = album(id);
            if (a == null) return "{\"res\":" + (id == 0 ? 1000 : 3002) + ",\"albmName\":\"\",\"albmCmnt\":\"\"}";
            return "{\"res\":1000,\"albmName\":" + str(a.name) + ",\"albmCmnt\":" + str(a.comment) + "}";
        }
        case "stg/setalbminf": {
            Album a = album(num(q, "albmId", 0));
            if (a == null) return "{\"res\":3002}";
            if (q.containsKey("albmName")) a.name = q.get("albmName");
            if (q.containsKey("albmCmnt")) a.comment = q.get("albmCmnt");
            changed(a, false);
            return "{\"res\":1000}";
        }
        case "stg/getitmcnt": {
            List<Item> l = itemsOf(num(q, "albmId", 0));
            return "{\"res\":" + (l == null ? 3002 : 1000) + ",\"itemNum\":" + (l == null ? 0 : l.size()) + "}";
        }
        case "stg/getmolst": {
            // One entry per month of the items' dates, oldest month first.
            Map<String, List<Item>> months = new TreeMap<String, List<Item>>();
            for (Item it : itemsOf(0)) {
                months.computeIfAbsent(fmt("yyyy.MM", it.mtime), k -> new ArrayList<Item>()).add(it);
            }
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, List<Item>> e : months.entrySet()) {
                List<Item> l = e.getValue();
                Item oldest = l.get(0), newest = l.get(l.size() - 1);
                int videos = 0;
                for (Item it : l) if (isVideo(it)) videos++;
                sb.append(sb.length() == 0 ? "" : ",").append("{\"month\":").append(str(e.getKey()))
                        .append(",\"newestId\":").append(newest.id).append(",\"newestDate\":").append(str(rawDate(newest.mtime)))
                        .append(",\"oldestId\":").append(oldest.id).append(",\"oldestDate\":").append(str(rawDate(oldest.mtime)))
                        .append(",\"imageNum\":").append(l.size() - videos).append(",\"videoNum\":").append(videos).append("}");
            }
            return "{\"res\":1000,\"molst\":[" + sb + "]}";
        }
        case "stg/getitmthmlst": {
            // Items in date order. With itemId 0: nextNum items from index offset. Otherwise the
            // prevNum items ending at itemId (itemId included), then nextNum items starting
            // offset items after itemId.
            List<Item> l = itemsOf(num(q, "albmId", 0));
            if (l == null) return "{\"res\":3002,\"baseOffset\":0,\"itemThmbList\":[]}";
            long id = num(q, "itemId", 0), prev = num(q, "prevNum", 0), next = num(q, "nextNum", 0);
            long off = num(q, "offset", 0);
            int k = -1;
            for (int i = 0; i < l.size(); i++) if (l.get(i).id == id) k = i;
            if (id != 0 && k < 0) return "{\"res\":3002,\"baseOffset\":0,\"itemThmbList\":[]}";
            List<Item> page = new ArrayList<Item>();
            int from = (int) Math.max(0, k + 1 - prev);
            if (id != 0) page.addAll(l.subList(from, k + 1));
            int start = (int) Math.max(0, Math.min(l.size(), k + 1 + off));
            page.addAll(l.subList(start, (int) Math.min(l.size(), start + next)));
            return itemList(page, id != 0 && from <= k ? from : start);
        }
        case "stg/getitmthmlstlast": {
            List<Item> l = itemsOf(num(q, "albmId", 0));
            if (l == null) return "{\"res\":3002,\"baseOffset\":0,\"itemThmbList\":[]}";
            int from = (int) Math.max(0, l.size() - num(q, "prevNum", 0));
            return itemList(l.subList(from, l.size()), from);
        }
        case "stg/getitmbyid": {
            Item it = items.get(num(q, "itemId", 0));
            if (it == null) return "{\"res\":3002}";
            return "{\"res\":1000,\"objInfo\":{\"itemId\":" + it.id + ",\"date\":" + str(date(it))
                    + ",\"duration\":" + str(it.duration) + ",\"comment\":" + str(it.comment) + ",\"status\":0"
                    + ",\"fileInfo\":[{\"fpath\":" + str("img/" + it.id + "." + it.ext) + ",\"fname\":" + str(it.file.getName())
                    + ",\"type\":" + str(it.mime) + ",\"size\":" + str(String.valueOf(it.file.length()))
                    + ",\"orientation\":" + it.orientation + ",\"height\":" + it.height + ",\"width\":" + it.width + "}]"
                    + ",\"thmbInfo\":{\"tSpath\":" + str("thm/s/" + it.id + ".jpg") + ",\"tLpath\":"
                    + str("thm/l/" + it.id + ".jpg") + ",\"tSorientation\":" + it.orientation + ",\"tLorientation\":" + it.orientation + "}}}";
        }
        case "stg/setitminf": {
            Item it = items.get(num(q, "itemId", 0));
            if (it == null) return "{\"res\":3002}";
            if (q.containsKey("itemCmnt")) it.comment = q.get("itemCmnt");
            changed(it.album, false);
            for (Session o : sessions.values()) o.modified.add(0L);
            return "{\"res\":1000}";
        }
        case "stg/itmplybck":
        case "stg/albmplybck": {
            long albumId = num(q, "albmId", 0);
            Item it = items.get(num(q, "itemId", 0));
            Album a = album(albumId);
            boolean item = name.equals("stg/itmplybck");
            int res = (item ? it == null : a == null && albumId != 0) ? 3002 : refusePlayback ? 1006 : 1000;
            String entry = (item ? "item" : "album") + " albmId=" + albumId
                    + (item ? " itemId=" + q.get("itemId") + " file=" + (it == null ? "?" : it.file.getName())
                            : " name=" + (a == null ? "" : a.name)) + " res=" + res;
            playbacks.add(entry);
            System.out.println("station: playback " + entry);
            return "{\"res\":" + res + "}";
        }
        case "stg/lckimpt":
            if (lockHolder == null) lockHolder = s;
            if (lockHolder == s) s.imported = 0;
            return "{\"res\":1000,\"stat\":" + (lockHolder == s ? 0 : 1) + "}";
        case "stg/unlckimpt":
            if (lockHolder == s) lockHolder = null;
            return "{\"res\":1000}";
        case "stg/setupldgrpflg":
            // 1 opens an upload group, 2 closes it: either way the next upload starts a new album.
            s.group = null;
            return "{\"res\":1000}";
        case "stg/reservesp": {
            long size = num(q, "reserveSize", 0);
            long reserved = 0;
            for (Session o : sessions.values()) reserved += o.reserved;
            if (size > folder.getUsableSpace() - reserved) return "{\"res\":1004}";
            s.reserved += size;
            return "{\"res\":1000}";
        }
        case "stg/releasesp":
            s.reserved = 0;
            return "{\"res\":1000}";
        default:
            return null;
        }
    }

    /**
     * stg/additm: stores the multipart "userfile" part into albmId's folder, or for albmId 0 into
     * the session's upload-group album (a new sub-folder). Parsed leniently: the body may lack the
     * opening delimiter and per-part headers; the file data runs from the blank line after the
     * part header that holds filename= up to the last "\r\n--".
     */
    private String upload(Map<String, String> q, Session s, HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        String header = null;
        for (int c; header == null && head.size() < 65536 && (c = in.read()) >= 0;) {
            head.write(c);
            if (c != '\n') continue;
            String h = head.toString("ISO-8859-1");
            if (h.endsWith("\r\n\r\n") && h.lastIndexOf("filename=") > h.lastIndexOf("\r\n\r\n", h.length() - 5)) header = h;
        }
        if (header == null) return "{\"res\":1001}";
        Matcher m = Pattern.compile("filename=\"([^\"]*)\"").matcher(header);
        String fname = q.get("fname");
        if (fname == null || fname.isEmpty()) {
            fname = m.find() ? new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : "";
        }
        fname = fname.substring(Math.max(fname.lastIndexOf('/'), fname.lastIndexOf('\\')) + 1);
        if (fname.isEmpty()) fname = "upload.jpg";
        Album a;
        File target;
        synchronized (this) {
            long albumId = num(q, "albmId", 0);
            a = albumId != 0 ? album(albumId) : s.group;
            if (albumId != 0 && a == null) return "{\"res\":3002}";
            if (a == null) {
                String base = "Upload " + fmt("yyyy-MM-dd HH.mm.ss", System.currentTimeMillis());
                File dir = new File(folder, base);
                for (int i = 2; dir.exists(); i++) dir = new File(folder, base + " " + i);
                if (!dir.mkdirs()) throw new IOException("cannot create " + dir);
                a = s.group = newAlbum(dir);
                changed(a, true);
            }
            String stem = fname.contains(".") ? fname.substring(0, fname.lastIndexOf('.')) : fname;
            String dot = fname.contains(".") ? fname.substring(fname.lastIndexOf('.')) : "";
            target = new File(a.dir, fname);
            for (int i = 2; target.exists(); i++) target = new File(a.dir, stem + "_" + i + dot);
            target.createNewFile();
        }
        File part = new File(a.dir, "." + target.getName() + ".part");
        try (OutputStream out = new FileOutputStream(part)) {
            in.transferTo(out);
        }
        try (RandomAccessFile r = new RandomAccessFile(part, "rw")) {
            int tail = (int) Math.min(r.length(), 512);
            byte[] t = new byte[tail];
            r.seek(r.length() - tail);
            r.readFully(t);
            int cut = new String(t, StandardCharsets.ISO_8859_1).lastIndexOf("\r\n--");
            if (cut >= 0) r.setLength(r.length() - tail + cut);
        }
        Files.move(part.toPath(), target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        synchronized (this) {
            if (!MIME.containsKey(ext(target.getName()))) {
                System.out.println("station: stored " + target + " (not an image or movie, no item)");
                return "{\"res\":1000}";
            }
            Item it = addItem(a, target);
            changed(a, false);
            for (Session o : sessions.values()) o.modified.add(0L);
            if (lockHolder == s) s.imported++;
            System.out.println("station: upload " + target + " -> album " + a.id + " item " + it.id);
        }
        return "{\"res\":1000}";
    }

    private String itemList(List<Item> page, long baseOffset) {
        StringBuilder sb = new StringBuilder();
        for (Item it : page) {
            sb.append(sb.length() == 0 ? "" : ",").append("{\"itemId\":").append(it.id)
                    .append(",\"itemRawDate\":").append(str(rawDate(it.mtime)))
                    .append(",\"tpath\":").append(str("thm/s/" + it.id + ".jpg"))
                    .append(",\"orientation\":").append(it.orientation)
                    .append(",\"date\":").append(str(date(it)))
                    .append(",\"duration\":").append(str(it.duration))
                    .append(",\"type\":").append(str(it.mime)).append("}");
        }
        return "{\"res\":1000,\"baseOffset\":" + baseOffset + ",\"itemThmbList\":[" + sb + "]}";
    }

    private int[] color(Item it) throws IOException {
        thumb(it, false);
        return it.color;
    }

    /** The app parses this with "yyyy.MM.dd HH:mm ss". */
    static String date(Item it) {
        return fmt("yyyy.MM.dd HH:mm ss", it.mtime);
    }

    static long num(Map<String, String> q, String key, long def) {
        try {
            return Long.parseLong(q.get(key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static String ids(Set<Long> ids) {
        StringBuilder sb = new StringBuilder("[");
        for (Long id : ids) sb.append(sb.length() == 1 ? "" : ",").append("{\"albmId\":").append(id).append("}");
        return sb.append("]").toString();
    }

    static String str(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }
}
