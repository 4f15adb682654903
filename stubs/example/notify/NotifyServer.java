// Stand-in for the notification server https://notify.example/: takes the app's token
// registration POST at /NotifyApi/gcm_registry on loopback, records each token and prints it.
// Start: java -cp target/classes example.notify.NotifyServer PORT
package example.notify;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NotifyServer {

    public final List<String> tokens = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public NotifyServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/NotifyApi/gcm_registry", exchange -> {
            String token = null;
            try (InputStream in = exchange.getRequestBody()) {
                for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                    String[] kv = pair.split("=", 2);
                    if (kv.length == 2 && kv[0].equals("token")) {
                        token = URLDecoder.decode(kv[1], "UTF-8");
                    }
                }
            }
            int status = 400;
            String answer = "no token";
            if (token != null && !token.isEmpty()) {
                tokens.add(token);
                System.out.println("registered token: " + token);
                status = 200;
                answer = "ok";
            }
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The address to give the app as -Dgcm.server.url. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/NotifyApi/gcm_registry";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        NotifyServer notifyServer = new NotifyServer(Integer.parseInt(args[0]));
        System.out.println("notification server at " + notifyServer.url());
    }
}
