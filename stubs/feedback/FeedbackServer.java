// Stand-in for the torch app's feedback server: a small HTTP server on this machine that takes
// each feedback JSON POSTed to /feedback and stores it as one line of a file.
// Start: java -cp target/classes feedback.FeedbackServer [port] [file]   (8731 feedback.jsonl)
package feedback;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

public class FeedbackServer {
    private final HttpServer server;

    public FeedbackServer(int port, final Path store) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/feedback", exchange -> {
            int status;
            try (InputStream in = exchange.getRequestBody()) {
                String body = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
                if (!"POST".equals(exchange.getRequestMethod())) {
                    status = 405;
                } else if (!body.startsWith("{\"feedback\"")) {
                    status = 400;
                } else {
                    synchronized (this) {
                        Files.write(store, (body.replace('\n', ' ') + "\n").getBytes(StandardCharsets.UTF_8),
                                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                    }
                    status = 200;
                }
            }
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8731;
        Path store = Paths.get(args.length > 1 ? args[1] : "feedback.jsonl");
        new FeedbackServer(port, store).start();
        System.out.println("Feedback server on http://localhost:" + port + "/feedback, storing to " + store);
    }
}
