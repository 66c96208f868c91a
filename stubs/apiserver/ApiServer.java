/*
 * Stand-in for the app's web API (the server behind NetworkConstants.API_URL / API_V2 and the
 * address AuthManager switches RetroFitWrapper.api_link to): a small replacement server on the
 * JDK's HttpServer, listening on 127.0.0.1. Every endpoint of RetroFitWrapper.JalderenApi is a POST
 * under <base>, e.g. http://127.0.0.1:8089/api/users/facebookLogin.json; stored pictures are served
 * by GET at the URLs it returns (<base>pictures/<name>).
 *
 * Standalone: java -cp <classes>:<gson.jar> apiserver.ApiServer  (port: -Djalderen.api.port=N or
 * the environment variable JALDEREN_API_PORT, default 8089). It prints its base address and runs
 * until stopped. In-process: new ApiServer().start(port), getBaseUrl(), stop().
 */
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ApiServer {

    public static final String HOST = "127.0.0.1";
    public static final int DEFAULT_PORT = 8089;
    /** Path prefix of the API, as in the app's addresses (".../api/"). */
    static final String API_PATH = "/api";
    static final String PICTURE_PATH = "/pictures/";

    private final Backend backend = new Backend();
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private HttpServer server;
    private ExecutorService executor;

    public static void main(String[] args) throws IOException {
        String port = System.getProperty("jalderen.api.port", System.getenv("JALDEREN_API_PORT"));
        final ApiServer apiServer = new ApiServer().start(port == null || port.isEmpty() ? DEFAULT_PORT : Integer.parseInt(port.trim()));
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                apiServer.stop();
            }
        }));
        System.out.println("Jalderen API replacement listening at " + apiServer.getBaseUrl());
    }

    /**
     * Starts listening on 127.0.0.1:port (0 picks a free port).
     */
    public synchronized ApiServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.start();
        backend.setFileBase(getBaseUrl() + PICTURE_PATH.substring(1));
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public synchronized int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * The address to give the app, e.g. http://127.0.0.1:8089/api/ (the form of the app's own
     * addresses).
     */
    public String getBaseUrl() {
        return "http://" + HOST + ":" + getPort() + API_PATH + "/";
    }

    // ---------------------------------------------------------------------------------------
    // Hooks for tests and launchers
    // ---------------------------------------------------------------------------------------

    /**
     * Creates an account as /users/register.json would (licence 0, active now) and returns its id.
     * picture (JPEG or PNG bytes) may be null.
     */
    public int addUser(String facebookToken, String userName, String name, String email, String dob,
                       String units, double lat, double lng, byte[] picture) {
        return backend.addUser(facebookToken, userName, name, email, dob, units, lat, lng, picture);
    }

    /** The current token of an account, to call the API as that user; null if deleted. */
    public String tokenOf(int userId) {
        return backend.tokenOf(userId);
    }

    /** Sets an account's last activity time (it decides GREEN / YELLOW / RED). */
    public void setLastActivity(int userId, long timeMillis) {
        backend.setLastActivity(userId, timeMillis);
    }

    /** The messages of the reports made on an account, oldest first. */
    public List<String> reportsOn(int userId) {
        return backend.reportsOn(userId);
    }

    /** Marks a Facebook identity as not allowed: its login and register get 403. */
    public void refuse(String facebookToken) {
        backend.refuse(facebookToken);
    }

    // ---------------------------------------------------------------------------------------
    // HTTP
    // ---------------------------------------------------------------------------------------

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith(API_PATH + "/")) {
                path = path.substring(API_PATH.length());
            }
            String method = exchange.getRequestMethod();
            if (path.startsWith(PICTURE_PATH) && ("GET".equals(method) || "HEAD".equals(method))) {
                servePicture(exchange, path.substring(PICTURE_PATH.length()));
                return;
            }
            if (!"POST".equals(method)) {
                sendError(exchange, new ApiError(405, "Only POST is answered here."));
                return;
            }
            byte[] body = readAll(exchange.getRequestBody());
            JsonElement answer;
            try {
                RequestParams params = RequestParams.parse(exchange.getRequestHeaders().getFirst("Content-Type"), body);
                answer = backend.handle(path, params);
            } catch (ApiError e) {
                sendError(exchange, e);
                return;
            } catch (RuntimeException e) {
                e.printStackTrace();
                sendError(exchange, new ApiError(500, "Server error: " + e));
                return;
            }
            send(exchange, 200, "application/json; charset=UTF-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void servePicture(HttpExchange exchange, String name) throws IOException {
        Backend.StoredFile file = backend.file(name);
        if (file == null) {
            sendError(exchange, new ApiError(404, "No such picture."));
            return;
        }
        send(exchange, 200, file.contentType, file.data);
    }

    private void sendError(HttpExchange exchange, ApiError error) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("code", error.code);
        o.addProperty("message", error.getMessage());
        send(exchange, error.code, "application/json; charset=UTF-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
