// Stand-in server on 127.0.0.1: the resource/push service, the log cloud, the CDN domain list and a file host, in one JDK HttpServer.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

/**
 * Paths: /getPush.do, /getPushSetting.do, /getPushResourceList.do, /getResourceList.do and
 * /service.do?r=Resource/Fetch|Stats (ResourceServiceHandler); /cdn/NAME and
 * /files/NAME (FileHandler); every other POST is the log cloud (LogCloudHandler).
 * Data folder: stubs/server/data. Each cdn/NAME holds
 * {"domains":{"KEY":["host:port",...],"KEY_fail_percent":"0.5"}}, KEY being a DomainHelper key.
 */
public final class StandIn {

    public static final int DEFAULT_PORT = 18765;

    private StandIn() {
    }

    public static void start() {
        start(DEFAULT_PORT);
    }

    /**
     * Idempotent across class loaders: each Robolectric sandbox loads this class again, so the
     * "started" mark lives in the JVM-wide system properties, and a port already bound is taken as
     * a running server.
     */
    public static void start(int port) {
        synchronized (System.getProperties()) {
            String mark = "standin.started." + port;
            if (System.getProperty(mark) != null) {
                return;
            }
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
                File data = new File("stubs/server/data");
                server.createContext("/cdn/", new FileHandler(new File(data, "cdn")));
                server.createContext("/files/", new FileHandler(new File(data, "files")));
                ResourceServiceHandler service = new ResourceServiceHandler(new File(data, "service.json"));
                for (String path : ResourceServiceHandler.PATHS) {
                    server.createContext("/" + path, service);
                }
                server.createContext("/", new LogCloudHandler());
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "standin-" + port);
                    t.setDaemon(true);
                    return t;
                }));
                server.start();
                System.setProperty(mark, "1");
            } catch (BindException e) {
                // Already bound: another class loader or process runs it. Not marked, so a later
                // call takes the port over once that process has gone.
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static String readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    static void sendText(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }
}
