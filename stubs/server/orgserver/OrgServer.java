// Stand-in for the orgs' servers and their directory, which can't be had here: a small HTTP server on 127.0.0.1 and a
// free port, its state in memory, seeded from orgs.json. Answers come from real checks against that state.
package orgserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class OrgServer {
    private final HttpServer server;
    private final JSONArray orgs;
    private final Map<String, JSONObject> sessions = new HashMap<>();

    public OrgServer() throws Exception {
        orgs = new JSONObject(new String(OrgServer.class.getResourceAsStream("orgs.json").readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("orgs");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getDirectoryUrl() {
        return base() + "directory";
    }

    public void stop() {
        server.stop(0);
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private static class Refusal extends RuntimeException {
        final int status;

        Refusal(int status) {
            this.status = status;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2) {
                params.put(URLDecoder.decode(parts[0], "UTF-8"), URLDecoder.decode(parts[1], "UTF-8"));
            }
        }
        int status = 200;
        Object answer;
        try {
            synchronized (this) {
                answer = answer(exchange.getRequestURI().getPath().split("/"), params);
            }
        } catch (Refusal refusal) {
            status = refusal.status;
            answer = "{}";
        } catch (Exception e) {
            status = 400;
            answer = "{}";
        }
        if (answer instanceof URI) {
            exchange.getResponseHeaders().set("Location", answer.toString());
            status = 302;
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer instanceof String ? "text/html" : "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object answer(String[] path, Map<String, String> p) throws Exception {
        if (path.length == 2 && path[1].equals("directory")) {
            return directory();
        }
        if (path.length != 4 || !path[1].equals("org")) {
            throw new Refusal(404);
        }
        JSONObject org = find(orgs, "id", path[2]);
        if (org == null) {
            throw new Refusal(404);
        }
        String action = path[3];
        String form = "<form action=websignin><input name=username><input name=password type=password><input type=submit></form>"
                + "<a href=https://help.example.org/>Help</a>";
        if (action.equals("weblogin")) {
            return form;
        }
        if (action.equals("websignin")) {
            return webSignIn(org, p, form);
        }
        if (action.equals("samlloggedin")) {
            return "Signed in.";
        }
        if (action.equals("resetpassword")) {
            return "<h1>Reset your password</h1>";
        }
        if (action.matches("(token|secondary)?login")) {
            return login(org, action, p);
        }
        JSONObject session = sessions.get(p.get("token"));
        if (session == null || session.get("org") != org) {
            throw new Refusal(401);
        }
        return sessionCall(org, session.getJSONObject("account"), action, p);
    }

    private JSONObject directory() throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < orgs.length(); i++) {
            JSONObject entry = new JSONObject(orgs.getJSONObject(i).toString()).put("url", base() + "org/" + orgs.getJSONObject(i).getString("id") + "/");
            entry.remove("accounts");
            entry.remove("minAppVersion");
            if (Boolean.TRUE.equals(entry.remove("canResetPassword"))) {
                entry.put("resetUrl", entry.getString("url") + "resetpassword");
            }
            list.put(entry);
        }
        return new JSONObject().put("orgs", list);
    }

    private JSONObject login(JSONObject org, String action, Map<String, String> p) throws Exception {
        if (Integer.parseInt(p.get("appVersion")) < org.getInt("minAppVersion")) {
            return result("AppVersionTooLow");
        }
        JSONObject account = find(org.getJSONArray("accounts"), "username", p.get("username"));
        String password = p.get(action.equals("tokenlogin") ? "token" : "password");
        if (action.equals("login")) {
            if (account == null || !account.getString("password").equals(password)) {
                int failures = account == null ? 0 : account.optInt("failures") + 1;
                if (account != null) {
                    account.put("failures", failures);
                }
                return result(failures >= 3 && org.optBoolean("canResetPassword") ? "MaxAttemptsExceededCanResetPassword" : "Failed");
            }
            if (account.optBoolean("expired")) {
                return result("PasswordExpired");
            }
        } else if (action.equals("tokenlogin")) {
            JSONArray tokens = account == null ? null : account.optJSONArray("authTokens");
            int index = indexOf(tokens, password);
            if (index < 0) {
                return result("Failed");
            }
            tokens.remove(index);
        } else {
            String failure = secondaryFailure(account, p.get("deviceId"), password);
            if (failure != null) {
                return result(failure);
            }
        }
        account.put("failures", 0);
        String token = UUID.randomUUID().toString();
        sessions.put(token, new JSONObject().put("org", org).put("account", account));
        return result("Success").put("token", token).put("accountId", account.getString("accountId")).put("persons", account.getJSONArray("persons"));
    }

    private String secondaryFailure(JSONObject account, String deviceId, String secret) throws Exception {
        if (account == null) {
            return "SecondaryLoginUnknownError";
        }
        JSONObject device = find(account.optJSONArray("devices"), "deviceId", deviceId);
        if (device == null) {
            return "SecondaryLoginDeviceNotFound";
        }
        if (device.optString("secret").isEmpty()) {
            return "SecondaryLoginDeviceInActive";
        }
        if (!device.getString("secret").equals(secret)) {
            return "SecondaryLoginInvalidAuthToken";
        }
        if (device.optInt("passwordVersion") != account.optInt("passwordVersion")) {
            return "SecondaryLoginPasswordChanged";
        }
        return account.optBoolean("expired") ? "SecondaryLoginPasswordExpired" : null;
    }

    private Object webSignIn(JSONObject org, Map<String, String> p, String form) throws Exception {
        JSONObject account = find(org.getJSONArray("accounts"), "username", p.get("username"));
        if (account == null || !account.getString("password").equals(p.get("password"))) {
            return "Wrong username or password." + form;
        }
        String token = UUID.randomUUID().toString();
        if (!account.has("authTokens")) {
            account.put("authTokens", new JSONArray());
        }
        account.getJSONArray("authTokens").put(token);
        return URI.create(base() + "org/" + org.getString("id") + "/samlloggedin?username=" + URLEncoder.encode(account.getString("username"), "UTF-8") + "&authtoken=" + token);
    }

    private Object sessionCall(JSONObject org, JSONObject account, String action, Map<String, String> p) throws Exception {
        String username = account.getString("username");
        if (!account.has("devices")) {
            account.put("devices", new JSONArray());
        }
        JSONArray devices = account.getJSONArray("devices");
        JSONObject device = find(devices, "deviceId", p.get("deviceId"));
        boolean passwordRight = account.getString("password").equals(p.get("password"));
        switch (action) {
            case "refresh":
                return new JSONObject();
            case "sendcode":
                account.put("code", String.valueOf(100000 + new Random().nextInt(900000)));
                return new JSONObject();
            case "devices":
                JSONArray list = new JSONArray();
                for (int i = 0; i < devices.length(); i++) {
                    list.put(publicDevice(devices.getJSONObject(i)));
                }
                return new JSONObject().put("devices", list);
            case "registerdevice":
            case "updatedevice":
                if (device == null && action.equals("updatedevice")) {
                    throw new Refusal(404);
                }
                device = device != null ? device : newDevice(devices, p);
                boolean enable = Boolean.parseBoolean(p.get("enable"));
                device.put("secondaryLogin", enable ? username : device.optString("secondaryLogin"));
                return publicDevice(device.put("status", enable ? "ON" : "OFF").put("primaryLogin", enable ? username : ""));
            case "unlinkdevice":
                if (device == null) {
                    throw new Refusal(404);
                }
                devices.remove(indexOf(devices, device));
                return new JSONObject();
            case "removealldevices":
                account.put("devices", new JSONArray());
                return new JSONObject();
            case "savesecondarylogin":
                // The password, or none right after the session verified it.
                boolean verified = p.get("password").isEmpty() && System.currentTimeMillis() - account.optLong("verifiedAt") < 5 * 60 * 1000;
                if (!username.equals(p.get("username")) || !(passwordRight || verified)) {
                    throw new Refusal(403);
                }
                device = device != null ? device : newDevice(devices, p);
                String secret = UUID.randomUUID().toString();
                device.put("secondaryLogin", username).put("secret", secret).put("passwordVersion", account.optInt("passwordVersion"));
                return new JSONObject().put("secret", secret);
            case "verifypassword":
            case "changepassword":
                if (!passwordRight || (action.equals("changepassword") && p.get("newPassword").isEmpty())) {
                    throw new Refusal(403);
                }
                account.put("verifiedAt", System.currentTimeMillis());
                if (action.equals("changepassword")) {
                    account.put("password", p.get("newPassword")).put("passwordVersion", account.optInt("passwordVersion") + 1).put("expired", false);
                }
                return new JSONObject();
            case "preferences":
                return new JSONObject().put("preferences", new JSONObject().put("email", account.optBoolean("emailNotifications", true)).put("text", account.optBoolean("textNotifications")))
                        .put("contact", new JSONObject().put("email", account.getString("email")).put("mobile", account.getString("mobile")));
            case "savepreferences":
                // A changed email address or mobile number waits for its code.
                account.put("emailNotifications", Boolean.parseBoolean(p.get("email"))).put("textNotifications", Boolean.parseBoolean(p.get("text")));
                boolean newEmail = !p.get("emailAddress").equals(account.getString("email"));
                boolean newMobile = !p.get("mobileNumber").equals(account.getString("mobile"));
                account.put("pendingEmail", newEmail ? p.get("emailAddress") : null).put("pendingMobile", newMobile ? p.get("mobileNumber") : null);
                return new JSONObject().put("verify", newEmail && newMobile ? "contact" : newEmail ? "email" : newMobile ? "mobile" : "");
            case "verifycontact":
                if (account.optString("code").isEmpty() || !account.optString("code").equals(p.get("code"))) {
                    throw new Refusal(403);
                }
                account.put("email", account.optString("pendingEmail", account.getString("email")))
                        .put("mobile", account.optString("pendingMobile", account.getString("mobile")))
                        .put("code", null).put("pendingEmail", null).put("pendingMobile", null);
                return new JSONObject();
            case "twofactor":
                return new JSONObject().put("enabled", account.optBoolean("twoFactor"));
            case "savetwofactor":
                account.put("twoFactor", Boolean.parseBoolean(p.get("enabled")));
                return new JSONObject();
            case "personalize":
            case "familyaccess":
            case "manageaccounts":
                return "<h1>" + org.getString("name") + ": " + action + "</h1>";
            default:
                throw new Refusal(404);
        }
    }

    public synchronized String getSentCode(String username) {
        for (int i = 0; i < orgs.length(); i++) {
            JSONObject account = find(orgs.optJSONObject(i).optJSONArray("accounts"), "username", username);
            if (account != null) {
                return account.optString("code");
            }
        }
        return null;
    }

    private static JSONObject newDevice(JSONArray devices, Map<String, String> p) throws Exception {
        JSONObject device = new JSONObject().put("deviceId", p.get("deviceId")).put("appId", p.get("appId")).put("name", p.get("name"));
        devices.put(device);
        return device;
    }

    private static JSONObject publicDevice(JSONObject device) throws Exception {
        return new JSONObject(device, new String[] {"deviceId", "appId", "name", "status", "primaryLogin", "secondaryLogin"});
    }

    private static JSONObject result(String result) throws Exception {
        return new JSONObject().put("result", result);
    }

    private static JSONObject find(JSONArray list, String key, String value) {
        for (int i = 0; list != null && i < list.length(); i++) {
            if (list.optJSONObject(i).optString(key).equals(value)) {
                return list.optJSONObject(i);
            }
        }
        return null;
    }

    private static int indexOf(JSONArray list, Object value) {
        for (int i = 0; list != null && i < list.length(); i++) {
            if (list.opt(i).equals(value)) {
                return i;
            }
        }
        return -1;
    }
}
