/*
 * Stand-in for the game's server (not the real one): a small loopback HTTP server that answers the
 * endpoints the SDK calls. Each area registers its endpoints (InitEndpoints, LoginEndpoints,
 * PurchaseEndpoints, WebEndpoints, TrackEndpoints); answers are computed from what is sent.
 */
package gameserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public final class GameServer {

    /** An endpoint: params are the query and form (or JSON body) fields; the answer is sent as JSON. */
    public interface Endpoint {
        Object handle(Map<String, String> params, GameServer server) throws Exception;
    }

    private final HttpServer http;
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    /** State the endpoints keep between calls (users, orders, ...). */
    public final Map<String, Object> state = new ConcurrentHashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final AtomicLong ids = new AtomicLong(1000);

    private GameServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        InitEndpoints.register(this);
        LoginEndpoints.register(this);
        PurchaseEndpoints.register(this);
        WebEndpoints.register(this);
        TrackEndpoints.register(this);
    }

    /** Starts on 127.0.0.1 at the port given (0: any free port). */
    public static GameServer start(int port) throws IOException {
        GameServer server = new GameServer(port);
        server.http.start();
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Registers an endpoint for each path ending in pathSuffix; the longest suffix wins. */
    public void register(String pathSuffix, Endpoint endpoint) {
        endpoints.put(pathSuffix, endpoint);
    }

    /** Paths asked so far, in order. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** A new id, unique in this server. */
    public String newId(String prefix) {
        return prefix + ids.incrementAndGet();
    }

    /** The usual answer: result 1, code 0 and the data given. */
    public static JSONObject ok(Object data) {
        JSONObject o = new JSONObject(true);
        o.put("result", 1);
        o.put("code", 0);
        o.put("msg", "ok");
        o.put("data", data);
        return o;
    }

    /** A failure answer: result 0 with the code and message given. */
    public static JSONObject fail(int code, String msg) {
        JSONObject o = new JSONObject(true);
        o.put("result", 0);
        o.put("code", code);
        o.put("msg", msg);
        return o;
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        requests.add(path);
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            JSONObject json = JSON.parseObject(body);
            for (String key : json.keySet()) {
                params.put(key, json.getString(key));
            }
        } else {
            parseForm(body, params);
        }
        Endpoint endpoint = null;
        String best = null;
        for (Map.Entry<String, Endpoint> e : endpoints.entrySet()) {
            if (path.endsWith(e.getKey()) && (best == null || e.getKey().length() > best.length())) {
                best = e.getKey();
                endpoint = e.getValue();
            }
        }
        int status = 200;
        String type = "application/json; charset=utf-8";
        String answer;
        if (endpoint == null) {
            status = 404;
            answer = fail(404, "no such endpoint: " + path).toJSONString();
        } else {
            try {
                Object result = endpoint.handle(params, this);
                if (result instanceof String) {
                    answer = (String) result;
                    type = "text/html; charset=utf-8";
                } else {
                    answer = JSON.toJSONString(result);
                }
            } catch (Exception e) {
                status = 500;
                answer = fail(500, String.valueOf(e)).toJSONString();
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
