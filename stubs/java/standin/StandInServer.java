/*
 * Stand-in for the ride app's backend server (the one ServerAPI calls at BASE_API_URL), which can't be had.
 * A small HTTP server on 127.0.0.1 that answers every ServerAPI endpoint with JSON (statusCode 200 on
 * success, else 400 with a msg) and keeps its data in memory while it runs. Notices, ads and the latest
 * version come from stubs/resources/standin/. A ride point published at 0,0 is placed by its address text from
 * the place list of stubs/resources/baidu/places.txt. Start: java -cp ... standin.StandInServer [port]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer implements HttpHandler {

    private static final String[] PASSENGER = {"id", "name", "tel", "num", "startTime", "froms", "tos", "mark",
            "flatitude", "flongitude", "tlatitude", "tlongitude"};
    private static final String[] DRIVER = {"id", "name", "tel", "startTime", "carDesc", "carNum", "seat", "color",
            "mark", "froms", "tos", "flatitude", "flongitude", "tlatitude", "tlongitude"};
    private static final String[] NEWS = {"id", "title", "time"};
    /** Seven-segment masks of the digits 0-9 (bit 0 = top, then clockwise, bit 6 = middle). */
    private static final int[] SEG = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
    private static final String JSON = "application/json; charset=UTF-8";

    /** Users {id, name, userName}; id = index + 1. */
    public final List<JSONObject> users = new CopyOnWriteArrayList<>();
    /** Ride offers: the DRIVER fields plus userId and paths; id = index + 1. */
    public final List<JSONObject> drivers = new CopyOnWriteArrayList<>();
    /** Ride requests: the PASSENGER fields plus userId; id = index + 1. */
    public final List<JSONObject> passengers = new CopyOnWriteArrayList<>();
    /** Feedbacks {userId, content}. */
    public final List<JSONObject> feedbacks = new CopyOnWriteArrayList<>();
    /** Last position per user id: {latitude, longitude, address}. */
    public final Map<Integer, JSONObject> positions = new ConcurrentHashMap<>();
    /** Open captchas: captchaId → code. */
    public final Map<String, String> captchas = new ConcurrentHashMap<>();
    /** The latest version that version/getVersion answers ("{base}" in downloadUrl = base URL). */
    public volatile int versionCode;
    public volatile String versionName, downloadUrl;

    private final List<JSONObject> notices = new ArrayList<>();
    private final List<String[]> ads = new ArrayList<>();
    /** Known places {city, name, latitude, longitude}. */
    private final List<String[]> places = new ArrayList<>();
    private final Random random = new Random();
    private HttpServer server;
    private ExecutorService executor;

    public static StandInServer start(int port) throws IOException {
        StandInServer s = new StandInServer();
        s.load();
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        s.server.createContext("/", s);
        s.executor = Executors.newCachedThreadPool();
        s.server.setExecutor(s.executor);
        s.server.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).baseUrl());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void load() throws IOException {
        Properties v = new Properties();
        try (Reader r = resource("/standin/version.properties")) {
            v.load(r);
        }
        versionCode = Integer.parseInt(v.getProperty("versionCode"));
        versionName = v.getProperty("versionName");
        downloadUrl = v.getProperty("downloadUrl");
        try (BufferedReader r = resource("/standin/notices.txt")) {
            for (String l; (l = r.readLine()) != null; ) {
                String[] f = l.split("\t", -1);
                if (!l.startsWith("//") && f.length >= 4)
                    notices.add(obj("id", Integer.parseInt(f[0]), "title", f[1], "time", f[2], "body", f[3]));
            }
        }
        try (BufferedReader r = resource("/standin/ads.txt")) {
            for (String l; (l = r.readLine()) != null; )
                if (!l.startsWith("//") && !l.trim().isEmpty()) ads.add((l + "\t").split("\t", -1));
        }
        try (BufferedReader r = resource("/baidu/places.txt")) {
            for (String l; (l = r.readLine()) != null; ) {
                String[] f = l.split("\t");
                if (f.length == 4) places.add(f);
            }
        }
    }

    private static BufferedReader resource(String path) {
        return new BufferedReader(new InputStreamReader(
                StandInServer.class.getResourceAsStream(path), StandardCharsets.UTF_8));
    }

    /** A point at 0,0 gets the place whose name is the longest one in its address; with none it stays. */
    private void place(JSONObject o, String address, String lat, String lng) throws JSONException {
        if (o.getDouble(lat) != 0 || o.getDouble(lng) != 0) return;
        String[] best = null;
        for (String[] f : places)
            if (address.contains(f[1]) && (best == null || f[1].length() > best[1].length())) best = f;
        if (best != null) o.put(lat, Double.parseDouble(best[2])).put(lng, Double.parseDouble(best[3]));
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            Map<String, String> p = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            if (path.matches("captcha/\\w+\\.png") && captchas.containsKey(path.substring(8, path.length() - 4))) {
                send(ex, 200, "image/png", png(captchaImage(captchas.get(path.substring(8, path.length() - 4)))));
            } else if (path.matches("ads/[1-9]\\d*\\.png") && Integer.parseInt(path.replaceAll("\\D", "")) - 1 < ads.size()) {
                String colour = ads.get(Integer.parseInt(path.replaceAll("\\D", "")) - 1)[0];
                BufferedImage img = new BufferedImage(320, 120, BufferedImage.TYPE_INT_RGB);
                fill(img, 0, 0, 320, 120, Integer.parseInt(colour.substring(1), 16));
                send(ex, 200, "image/png", png(img));
            } else if (path.equals("news/detail") && find(notices, "id", p.get("id")) != null) {
                JSONObject n = find(notices, "id", p.get("id"));
                String t = n.getString("title");
                send(ex, 200, "text/html; charset=UTF-8", ("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>"
                        + t + "</title></head><body><h3>" + t + "</h3><p>" + n.getString("time") + "</p><p>"
                        + n.getString("body") + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("download/ride.apk")) {
                send(ex, 200, "application/vnd.android.package-archive", "stand-in apk".getBytes(StandardCharsets.UTF_8));
            } else {
                JSONObject r;
                synchronized (this) {
                    r = api(path, p);
                }
                if (r == null) send(ex, 404, JSON, fail(404, "接口不存在").toString().getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, JSON, r.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 200, JSON, fail(400, "请求参数错误").toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Answers an API call, or null for an unknown path. */
    private JSONObject api(String path, Map<String, String> p) throws Exception {
        int uid = num(p, "_userId");
        boolean drv = path.startsWith("driver/");
        List<JSONObject> rides = drv ? drivers : passengers;
        String[] fields = drv ? DRIVER : PASSENGER;
        switch (path) {
        case "user/getCaptcha": {
            String id = UUID.randomUUID().toString().replace("-", ""), code = String.format("%04d", random.nextInt(10000));
            captchas.put(id, code);
            System.out.println("验证码 " + code + " (captchaId " + id + ")");
            return ok().put("captcha", baseUrl() + "captcha/" + id + ".png").put("captchaId", id);
        }
        case "user/register":
        case "user/login": {
            String code = captchas.remove(str(p, "captchaId"));
            if (code == null || !code.equals(str(p, "captcha").trim()))
                return fail(400, "验证码错误").put("errorType", "captcha");
            JSONObject u = find(users, "userName", str(p, "userName"));
            if (path.equals("user/register")) {
                if (u != null) return fail(400, "该手机号已注册");
                u = obj("id", users.size() + 1, "name", str(p, "name"), "userName", str(p, "userName"));
                users.add(u);
            } else if (u == null) {
                return fail(400, "该用户不存在，请先注册");
            }
            int id = u.getInt("id");
            return ok().put("user", new JSONObject(u.toString())
                    .put("driverNum", count(drivers, id)).put("passengerNum", count(passengers, id)));
        }
        case "user/publishCount":
            return ok().put("driverNum", count(drivers, uid)).put("passengerNum", count(passengers, uid));
        case "user/uploadPosition":
            positions.put(uid, obj("latitude", dbl(p, "latitude"), "longitude", dbl(p, "longitude"),
                    "address", str(p, "address")));
            return ok();
        case "feedback/add":
            feedbacks.add(obj("userId", uid, "content", str(p, "content")));
            System.out.println("意见反馈 (用户 " + uid + "): " + str(p, "content"));
            return ok();
        case "passenger/add": {
            JSONObject r = copy(p, "name", "tel", "startTime", "froms", "tos", "mark").put("num", num(p, "num"));
            for (String k : new String[]{"flatitude", "flongitude", "tlatitude", "tlongitude"}) r.put(k, dbl(p, k));
            place(r, r.getString("froms"), "flatitude", "flongitude");
            place(r, r.getString("tos"), "tlatitude", "tlongitude");
            return ok().put("passenger", add(passengers, r, uid, PASSENGER));
        }
        case "driver/add": {
            JSONArray paths = new JSONArray(str(p, "paths"));
            if (paths.length() < 2) return fail(400, "请填写起点和终点");
            JSONObject r = copy(p, "name", "tel", "startTime", "carDesc", "carNum", "color", "mark")
                    .put("seat", num(p, "seat")).put("paths", paths);
            for (int i = 0; i < paths.length(); i++)
                place(paths.getJSONObject(i), paths.getJSONObject(i).optString("address"), "latitude", "longitude");
            for (String k : new String[]{"f", "t"}) {
                JSONObject e = paths.getJSONObject(k.equals("f") ? 0 : paths.length() - 1);
                r.put(k.equals("f") ? "froms" : "tos", e.optString("address"))
                        .put(k + "latitude", e.getDouble("latitude")).put(k + "longitude", e.getDouble("longitude"));
            }
            return ok().put("driver", add(drivers, r, uid, DRIVER));
        }
        case "passenger/mine":
        case "driver/mine": {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject o : rides) if (o.getInt("userId") == uid) l.add(0, o);
            return page(l, p, fields);
        }
        case "passenger/nearList":
        case "driver/nearList": {
            boolean point = p.containsKey("latitude");
            double la = dbl(p, point ? "latitude" : "flatitude"), lo = dbl(p, point ? "longitude" : "flongitude"),
                    tla = dbl(p, "tlatitude"), tlo = dbl(p, "tlongitude");
            List<JSONObject> l = new ArrayList<>(rides);
            l.sort(Comparator.comparingDouble(o -> dist(o, "f", la, lo) + (point ? 0 : dist(o, "t", tla, tlo))));
            return page(l, p, fields);
        }
        case "passenger/search":
        case "driver/search": {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject o : rides)
                if (o.optString("froms").contains(str(p, "froms")) && o.optString("tos").contains(str(p, "tos"))
                        && o.optString("startTime").startsWith(str(p, "startTime")))
                    l.add(o);
            return page(l, p, fields);
        }
        case "driver/detail": {
            int id = num(p, "driverId");
            if (id < 1 || id > drivers.size()) return fail(400, "该顺风车信息不存在");
            JSONArray paths = drivers.get(id - 1).getJSONArray("paths"), r = new JSONArray();
            for (int i = 0; i < paths.length(); i++) {
                JSONObject e = paths.getJSONObject(i);
                r.put(obj("latitude", e.getDouble("latitude"), "longitude", e.getDouble("longitude")));
            }
            return ok().put("paths", r);
        }
        case "index/index": {
            JSONObject r = ok();
            double la = dbl(p, "latitude"), lo = dbl(p, "longitude");
            for (int i = 0; i < 2; i++) {
                List<JSONObject> l = new ArrayList<>(i == 0 ? drivers : passengers);
                l.sort(Comparator.comparingDouble(o -> dist(o, "f", la, lo)));
                r.put(i == 0 ? "drivers" : "passengers", list(l.subList(0, Math.min(20, l.size())), i == 0 ? DRIVER : PASSENGER));
            }
            return r;
        }
        case "news/index":
            return page(notices, p, NEWS);
        case "version/getVersion":
            return ok().put("versionCode", versionCode).put("versionName", versionName)
                    .put("downloadUrl", downloadUrl.replace("{base}", baseUrl()));
        case "adversiment/index": {
            JSONArray l = new JSONArray();
            for (int i = 0; i < ads.size(); i++)
                l.put(obj("img", baseUrl() + "ads/" + (i + 1) + ".png", "link", ads.get(i)[1].replace("{base}", baseUrl())));
            return ok().put("list", l);
        }
        default:
            return null;
        }
    }

    private static JSONObject add(List<JSONObject> l, JSONObject r, int uid, String[] fields) throws JSONException {
        r.put("id", l.size() + 1).put("userId", uid);
        l.add(r);
        return new JSONObject(r, fields);
    }

    private static JSONObject page(List<JSONObject> l, Map<String, String> p, String[] fields) throws JSONException {
        int size = num(p, "pageSize") > 0 ? num(p, "pageSize") : 10;
        int from = Math.min(l.size(), Math.max(0, (num(p, "pageNum") - 1) * size));
        return ok().put("list", list(l.subList(from, Math.min(l.size(), from + size)), fields)).put("totalRow", l.size());
    }

    private static JSONArray list(List<JSONObject> l, String[] fields) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject o : l) a.put(new JSONObject(o, fields));
        return a;
    }

    private static int count(List<JSONObject> l, int uid) {
        int n = 0;
        for (JSONObject o : l) if (o.optInt("userId") == uid) n++;
        return n;
    }

    private static JSONObject find(List<JSONObject> l, String key, String value) {
        for (JSONObject o : l) if (o.optString(key).equals(value)) return o;
        return null;
    }

    /** Great-circle distance in km from (la, lo) to the item's start ("f") or end ("t") point. */
    private static double dist(JSONObject o, String end, double la, double lo) {
        double a = Math.toRadians(o.optDouble(end + "latitude", 0)), b = Math.toRadians(la);
        double h = Math.pow(Math.sin((b - a) / 2), 2) + Math.cos(a) * Math.cos(b)
                * Math.pow(Math.sin(Math.toRadians(lo - o.optDouble(end + "longitude", 0)) / 2), 2);
        return 12742 * Math.asin(Math.sqrt(Math.min(1, h)));
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("statusCode", 200);
    }

    private static JSONObject fail(int code, String msg) {
        try {
            return new JSONObject().put("statusCode", code).put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject obj(Object... kv) {
        try {
            JSONObject o = new JSONObject();
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
            return o;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject copy(Map<String, String> p, String... keys) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : keys) o.put(k, str(p, k));
        return o;
    }

    private static String str(Map<String, String> p, String k) {
        return p.containsKey(k) ? p.get(k) : "";
    }

    private static int num(Map<String, String> p, String k) {
        return str(p, k).trim().isEmpty() ? 0 : Integer.parseInt(str(p, k).trim());
    }

    private static double dbl(Map<String, String> p, String k) {
        return str(p, k).trim().isEmpty() ? 0 : Double.parseDouble(str(p, k).trim());
    }

    private static void parse(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    /** The code as seven-segment digits drawn pixel by pixel (no fonts needed). */
    private static BufferedImage captchaImage(String code) {
        BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        fill(img, 0, 0, 100, 40, 0xEEEEEE);
        for (int i = 0; i < code.length(); i++) {
            int m = SEG[code.charAt(i) - '0'], x = 8 + i * 22, y = 6, w = 16, h = 28, t = 3;
            int[][] r = {{x, y, w, t}, {x + w - t, y, t, h / 2}, {x + w - t, y + h / 2, t, h / 2}, {x, y + h - t, w, t},
                    {x, y + h / 2, t, h / 2}, {x, y, t, h / 2}, {x, y + h / 2 - 1, w, t}};
            for (int s = 0; s < 7; s++) if ((m >> s & 1) != 0) fill(img, r[s][0], r[s][1], r[s][2], r[s][3], 0x1565C0);
        }
        return img;
    }

    private static void fill(BufferedImage img, int x, int y, int w, int h, int rgb) {
        for (int i = x; i < x + w; i++) for (int j = y; j < y + h; j++) img.setRGB(i, j, rgb);
    }

    private static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(img, "png", b);
        return b.toByteArray();
    }
}
