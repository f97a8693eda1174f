// A stand-in for TXT's SMS gateway, which cannot be had here; it is not the real service. It takes the posts the app
// makes to txt/register.php and txt/message.php on 127.0.0.1 and sends each SMS the only way it can here: as one line
// on its standard output, its outbox. The app reaches it as its HTTP proxy (see README).
// Run: java stubs/SmsGateway.java [port]   (no build: the JDK's own HTTP server)
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class SmsGateway {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/txt/register.php", SmsGateway::send);
        server.createContext("/txt/message.php", SmsGateway::send);
        server.start();
        System.err.println("SMS gateway stand-in on 127.0.0.1:" + port + "; outbox below");
    }

    private static void send(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String field : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            String[] pair = field.split("=", 2);
            if (pair.length == 2) form.put(URLDecoder.decode(pair[0], UTF_8), URLDecoder.decode(pair[1], UTF_8));
        }
        String mobile = form.getOrDefault("mobile", "");
        String message = form.getOrDefault("message", "");
        int status = 400;
        String answer;
        if (!exchange.getRequestMethod().equals("POST")) {
            status = 405;
            answer = "error: only POST is served";
        } else if (!mobile.matches("\\d{10}")) {
            answer = "error: mobile must be 10 digits";
        } else if (message.isEmpty()) {
            answer = "error: message is empty";
        } else {
            System.out.println("+91" + mobile + ": " + message);
            status = 200;
            answer = "success";
        }
        byte[] body = (answer + "\n").getBytes(UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
