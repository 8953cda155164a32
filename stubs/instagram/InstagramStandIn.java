// Stand-in for Instagram's web sign-in and story API, which can't be reached here: a plain local
// server on 127.0.0.1 with the accounts, users, stories and media of its own data file
// (stubs/instagram/data.json). It answers the login form (csrf cookie first), the session check,
// the reels tray and one user's reel in the JSON shapes AInstagram reads, refuses a wrong password
// and any API request without a session cookie it gave out, and serves the media bytes (as a CDN
// does, without a cookie). Start: java -cp <classes>:<android-all jar> instagram.InstagramStandIn PORT [DATA]
package instagram;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class InstagramStandIn {
    private final JSONObject data;
    private final HttpServer server;
    private final Set<String> csrfTokens = new HashSet<>();
    private final Map<String, JSONObject> sessions = new HashMap<>();

    public InstagramStandIn(int port, String dataFile) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws Exception {
        InstagramStandIn standIn = new InstagramStandIn(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/instagram/data.json");
        System.out.println("Instagram stand-in on " + standIn.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> cookies = new HashMap<>();
        String cookieHeader = ex.getRequestHeaders().getFirst("Cookie");
        for (String c : (cookieHeader == null ? "" : cookieHeader).split(";\\s*")) {
            if (c.contains("=")) cookies.put(c.substring(0, c.indexOf('=')), c.substring(c.indexOf('=') + 1));
        }
        JSONObject account = sessions.get(cookies.get("sessionid"));
        try {
            if (path.startsWith("/media/") && data.getJSONObject("media").has(path)) {
                send(ex, 200, data.getJSONObject("media").getJSONObject(path).getString("type"),
                        Base64.getDecoder().decode(data.getJSONObject("media").getJSONObject(path).getString("base64")));
            } else if (path.equals("/accounts/login/")) {
                String csrf = UUID.randomUUID().toString().replace("-", "");
                csrfTokens.add(csrf);
                ex.getResponseHeaders().add("Set-Cookie", "csrftoken=" + csrf + "; Path=/");
                send(ex, 200, "text/html", "<html><body>login</body></html>".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/accounts/login/ajax/") && ex.getRequestMethod().equals("POST")) {
                login(ex, cookies);
            } else if (account == null) {
                json(ex, 403, new JSONObject().put("message", "login_required").put("status", "fail"));
            } else if (path.equals("/api/v1/accounts/current_user/")) {
                json(ex, 200, new JSONObject().put("user", new JSONObject().put("pk", account.getString("pk"))
                        .put("username", account.getString("username"))).put("status", "ok"));
            } else if (path.equals("/api/v1/feed/reels_tray/")) {
                JSONArray tray = new JSONArray();
                JSONArray following = account.getJSONArray("following");
                for (int i = 0; i < following.length(); i++) {
                    JSONObject user = user(following.getString(i));
                    tray.put(new JSONObject().put("id", user.getString("pk")).put("user", new JSONObject()
                            .put("pk", user.getString("pk")).put("username", user.getString("username"))
                            .put("full_name", user.getString("full_name")).put("is_verified", user.getBoolean("is_verified"))
                            .put("profile_pic_url", base(ex) + user.getString("profile_pic"))));
                }
                json(ex, 200, new JSONObject().put("tray", tray).put("status", "ok"));
            } else if (path.equals("/api/v1/feed/reels_media/")) {
                // Only a query of exactly reel_ids=ID is understood here, because the whole query
                // minus that prefix becomes the id. So "reel_ids=7&x=1" looks up user "7&x=1",
                // finds none and returns empty reels. With no query at all, getQuery gives null
                // and the catch answers 500.
                String id = ex.getRequestURI().getQuery().replace("reel_ids=", "");
                JSONObject reels = new JSONObject();
                JSONObject user = user(id);
                if (user != null && user.getJSONArray("items").length() > 0) {
                    JSONArray items = new JSONArray();
                    for (int i = 0; i < user.getJSONArray("items").length(); i++) {
                        JSONObject item = user.getJSONArray("items").getJSONObject(i);
                        JSONObject out = new JSONObject().put("media_type", item.has("video") ? 2 : 1).put("image_versions2",
                                new JSONObject().put("candidates", new JSONArray().put(new JSONObject().put("url", base(ex) + item.getString("image")))));
                        if (item.has("video")) {
                            out.put("video_versions", new JSONArray().put(new JSONObject().put("url", base(ex) + item.getString("video"))));
                        }
                        items.put(out);
                    }
                    reels.put(id, new JSONObject().put("id", id).put("items", items));
                }
                json(ex, 200, new JSONObject().put("reels", reels).put("status", "ok"));
            } else {
                json(ex, 404, new JSONObject().put("message", "not found").put("status", "fail"));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void login(HttpExchange ex, Map<String, String> cookies) throws Exception {
        String csrf = ex.getRequestHeaders().getFirst("X-CSRFToken");
        if (csrf == null || !csrf.equals(cookies.get("csrftoken")) || !csrfTokens.contains(csrf)) {
            json(ex, 403, new JSONObject().put("message", "CSRF token missing or incorrect").put("status", "fail"));
            return;
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        boolean known = false;
        JSONArray accounts = data.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.getJSONObject(i);
            if (account.getString("username").equals(form.get("username"))) {
                known = true;
                if (!account.getString("password").equals(form.get("password"))) break;
                String session = UUID.randomUUID().toString().replace("-", "");
                String newCsrf = UUID.randomUUID().toString().replace("-", "");
                sessions.put(session, account);
                csrfTokens.add(newCsrf);
                ex.getResponseHeaders().add("Set-Cookie", "sessionid=" + session + "; Path=/");
                ex.getResponseHeaders().add("Set-Cookie", "csrftoken=" + newCsrf + "; Path=/");
                ex.getResponseHeaders().add("Set-Cookie", "ds_user_id=" + account.getString("pk") + "; Path=/");
                json(ex, 200, new JSONObject().put("authenticated", true).put("user", true).put("userId", account.getString("pk")).put("status", "ok"));
                return;
            }
        }
        json(ex, 200, new JSONObject().put("authenticated", false).put("user", known).put("status", "ok"));
    }

    // A user of the data file by pk, else null.
    private JSONObject user(String key) throws Exception {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("pk").equals(key)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    // Media URLs point back at this server, by the host the request reached it on.
    private static String base(HttpExchange ex) {
        return "http://" + ex.getRequestHeaders().getFirst("Host");
    }

    private static void json(HttpExchange ex, int code, JSONObject body) throws IOException {
        send(ex, code, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
