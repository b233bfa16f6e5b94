/*
 * Stand-in for the city's (Lianyungang) bus-data server. It is not the real server.
 * It serves the app's "ctcv?app=bus" requests (login, line list, line detail, station query,
 * near stations, bus positions, transfer plans, score), images from stubs/ (GET /img/<file>)
 * and multipart uploads (POST /upload). Each reply is computed from the request and the plain-text
 * data file stubs/busdata.txt. The protocol is summed up in README.md.
 * Tests start it in-process (BusDataServer.start(0)). By hand, from the project root:
 *   java stubs/BusDataServer.java [port] [data file]      (default port 8089)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BusDataServer {
    public static final int LOGIN = 1, LINE_LIST = 2, LINE_DETAIL = 3, STATION_QUERY = 4,
            NEAR_STATIONS = 5, BUS_POSITIONS = 6, TRANSFER = 7, SCORE = 8;

    /** Each recorded score as "score|comment". */
    public final List<String> scores = new CopyOnWriteArrayList<>();
    /** Uploaded file name -> bytes received. */
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    /** Each request's raw query string (ctcv requests) or path (/img, /upload), in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    static final class Line {
        String name, corp, first, last, price, ticket, realtime;
        List<String> stations;
    }

    private final Map<String, String[]> users = new LinkedHashMap<>();      // name -> {password, nickname}
    private final Map<String, Line> lines = new LinkedHashMap<>();
    private final Map<String, String[]> stations = new LinkedHashMap<>();   // name -> {x, y}
    private final List<String[]> buses = new ArrayList<>();                 // {busno, line, dir, stno}
    private final List<String[]> cacheups = new ArrayList<>();              // {upid, table, key}
    private final Path dir;
    private HttpServer server;
    private ExecutorService pool;

    public BusDataServer(String dataFile) throws IOException {
        Path file = Paths.get(dataFile).toAbsolutePath();
        dir = file.getParent();
        int n = 0;
        for (String raw : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            n++;
            String s = raw.trim();
            if (s.isEmpty() || s.startsWith("#")) continue;
            String[] f = s.split("\\|", -1);
            if (f[0].equals("user") && f.length == 4) users.put(f[1], new String[] {f[2], f[3]});
            else if (f[0].equals("station") && f.length == 4) stations.put(f[1], new String[] {f[2], f[3]});
            else if (f[0].equals("bus") && f.length == 5) buses.add(Arrays.copyOfRange(f, 1, 5));
            else if (f[0].equals("cacheup") && f.length == 4) cacheups.add(Arrays.copyOfRange(f, 1, 4));
            else if (f[0].equals("line") && f.length == 9) {
                Line l = new Line();
                l.name = f[1]; l.corp = f[2]; l.first = f[3]; l.last = f[4];
                l.price = f[5]; l.ticket = f[6]; l.realtime = f[7];
                l.stations = Arrays.asList(f[8].split(","));
                lines.put(l.name, l);
            } else throw new IllegalArgumentException(file + " line " + n + ": bad record: " + s);
        }
        for (Line l : lines.values())
            for (String st : l.stations)
                if (!stations.containsKey(st))
                    throw new IllegalArgumentException(file + ": line " + l.name + " has unknown station " + st);
    }

    public static BusDataServer start(int port) { return start(port, "stubs/busdata.txt"); }

    /** Starts a server on port (0 = a free port) with the given data file. */
    public static BusDataServer start(int port, String dataFile) {
        try {
            BusDataServer s = new BusDataServer(dataFile);
            s.server = HttpServer.create(new InetSocketAddress(port), 0);
            s.pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "BusDataServer"); t.setDaemon(true); return t; });
            s.server.setExecutor(s.pool);
            s.server.createContext("/", s::handle);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        BusDataServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089,
                args.length > 1 ? args[1] : "stubs/busdata.txt");
        System.out.println("BusDataServer (stand-in bus-data server) listening on port " + s.port());
    }

    // ---- HTTP dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            if (path.startsWith("/img/")) { requests.add(path); image(ex, path.substring(5)); }
            else if (path.equals("/upload")) { requests.add(path); send(ex, 200, "application/json; charset=utf-8", json(upload(ex)).getBytes(StandardCharsets.UTF_8)); }
            else if (query != null) {
                requests.add(query);
                String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);  // a POST's form fields
                send(ex, 200, "application/json; charset=utf-8", json(cv(form.isEmpty() ? query : query + "&" + form)).getBytes(StandardCharsets.UTF_8));
            }
            else send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, 200, "application/json; charset=utf-8", json(err("服务器错误：" + e)).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    private void image(HttpExchange ex, String name) throws IOException {
        boolean bad = name.isEmpty() || name.contains("/") || name.contains("\\") || name.contains("..") || name.indexOf('\0') >= 0;
        Path p = bad ? null : dir.resolve(name);
        if (p == null || !Files.isRegularFile(p)) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String n = name.toLowerCase(Locale.ROOT);
        send(ex, 200, n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
                : n.endsWith(".gif") ? "image/gif" : "application/octet-stream", Files.readAllBytes(p));
    }

    // ---- ctcv requests ----

    private Map<String, Object> cv(String query) {
        Map<String, String> p = new HashMap<>();     // plain params and addparam NAME:VALUE, all decoded
        for (String kv : query.split("&")) {
            int eq = kv.indexOf('=');
            String k = dec(eq < 0 ? kv : kv.substring(0, eq)), v = eq < 0 ? "" : dec(kv.substring(eq + 1));
            if (k.equals("addparam")) {
                int c = v.indexOf(':');
                if (c > 0) p.put(v.substring(0, c), v.substring(c + 1));
            } else p.put(k, v);
        }
        int cvId;
        try { cvId = Integer.parseInt(p.getOrDefault("cvId", "")); } catch (NumberFormatException e) { return err("缺少cvId"); }
        switch (cvId) {
            case LOGIN: return login(p);
            case LINE_LIST: {
                List<Object> list = new ArrayList<>();
                for (Line l : lines.values()) list.add(obj("LINENAME", l.name, "CORPORATION", l.corp));
                return obj("LINELIST", list, "RESULTCODE", "0");
            }
            case LINE_DETAIL: return lineDetail(p.getOrDefault("LINENAME", ""), p.getOrDefault("DIR", "0"));
            case STATION_QUERY: return stationQuery(p.getOrDefault("STATION", "").trim());
            case NEAR_STATIONS: return near(p);
            case BUS_POSITIONS: {
                String name = p.getOrDefault("LINENAME", ""), d = "1".equals(p.get("DIR")) ? "1" : "0";
                if (!lines.containsKey(name)) return err("未找到线路：" + name);
                List<Object> list = new ArrayList<>();
                for (String[] b : buses)
                    if (b[1].equals(name) && b[2].equals(d)) list.add(obj("BUSNO", b[0], "LINENAME", name, "DIR", d, "STNO", b[3]));
                return obj("BUSLIST", list, "RESULTCODE", "0");
            }
            case TRANSFER: return transfer(p.getOrDefault("FROM", "").trim(), p.getOrDefault("TO", "").trim());
            case SCORE: {
                String score = p.getOrDefault("SCORE", "").trim(), comment = p.getOrDefault("COMMENT", "");
                if (!score.matches("[1-5]")) return obj("RESULTCODE", "1", "MESSAGE", "评分无效");
                scores.add(score + "|" + comment);
                return obj("RESULTCODE", "0");
            }
            default: return err("未知的cvId：" + cvId);
        }
    }

    private Map<String, Object> login(Map<String, String> p) {
        String user = p.getOrDefault("username", ""), pwd = p.getOrDefault("password", ""), token = p.getOrDefault("token", "");
        Map<String, Object> info;
        if ((user.isEmpty() || user.equals("guest")) && pwd.isEmpty() && token.isEmpty()) {
            info = obj("USERNAME", "guest");
        } else {
            String[] u = users.get(user);
            String good = u == null ? null : token(user, u[0]);
            if (u == null || !(pwd.equals(u[0]) || (!token.isEmpty() && token.equals(good))))
                return err("登录失败：用户名或密码错误");
            info = obj("USERNAME", user, "NICKNAME", u[1], "LOGIN_TOKEN", good);
        }
        long last;
        try { last = Long.parseLong(p.getOrDefault("P_LASTUPID", "0").trim()); } catch (NumberFormatException e) { last = 0; }
        List<Object> ups = new ArrayList<>();
        for (String[] c : cacheups)
            if (Long.parseLong(c[0]) > last) ups.add(obj("UPID", c[0], "TABLE", c[1], "KEY", c[2]));
        return obj("USERINFO", info, "CACHEUPREC", ups, "RESULTCODE", "0");
    }

    /** Hex of SHA-1 of "user:password", first 16 characters. */
    static String token(String user, String password) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest((user + ":" + password).getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b));
            return sb.substring(0, 16);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Map<String, Object> lineDetail(String name, String d) {
        Line l = lines.get(name);
        if (l == null) return err("未找到线路：" + name);
        d = "1".equals(d) ? "1" : "0";
        List<String> sts = new ArrayList<>(l.stations);
        if (d.equals("1")) Collections.reverse(sts);
        List<Object> props = new ArrayList<>();
        for (String v : new String[] {l.name, d, sts.get(0), sts.get(sts.size() - 1), l.first, l.last, l.price, l.ticket,
                l.corp, l.name, Integer.toString(sts.size()), "", "", "", "", "", l.realtime})
            props.add(obj("V", v));
        List<Object> stl = new ArrayList<>();
        for (String s : sts) {
            stl.add(obj("V", s));
            stl.add(obj("V", enc(stations.get(s)[0])));
            stl.add(obj("V", enc(stations.get(s)[1])));
        }
        return obj("Props", props, "Stations", stl, "RESULTCODE", "0");
    }

    private Map<String, Object> stationQuery(String name) {
        if (name.isEmpty()) return err("请输入站点名称");
        String[] xy = stations.get(name);
        if (xy == null) return err("未找到站点：" + name);
        List<Object> list = new ArrayList<>();
        for (Line l : lines.values())
            if (l.stations.contains(name))
                list.add(obj("LINENAME", l.name, "LINEKEY", l.name, "FIRSTTIME", l.first, "LASTTIME", l.last,
                        "START", l.stations.get(0), "END", l.stations.get(l.stations.size() - 1), "PRICE", l.price, "TICKETDESC", l.ticket));
        return obj("STATION", obj("NAME", name, "XCOORD", enc(xy[0]), "YCOORD", enc(xy[1])), "LINES", list, "RESULTCODE", "0");
    }

    private Map<String, Object> near(Map<String, String> p) {
        double x, y, radius;
        try {
            x = Double.parseDouble(p.getOrDefault("X", "").trim());
            y = Double.parseDouble(p.getOrDefault("Y", "").trim());
            String r = p.getOrDefault("RADIUS", "").trim();
            radius = r.isEmpty() ? 800 : Double.parseDouble(r);
        } catch (NumberFormatException e) {
            return err("坐标无效");
        }
        List<Object[]> found = new ArrayList<>();
        for (Map.Entry<String, String[]> e : stations.entrySet()) {
            double dist = haversine(x, y, Double.parseDouble(e.getValue()[0]), Double.parseDouble(e.getValue()[1]));
            if (dist <= radius) found.add(new Object[] {e.getKey(), dist});
        }
        found.sort(Comparator.comparingDouble(a -> (Double) a[1]));
        List<Object> list = new ArrayList<>();
        for (Object[] f : found) list.add(obj("NAME", f[0], "DIST", Long.toString(Math.round((Double) f[1]))));
        return obj("STATIONS", list, "RESULTCODE", "0");
    }

    /** Distance in metres between two lon/lat points. */
    static double haversine(double lon1, double lat1, double lon2, double lat2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private Map<String, Object> transfer(String from, String to) {
        if (from.isEmpty() || to.isEmpty()) return err("请输入起点和终点");
        for (String s : new String[] {from, to})
            if (!stations.containsKey(s)) return err("未找到站点：" + s);
        List<Object> plans = new ArrayList<>();
        for (Line l : lines.values())
            if (l.stations.contains(from) && l.stations.contains(to))
                plans.add(obj("TYPE", "direct", "LINES", Arrays.asList(l.name), "CHANGE", ""));
        if (plans.isEmpty()) {
            for (Line a : lines.values()) {
                if (!a.stations.contains(from)) continue;
                for (Line b : lines.values()) {
                    if (b == a || !b.stations.contains(to)) continue;
                    for (String c : a.stations)      // the first station of a (from and to excluded) that b passes
                        if (!c.equals(from) && !c.equals(to) && b.stations.contains(c)) {
                            plans.add(obj("TYPE", "change", "LINES", Arrays.asList(a.name, b.name), "CHANGE", c));
                            break;
                        }
                }
            }
        }
        if (plans.isEmpty()) return err("未找到换乘方案");
        return obj("PLANS", plans, "RESULTCODE", "0");
    }

    // ---- upload ----

    private Map<String, Object> upload(HttpExchange ex) throws IOException {
        if (!ex.getRequestMethod().equalsIgnoreCase("POST")) return err("请使用POST上传");
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data") || !bm.find()) return err("不是multipart/form-data请求");
        byte[] body = ex.getRequestBody().readAllBytes();
        byte[] sep = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        List<Object> files = new ArrayList<>();
        Map<String, Object> params = new LinkedHashMap<>();
        int pos = indexOf(body, Arrays.copyOfRange(sep, 2, sep.length), 0);
        if (pos >= 0) pos += sep.length - 2;
        while (pos >= 0 && pos + 2 <= body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            int hs = pos + 2, end = indexOf(body, sep, hs);
            int he = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), hs);
            if (end < 0 || he < 0 || he > end) break;
            String headers = new String(body, hs, he - hs, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, he + 4, end);
            Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            Matcher nm = Pattern.compile("[;\\s]name=\"([^\"]*)\"").matcher(headers);
            if (fn.find()) {
                String f = fn.group(1).replaceAll(".*[/\\\\]", "");
                uploads.put(f, content);
                files.add(obj("NAME", f, "SIZE", Integer.toString(content.length)));
            } else if (nm.find()) {
                params.put(nm.group(1), new String(content, StandardCharsets.UTF_8));
            }
            pos = end + sep.length;
        }
        return obj("RESULTCODE", "0", "FILES", files, "PARAMS", params);
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- helpers: decoding, coordinate encoding, JSON ----

    private static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    /** Coordinate encoding; EncodeHelper.decode on the app side is its inverse. */
    static String enc(String decimal) {
        return Base64.getEncoder().encodeToString(decimal.getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, Object> err(String message) { return obj("CT_ERROR", message); }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object o) {
        if (o instanceof Map) {
            sb.append('{');
            String comma = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                sb.append(comma);
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
                comma = ",";
            }
            sb.append('}');
        } else if (o instanceof List) {
            sb.append('[');
            String comma = "";
            for (Object v : (List<?>) o) { sb.append(comma); write(sb, v); comma = ","; }
            sb.append(']');
        } else {
            sb.append('"');
            for (char c : String.valueOf(o).toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }
}
