// Stand-in for https://notify.example/: records and prints each token POSTed to gcm_registry.
package example.notify;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NotifyServer {

    public final List<String> tokens = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public NotifyServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/NotifyApi/gcm_registry", exchange -> {
            for (String field : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
                if (field.startsWith("token=")) {
                    tokens.add(URLDecoder.decode(field.substring(6), "UTF-8"));
                    System.out.println("registered token: " + tokens.get(tokens.size() - 1));
                }
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/NotifyApi/gcm_registry";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(new NotifyServer(Integer.parseInt(args[0])).url());
    }
}
