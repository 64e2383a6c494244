// Stand-in for the vendor's HTTP APIs: every https:// and http:// host under .example that the code
// names (member and login, maintenance, tool list, banners, board, customer service, mail, VIP and
// phone binding, pre-registration, fast login, five-star rating, events, debug logs, Adjust,
// billing, PayLetter, push register, collect.analytics). It answers on 127.0.0.1, HTTPS on 443 with
// stubs/server.p12 and HTTP on 80, from each request and its own small state; the JVM reaches it by
// the code's own URLs through stubs/hosts (-Djdk.net.hosts.file) and trusts its certificate through
// -Djavax.net.ssl.trustStore=stubs/server.p12. The routes are in Members, ToolList and Reports. A test or
// an operator sets maintenance, the tool list's VIP modals and the banner's Memo with POST /stub/settings
// (ToolList).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import stubserver.Request.Reply;

public final class VendorServer {
    private static boolean started;
    /** Whether each request is printed (when run from main). */
    private static boolean verbose;

    private VendorServer() {
    }

    /** Starts the server once; a port already served (by an earlier start in this JVM or by a
     *  server started from the README) is left as it is. */
    public static synchronized void start() {
        if (started) return;
        try {
            char[] password = "changeit".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("stubserver.keystore", "stubs/server.p12"))) {
                keys.load(in, password);
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), null, null);
            try {
                HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(tls));
                serve(https);
            } catch (BindException e) {
                System.out.println("VendorServer: port 443 already served");
            }
            try {
                serve(HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0));
            } catch (BindException e) {
                System.out.println("VendorServer: port 80 already served");
            }
            started = true;
        } catch (Exception e) {
            throw new IllegalStateException("VendorServer cannot start: " + e, e);
        }
    }

    private static void serve(HttpServer server) {
        server.createContext("/", VendorServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "VendorServer");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    private static void handle(HttpExchange exchange) {
        try {
            Reply reply;
            try {
                Request request = new Request(exchange.getRequestMethod(), exchange.getRequestHeaders().getFirst("Host"),
                        exchange.getRequestURI().getPath(), exchange.getRequestURI().getRawQuery(),
                        exchange.getRequestHeaders().getFirst("Content-Type"), Request.readAll(exchange.getRequestBody()));
                reply = answer(request);
            } catch (IllegalArgumentException e) {
                reply = Reply.status(400, "bad request: " + e.getMessage());
            }
            exchange.getResponseHeaders().set("Content-Type", reply.type);
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        } catch (Exception e) {
            System.out.println("VendorServer: " + e);
        } finally {
            exchange.close();
        }
    }

    /** One request's reply; requests are answered one at a time, so the state needs no other lock. */
    static synchronized Reply answer(Request request) {
        Reply reply = Members.route(request);
        if (reply == null) reply = ToolList.route(request);
        if (reply == null) reply = Reports.route(request);
        if (reply == null) reply = Reply.status(404, "no such API: " + request.path);
        if (verbose) System.out.println("VendorServer " + request.method + " " + request.host + request.path + " -> " + reply.status);
        return reply;
    }

    public static void main(String[] args) {
        verbose = true;
        start();
        System.out.println("VendorServer: serving https://127.0.0.1:443 and http://127.0.0.1:80 (stop with Ctrl-C)");
    }
}
