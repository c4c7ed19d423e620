/*
 * Wraps a SQLite database named myDB that holds one users table of logins, passwords, cookies and
 * addresses. The constructor opens a writable connection at once and exposes it as sqlDb, so
 * callers can also run their own queries on it. Each instance must be closed with closeDB when the
 * caller is done. Table and column names come from constants of the private helper, which creates
 * the table the first time the database is opened.
 */
package kz.valmedor.shygys;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DB {

    private DBHelper dbHelper;
    /**
     * Public so activities can query the users table directly, as Accounts and LoginActivity do.
     */
    public SQLiteDatabase sqlDb;

    public DB(Context context) {
        dbHelper = new DBHelper(context);
        sqlDb = dbHelper.getWritableDatabase();
    }

    public void closeDB() {
        // Closing the helper also closes sqlDb, so this object cannot be used afterwards.
        dbHelper.close();
    }

    /**
     * Sets addr and cookie on the row whose id equals uid; addr and cookie are bound as
     * parameters, while uid is concatenated into the SQL text.
     */
    public void updateCookieAndAddr(long uid, String addr, String cookie) {
        sqlDb.execSQL("UPDATE " + DBHelper.TABLE + " SET "+ DBHelper.ADDR + "=?, "
                + DBHelper.COOKIE +  "=? where " + DBHelper.IDEN + " = " + String.valueOf(uid),
                new Object[]{addr, cookie});
    }

    public long InsertUser(String Name, String Passwd, String Cookie, String Addr) {
        ContentValues cv = new ContentValues();
        cv.put(DBHelper.NAME, Name);
        cv.put(DBHelper.PASSWD, Passwd);
        cv.put(DBHelper.COOKIE, Cookie);
        cv.put(DBHelper.ADDR, Addr);
        // Returns the new row id from SQLiteDatabase.insert, or -1 if the insert fails.
        return sqlDb.insert(DBHelper.TABLE, null, cv);
    }

    public void DeleteUser(String name) {
        sqlDb.execSQL("delete from " + DBHelper.TABLE + " where " + DBHelper.NAME + "=?", new Object[]{name});

    }
    public long GetFirstUser() {
        long res = 0;
        // Sorting by id makes the first row the oldest inserted user; an empty table leaves res at
        // 0.
        Cursor c =  sqlDb.rawQuery("Select * from " + DBHelper.TABLE + " order by " + DBHelper.IDEN, null);
        if (c.moveToFirst()) {
            res = c.getLong(c.getColumnIndex(DBHelper.IDEN));
        }
        c.close();
        return res;
    }

    public boolean UserExists(long uid) {
        Cursor c =  sqlDb.rawQuery("Select * from " + DBHelper.TABLE + " where " + DBHelper.IDEN +"=" + String.valueOf(uid), null);
        // moveToFirst returns true only when at least one row matched uid.
        boolean res = c.moveToFirst();
        c.close();
        return res;
    }

    private class DBHelper extends SQLiteOpenHelper {

        public final static String TABLE = "users";
        public final static String IDEN = "id";
        public final static String NAME = "name";
        public final static String PASSWD = "passwd";
        public final static String COOKIE = "cookie";
        public final static String ADDR = "addr";


        public DBHelper(Context context) {
            // Schema version 1; onUpgrade runs only if this number is raised.
            super(context, "myDB", null, 1);
        }

        /**
         * Runs only when the database file does not exist yet; id is an autoincrement primary key,
         * so the ids it assigns are positive.
         */
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table " + TABLE + " (" +
                    IDEN + " integer primary key autoincrement," +
                    NAME + " text," +
                    PASSWD + " text," +
                    COOKIE + " text," +
                    ADDR + " text" +
                    ");");
        }

        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
}
