// Stand-in for the app's web service: a small working server on 127.0.0.1, ports 80 and 443 (test and start code only).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Every call is a form POST to /<Name>.asmx/<Method> on any host; the last path segment picks the handler.
 * The service answers over HTTPS only; port 80 serves the pictures and the app update file.
 * The certificate (stubs/server/server.jks, password changeit) names every host of stubs/server/hosts; remade by
 * keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 36500 -dname CN=stub-server
 * -ext SAN=dns:host1,dns:host2,... -storetype JKS -keystore server.jks -storepass changeit -keypass changeit
 */
public final class StubServer {
    private static final String JSON = "application/json; charset=utf-8", TEXT = "text/plain; charset=utf-8";
    private static final Map<String, Handler> handlers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private static final Map<String, List<String>> received = new HashMap<>();
    private static HttpServer http;
    private static HttpsServer https;
    private static Data data;
    private static File downloadFile;

    public static synchronized void start() {
        if (http != null) return;
        LoginApi.register(handlers);
        ProfileApi.register(handlers);
        HomeApi.register(handlers);
        TeamApi.register(handlers);
        AttendanceApi.register(handlers);
        FieldApi.register(handlers);
        MessageApi.register(handlers);
        LeaveApi.register(handlers);
        CheckinApi.register(handlers);
        data = Data.load();
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        } catch (Exception e) {
            for (HttpServer x : new HttpServer[] {http, https}) {
                if (x == null) continue;
                x.start(); // an unstarted server keeps its port after stop()
                x.stop(0);
            }
            http = https = null;
            throw new IllegalStateException("Stub server cannot listen on 127.0.0.1:80 and :443", e);
        }
        for (HttpServer x : new HttpServer[] {http, https}) {
            x.createContext("/", StubServer::serve);
            x.setExecutor(pool);
            x.start();
        }
    }

    /** Reloads the seed: forgets OTPs, sessions, inserts and received bodies. */
    public static synchronized void reset() {
        data = Data.load();
        received.clear();
        downloadFile = null;
    }

    public static synchronized Data data() {
        return data;
    }

    public static synchronized String lastOtp(String mobile) {
        return data.otps.get(mobile);
    }

    /** A session key for this user, as a login would issue. */
    public static synchronized String session(String mobile) {
        return data.newSession(mobile);
    }

    public static synchronized void setDownloadFile(File f) {
        downloadFile = f;
    }

    /** Bodies POSTed to this path (/admin/call_home, /api/files.upload), bytes as ISO-8859-1 chars. */
    public static synchronized List<String> received(String path) {
        return new ArrayList<>(received.getOrDefault(path, new ArrayList<>()));
    }

    private static SSLContext sslContext() throws Exception {
        String file = System.getProperty("javax.net.ssl.trustStore", "stubs/server/server.jks");
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(file)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if (path.equals("/joshhighsir.apk")) {
                File f;
                synchronized (StubServer.class) {
                    f = downloadFile;
                }
                if (f == null) send(ex, 404, TEXT, "Not Found");
                else send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(f.toPath()));
            } else if (path.endsWith(".jpg") || path.endsWith(".png")) { // every picture URL: one grey placeholder
                send(ex, 200, "image/png", readAll(StubServer.class.getResourceAsStream("placeholder.png")));
            } else if (path.equals("/admin/call_home") || path.equals("/api/files.upload")) {
                synchronized (StubServer.class) {
                    received.computeIfAbsent(path, k -> new ArrayList<>()).add(new String(body, StandardCharsets.ISO_8859_1));
                }
                send(ex, 200, JSON, "{\"ok\":true}");
            } else if (!(ex instanceof HttpsExchange)) {
                send(ex, 403, TEXT, "HTTPS required");
            } else {
                String method = path.substring(path.lastIndexOf('/') + 1);
                Handler h = handlers.get(method);
                if (h == null) {
                    System.out.println("stub server: no method " + path);
                    send(ex, 404, TEXT, "Not Found");
                    return;
                }
                Call c;
                synchronized (StubServer.class) {
                    c = new Call(method, form(new String(body, StandardCharsets.UTF_8)), data);
                    h.handle(c);
                }
                System.out.println("stub server: " + method + " -> " + c.out.get("XCNF1").getAsString() + " " + c.out.get("XCNF2").getAsString());
                send(ex, 200, JSON, c.out.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, TEXT, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    static Map<String, String> form(String body) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            m.put(URLDecoder.decode(k, "UTF-8"), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stub server listening on 127.0.0.1:80 and :443");
        Thread.currentThread().join();
    }
}
