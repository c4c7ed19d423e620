/*
 * Login screen whose fields are prefilled from saved preferences. The Enter button checks that
 * both fields are non-empty, shows a progress dialog and starts Send. Send authenticates through
 * Inet on a worker thread and collects the session cookie and address. On success, onPostExecute
 * updates or inserts the users row for that login, saves its id as lastUserID and moves on to
 * MainActivity. Other result codes only show a toast. A needLogout extra makes the Cancel button
 * visible and makes Send log out first; this extra is also forwarded to Register.
 */
package kz.valmedor.shygys;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class LoginActivity extends ActionBarActivity {

    /**
     * Preferences file shygys_conf supplies the saved login and password at start and receives
     * lastUserID after a successful login.
     */
    SharedPreferences pref;

    EditText loginEdt;
    EditText pwdEdt;
    Button LoginBtn;
    Button RegBtn;
    Button CancelBtn;
    Button RemindButton;

    ProgressDialog pd;
    /**
     * A new instance is created on each Enter press, because an AsyncTask can be executed only
     * once.
     */
    Send send;

    String uLogin;
    String uPwd;

    /**
     * Set from the needLogout extra. When true, the Cancel button is shown, the background task
     * logs out before authenticating, and the flag is passed on to Register.
     */
    Boolean NeedLogout = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        pref = getSharedPreferences("shygys_conf", MODE_PRIVATE);
        uLogin = pref.getString("uLogin", "");
        uPwd = pref.getString("uPwd", "");

        loginEdt = (EditText) findViewById(R.id.LsEdt);
        pwdEdt = (EditText) findViewById(R.id.PwdEdt);
        LoginBtn = (Button) findViewById(R.id.AuthBtn);
        RegBtn = (Button) findViewById(R.id.RegBtn);
        CancelBtn = (Button) findViewById(R.id.CancelBtn);
        RemindButton = (Button) findViewById(R.id.RemindBtn);

        loginEdt.setText(uLogin);
        pwdEdt.setText(uPwd);

        NeedLogout = getIntent().getBooleanExtra("needLogout",false);

        if (NeedLogout) {
            CancelBtn.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onButtonEnterClick(View view) {
        InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the soft keyboard before any toast or progress dialog appears.
        im.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);

        // The login is checked before the password, so when both are empty only the login message
        // shows.
        if (loginEdt.getText().toString().equals("")) {
            Toast.makeText(this, R.string.msg_enter_login, Toast.LENGTH_SHORT).show();
        } else if (pwdEdt.getText().toString().equals("")) {
            Toast.makeText(this, R.string.msg_enter_pwd, Toast.LENGTH_SHORT).show();
        } else {
            // Shows an indeterminate progress dialog that cannot be cancelled; every branch of
            // onPostExecute dismisses it.
            pd = ProgressDialog.show(this, "", "Авторизация", true);
            send = new Send();
            send.execute(loginEdt.getText().toString(), pwdEdt.getText().toString());
        }
    }

    public void onButtonRegClick(View view) {
        Intent intent = new Intent(this, Register.class);
        intent.putExtra("needLogout", NeedLogout);
        startActivity(intent);
        // Finishing here means Back from the registration screen does not return to this login
        // screen.
        finish();
    }
    public void onButtonCancelClick(View view) {
        Intent in = new Intent();
        in.putExtra("uid", 0);
        setResult(RESULT_CANCELED, in);
        finish();

    }

    public void onButtonRemindClick(View view) {
        Intent intent = new Intent(this, RemindActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Runs the login on a worker thread. The params are login, then password. COOKIE and addr are
     * filled there and read on the UI thread in onPostExecute once the task finishes.
     */
    private class Send extends AsyncTask<String, Void, Integer> {
        String COOKIE = "";
        String addr = "";

        @Override
        protected Integer doInBackground(String... params) {
            Inet inet = new Inet();
            String login = params[0];
            String pwd = params[1];
            COOKIE = "";

            // When needLogout was passed, the current session is ended through Inet before the new
            // credentials are sent.
            if (NeedLogout) {
                inet.Logout();
            }

            int res = inet.Auth(login, pwd);
            // The address and cookie are read whatever Auth returned, but only the success branch
            // stores them.
            addr = inet.GetApiValue("addr");
            COOKIE = inet.COOKIE;
            return res;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // 0 is success: the account row is created or updated, and the user continues to
            // MainActivity.
            if (result == 0) {
                DB db = new DB(LoginActivity.this);
                // Looks up the account by the login field's current text, so a repeat login with a
                // known name updates that row instead of adding a second one.
                Cursor c = db.sqlDb.rawQuery("Select * from users where name=?",
                        new String[]{loginEdt.getText().toString()});
                long uid = 0;
                if (c.moveToFirst()) {
                    uid = c.getLong(c.getColumnIndex("id"));
                    uLogin = c.getString(c.getColumnIndex("name"));
                    uPwd = c.getString(c.getColumnIndex("passwd"));
                    // Refreshes the password, cookie and addr of the existing row with the values
                    // from this login.
                    db.sqlDb.execSQL("update users set passwd=?, cookie=?, addr=? where id=?",
                            new Object[]{pwdEdt.getText().toString(), COOKIE, addr, uid});

                } else {
                    // A new login gets a fresh row, and its id, or -1 if the insert fails, becomes
                    // uid.
                    uid = db.InsertUser(loginEdt.getText().toString(), pwdEdt.getText().toString(), COOKIE, addr);
                }

                c.close();

                SharedPreferences.Editor ed = pref.edit();
                // lastUserID records the id of the users row written just above.
                ed.putLong("lastUserID", uid);
                ed.apply();
                db.closeDB();
                pd.dismiss();
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                startActivity(intent);
                // Finishing removes the login screen from the back stack, so Back from
                // MainActivity does not return here.
                finish();

            } else if (result == -1) {
                pd.dismiss();
                Toast.makeText(LoginActivity.this, R.string.sys_no_inet, Toast.LENGTH_SHORT).show();

            } else {
                pd.dismiss();
                Toast.makeText(LoginActivity.this, R.string.msg_error_login, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
