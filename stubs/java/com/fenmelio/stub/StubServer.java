// Test and run stub, not part of the app: a small working stand-in for the job portal's web API
// and for Google's place autocomplete, served on 127.0.0.1 for the tests and the runs.
package com.fenmelio.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stub server. Everything is static; the state belongs to this class as loaded by one class
 * loader (one Robolectric sandbox), and the port of the server last started or reset is kept in
 * the JVM-wide System property "stub.port", which HttpsRouting reads for each https URL.
 *
 * <pre>
 * start()                      starts this class loader's server once (127.0.0.1, a free port),
 *                              points "stub.port" at it and installs HttpsRouting once per JVM
 * reset()                      start(), then back to the starting state of the data file
 *                              (System property "stub.data", default "stubs/data.json", relative
 *                              to the working directory)
 * stop()                       stops this class loader's server
 * port()                       the port of this class loader's server (0 when stopped)
 * grantPlan(email, planSlug)   gives the account a plan from now on and records its payment
 * apply(jobId, candidateId)    a candidate applies to a job (the candidates' side is another app)
 * account(email)               the account (null when none); live object, read only
 * jobs(email)                  the account's jobs, newest first
 * mails(), contacts()          mails sent (kind "reset" or "applicants") and contact-us messages
 * file(path)                   stored bytes, path as under /app/webroot/files/, e.g. "user/full/NAME"
 * main(args)                   runs the server alone and prints its port
 * </pre>
 *
 * HTTP: POST /apps/users/... and /apps/candidates/... (form field jsonData, or multipart with a
 * jsonData part and file parts; header "token"), GET /maps/api/place/autocomplete/json?input=...,
 * GET /app/webroot/files/{user/full,joblogo,certificates}/NAME. The test calls and the requests
 * share one lock.
 */
public final class StubServer {
    private static final Object LOCK = new Object();
    private static HttpServer server;
    private static Portal portal;

    private StubServer() {
    }

    public static void start() {
        synchronized (LOCK) {
            if (server == null) {
                portal = new Portal(loadData());
                try {
                    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                } catch (IOException e) {
                    throw new IllegalStateException("The stub server cannot start", e);
                }
                server.createContext("/", StubServer::serve);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stub-server");
                    t.setDaemon(true);
                    return t;
                }));
                server.start();
            }
            System.setProperty("stub.port", String.valueOf(server.getAddress().getPort()));
        }
        HttpsRouting.install();
    }

    public static void reset() {
        start();
        synchronized (LOCK) {
            portal = new Portal(loadData());
        }
    }

    public static void stop() {
        synchronized (LOCK) {
            if (server != null) {
                if (String.valueOf(port()).equals(System.getProperty("stub.port"))) {
                    System.clearProperty("stub.port");
                }
                server.stop(0);
                server = null;
            }
        }
    }

    public static int port() {
        synchronized (LOCK) {
            return server == null ? 0 : server.getAddress().getPort();
        }
    }

    public static Payment grantPlan(String email, String planSlug) {
        synchronized (LOCK) {
            return portal().grantPlan(email, planSlug);
        }
    }

    public static Application apply(String jobId, String candidateUserId) {
        synchronized (LOCK) {
            return portal().apply(jobId, candidateUserId);
        }
    }

    public static Account account(String email) {
        synchronized (LOCK) {
            return portal().accounts.get(email.toLowerCase(Locale.ROOT));
        }
    }

    public static List<Job> jobs(String email) {
        synchronized (LOCK) {
            Account a = account(email);
            List<Job> out = new ArrayList<>();
            for (Job j : portal().jobs) {
                if (a != null && j.ownerId.equals(a.userId)) {
                    out.add(0, j);
                }
            }
            return out;
        }
    }

    public static List<Mail> mails() {
        synchronized (LOCK) {
            return new ArrayList<>(portal().mails);
        }
    }

    public static List<Contact> contacts() {
        synchronized (LOCK) {
            return new ArrayList<>(portal().contacts);
        }
    }

    public static byte[] file(String path) {
        synchronized (LOCK) {
            return portal().files.get(path);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Stub server on http://127.0.0.1:" + port() + "/");
        Thread.currentThread().join();
    }

    private static Portal portal() {
        if (portal == null) {
            throw new IllegalStateException("StubServer.start() has not been called");
        }
        return portal;
    }

    private static JsonObject loadData() {
        File file = new File(System.getProperty("stub.data", "stubs/data.json"));
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the stub data " + file.getAbsolutePath(), e);
        }
    }

    // ---- HTTP ----

    private static void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), query);
            if (path.startsWith("/apps/")) {
                Map<String, String> form = new HashMap<>();
                Map<String, Part> parts = new HashMap<>();
                byte[] body = readAll(ex.getRequestBody());
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type == null ? "" : type);
                if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/") && boundary.find()) {
                    parseMultipart(body, boundary.group(1), form, parts);
                } else {
                    parseForm(new String(body, StandardCharsets.UTF_8), form);
                }
                for (Map.Entry<String, String> e : query.entrySet()) {
                    form.putIfAbsent(e.getKey(), e.getValue());
                }
                String token = ex.getRequestHeaders().getFirst("token");
                JsonObject reply;
                JsonObject in = parseJsonData(form.get("jsonData"));
                synchronized (LOCK) {
                    reply = in == null ? Portal.fail("jsonData is not a JSON object.")
                            : portal().handle(path, token == null ? "" : token, in, parts);
                }
                if (reply == null) {
                    send(ex, 404, "application/json; charset=utf-8", Portal.fail("Unknown path " + path).toString());
                } else {
                    send(ex, 200, "application/json; charset=utf-8", reply.toString());
                }
            } else if (path.equals("/maps/api/place/autocomplete/json")) {
                String reply;
                synchronized (LOCK) {
                    // Only the input parameter reaches the answer. The key and every other query
                    // parameter are ignored here, unlike Google's place autocomplete, which
                    // refuses a request that has no valid key.
                    reply = portal().places(query.get("input")).toString();
                }
                send(ex, 200, "application/json; charset=utf-8", reply);
            } else if (path.startsWith("/app/webroot/files/")) {
                String name = path.substring("/app/webroot/files/".length());
                byte[] bytes;
                synchronized (LOCK) {
                    bytes = portal().files.get(name);
                }
                if (bytes == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "Not found");
                } else {
                    send(ex, 200, contentType(name), bytes);
                }
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "Not found");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", Portal.fail("Stub error: " + e).toString());
        } finally {
            ex.close();
        }
    }

    private static JsonObject parseJsonData(String text) {
        if (text == null || text.trim().isEmpty()) {
            return new JsonObject();
        }
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String contentType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".png")) {
            return "image/png";
        } else if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (n.endsWith(".pdf")) {
            return "application/pdf";
        }
        return "application/octet-stream";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n = in.read(buf); n >= 0; n = in.read(buf)) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Adds the fields of an application/x-www-form-urlencoded text (or a query string). */
    static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        try {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Splits a multipart/form-data body: parts with a file name go to files, the rest to fields. */
    static void parseMultipart(byte[] body, String boundary, Map<String, String> fields, Map<String, Part> files) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = {'\r', '\n', '\r', '\n'};
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            int next = indexOf(body, delimiter, start);
            if (next < 0 || (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')) {
                return;
            }
            int headEnd = indexOf(body, blank, start);
            if (headEnd >= 0 && headEnd < next) {
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                int end = next;
                if (end - 2 >= headEnd + 4 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                    end -= 2;
                }
                byte[] content = Arrays.copyOfRange(body, headEnd + 4, end);
                String name = headerParam(head, "name");
                String fileName = headerParam(head, "filename");
                if (name != null && fileName != null) {
                    Matcher type = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(head);
                    files.put(name, new Part(fileName, type.find() ? type.group(1).trim() : "", content));
                } else if (name != null) {
                    fields.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }

    private static String headerParam(String head, String param) {
        Matcher m = Pattern.compile("(?i);\\s*" + param + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- the state, as tests may read it ----

    /** An uploaded file part. */
    public static final class Part {
        public final String fileName, contentType;
        public final byte[] bytes;

        Part(String fileName, String contentType, byte[] bytes) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /**
     * A recruiter account. profile holds the UserData fields first_name, last_name, email_address,
     * profile_image, url, contact, company_contact, company_name, company_about, position, address
     * and location (an id of the location list). token is "" until the first login.
     */
    public static final class Account {
        public final String userId, email;
        public String password, token = "";
        public final Map<String, String> profile = new LinkedHashMap<>();
        public String planSlug;
        public long planStart, planEnd;
        public int postedOnPlan;
        public final List<String> favourites = new ArrayList<>();
        public final List<Payment> payments = new ArrayList<>();

        Account(String userId, String email, String password) {
            this.userId = userId;
            this.email = email;
            this.password = password;
        }

        public String get(String field) {
            String value = profile.get(field);
            return value == null ? "" : value;
        }
    }

    /** A job; fields holds what createJob/updateJob sent (title, category_id, skill, job_city...). */
    public static final class Job {
        public final String id, ownerId;
        public final Map<String, String> fields = new LinkedHashMap<>();
        public String logo = "", postedDate = "";
        public int viewCount, searchCount;
        public final List<Application> applications = new ArrayList<>();

        Job(String id, String ownerId) {
            this.id = id;
            this.ownerId = ownerId;
        }
    }

    /** A candidate's application; status "" until the recruiter sets one, rating a number as text. */
    public static final class Application {
        public final String id, jobId, userId, created;
        public String status = "", rating = "0";

        Application(String id, String jobId, String userId, String created) {
            this.id = id;
            this.jobId = jobId;
            this.userId = userId;
            this.created = created;
        }
    }

    public static final class Payment {
        public final String id, planSlug, planName, amount, created, transactionId;

        Payment(String id, String planSlug, String planName, String amount, String created, String transactionId) {
            this.id = id;
            this.planSlug = planSlug;
            this.planName = planName;
            this.amount = amount;
            this.created = created;
            this.transactionId = transactionId;
        }
    }

    /** A mail the portal sent: kind "reset" (forgot password) or "applicants" (sendmail). */
    public static final class Mail {
        public final String kind, subject, message;
        public final List<String> to;

        Mail(String kind, List<String> to, String subject, String message) {
            this.kind = kind;
            this.to = to;
            this.subject = subject;
            this.message = message;
        }
    }

    /** A contact-us message; fromAccount is the email of the signed-in account that sent it. */
    public static final class Contact {
        public final String fromAccount, name, email, subject, message;

        Contact(String fromAccount, String name, String email, String subject, String message) {
            this.fromAccount = fromAccount;
            this.name = name;
            this.email = email;
            this.subject = subject;
            this.message = message;
        }
    }
}
