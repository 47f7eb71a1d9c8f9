// Stand-in for the template list server: a small static file server on this machine. It serves
// template_url.txt, whose image addresses ({base}) point back at it, and the images under images/.
package seldavel.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class TemplateServer implements AutoCloseable {
    public static final File ROOT = new File(System.getProperty("template.server.root", "stubs/server"));

    private final HttpServer server;

    private TemplateServer(HttpServer server) {
        this.server = server;
    }

    public static TemplateServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        TemplateServer templateServer = new TemplateServer(server);
        server.createContext("/", templateServer::serve);
        server.start();
        return templateServer;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String url(String path) {
        return baseUrl() + "/" + path;
    }

    private void serve(HttpExchange exchange) throws IOException {
        File file = new File(ROOT, exchange.getRequestURI().getPath());
        byte[] body;
        int status = 200;
        if (!file.isFile() || !file.getCanonicalPath().startsWith(ROOT.getCanonicalPath())) {
            status = 404;
            body = "not found".getBytes(StandardCharsets.UTF_8);
        } else if (file.getName().endsWith(".txt")) {
            body = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
                    .replace("{base}", baseUrl()).getBytes(StandardCharsets.UTF_8);
        } else {
            body = Files.readAllBytes(file.toPath());
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
