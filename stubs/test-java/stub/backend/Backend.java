package stub.backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.apache.commons.compress.utils.SeekableInMemoryByteChannel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the launcher backend, a game server that can't be had here. It listens on
 * 127.0.0.1 and serves GET /config (the launcher config), GET /online (the server info) and
 * /files/NAME: 7z archives built from the game-data tree in stubs/backend/data and small APK
 * files, with Range requests answered as FileDownloader sends them. The names, numbers and
 * versions come from data/server.properties, each of which the constructor's overrides replace;
 * set() changes one while it runs.
 */
public class Backend implements AutoCloseable {

    public static final File DATA = new File("stubs/backend/data");

    public final Properties info = new Properties();
    public final Map<String, byte[]> files = new HashMap<>();
    public final HttpServer server;

    public Backend(Map<String, String> overrides) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(new File(DATA, "server.properties")), StandardCharsets.UTF_8)) {
            info.load(reader);
        }
        info.putAll(overrides);
        Path game = new File(DATA, "game").toPath();
        files.put("full.7z", sevenZ(game, path -> true));
        files.put("lite.7z", sevenZ(game, path -> !path.getFileName().toString().contains("-hd")));
        files.put("extras.7z", sevenZ(new File(DATA, "extras").toPath(), path -> true));
        for (String modpack : Arrays.asList("low", "mid", "high")) {
            files.put("modpack-" + modpack + ".7z", sevenZ(new File(DATA, "modpacks/" + modpack).toPath(), path -> true));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void set(String key, Object value) {
        info.setProperty(key, String.valueOf(value));
    }

    public int number(String key) {
        return Integer.parseInt(info.getProperty(key));
    }

    public Map<String, Object> config() {
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("url_full", url() + "files/full.7z");
        config.put("url_lite", url() + "files/lite.7z");
        config.put("url_data", url() + "files/extras.7z");
        config.put("url_apk", url() + "files/client.apk");
        config.put("url_launcher", url() + "files/launcher.apk");
        config.put("url_modpack_low", url() + "files/modpack-low.7z");
        config.put("url_modpack_mid", url() + "files/modpack-mid.7z");
        config.put("url_modpack_high", url() + "files/modpack-high.7z");
        for (String page : Arrays.asList("site", "donate", "vk", "support", "rychnaya")) {
            config.put("url_" + page, url() + "pages/" + page);
        }
        config.put("version_launcher", number("version_launcher"));
        config.put("version_client", number("version_client"));
        return config;
    }

    public Map<String, Object> online() {
        Map<String, Object> online = new LinkedHashMap<>();
        online.put("servers_name", info.getProperty("servers_name"));
        for (String key : Arrays.asList("servers_min", "servers_max", "servers_ping", "servers_record")) {
            online.put(key, number(key));
        }
        return online;
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        String type = "application/octet-stream";
        if (path.equals("/config") || path.equals("/online")) {
            body = new Gson().toJson(path.equals("/config") ? config() : online()).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=UTF-8";
        } else if (path.startsWith("/files/")) {
            String name = path.substring("/files/".length());
            body = name.endsWith(".apk") ? apk(name) : files.get(name);
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        int start = 0;
        int end = body.length - 1;
        int status = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring("bytes=".length()).split("-", 2);
            start = Integer.parseInt(bounds[0].trim());
            if (bounds.length > 1 && !bounds[1].trim().isEmpty()) {
                end = Math.min(end, Integer.parseInt(bounds[1].trim()));
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + body.length);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        boolean head = exchange.getRequestMethod().equals("HEAD");
        exchange.sendResponseHeaders(status, head ? -1 : end - start + 1);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body, start, end - start + 1);
            }
        }
        exchange.close();
    }

    /** A small APK: a zip whose manifest names the package and the version this backend serves. */
    public byte[] apk(String name) throws IOException {
        boolean launcher = name.equals("launcher.apk");
        String manifest = "package=" + (launcher ? "ru.gardaro.flamelauncher" : "ru.gardaro.flameclient")
                + "\nversionCode=" + info.getProperty(launcher ? "version_launcher" : "version_client") + "\n";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(manifest.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /** A 7z archive of the files under root that the filter keeps, by their paths below root. */
    public static byte[] sevenZ(Path root, Predicate<Path> filter) throws IOException {
        SeekableInMemoryByteChannel channel = new SeekableInMemoryByteChannel();
        List<Path> paths;
        try (Stream<Path> walk = Files.walk(root)) {
            paths = walk.filter(Files::isRegularFile).filter(filter).sorted().collect(Collectors.toList());
        }
        try (SevenZOutputFile archive = new SevenZOutputFile(channel)) {
            for (Path path : paths) {
                SevenZArchiveEntry entry = archive.createArchiveEntry(path.toFile(), root.relativize(path).toString().replace(File.separatorChar, '/'));
                archive.putArchiveEntry(entry);
                archive.write(Files.readAllBytes(path));
                archive.closeArchiveEntry();
            }
            archive.finish();
        }
        return Arrays.copyOf(channel.array(), (int) channel.size());
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
