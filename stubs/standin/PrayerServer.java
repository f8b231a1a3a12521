/*
 * Stand-in for the app's server (http://service.example/serv/), which can't be had here. A small
 * HTTP server on a loopback port, reached through the JVM proxy setting
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>. It answers the requests of
 * PrayerCanvas.Loader in the protocol that Loader.parseResponse reads, every answer computed from
 * the request: the city list, a month's prayer times from the city's coordinates, the adhan list
 * and generated WAV files.
 * Billing: the activation SMS (to 4446) is the app's purchase. The stand-in serves a month only
 * for a code in its set of paid codes, and nothing here adds to that set: it answers unpaid
 * (#e40). Only test code marks a code paid.
 * Start: java -cp ... standin.PrayerServer [port]   (0 or nothing: a free port; prints the port)
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public final class PrayerServer implements HttpHandler {

    /** id, Russian name, English name, latitude, longitude, UTC offset in hours. */
    static final Object[][] CITIES = {
        {1, "Москва", "Moscow", 55.7558, 37.6173, 3},
        {2, "Казань", "Kazan", 55.7963, 49.1088, 3},
        {3, "Уфа", "Ufa", 54.7388, 55.9721, 5},
        {4, "Махачкала", "Makhachkala", 42.9849, 47.5047, 3},
        {5, "Грозный", "Grozny", 43.3180, 45.6982, 3},
    };

    /** id, Russian title, seconds, tone in Hz. */
    static final Object[][] ADHANS = {
        {1, "Азан Мекка", 3, 440},
        {2, "Азан Медина", 2, 523},
        {3, "Азан Казань", 4, 392},
    };

    static final int RATE = 8000;

    private final Map<String, String> codes = new HashMap<String, String>();
    private final Set<String> paid = new HashSet<String>();
    private final Random random = new Random();

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new PrayerServer());
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.getAddress().getPort());
        System.out.flush();
    }

    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = new HashMap<String, String>();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) q.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        byte[] body = null;
        String type = "text/plain";
        if (path.startsWith("/serv/audio/")) {
            Object[] adhan = adhan(path.substring("/serv/audio/".length()));
            if (adhan != null) {
                body = wav((Integer) adhan[2], (Integer) adhan[3]);
                type = "audio/x-wav";
            }
        } else if (path.equals("/serv/check.php")) {
            body = encode(answer(q));
        }
        if (body == null) {
            reply(ex, 404, type, new byte[0]);
        } else {
            reply(ex, 200, type, body);
        }
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    /** The protocol reply for one check.php request. */
    synchronized String answer(Map<String, String> q) {
        String a = q.get("a");
        StringBuilder sb = new StringBuilder();
        if ("cities".equals(a)) {
            sb.append("#c").append(CITIES.length).append('\n');
            for (Object[] c : CITIES) sb.append(c[0]).append('|').append(c[1]).append('|').append(c[2]).append('\n');
        } else if ("murl".equals(a)) {
            sb.append("#U").append(ADHANS.length).append('\n');
            for (Object[] m : ADHANS) {
                int seconds = (Integer) m[2];
                sb.append(m[0]).append('|').append(m[1]).append("|audio/x-wav|audio/adhan").append(m[0])
                  .append(".wav|").append(44 + RATE * seconds).append('|').append(seconds).append('\n');
            }
        } else if ("check".equals(a) || "get".equals(a)) {
            Object[] city = city(q.get("c"));
            int[] month = month(q.get("m"));
            if (city == null || month == null) return "#e300\n";
            String key = city[0] + " " + q.get("m");
            int days = daysIn(month[0], month[1]);
            if ("check".equals(a)) {
                String code = String.valueOf(100000 + random.nextInt(900000));
                codes.put(key, code);
                sb.append("#i").append(key).append(' ').append(days).append('\n');
                sb.append("#s4446 \n");
                sb.append("#k").append(code).append(" \n");
            } else {
                String k = q.get("k");
                if (k == null || !k.equals(codes.get(key)) || !paid.contains(k)) return "#e40\n";
                sb.append("#T").append(key).append(' ').append(days).append('\n');
                for (int day = 1; day <= days; day++) {
                    sb.append(day);
                    for (int t : PrayerTimes.of(month[0], month[1], day, (Double) city[3], (Double) city[4], (Integer) city[5])) {
                        sb.append(' ').append(t);
                    }
                    sb.append('\n');
                }
            }
        } else {
            return "#e301\n";
        }
        return sb.append("#.\n").toString();
    }

    private static Object[] city(String id) {
        for (Object[] c : CITIES) if (String.valueOf(c[0]).equals(id)) return c;
        return null;
    }

    private static Object[] adhan(String file) {
        for (Object[] m : ADHANS) if (("adhan" + m[0] + ".wav").equals(file)) return m;
        return null;
    }

    /** yyyymm as {year, month}, or null. */
    private static int[] month(String m) {
        if (m == null || !m.matches("\\d{6}")) return null;
        int month = Integer.parseInt(m.substring(4));
        return month < 1 || month > 12 ? null : new int[] {Integer.parseInt(m.substring(0, 4)), month};
    }

    static int daysIn(int year, int month) {
        return java.time.YearMonth.of(year, month).lengthOfMonth();
    }

    /** The protocol's escape: characters 1008-1262 go out as '~' and the byte (char - 1007). */
    public static byte[] encode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (char ch : s.toCharArray()) {
            if (ch >= 1008 && ch <= 1262) {
                out.write('~');
                out.write(ch - 1007);
            } else {
                out.write(ch);
            }
        }
        return out.toByteArray();
    }

    /** 8 kHz, 8-bit mono PCM WAV: a tone of the given length, fading out. */
    static byte[] wav(int seconds, int hz) {
        int n = RATE * seconds;
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + n);
        writeAscii(out, "RIFF");
        writeLe(out, 36 + n, 4);
        writeAscii(out, "WAVEfmt ");
        writeLe(out, 16, 4);
        writeLe(out, 1, 2);
        writeLe(out, 1, 2);
        writeLe(out, RATE, 4);
        writeLe(out, RATE, 4);
        writeLe(out, 1, 2);
        writeLe(out, 8, 2);
        writeAscii(out, "data");
        writeLe(out, n, 4);
        for (int i = 0; i < n; i++) {
            out.write(128 + (int) (100.0 * (n - i) / n * Math.sin(2 * Math.PI * hz * i / RATE)));
        }
        return out.toByteArray();
    }

    private static void writeAscii(ByteArrayOutputStream out, String s) {
        for (char ch : s.toCharArray()) out.write(ch);
    }

    private static void writeLe(ByteArrayOutputStream out, int v, int bytes) {
        for (int i = 0; i < bytes; i++) out.write(v >> (8 * i));
    }
}
