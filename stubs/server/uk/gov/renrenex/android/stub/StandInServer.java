/*
 * Stand-in for the servers the app talks to, which can't be reached here: the company-data API
 * (with the app's feedback back end), the statistics data, the analytics tracker, the news feed
 * and the geocoder. Plain Java on the JDK's HTTP server, listening on 127.0.0.1 and serving from
 * the data files in stubs/server/data. Dates written "{today+N}" or "{today-N}" in the data are
 * that many days from the day it runs.
 */
package uk.gov.renrenex.android.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

    private static final File DATA = new File("stubs/server/data");
    private static final File RECORDS = new File("target/stand-in");
    private static final DateTimeFormatter NUMERICAL = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    private final HttpServer server;
    private final String key;
    private final String twitterCredentials;
    private final Map<String, JSONObject> companies = new LinkedHashMap<>();
    private final Map<LocalDate, long[]> dailyCounts = new HashMap<>();
    private final List<String> feedback = Collections.synchronizedList(new ArrayList<>());
    private final List<String> pageViews = Collections.synchronizedList(new ArrayList<>());
    private volatile String bearerToken;
    private final int port;

    /**
     * @param key the Authorization the company-data API accepts
     * @param twitterKey and twitterSecret the consumer credentials the news feed grants tokens for
     */
    public StandInServer(int port, String key, String twitterKey, String twitterSecret) throws IOException {
        this.key = key;
        this.twitterCredentials = Base64.getEncoder().encodeToString(
                (twitterKey + ":" + twitterSecret).getBytes(StandardCharsets.UTF_8));
        load();
        RECORDS.mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        this.port = server.getAddress().getPort();
    }

    /** Starts on a free port and points the app's settings at it, with keys for this run. */
    public static StandInServer startForApp() throws IOException {
        return startForApp(0);
    }

    private static StandInServer startForApp(int port) throws IOException {
        for (String name : new String[] {"chs.key", "twitter.key", "twitter.secret"}) {
            System.setProperty(name, System.getProperty(name, UUID.randomUUID().toString()));
        }
        StandInServer server = new StandInServer(port, System.getProperty("chs.key"),
                System.getProperty("twitter.key"), System.getProperty("twitter.secret"));
        for (String name : new String[] {"chs", "data", "stats", "twitter", "maps"}) {
            // Every service is reached over plain HTTP on the loopback address here, where the
            // real ones are served over HTTPS.
            System.setProperty(name + ".scheme", "http");
            System.setProperty(name + ".host", server.authority());
        }
        return server;
    }

    public void stop() {
        server.stop(0);
    }

    /** Starts a new server on this one's port, once this one is stopped, so links it gave still lead to it. */
    public StandInServer restart() throws IOException {
        return startForApp(port);
    }

    public String authority() {
        return "127.0.0.1:" + port;
    }

    /** The feedback received, each as the JSON body sent. */
    public List<String> feedback() {
        return feedback;
    }

    /** The page views received, each as "action_name url". */
    public List<String> pageViews() {
        return pageViews;
    }

    private void load() throws IOException {
        Matcher dates = Pattern.compile("\\{today([+-]\\d+)\\}").matcher(read("companies.json"));
        StringBuffer json = new StringBuffer();
        while (dates.find()) {
            dates.appendReplacement(json, LocalDate.now().plusDays(Long.parseLong(dates.group(1))).toString());
        }
        dates.appendTail(json);
        try {
            JSONArray list = new JSONArray(json.toString());
            for (int i = 0; i < list.length(); i++) {
                JSONObject company = list.getJSONObject(i);
                companies.put(company.getJSONObject("profile").getString("company_number"), company);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        for (String line : read("stats.csv").split("\n")) {
            if (!line.startsWith("#")) {
                String[] cells = line.split(",");
                dailyCounts.put(LocalDate.now().minusDays(Long.parseLong(cells[0])),
                        new long[] {Long.parseLong(cells[1]), Long.parseLong(cells[2])});
            }
        }
    }

    private static String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            if (path.equals("/doc/company/stats.json")) {
                json(exchange, 200, stats(query));
            } else if (path.equals("/piwik/piwik.php")) {
                record(pageViews, "analytics.log", query.get("action_name") + " " + query.get("url"));
                send(exchange, 200, "text/plain", new byte[0]);
            } else if (path.equals("/oauth2/token")) {
                token(exchange);
            } else if (path.equals("/1.1/search/tweets.json")) {
                tweets(exchange);
            } else if (path.startsWith("/images/") || path.startsWith("/files/")) {
                file(exchange, path);
            } else if (path.equals("/maps/api/geocode/json")) {
                // No API key is checked here, where the real geocoder answers REQUEST_DENIED to a
                // request without one.
                json(exchange, 200, geocode(query.get("address"), query.get("components")));
            } else if (!key.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                json(exchange, 401, new JSONObject().put("error", "unauthorised"));
            } else {
                companyData(exchange, path, query);
            }
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The company-data API and the feedback back end. */
    private void companyData(HttpExchange exchange, String path, Map<String, String> query)
            throws IOException, JSONException {
        String[] parts = path.substring(1).split("/");
        JSONObject filing = parts[0].equals("document") && parts.length > 1 ? document(parts[1]) : null;
        if (path.equals("/search/companies")) {
            json(exchange, 200, search(query.getOrDefault("q", "")));
        } else if (path.equals("/feedback") && exchange.getRequestMethod().equals("POST")) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            new JSONObject(body).getJSONObject("feedback");
            record(feedback, "feedback.log", body);
            json(exchange, 200, new JSONObject().put("feedback", new JSONObject().put("result", "OK")));
        } else if (filing != null && parts.length == 2) {
            // The XHTML size is always 1200 and only PDF content is ever served, where the real
            // metadata gives each resource's actual size.
            JSONObject resources = new JSONObject().put("application/xhtml+xml", new JSONObject().put("content_length", 1200));
            if (filing.optBoolean("pdf")) {
                resources.put("application/pdf", new JSONObject().put("content_length", new File(DATA, "document.pdf").length()));
            }
            json(exchange, 200, new JSONObject().put("resources", resources));
        } else if (filing != null && parts.length == 3 && parts[2].equals("content") && filing.optBoolean("pdf")) {
            exchange.getResponseHeaders().set("Location", "http://" + authority() + "/files/" + parts[1] + ".pdf");
            send(exchange, 302, "text/plain", new byte[0]);
        } else if (parts[0].equals("company") && companies.containsKey(parts.length > 1 ? parts[1] : "")) {
            JSONObject company = companies.get(parts[1]);
            JSONObject answer = company(company, parts);
            json(exchange, answer == null ? 404 : 200, answer == null ? new JSONObject().put("error", "not found") : answer);
        } else {
            json(exchange, 404, new JSONObject().put("error", "not found"));
        }
    }

    private JSONObject search(String q) throws JSONException {
        JSONArray items = new JSONArray();
        String wanted = q.toLowerCase(Locale.UK);
        for (JSONObject company : companies.values()) {
            JSONObject profile = company.getJSONObject("profile");
            // A plain case-insensitive substring match on name or number, with every hit in one
            // unpaged list; the real search ranks its results and pages them.
            if (profile.getString("company_name").toLowerCase(Locale.UK).contains(wanted)
                    || profile.getString("company_number").toLowerCase(Locale.UK).contains(wanted)) {
                items.put(new JSONObject().put("title", profile.getString("company_name"))
                        .put("company_number", profile.getString("company_number"))
                        .put("company_status", profile.getString("company_status")));
            }
        }
        return new JSONObject().put("items", items);
    }

    /** A company's profile or one of its parts, by the path after /company; null if it has none. */
    private JSONObject company(JSONObject company, String[] parts) throws JSONException {
        String number = parts[1];
        String part = parts.length > 2 ? parts[2] : "";
        switch (part) {
            case "":
                return company.getJSONObject("profile");
            case "officers":
                return new JSONObject().put("items", company.getJSONArray("officers"));
            case "filing-history":
                JSONArray items = new JSONArray();
                JSONArray filings = company.getJSONArray("filing_history");
                for (int i = 0; i < filings.length(); i++) {
                    JSONObject filing = new JSONObject(filings.getJSONObject(i).toString());
                    if (filing.has("document")) {
                        filing.put("links", new JSONObject().put("document_metadata",
                                "http://" + authority() + "/document/" + filing.remove("document")));
                    }
                    filing.remove("pdf");
                    items.put(filing);
                }
                return new JSONObject().put("items", items);
            case "insolvency":
                if (!company.has("insolvency")) {
                    return null;
                }
                JSONArray cases = new JSONArray(company.getJSONArray("insolvency").toString());
                for (int i = 0; i < cases.length(); i++) {
                    Object charge = cases.getJSONObject(i).remove("charge");
                    if (charge != null) {
                        cases.getJSONObject(i).put("links", new JSONObject().put("charge", chargePath(number, charge)));
                    }
                }
                return new JSONObject().put("cases", cases);
            case "charges":
                JSONArray charges = company.optJSONArray("charges");
                if (charges == null) {
                    return null;
                }
                return parts.length > 3 ? charge(number, charges, parts[3]) : charges(number, charges);
            default:
                return null;
        }
    }

    private static String chargePath(String number, Object id) {
        return "/company/" + number + "/charges/" + id;
    }

    private static JSONObject charges(String number, JSONArray charges) throws JSONException {
        JSONArray items = new JSONArray();
        int satisfied = 0;
        int partSatisfied = 0;
        for (int i = 0; i < charges.length(); i++) {
            JSONObject charge = charge(number, charges, charges.getJSONObject(i).getString("id"));
            satisfied += charge.getString("status").equals("fully-satisfied") ? 1 : 0;
            partSatisfied += charge.getString("status").equals("part-satisfied") ? 1 : 0;
            items.put(charge);
        }
        return new JSONObject().put("total_count", charges.length()).put("satisfied_count", satisfied)
                .put("part_satisfied_count", partSatisfied).put("items", items);
    }

    private static JSONObject charge(String number, JSONArray charges, String id) throws JSONException {
        for (int i = 0; i < charges.length(); i++) {
            if (charges.getJSONObject(i).getString("id").equals(id)) {
                JSONObject charge = new JSONObject(charges.getJSONObject(i).toString());
                charge.remove("id");
                return charge.put("links", new JSONObject().put("self", chargePath(number, id)));
            }
        }
        return null;
    }

    /** The filing that has the document id, or null. */
    private JSONObject document(String id) throws JSONException {
        for (JSONObject company : companies.values()) {
            JSONArray filings = company.getJSONArray("filing_history");
            for (int i = 0; i < filings.length(); i++) {
                if (id.equals(filings.getJSONObject(i).optString("document"))) {
                    return filings.getJSONObject(i);
                }
            }
        }
        return null;
    }

    /** Totals over the range, or one summary a day, week (Monday to Sunday) or month. */
    private JSONObject stats(Map<String, String> query) throws JSONException {
        String[] range = query.getOrDefault("range", "").split(";", -1);
        LocalDate start = range[0].isEmpty() ? LocalDate.now().minusDays(1) : LocalDate.parse(range[0], NUMERICAL);
        LocalDate end = range.length < 2 || range[1].isEmpty() ? LocalDate.now().minusDays(1) : LocalDate.parse(range[1], NUMERICAL);
        List<String> include = List.of(query.getOrDefault("include", "incorporation,dissolution").split(","));
        String unit = query.get("unit");
        JSONObject topic = new JSONObject();
        if (unit == null) {
            counts(topic.put("StartDate", NUMERICAL.format(start)).put("EndDate", NUMERICAL.format(end)), start, end, include);
        } else {
            JSONArray summary = new JSONArray();
            for (LocalDate from = start; !from.isAfter(end); ) {
                LocalDate to = unit.equals("week") ? from.with(DayOfWeek.SUNDAY)
                        : unit.equals("month") ? from.withDayOfMonth(from.lengthOfMonth()) : from;
                to = to.isAfter(end) ? end : to;
                JSONObject bucket = unit.equals("day") ? new JSONObject().put("Date", NUMERICAL.format(from))
                        : new JSONObject().put("StartDate", NUMERICAL.format(from)).put("EndDate", NUMERICAL.format(to));
                summary.put(counts(bucket, from, to, include));
                from = to.plusDays(1);
            }
            topic.put("Summary", summary);
        }
        return new JSONObject().put("primaryTopic", topic);
    }

    private JSONObject counts(JSONObject into, LocalDate start, LocalDate end, List<String> include) throws JSONException {
        long incorporations = 0;
        long dissolutions = 0;
        for (LocalDate day = start; !day.isAfter(end); day = day.plusDays(1)) {
            long[] counts = dailyCounts.getOrDefault(day, new long[2]);
            incorporations += counts[0];
            dissolutions += counts[1];
        }
        if (include.contains("incorporation")) {
            into.put("Incorporations", incorporations);
        }
        if (include.contains("dissolution")) {
            into.put("Dissolutions", dissolutions);
        }
        return into;
    }

    /** Grants a new bearer token, which makes the one before it stale, for the configured credentials. */
    private void token(HttpExchange exchange) throws IOException, JSONException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!("Basic " + twitterCredentials).equals(exchange.getRequestHeaders().getFirst("Authorization"))
                || !body.equals("grant_type=client_credentials")) {
            // The errors value is a plain string here; the real API sends an array of objects,
            // each with a code and a message.
            json(exchange, 403, new JSONObject().put("errors", "unable to verify your credentials"));
            return;
        }
        // The real endpoint keeps answering with the same token until it is invalidated, rather
        // than minting one per request.
        bearerToken = UUID.randomUUID().toString();
        json(exchange, 200, new JSONObject().put("token_type", "bearer").put("access_token", bearerToken));
    }

    private void tweets(HttpExchange exchange) throws IOException, JSONException {
        if (bearerToken == null || !("Bearer " + bearerToken).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            json(exchange, 401, new JSONObject().put("errors", "invalid or expired token"));
            return;
        }
        // Returns the same statuses whatever the query asks, with no search_metadata, unlike the
        // real search, which filters by q and honours count.
        JSONArray statuses = new JSONArray(read("tweets.json"));
        for (int i = 0; i < statuses.length(); i++) {
            JSONObject status = statuses.getJSONObject(i);
            status.put("user", new JSONObject().put("profile_image_url",
                    "http://" + authority() + "/images/" + status.remove("image")));
        }
        json(exchange, 200, new JSONObject().put("statuses", statuses));
    }

    /** Looks the address up in places.csv: by its postcode, else (a partial match) by its town. */
    private JSONObject geocode(String address, String components) throws IOException, JSONException {
        String text = address == null ? "" : address.toUpperCase(Locale.UK).replaceAll("\\s+", " ");
        String country = components == null ? null : components.replace("country:", "");
        JSONObject partial = null;
        for (String line : read("places.csv").split("\n")) {
            if (line.startsWith("#")) {
                continue;
            }
            String[] cells = line.split(",", 5);
            if (country != null && !country.equals(cells[3])) {
                continue;
            }
            // A result has only formatted_address, geometry.location and possibly partial_match;
            // real results also carry address_components, place_id and types.
            JSONObject result = new JSONObject().put("formatted_address", cells[4].replace("\"", ""))
                    .put("geometry", new JSONObject().put("location", new JSONObject()
                            .put("lat", Double.parseDouble(cells[1])).put("lng", Double.parseDouble(cells[2]))));
            String town = cells[4].replace("\"", "").split(" ")[0].toUpperCase(Locale.UK);
            if (text.contains(cells[0])) {
                return new JSONObject().put("status", "OK").put("results", new JSONArray().put(result));
            } else if (partial == null && Pattern.compile("\\b" + town + "\\b").matcher(text).find()) {
                partial = new JSONObject().put("status", "OK").put("results", new JSONArray().put(result.put("partial_match", true)));
            }
        }
        return partial != null ? partial : new JSONObject().put("status", "ZERO_RESULTS").put("results", new JSONArray());
    }

    /** A profile image, or the PDF of a filing that has one. */
    private void file(HttpExchange exchange, String path) throws IOException, JSONException {
        String name = new File(path).getName();
        // Every filing with a PDF gets the same document.pdf, where the real service returns each
        // filing's own document.
        File file = path.startsWith("/images/") ? new File(DATA, "images/" + name) : new File(DATA, "document.pdf");
        JSONObject filing = path.startsWith("/files/") ? document(name.replace(".pdf", "")) : null;
        if (path.startsWith("/images/") ? !file.isFile() : filing == null || !filing.optBoolean("pdf")) {
            send(exchange, 404, "text/plain", new byte[0]);
        } else {
            send(exchange, 200, filing == null ? "image/png" : "application/pdf", Files.readAllBytes(file.toPath()));
        }
    }

    private static void record(List<String> list, String file, String entry) throws IOException {
        list.add(entry);
        Files.write(new File(RECORDS, file).toPath(), (entry + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static void json(HttpExchange exchange, int status, JSONObject body) throws IOException {
        send(exchange, status, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
