import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Stand-in for the stations' API server, which cannot be had here (JDK only).
 * Run from the project root: java stubs/server/StationServer.java [port] [data dir]
 * GET /stations       the station list of stations.json, each hls_url pointing at this server
 * GET /tracks/{key}   that station's now-playing songs from tracks/{key}.json (404 for an unknown key)
 * GET /tracks         the map of all stations' songs, built from the same files
 * GET /stream/{key}.wav  a ten-second tone for the station (16-bit PCM WAV, 44.1 kHz), its pitch per station
 */
public class StationServer {
    static final int RATE = 44100, SECONDS = 10;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path dir = Path.of(args.length > 1 ? args[1] : "stubs/server");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try (exchange) {
                handle(exchange, dir);
            }
        });
        server.start();
        System.out.println("Station server on http://localhost:" + port + "/");
    }

    static void handle(HttpExchange exchange, Path dir) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/stations")) {
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
            send(exchange, 200, "application/json", Files.readString(dir.resolve("stations.json")).replace("{base}", base));
        } else if (path.equals("/tracks")) {
            try (Stream<Path> files = Files.list(dir.resolve("tracks"))) {
                List<String> entries = files.sorted().map(f -> "\"" + f.getFileName().toString().replace(".json", "")
                        + "\":" + read(f)).collect(Collectors.toList());
                send(exchange, 200, "application/json", "{" + String.join(",", entries) + "}");
            }
        } else if (path.startsWith("/tracks/") && Files.exists(tracks(dir, path.substring(8)))) {
            send(exchange, 200, "application/json", read(tracks(dir, path.substring(8))));
        } else if (path.startsWith("/stream/") && path.endsWith(".wav")
                && Files.exists(tracks(dir, path.substring(8, path.length() - 4)))) {
            byte[] wav = tone(220 + Math.floorMod(path.hashCode(), 440));
            exchange.getResponseHeaders().set("Content-Type", "audio/wav");
            exchange.sendResponseHeaders(200, wav.length);
            exchange.getResponseBody().write(wav);
        } else {
            send(exchange, 404, "text/plain", "not found: " + path);
        }
    }

    static Path tracks(Path dir, String key) {
        return dir.resolve("tracks").resolve(key.replaceAll("[^a-z0-9]", "_") + ".json");
    }

    static String read(Path file) {
        try {
            return Files.readString(file);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A mono sine tone as a WAV file: the RIFF header, then the samples. */
    static byte[] tone(double hertz) {
        int samples = RATE * SECONDS;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            wav.putShort((short) (8000 * Math.sin(2 * Math.PI * hertz * i / RATE)));
        }
        return wav.array();
    }
}
