// Stands in for the school's server (the PHP pages under Utilities.mpathshalapath and the reset page on the school's web site), answering from stubs/server/school.json.
package schoolserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Answers each page from the data file: the rows of the page whose fields equal the request's
 * parameters of the same name (parameters no row carries are ignored), as {"android":[rows]}.
 * Logins, password change and reset, mail and message to school are handled by name; their
 * writes live in memory until the server stops.
 */
public class SchoolServer {
    private final HttpServer server;
    private final JsonArray users;
    private final JsonObject pages;
    private final List<Map<String, String>> mails = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private final Random random = new Random();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private SchoolServer(HttpServer server, JsonObject data) {
        this.server = server;
        this.users = data.getAsJsonArray("users");
        this.pages = data.getAsJsonObject("pages");
    }

    /** Starts on 127.0.0.1 at the given port (0 = a free port), reading the data file afresh. */
    public static SchoolServer start(int port) throws IOException {
        String file = System.getProperty("schoolserver.data", "stubs/server/school.json");
        JsonObject data;
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        SchoolServer school = new SchoolServer(http, data);
        http.createContext("/", school::handle);
        http.start();
        return school;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The mails sent to /mail.php (title, msg, senderid). */
    public synchronized List<Map<String, String>> mails() {
        return new ArrayList<>(mails);
    }

    /** The addresses asked for, query included, in order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    public static void main(String[] args) throws IOException {
        SchoolServer school = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("School server on http://127.0.0.1:" + school.port());
    }

    private void handle(HttpExchange exchange) throws IOException {
        // A request through a proxy carries an absolute URI; its path is still the page.
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = params(exchange.getRequestURI().getRawQuery());
        // A form sent by POST (login and password change carry the password so) adds its fields.
        if ("POST".equals(exchange.getRequestMethod())) {
            try (Reader body = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
                StringBuilder form = new StringBuilder();
                for (int c; (c = body.read()) != -1; ) {
                    form.append((char) c);
                }
                query.putAll(params(form.toString()));
            }
        }
        String reply;
        String type = "text/plain; charset=utf-8";
        synchronized (this) {
            requests.add(exchange.getRequestURI().toString());
            switch (path) {
                case "/andloginstudents.php":
                    reply = login(query, "S");
                    break;
                case "/andloginmanagement.php":
                    reply = login(query, "M");
                    break;
                case "/andchangepassword.php":
                    reply = changePassword(query);
                    break;
                case "/includes/ajaxpage/resetpwdm.php":
                    reply = resetPassword(query);
                    break;
                case "/mail.php":
                    reply = mail(query);
                    break;
                case "/stud/andmessagetoschool.php":
                    reply = messageToSchool(query);
                    break;
                default:
                    if (!pages.has(path)) {
                        send(exchange, 404, type, "Page not found: " + path);
                        return;
                    }
                    reply = rows(path, query);
                    type = "application/json; charset=utf-8";
            }
        }
        send(exchange, 200, type, reply);
    }

    private String rows(String path, Map<String, String> query) {
        JsonArray found = new JsonArray();
        for (JsonElement element : pages.getAsJsonArray(path)) {
            JsonObject row = element.getAsJsonObject();
            if (matches(row, query)) {
                found.add(row);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("android", found);
        return gson.toJson(reply);
    }

    private static boolean matches(JsonObject row, Map<String, String> query) {
        for (Map.Entry<String, String> param : query.entrySet()) {
            JsonElement value = row.get(param.getKey());
            if (value != null && value.isJsonPrimitive() && !value.getAsString().equals(param.getValue())) {
                return false;
            }
        }
        return true;
    }

    /** mobile, pwd -> "Register-S|anduserid|website" or "Register-M|anduserid|website|menu". */
    private String login(Map<String, String> query, String usertype) {
        JsonObject user = user(query.get("mobile"), usertype);
        if (user == null || !text(user, "pwd").equals(query.get("pwd"))) {
            return "Invalid Login Id or Password";
        }
        String reply = "Register-" + usertype + "|" + text(user, "anduserid") + "|" + text(user, "website");
        if (usertype.equals("M")) {
            reply += "|" + text(user, "menu");
        }
        return reply;
    }

    /** id (the login mobile), usertype ("-S"/"-M"), pwd: the new password replaces the old one. */
    private String changePassword(Map<String, String> query) {
        String usertype = query.getOrDefault("usertype", "").replace("-", "");
        JsonObject user = user(query.get("id"), usertype);
        String pwd = query.getOrDefault("pwd", "");
        if (user == null || pwd.isEmpty()) {
            return "Password could not be changed";
        }
        user.addProperty("pwd", pwd);
        return "Password changed successfully";
    }

    /** mob: "0" for an unknown number, else every account of that number gets a new password. */
    private String resetPassword(Map<String, String> query) {
        String mobile = query.getOrDefault("mob", "");
        String pwd = String.format("%06d", random.nextInt(1000000));
        boolean found = false;
        for (JsonElement element : users) {
            JsonObject user = element.getAsJsonObject();
            if (text(user, "mobile").equals(mobile)) {
                user.addProperty("pwd", pwd);
                found = true;
            }
        }
        return found ? "Your new password is " + pwd : "0";
    }

    /** title, msg, senderid: the mail is kept; "1" = sent. */
    private String mail(Map<String, String> query) {
        if (query.getOrDefault("title", "").isEmpty() || query.getOrDefault("msg", "").isEmpty()) {
            return "0";
        }
        mails.add(new HashMap<>(query));
        return "1";
    }

    /** Adds the message to /stud/andshowmsg.php for that school and student; "S" = failed. */
    private String messageToSchool(Map<String, String> query) {
        String school = query.getOrDefault("companyinitial", "");
        String regno = query.getOrDefault("registerationno", "");
        String title = query.getOrDefault("msgtitle", "");
        String msg = query.getOrDefault("msg", "");
        boolean student = false;
        for (JsonElement element : pages.getAsJsonArray("/andgetusercompanystudent.php")) {
            JsonObject row = element.getAsJsonObject();
            if (text(row, "companyinitial").equals(school) && text(row, "regno").equals(regno)) {
                student = true;
            }
        }
        if (!student || title.isEmpty() || msg.isEmpty()) {
            return "S";
        }
        JsonArray messages = pages.getAsJsonArray("/stud/andshowmsg.php");
        int id = 0;
        for (JsonElement element : messages) {
            id = Math.max(id, Integer.parseInt(text(element.getAsJsonObject(), "id")));
        }
        JsonObject date = new JsonObject();
        date.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        JsonObject row = new JsonObject();
        row.addProperty("companyinitial", school);
        row.addProperty("registerationno", regno);
        row.addProperty("id", String.valueOf(id + 1));
        row.addProperty("messagetitle", title);
        row.addProperty("message", msg);
        row.add("messagedatetime", date);
        row.addProperty("replymessagetitle", "");
        row.addProperty("replymessage", "");
        row.add("replymessagedatetime", date.deepCopy());
        // Newest first, like the rows in the data file.
        JsonArray updated = new JsonArray();
        updated.add(row);
        updated.addAll(messages);
        pages.add("/stud/andshowmsg.php", updated);
        return "1";
    }

    private JsonObject user(String mobile, String usertype) {
        for (JsonElement element : users) {
            JsonObject user = element.getAsJsonObject();
            if (text(user, "mobile").equals(mobile) && text(user, "usertype").equals(usertype)) {
                return user;
            }
        }
        return null;
    }

    private static String text(JsonObject row, String key) {
        JsonElement value = row.get(key);
        return value == null ? "" : value.getAsString();
    }

    private static Map<String, String> params(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
