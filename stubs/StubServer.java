/*
 * StubServer: the local stand-in for the servers the weather app calls, which can't be reached
 * here: weather.com.cn (m., mobile., www., product., d1., i.), nmc.cn (www., image.) and the
 * maps.googleapis.com geocoder. stubs/hosts points their names at 127.0.0.1; all paths differ,
 * so one server routes on the path alone.
 * It keeps no canned responses: every answer is computed from the request, the clock (UTC+8)
 * and the region/city/district rows of stubs/cities.txt. Unknown codes and ids get HTTP 404.
 *   java stubs/StubServer.java [port]            Java 17 single-file launch, port 80 by default
 *   StubServer.start(port) / StubServer.stop()   in-process (both idempotent)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class StubServer {
    private static final ZoneId CN = ZoneOffset.ofHours(8), GMT = ZoneOffset.UTC;
    private static final String[] WIND = { "无持续风向", "东北风", "东风", "东南风", "南风", "西南风", "西风", "西北风", "北风", "旋转风" };
    private static final String[] ALARM = { "", "", "暴雨", "暴雪", "寒潮" }, LEVEL = { "", "蓝色", "黄色", "橙色", "红色" };
    private static HttpServer server;
    private static ExecutorService pool;
    private static boolean verbose;

    /** A row of cities.txt: level 1 region, 2 city, 3 district (only districts have id and position). */
    private static final class Place {
        int level, index;
        String code, name, province, id, flags = "";
        double lat, lon;
        Place parent;
        final List<Place> kids = new ArrayList<>();
    }
    private static final Map<String, Place> byCode = new HashMap<>(), byId = new HashMap<>(), byName = new HashMap<>();
    private static final List<Place> districts = new ArrayList<>();

    /** One day of computed weather for a district: codes, temperatures, wind, and its warning (type 0 = none). */
    private record Day(int fa, int fb, int hi, int lo, int fe, int ff, int fg, int fh, int alarm, int level) {}
    private record Reply(int status, String type, byte[] body) {}

    public static synchronized void start(int port) {
        if (server != null) return;
        try {
            load();
            if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; });
            s.setExecutor(pool);
            s.createContext("/", StubServer::handle);
            s.start();
            server = s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        pool.shutdownNow();
        server = null;
    }

    public static void main(String[] args) {
        verbose = true;
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        start(port);
        System.out.println("StubServer listening on http://127.0.0.1:" + port + "/");
    }

    // ---- data ----------------------------------------------------------------------------

    private static synchronized void load() throws IOException {
        if (!byCode.isEmpty()) return;
        Path file = Files.exists(Path.of("stubs", "cities.txt")) ? Path.of("stubs", "cities.txt") : Path.of("cities.txt");
        Place root = new Place(), region = null, city = null;
        root.code = "";
        byCode.put("", root);
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+");
            if (f.length < 3 || f[0].startsWith("#")) continue;
            Place p = new Place();
            p.code = f[1];
            p.name = f[2];
            switch (f[0]) {
                case "R" -> { p.level = 1; p.parent = root; p.province = f[3]; region = p; }
                case "C" -> { p.level = 2; p.parent = region; p.province = region.province; city = p; }
                default -> {
                    p.level = 3; p.parent = city; p.province = city.province;
                    p.id = f[3]; p.lat = Double.parseDouble(f[4]); p.lon = Double.parseDouble(f[5]);
                    p.flags = f.length > 6 ? f[6] : "";
                    p.index = districts.size();
                    districts.add(p);
                    byId.put(p.id, p);
                }
            }
            p.parent.kids.add(p);
            byCode.put(p.code, p);
        }
        // The geocoder finds a name as a district first, then as a city, then as a region.
        for (int level = 3; level > 0; level--)
            for (Place p : byCode.values()) if (p.level == level) byName.putIfAbsent(p.name, p);
    }

    private static Place district(Place p) {
        while (p != null && p.level < 3) p = p.kids.isEmpty() ? null : p.kids.get(0);
        return p;
    }

    /** Deterministic weather of a district on a date: temperature from latitude and season, the rest from a hash. */
    private static Day day(Place p, LocalDate d) {
        long h = mix(p.id.hashCode() * 1_000_003L + d.toEpochDay());
        double season = Math.cos(2 * Math.PI * (d.getDayOfYear() - 200) / 365.25); // +1 in late July, -1 in January
        double mean = 27 - 0.0095 * p.lat * p.lat - 0.6 * Math.max(0, p.lat - 42) + Math.max(1, 0.5 * p.lat - 3.5) * season + bits(h, 0, 7) - 3;
        int hi = (int) Math.round(mean + 4 + bits(h, 4, 4)), lo = (int) Math.round(mean - 5 - bits(h, 8, 4));
        int r = bits(h, 12, 100), k = bits(h, 20, 4), wet = (int) (15 + 10 * (1 + season) + (p.lat < 32 ? 10 : 0));
        int fa, fb, alarm = 0, level = 0;
        // The storm track: each day one district (in file order) gets a rainstorm or a snowstorm.
        if (p.index == Math.floorMod(d.toEpochDay(), districts.size())) {
            level = 1 + k;
            alarm = mean <= 0 ? 3 : 2;
            fa = alarm == 3 ? (level <= 2 ? 16 : 17) : (level <= 2 ? 10 : level == 3 ? 11 : 12);
            fb = alarm == 3 ? 15 : 9;
        } else if (r < wet) {
            int[] codes = mean <= 0 ? new int[] { 13, 14, 15, 26 } : mean <= 3 ? new int[] { 6, 6, 14, 19 }
                    : season > 0.3 ? new int[] { 3, 4, 8, 9, 22, 5, 7, 21 } : new int[] { 7, 7, 8, 21 };
            fa = codes[bits(h, 24, codes.length)];
            fb = bits(h, 28, 2) == 0 ? fa : 2;
        } else if (r < wet + 25) {
            fa = 1; fb = 1 + bits(h, 28, 2);
        } else if (r < wet + 33) {
            fa = 2; fb = 2;
        } else if (r < wet + 38) {
            boolean spring = d.getMonthValue() >= 3 && d.getMonthValue() <= 5;
            fa = p.lat < 34 ? 18 : spring ? new int[] { 29, 30, 20, 31 }[k] : 53;
            fb = fa == 20 || fa == 31 ? 30 : fa;
        } else {
            fa = 0; fb = bits(h, 28, 2);
        }
        if (alarm == 0 && lo <= -25) { alarm = 4; level = Math.min(4, 1 + (-25 - lo) / 5); } // a cold wave
        int fe = bits(h, 32, 10), fg = bits(h, 40, 3) + (alarm > 0 ? 2 : 0);
        return new Day(fa, fb, hi, lo, fe, (fe + bits(h, 36, 2)) % 10, fg, Math.max(0, fg - bits(h, 44, 2)), alarm, level);
    }

    private static long mix(long z) { // SplitMix64
        z = (z + 0x9E3779B97F4A7C15L) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    private static int bits(long h, int shift, int mod) { return (int) Math.floorMod(h >>> shift, (long) mod); }

    // ---- routes --------------------------------------------------------------------------

    private static void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            r = route(ex.getRequestURI().getRawPath(), query(ex.getRequestURI().getRawQuery()), ZonedDateTime.now(CN));
        } catch (RuntimeException e) {
            r = text(500, String.valueOf(e));
        }
        if (r == null) r = text(404, "not found");
        if (verbose) System.out.println(r.status + " " + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI());
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.status, r.body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(r.body); }
    }

    private static Reply route(String path, Map<String, String> q, ZonedDateTime now) {
        Matcher m;
        if ((m = match("/data5/city(\\d*)\\.xml", path)) != null) return cityList(byCode.get(m.group(1)));
        if ((m = match("/data/forecast/(\\d+)\\.html", path)) != null) return forecast(byId.get(m.group(1)), now);
        if ((m = match("/service/data/real/(\\d+)\\.json", path)) != null) return real(byId.get(m.group(1)), now);
        if ((m = match("/atad/(\\d+)\\.html", path)) != null) return uv(byId.get(m.group(1)), now);
        if ((m = match("/aqi_mobile/(\\d+)\\.html", path)) != null) return aqi(byId.get(m.group(1)), now);
        if (path.equals("/f/forecast/aqi")) return aqiStation(q.getOrDefault("stationcode", ""), now);
        if (path.equals("/alarm/grepalarm.php")) return alarmList(byId.get(q.getOrDefault("areaid", "").split("[|]")[0]), now);
        if ((m = match("/data/alarm/(\\d{9})-(\\d{14})-(\\d\\d)(\\d\\d)\\.html", path)) != null) return alarmDetail(m, now);
        if (path.equals("/i/product/json/jsl/JC_YT_DL_WXZXCSYT.html")) return mapTime(now);
        if ((m = match("/product/(\\d{4})/(\\d{6})/(\\d{8})/(.+)", path)) != null) return mapImage(m, now);
        // Only the address parameter is read. The public geocoding service also needs an API key
        // and answers REQUEST_DENIED without one, while this route accepts any key or none.
        if (path.equals("/maps/api/geocode/json")) return geocode(q.getOrDefault("address", ""));
        return null;
    }

    /** City list "code|name,..." for the root, a region or a city; "code|id" for a district. */
    private static Reply cityList(Place p) {
        if (p == null) return null;
        if (p.level == 3) return text(200, p.code + "|" + p.id);
        List<String> items = new ArrayList<>();
        for (Place c : p.kids) items.add(c.code + "|" + c.name);
        return text(200, String.join(",", items));
    }

    /** Issued at 08:00 and 18:00 (UTC+8), the previous day's 18:00 before 08:00; 7 days from the issue date. */
    private static Reply forecast(Place p, ZonedDateTime now) {
        if (p == null) return null;
        ZonedDateTime issue = now.truncatedTo(ChronoUnit.DAYS).plusHours(now.getHour() >= 18 ? 18 : now.getHour() >= 8 ? 8 : -6);
        List<String> days = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            Day w = day(p, issue.toLocalDate().plusDays(i));
            boolean past = i == 0 && issue.getHour() == 18; // the evening issue has no day half for its first day
            days.add(fmt("{\"fa\":\"%s\",\"fb\":\"%02d\",\"fc\":\"%s\",\"fd\":\"%d\",\"fe\":\"%s\",\"ff\":\"%d\",\"fg\":\"%s\",\"fh\":\"%d\"}",
                    past ? "" : fmt("%02d", w.fa), w.fb, past ? "" : w.hi, w.lo, past ? "" : w.fe, w.ff, past ? "" : w.fg, w.fh));
        }
        boolean noPos = p.flags.contains("nopos");
        return json(fmt("{\"c\":{\"c1\":\"%s\",\"c3\":\"%s\",\"c5\":\"%s\",\"c7\":\"%s\",\"c13\":\"%s\",\"c14\":\"%s\"},\"f\":{\"f1\":[%s],\"f0\":\"%s\"}}",
                p.id, p.name, p.parent.name, p.parent.parent.name, noPos ? "999" : fmt("%.3f", p.lon), noPos ? "999" : fmt("%.3f", p.lat),
                String.join(",", days), issue.format(DateTimeFormatter.ofPattern("yyyyMMddHHmm"))));
    }

    /** Current conditions of this hour: temperature between the day's low (02:00) and high (14:00). */
    private static Reply real(Place p, ZonedDateTime now) {
        if (p == null) return null;
        Day w = day(p, now.toLocalDate());
        double f = (1 + Math.cos(2 * Math.PI * (now.getHour() - 14) / 24)) / 2;
        double temp = Math.round((w.lo + (w.hi - w.lo) * f) * 10) / 10.0;
        int code = now.getHour() >= 6 && now.getHour() < 18 ? w.fa : w.fb, hum = humidity(code) + (int) Math.round(10 * (1 - f));
        return json(fmt("{\"station\":{\"code\":\"%s\",\"province\":\"%s\",\"city\":\"%s\"},\"data_time\":\"%s\",\"weather\":{\"temperature\":%.1f,\"humidity\":%d},"
                + "\"wind\":{\"direct\":\"%s\",\"power\":\"%s\"}}", p.id, p.province, p.name,
                now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:00")), temp, Math.min(100, hum), WIND[w.fe],
                w.fg == 0 ? "微风" : (w.fg + 2) + "级"));
    }

    private static int humidity(int code) {
        if (code == 18) return 88;
        if (code == 53 || code == 20 || code >= 29 && code <= 31) return 25;
        return code >= 3 ? 78 : code == 2 ? 62 : code == 1 ? 50 : 30;
    }

    /** UV index from the noon sun height (latitude, date) and today's weather. */
    private static Reply uv(Place p, ZonedDateTime now) {
        if (p == null) return null;
        Day w = day(p, now.toLocalDate());
        double decl = 23.44 * Math.sin(2 * Math.PI * (now.getDayOfYear() - 81) / 365.25);
        double sun = Math.sin(Math.toRadians(90 - Math.abs(p.lat - decl))) * (w.fa == 0 ? 1 : w.fa == 1 ? 0.75 : w.fa == 2 ? 0.45 : 0.3);
        String uv = sun < 0.25 ? "最弱" : sun < 0.45 ? "弱" : sun < 0.65 ? "中等" : sun < 0.85 ? "强" : "很强";
        return json(fmt("{\"weatherinfo\":{\"city\":\"%s\",\"cityid\":\"%s\",\"date_y\":\"%s\",\"index_uv\":\"%s\"}}",
                p.name, p.id, now.format(DateTimeFormatter.ofPattern("yyyy年M月d日")), uv));
    }

    /** AQI of this hour; p9 is two days old for "staleaqi" districts and missing for "noaqi" ones. */
    private static Reply aqi(Place p, ZonedDateTime now) {
        if (p == null) return null;
        Day w = day(p, now.toLocalDate());
        double season = Math.cos(2 * Math.PI * (now.getDayOfYear() - 200) / 365.25);
        int v = 20 + bits(mix(p.id.hashCode() + now.getHour()), 0, 50) + (p.lat > 33 && season < 0 ? (int) (-season * 90) : 0) + (w.fa == 53 ? 120 : 0);
        String p9 = p.flags.contains("noaqi") ? "" : fmt(",\"p9\":\"%s\"",
                (p.flags.contains("staleaqi") ? now.minusDays(2) : now).format(DateTimeFormatter.ofPattern("yyyyMMddHH")));
        return js(fmt("var aqi = {\"p\":{\"p1\":\"%s\",\"p2\":\"%d\"%s}}", p.name, v, p9));
    }

    /** The NMC fallback: any numeric station code gets a value computed from the code and the hour. */
    private static Reply aqiStation(String station, ZonedDateTime now) {
        if (!station.matches("\\d{1,12}")) return null;
        int v = 20 + bits(Long.parseLong(station) * 37 + now.getHour() * 11L, 0, 160);
        return json(fmt("{\"stationcode\":\"%s\",\"AQI\":%d,\"p9\":\"%s\"}", station, v, now.format(DateTimeFormatter.ofPattern("yyyyMMddHH"))));
    }

    /** Today's (UTC+8) warning of a district, issued at midnight. */
    private static Reply alarmList(Place p, ZonedDateTime now) {
        if (p == null) return null;
        Day w = day(p, now.toLocalDate());
        if (w.alarm == 0) return js("var alarminfo={\"count\":\"0\",\"data\":[]}");
        ZonedDateTime issue = now.truncatedTo(ChronoUnit.DAYS); // one stable id for the whole day
        String id = fmt("%s-%s-%02d%02d.html", p.id, issue.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")), w.alarm, w.level);
        return js(fmt("var alarminfo={\"count\":\"1\",\"data\":[[\"%s%s发布%s%s预警\",\"%s\"]]}", p.province, p.name, ALARM[w.alarm], LEVEL[w.level], id));
    }

    /** A warning's detail, valid only when the district's computed warning on that date has that type and level. */
    private static Reply alarmDetail(Matcher m, ZonedDateTime now) {
        Place p = byId.get(m.group(1));
        ZonedDateTime t = parse(m.group(2), "uuuuMMddHHmmss", CN);
        if (p == null || t == null || t.isAfter(now.plusMinutes(1))) return null;
        Day w = day(p, t.toLocalDate());
        if (w.alarm != Integer.parseInt(m.group(3)) || w.level != Integer.parseInt(m.group(4))) return null;
        boolean municipal = p.parent.parent.name.equals(p.parent.name);
        String city = municipal ? "" : p.parent.name, station = p.name + "气象台", issuer = p.province + (municipal || p.name.equals(city) ? "" : city) + station;
        String what = w.alarm == 4 ? fmt("预计今天最低气温将降至%d℃，请注意防寒保暖。", w.lo)
                : fmt("预计今天有%s，请注意防范。", new String[] { "暴雨", "大暴雨", "特大暴雨", "", "", "", "大雪", "暴雪" }[w.fa - 10]);
        return js(fmt("var alarmDZ={\"ALERTID\":\"%s_%s%s%s\",\"PROVINCE\":\"%s\",\"CITY\":\"%s\",\"STATIONNAME\":\"%s\",\"SIGNALTYPE\":\"%s\","
                + "\"SIGNALLEVEL\":\"%s\",\"ISSUECONTENT\":\"%s%s发布%s%s预警信号：%s\",\"ISSUETIME\":\"%s\"}",
                p.id, m.group(2), m.group(3), m.group(4), p.province, city, station, ALARM[w.alarm], LEVEL[w.level], issuer,
                t.format(DateTimeFormatter.ofPattern("M月d日H时m分")), ALARM[w.alarm], LEVEL[w.level], what,
                t.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))));
    }

    /** The newest cloud-image slot: 20 minutes behind the clock, on the half hour (UTC+8). */
    private static ZonedDateTime newestCloud(ZonedDateTime now) {
        ZonedDateTime t = now.minusMinutes(20).truncatedTo(ChronoUnit.HOURS);
        return now.minusMinutes(20).getMinute() >= 30 ? t.plusMinutes(30) : t;
    }

    private static Reply mapTime(ZonedDateTime now) {
        List<String> slots = new ArrayList<>();
        for (int i = 3; i >= 0; i--)
            slots.add("{'dt':'" + newestCloud(now).minusMinutes(30 * i).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")) + "'}");
        return js("var jsl={'jsl':[" + String.join(",", slots) + "]}");
    }

    /**
     * A map image (PNG) for the kind and time in the file name. The folders must be the product's
     * UTC+8 date; products come out a while after their time (cloud 20 min, air 1 h, rain 2 h,
     * temperature 3 h), and the newest cloud slot is missing every third hour, so the app steps back.
     */
    private static Reply mapImage(Matcher path, ZonedDateTime now) {
        String rest = path.group(4), kind;
        Matcher m;
        ZonedDateTime t;
        int lag;
        Color color;
        if ((m = match("WXCL/medium/SEVP_NSMC_WXCL_ASC_E99_ACHN_LNO_PY_(\\d{12})00000\\.JPG", rest)) != null) {
            t = parse(m.group(1), "uuuuMMddHHmm", GMT); kind = "cloud"; lag = 20; color = new Color(20, 40, 90);
            if (t != null && (t.getMinute() % 30 != 0 || t.isEqual(newestCloud(now)) && newestCloud(now).getHour() % 3 == 0)) return null;
        } else if ((m = match("STFC/medium/SEVP_NMC_STFC_SFER_ER24_ACHN_L88_P9_(\\d{10})0002400\\.JPG", rest)) != null) {
            t = parse(m.group(1), "uuuuMMddHH", GMT); kind = "rain 24h"; lag = 120; color = new Color(30, 110, 60);
        } else if ((m = match("APWF/SEVP_NMC_APWF_SFER_EAQI_ACHN_LNO_P9_(\\d{10})0002400\\.JPG", rest)) != null) {
            t = parse(m.group(1), "uuuuMMddHH", CN); kind = "air quality"; lag = 60; color = new Color(150, 130, 40);
        } else if ((m = match("RFFC/medium/SEVP_NMC_RFFC_SNWFD_ET([MN])_ACHN_L88_P9_(\\d{10})000(\\d\\d)12\\.JPG", rest)) != null) {
            t = parse(m.group(2), "uuuuMMddHH", CN); lag = 180; boolean max = m.group(1).equals("M");
            kind = (max ? "max" : "min") + " temperature +" + m.group(3) + "h"; color = max ? new Color(170, 70, 30) : new Color(40, 110, 170);
            if (Integer.parseInt(m.group(3)) % 24 != 0 || m.group(3).equals("00")) return null;
        } else {
            return null;
        }
        if (t == null || t.isAfter(now.minusMinutes(lag)) || t.isBefore(now.minusDays(7))) return null;
        String folder = t.format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        if (!path.group(3).equals(folder) || !path.group(2).equals(folder.substring(0, 6)) || !path.group(1).equals(folder.substring(0, 4))) return null;
        return new Reply(200, "image/png", png(kind, t.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm 'UTC'xxx")), color));
    }

    private static byte[] png(String kind, String time, Color color) {
        BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 400, 300);
        Random r = new Random((kind + time).hashCode());
        for (int i = 0; i < 14; i++) {
            g.setColor(new Color(255, 255, 255, 40 + r.nextInt(120)));
            int w = 30 + r.nextInt(100);
            g.fillOval(r.nextInt(400) - 30, r.nextInt(300) - 20, w, w * 2 / 3);
        }
        try {
            g.setColor(Color.WHITE);
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 18));
            g.drawString(kind, 12, 26);
            g.drawString(time, 12, 288);
        } catch (Throwable e) {
            // no fonts on this machine: the image goes out without its labels
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** Geocoder: the last name of "province,...,name" that the data knows (district, city, then region). */
    private static Reply geocode(String address) {
        String[] names = address.split(",");
        for (int i = names.length - 1; i >= 0; i--) {
            Place p = district(byName.get(names[i].trim()));
            // A known name gives exactly one result with location_type always APPROXIMATE and no
            // address_components, place_id or types, which the public geocoder's results carry. A
            // name not in cities.txt gives ZERO_RESULTS rather than a search.
            if (p != null)
                return json(fmt("{\"results\":[{\"formatted_address\":\"中国%s%s\",\"geometry\":{\"location\":{\"lat\":%.3f,\"lng\":%.3f},"
                        + "\"location_type\":\"APPROXIMATE\"}}],\"status\":\"OK\"}", p.province, p.name, p.lat, p.lon));
        }
        return json("{\"results\":[],\"status\":\"ZERO_RESULTS\"}");
    }

    // ---- helpers -------------------------------------------------------------------------

    private static Matcher match(String regex, String s) {
        Matcher m = Pattern.compile(regex).matcher(s);
        return m.matches() ? m : null;
    }

    private static ZonedDateTime parse(String s, String pattern, ZoneId zone) {
        try {
            return LocalDateTime.parse(s, DateTimeFormatter.ofPattern(pattern).withResolverStyle(ResolverStyle.STRICT)).atZone(zone).withZoneSameInstant(CN);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null)
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        return q;
    }

    private static String fmt(String f, Object... args) { return String.format(Locale.ROOT, f, args); }
    private static Reply text(int status, String s) { return new Reply(status, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8)); }
    private static Reply json(String s) { return new Reply(200, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8)); }
    private static Reply js(String s) { return new Reply(200, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8)); }
}
