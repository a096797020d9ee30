/*
 * Renders each stored notification record, a string map read by the keys "title", "message",
 * "from", "line1", "line2", "multiplelines", "iconof", "schedule" and "position", into a list row
 * with icon, sender, message, up to two extra lines and a scheduled-time label. getView fills the
 * row from the record and wires its delete and resend buttons. Delete goes through DatabaseClass
 * and then writes 1 under "db_updated" in the "db_update" preferences, a flag RecentNotifications
 * polls to reload its list. Resend hands the record's fields to generate_notif, which builds and
 * posts a system notification whose id is the icon index.
 */
package galsalio.com.zerofall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * The superclass is given the same list object as the data field, so whatever the caller puts in
 * that list is what both getView and the ArrayAdapter count see after notifyDataSetChanged.
 */
public class Notif_list_Adapter extends ArrayAdapter<HashMap<String, String>> {

    private Context context;
    private ArrayList<HashMap<String, String>> data = new ArrayList<>();
    /**
     * One Holder reference for the whole adapter; each getView call points it at the holder of the
     * row being drawn, so it only describes the current row while getView runs.
     */
    private Holder holder = null;
    /**
     * Overwritten by every getView call whose flag includes the first extra line, so it holds the
     * value of the last such row drawn rather than of any particular row.
     */
    @Nullable
    String line1;
    /**
     * Same as line1 but for the second extra line, set only when the flag is "11" or "01".
     */
    @Nullable
    String line2;
    /**
     * Used to mark past schedules and to delete records by their stored "position" key.
     */
    DatabaseClass database;

    public Notif_list_Adapter(Context context, ArrayList<HashMap<String, String>> data, DatabaseClass db) {
        super(context, R.layout.notif_list_item, data);
        this.context = context;
        this.data = data;
        database = db;
    }

