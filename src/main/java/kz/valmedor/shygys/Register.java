package kz.valmedor.shygys;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class Register extends AppCompatActivity {

    EditText loginEdt;
    EditText pwdEdt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        loginEdt = (EditText) findViewById(R.id.LsEdt);
        pwdEdt = (EditText) findViewById(R.id.PwdEdt);
    }

    public void onButtonRegClick(View view) {
        if (loginEdt.getText().toString().equals("")) {
            Toast.makeText(this, R.string.msg_enter_login, Toast.LENGTH_SHORT).show();
        } else if (pwdEdt.getText().toString().equals("")) {
            Toast.makeText(this, R.string.msg_enter_pwd, Toast.LENGTH_SHORT).show();
        } else {
            new Send().execute(loginEdt.getText().toString(), pwdEdt.getText().toString());
        }
    }

    @Override
    public void onBackPressed() {
        backToLogin();
    }

    void backToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("needLogout", getIntent().getBooleanExtra("needLogout", false));
        startActivity(intent);
        finish();
    }

    private class Send extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            return new Inet().Register(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            int msg = result == 0 ? R.string.msg_reg_ok : result == -1 ? R.string.sys_no_inet : R.string.msg_reg_error;
            Toast.makeText(Register.this, msg, Toast.LENGTH_SHORT).show();
            if (result == 0) {
                backToLogin();
            }
        }
    }
}
