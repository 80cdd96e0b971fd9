/*
 * Stand-in for the recording SDK's backend, on loopback (127.0.0.1, a free port). It answers the
 * SDK's own requests: the verify call (POST /v4/verify, the JSON body the SDK builds), the
 * multipart uploads to the addresses its verify answer hands out, and the session cancel. The app
 * keys it knows, and the settings it returns for each, come from app-keys.json beside this file;
 * it assigns the session ids and stores each uploaded file under a folder per session id, and lists
 * what it stored and which sessions were cancelled. It can be told to refuse every request for a
 * while, as a backend that is down does.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public final class SessionBackend {
    /** The settings file that ships beside this class (relative to the project's root). */
    public static final Path APP_KEYS = Path.of("stubs", "backend", "app-keys.json");

    /** The upload sections of the verify answer, as the SDK's uploaders look them up. */
    private static final String[] UPLOAD_KINDS = {"data", "video", "icon", "bundle", "sdklogs"};
    private static final long TOKEN_LIFETIME_SECONDS = 3600;
    private static final DateTimeFormatter AMZ_DATE =
            DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'").withZone(ZoneOffset.UTC);
    private static final Pattern PART_NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"");

    /** A stored upload: the session's folder, the file's name in it, its size in bytes. */
    public record Stored(String sessionId, String file, long size) {
    }

    private final JsonObject appKeys;
    private final Path storage;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /** Session ids this backend assigned, with the app key each was assigned to. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> cancelled = new ConcurrentHashMap<>();
    private volatile Instant refusedUntil = Instant.MIN;

    private SessionBackend(JsonObject appKeys, Path storage) throws IOException {
        this.appKeys = appKeys;
        this.storage = storage;
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    /** Starts the backend on a free loopback port; uploads are stored under {@code storage}. */
    public static SessionBackend start(Path appKeysFile, Path storage) throws IOException {
        JsonObject keys = JsonParser.parseString(Files.readString(appKeysFile)).getAsJsonObject();
        Files.createDirectories(storage);
        SessionBackend backend = new SessionBackend(keys, storage);
        backend.server.start();
        return backend;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * Answers every request with 503 until {@code until} (wall-clock time): {@code Instant.MAX}
     * refuses until told otherwise, {@code Instant.MIN} takes requests again.
     */
    public void refuseUntil(Instant until) {
        refusedUntil = until;
    }

    /** What is stored: one entry per file, by session id and file name. */
    public List<Stored> stored() throws IOException {
        List<Stored> files = new ArrayList<>();
        try (Stream<Path> walk = Files.walk(storage)) {
            for (Path file : walk.filter(Files::isRegularFile).sorted().toList()) {
                Path relative = storage.relativize(file);
                if (relative.getNameCount() < 2) {
                    continue;
                }
                files.add(new Stored(relative.getName(0).toString(),
                        relative.subpath(1, relative.getNameCount()).toString(), Files.size(file)));
            }
        }
        return files;
    }

    /** Where a stored file is: {@code stored()} names it by session id and file name. */
    public Path file(String sessionId, String name) {
        return storage.resolve(sessionId).resolve(name);
    }

    /** The sessions cancelled through their cancel address, with the reason each was sent. */
    public Map<String, String> cancelled() {
        return Map.copyOf(cancelled);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            // The body is read in full first, so that even a refused upload gets its answer.
            byte[] body = exchange.getRequestBody().readAllBytes();
            int status;
            if (Instant.now().isBefore(refusedUntil)) {
                status = answer(exchange, 503, null);
            } else if (!"POST".equals(exchange.getRequestMethod())) {
                status = answer(exchange, 405, null);
            } else if (path.equals("/v4/verify")) {
                status = verify(exchange, body);
            } else if (path.equals("/upload")) {
                status = upload(exchange, body);
            } else if (path.startsWith("/cancel/")) {
                status = cancel(exchange, path.substring("/cancel/".length()), body);
            } else {
                status = answer(exchange, 404, null);
            }
            System.out.println("backend: " + exchange.getRequestMethod() + " " + path + " -> " + status);
        }
    }

    /**
     * The SDK reads status, error.message, data.sessionId, data's recordingEnabled, uploadEnabled,
     * logLevel and settings, data.cancelledSessionUrl and data.s3.{kind}.{url, body}. An unknown
     * key gets 401, which the SDK maps to UNAUTHORIZED (not retried, no cached fallback); the body
     * says the same for a reader that parses it.
     */
    private int verify(HttpExchange exchange, byte[] body) throws IOException {
        JsonObject request;
        try {
            request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return answer(exchange, 400, null);
        }
        String appKey = text(request, "appKey");
        if (appKey == null || !appKeys.has(appKey)) {
            JsonObject refusal = new JsonObject();
            refusal.addProperty("status", false);
            JsonObject error = new JsonObject();
            error.addProperty("message", "Invalid app key");
            refusal.add("error", error);
            return answer(exchange, 401, refusal);
        }
        // A re-verify names the backend session it is for; a session this backend gave to the same
        // key keeps its id, and gets fresh upload tokens for it.
        String sessionId = text(request, "backendSessionId");
        if (sessionId == null && request.get("sessionInfo") instanceof JsonObject sessionInfo) {
            sessionId = text(sessionInfo, "backendSessionId");
        }
        if (sessionId == null || !appKey.equals(sessions.get(sessionId))) {
            sessionId = UUID.randomUUID().toString();
            sessions.put(sessionId, appKey);
        }

        Instant now = Instant.now();
        JsonObject data = appKeys.getAsJsonObject(appKey).deepCopy();
        data.addProperty("sessionId", sessionId);
        data.addProperty("cancelledSessionUrl", baseUrl() + "/cancel/" + sessionId
                + "?expiresOn=" + (now.getEpochSecond() + TOKEN_LIFETIME_SECONDS));
        JsonObject s3 = new JsonObject();
        for (String kind : UPLOAD_KINDS) {
            JsonObject form = new JsonObject();
            form.addProperty("key", sessionId + "/" + kind);
            form.addProperty("success_action_status", "201");
            form.addProperty("X-Amz-Date", AMZ_DATE.format(now));
            form.addProperty("X-Amz-Expires", String.valueOf(TOKEN_LIFETIME_SECONDS));
            JsonObject target = new JsonObject();
            target.addProperty("url", baseUrl() + "/upload");
            target.add("body", form);
            s3.add(kind, target);
        }
        data.add("s3", s3);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", true);
        answer.add("data", data);
        return answer(exchange, 200, answer);
    }

    /**
     * A form upload as the SDK's uploaders send it: the form fields of data.s3.{kind}.body, then
     * the file part "file". The field "key" ({session id}/{name}) says where the file goes. The
     * answer carries the file's MD5 as its ETag, which the SDK checks before it deletes the file.
     */
    private int upload(HttpExchange exchange, byte[] body) throws IOException {
        Map<String, byte[]> parts = multipart(exchange.getRequestHeaders().getFirst("Content-Type"), body);
        byte[] key = parts == null ? null : parts.get("key");
        byte[] file = parts == null ? null : parts.get("file");
        String[] target = key == null ? new String[0] : new String(key, StandardCharsets.UTF_8).split("/", 2);
        if (file == null || target.length != 2 || !target[1].matches("[\\w.-]+") || target[1].matches("\\.+")) {
            return answer(exchange, 400, null);
        }
        if (!sessions.containsKey(target[0])) {
            return answer(exchange, 403, null);
        }
        Path folder = Files.createDirectories(storage.resolve(target[0]));
        Files.write(folder.resolve(target[1]), file);
        exchange.getResponseHeaders().set("ETag", "\"" + md5(file) + "\"");
        byte[] expected = parts.get("success_action_status");
        int status = 204;
        if (expected != null && new String(expected, StandardCharsets.UTF_8).matches("\\d{3}")) {
            status = Integer.parseInt(new String(expected, StandardCharsets.UTF_8));
        }
        return answer(exchange, status, null);
    }

    /**
     * The cancel address of a session (data.cancelledSessionUrl). The SDK posts the reason as
     * reasonForCancellation, in a JSON body or a form body.
     */
    private int cancel(HttpExchange exchange, String sessionId, byte[] content) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        Matcher expiresOn = Pattern.compile("(?:^|&)expiresOn=(\\d+)").matcher(query == null ? "" : query);
        if (!sessions.containsKey(sessionId)) {
            return answer(exchange, 404, null);
        }
        if (!expiresOn.find() || Long.parseLong(expiresOn.group(1)) <= Instant.now().getEpochSecond()) {
            return answer(exchange, 403, null);
        }
        String body = new String(content, StandardCharsets.UTF_8);
        String reason = "";
        if (body.trim().startsWith("{")) {
            reason = text(JsonParser.parseString(body).getAsJsonObject(), "reasonForCancellation");
        } else {
            for (String pair : body.split("&")) {
                String[] field = pair.split("=", 2);
                if (field.length == 2 && field[0].equals("reasonForCancellation")) {
                    reason = URLDecoder.decode(field[1], StandardCharsets.UTF_8);
                }
            }
        }
        cancelled.put(sessionId, reason == null ? "" : reason);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", true);
        return answer(exchange, 200, answer);
    }

    /** The parts of a multipart/form-data body by name, or null when the body is not one. */
    private static Map<String, byte[]> multipart(String type, byte[] body) {
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        String boundary = type.substring(at + "boundary=".length()).split(";")[0].replace("\"", "");
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new LinkedHashMap<>();
        // The first delimiter has no line break before it.
        int position = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        if (position < 0) {
            return null;
        }
        position += delimiter.length - 2;
        while (position + 2 <= body.length && body[position] != '-') {
            int headersEnd = indexOf(body, headerEnd, position);
            int next = headersEnd < 0 ? -1 : indexOf(body, delimiter, headersEnd);
            if (next < 0) {
                return null;
            }
            String headers = new String(body, position, headersEnd - position, StandardCharsets.UTF_8);
            Matcher name = PART_NAME.matcher(headers);
            if (name.find()) {
                parts.put(name.group(1), Arrays.copyOfRange(body, headersEnd + headerEnd.length, next));
            }
            position = next + delimiter.length;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String md5(byte[] data) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || !value.isJsonPrimitive() ? null : value.getAsString();
    }

    private static int answer(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
        if (body != null) {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            exchange.getResponseBody().write(bytes);
        }
        return status;
    }

    /** Runs the backend alone: {@code [storage folder] [app keys file]}; prints its base address. */
    public static void main(String[] args) throws IOException {
        Path storage = args.length > 0 ? Path.of(args[0]) : Files.createTempDirectory("session-backend");
        SessionBackend backend = start(args.length > 1 ? Path.of(args[1]) : APP_KEYS, storage);
        System.out.println(backend.baseUrl() + " (storing under " + storage + ")");
    }
}
