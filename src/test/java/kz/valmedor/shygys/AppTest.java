package kz.valmedor.shygys;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.*;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.net.*;
import java.nio.file.Paths;

import stubs.CompanyServer;

// One test a job, each against its own stand-in server (stubs/).
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    static final String ADDR = "ул. Абая 10, кв. 5";

    Context app = RuntimeEnvironment.getApplication();
    SharedPreferences pref = app.getSharedPreferences("shygys_conf", Context.MODE_PRIVATE);
    HttpServer server;
    MainActivity main;
    Intent started;

    @Before
    public void startServer() throws Exception {
        server = CompanyServer.start(0, Paths.get("stubs/records.txt"));
        System.setProperty("server.url", "http://localhost:" + server.getAddress().getPort() + "/");
        CookieHandler.setDefault(new CookieManager()); // as Splash does
        new Inet().Register("1001", "pwd");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    long storeUser(String name, String addr) {
        return new DB(app).InsertUser(name, "pwd", "", addr);
    }

    <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    <T extends Activity> T openFrom(Activity from, int btn, Class<T> screen) {
        from.findViewById(btn).performClick();
        return open(screen, shadowOf(from).getNextStartedActivity());
    }

    // Types the account number (and password) as the user does and presses the button.
    static <T extends Activity> T enter(T screen, int btn, String... text) {
        EditText ls = screen.findViewById(R.id.LsEdt);
        ls.setText(text[0]);
        if (text.length > 1) {
            ((EditText) screen.findViewById(R.id.PwdEdt)).setText(text[1]);
        }
        shadowOf(screen).setCurrentFocus(ls); // Robolectric keeps the focus apart from the views
        screen.findViewById(btn).performClick();
        return screen;
    }

    // Waits for the background work to end in a toast or another screen; returns that screen's name.
    String next(Activity activity) throws InterruptedException {
        ShadowToast.reset();
        for (int i = 0; i < 200 && !activity.isFinishing() && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        started = shadowOf(activity).getNextStartedActivity();
        return started == null ? null : started.getComponent().getShortClassName();
    }

    void assertToast(int id) {
        assertEquals(app.getString(id), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void splashSignsInWithSavedAccount() throws Exception {
        long uid = storeUser("1001", "");
        pref.edit().putLong("lastUserID", uid).apply();

        assertEquals(".MainActivity", next(open(Splash.class, null)));
        Cursor c = new DB(app).sqlDb.rawQuery("Select addr || ' ' || cookie from users where id=" + uid, null);
        assertTrue(c.moveToFirst() && c.getString(0).startsWith(ADDR + " SID="));
    }

    @Test
    public void splashMovesOldKeysAndOpensLoginWhenRefused() throws Exception {
        pref.edit().putString("uLogin", "1001").putString("uPwd", "wrong").apply();
        Splash splash = open(Splash.class, null);

        assertFalse(pref.contains("uLogin"));
        assertTrue(new DB(app).UserExists(pref.getLong("lastUserID", 0)));
        assertEquals(".LoginActivity", next(splash));
    }

    @Test
    public void signInStoresAccountAndOpensMain() throws Exception {
        assertEquals(".MainActivity", next(enter(open(LoginActivity.class, null), R.id.AuthBtn, "1001", "pwd")));
        assertEquals(new DB(app).GetFirstUser(), pref.getLong("lastUserID", 0));
        new DB(app).sqlDb.execSQL("update users set passwd='old', addr=''"); // as before a password change
        next(enter(open(LoginActivity.class, null), R.id.AuthBtn, "1001", "pwd"));
        Cursor c = new DB(app).sqlDb.rawQuery("Select passwd || addr from users", null);
        assertTrue(c.moveToFirst() && c.getString(0).equals("pwd" + ADDR));
    }

    @Test
    public void signInShowsWhatIsWrong() throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        enter(login, R.id.AuthBtn, "", "pwd");
        assertToast(R.string.msg_enter_login);
        enter(login, R.id.AuthBtn, "1001", "");
        assertToast(R.string.msg_enter_pwd);
        assertNull(next(enter(login, R.id.AuthBtn, "1001", "wrong")));
        assertToast(R.string.msg_error_login);
        server.stop(0);
        assertNull(next(enter(login, R.id.AuthBtn, "1001", "pwd")));
        assertToast(R.string.sys_no_inet);
    }

    @Test
    public void registeredNumberSignsInAndCannotRegisterAgain() throws Exception {
        LoginActivity login = open(LoginActivity.class, new Intent().putExtra("needLogout", true));
        assertEquals(".LoginActivity", next(enter(openFrom(login, R.id.RegBtn, Register.class), R.id.RegBtn, "1002", "new")));
        assertToast(R.string.msg_reg_ok);
        assertTrue(started.getBooleanExtra("needLogout", false));
        assertEquals(0, new Inet().Auth("1002", "new"));

        Register reg = enter(open(Register.class, null), R.id.RegBtn, "1002", "other");
        assertNull(next(reg));
        assertToast(R.string.msg_reg_error);
        reg.onBackPressed();
        assertEquals(".LoginActivity", next(reg));
    }

    @Test
    public void remindSendsPasswordOfRegisteredNumberOnly() throws Exception {
        RemindActivity remind = openFrom(open(LoginActivity.class, null), R.id.RemindBtn, RemindActivity.class);
        assertNull(next(enter(remind, R.id.RemindBtn, "1002")));
        assertToast(R.string.msg_remind_error);
        assertEquals(".LoginActivity", next(enter(remind, R.id.RemindBtn, "1001")));
        assertToast(R.string.msg_remind_ok);
    }

    static void tapAndAnswer(Activity accounts, int position, int button) {
        ((ListView) accounts.findViewById(R.id.lvMain)).performItemClick(null, position, position);
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void accountsListsAccountsKeepsRefusedOneAndUpReturnsFirstUser() {
        storeUser("1001", ADDR);
        storeUser("1002", "");
        Accounts accounts = open(Accounts.class, null);
        ListView lv = (ListView) accounts.findViewById(R.id.lvMain);
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("1001" + ADDR, ((TextView) row.findViewById(android.R.id.text1)).getText() + ""
                + ((TextView) row.findViewById(android.R.id.text2)).getText());

        tapAndAnswer(accounts, 0, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, lv.getCount());
        tapAndAnswer(accounts, 1, AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, lv.getCount());
        shadowOf(accounts).clickMenuItem(android.R.id.home);
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(accounts).getResultCode());
    }

    // The main screen with two accounts, the second one current; returns what it shows.
    String showMain() {
        storeUser("1001", ADDR);
        pref.edit().putLong("lastUserID", storeUser("1003", "ул. Сатпаева 3")).apply();
        main = open(MainActivity.class, null);
        return shown();
    }

    String shown() {
        return ((TextView) main.findViewById(R.id.LsTxt)).getText() + " " + ((TextView) main.findViewById(R.id.AddrTxt)).getText();
    }

    Activity openFromMenu(int menuItem, Class<? extends Activity> screen) {
        shadowOf(main).clickMenuItem(menuItem);
        return open(screen, shadowOf(main).getNextStartedActivity());
    }

    void backToMain(Activity from) {
        shadowOf(main).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    public void mainShowsFirstAccountWhenCurrentIsDeletedAndLoginWhenAllAre() throws Exception {
        assertEquals("1003 ул. Сатпаева 3", showMain());
        Activity accounts = openFromMenu(R.id.action_accounts, Accounts.class);
        tapAndAnswer(accounts, 1, AlertDialog.BUTTON_POSITIVE);
        accounts.onBackPressed();
        backToMain(accounts);
        assertEquals("1001 " + ADDR, shown());
        assertEquals(new DB(app).GetFirstUser(), pref.getLong("lastUserID", 0));

        accounts = openFromMenu(R.id.action_accounts, Accounts.class);
        tapAndAnswer(accounts, 0, AlertDialog.BUTTON_POSITIVE);
        backToMain(accounts);
        assertEquals(".LoginActivity", next(main));
    }

    @Test
    public void cancelledAddAccountKeepsMainScreen() {
        String before = showMain();
        Activity login = openFromMenu(R.id.action_add_account, LoginActivity.class);
        View cancel = login.findViewById(R.id.CancelBtn);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        backToMain(login);

        assertFalse(main.isFinishing());
        assertEquals(before, shown());
    }
}
