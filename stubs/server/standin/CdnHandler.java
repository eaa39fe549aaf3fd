// Stand-in for the CDN that com.domain.DomainHelper's CdnUpdateThread reads: serves the domain-list JSON files of a folder (GET /cdn/NAME).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Each file holds {"domains":{"KEY":["host:port",...],"KEY_fail_percent":"0.5"}}, KEY being a
 * DomainHelper key (e.g. push_domain, log_domain, session_domain).
 */
final class CdnHandler implements HttpHandler {

    private final File dir;

    CdnHandler(File dir) {
        this.dir = dir;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        StandIn.readBody(ex);
        File f = new File(dir, new File(ex.getRequestURI().getPath()).getName());
        if (!f.isFile()) {
            StandIn.sendText(ex, 404, "text/plain", "no such list");
            return;
        }
        StandIn.send(ex, 200, "application/json; charset=utf-8", Files.readAllBytes(f.toPath()));
    }
}