    /**
     * Both branches draw the same fields. A new row first inflates the layout and gathers its
     * views into a Holder kept as the row's tag, while a recycled row takes that Holder back from
     * the tag. A recycled row still carries the previous item's text, visibility and listeners, so
     * every one of them is set again on each call.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {

        View row = convertView;

        if (row == null) {

            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(R.layout.notif_list_item, parent, false);
            holder = new Holder();

            holder.imageItem = row.findViewById(R.id.notif_list_icon);
            holder.title = row.findViewById(R.id.notif_item_title);
            holder.msg_from = row.findViewById(R.id.msg_from);
            holder.msg_l1 = row.findViewById(R.id.msg_l1);
            holder.msg_l2 = row.findViewById(R.id.msg_l2);
            holder.msg_l3 = row.findViewById(R.id.msg_l3);
            holder.delete = row.findViewById(R.id.notif_item_delete);
            holder.resend = row.findViewById(R.id.notif_item_resend);
            holder.schedule_text = row.findViewById(R.id.scheduled_text);


            // The record is found by list index; the "position" value inside the record is a
            // separate database key used for deletes and schedule updates.
            HashMap<String, String> item_data = data.get(position);
            //getting schedule time
            final String time = item_data.get("schedule");
            // schedule must be "0" when unset or "H:MM" otherwise; a null value throws on equals,
            // and a value without a colon makes indexOf return -1 so substring throws.
            if(!time.equals("0")) {
                //format "16:11"
                int hr = Integer.valueOf(time.substring(0,time.indexOf(":")));
                int min = Integer.valueOf(time.substring(time.indexOf(":")+1, time.length()));

                // Get Current Time
                final Calendar calNow = Calendar.getInstance();
                Calendar cal_alarm = (Calendar) calNow.clone();
                cal_alarm.set(Calendar.HOUR_OF_DAY, hr);
                cal_alarm.set(Calendar.MINUTE, min);
                cal_alarm.set(Calendar.SECOND, 0);
                cal_alarm.set(Calendar.MILLISECOND, 0);
                // Example: for "16:11" at 17:00, today's 16:11 is already past, so the record's
                // position string goes to update_scheduled; at 15:00 nothing is called.
                if(cal_alarm.getTimeInMillis() < System.currentTimeMillis()){
                    String pos = item_data.get("position");
                    database.update_scheduled(pos);
                }
                // At 17:00 the "16:11" target moves to 16:11 tomorrow; an exact match with now
                // also moves. The label below shows only the stored H:MM text.
                if(cal_alarm.compareTo(calNow) <= 0){
                    //Today Set time passed, count to tomorrow
                    cal_alarm.add(Calendar.DATE, 1);
                }
                holder.schedule_text.setText("SCHEDULED AT "+time);
                Log.d("schedule visible", time);
                holder.schedule_text.setVisibility(View.VISIBLE);

            }else{
                holder.schedule_text.setVisibility(View.GONE);
            }

            final String message = item_data.get("message");
            final String multiplelines = item_data.get("multiplelines");

            final String from = item_data.get("from");
            // A null sender stays null rather than becoming "null : ", so setText clears the
            // sender field.
            String from2 = from;
            if(from!=null)
                from2=from+" : ";

            holder.msg_from.setText(from2);

            // The two-digit flag picks the extra lines: "11" shows line1 and line2, "10" only
            // line1, "01" only line2. Resend passes on this row's own lines.
            if(multiplelines!=null)
            {
                if(multiplelines.equals("11"))
                {
                    line1 = item_data.get("line1");
                    line2 = item_data.get("line2");
                    holder.msg_l2.setText(line1);
                    holder.msg_l3.setText(line2);
                    holder.msg_l2.setVisibility(View.VISIBLE);
                    holder.msg_l3.setVisibility(View.VISIBLE);
                }else if(multiplelines.equals("10"))
                {
                    line1 = item_data.get("line1");
                    holder.msg_l2.setText(line1);
                    holder.msg_l2.setVisibility(View.VISIBLE);
                }else if(multiplelines.equals("01"))
                {

                    line2 = item_data.get("line2");
                    holder.msg_l3.setText(line2);
                    holder.msg_l3.setVisibility(View.VISIBLE);
                }
            }

            holder.msg_l1.setText(message);
            final String title = item_data.get("title");
            holder.title.setText(title);

            final String iconof = item_data.get("iconof");
            // iconof is an index into Utility.icons; a missing or non-numeric value throws
            // NumberFormatException, and an index past the array throws
            // ArrayIndexOutOfBoundsException.
            holder.imageItem.setImageResource( Utility.icons[Integer.valueOf(iconof)] );
            holder.fl = row.findViewById(R.id.framelayout);

            // Captured as final so this row's listeners delete this record's database key; since
            // listeners are replaced on every call, a recycled row never deletes the record it
            // showed before.
            final int pos = Integer.valueOf(item_data.get("position"));
            // Colour and frame come from the row's list index, not from the icon, so
            // Utility.colors and Utility.frame_background need at least as many entries as the
            // list has rows.
            holder.imageItem.setBackgroundColor(Utility.colors[position]);
            holder.fl.setBackgroundResource(Utility.frame_background[position]);


            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A scheduled record asks for confirmation before deleting; an unscheduled one
                    // is deleted at once.
                    if(!time.equals("0"))//if schedule set
                    {

                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                SharedPreferences sh_Pref = context.getSharedPreferences("db_update", Context.MODE_PRIVATE);
                                SharedPreferences.Editor toEdit = sh_Pref.edit();
                                switch (which){
                                    case DialogInterface.BUTTON_POSITIVE:
                                        //Yes button clicked
                                        toEdit.clear();
                                        // clear() removes every key in the "db_update" file and is
                                        // applied before the put, so after commit "db_updated" = 1
                                        // is the only entry left.
                                        database.delete_notif(pos);
                                        toEdit.putInt("db_updated", 1);
                                        // The adapter's own list is not changed here, so this
                                        // redraws the same items; the deleted record only leaves
                                        // the screen once the flag is read and the list reloaded.
                                        notifyDataSetChanged();
                                        toEdit.commit();
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        //No button clicked
                                        break;

                                }
                            }
                        };

                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage("This notification is never shown before. Do you want to remove it now? ")
                                .setPositiveButton("Yes", dialogClickListener)
                                .setNegativeButton("No", dialogClickListener).show();

                    }
                    else
                    {
                        // The delete runs before the flag is committed, and commit() writes
                        // synchronously, so anything polling the flag sees 1 only after the record
                        // is gone from the database.
                        database.delete_notif(pos);
                        SharedPreferences sh_Pref = context.getSharedPreferences("db_update", Context.MODE_PRIVATE);
                        SharedPreferences.Editor toEdit = sh_Pref.edit();
                        toEdit.putInt("db_updated", 1);
                        toEdit.commit();
                        notifyDataSetChanged();
                    }
                }
            });
            holder.resend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // item_data is read at click time, so the resent lines are this record's own;
                    // this first-drawn row's button does not touch the resend counter the recycled
                    // branch keeps.
                    generate_notif(Integer.valueOf(iconof), title, message, multiplelines, item_data.get("line1"), item_data.get("line2"), from);
                }
            });
            row.setTag(holder);

        } else {
            // The tag was set when the row was inflated, so it always holds a Holder here.
            holder = (Holder) row.getTag();
            HashMap<String, String> item_data = data.get(position);
            //getting schedule time
            String time = item_data.get("schedule");
            if(!time.equals("0")) {
                //format "16:11"
                int hr = Integer.valueOf(time.substring(0,time.indexOf(":")));
                int min = Integer.valueOf(time.substring(time.indexOf(":")+1, time.length()));

                // Get Current Time
                Calendar calNow = Calendar.getInstance();
                Calendar cal_alarm = (Calendar) calNow.clone();
                cal_alarm.set(Calendar.HOUR_OF_DAY, hr);
                cal_alarm.set(Calendar.MINUTE, min);
                cal_alarm.set(Calendar.SECOND, 0);
                cal_alarm.set(Calendar.MILLISECOND, 0);
                if(cal_alarm.getTimeInMillis() < System.currentTimeMillis()){
                    String pos = item_data.get("position");
                    database.update_scheduled(pos);
                }
                if(cal_alarm.compareTo(calNow) <= 0){
                    //Today Set time passed, count to tomorrow
                    cal_alarm.add(Calendar.DATE, 1);
                }
                holder.schedule_text.setText("SCHEDULED AT "+time);
                holder.schedule_text.setVisibility(View.VISIBLE);

            }else{
                holder.schedule_text.setVisibility(View.GONE);
            }

            final String message = item_data.get("message");
            final String multiplelines = item_data.get("multiplelines");

            final String from = item_data.get("from");
            String from2 = from;
            if(from!=null)
                from2=from+" : ";

            holder.msg_from.setText(from2);

            // Both extra lines are hidden first so a row recycled from an item that showed them
            // does not keep them when this item's flag is null, unrecognised or names fewer lines.
            holder.msg_l2.setVisibility(View.GONE);
            holder.msg_l3.setVisibility(View.GONE);
            if(multiplelines!=null)
            {
                if(multiplelines.equals("11"))
                {
                    line1 = item_data.get("line1");
                    line2 = item_data.get("line2");
                    holder.msg_l2.setText(line1);
                    holder.msg_l3.setText(line2);
                    holder.msg_l2.setVisibility(View.VISIBLE);
                    holder.msg_l3.setVisibility(View.VISIBLE);
                }else if(multiplelines.equals("10"))
                {
                    line1 = item_data.get("line1");
                    holder.msg_l2.setText(line1);
                    holder.msg_l2.setVisibility(View.VISIBLE);
                }else if(multiplelines.equals("01"))
                {

                    line2 = item_data.get("line2");
                    holder.msg_l3.setText(line2);
                    holder.msg_l3.setVisibility(View.VISIBLE);
                }
            }

            holder.msg_l1.setText(message);
            final String title = item_data.get("title");
            holder.title.setText(title);

            final String iconof = item_data.get("iconof");
            holder.imageItem.setImageResource( Utility.icons[Integer.valueOf(iconof)] );
            holder.fl = row.findViewById(R.id.framelayout);

            final int pos = Integer.valueOf(item_data.get("position"));
            holder.imageItem.setBackgroundColor(Utility.colors[position]);
            holder.fl.setBackgroundResource(Utility.frame_background[position]);


            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(!time.equals("0"))//if schedule set
                    {

                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                SharedPreferences sh_Pref = context.getSharedPreferences("db_update", Context.MODE_PRIVATE);
                                SharedPreferences.Editor toEdit = sh_Pref.edit();
                                switch (which){
                                    case DialogInterface.BUTTON_POSITIVE:
                                        //Yes button clicked
                                        toEdit.clear();
                                        database.delete_notif(pos);
                                        toEdit.putInt("db_updated", 1);
                                        notifyDataSetChanged();
                                        toEdit.commit();
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        //No button clicked
                                        break;

                                }
                            }
                        };

                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage("This notification is never shown before. Do you want to remove it now? ")
                                .setPositiveButton("Yes", dialogClickListener)
                                .setNegativeButton("No", dialogClickListener).show();

                    }
                    else
                    {
                        database.delete_notif(pos);
                        SharedPreferences sh_Pref = context.getSharedPreferences("db_update", Context.MODE_PRIVATE);
                        SharedPreferences.Editor toEdit = sh_Pref.edit();
                        toEdit.putInt("db_updated", 1);
                        toEdit.commit();
                        notifyDataSetChanged();
                    }
                }
            });
            holder.resend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Counts resends in the "FakeNotifs" preferences across all rows. On every
                    // third click the counter is written back as 0 and the host activity, which
                    // must be a Viewpager, shows an interstitial. Example: stored 2 becomes 3,
                    // which is over 2, so the later put of 0 replaces it before the single commit.
                    SharedPreferences sharedPreferences = context.getSharedPreferences("FakeNotifs", Context.MODE_PRIVATE);
                    int count = sharedPreferences.getInt("resendcount", 0);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    count++;
                    Log.e("show ad count", String.valueOf(count) );
                    editor.putInt("resendcount", count);
                    Log.d("count", String.valueOf(count));
                    if(count > 2) {
                        editor.putInt("resendcount", 0);
                        Log.e("show ad count", String.valueOf(count) );
                        ((Viewpager) context).showInterstitial();
                    }

                    editor.commit();
                    generate_notif(Integer.valueOf(iconof), title, message, multiplelines, item_data.get("line1"), item_data.get("line2"), from);
                }
            });

        }

        return row;

    }

    /**
     * The views of one row, found once at inflation and then reached through the row tag; only fl
     * is looked up again on each call.
     */
    private static class Holder {
        TextView title;
        TextView msg_from;
        TextView msg_l1;
        TextView msg_l2;
        TextView msg_l3;
        TextView schedule_text;
        ImageView imageItem;
        ImageView resend;
        FrameLayout fl;
        ImageView delete;

    }

