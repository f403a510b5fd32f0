/*
 * Stand-in for the school's attendance server (isi_scan.php), which can't be had here:
 *   java stubs/server/IsiScanServer.java PORT ACCOUNTS
 * It listens on 127.0.0.1 only and answers each form POST as the app reads a reply:
 * message + "pesan_pisah_sb" + status. ACCOUNTS holds "id_nisn password" lines.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.*;

public class IsiScanServer {

    static final Map<String, String> accounts = new HashMap<>();
    static final Set<String> recorded = new HashSet<>();

    public static void main(String[] args) throws IOException {
        for (String line : Files.readAllLines(Path.of(args[1]))) {
            String[] account = line.split(" ");
            if (account.length == 2) {
                accounts.put(account[0], account[1]);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", IsiScanServer::handle);
        server.start();
    }

    static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] field = pair.split("=", 2);
            form.put(field[0], URLDecoder.decode(field.length > 1 ? field[1] : "", StandardCharsets.UTF_8));
        }
        byte[] reply = answer(form).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, reply.length);
        exchange.getResponseBody().write(reply);
        exchange.close();
    }

    static synchronized String answer(Map<String, String> form) {
        String nisn = form.get("id_nisn"), qrCode = form.get("qr_code");
        String latitude = form.getOrDefault("latitude", ""), longitude = form.getOrDefault("longitude", "");
        String password = accounts.get(nisn);
        if (password == null || !password.equals(form.get("password"))) {
            return "NISN atau password salahpesan_pisah_sbError";
        }
        if (latitude.isEmpty() || longitude.isEmpty()) {
            return "Lokasi tidak ditemukan, aktifkan GPSpesan_pisah_sbWarning";
        }
        if (!recorded.add(nisn + " " + qrCode)) {
            return "Anda sudah presensi untuk kode inipesan_pisah_sbInfo";
        }
        System.out.println(String.join(" ", nisn, form.get("id_ntauna"), qrCode, latitude, longitude,
                form.getOrDefault("foto", "").isEmpty() ? "-" : "foto", LocalDateTime.now().toString()));
        return "Presensi berhasil dicatatpesan_pisah_sbBerhasil";
    }
}
