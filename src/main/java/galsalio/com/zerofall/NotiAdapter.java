/*
 * Shows stored notification rows in a RecyclerView, newest first, and lets the user delete, edit
 * or repost each one. onBindViewHolder turns the display index into a reversed data index, fills
 * the holder from that row's map, and wires three listeners. Delete removes the row through
 * DatabaseClass and flags the change in the "db_update" shared preferences. Edit passes the row's
 * Position to the host Viewpager. Resend counts taps in the same preferences and then calls
 * generate_notif, which builds and posts a system notification from the row's fields. The context
 * must be a Viewpager, because edit, resend and circular icon cropping all cast to it.
 */
package galsalio.com.zerofall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Environment;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class NotiAdapter extends RecyclerView.Adapter<NotiAdapter.ViewHolder> implements Constants {
    /**
     * Scratch fields reused across binds for the extra lines. They keep whatever the last bound
     * row set, so they are only meaningful right after they are assigned.
     */
    @Nullable
    String line1;
    @Nullable
    String line2;
    private ArrayList<HashMap<String, String>> data = new ArrayList<>();
    private Activity context;
    DatabaseClass database;

    public NotiAdapter(Activity context, ArrayList<HashMap<String, String>> data,
                       DatabaseClass database) {
        this.context = context;
        this.data = data;
        this.database = database;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.notif_list_item, parent, false);
        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int index) {
        // Reverses the order so the last list entry shows on top. With 5 rows, index 0 maps to
        // abs(0-5+1)=4 and index 4 maps to 0.
        final int position = Math.abs(index - getItemCount() + 1);
        final HashMap<String, String> item_data = data.get(position);

        // schedule is "0" for rows that are not pending; otherwise it is a time in epoch
        // milliseconds. It must not be null, because equals is called on it.
        String time = item_data.get("schedule");


        if (!time.equals("0")) {

            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(Long.valueOf(time));

            Date date = cal.getTime();
            // Hour and minute are printed without zero padding, so 09:05 shows as "9:5".
            int notif_Hour = date.getHours();
            int notif_Minute = date.getMinutes();
            holder.schedule_text.setVisibility(View.VISIBLE);
            holder.schedule_text.setText("SCHEDULED AT " + String.valueOf(notif_Hour) + ":" + String.valueOf(notif_Minute));


        } else {
            holder.schedule_text.setVisibility(View.GONE);
        }

        String message = item_data.get("message");
        String multiplelines = item_data.get("multiplelines");
        String from = item_data.get("from");
        final String imagename = item_data.get("imagename");
        Log.d("adapter", "image name " + imagename);


        if (imagename != null) {

            // Loads the stored photo from the app temp folder on external storage, then shrinks it
            // to a 64 by 64 thumbnail for the avatar view.
            File f = new File(Environment.getExternalStorageDirectory() + File.separator + Viewpager.APP_TEMP_FOLDER, imagename);
            Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());

            holder.imagename.setPadding(0, 0, 0, 0);
            holder.imagename.setImageBitmap(ThumbnailUtils.extractThumbnail(bitmap, 64, 64));

        } else {
            // Without a photo, the default user icon is padded inside a purple circle background.
            holder.imagename.setPadding(20, 20, 20, 20);
            holder.imagename.setBackgroundResource(R.drawable.circle_background_purple);
            holder.imagename.setImageResource(R.drawable.user_icon);


        }
        // Appends the separator only when a sender exists, so rows without one show no sender
        // text.
        String from2 = from;
        if (from != null) {
            from2 = from + " : ";
        }

        holder.msg_from.setText(from2);

        // Both extra lines are hidden first because holders are recycled. The code then shows them
        // again: "11" shows both, "10" only line1, "01" only line2, and any other value neither.
        holder.msg_l2.setVisibility(View.GONE);
        holder.msg_l3.setVisibility(View.GONE);
        if (multiplelines != null) {
            if (multiplelines.equals("11")) {
                line1 = item_data.get("line1");
                line2 = item_data.get("line2");
                holder.msg_l2.setText(line1);
                holder.msg_l3.setText(line2);
                holder.msg_l2.setVisibility(View.VISIBLE);
                holder.msg_l3.setVisibility(View.VISIBLE);
            } else if (multiplelines.equals("10")) {
                line1 = item_data.get("line1");
                holder.msg_l2.setText(line1);
                holder.msg_l2.setVisibility(View.VISIBLE);
            } else if (multiplelines.equals("01")) {
                line2 = item_data.get("line2");
                holder.msg_l3.setText(line2);
                holder.msg_l3.setVisibility(View.VISIBLE);
            }

        }
        holder.msg_l1.setText(message);

        final String title = item_data.get("title");
        holder.title.setText(title);
        final String iconof = item_data.get("iconof");
        // iconof is an index stored as text. It selects the same slot in Utility.icons, colors and
        // frame_background, so those arrays must be parallel and must cover every stored index.
        holder.imageItem.setImageResource(Utility.icons[
                Integer.valueOf(iconof)
                ]);
        // This is the database Position of the row, used by delete and edit. It is not the display
        // index.
        final int pos = Integer.valueOf((item_data.get("position")));

        holder.imageItem.setBackgroundColor(context.getResources().getColor(Utility.colors[Integer.valueOf(iconof)]));
        holder.fl.setBackgroundResource(Utility.frame_background[Integer.valueOf(iconof)]);

        holder.delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Uses the schedule captured at bind time. A row that is still pending needs
                // confirmation before it is deleted.
                if (!time.equals("0")) {
                    // Not delivered notification, ask user to confirm before delete



                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferences sh_Pref = context.getSharedPreferences("db_update", Context.MODE_PRIVATE);
                            SharedPreferences.Editor toEdit = sh_Pref.edit();

                            switch (which){
                                // Only the Yes button deletes; No matches no case and does
                                // nothing.
                                case DialogInterface.BUTTON_POSITIVE:
                                    // clear wipes every key in db_update, including the resend tap
                                    // counter, before the change flag is written.
                                    toEdit.clear();
                                    database.delete_notif(pos);
                                    toEdit.putInt("db_updated", 1);
                                    toEdit.commit();
                                    break;


                            }
                        }
                    };



                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("This notification is never shown before. Do you want to remove it now? ")
                            .setPositiveButton("Yes", dialogClickListener)
                            .setNegativeButton("No", dialogClickListener).show();

                } else {
                    // Already delivered notification, don't need to confirm delete

                    database.delete_notif(pos);
                    SharedPreferences sh_Pref = context.getSharedPreferences("db_update", Context.MODE_PRIVATE);
                    SharedPreferences.Editor toEdit = sh_Pref.edit();
                    // db_updated and db_deleted_item tell whoever reads db_update that a row went
                    // away and which data-list index it had. The full notifyDataSetChanged below
                    // then rebinds every visible row.
                    toEdit.putInt("db_updated", 1);


                    notifyItemRemoved(position);
                    toEdit.putInt("db_deleted_item", position);


                    toEdit.commit();

                    NotiAdapter.this.notifyDataSetChanged();

                }

            }
        });


        // Hands the row's database Position to the host activity, which owns the editing flow.
        holder.notif_item_edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((Viewpager) context).editNotification(pos);

            }
        });


        holder.resend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences sh_Pref = context.getSharedPreferences("db_update", Context.MODE_PRIVATE);
                SharedPreferences.Editor toEdit = sh_Pref.edit();
                // The counter persists in db_update across taps. Starting from 0, taps one to
                // three raise it to 3, and the fourth tap resets it to 0 and shows the
                // interstitial. That gives one interstitial every fourth tap.
                int count = sh_Pref.getInt("count", 0);

                 if (count > 2 ){
                    toEdit.putInt("count",0);
                     ((Viewpager) context).showInterstitial();

                 }
                else {
                     count++;
                     toEdit.putInt("count",count);

                 }
                toEdit.commit();


                // Reposts on every tap, whether or not the interstitial was shown. iconof doubles
                // as the notification id, so reposting the same icon replaces the earlier
                // notification.
                NotiAdapter.this.generate_notif(
                        Integer.valueOf(iconof),
                        title,
                        message,
                        multiplelines,
                        item_data.get("line1"),
                        item_data.get("line2"),
                        from,
                        imagename
                );

            }
        });


    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up the row layout's views once per holder so binding does not search the layout again.
     * imagename is the avatar view and imageItem is the app icon.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imageItem, delete, notif_item_edit, resend, imagename;
        TextView title, msg_from, msg_l1, msg_l2, msg_l3, schedule_text;
        FrameLayout fl;

        public ViewHolder(View convertView) {
            super(convertView);
            imageItem = convertView
                    .findViewById(R.id.notif_list_icon);
            notif_item_edit = convertView
                    .findViewById(R.id.notif_item_edit);
            title = convertView.findViewById(R.id.notif_item_title);
            msg_from = convertView.findViewById(R.id.msg_from);
            msg_l1 = convertView.findViewById(R.id.msg_l1);
            msg_l2 = convertView.findViewById(R.id.msg_l2);
            msg_l3 = convertView.findViewById(R.id.msg_l3);
            delete = convertView
                    .findViewById(R.id.notif_item_delete);
            imagename = convertView
                    .findViewById(R.id.app_icon);
            resend = convertView
                    .findViewById(R.id.notif_item_resend);

            schedule_text = convertView
                    .findViewById(R.id.scheduled_text);
            fl = convertView.findViewById(R.id.framelayout);

        }


    }

    /**
     * position is both the icon index and the notification id. Posting again with the same index
     * replaces that notification. Any exception is caught: a failure posts nothing and a toast says
     * so.
     */
    void generate_notif(int position, String title, String msg, String multiplelines,
                        String line1, String line2, String from, String imagename) {

        try {


            NotificationCompat.Builder b = new NotificationCompat.Builder(context);


            // With multiplelines null, the message becomes the collapsed text. With "11", "10" or
            // "01", an inbox style lists the message and then the selected extra lines, and the
            // collapsed text becomes the sender line. Any other non-null value sets neither,
            // leaving only the title.
            if (multiplelines != null) {


                if (multiplelines.equals("11") || multiplelines.equals("10") || multiplelines.equals("01")) {
                    NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                    inboxStyle.addLine(msg);
                    if (multiplelines.equals("11")) {
                        String[] events = new String[]{
                                line1,
                                line2};
                        for (int i = 0; i < events.length; i++) {
                            inboxStyle.addLine(events[i]);
                        }

                    } else if (multiplelines.equals("10")) {
                        String[] events = new String[]{
                                line1};
                        for (int i = 0; i < events.length; i++) {
                            inboxStyle.addLine(events[i]);
                        }

                    } else if (multiplelines.equals("01")) {
                        String[] events = new String[]{
                                line2};
                        for (int i = 0; i < events.length; i++) {
                            inboxStyle.addLine(events[i]);
                        }

                    }

                    inboxStyle.setBigContentTitle(title);
                    b.setContentText("Message from " + from);
                    // Moves events into the expanded layout

                    inboxStyle.setSummaryText("1 New Message");
                    b.setStyle(inboxStyle);
                }

            } else {
                b.setContentText(msg);
            }
            // Large icon assignments run in order and later ones win. For positions 15 and 16 the
            // bundled icon replaces a stored photo, and a stored photo replaces the position 19
            // drawable.
            if (position == 19) {
                Bitmap notificon_image = BitmapFactory.decodeResource(
                        context.getResources(), R.drawable.ic_twitter_large);
                b.setLargeIcon(notificon_image);
            }

            if (imagename != null) {
                int THUMBSIZE = 64;
                File f = new File(Environment.getExternalStorageDirectory() + File.separator + Viewpager.APP_TEMP_FOLDER, imagename);
                Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());

                Bitmap notificon_imagel = ThumbnailUtils.extractThumbnail(bitmap, THUMBSIZE, THUMBSIZE);
                // Crops the square thumbnail to a circle through the host activity.
                notificon_imagel = ((Viewpager) context).getCircleBitmap(notificon_imagel);
                b.setLargeIcon(notificon_imagel);
            }

            if (position == 15 || position == 16) {
                Bitmap notificon_image = BitmapFactory.decodeResource(
                        context.getResources(), Utility.icons[position]);
                b.setLargeIcon(notificon_image);
            }


            // setDefaults is called twice and the second call replaces the first, so only sound
            // and lights stay on. The small icon is drawn at level 2.
            b.setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(position == 15 || position == 16 ? R.drawable.notification_snapch
                            : Utility.icons[position], 2)
                    .setColor(context.getResources().getColor(Utility.colors[position]))
                    .setContentTitle(title)
                    .setDefaults(Notification.DEFAULT_SOUND
                            | Notification.DEFAULT_LIGHTS);
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = b.build();
            // On devices whose lowercased brand matches and whose model is not the excluded one, a
            // vendor-only class is attached by reflection. If that class or one of its fields is
            // missing, an exception is thrown, and the catch then posts nothing.
            if ((Build.BRAND.toLowerCase().contains("xiaomi")) && (!Build.MODEL.toLowerCase().contains("mi a1"))) {
                // MIUI only shows the custom small icon when this private flag is set
                Class<?> miuiNotificationClass = Class
                        .forName("android.app.MiuiNotification");
                Object miuiNotification = miuiNotificationClass.newInstance();
                Field customizedIcon = miuiNotification.getClass().getDeclaredField("customizedIcon");
                customizedIcon.setAccessible(true);
                customizedIcon.set(miuiNotification, true);
                Field extraNotificationField = notification.getClass().getField("extraNotification");
                extraNotificationField.setAccessible(true);
                extraNotificationField.set(notification, miuiNotification);
            }
            nm.notify(position, notification);
        } catch (Exception e) {
            // Reached for any exception above, including reflection failures and icon indices
            // outside the Utility arrays.
            Toast.makeText(context, R.string.notification_not_posted, Toast.LENGTH_SHORT).show();
        }


    }


}
