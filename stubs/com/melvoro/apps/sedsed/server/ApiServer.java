// Replacement for the app's api.php server (not reachable here): a small HTTP server on 127.0.0.1
// that starts from stubs/server-data.json, keeps donors, blood requests, banks, cities, the app
// info and user phones while it runs, serves stubs/images/, and answers every action the app posts
// in the {"BloodBank":[...]} shape the app parses. Point AppConfig.serverUrl at url().
package com.melvoro.apps.sedsed.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiServer implements HttpHandler {
    private final File folder;
    private final HttpServer server;
    private final JSONObject appInfo;
    /** What it keeps, by list: cities, bloodbanks, donors, bloodrequests and phones. */
    public final Map<String, List<JSONObject>> lists = new HashMap<>();
    /** Every path asked for, with its query. */
    public final List<String> asked = Collections.synchronizedList(new ArrayList<String>());
    private int nextId = 1;

    /** The base URL for AppConfig.serverUrl, to which the app adds "/api.php". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Starts on a free loopback port with the data in folder (stubs/). */
    public ApiServer(File folder) throws IOException, JSONException {
        this.folder = folder;
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(folder, "server-data.json").toPath()), StandardCharsets.UTF_8));
        appInfo = data.getJSONObject("about");
        for (String name : new String[]{"cities", "bloodbanks", "donors", "bloodrequests", "phones"}) {
            List<JSONObject> list = new ArrayList<>();
            JSONArray array = data.optJSONArray(name);
            for (int i = 0; array != null && i < array.length(); i++) {
                list.add(array.getJSONObject(i));
            }
            lists.put(name, list);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String action = exchange.getRequestURI().getQuery();
        asked.add(action == null ? path : path + "?" + action);
        byte[] body;
        int status = 200;
        if (path.contains("/images/")) {
            File image = new File(new File(folder, "images"), new File(path).getName());
            body = image.isFile() ? Files.readAllBytes(image.toPath()) : new byte[0];
            status = image.isFile() ? 200 : 404;
        } else {
            try {
                String answer = answer(action == null ? "" : action, form(exchange.getRequestBody()));
                body = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
                status = answer == null ? 404 : 200;
            } catch (JSONException e) {
                body = e.toString().getBytes(StandardCharsets.UTF_8);
                status = 500;
            }
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : new String(readAll(in), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * The answer to one api.php action with its form fields, or null for an unknown action.
     */
    public synchronized String answer(String action, Map<String, String> params) throws JSONException {
        String devId = params.get("devId");
        switch (action) {
            case "":
                return wrap(Collections.singletonList(appInfo));
            case "cities":
            case "bloodbanks":
            case "donors":
            case "bloodrequests":
                return wrap(lists.get(action));
            case "donors_by_devId":
            case "bloodrequests_by_devId":
                List<JSONObject> own = new ArrayList<>();
                for (JSONObject entry : lists.get(action.replace("_by_devId", ""))) {
                    if (entry.optString("devId").equals(devId)) {
                        own.add(entry);
                    }
                }
                return wrap(own);
            case "add_donor":
            case "add_blood_request":
                JSONObject entry = new JSONObject(params);
                entry.put("id", String.valueOf(nextId++));
                lists.get(listOf(action)).add(entry);
                return success(true);
            case "edit_donor":
            case "edit_blood_request":
                JSONObject old = own(listOf(action), params.get("id"), devId);
                if (old != null) {
                    for (Map.Entry<String, String> field : params.entrySet()) {
                        old.put(field.getKey(), field.getValue());
                    }
                }
                return success(old != null);
            case "delete_donor":
            case "delete_blood_request":
                JSONObject gone = own(listOf(action), params.get("id"), devId);
                return success(gone != null && lists.get(listOf(action)).remove(gone));
            case "addUserPhone":
                lists.get("phones").add(new JSONObject(params));
                return success(true);
            default:
                return null;
        }
    }

    private static String listOf(String action) {
        return action.endsWith("_donor") ? "donors" : "bloodrequests";
    }

    /** The entry with this id, if this devId made it. */
    private JSONObject own(String list, String id, String devId) {
        for (JSONObject entry : lists.get(list)) {
            if (entry.optString("id").equals(id)) {
                return entry.optString("devId").equals(devId) ? entry : null;
            }
        }
        return null;
    }

    private static String success(boolean success) throws JSONException {
        return wrap(Collections.singletonList(new JSONObject().put("success", success)));
    }

    private static String wrap(List<JSONObject> entries) throws JSONException {
        return new JSONObject().put("BloodBank", new JSONArray(entries)).toString();
    }
}
