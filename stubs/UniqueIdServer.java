// Stand-in for the unique-id server, which is another program and is not rebuilt here.
// It answers the five GET paths that the client calls, on 127.0.0.1 only, in the envelope
// {"code":0,"data":...}. Each biz has two counters kept in memory: one for ids (segments and
// increments) and one for sequence codes. A wrong token, a blank biz or a size below 1 gets a
// non-zero code, a message and no data.
// Run: java stubs/UniqueIdServer.java [PORT] [TOKEN]   (8080 and demo-token when not given)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.LongFunction;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

public class UniqueIdServer {
    private static final long SEGMENT_SIZE = 10;
    private static final Map<String, AtomicLong> IDS = new ConcurrentHashMap<>();
    private static final Map<String, AtomicLong> SEQUENCES = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String token = args.length > 1 ? args[1] : "demo-token";
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/uniqueId/", exchange -> answer(exchange, token));
        server.start();
        System.out.println("unique-id stand-in listening on 127.0.0.1:" + port);
    }

    private static void answer(HttpExchange exchange, String token) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
        String path = exchange.getRequestURI().getPath();
        String biz = query.getOrDefault("biz", "");
        int size = path.startsWith("/uniqueId/batch/") ? parseSize(query.get("size")) : 1;
        String data = null;
        String message = null;
        if (!token.equals(query.get("token"))) {
            message = "invalid token";
        } else if (biz.isBlank()) {
            message = "biz is blank";
        } else if (size < 1) {
            message = "size must be at least 1";
        } else {
            data = data(path, biz, size);
        }
        int status = data == null && message == null ? 404 : 200;
        String body = data != null ? "{\"code\":0,\"data\":" + data + "}"
                : "{\"code\":1,\"message\":\"" + (message == null ? "no such path" : message) + "\"}";
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static int parseSize(String size) {
        try {
            return Integer.parseInt(size);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The answer's data as JSON, or null for a path that the server does not have. */
    private static String data(String path, String biz, int size) {
        AtomicLong ids = IDS.computeIfAbsent(biz, key -> new AtomicLong());
        AtomicLong sequences = SEQUENCES.computeIfAbsent(biz, key -> new AtomicLong());
        LongFunction<String> code = n -> String.format("\"%08d\"", n);
        switch (path) {
            case "/uniqueId/getSegmentId":
                long maxId = ids.addAndGet(SEGMENT_SIZE);
                return "{\"currentId\":" + (maxId - SEGMENT_SIZE) + ",\"maxId\":" + maxId + "}";
            case "/uniqueId/getIncrement":
                return String.valueOf(ids.incrementAndGet());
            case "/uniqueId/batch/getIncrement":
                return list(ids.addAndGet(size), size, String::valueOf);
            case "/uniqueId/getSequence":
                return code.apply(sequences.incrementAndGet());
            case "/uniqueId/batch/getSequence":
                return list(sequences.addAndGet(size), size, code);
            default:
                return null;
        }
    }

    /** The size values that end at last, in order, as a JSON list. */
    private static String list(long last, int size, LongFunction<String> format) {
        return LongStream.rangeClosed(last - size + 1, last).mapToObj(format).collect(Collectors.joining(",", "[", "]"));
    }
}
