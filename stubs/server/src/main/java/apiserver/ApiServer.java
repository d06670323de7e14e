// Stand-in for the app's API server (which can't be had here): a small HTTP server on loopback,
// built on the JDK's com.sun.net.httpserver. Client auth issues tokens, the app version answers
// to a token it issued, uploads are stored and served, files in its data folder are served, and
// any other API path answers what it was asked. Every answer wraps its data in "resultBody".
// Settings (system properties, read on each request): apiserver.versionCode and
// apiserver.versionName (the latest app version), apiserver.clientIds (comma-separated client ids
// that may ask for a token; any when unset).
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {

    private static final Pattern CLIENT_AUTH = Pattern.compile("/api/v1/auth/client/([^/]+)");
    private static final Pattern APP_VERSION = Pattern.compile("/api/v1/appversion/([^/]+)");
    private static final String FILES = "/files/";

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final HttpServer server;
    private final File dataDir;

    public ApiServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Base URL of this server, for the app's alice.api.url setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            Matcher matcher;
            if ("POST".equals(method) && (matcher = CLIENT_AUTH.matcher(path)).matches()) {
                clientAuth(exchange, matcher.group(1), body);
            } else if ("GET".equals(method) && (matcher = APP_VERSION.matcher(path)).matches()) {
                appVersion(exchange, matcher.group(1));
            } else if ("POST".equals(method) && "/api/v1/upload-image".equals(path)) {
                upload(exchange, body);
            } else if ("GET".equals(method) && path.startsWith(FILES)) {
                serveFile(exchange, path.substring(FILES.length()));
            } else {
                Map<String, Object> echo = new LinkedHashMap<>();
                echo.put("method", method);
                echo.put("path", path);
                echo.put("query", exchange.getRequestURI().getRawQuery());
                echo.put("body", body.length == 0 ? null : parseJson(new String(body, StandardCharsets.UTF_8)));
                answer(exchange, 200, echo);
            }
        } catch (JsonSyntaxException | IllegalArgumentException e) {
            answer(exchange, 400, e.getMessage());
        } finally {
            exchange.close();
        }
    }

    private void clientAuth(HttpExchange exchange, String clientId, byte[] body) throws IOException {
        Object secureKey = parseJson(new String(body, StandardCharsets.UTF_8)).get("secureKey");
        if (clientId.isEmpty() || !(secureKey instanceof String) || ((String) secureKey).isEmpty()) {
            answer(exchange, 400, "clientId and secureKey are required");
            return;
        }
        String clientIds = System.getProperty("apiserver.clientIds");
        if (clientIds != null && !Arrays.asList(clientIds.split(",")).contains(clientId)) {
            answer(exchange, 401, "unknown client");
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        answer(exchange, 200, single("secureKey", token));
    }

    private void appVersion(HttpExchange exchange, String appType) throws IOException {
        String token = exchange.getRequestHeaders().getFirst("Authorization");
        if (token == null || !tokens.contains(token)) {
            answer(exchange, 401, "unknown token");
            return;
        }
        Map<String, Object> version = new LinkedHashMap<>();
        version.put("appType", appType);
        version.put("versionCode", Integer.getInteger("apiserver.versionCode", 1));
        version.put("versionName", System.getProperty("apiserver.versionName", "1.0"));
        answer(exchange, 200, version);
    }

    private void upload(HttpExchange exchange, byte[] body) throws IOException {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
        if (!boundary.find()) {
            throw new IllegalArgumentException("multipart body expected");
        }
        Map<String, byte[]> parts = new HashMap<>();
        Map<String, String> fileNames = new HashMap<>();
        byte[] delimiter = ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                byte[] content = new byte[next - 2 - (headersEnd + 4)];
                System.arraycopy(body, headersEnd + 4, content, 0, content.length);
                parts.put(name.group(1), content);
                if (fileName.find()) {
                    fileNames.put(name.group(1), fileName.group(1));
                }
            }
            start = next;
        }
        byte[] file = parts.get("uploadFile");
        if (file == null || !parts.containsKey("contentType")) {
            throw new IllegalArgumentException("contentType and uploadFile are required");
        }
        String storedName = UUID.randomUUID() + "-" + new File(fileNames.getOrDefault("uploadFile", "upload")).getName();
        File uploads = new File(dataDir, "uploads");
        uploads.mkdirs();
        Files.write(new File(uploads, storedName).toPath(), file);

        Map<String, Object> stored = new LinkedHashMap<>();
        stored.put("contentType", new String(parts.get("contentType"), StandardCharsets.UTF_8));
        stored.put("size", file.length);
        stored.put("path", FILES + "uploads/" + storedName);
        answer(exchange, 200, stored);
    }

    private void serveFile(HttpExchange exchange, String relativePath) throws IOException {
        File file = new File(dataDir, relativePath);
        if (!file.getCanonicalPath().startsWith(dataDir.getCanonicalPath() + File.separator) || !file.isFile()) {
            answer(exchange, 404, "not found");
            return;
        }
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    private Map<String, Object> parseJson(String json) {
        Map<String, Object> map = gson.fromJson(json, Map.class);
        return map == null ? new HashMap<String, Object>() : map;
    }

    private static Map<String, Object> single(String key, Object value) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(key, value);
        return map;
    }

    private void answer(HttpExchange exchange, int code, Object resultBody) throws IOException {
        byte[] json = gson.toJson(single("resultBody", resultBody)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, json.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(json);
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Standalone, on the port and data folder given by apiserver.port and apiserver.dataDir. */
    public static void main(String[] args) throws IOException {
        int port = Integer.getInteger("apiserver.port", 8060);
        File dataDir = new File(System.getProperty("apiserver.dataDir", "apiserver-data"));
        dataDir.mkdirs();
        System.out.println("API server stand-in at " + new ApiServer(port, dataDir).url() + ", data in " + dataDir.getAbsolutePath());
    }
}
