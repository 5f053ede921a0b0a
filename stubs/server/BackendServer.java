/* Replacement for the app's backend (UpdateBaseActivity.apiUrl) and its video resource sites: one loopback
   HTTP server answering from data.json beside this file. Written from this app's callers. */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class BackendServer {
    private static final Pattern HOST = Pattern.compile("/zy/(\\d+)");
    /** Read when data.json is not on the classpath; relative to the working directory (the project root). */
    public static String dataFile = "stubs/server/data.json";

    /** Must equal UpdateBaseActivity.encryptionKey. */
    public String key = "YOUR_KEY";
    /** Reported as vstate; any other value than the app's versionName makes the app offer the update. */
    public String version = "1.1.0";
    /** Notice shown when the version matches and both are non-empty. */
    public String noticeTitle = "";
    public String notice = "";
    public String updateInfo = "1. 修复已知问题\n2. 优化播放体验";
    public int packageSize = 64 * 1024;
    /** Numbers (1..) of the resource hosts that are down: their connections are dropped. */
    public final Set<Integer> downHosts = new HashSet<>();
    public JSONObject data;
    /** Saved favourites: openID, videoname, videoid, timeasp (seconds). */
    public final List<JSONObject> favourites = new ArrayList<>();
    /** When set, the backend drops every connection, as a server that cannot be reached. */
    public boolean apiDown;
    /** Every decrypted backend request, in the order received. */
    public final List<JSONObject> requests = new ArrayList<>();
    private HttpServer http;
    private ExecutorService pool;

    public static BackendServer start() {
        try {
            BackendServer s = new BackendServer();
            InputStream in = BackendServer.class.getResourceAsStream("data.json");
            s.data = JSON.parseObject(new String((in != null ? in : new FileInputStream(dataFile)).readAllBytes(), StandardCharsets.UTF_8));
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            s.http.createContext("/", s::handle);
            s.pool = Executors.newCachedThreadPool();
            s.http.setExecutor(s.pool);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public String apiUrl() {
        return baseUrl() + "/api_cat.php";
    }

    /** URL of resource host n (1..); the last host uses the "api.php" form of SearchActivity.buildSearchUrl. */
    public String hostUrl(int n) {
        return baseUrl() + "/zy/" + n + (host(n).getBooleanValue("api") ? "/api.php/provide/vod/at/xml" : "");
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] a) {
        System.out.println(start().apiUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            Matcher zy = HOST.matcher(path);
            if (path.equals("/api_cat.php")) {
                if (apiDown) {
                    ex.close();
                    return;
                }
                String r = api(q.get("c"), ex.getRequestBody().readAllBytes());
                send(ex, 200, r.startsWith("{") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8", r.getBytes(StandardCharsets.UTF_8));
            } else if (zy.lookingAt()) {
                int n = Integer.parseInt(zy.group(1));
                if (downHosts.contains(n)) {
                    ex.close();
                    return;
                }
                send(ex, 200, "text/xml; charset=utf-8", search(n, q.getOrDefault("wd", "")).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/img/")) {
                // Every /img/ path gets a generated one-colour 60x80 PNG rather than a real
                // picture; the colour comes from the path's hash, so the same path always gives
                // the same image.
                send(ex, 200, "image/png", png(0x303030 | path.hashCode() & 0xbfbfbf));
            } else if (path.startsWith("/pkg/") || path.startsWith("/v/")) {
                // Both /pkg/ and /v/ answer with bytes whose values run 0 to 255 and repeat (1024
                // of them for /v/, packageSize for /pkg/), not a real package or video file, so a
                // download can be checked for size but not installed or played.
                byte[] b = new byte[path.startsWith("/v/") ? 1024 : packageSize];
                for (int i = 0; i < b.length; i++) {
                    b[i] = (byte) i;
                }
                send(ex, 200, "application/octet-stream", b);
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        if (!head) {
            ex.getResponseBody().write(body);
        }
        ex.close();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String p : raw.split("&")) {
                int i = p.indexOf('=');
                if (i > 0) {
                    q.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
                }
            }
        }
        return q;
    }

    private String decrypt(String s) {
        return new String(c.m.a.e_2.c(s.getBytes(), key.getBytes()));
    }

    private static String msg(String m) {
        return new JSONObject().fluentPut("webMsg", m).toJSONString();
    }

    private static String page(List<?> items, int page, int size) {
        int from = Math.min(page * size, items.size());
        return new JSONObject().fluentPut("MagSearch", items.subList(from, Math.min(from + size, items.size()))).toJSONString();
    }

    private synchronized String api(String c, byte[] post) {
        try {
            JSONObject r = JSON.parseObject(decrypt(c));
            requests.add(r);
            int page = r.getIntValue("page");
            switch (r.getString("type")) {
                case "checkVersion":
                    return checkVersion();
                case "douban_piandan":
                    List<JSONObject> lists = new ArrayList<>();
                    for (int i = 0; i < data.getJSONArray("piandan").size(); i++) {
                        JSONObject p = data.getJSONArray("piandan").getJSONObject(i);
                        lists.add(new JSONObject().fluentPut("id", p.getString("id")).fluentPut("title", p.getString("title"))
                                .fluentPut("pic", baseUrl() + "/img/p" + p.getString("id") + ".png")
                                .fluentPut("count", String.valueOf(p.getJSONArray("movies").size())));
                    }
                    return page(lists, page, 18);
                case "douban_piandan_list":
                    for (int i = 0; i < data.getJSONArray("piandan").size(); i++) {
                        JSONObject p = data.getJSONArray("piandan").getJSONObject(i);
                        if (p.getString("id").equals(r.getString("id"))) {
                            List<JSONObject> movies = new ArrayList<>();
                            for (int m : p.getJSONArray("movies").toJavaList(Integer.class)) {
                                movies.add(movie(m));
                            }
                            return page(movies, page, 18);
                        }
                    }
                    return msg("片单不存在");
                case "douban_movie":
                    String[] qs = URLDecoder.decode(r.getString("q"), "UTF-8").split("&sort=");
                    return page(movies(qs[0], qs.length > 1 ? qs[1] : "U"), page, 18);
                case "douban_class":
                    return page(movies(r.getString("q"), "U"), page, 18);
                case "zylist":
                    Matcher m = HOST.matcher(r.getString("host"));
                    m.find();
                    int n = Integer.parseInt(m.group(1));
                    if (downHosts.contains(n)) {
                        return msg("资源站无法访问");
                    }
                    List<JSONObject> out = new ArrayList<>();
                    for (int i = 0; i < host(n).getJSONArray("videos").size(); i++) {
                        JSONObject v = host(n).getJSONArray("videos").getJSONObject(i);
                        if ("list".equals(r.getString("state")) && v.getString("name").contains(r.getString("key"))) {
                            out.add(new JSONObject().fluentPut("title", v.getString("name")).fluentPut("url", v.getString("id"))
                                    .fluentPut("drama", v.getString("note").isEmpty() ? "暂无资料" : v.getString("note"))
                                    .fluentPut("data", v.getString("last")).fluentPut("cate", v.getString("type")));
                        } else if ("scr".equals(r.getString("state")) && v.getString("id").equals(r.getString("id"))) {
                            int count = v.getIntValue("n");
                            for (int k = 1; k <= count; k++) {
                                out.add(new JSONObject().fluentPut("title", count == 1 ? "正片" : String.format(Locale.US, "第%02d集", k))
                                        .fluentPut("url", baseUrl() + "/v/" + n + "/" + v.getString("id") + "/" + k + ".mp4"));
                            }
                            return new JSONObject().fluentPut("MagSearch", out).toJSONString();
                        }
                    }
                    return "scr".equals(r.getString("state")) ? msg("资源不存在") : new JSONObject().fluentPut("MagSearch", out).toJSONString();
                case "collection":
                    JSONObject f = JSON.parseObject(decrypt(new String(post)));
                    String user = URLDecoder.decode(f.getString("openID"), "UTF-8");
                    long t = System.currentTimeMillis() / 1000;
                    for (JSONObject o : favourites) {
                        if (o.getString("openID").equals(user)) {
                            t = Math.max(t, o.getLongValue("timeasp") + 1);
                        }
                    }
                    favourites.add(0, new JSONObject().fluentPut("openID", user).fluentPut("videoname", URLDecoder.decode(f.getString("title"), "UTF-8"))
                            .fluentPut("videoid", URLDecoder.decode(f.getString("url"), "UTF-8")).fluentPut("timeasp", String.valueOf(t)));
                    return "right";
                case "readCollection":
                    List<JSONObject> mine = new ArrayList<>();
                    for (JSONObject o : favourites) {
                        if (o.getString("openID").equals(URLDecoder.decode(r.getString("openID"), "UTF-8"))) {
                            mine.add(o);
                        }
                    }
                    return page(mine, page, 15);
                case "deleteCollection":
                    String id = r.getString("openID");
                    boolean all = "all".equals(r.getString("state"));
                    String who = URLDecoder.decode(all ? id : id.substring(0, id.lastIndexOf('#')), "UTF-8");
                    boolean removed = false;
                    for (Iterator<JSONObject> it = favourites.iterator(); it.hasNext(); ) {
                        JSONObject o = it.next();
                        if (o.getString("openID").equals(who) && (all || o.getString("timeasp").equals(id.substring(id.lastIndexOf('#') + 1)))) {
                            it.remove();
                            removed = true;
                        }
                    }
                    return removed ? "right" : "error";
                default:
                    return msg("未知的请求");
            }
        } catch (Exception e) {
            return msg("请求参数错误");
        }
    }

    private String checkVersion() {
        String name = "kdziyuan_" + version + ".apk";
        JSONObject v = new JSONObject().fluentPut("vstate", version).fluentPut("msgtitle", noticeTitle).fluentPut("msg", notice)
                .fluentPut("uploadurl", baseUrl() + "/pkg/" + name).fluentPut("uploadsize", String.format(Locale.US, "%.2fKB", packageSize / 1024.0))
                .fluentPut("uploadname", name).fluentPut("uploadinfo", updateInfo);
        JSONObject w = new JSONObject(data.getJSONObject("window")).fluentPut("imgUrl", baseUrl() + "/img/window.png");
        JSONArray hosts = new JSONArray();
        for (int n = 1; n <= data.getJSONArray("hosts").size(); n++) {
            hosts.add(new JSONObject().fluentPut("title", host(n).getString("title")).fluentPut("url", hostUrl(n)));
        }
        return new JSONObject().fluentPut("version", v).fluentPut("windowStart", w).fluentPut("hashMap", hosts).toJSONString();
    }

    private JSONObject host(int n) {
        return data.getJSONArray("hosts").getJSONObject(n - 1);
    }

    /** A movie in the fields the list screens read. */
    private JSONObject movie(int i) {
        JSONObject m = data.getJSONArray("movies").getJSONObject(i);
        String sub = m.getString("year") + " / " + m.getString("region") + " / " + m.getString("genre") + " / " + m.getString("actor");
        return new JSONObject().fluentPut("title", m.getString("title")).fluentPut("pic", baseUrl() + "/img/m" + i + ".png")
                .fluentPut("rating", m.getDoubleValue("rating")).fluentPut("genre", m.getString("genre")).fluentPut("actor", m.getString("actor"))
                .fluentPut("card_subtitle", sub).fluentPut("blurb", m.getString("form") + "，" + m.getString("region") + "，主演：" + m.getString("actor"));
    }

    /** Movies matching every comma-separated tag, in data order (U, T), by rating (S) or newest first (R). */
    private List<JSONObject> movies(String tags, String sort) {
        JSONArray all = data.getJSONArray("movies");
        List<Integer> hits = new ArrayList<>();
        for (int i = 0; i < all.size(); i++) {
            boolean ok = true;
            for (String t : tags.split(",")) {
                ok &= matches(all.getJSONObject(i), t.trim());
            }
            if (ok) {
                hits.add(i);
            }
        }
        if (sort.equals("S") || sort.equals("R")) {
            hits.sort(Comparator.comparingDouble((Integer i) -> -all.getJSONObject(i).getDoubleValue(sort.equals("S") ? "rating" : "year")));
        }
        List<JSONObject> out = new ArrayList<>();
        for (int i : hits) {
            out.add(movie(i));
        }
        return out;
    }

    private static boolean matches(JSONObject m, String t) {
        int y = m.getIntValue("year");
        if (t.isEmpty() || t.startsWith("全部")) {
            return true;
        }
        if (t.equals("更早")) {
            return y < 1960;
        }
        if (t.endsWith("年代")) {
            int d = Integer.parseInt(t.substring(0, t.length() - 2));
            return y / 10 * 10 == (d < 100 ? 1900 + d : d);
        }
        return t.equals(m.getString("form")) || t.equals(m.getString("region")) || t.equals(String.valueOf(y))
                || Arrays.asList(m.getString("genre").split(" ")).contains(t);
    }

    /** The resource-site search answer: rss > list[recordcount] > video (name, id, note, last, type). */
    private String search(int n, String wd) {
        StringBuilder sb = new StringBuilder();
        int count = 0;
        for (int i = 0; i < host(n).getJSONArray("videos").size(); i++) {
            JSONObject v = host(n).getJSONArray("videos").getJSONObject(i);
            if (v.getString("name").contains(wd)) {
                count++;
                sb.append("<video><last>").append(v.getString("last")).append("</last><id>").append(v.getString("id"))
                        .append("</id><name><![CDATA[").append(v.getString("name")).append("]]></name><type>").append(v.getString("type")).append("</type>")
                        .append(v.getString("note").isEmpty() ? "" : "<note><![CDATA[" + v.getString("note") + "]]></note>").append("</video>");
            }
        }
        // The answer always claims page 1 of 1 with every match in it, and only wd is read from
        // the query, so a resource site's further pages never appear.
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><rss version=\"5.1\"><list page=\"1\" pagecount=\"1\" pagesize=\"20\" recordcount=\""
                + count + "\">" + sb + "</list></rss>";
    }

    /** A 60x80 PNG of one solid colour. */
    private static byte[] png(int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < 80; y++) {
                z.write(0);
                for (int x = 0; x < 60; x++) {
                    z.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(60).putInt(80).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] d) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes());
        crc.update(d);
        out.write(ByteBuffer.allocate(4).putInt(d.length).array());
        out.write(type.getBytes());
        out.write(d);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
