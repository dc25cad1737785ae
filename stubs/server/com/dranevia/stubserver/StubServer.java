// Stands in for the app's backend servers (OTC, IOT, RASI, REG, OMM, SHOP, PRIME, notification list, virtual pooja): a JDK HttpServer on 127.0.0.1 with one route a path.
package com.dranevia.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * The router: each area file registers its paths in {@link #registerAreas()}; a request goes to the
 * handler of its exact path (any query string aside), else of its prefix ({@link #prefixRoute}). Unknown
 * paths answer 404 and are logged, so a missing endpoint shows in the test output.
 */
public final class StubServer {

    /** A handler for one path: reads the request, answers with a body (JSON text as a rule). */
    public interface Endpoint {
        String handle(StubRequest request) throws Exception;
    }

    private static StubServer running;

    private final HttpServer http;
    private final Map<String, Endpoint> routes = new LinkedHashMap<>();
    private final Map<String, Endpoint> prefixRoutes = new LinkedHashMap<>();
    private final List<StubRequest> log = Collections.synchronizedList(new ArrayList<>());

    private StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::dispatch);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        registerAreas();
        http.start();
    }

    /** One line an area; each area file keeps its own paths and data. */
    private void registerAreas() {
        DashboardHandler.register(this);
        AppSettingsHandler.register(this);
        NotificationHandler.register(this);
        GeneralArticlesHandler.register(this);
        RasipalanHandler.register(this);
        VirtualPoojaHandler.register(this);
        VirtualPoojaCoinsHandler.register(this);
        SamayalHandler.register(this);
        RemedyArticlesHandler.register(this);
        OfferHandler.register(this);
        SupportOfferHandler.register(this);
        NewsHandler.register(this);
        MalaHandler.register(this);
        PushRegistrationHandler.register(this);
        SpecialNotificationHandler.register(this);
        FeedbackHandler.register(this);
        PopupHandler.register(this);
        SharedApiHandler.register(this);
        AdTrackingHandler.register(this);
        UserProfileHandler.register(this);
        PrimeHandler.register(this);
        PhoneHandler.register(this);
        PurchaseHandler.register(this);
        TempleHandler.register(this);
        EbookHandler.register(this);
        EbookReaderHandler.register(this);
        StoriesHandler.register(this);
        LegacyStoriesHandler.register(this);
        LegacyTemplesHandler.register(this);
        LegacyCarnaticHandler.register(this);
        PromoListHandler.register(this);
        NearbyHandler.register(this);
        AudioHandler.register(this);
        ShortsHandler.register(this);
        VideoHandler.register(this);
        OmAstroHandler.register(this);
        ClassifiedsHandler.register(this);
        OmmHandler.register(this);
        ShopHandler.register(this);
        WallpaperHandler.register(this);
        AudioCountHandler.register(this);
        GalleryHandler.register(this);
        RevenueCatHandler.register(this);
    }

    /** Starts the server once (per class loader) and returns it. */
    public static synchronized StubServer start() {
        if (running == null) {
            try {
                running = new StubServer();
            } catch (IOException e) {
                throw new IllegalStateException("stub server did not start", e);
            }
        }
        return running;
    }

    public void route(String path, Endpoint endpoint) {
        routes.put(path, endpoint);
    }

    /** For paths with an id in them: a path no exact route holds goes to the handler of its prefix. */
    public void prefixRoute(String prefix, Endpoint endpoint) {
        prefixRoutes.put(prefix, endpoint);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:port, the value the app's URL keys are set to. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** Requests received so far, oldest first. */
    public List<StubRequest> requests() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    /** The last request received on path, or null. */
    public StubRequest lastRequest(String path) {
        synchronized (log) {
            for (int i = log.size() - 1; i >= 0; i--) {
                if (log.get(i).path.equals(path)) return log.get(i);
            }
        }
        return null;
    }

    /** Forgets the request log and reloads every area's data from its files. */
    public void reset() {
        log.clear();
        StubData.reset();
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/files/") && !routes.containsKey(path)) {
            serveFile(exchange, path.substring("/files/".length()));
            return;
        }
        int status;
        String body;
        StubRequest request = null;
        try {
            request = StubRequest.read(exchange);
            log.add(request);
            Endpoint endpoint = routes.get(request.path);
            for (Map.Entry<String, Endpoint> p : prefixRoutes.entrySet()) {
                if (endpoint == null && request.path.startsWith(p.getKey())) endpoint = p.getValue();
            }
            if (endpoint == null) {
                System.err.println("stub server: no handler for " + request.method + " " + request.path + " " + request.params);
                status = 404;
                body = "{\"status\":\"error\",\"message\":\"no handler for " + request.path + "\"}";
            } else {
                body = endpoint.handle(request);
                status = request.status;
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = "{\"status\":\"error\",\"message\":\"" + e.getClass().getSimpleName() + "\"}";
        }
        byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
        // Volley reads the charset from this header (ISO-8859-1 without it), so Tamil text needs it.
        exchange.getResponseHeaders().set("Content-Type",
                request != null && request.contentType != null ? request.contentType : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    /** Images and other files the answers link to ({base}/files/NAME), from data/files. */
    private void serveFile(HttpExchange exchange, String name) throws IOException {
        File f = new File(new File(StubData.dir(), "files"), name);
        byte[] bytes = !name.contains("..") && f.isFile() ? Files.readAllBytes(f.toPath()) : null;
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
                : name.endsWith(".json") ? "application/json; charset=utf-8" : "application/octet-stream";
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
        if (bytes != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }
}
