/*
 * Shows a splash screen that finds the last user's stored login, password, cookie and address.
 * After about three seconds it tries to authenticate on a background thread, then opens the main
 * screen on success or the login screen otherwise. With no stored user id, it moves credentials
 * from the "shygys_conf" preferences into the users table and records the new row id. Otherwise it
 * reads that row back. onCreate fills uLogin, uPwd and uid before starting the thread, which then
 * reads them.
 */
package kz.valmedor.shygys;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;

import java.net.CookieHandler;
import java.net.CookieManager;

public class Splash extends Activity {

    long uid;
    String uLogin = "";
    String uPwd = "";
    String cookie = "";
    String addr = "";
    SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        pref = getSharedPreferences("shygys_conf", MODE_PRIVATE);
        // A value of 0 means no user row has been recorded yet.
        uid = pref.getLong("lastUserID", 0);
        DB db = new DB(this);
        if (uid == 0) {
            // Move credentials kept in preferences into the users table
            uLogin = pref.getString("uLogin", "");
            uPwd = pref.getString("uPwd", "");
            cookie = pref.getString("cookie", "");
            addr = pref.getString("addr", "");

            if(!uLogin.equals("") && !uPwd.equals(""))
            {
                uid = db.InsertUser(uLogin, uPwd, cookie, addr);
                // Preference keys are cleared only when the insert returns a positive id, so a
                // failed insert leaves them in place for the next launch.
                if(uid > 0) {
                    SharedPreferences.Editor ed = pref.edit();
                    ed.putLong("lastUserID", uid);
                    ed.remove("uLogin");
                    ed.remove("uPwd");
                    ed.remove("cookie");
                    ed.remove("addr");
                    ed.apply();
                }
            }
        }
        else
        {
            // If no row matches, the fields keep their empty defaults and the thread sends the
            // user to LoginActivity.
            Cursor c = db.sqlDb.rawQuery("Select * from users where id=" + String.valueOf(uid), null);
            if (c.moveToFirst())
            {
                uLogin = c.getString(c.getColumnIndex("name"));
                uPwd = c.getString(c.getColumnIndex("passwd"));
                cookie = c.getString(c.getColumnIndex("cookie"));
                addr = c.getString(c.getColumnIndex("addr"));
            }
            c.close();
        }

        CookieManager cookieManager = new CookieManager();
        // Sets the process-wide default cookie handler for java.net connections.
        CookieHandler.setDefault(cookieManager);

        // Show the splash for about 3 seconds, then log in or ask for credentials
        Thread splash_time = new Thread() {
            public void run() {
                try {
                    int SplashTimer = 0;
                    // 30 sleeps of 100 ms each, about 3000 ms in total.
                    while (SplashTimer < 3000) {
                        sleep(100);
                        SplashTimer = SplashTimer + 100;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // Runs in finally, so the user is still navigated onward if the sleep is
                    // interrupted.
                    if (!uLogin.equals("") && !uPwd.equals("")) {
                        Inet inet = new Inet();
                        int rc = inet.Auth(uLogin, uPwd);
                        // Only a return code of 0 counts as success; any other value leads to the
                        // login screen.
                        if (rc == 0) {
                            String SID = inet.COOKIE;
                            String address = inet.GetApiValue("addr");
                            // Opens its own DB because the one from onCreate is closed right after
                            // the thread starts.
                            DB db = new DB(Splash.this);
                            db.updateCookieAndAddr(uid, address, SID);
                            db.closeDB();
                            Intent intent = new Intent(Splash.this, MainActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(Splash.this, LoginActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(Splash.this, LoginActivity.class);
                        startActivity(intent);
                    }
                    // Removes the splash from the back stack so Back does not return to it.
                    finish();
                }
            }
        };
        splash_time.start();
        db.closeDB();
    }
}
