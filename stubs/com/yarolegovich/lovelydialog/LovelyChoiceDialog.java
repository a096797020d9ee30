/*
 * Stand-in for the lovely-dialog library's choice dialog, which no registry here serves: only the
 * members that the app calls, as a plain working dialog. A coloured top with the icon, the title,
 * the message, then one row per adapter item; choosing a row calls the listener and closes it.
 */
package com.yarolegovich.lovelydialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class LovelyChoiceDialog {

    public interface OnItemSelectedListener<T> {
        void onItemSelected(int position, T item);
    }

    private final Dialog dialog;
    private final ImageView icon;
    private final TextView title, message;
    private final ListView list;

    public LovelyChoiceDialog(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        icon = new ImageView(context);
        icon.setPadding(24, 24, 24, 24);
        title = new TextView(context);
        message = new TextView(context);
        title.setPadding(24, 16, 24, 8);
        title.setTextSize(20);
        message.setPadding(24, 0, 24, 8);
        list = new ListView(context);
        root.addView(icon);
        root.addView(title);
        root.addView(message);
        root.addView(list);
        dialog.setContentView(root);
    }

    public LovelyChoiceDialog setTopColorRes(int colorRes) {
        icon.setBackgroundColor(icon.getResources().getColor(colorRes));
        return this;
    }

    public LovelyChoiceDialog setIcon(int iconRes) {
        icon.setImageResource(iconRes);
        return this;
    }

    public LovelyChoiceDialog setTitle(CharSequence text) {
        title.setText(text);
        return this;
    }

    public LovelyChoiceDialog setMessage(CharSequence text) {
        message.setText(text);
        return this;
    }

    public <T> LovelyChoiceDialog setItems(final ArrayAdapter<T> adapter, final OnItemSelectedListener<T> listener) {
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemSelected(position, adapter.getItem(position));
                dialog.dismiss();
            }
        });
        return this;
    }

    public Dialog show() {
        dialog.show();
        return dialog;
    }
}
