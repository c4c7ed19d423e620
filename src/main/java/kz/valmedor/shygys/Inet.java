package kz.valmedor.shygys;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

// The app's client of the company's server; cookies travel through the default CookieHandler.
// Codes: 0 accepted, -1 server not reached, any other the server refused.
public class Inet {

    public String COOKIE = "";

    String server = System.getProperty("server.url", "http://localhost:8080/");
    HttpURLConnection con;

    public int Auth(String login, String pwd) {
        return send("auth", "login=" + Uri.encode(login) + "&pwd=" + Uri.encode(pwd));
    }

    public int Register(String login, String pwd) {
        return send("register", "login=" + Uri.encode(login) + "&pwd=" + Uri.encode(pwd));
    }

    public int Remind(String login) {
        return send("remind", "login=" + Uri.encode(login));
    }

    public void Logout() {
        send("logout", null);
    }

    public String GetApiValue(String name) {
        try {
            if (send("api", null) == 0) {
                return new JSONObject(new Scanner(con.getInputStream(), "UTF-8").useDelimiter("\\A").next()).optString(name);
            }
        } catch (IOException | JSONException e) {
            // no value
        }
        return "";
    }

    private int send(String path, String form) {
        try {
            con = (HttpURLConnection) new URL(server + path).openConnection();
            if (form != null) {
                con.setDoOutput(true);
                OutputStream out = con.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return con.getResponseCode();
            }
            String cookie = con.getHeaderField("Set-Cookie");
            if (cookie != null) {
                COOKIE = cookie.split(";")[0];
            }
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }
}
