/*
 * Stand-in for the app's server, which cannot be had here. It answers the app's three calls
 * (download/version.php, login.php, analysis.php) under /app/ on 127.0.0.1, working each answer
 * out from the request, users.txt and the disease table diseases.txt beside this file.
 * Start it from the project's root: java stubs/AppServer.java PORT [VERSION]
 * (PORT 0 takes a free port; the line it prints gives the address.)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class AppServer {
    record Disease(String id, String name, Map<String, String> profile) {}

    record Score(Disease disease, int total, int match, int missmatch, int truematch, long percent) {}

    static final Map<String, String> users = new HashMap<>();
    static final List<Disease> diseases = new ArrayList<>();
    static final Set<String> sessions = ConcurrentHashMap.newKeySet();

    public static void main(String[] args) throws IOException {
        String version = args.length > 1 ? args[1] : "1.0";
        for (String line : data("users.txt")) {
            String[] f = line.split("\\s+");
            users.put(f[0], f[1]);
        }
        for (String line : data("diseases.txt")) {
            String[] f = line.split(";");
            Map<String, String> profile = new LinkedHashMap<>();
            for (String marker : f[2].split(",")) {
                String[] kv = marker.split("=");
                profile.put(kv[0], kv[1]);
            }
            diseases.add(new Disease(f[0], f[1], profile));
        }
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/app/download/version.php", ex -> send(ex, "text/plain", version));
        server.createContext("/app/login.php", ex -> send(ex, "application/json", login(form(ex))));
        server.createContext("/app/analysis.php", ex -> send(ex, "application/json",
                analysis(decode(ex.getRequestURI().getRawQuery()), form(ex))));
        server.start();
        System.out.println("listening on http://127.0.0.1:" + server.getAddress().getPort() + "/app/");
    }

    static List<String> data(String name) throws IOException {
        return Files.readAllLines(Path.of("stubs", name)).stream()
                .map(String::trim).filter(l -> !l.isEmpty() && !l.startsWith("#")).toList();
    }

    static String login(Map<String, String> form) {
        String password = users.get(form.get("UserName"));
        if (password == null || !password.equals(form.get("Password"))) {
            return "{\"result\":\"Wrong user name or password\"}";
        }
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.add(sid);
        return "{\"result\":\"OK\",\"SID\":\"" + sid + "\"}";
    }

    static String analysis(Map<String, String> query, Map<String, String> form) {
        if (!sessions.contains(query.get("SID"))) {
            return "{\"result\":\"LOGOUT\"}";
        }
        Map<String, String> given = new LinkedHashMap<>(form);
        given.keySet().removeAll(List.of("currTab", "step2Dx"));
        given.values().removeAll(List.of("Not done", ""));
        if (given.isEmpty()) {
            return "{\"result\":\"Select at least one marker\"}";
        }
        boolean step2 = "2".equals(query.get("step"));
        List<String> named = Arrays.asList(form.getOrDefault("step2Dx", "").split(","));
        List<Score> scores = diseases.stream()
                .filter(d -> !step2 || named.contains(d.id()))
                .map(d -> score(d, given))
                .filter(s -> step2 || s.match() > 0)
                .sorted(Comparator.comparingLong(Score::percent).reversed()
                        .thenComparingInt(s -> Integer.parseInt(s.disease().id())))
                .toList();
        if (step2) {
            String resultTxt = scores.isEmpty() || scores.get(0).match() == 0 ? "No diagnosis"
                    : scores.get(0).disease().name() + " " + scores.get(0).percent() + "%";
            return "{\"result\":\"OK\",\"resultTxt\":" + json(resultTxt) + ",\"DDx\":"
                    + ddx(scores, "Missmatch") + "}";
        }
        if ("1".equals(query.get("DDx"))) {
            return "{\"result\":\"OK\",\"DDx\":" + ddx(scores, "Truematch") + "}";
        }
        List<Disease> best = scores.stream().limit(3).map(Score::disease).toList();
        Set<String> cds = new LinkedHashSet<>();
        for (Disease d : diseases) {
            if (best.contains(d)) {
                d.profile().keySet().stream().filter(m -> !given.containsKey(m)).forEach(cds::add);
            }
        }
        return "{\"result\":\"OK\",\"step2Dx\":"
                + json(best.stream().map(Disease::id).collect(Collectors.joining(",")))
                + ",\"CDS\":" + cds.stream().map(m -> "{\"name\":" + json(m) + "}")
                        .collect(Collectors.joining(",", "[", "]")) + "}";
    }

    static Score score(Disease d, Map<String, String> given) {
        int match = 0, missmatch = 0, truematch = 0;
        for (Map.Entry<String, String> marker : d.profile().entrySet()) {
            String value = given.get(marker.getKey());
            if (value == null) {
                continue;
            }
            if (value.equals(marker.getValue())) {
                match++;
                if (!value.equals("Negative")) {
                    truematch++;
                }
            } else {
                missmatch++;
            }
        }
        int total = d.profile().size();
        return new Score(d, total, match, missmatch, truematch, Math.round(100.0 * match / total));
    }

    static String ddx(List<Score> scores, String last) {
        return scores.stream().map(s -> "{\"ID\":" + json(s.disease().id())
                        + ",\"Disease\":" + json(s.disease().name())
                        + ",\"Percent\":" + json("" + s.percent())
                        + ",\"Total\":" + json("" + s.total())
                        + ",\"Match\":" + json("" + s.match())
                        + ",\"" + last + "\":"
                        + json("" + (last.equals("Missmatch") ? s.missmatch() : s.truematch())) + "}")
                .collect(Collectors.joining(",", "[", "]"));
    }

    static String json(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static Map<String, String> form(HttpExchange ex) throws IOException {
        return decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    static Map<String, String> decode(String encoded) {
        Map<String, String> map = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return map;
    }

    static void send(HttpExchange ex, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
