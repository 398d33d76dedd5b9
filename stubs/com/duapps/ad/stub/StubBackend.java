package com.duapps.ad.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the SDK's own servers (ad lists, stats, tracking), which cannot be had here: an
 * HTTP server on 127.0.0.1 that answers from the data a run hands it and keeps every request so
 * the run can read it back. Point the SDK at it with DuAdNetwork.setBaseUrl(baseUrl()).
 * <ul>
 * <li>GET /ads?sid=&amp;page=&amp;count= answers page {@code page} (from 1) of the ads handed for
 * the sid: {"total","pageSize","pageIndex","list"}.</li>
 * <li>GET /mopub/ad?id= answers the next ad of the "mopub" fill handed for the ad unit, in
 * turn, or 204 when there is none.</li>
 * <li>A path handed with setFile answers that file.</li>
 * <li>POST /stats and any other path answer 200 and are only recorded.</li>
 * </ul>
 * The ad networks' stand-ins ask the running backend for their fills in-process, with
 * {@link #fill(String, String)}.
 */
public class StubBackend {
    /** One request as the server got it. */
    public static class Request {
        public final String method;
        public final String path;
        public final String query;
        public final String body;

        Request(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }
    }

    private static StubBackend running;

    private final HttpServer server;
    private final Map<String, JSONArray> fills = new HashMap<String, JSONArray>();
    private final Map<String, Integer> served = new HashMap<String, Integer>();
    private final Map<String, Object[]> files = new HashMap<String, Object[]>();
    private final Map<Integer, JSONArray> ads = new HashMap<Integer, JSONArray>();
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());

    private StubBackend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        running = this;
    }

    /** Starts on the port (0 takes a free one). */
    public static StubBackend start(int port) throws IOException {
        return new StubBackend(port);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        if (running == this) {
            running = null;
        }
    }

    /** The ads the own ad server has for a sid, in the fields of com.duapps.ad.entity.AdData. */
    public synchronized void setAds(int sid, JSONArray list) {
        ads.put(sid, list);
    }

    /** Serves the bytes at the path with the content type. */
    public synchronized void setFile(String path, String contentType, byte[] body) {
        files.put(path, new Object[] {contentType, body});
    }

    /** The ads a network has for a placement (ad unit, zone...), as that network's stand-in reads them. */
    public synchronized void setFill(String network, String placementId, JSONArray ads) {
        fills.put(network + "/" + placementId, ads);
    }

    /** The fill of the running backend for a network's placement, or null. */
    public static JSONArray fill(String network, String placementId) {
        StubBackend backend = running;
        if (backend == null) {
            return null;
        }
        synchronized (backend) {
            return backend.fills.get(network + "/" + placementId);
        }
    }

    /** The first ad of the running backend's fill for a network's placement, or null. */
    public static JSONObject firstFill(String network, String placementId) {
        JSONArray ads = fill(network, placementId);
        return ads == null ? null : ads.optJSONObject(0);
    }

    /** The requests whose path starts with the prefix, in arrival order. */
    public List<Request> requests(String pathPrefix) {
        List<Request> out = new ArrayList<Request>();
        synchronized (requests) {
            for (Request r : requests) {
                if (r.path.startsWith(pathPrefix)) {
                    out.add(r);
                }
            }
        }
        return out;
    }

    private void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        requests.add(new Request(ex.getRequestMethod(), uri.getPath(), uri.getRawQuery(),
                new String(readAll(ex.getRequestBody()), "UTF-8")));
        byte[] body = new byte[0];
        Object[] file;
        synchronized (this) {
            file = files.get(uri.getPath());
        }
        if (file != null) {
            ex.getResponseHeaders().add("Content-Type", (String) file[0]);
            ex.sendResponseHeaders(200, ((byte[]) file[1]).length);
            ex.getResponseBody().write((byte[]) file[1]);
            ex.close();
            return;
        }
        try {
            if (uri.getPath().equals("/ads")) {
                body = adPage(query(uri.getRawQuery())).toString().getBytes("UTF-8");
            } else if (uri.getPath().equals("/mopub/ad")) {
                JSONObject ad = nextFill("mopub", query(uri.getRawQuery()).get("id"));
                if (ad == null) {
                    ex.sendResponseHeaders(204, -1);
                    ex.close();
                    return;
                }
                body = ad.toString().getBytes("UTF-8");
            }
        } catch (JSONException | NumberFormatException e) {
            ex.sendResponseHeaders(400, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().add("Content-Type", "application/json");
        ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
        ex.close();
    }

    private synchronized JSONObject nextFill(String network, String placementId) {
        JSONArray ads = fills.get(network + "/" + placementId);
        if (ads == null || ads.length() == 0) {
            return null;
        }
        String key = network + "/" + placementId;
        int n = served.containsKey(key) ? served.get(key) : 0;
        served.put(key, n + 1);
        return ads.optJSONObject(n % ads.length());
    }

    private synchronized JSONObject adPage(Map<String, String> q) throws JSONException {
        JSONArray all = ads.get(Integer.parseInt(q.get("sid")));
        if (all == null) {
            all = new JSONArray();
        }
        int page = Math.max(1, Integer.parseInt(q.get("page")));
        int count = Integer.parseInt(q.get("count"));
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * count; i < all.length() && i < page * count; i++) {
            list.put(all.get(i));
        }
        return new JSONObject().put("total", all.length()).put("pageSize", count)
                .put("pageIndex", page).put("list", list);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<String, String>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
