// Stand-in for the download/image host and the CDN: serves the files of a folder (GET /files/NAME: apks, icons, screenshots; GET /cdn/NAME: domain lists; query ignored).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

final class FileHandler implements HttpHandler {

    private final File dir;

    FileHandler(File dir) {
        this.dir = dir;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        StandIn.readBody(ex);
        String name = new File(ex.getRequestURI().getPath()).getName();
        File f = new File(dir, name);
        if (!f.isFile()) {
            StandIn.sendText(ex, 404, "text/plain", "no such file");
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".html") ? "text/html"
                : name.endsWith(".json") ? "application/json; charset=utf-8"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        byte[] body = Files.readAllBytes(f.toPath());
        // "Range: bytes=N-" (a download going on from N bytes) gets the rest as 206
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-")) {
            int from = Math.min(body.length, Integer.parseInt(range.substring(6, range.length() - 1)));
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
            StandIn.send(ex, 206, type, Arrays.copyOfRange(body, from, body.length));
            return;
        }
        StandIn.send(ex, 200, type, body);
    }
}
