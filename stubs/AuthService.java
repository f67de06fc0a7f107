/*
 * Stand-in for the device-authorisation web service that InitActivity asks (WebServicesRouter.php,
 * class CDispositivo). It is not the real service: a small loopback server that keeps its state in
 * memory and answers from the request, as plain text with no newline.
 *
 * Run: java stubs/AuthService.java PORT AID [AID ...]   (the AIDs that exist)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AuthService {
    private final Set<String> aids;
    private final Map<String, String> codes = new HashMap<>();
    private final Set<String> authorised = new HashSet<>();
    private final SecureRandom random = new SecureRandom();

    AuthService(Set<String> aids) {
        this.aids = aids;
    }

    public static void main(String[] args) throws IOException {
        AuthService service = new AuthService(new HashSet<>(Arrays.asList(args).subList(1, args.length)));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", service::handle);
        server.start();
        System.out.println("AuthService: listening on 127.0.0.1:" + args[0] + ", AIDs " + service.aids);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = answer(params(exchange.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    synchronized String answer(Map<String, String> p) {
        if (!"CDispositivo".equals(p.get("class"))) {
            return "ko";
        }
        if (!aids.contains(p.get("aid"))) {
            return "-99";
        }
        String device = p.get("aid") + "/" + p.get("id_device");
        if ("richiesta_codice".equals(p.get("method"))) {
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(device, code);
            System.out.println("AuthService: SMS to " + p.get("telefono") + " for " + device + ": code " + code);
            return "0";
        }
        if (!"verifica_codice".equals(p.get("method"))) {
            return "ko";
        }
        if (!p.containsKey("codice")) {
            return authorised.contains(device) ? "0" : "-4";
        }
        String asked = codes.get(device);
        if (asked == null) {
            return "-4";
        }
        if (!asked.equals(p.get("codice"))) {
            return "-1";
        }
        codes.remove(device);
        authorised.add(device);
        return "0";
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return params;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }
}