    /**
     * position is an index into Utility.icons and also serves as the notification id. A later call
     * with the same index replaces the notification already posted under that id. Any exception is
     * caught, nothing is posted and a toast says so.
     */
    void generate_notif(int position, String title, String msg, String multiplelines, String line1, String line2, String from)
    {
        try {
            // Built with the constructor that takes only a context, so no channel id is set.
            NotificationCompat.Builder b = new NotificationCompat.Builder(context);


            // A null flag gives a plain notification with msg as content text; a non-null flag
            // other than "11", "10" or "01" sets neither a style nor any content text.
            if(multiplelines!=null)
            {
                if(multiplelines.equals("11") || multiplelines.equals("10") || multiplelines.equals("01")) {
                    NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                    // The message is always the first inbox line, followed by line1, line2 or both
                    // as the flag selects; "11" gives three lines: msg, line1, line2.
                    inboxStyle.addLine(msg);
                    if(multiplelines.equals("11"))
                    {
                        String[] events = new String[2];
                        events[0] = line1;
                        events[1] = line2;
                        for (int i = 0; i < events.length; i++)
                            inboxStyle.addLine(events[i]);
                    }else if(multiplelines.equals("10"))
                    {
                        String[] events = new String[1];
                        events[0] = line1;
                        for (int i = 0; i < events.length; i++)
                            inboxStyle.addLine(events[i]);
                    }else if(multiplelines.equals("01"))
                    {
                        String[] events = new String[1];
                        events[0] = line2;
                        for (int i = 0; i < events.length; i++)
                            inboxStyle.addLine(events[i]);
                    }

                    inboxStyle.setBigContentTitle(title);
                    // With a null sender this reads "Message from null", since string
                    // concatenation turns null into "null".
                    b.setContentText("Message from " + from);
                    inboxStyle.setSummaryText("1 New Message");
                    b.setStyle(inboxStyle);
                }

            }else
            {
                b.setContentText(msg);

            }


            // setDefaults is called twice and the later call replaces the earlier one, so the
            // posted defaults are sound and lights; the small icon is drawn at level 2.
            b.setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(Utility.icons[position], 2)
                    .setContentTitle(title)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);

            // Fallback colour for indexes without a case, such as 3 and 10.
            int color = context.getResources().getColor(R.color.tab_background_selected);

            switch (position)
            {
                case 0: color = context.getResources().getColor(R.color.faceb);
                    break;
                case 1: color = context.getResources().getColor(R.color.messengr);
                    break;

                case 2: color = context.getResources().getColor(R.color.gmal);
                    break;

                case 4: color = context.getResources().getColor(R.color.hangoutz);
                    break;

                case 5: color = context.getResources().getColor(R.color.hike);
                    break;

                case 6: color = context.getResources().getColor(R.color.clashocln);
                    break;

                case 7: color = context.getResources().getColor(R.color.youtub);
                    break;

                case 8: color = context.getResources().getColor(R.color.tndr);
                    break;

                case 9: color = context.getResources().getColor(R.color.messengr);
                    break;

                case 11: color = context.getResources().getColor(R.color.musicaly);
                    break;

                case 12: color = context.getResources().getColor(R.color.insta);
                    break;

                case 13: color = context.getResources().getColor(R.color.insta_grey);
                    break;

                case 14: color = context.getResources().getColor(R.color.lnkdn);
                    break;

                case 15: color = context.getResources().getColor(R.color.snapch);
                    break;

                case 16: color = context.getResources().getColor(R.color.gmal);
                    break;

                case 17: color = context.getResources().getColor(R.color.amazn);
                    break;

                case 18: color = context.getResources().getColor(R.color.tw);
                    break;

                case 19: color = context.getResources().getColor(R.color.whatsapp);
                    break;

                case 20: color = context.getResources().getColor(R.color.clashocln);
                    break;

                case 21: color = context.getResources().getColor(R.color.clashocln);
                    break;
            }


            // Indexes outside 0 to 21 get no colour set on the builder.
            if(position>=0 && position<=21)
                b.setColor(color);

            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            Notification notification = b.build();
            // When the board and model strings pass these vendor checks, a platform-specific
            // notification object is created by reflection, its customizedIcon field set to true,
            // and it is attached through the notification's extraNotification field. If any of
            // these classes or fields is missing, the exception skips notify and the toast below
            // is shown instead.
            if(Build.BOARD.toLowerCase().contains("xiaomi") && !Build.MODEL.toLowerCase().contains("mi a1")) {
                // allow custom icon on MIUI, except on Mi A1
                Class miuiNotificationClass = Class.forName("android.app.MiuiNotification");
                Object miuiNotification = miuiNotificationClass.newInstance();
                Field field = miuiNotification.getClass().getDeclaredField("customizedIcon");
                field.setAccessible(true);
                field.set(miuiNotification, true);
                field = notification.getClass().getField("extraNotification");
                field.setAccessible(true);
                field.set(notification, miuiNotification);
            }

            notificationManager.notify(position, notification);
        } catch (Exception exc) {
            Toast.makeText(context, R.string.notification_not_posted, Toast.LENGTH_SHORT).show();
        }
    }
}
