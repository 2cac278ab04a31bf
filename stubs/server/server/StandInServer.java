// Stand-in for the app's backend, which can't be had here: a small working server on the JDK's own
// HTTP server, started in-process on a free 127.0.0.1 port by the tests and the start command. The
// JVM's http.proxyHost/http.proxyPort point the app's (anonymised) hosts at it, so it sees absolute
// URIs and dispatches on the path alone. It answers in the envelope the app's net layer reads:
// {"code","message","issuccess","recordcount","data":[...]}. Its state lives in memory for the run,
// loaded from stubs/server/data.json; every answer is computed from that state and the request.
package server;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class StandInServer {

    /** One request: its path and its params (query string and form body). */
    public static class Req {
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();

        Req(String path) {
            this.path = path;
        }

        public String str(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        public int num(String key) {
            try {
                return Integer.parseInt(str(key).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    /** The envelope of one answer. */
    public static class Reply {
        public int code = 1;
        public String message = "";
        public int issuccess = 1;
        public int recordcount;
        public List<Object> data = new ArrayList<>();

        public Reply data(Object... rows) {
            for (Object row : rows) data.add(row);
            return this;
        }

        public Reply fail(int issuccess, String message) {
            this.issuccess = issuccess;
            this.message = message;
            return this;
        }
    }

    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    private static StandInServer instance;

    public State state;
    private final Map<String, Handler> routes = new HashMap<>();
    private final HttpServer http;

    /** Starts the server once per JVM, with its state fresh from the data file, and points the JVM's HTTP proxy at it. */
    public static synchronized StandInServer start() throws IOException {
        if (instance == null) {
            instance = new StandInServer();
        } else {
            instance.load();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(instance.port()));
        System.setProperty("http.nonProxyHosts", "");
        return instance;
    }

    private StandInServer() throws IOException {
        load();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
    }

    private void load() throws IOException {
        state = new State(JSON.parseObject(new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()), StandardCharsets.UTF_8)));
        Api.register(this);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void route(String path, Handler handler) {
        routes.put(path.toLowerCase(), handler);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
                return;
            }
            if (path.startsWith("/avatar/")) {
                serveFile(ex, path.substring(1));
                return;
            }
            Req req = new Req(path);
            parseForm(req, ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                Multipart.parse(req, body, type);
            } else {
                parseForm(req, new String(body, StandardCharsets.UTF_8));
            }
            Handler handler = routes.get(path.toLowerCase());
            if (handler == null) {
                send(ex, 404, "text/plain", ("no handler: " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object out;
            synchronized (state) {
                out = handler.handle(req);
                if (!(out instanceof String)) out = JSON.toJSONString(out).getBytes(StandardCharsets.UTF_8);
            }
            if (out instanceof String) {
                send(ex, 200, "text/plain; charset=utf-8", ((String) out).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", (byte[]) out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Serves a stored file (the APKs of the data, uploads), honouring a "Range: bytes=N-" header. */
    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] content = state.file(name);
        if (content == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = 0;
        if (range != null && range.startsWith("bytes=")) {
            // The end of a "bytes=N-M" range is ignored and everything from N on is sent, whereas
            // HTTP would send only bytes N to M.
            from = Integer.parseInt(range.substring(6, range.indexOf('-')));
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (content.length - 1) + "/" + content.length);
        }
        byte[] part = java.util.Arrays.copyOfRange(content, Math.min(from, content.length), content.length);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        send(ex, from > 0 ? 206 : 200, "application/octet-stream", part);
    }

    private static void parseForm(Req req, String form) throws IOException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            req.params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
