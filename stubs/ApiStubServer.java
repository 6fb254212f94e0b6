// Stand-in for the sensor cloud API, used by the tests and the start command; not part of the app.
// It serves only the calls the app makes and computes every answer from the JSON data file loaded at
// start (stubs/data.json, or any file of the same shape) and from the request; tokens live in memory.
// Run: java -cp <org.json jar>:<classes> stubs.ApiStubServer <data.json> [port]   (port 0 = any free)
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Data file shape: {"accounts": [{"username", "password", "account": {served account fields},
 * "channels": [{served channel fields; "vconfig"/"vpref"/"last_values" as objects, served as JSON
 * strings; "virtual_fields": [..]; "readings": [{"created_at": ISO-8601, "fieldN": number, ..}]}]}],
 * "ip_countries": {"127.0.0.1": "United Kingdom"}}.
 */
public final class ApiStubServer {
    private static final Pattern CHANNEL_PATH = Pattern.compile("/channels/([^/]+)(/summary)?");
    private static final DateTimeFormatter QUERY_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final JSONObject data;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /** token_id -> the account entry of the data file it was handed out for. */
    private final Map<String, JSONObject> tokens = new ConcurrentHashMap<>();

    /** An error answer: HTTP status plus the errorCode the app reads. */
    private static final class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;
        final String code;
        ApiError(int status, String code, String desp) { super(desp); this.status = status; this.code = code; }
    }

    private ApiStubServer(JSONObject data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public static ApiStubServer start(Path dataFile, int port) {
        try {
            return new ApiStubServer(new JSONObject(Files.readString(dataFile)), port);
        } catch (Exception e) {
            throw new IllegalStateException("cannot start the API stub with " + dataFile + ": " + e, e);
        }
    }

    public int port() { return server.getAddress().getPort(); }

    public String endpoint() { return "http://127.0.0.1:" + port(); }

    public void stop() { server.stop(0); executor.shutdownNow(); }

    public static void main(String[] args) {
        if (args.length < 1) {
            System.err.println("usage: java stubs.ApiStubServer <data.json> [port]");
            System.exit(2);
        }
        ApiStubServer stub = start(Path.of(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println(stub.endpoint());
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String body;
        try {
            body = route(ex).toString();
        } catch (ApiError e) {
            status = e.status;
            body = error(e.code, e.getMessage());
        } catch (Exception e) {
            status = 500;
            body = error("internal_error", String.valueOf(e));
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String error(String code, String desp) {
        return "{\"result\":\"error\",\"errorCode\":" + JSONObject.quote(code)
                + ",\"desp\":" + JSONObject.quote(desp) + "}";
    }

    private JSONObject route(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        Matcher channelPath = CHANNEL_PATH.matcher(path);
        if (path.equals("/accounts/login")) {
            requireMethod(method, "POST");
            return login(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        if (path.equals("/utilities/ip-info")) {
            requireMethod(method, "GET");
            return ipInfo(ex.getRemoteAddress().getAddress().getHostAddress());
        }
        if (!path.equals("/accounts/view") && !path.equals("/channels") && !channelPath.matches()) {
            throw new ApiError(404, "not_found", "No such API: " + path); // checked before the token
        }
        requireMethod(method, "GET");
        Map<String, String> query = params(ex.getRequestURI().getRawQuery());
        JSONObject entry = authenticate(query.get("token_id"));
        if (path.equals("/accounts/view")) return success().put("account", servedAccount(entry));
        if (path.equals("/channels")) {
            JSONArray channels = new JSONArray();
            JSONArray virtualFields = new JSONArray();
            for (JSONObject channel : objects(entry.optJSONArray("channels"))) {
                channels.put(servedChannel(channel));
                addVirtualFields(channel, virtualFields);
            }
            return success().put("channels", channels).put("virtual_fields", virtualFields);
        }
        JSONObject channel = findChannel(entry, channelPath.group(1));
        if (channelPath.group(2) == null) {
            return success().put("channel", servedChannel(channel))
                    .put("virtual_fields", addVirtualFields(channel, new JSONArray()));
        }
        return summary(channel, query);
    }

    private static void requireMethod(String actual, String expected) throws ApiError {
        if (!actual.equals(expected)) throw new ApiError(405, "method_not_allowed", "Use " + expected);
    }

    /** Decodes a query string or form body; a repeated name keeps its last value. */
    private static Map<String, String> params(String raw) {
        Map<String, String> result = new HashMap<>();
        if (raw == null || raw.isEmpty()) return result;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            result.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return result;
    }

    // ---------------------------------------------------------------- endpoints

    private JSONObject login(Map<String, String> form) throws Exception {
        String username = form.get("username");
        String password = form.get("password");
        for (JSONObject entry : objects(data.optJSONArray("accounts"))) {
            String email = entry.optJSONObject("account") == null ? "" : entry.optJSONObject("account").optString("email");
            boolean nameMatches = entry.optString("username").equals(username)
                    || (username != null && !username.isEmpty() && username.equalsIgnoreCase(email));
            if (nameMatches && password != null && entry.optString("password").equals(password)) {
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, entry);
                return success().put("account", servedAccount(entry)).put("token_id", token);
            }
        }
        throw new ApiError(401, "permission_denied", "Wrong username or password.");
    }

    private JSONObject ipInfo(String address) throws Exception {
        JSONObject countries = data.optJSONObject("ip_countries");
        Object country = countries == null ? null : countries.opt(address);
        if (!(country instanceof String)) throw new ApiError(404, "ip_not_found", "No country known for " + address);
        return success().put("country", country);
    }

    private JSONObject authenticate(String token) throws ApiError {
        if (token == null || token.isEmpty()) throw new ApiError(401, "permission_denied", "token_id is required.");
        JSONObject entry = tokens.get(token);
        if (entry == null) throw new ApiError(401, "permission_denied_force_log_off", "token_id is unknown or expired.");
        return entry;
    }

    private static JSONObject findChannel(JSONObject entry, String channelId) throws ApiError {
        for (JSONObject channel : objects(entry.optJSONArray("channels"))) {
            if (channelId.equals(String.valueOf(channel.opt("channel_id")))) return channel;
        }
        throw new ApiError(404, "invalid_channel_id", "Channel " + channelId + " is not one of this account's.");
    }

    /** Hourly sum/avg/count/sd/min/max per field of the readings in [start, end). */
    private static JSONObject summary(JSONObject channel, Map<String, String> query) throws Exception {
        ZoneId zone;
        try {
            String tz = query.get("timezone");
            zone = ZoneId.of(tz == null || tz.isEmpty() ? "UTC" : tz);
        } catch (DateTimeException e) {
            throw new ApiError(400, "invalid_timezone", "Unknown timezone: " + query.get("timezone"));
        }
        Instant start = localTime(query.get("start"), zone, "start");
        Instant end = localTime(query.get("end"), zone, "end");
        int limit;
        try {
            limit = Integer.parseInt(query.getOrDefault("results", "2000"));
        } catch (NumberFormatException e) {
            limit = 0;
        }
        if (limit < 1 || end.isBefore(start)) throw new ApiError(400, "invalid_parameters", "Need start <= end and results >= 1.");
        TreeMap<Instant, TreeMap<String, List<Double>>> hours = new TreeMap<>();
        for (JSONObject reading : objects(channel.optJSONArray("readings"))) {
            Instant at = instant(reading.getString("created_at"));
            if (at.isBefore(start) || !at.isBefore(end)) continue;
            Instant hour = at.atZone(zone).truncatedTo(ChronoUnit.HOURS).toInstant();
            for (Iterator<String> keys = reading.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = reading.get(key);
                if (!key.equals("created_at") && value instanceof Number) {
                    hours.computeIfAbsent(hour, h -> new TreeMap<>())
                            .computeIfAbsent(key, k -> new ArrayList<>()).add(((Number) value).doubleValue());
                }
            }
        }
        List<Instant> kept = new ArrayList<>(hours.keySet());
        boolean truncated = kept.size() > limit;
        if (truncated) kept = kept.subList(kept.size() - limit, kept.size()); // keep the latest hours
        JSONArray feeds = new JSONArray();
        for (Instant hour : kept) {
            JSONObject feed = new JSONObject().put("created_at", format(hour));
            if ("milliseconds".equals(query.get("created_at_long"))) feed.put("created_at_long", hour.toEpochMilli());
            for (Map.Entry<String, List<Double>> field : hours.get(hour).entrySet()) {
                feed.put(field.getKey(), stats(field.getValue()));
            }
            feeds.put(feed);
        }
        return success().put("server_time", format(Instant.now())).put("is_truncated", truncated)
                .put("start", format(start)).put("end", format(end)).put("timezone", zone.getId())
                .put("num_records", feeds.length()).put("results", limit).put("feeds", feeds);
    }

    private static JSONObject stats(List<Double> values) throws Exception {
        double sum = 0, min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
        for (double v : values) {
            sum += v;
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        double avg = sum / values.size();
        double squares = 0;
        for (double v : values) squares += (v - avg) * (v - avg);
        return new JSONObject().put("sum", sum).put("avg", avg).put("count", values.size())
                .put("sd", Math.sqrt(squares / values.size())).put("min", min).put("max", max);
    }

    // ---------------------------------------------------------------- served objects

    /** The account object of an entry, with its username and channel count. */
    private static JSONObject servedAccount(JSONObject entry) throws Exception {
        JSONObject account = entry.optJSONObject("account");
        JSONObject served = account == null ? new JSONObject() : new JSONObject(account.toString());
        JSONArray channels = entry.optJSONArray("channels");
        return served.put("username", entry.getString("username"))
                .put("num_channels", channels == null ? 0 : channels.length());
    }

    /**
     * A channel as the app reads it: vconfig, vpref and last_values as JSON text; last_values
     * updated with the newest past reading of each field; last_entry_date the newest of those dates.
     */
    private static JSONObject servedChannel(JSONObject channel) throws Exception {
        JSONObject served = new JSONObject(channel.toString());
        served.remove("readings");
        served.remove("virtual_fields");
        served.put("channel_id", String.valueOf(channel.opt("channel_id")));
        Object given = served.opt("last_values"); // an object, or already JSON text
        JSONObject lastValues = given instanceof JSONObject ? (JSONObject) given
                : given instanceof String ? new JSONObject((String) given) : new JSONObject();
        Instant now = Instant.now();
        for (JSONObject reading : objects(channel.optJSONArray("readings"))) {
            Instant at = instant(reading.getString("created_at"));
            if (at.isAfter(now)) continue;
            for (Iterator<String> keys = reading.keys(); keys.hasNext(); ) {
                String key = keys.next();
                JSONObject known = lastValues.optJSONObject(key);
                Instant knownAt = known == null ? null : instantOrNull(known.optString("created_at"));
                if (!key.equals("created_at") && reading.get(key) instanceof Number && (knownAt == null || at.isAfter(knownAt))) {
                    lastValues.put(key, new JSONObject().put("value", reading.get(key)).put("created_at", format(at)));
                }
            }
        }
        Instant lastEntry = instantOrNull(served.optString("last_entry_date"));
        for (Iterator<String> keys = lastValues.keys(); keys.hasNext(); ) {
            JSONObject value = lastValues.optJSONObject(keys.next());
            Instant at = value == null ? null : instantOrNull(value.optString("created_at"));
            if (at != null && (lastEntry == null || at.isAfter(lastEntry))) lastEntry = at;
        }
        served.put("last_entry_date", lastEntry == null ? JSONObject.NULL : format(lastEntry));
        served.put("last_values", lastValues.toString());
        for (String key : new String[] {"vconfig", "vpref"}) {
            if (served.opt(key) instanceof JSONObject) served.put(key, served.get(key).toString());
        }
        return served;
    }

    /** Appends the channel's virtual fields, each tagged with its channel_id; returns the array. */
    private static JSONArray addVirtualFields(JSONObject channel, JSONArray into) throws Exception {
        for (JSONObject field : objects(channel.optJSONArray("virtual_fields"))) {
            into.put(new JSONObject(field.toString()).put("channel_id", String.valueOf(channel.opt("channel_id"))));
        }
        return into;
    }

    // ---------------------------------------------------------------- small helpers

    private static JSONObject success() throws Exception { return new JSONObject().put("result", "success"); }

    private static List<JSONObject> objects(JSONArray array) {
        List<JSONObject> result = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optJSONObject(i) != null) result.add(array.optJSONObject(i));
        }
        return result;
    }

    private static Instant localTime(String text, ZoneId zone, String name) throws ApiError {
        try {
            return LocalDateTime.parse(text, QUERY_DATE).atZone(zone).toInstant();
        } catch (RuntimeException e) {
            throw new ApiError(400, "invalid_parameters", name + " must be yyyy-MM-dd HH:mm:ss, got " + text);
        }
    }

    /** ISO-8601 with "Z" or an offset, e.g. 2026-12-15T08:00:00Z. */
    private static Instant instant(String text) {
        return DateTimeFormatter.ISO_OFFSET_DATE_TIME.parse(text, Instant::from);
    }

    private static Instant instantOrNull(String text) {
        try { return instant(text); } catch (RuntimeException e) { return null; }
    }

    /** The app parses dates with "yyyy-MM-dd'T'HH:mm:ssX", so they are served in UTC with "Z". */
    private static String format(Instant instant) {
        return instant.truncatedTo(ChronoUnit.SECONDS).toString();
    }
}
