// Stand-in for the game's leaderboard server, which can't be had here: a small HTTPS server on
// this machine, JDK only. A GET to /api/puncher_leaderboard.php that carries a score stores the
// latest nickname and score for its user_mask; every GET is answered with a plain HTML board of
// the stored nicknames and scores, highest first, the caller's own (by user_mask) marked.
// Start: java stubs/LeaderboardServer.java [port] [keystore] [password]
// (defaults 443, target/stub.p12, puncher; the build makes the key).

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class LeaderboardServer {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        char[] password = (args.length > 2 ? args[2] : "puncher").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args.length > 1 ? args[1] : "target/stub.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        Map<String, String> names = new ConcurrentHashMap<>();
        Map<String, Integer> scores = new ConcurrentHashMap<>();
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/api/puncher_leaderboard.php", exchange -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
            String mask = query.getOrDefault("user_mask", "");
            if (query.containsKey("score")) {
                names.put(mask, query.getOrDefault("nickname", ""));
                scores.put(mask, Integer.parseInt(query.get("score")));
            }
            StringBuilder html = new StringBuilder("<html><body><h1>Leaderboard</h1><table>");
            scores.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed()).forEach(row -> {
                String name = names.get(row.getKey()).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
                if (row.getKey().equals(mask))
                    name = "<b>" + name + " (you)</b>";
                html.append("<tr><td>").append(name).append("</td><td>").append(row.getValue()).append("</td></tr>");
            });
            byte[] body = html.append("</table></body></html>").toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("Leaderboard stand-in on https://localhost:" + port + "/api/puncher_leaderboard.php");
    }
}
