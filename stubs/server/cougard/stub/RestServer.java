package cougard.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Stand-in for the app's REST API server, which can't be had here: an HTTP server on 127.0.0.1
 * that takes the app's form or multipart POSTs and GETs under /v1/, hands each to the endpoint of
 * {@link RestApi} named by the path, and answers its JSON. Uploaded files are kept and served
 * again under /media/, and /reverse is the reverse-geocoding stand-in {@link GeoApi}. Point the app
 * at it with the system property cougard.api.url (cougard.media.url for media,
 * cougard.geocode.url for /reverse), which {@link #start()} sets.
 */
public class RestServer {

    /** One request: its form fields and uploaded files. */
    public static class Request {
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();

        Request(String path) {
            this.path = path;
        }

        public String get(String key) {
            return params.get(key);
        }

        public String get(String key, String fallback) {
            String value = params.get(key);
            return value == null ? fallback : value;
        }

        public int getInt(String key, int fallback) {
            try {
                return Integer.parseInt(params.get(key));
            } catch (RuntimeException e) {
                return fallback;
            }
        }

        public double getDouble(String key, double fallback) {
            try {
                return Double.parseDouble(params.get(key));
            } catch (RuntimeException e) {
                return fallback;
            }
        }
    }

    private final HttpServer server;
    public final RestApi api;

    public RestServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        api = new RestApi();
        server.createContext("/v1/", this::handleApi);
        server.createContext("/media/", this::handleMedia);
        server.createContext("/reverse", GeoApi::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
    }

    /** Starts the server and points the app at it. */
    public RestServer start() {
        server.start();
        System.setProperty("cougard.api.url", baseUrl() + "v1/");
        System.setProperty("cougard.media.url", baseUrl() + "media/");
        System.setProperty("cougard.geocode.url", baseUrl() + "reverse");
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void handleApi(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange.getRequestURI().getPath().substring("/v1/".length()));
        JSONObject answer;
        try {
            parseQuery(exchange.getRequestURI().getRawQuery(), request);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] body = readAll(exchange.getRequestBody());
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + "boundary=".length()), request);
            } else {
                parseQuery(new String(body, StandardCharsets.UTF_8), request);
            }
            answer = api.handle(request);
        } catch (RuntimeException | org.json.JSONException e) {
            e.printStackTrace();
            answer = RestApi.error(103);
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private void handleMedia(HttpExchange exchange) throws IOException {
        byte[] data = api.media(exchange.getRequestURI().getPath().substring("/media/".length()));
        if (data == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, data.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(data);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseQuery(String query, Request request) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            request.params.put(key, value);
        }
    }

    /** Splits a multipart/form-data body into its fields and files. */
    private static void parseMultipart(byte[] body, String boundary, Request request) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            String name = attribute(headers, "name");
            if (name != null) {
                if (attribute(headers, "filename") != null) {
                    request.files.put(name, content);
                } else {
                    request.params.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attribute(String headers, String key) {
        int i = headers.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = headers.indexOf(";" + key + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int from = i + key.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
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
}
