// Replacement for the servers that the app calls (ip-api.com, the two settings hosts, backend.example
// and the settings' connection-check URL), which can't be reached here. The app reaches it as its
// HTTP proxy (http.proxyHost=127.0.0.1, http.proxyPort=PORT), so the URLs in the code stay as they
// are; it reads each request's absolute URL and serves from the data files in stubs/data.
// Run: java stubs/server/backend/BackendServer.java PORT
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
    /** Every log the app sent, as "kind result serverId": "server fail server-1", and each request for settings or a server, as "settings request operator" or "kind request isp". */
    public static final List<String> logs = Collections.synchronizedList(new ArrayList<>());
    private static final Pattern SETTINGS = Pattern.compile("/api/getgeneralapp/[^/]*/[^/]*/([^/]*)");
    private static final Pattern SERVER = Pattern.compile("/api/Get(Ad)?Server/app/([^/]*)/[^/]*");
    private static final Pattern LOG = Pattern.compile("/api/log/(server|adServer)/(success|fail)");

    private final List<Path> dataDirs;
    private final Map<String, Integer> nextServer = new HashMap<>();

    private BackendServer(List<Path> dataDirs) {
        this.dataDirs = dataDirs;
    }

    /** Serves on 127.0.0.1:port; each file is looked up in the data folders in the order given. */
    public static HttpServer start(int port, Path... dataDirs) throws IOException {
        BackendServer backend = new BackendServer(List.of(dataDirs));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                backend.handle(exchange);
            } catch (RuntimeException | IOException e) {
                send(exchange, 500, e.toString());
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Paths.get("stubs/data"));
        System.out.println("backend replacement on 127.0.0.1:" + args[0]);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        String path = uri.getRawPath();
        Matcher matcher;
        if (host.equals("ip-api.com") && path.equals("/json/")) {
            send(exchange, 200, lookUp(exchange.getRemoteAddress().getAddress().getHostAddress()));
        } else if (host.startsWith("generalapp-") && (matcher = SETTINGS.matcher(path)).matches()) {
            String operator = URLDecoder.decode(matcher.group(1), StandardCharsets.UTF_8);
            logs.add("settings request " + operator);
            String settings = "settings-" + operator + ".json";
            send(exchange, 200, read(exists(settings) ? settings : "settings.json"));
        } else if (host.equals("backend.example") && (matcher = SERVER.matcher(path)).matches()) {
            boolean adServer = matcher.group(1) != null;
            logs.add((adServer ? "adServer" : "server") + " request " + URLDecoder.decode(matcher.group(2), StandardCharsets.UTF_8));
            send(exchange, 200, nextServer(adServer ? "ad-servers.tsv" : "servers.tsv", null));
        } else if (host.equals("backend.example") && (matcher = LOG.matcher(path)).matches()) {
            String serverId = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).get("serverId");
            logs.add(matcher.group(1) + " " + matcher.group(2) + " " + serverId);
            boolean adServer = matcher.group(1).equals("adServer");
            send(exchange, 200, matcher.group(2).equals("success") ? "{\"status\":\"ok\"}"
                    : nextServer(adServer ? "ad-servers.tsv" : "servers.tsv", serverId));
        } else if (uri.toString().equals(setting(read("settings.json"), "url"))) {
            send(exchange, 204, "");
        } else {
            send(exchange, 502, "can't reach " + host);
        }
    }

    /** ip-api's answer for an address, from ip-ranges.tsv: range, region, city, isp, country code, lat,lon. */
    private String lookUp(String address) throws IOException {
        for (String line : lines("ip-ranges.tsv")) {
            String[] row = line.split("\t");
            String[] range = row[0].split("/");
            int bits = Integer.parseInt(range[1]);
            long mask = bits == 0 ? 0 : 0xFFFFFFFFL << (32 - bits) & 0xFFFFFFFFL;
            if ((toLong(address) & mask) == (toLong(range[0]) & mask)) {
                // Only these fields are returned; ip-api's real answer also carries others, such
                // as country, region, zip, timezone, org and as, so code that reads those gets
                // nothing here.
                return "{\"status\":\"success\",\"query\":" + quote(address) + ",\"regionName\":" + quote(row[1])
                        + ",\"city\":" + quote(row[2]) + ",\"isp\":" + quote(row[3]) + ",\"countryCode\":" + quote(row[4])
                        + ",\"lat\":" + row[5].split(",")[0] + ",\"lon\":" + row[5].split(",")[1] + "}";
            }
        }
        // When no range matches, only status and query are returned, whereas ip-api's fail answer
        // also carries a message field giving the reason.
        return "{\"status\":\"fail\",\"query\":" + quote(address) + "}";
    }

    /** The next server of the list (id, name, location, ip, config); after a failed one, the one after it. */
    private synchronized String nextServer(String list, String failedId) throws IOException {
        List<String> servers = lines(list);
        int index = nextServer.getOrDefault(list, 0);
        for (int i = 0; failedId != null && i < servers.size(); i++) {
            if (servers.get(i).startsWith(failedId + "\t")) {
                index = i + 1;
            }
        }
        nextServer.put(list, index + 1);
        String[] row = servers.get(index % servers.size()).split("\t");
        return "{\"id\":" + quote(row[0]) + ",\"name\":" + quote(row[1]) + ",\"location\":" + quote(row[2])
                + ",\"ip\":" + quote(row[3]) + ",\"config\":" + quote(row[4]) + "}";
    }

    private static String setting(String json, String key) {
        Matcher matcher = Pattern.compile("\"" + key + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> values = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                values.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8), URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static long toLong(String address) {
        long value = 0;
        for (String part : address.split("\\.")) {
            value = value << 8 | Integer.parseInt(part);
        }
        return value;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private boolean exists(String name) {
        return dataDirs.stream().anyMatch(dir -> Files.exists(dir.resolve(name)));
    }

    private String read(String name) throws IOException {
        for (Path dir : dataDirs) {
            if (Files.exists(dir.resolve(name))) {
                return Files.readString(dir.resolve(name));
            }
        }
        throw new IOException("no data file " + name);
    }

    private List<String> lines(String name) throws IOException {
        List<String> rows = new ArrayList<>();
        for (String line : read(name).split("\n")) {
            if (!line.isBlank() && !line.startsWith("#")) {
                rows.add(line);
            }
        }
        return rows;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body.startsWith("{") ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(status, status == 204 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (status != 204) {
                out.write(bytes);
            }
        }
    }
}
