/*
 * Shows each account stored in the users table as a list, and deletes one from both the database
 * and the list after the user confirms in a dialog. onCreate loads the name and addr of every row
 * into items, which the adapter displays, and a click stores the row index in pos for the dialog's
 * Yes handler. Leaving by the back key or the up arrow returns RESULT_FIRST_USER, while deleting
 * the last account returns RESULT_CANCELED and closes the screen.
 */
package kz.valmedor.shygys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

public class Accounts extends AppCompatActivity {
    /**
     * Backing list shared with the adapter; removing from it and then notifying the adapter keeps
     * the screen in step with the table.
     */
    ArrayList<AccountItem> items = new ArrayList<AccountItem>();

    /**
     * Index of the last clicked row, read later by the Yes handler to pick which list entry to
     * remove.
     */
    int pos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accounts);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        DB db = new DB(this);
        // Queries every column of every row with no filter or ordering, so accounts appear in the
        // order the query returns them.
        Cursor c = db.sqlDb.query("users",null,null,null,null,null,null);
        c.moveToFirst();

        // The loop reads the row the cursor stands on before advancing, so the first row is read
        // right after moveToFirst.
        do {
            AccountItem item = new AccountItem();
            item.setAccount(c.getString(c.getColumnIndex("name")));
            item.setAddress(c.getString(c.getColumnIndex("addr")));
            items.add(item);
        } while (c.moveToNext());
        c.close();
        db.closeDB();

        final ListView lv = (ListView) findViewById(R.id.lvMain);
        final CustomListAdapter cla = new CustomListAdapter(this, items);
        lv.setAdapter(cla);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                final AccountItem item = (AccountItem) lv.getItemAtPosition(position);
                pos = position;
                AlertDialog.Builder alert = new AlertDialog.Builder(Accounts.this);
                alert.setTitle("Удалить эту учетную запись?");

                alert.setPositiveButton("Да", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        DB db = new DB(Accounts.this);
                        // The database row is chosen by the account name of the clicked item.
                        db.DeleteUser(item.getAccount());
                        db.closeDB();
                        items.remove(pos);
                        cla.notifyDataSetChanged();
                        // With no accounts left, the screen closes with RESULT_CANCELED so the
                        // caller can tell the list was emptied.
                        if (items.size() == 0) {
                            Intent in = new Intent();
                            setResult(RESULT_CANCELED, in);
                            finish();
                        }

                    }
                });

                alert.setNegativeButton("Нет", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                    }
                });

                alert.show();
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_accounts, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                Intent in = new Intent();
                // Same result as a back press, so both ways out look alike to the caller.
                setResult(RESULT_FIRST_USER,in);
                finish();
                break;
        }
        // Returns true for any selected item, reporting it as handled.
        return true;
    }

    @Override
    public void onBackPressed() {
        Intent in = new Intent();
        setResult(RESULT_FIRST_USER, in);
        finish();
    }
}
