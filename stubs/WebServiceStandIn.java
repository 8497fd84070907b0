/*
 * Stand-in for the SDK's web service (the real server can't be had here): a small HTTP server on
 * the loopback address. Every path takes a POST with a JSON body and answers JSON with "ip", the
 * caller's address, added; each request is printed and kept in `requests`.
 *   /data-usage {deviceId, accepted}  -> 200
 *   /register   {deviceId, msisdn}    -> 200 {participantId, paxId}, the same again for a device
 *   /token      {deviceId, token}     -> 200
 *   /license    {deviceId, licenseKey} -> 403 always: a licence server stand-in that refuses.
 * Run by hand: java stubs/WebServiceStandIn.java PORT (0 takes any free port and prints it).
 * Tests start it in-process with WebServiceStandIn.start(0).
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class WebServiceStandIn {
    /** Each request as its path, a space and its body. */
    public final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
    private final Map<String, String> registrations = new ConcurrentHashMap<>();
    private final AtomicInteger participants = new AtomicInteger();
    private final HttpServer server;

    private WebServiceStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        handle("/data-usage", 200, body -> "");
        handle("/token", 200, body -> "");
        handle("/license", 403, body -> "\"error\":\"licence refused\",");
        handle("/register", 200, body -> registrations.computeIfAbsent(field(body, "deviceId"),
                id -> "\"participantId\":\"" + participants.incrementAndGet() + "\",\"paxId\":\"" + UUID.randomUUID() + "\","));
        server.start();
    }

    public static WebServiceStandIn start(int port) throws IOException {
        return new WebServiceStandIn(port);
    }

    /** The base URL to give the SDK as its endpoint. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The string or plain value of one field of a flat JSON object, null when absent. */
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*(\"([^\"]*)\"|[^,}\\s]+)").matcher(json);
        return !m.find() ? null : m.group(2) != null ? m.group(2) : m.group(1);
    }

    /** Answers POSTs to path with code and a JSON object of the fields made from the body. */
    private void handle(String path, int code, Function<String, String> fields) {
        server.createContext(path, exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println("stand-in: " + exchange.getRequestMethod() + " " + path + " " + body);
            requests.add(path + " " + body);
            boolean post = "POST".equals(exchange.getRequestMethod());
            String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
            byte[] answer = ("{" + (post ? fields.apply(body) : "") + "\"ip\":\"" + ip + "\"}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(post ? code : 405, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
    }

    public static void main(String[] args) throws IOException {
        WebServiceStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stand-in web service at " + standIn.url());
    }
}
