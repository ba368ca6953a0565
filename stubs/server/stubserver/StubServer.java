/*
 * Stand-in for the facilities service, which can't be had here: a small working replacement that
 * computes every answer from a plain text data file and the request. See README.md, "stubs/".
 *
 * Start: java stubs/server/stubserver/StubServer.java DATA_FILE PORT
 *
 * Data file, one record a line ('#' starts a comment):
 *   user NAME PASSWORD
 *   facility OWNER INDEX RPI KWP HAS_ELCERT HAS_SOLD HAS_BOUGHT NAME...
 *   reading RPI HOUR PRODUCED_WH SOLD_WH BOUGHT_WH
 * HOUR is yyyy-MM-ddTHH in this machine's time zone, or -N: N hours before the current hour.
 * What Register and AddRpi add is kept in memory.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    static final DateTimeFormatter FULL = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    static final ZoneId ZONE = ZoneId.systemDefault();
    static final String OFFLINE_TINT = "#FFC107";

    public static class Facility {
        public String owner, name, rpi, id;
        public int index, hasElcert, hasSold, hasBought;
        public double kwp;
        /** Hour start → produced, sold and bought Wh. */
        public final TreeMap<ZonedDateTime, long[]> readings = new TreeMap<>();
    }

    public final Map<String, String> users = new LinkedHashMap<>();
    public final List<Facility> facilities = new ArrayList<>();
    private HttpServer server;

    public StubServer(List<String> lines) {
        ZonedDateTime hour = ZonedDateTime.now(ZONE).truncatedTo(ChronoUnit.HOURS);
        Map<String, Facility> byRpi = new HashMap<>();
        for (String line : lines) {
            String[] f = line.trim().split("\\s+", 9);
            if (f[0].equals("user")) {
                users.put(f[1], f[2]);
            } else if (f[0].equals("facility")) {
                Facility facility = new Facility();
                facility.owner = f[1];
                facility.index = Integer.parseInt(f[2]);
                facility.rpi = facility.id = f[3];
                facility.kwp = Double.parseDouble(f[4]);
                facility.hasElcert = Integer.parseInt(f[5]);
                facility.hasSold = Integer.parseInt(f[6]);
                facility.hasBought = Integer.parseInt(f[7]);
                facility.name = f[8];
                facilities.add(facility);
                byRpi.put(facility.rpi, facility);
            } else if (f[0].equals("reading")) {
                ZonedDateTime at = f[2].startsWith("-") ? hour.plusHours(Long.parseLong(f[2]))
                        : LocalDateTime.parse(f[2] + ":00").atZone(ZONE);
                byRpi.get(f[1]).readings.put(at, new long[]{Long.parseLong(f[3]), Long.parseLong(f[4]), Long.parseLong(f[5])});
            }
        }
    }

    public static void main(String[] args) throws IOException {
        new StubServer(Files.readAllLines(Paths.get(args[0]))).start(Integer.parseInt(args[1]));
        System.out.println("Stub server on http://localhost:" + args[1] + "/");
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String answer;
        synchronized (this) {
            answer = answer(exchange.getRequestURI().getRawPath().substring(1),
                    query(exchange.getRequestURI().getRawQuery()),
                    exchange.getRequestHeaders().getFirst("Authorization"), read(exchange.getRequestBody()));
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    String answer(String path, Map<String, String> query, String auth, String body) {
        if (path.equals("Register")) {
            Map<String, String> form = parseObject(body);
            String name = form.getOrDefault("Username", ""), password = form.getOrDefault("Password", "");
            if (name.isEmpty() || password.isEmpty())
                return result(false, "Username and password are needed");
            if (users.containsKey(name))
                return result(false, "The username is taken");
            users.put(name, password);
            return result(true, "Registered");
        }
        String user = user(auth);
        if (path.equals("Login"))
            return user != null ? result(true, "Signed in") : result(false, "Wrong username or password");
        if (path.equals("MySolarNow") || path.equals("CommunitySolarNow")) {
            if (user == null)
                return solarNow(86, "", new ArrayList<Facility>());
            List<Facility> chosen = path.equals("CommunitySolarNow") ? facilities : mine(user, query.get("index"));
            String name = path.equals("CommunitySolarNow") ? "community" : "all".equals(query.get("index")) || chosen.isEmpty() ? "all" : chosen.get(0).name;
            return solarNow(0, name, chosen);
        }
        if (user == null)
            return result(false, "Wrong username or password");
        switch (path) {
            case "MySolarFacilitiesV2":
                StringBuilder list = new StringBuilder("[");
                for (Facility f : mine(user, "all")) {
                    ZonedDateTime latest = f.readings.isEmpty() ? null : f.readings.lastKey();
                    list.append(list.length() > 1 ? "," : "").append("{\"Index\":").append(f.index)
                            .append(",\"Id\":").append(quote(f.id)).append(",\"Name\":").append(quote(f.name))
                            .append(",\"InfoState\":").append(offline(latest) ? 2 : 1).append(",\"InfoType\":0")
                            .append(",\"Date\":").append(quote(latest == null ? "" : FULL.format(latest)))
                            .append(",\"Value\":").append(latest == null ? 0 : f.readings.get(latest)[0])
                            .append(",\"HasElcert\":").append(f.hasElcert).append(",\"HasSold\":").append(f.hasSold)
                            .append(",\"HasBought\":").append(f.hasBought).append("}");
                }
                return list.append("]").toString();
            case "MySolarDataGrouping":
                return grouping(mine(user, query.get("index")), query);
            case "CommunitySolarDataGrouping":
                return grouping(facilities, query);
            case "AddRpi":
                Map<String, String> form = parseObject(body);
                Facility f = new Facility();
                f.owner = user;
                f.name = form.getOrDefault("Name", "");
                f.rpi = form.getOrDefault("Rpi", "");
                f.id = form.getOrDefault("FacilityId", "");
                f.kwp = Double.parseDouble(form.getOrDefault("InstalledKwp", "0"));
                if (f.name.isEmpty() || f.rpi.isEmpty())
                    return result(false, "Name and Rpi are needed");
                for (Facility other : facilities) {
                    if (other.rpi.equals(f.rpi))
                        return result(false, "The Rpi " + f.rpi + " is already registered");
                    if (other.owner.equals(user))
                        f.index = Math.max(f.index, other.index);
                }
                f.index++;
                facilities.add(f);
                return result(true, "Facility added");
            default:
                return result(false, "Unknown request " + path);
        }
    }

    /** The user whose Basic credentials (Base64 of user:password) match, or null. */
    private String user(String auth) {
        try {
            String pair = new String(Base64.getDecoder().decode(auth.substring("Basic ".length())), StandardCharsets.UTF_8);
            String name = pair.substring(0, pair.indexOf(':'));
            return pair.substring(name.length() + 1).equals(users.get(name)) ? name : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private List<Facility> mine(String user, String index) {
        List<Facility> chosen = new ArrayList<>();
        for (Facility f : facilities) {
            if (f.owner.equals(user) && ("all".equals(index) || String.valueOf(f.index).equals(index)))
                chosen.add(f);
        }
        return chosen;
    }

    private static boolean offline(ZonedDateTime latest) {
        return latest == null || latest.isBefore(ZonedDateTime.now(ZONE).minusHours(2));
    }

    /** Latest and best of the facilities' produced Wh summed per hour. */
    private String solarNow(int status, String name, List<Facility> chosen) {
        TreeMap<ZonedDateTime, Long> sums = new TreeMap<>();
        for (Facility f : chosen) {
            for (Map.Entry<ZonedDateTime, long[]> r : f.readings.entrySet())
                sums.merge(r.getKey(), r.getValue()[0], Long::sum);
        }
        ZonedDateTime zero = Instant.EPOCH.atZone(ZONE), latest = zero, best = zero;
        long latestWh = 0, bestWh = 0;
        for (Map.Entry<ZonedDateTime, Long> e : sums.entrySet()) {
            latest = e.getKey();
            latestWh = e.getValue();
            if (best == zero || latestWh > bestWh) {
                best = latest;
                bestWh = latestWh;
            }
        }
        boolean off = status == 0 && offline(sums.isEmpty() ? null : latest);
        return "{\"Status\":" + status + ",\"Name\":" + quote(name) + ",\"TotalFacilities\":" + chosen.size()
                + ",\"LatestReading\":" + latestWh + ",\"LatestDateStr\":" + quote(FULL.format(latest))
                + ",\"BestReading\":" + bestWh + ",\"BestDateStr\":" + quote(FULL.format(best))
                + ",\"InfoText\":" + quote(off ? (sums.isEmpty() ? "Offline: no readings yet" : "Offline since " + FULL.format(latest).substring(0, 16).replace('T', ' ')) : "")
                + ",\"InfoTint\":" + quote(off ? OFFLINE_TINT : "") + "}";
    }

    /**
     * Energy summed per hour (grouping 0), day (1), month (2) or year (3), or each reading (5),
     * from the period that F names to the one that T names, both included.
     */
    private String grouping(List<Facility> chosen, Map<String, String> query) {
        int grouping = Integer.parseInt(query.get("grouping"));
        String from = query.get("fromDate");
        DateTimeFormatter form = from.length() == 4 ? DateTimeFormatter.ofPattern("yyyy")
                : from.length() == 7 ? DateTimeFormatter.ofPattern("yyyy-MM")
                : from.length() == 10 ? DateTimeFormatter.ISO_LOCAL_DATE : FULL;
        ZonedDateTime start = period(parse(from), grouping);
        ZonedDateTime end = step(period(parse(query.get("toDate")), grouping), grouping);
        TreeMap<ZonedDateTime, long[]> sums = new TreeMap<>();
        for (Facility f : chosen) {
            for (Map.Entry<ZonedDateTime, long[]> r : f.readings.subMap(start, end).entrySet()) {
                long[] sum = sums.computeIfAbsent(period(r.getKey(), grouping), k -> new long[3]);
                for (int i = 0; i < 3; i++)
                    sum[i] += r.getValue()[i];
            }
        }
        StringBuilder out = new StringBuilder("[");
        for (Map.Entry<ZonedDateTime, long[]> e : sums.entrySet()) {
            out.append(out.length() > 1 ? "," : "").append("{\"SumReadings\":").append(e.getValue()[0])
                    .append(",\"SumReadingsSold\":").append(e.getValue()[1])
                    .append(",\"SumReadingsBought\":").append(e.getValue()[2])
                    .append(",\"DateFormatted\":").append(quote(form.format(e.getKey())))
                    .append(",\"DateString\":").append(quote(FULL.format(e.getKey()))).append("}");
        }
        return out.append("]").toString();
    }

    private static ZonedDateTime parse(String date) {
        if (date.length() > 10)
            return OffsetDateTime.parse(date, FULL).atZoneSameInstant(ZONE);
        return LocalDate.parse((date + "-01-01").substring(0, 10)).atStartOfDay(ZONE);
    }

    /** The start of the period of the grouping that holds the time. */
    private static ZonedDateTime period(ZonedDateTime at, int grouping) {
        switch (grouping) {
            case 1: return at.truncatedTo(ChronoUnit.DAYS);
            case 2: return at.withDayOfMonth(1).truncatedTo(ChronoUnit.DAYS);
            case 3: return at.withDayOfYear(1).truncatedTo(ChronoUnit.DAYS);
            default: return at.truncatedTo(ChronoUnit.HOURS);
        }
    }

    private static ZonedDateTime step(ZonedDateTime at, int grouping) {
        switch (grouping) {
            case 1: return at.plusDays(1);
            case 2: return at.plusMonths(1);
            case 3: return at.plusYears(1);
            default: return at.plusHours(1);
        }
    }

    private static String result(boolean succeeded, String message) {
        return "{\"Succeeded\":" + succeeded + ",\"Message\":" + quote(message) + "}";
    }

    /** Query values, decoded. */
    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; )
            out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    private static final Pattern FIELD = Pattern.compile(
            "\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\s]+))");

    /** The fields of a flat JSON object, strings unescaped and numbers as written. */
    static Map<String, String> parseObject(String json) {
        Map<String, String> fields = new HashMap<>();
        Matcher m = FIELD.matcher(json);
        while (m.find())
            fields.put(unescape(m.group(1)), m.group(2) != null ? unescape(m.group(2)) : m.group(3));
        return fields;
    }

    private static String unescape(String s) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\') {
                out.append(c);
                continue;
            }
            c = s.charAt(++i);
            if (c == 'u') {
                out.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                i += 4;
            } else {
                out.append(c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c);
            }
        }
        return out.toString();
    }

    static String quote(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\')
                out.append('\\').append(c);
            else if (c < 0x20)
                out.append(String.format("\\u%04x", (int) c));
            else
                out.append(c);
        }
        return out.append('"').toString();
    }
}
