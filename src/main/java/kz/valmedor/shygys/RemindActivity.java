package kz.valmedor.shygys;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class RemindActivity extends AppCompatActivity {

    EditText loginEdt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind);

        loginEdt = (EditText) findViewById(R.id.LsEdt);
    }

    public void onButtonRemindClick(View view) {
        if (loginEdt.getText().toString().equals("")) {
            Toast.makeText(this, R.string.msg_enter_login, Toast.LENGTH_SHORT).show();
        } else {
            new Send().execute(loginEdt.getText().toString());
        }
    }

    @Override
    public void onBackPressed() {
        backToLogin();
    }

    void backToLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    private class Send extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            return new Inet().Remind(params[0]);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            int msg = result == 0 ? R.string.msg_remind_ok : result == -1 ? R.string.sys_no_inet : R.string.msg_remind_error;
            Toast.makeText(RemindActivity.this, msg, Toast.LENGTH_SHORT).show();
            if (result == 0) {
                backToLogin();
            }
        }
    }
}
