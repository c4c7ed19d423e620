// Stand-in for the utility company's server, which can't be had here: registered passwords and
// sessions live in memory, addresses come from a records file of `login;address` lines, and a
// password reminder is "sent" by printing one line.
package stubs;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CompanyServer {

    // The server handles one request at a time.
    final Map<String, String> addresses = new HashMap<>();
    final Map<String, String> passwords = new HashMap<>();
    final Map<String, String> sessions = new HashMap<>(); // cookie -> login

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Paths.get(args[1]));
    }

    public static HttpServer start(int port, Path records) throws IOException {
        CompanyServer company = new CompanyServer();
        for (String line : Files.readAllLines(records)) {
            String[] field = line.split(";", 2);
            company.addresses.put(field[0], field[1]);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", company::handle);
        server.start();
        return server;
    }

    void handle(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            form.put(pair.split("=")[0], URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), UTF_8));
        }
        String login = form.get("login");
        String pwd = form.get("pwd");
        String cookie = String.valueOf(ex.getRequestHeaders().getFirst("Cookie"));
        String path = ex.getRequestURI().getPath();
        String body = "";
        int code = 200;
        if (path.equals("/auth") && pwd != null && pwd.equals(passwords.get(login))) {
            String sid = "SID=" + UUID.randomUUID();
            sessions.put(sid, login);
            ex.getResponseHeaders().add("Set-Cookie", sid);
        } else if (path.equals("/api") && sessions.containsKey(cookie)) {
            body = "{\"addr\": \"" + addresses.get(sessions.get(cookie)).replace("\"", "\\\"") + "\"}";
        } else if (path.equals("/logout")) {
            sessions.remove(cookie);
        } else if (path.equals("/register") && addresses.containsKey(login) && pwd != null) {
            code = passwords.putIfAbsent(login, pwd) == null ? 200 : 403;
        } else if (path.equals("/remind") && passwords.containsKey(login)) {
            System.out.println("Reminder to account " + login + ": password " + passwords.get(login));
        } else {
            code = path.equals("/remind") ? 404 : 403;
        }
        byte[] bytes = body.getBytes(UTF_8);
        ex.sendResponseHeaders(code, bytes.length > 0 ? bytes.length : -1);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
