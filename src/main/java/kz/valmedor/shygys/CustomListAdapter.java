package kz.valmedor.shygys;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomListAdapter extends ArrayAdapter<AccountItem> {

    public CustomListAdapter(Context context, ArrayList<AccountItem> items) {
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        AccountItem item = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(item.getAccount());
        ((TextView) view.findViewById(android.R.id.text2)).setText(item.getAddress());
        return view;
    }
}
