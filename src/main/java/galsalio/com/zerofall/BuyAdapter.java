package galsalio.com.zerofall;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the Buy Premium dialog, each showing its label followed by its price, e.g. "Buy $1.99".
 */
public class BuyAdapter extends ArrayAdapter<BuyItem> {

    public BuyAdapter(Context context, List<BuyItem> items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        BuyItem item = getItem(position);
        row.setText(item.label + item.price);
        return row;
    }
}
