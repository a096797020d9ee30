/*
 * Lets the user compose a notification (title, message, optional sender and up to two extra
 * lines), pick an icon from a grid and optionally a gallery image, preview it in a dialog, then
 * post it now or store it with a time for later. Pressing next validates the form and builds
 * either the single-line preview or, through setMulti_notifs, the multiline one. Each preview
 * fills its icon grid with setGrid, and its go button writes preference flags and either calls
 * generate_notif and inserts a row, or inserts a row carrying the scheduled time. Values such as
 * titl, msg, iconPosition, imagename and multilines are kept in fields so the preview dialog, the
 * gallery result and generate_notif all read the same state. On view creation it also requests an
 * ad, shows it in its own dialog and reports impressions and clicks to the ad server.
 */
package galsalio.com.zerofall;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import androidx.core.app.NotificationCompat;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.yarolegovich.lovelydialog.LovelyChoiceDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Registered with the host in onAttach and removed in onDestroy, so the host can call updateUi
 * after a purchase and editnotification to load a stored row back into the form.
 */
public class MainActivity extends Fragment implements Viewpager.DataUpdateListener {

    /**
     * Form inputs; filling line2 or line3 switches the preview to the multiline layout.
     */
    EditText title, message, message_from,line2,line3;
    /**
     * reset and go are reassigned every time a preview dialog is built, so they always refer to
     * the latest dialog's buttons.
     */
    Button reset, go, next,buypremium,timer,installapp;
    /**
     * prev_image and user_icon belong to the current preview dialog; image and canceldialog2
     * belong to the ad dialog.
     */
    ImageView prev_image, user_icon,image,canceldialog2;
    GridView grid;
    /**
     * fl frames the chosen grid icon; f2 is the tap target for picking a gallery image and
     * afterwards shows that image.
     */
    FrameLayout fl, f2;
    TextView prev_title, prev_msg;
    /**
     * Trimmed field values captured when next is pressed; generate_notif and the database inserts
     * read these rather than the EditTexts. imagename is the file name of the chosen user image
     * inside the app temp folder, or null when there is none.
     */
    String imagename,from,titl,msg,lin2,lin3;
    Uri selectedImage;
    /**
     * icon and thumbnail are scratch values inside setGrid; notificon_imagel holds the circular
     * user image used as the notification's large icon.
     */
    Bitmap icon, thumbnail, notificon_imagel;
    /**
     * Screen width in pixels; setGrid makes each thumbnail a sixth of it and the grid as tall as
     * all of it.
     */
    int width;
    ThumbnailUtils thumbnailUtils;
    private static final int SELECT_PHOTO = 1;  //code for gallery
    /**
     * Holds the stored notifications; its row count also decides when an interstitial is shown,
     * and its rows are scanned for the premium limits.
     */
    DatabaseClass database;
    /**
     * editnotification is 1 while editing a stored row. iconPosition is -1 until an icon is picked.
     */
    int editnotification = 0, iconPosition = -1;
    /**
     * Preferences file "db_update"; this class writes db_updated, new_itemadded and schedule, and
     * reads hour, minute and schedule.
     */
    SharedPreferences sh_Pref;
    SharedPreferences.Editor toEdit;
    /**
     * Spinner shown while the ad request runs and hidden when it answers or fails.
     */
    private ProgressDialog pDialog;
    Button canceldialog;
    /**
     * Ad dialog built once in onCreateView and shown only when getad receives a non-empty image.
     */
    Dialog dialog;
    /**
     * null means a single-line notification; otherwise two characters saying whether line2 and
     * line3 were filled, e.g. "10" for line2 only.
     */
    String multilines;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        // initpDialog has to run before getad below, because getad calls showpDialog on pDialog
        // straight away.
        View rootView = inflater.inflate( R.layout.activity_main, container, false);
        initpDialog();

        Display display = getActivity().getWindowManager().getDefaultDisplay();// get width of screen
        Point size = new Point();
        display.getSize(size);
        // For example, a width of 1080 gives 180-pixel icon thumbnails in setGrid.
        width = size.x;
        database = new DatabaseClass(getActivity());

        sh_Pref = getActivity().getSharedPreferences ("db_update", Context.MODE_PRIVATE);   //getting preferences file.
        toEdit = sh_Pref.edit();
        // requestWindowFeature must come before setContentView, or the platform throws when the
        // feature is requested.
        dialog = new Dialog(getActivity());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.ad_dialog_layout);
        image = dialog.findViewById(R.id.imageDialog);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the ad image and the install button report a click before opening the store
                // listing; if no app handles the store intent, the web listing is opened instead.
                updateclicks();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.promotedapp")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.promotedapp")));
                }
            }
        });

        installapp = dialog.findViewById(R.id.installapp);
        installapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateclicks();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.promotedapp")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.promotedapp")));
                }
            }
        });
        canceldialog = dialog.findViewById(R.id.canceldialog);
        canceldialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Either cancel control only dismisses the ad dialog; no click is reported.
                dialog.dismiss();
            }
        });
        canceldialog2 = dialog.findViewById(R.id.canceldialog2);
        canceldialog2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Starts the ad request now, so the ad dialog can appear over the form as soon as the
        // fragment is shown.
        getad();

        title = rootView.findViewById(R.id.title);
        message = rootView.findViewById(R.id.message);
        message_from= rootView.findViewById(R.id.message_from);
        line2=  rootView.findViewById(R.id.line2);
        line3=  rootView.findViewById(R.id.line3);

        timer = rootView.findViewById(R.id.schedule);
        timer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v) {
                // Hides the buy button first if premium was bought meanwhile. A non-premium user
                // who already has a row whose schedule isn't "0" gets the host's info dialog
                // instead of the time picker; premium users can always pick a time.
                updateuipremium();
                if(App.getInstance().getHaspremium()==false && searchformultipleNotifs()) {
                    Log.d("dialog","dialog info");
                    ((Viewpager)getActivity()).showInfoDialog();
                }
                else{
                 // Shown through the platform fragment manager because TimePickerFragment is used
                 // as an android.app.DialogFragment here.
                 DialogFragment  newFragment = new TimePickerFragment();
                newFragment.show(getActivity().getFragmentManager(), "TimePicker");}
            }
        });

        next = rootView.findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new preview starts with no picked gallery URI; outside edit mode any earlier
                // user image name is dropped, while edit mode keeps the one loaded by
                // editnotification.
                selectedImage = null;
                if(editnotification!=1){imagename = null;}
                titl = title.getText().toString().trim();   //removing trailing and leading spaces
                msg = message.getText().toString().trim();
                from = message_from.getText().toString().trim();
                lin2 = line2.getText().toString().trim();
                lin3 = line3.getText().toString().trim();
                if(from.length()==0){
                }
                // Checks run in order: title, then message, then the extra lines. Any filled extra
                // line routes to setMulti_notifs and skips the single-line preview; e.g. title
                // "Hi", message "Yo" and only line3 filled calls setMulti_notifs(false,true).
                if (titl.length() == 0) {
                    title.setError("This field is required.");
                } else if (msg.length() == 0) {
                    message.setError("This field is required.");
                }else if (lin2.length() != 0 && lin3.length()==0){
                  setMulti_notifs(true,false);
                } else if (lin2.length() == 0 && lin3.length() != 0){
                   setMulti_notifs(false,true);
                }else if (lin2.length() != 0 && lin3.length() != 0){
                   setMulti_notifs(true,true);
                }
                else {
                    // Single-line path; multilines must be null so generate_notif uses plain
                    // content text instead of the inbox style.
                    multilines = null;

                    // On this path the sender is folded into the message text; e.g. sender "Team"
                    // and message "Hi" give "Team : Hi".
                    if (!from.isEmpty() && from.length()!=0 && !from.equals("")) {
                        msg = from + " : " + msg;
                    }

                    // A fresh preview dialog is built on each press, and its views replace the
                    // references held in the fields.
                    final Dialog listDialog = new Dialog(getActivity());
                    listDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    listDialog.setContentView(R.layout.preview);
                    listDialog.setCancelable(true);

                    prev_title = listDialog.findViewById(R.id.title_prev);
                    prev_title.setText(titl);

                    prev_msg = listDialog.findViewById(R.id.msg_prev);
                    prev_msg.setText(msg);

                    prev_image = listDialog.findViewById(R.id.notif_icon);
                    user_icon = listDialog.findViewById(R.id.user_icon);
                    fl = listDialog.findViewById(R.id.framelayout);
                    f2 = listDialog.findViewById(R.id.framelayout2);

                    f2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                // Picking a user image only reacts above API 22; on older versions
                                // the tap does nothing. Without both storage permissions a request
                                // is made, and onRequestPermissionsResult opens the gallery if it
                                // is granted.
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                                    if (!checkIfAlreadyhavePermission()) {
                                        // Request code SELECT_PHOTO matches the case handled
                                        // in onRequestPermissionsResult, which opens the gallery
                                        // when granted.
                                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, SELECT_PHOTO);
                                    }
                                    else{
                                        // A non-premium user is sent to the host's dialog instead
                                        // of the gallery when searchformultipleiconNotifs reports
                                        // true.
                                        if(App.getInstance().getHaspremium()==false && searchformultipleiconNotifs()){
                                            (( Viewpager) getActivity()).showUserIconDialog();
                                        }
                                        else{
                                            photoFromGallery();
                                        }

                                    }
                                }
                        }
                    });

                    reset = listDialog.findViewById(R.id.reset);
                    go = listDialog.findViewById(R.id.go);

                    grid = listDialog.findViewById(R.id.logo_grid);
                    // setGrid reads grid, prev_image, fl, f2 and user_icon, so these must be taken
                    // from this dialog before the call.
                    setGrid();

                    reset.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clears only title, message and sender, then closes; the dismiss
                            // listener below still runs.
                            message.getText().clear();
                            title.getText().clear();
                            message_from.getText().clear();
                            listDialog.dismiss();
                        }
                    });

                    go.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Edit mode ends here, before the icon check, so even the no-icon
                            // toast path leaves edit mode.
                            editnotification = 0;
                            if (iconPosition == -1) {
                                Toast.makeText(getActivity(), "Please select an icon", Toast.LENGTH_SHORT).show();
                            } else {

                                // commit writes synchronously, so the flags are stored before the
                                // row is inserted; both the immediate and the scheduled path set
                                // them.
                                toEdit = sh_Pref.edit();
                                toEdit.putInt("db_updated", 1); //putInt for services
                                toEdit.putInt("new_itemadded", 1);
                                toEdit.commit();
                                int hr = sh_Pref.getInt("hour", 0);
                                int min = sh_Pref.getInt("minute", 0);
                                int schedule = sh_Pref.getInt("schedule", 0);
                                // schedule 0 posts now and stores the row with "0" as its time.
                                // After the insert every even, non-zero row count shows an
                                // interstitial, e.g. after the 2nd and 4th rows but not the 3rd.
                                if (schedule == 0) {    //checks whether to create notifications now or on scheduled time
                                    generate_notif();
                                    database.insert_new_item(msg, titl, String.valueOf(iconPosition),false, String.valueOf(0), imagename);  //inserting notification detail in database
                                    int size =  database.getAll_notifications().size();
                                    if (size % 2 == 0 && size > 0) {
                                        ((Viewpager) getActivity()).showInterstitial();
                                    }
                                } else if (hr != 0 || min != 0) {//checks if time has been set

                                    // Scheduled path; hour and minute both 0 read as no time set,
                                    // so that case stores and posts nothing.
                                    toEdit = sh_Pref.edit();
                                    toEdit.putInt("db_updated", 1);//putInt for services

                                    final Calendar calNow = Calendar.getInstance();//calendar instance

                                    Calendar cal_alarm = (Calendar) calNow.clone();
                                    // Keeps today's date and the current seconds, replacing only
                                    // hour and minute; e.g. hr 21 and min 30 at 18:05:12 give
                                    // today 21:30:12. A time earlier than now yields millis in the
                                    // past.
                                    cal_alarm.set(calNow.get(Calendar.YEAR), calNow.get(Calendar.MONTH), calNow.get(Calendar.DATE), hr, min);

                                    // Stored as an epoch-millis string and not posted here; unlike
                                    // the multiline path, this one doesn't check the row count for
                                    // an interstitial.
                                    database.insert_new_item(msg, titl, String.valueOf(iconPosition),false, String.valueOf(cal_alarm.getTimeInMillis()), imagename); //inserting notification detail in database
                                    toEdit.commit();
                                }
                                listDialog.dismiss();
                            }

                        }
                    });
                    listDialog.show();
                    // code to run when the dialog closes
                    listDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss( DialogInterface dialogInterface) {
                            // Edit mode keeps the chosen icon across the dismiss. Otherwise
                            // iconPosition goes back to -1, meaning no icon.
                            if (editnotification != 1) {
                                iconPosition = -1;
                            }
                            // Hides the host's timer view and resets schedule to 0, so the next
                            // preview posts immediately unless a time is picked again; this needs
                            // the host layout to contain R.id.timer.
                            RelativeLayout timer = getActivity().findViewById(R.id.timer);
                            timer.setVisibility(View.GONE);


                            toEdit = sh_Pref.edit();
                            toEdit.putInt("schedule", 0);
                            toEdit.commit();
                        }
                    });
                }
            }

        });

        buypremium = rootView.findViewById(R.id.buy_premium);
        buypremium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Already premium only hides the button; otherwise a one-item chooser shows the
                // stored price, and choosing it hands off to the host's buyFeature.
                if (App.getInstance().getHaspremium()) {
                    updateuipremium();
                }
                else {
                    List<BuyItem> result = new ArrayList<>();
                    result.add(new BuyItem(App.getInstance().getPremiumprice(), "Buy "));
                    ArrayAdapter<BuyItem> adapter = new BuyAdapter(getActivity(), result);
                    new LovelyChoiceDialog(getActivity())
                            .setTopColorRes(R.color.colorPrimary)
                            .setTitle("Buy Premium")
                            .setIcon(R.drawable.ic_atm)
                            .setMessage("Unlock Multiple Scheduling, Unlock Notification-From Icon, " +
                                    "Edit Option and Remove Ads. ")

                            .setItems(adapter, new LovelyChoiceDialog.OnItemSelectedListener<BuyItem>() {
                                @Override
                                public void onItemSelected(int position, BuyItem item) {
                                    ((Viewpager) getActivity()).buyFeature();
                                }
                            })
                            .show();
                }
            }
        });

        updateuipremium();  //show buy premium buttton depending on premium status
        return rootView;
    }

    /**
     * The chosen image comes back in onActivityResult under request code SELECT_PHOTO.
     */
    public void photoFromGallery( ) {
        selectedImage = null;
        Intent intent = Intent.createChooser(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), "Select User Icon");
        startActivityForResult(intent, SELECT_PHOTO);
    }


    /**
     * Only ever hides the buy button; nothing here shows it again.
     */
    void updateuipremium() {

        if (App.getInstance().getHaspremium()) {
            buypremium.setVisibility(View.GONE);
        }

    }

    /**
     * Decodes every resource in Utility.icons and scales each to a width/6 square; e.g. width 1080
     * gives 180x180 thumbnails in a grid 1080 pixels tall. Utility.icons, Utility.colors and
     * Utility.frame_background are all indexed by the same grid position.
     */
    void setGrid() {   //setting grid
        ArrayList<Bitmap> thumbnails = new ArrayList<Bitmap>();

        for (int i = 0; i < Utility.icons.length; i++) {
            icon = BitmapFactory.decodeResource(getResources(), Utility.icons[i]);
            thumbnail = ThumbnailUtils.extractThumbnail(icon, width / 6, width / 6);
            thumbnails.add(thumbnail);
            thumbnail = null;
            icon = null;
        }
        GridAdapter adapter = new GridAdapter(getActivity(), thumbnails, width/6);   //passing thumnail to grid adapter from this bitmapslist
        grid.setAdapter(adapter);
        ViewGroup.LayoutParams params = grid.getLayoutParams();//set height of grid to screen width
        params.height = width ;
        grid.setLayoutParams(params);

        // In edit mode the preview is restored from the iconPosition set by editnotification,
        // which must be a valid index into these arrays. If a user image name is stored, that file
        // is decoded, made circular and shown in f2.
        if(editnotification==1){
            prev_image.setImageResource(Utility.icons[iconPosition]);
            prev_image.setBackgroundColor(getResources().getColor(Utility.colors[iconPosition]));  //set background according to icon
            fl.setBackgroundResource(Utility.frame_background[iconPosition]);
            if(imagename!=null){
                File f = new File(Environment.getExternalStorageDirectory()+ File.separator+Viewpager.APP_TEMP_FOLDER, imagename);
                Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
                notificon_imagel = ((Viewpager) getActivity()).getCircleBitmap(bitmap);
                f2.setBackgroundResource(R.color.framegrey);
                user_icon.setBackgroundResource(R.color.framegrey);
                // setBackground replaces the grey resource set on f2 just before.
                f2.setBackground(new BitmapDrawable(getResources(), notificon_imagel));
                user_icon.setVisibility(View.GONE);
            }
        }
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {   //handles grid click events

            @Override
            public void onItemClick( AdapterView<?> parent,  View v, int position, long id) {
                // The stored position is what go checks; -1 means nothing was picked.
                iconPosition = position;
                prev_image.setImageResource(Utility.icons[position]);
                prev_image.setBackgroundColor(getResources().getColor(Utility.colors[position]));
                fl.setBackgroundResource(Utility.frame_background[position]);

            }
        });
    }

    /**
     * Builds and posts a notification from the values captured by the preview: titl, msg, lin2,
     * lin3, from, iconPosition, imagename and multilines. Any exception from building, from the
     * vendor reflection or from posting is caught and shown as a toast, and then nothing is
     * posted.
     */
    void generate_notif() {
        if (iconPosition == -1) {
            Toast.makeText(getActivity(), "Please select an icon", Toast.LENGTH_SHORT).show();

        } else {
            Log.e("Mainactivity position", "generate notif" + String.valueOf(iconPosition));
            try {

                NotificationCompat.Builder b = new NotificationCompat.Builder(getActivity());
                // With multilines set, the inbox style shows msg first and then the filled extra
                // lines, with the sender as the expanded title and "Message from" plus the sender
                // as the collapsed text; msg has no sender prefix on this path.
                if(multilines!=null){
                    if(multilines.equals("11") || multilines.equals("10") || multilines.equals("01")) {
                        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                        inboxStyle.addLine(msg);
                        if(multilines.equals("11")) {
                            String[] events = new String[2];
                            events[0] = lin2;
                            events[1] = lin3;
                            // Moves events into the expanded layout
                            for (int i = 0; i < events.length; i++) {
                                inboxStyle.addLine(events[i]);
                            }
                        }
                        else if(multilines.equals("10")) {
                            String[] events = new String[1];
                            events[0] = lin2;
                            for (int i = 0; i < events.length; i++) {
                                inboxStyle.addLine(events[i]);
                            }
                        } else if(multilines.equals("01")) {
                            String[] events = new String[1];
                            events[0] = lin3;
                            for (int i = 0; i < events.length; i++) {
                                inboxStyle.addLine(events[i]);
                            }
                        }

                        inboxStyle.setBigContentTitle(from);
                        // Moves the expanded layout object into the notification object.
                        inboxStyle.setSummaryText("1 New Message");
                        b.setStyle(inboxStyle);
                        b.setContentText("Message from "+from);

                    }
                }else{ b.setContentText(msg); }

                // Large icon: position 19 uses a fixed drawable and ignores any user image; other
                // positions use the user image when imagename is set, and positions 15 and 16 then
                // override it with their own grid icon.
                if (iconPosition == 19) {
                    Bitmap notificon_image = BitmapFactory.decodeResource(getResources(), R.drawable.ic_twitter_large);
                    b.setLargeIcon(notificon_image);
                } else if(imagename!=null){
                    Log.d("test","test");
                    b.setLargeIcon(notificon_imagel);
                }

                if (iconPosition == 15 || iconPosition == 16) {
                    Bitmap notificon_image = BitmapFactory.decodeResource(getResources(), Utility.icons[iconPosition]);
                    b.setLargeIcon(notificon_image);
                }

                // Positions 15 and 16 take a fixed small icon, the others their grid icon, at
                // level 2, with the accent colour from Utility.colors. The later setDefaults call
                // replaces the earlier one, leaving sound and lights.
                b.setAutoCancel(true).
                        setDefaults(Notification.DEFAULT_ALL).
                        setWhen(System.currentTimeMillis()).
                        setSmallIcon((iconPosition == 15 || iconPosition == 16) ? R.drawable.notification_snapch : Utility.icons[iconPosition], 2).
                        setColor((getResources().getColor(Utility.colors[iconPosition]))).setContentTitle(titl).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);

                NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                Notification n = b.build();
                // On the brand matched here, except the one excluded model, a vendor-specific
                // object with customizedIcon set is attached to the notification by reflection; if
                // that class or field is missing, the exception falls to the catch below.
                if (Build.BRAND.toLowerCase().contains("xiaomi") && !Build.MODEL.toLowerCase().contains("mi a1")) {
                    Class<?> miuiNotificationClass = Class.forName("android.app.MiuiNotification");
                    Object miuiNotification = miuiNotificationClass.newInstance();
                    Field field = miuiNotification.getClass().getDeclaredField("customizedIcon");
                    field.setAccessible(true);
                    field.set(miuiNotification, true);
                    field = n.getClass().getField("extraNotification");
                    field.setAccessible(true);
                    field.set(n, miuiNotification);
                }

                // iconPosition doubles as the notification id, so posting again with the same icon
                // replaces an earlier notification that is still showing.
                notificationManager.notify(iconPosition, n);

            } catch (Exception e) {
                Toast.makeText(getActivity(), R.string.notification_not_posted, Toast.LENGTH_SHORT).show();
            }


        }
    }

    /**
     * Builds the multiline preview, which requires a sender; without one it only sets an error on
     * message_from. line1present and line2present tell whether line2 and line3 were filled and
     * become multilines, e.g. (true,false) gives "10" and hides the third preview line.
     */
    void setMulti_notifs(Boolean line1present,Boolean line2present){
        if (!from.isEmpty() && from.length()!=0 && !from.equals("")) {
            sh_Pref = getActivity().getSharedPreferences ("db_update", Context.MODE_PRIVATE);
            final Dialog listDialog = new Dialog(getActivity());
            listDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            listDialog.setContentView(R.layout.preview_multiline);
            listDialog.setCancelable(true);

            prev_title = listDialog.findViewById(R.id.title_prev);
            prev_title.setText(titl);

            TextView prev_msg_from = listDialog.findViewById(R.id.msg_from);
            prev_msg_from.setText(from + " : ");

            TextView prev_msg_l1 = listDialog.findViewById(R.id.msg_l1);
            prev_msg_l1.setText(msg);

            TextView prev_msg_l2 = listDialog.findViewById(R.id.msg_l2);
            prev_msg_l2.setText(lin2);

            TextView prev_msg_l3 = listDialog.findViewById(R.id.msg_l3);
            prev_msg_l3.setText(lin3);

            // (false,false) never arrives here, because next only calls this method when at least
            // one extra line is filled.
            if(line1present && line2present){
                multilines = "11";
            }
            else if(!line1present && line2present){
                multilines = "01";
                prev_msg_l2.setVisibility(View.GONE);
            }
            else if(line1present && !line2present){
                multilines = "10";
                prev_msg_l3.setVisibility(View.GONE);

            }

            prev_image = listDialog.findViewById(R.id.notif_icon);
            user_icon = listDialog.findViewById(R.id.user_icon);
            fl = listDialog.findViewById(R.id.framelayout);
            f2 = listDialog.findViewById(R.id.framelayout2);

            // Same permission, premium and gallery flow as the single-line preview.
            f2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        if (!checkIfAlreadyhavePermission()) {
                            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, SELECT_PHOTO);
                        }
                        else{
                            if(App.getInstance().getHaspremium()==false && searchformultipleiconNotifs()){
                                ((Viewpager) getActivity()).showUserIconDialog();
                            }
                            else{
                                photoFromGallery();
                            }

                        }
                    }
                }
            });

            reset = listDialog.findViewById(R.id.reset);
            go = listDialog.findViewById(R.id.go);

            grid = listDialog.findViewById(R.id.logo_grid);
            setGrid();

            reset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the single-line reset, this one also clears both extra-line fields.
                    message.getText().clear();
                    title.getText().clear();
                    line2.getText().clear();
                    line3.getText().clear();
                    message_from.getText().clear();
                    listDialog.dismiss();
                }
            });

            // Same as the single-line go, except rows are stored through insert_new_item_multiline
            // with the sender, multilines and both lines, and the scheduled path also checks the
            // row count for an interstitial.
            go.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editnotification = 0;
                    if (iconPosition == -1) {
                        Toast.makeText(getActivity(), "Please select an icon", Toast.LENGTH_SHORT).show();
                    } else {

                        toEdit = sh_Pref.edit();
                        toEdit.putInt("db_updated", 1); //putInt for services
                        toEdit.putInt("new_itemadded", 1);
                        toEdit.commit();
                        int hr = sh_Pref.getInt("hour", 0);
                        int min = sh_Pref.getInt("minute", 0);
                        int schedule = sh_Pref.getInt("schedule", 0);
                        if (schedule == 0) {    //checks whether to create notifications now or on scheduled time
                            generate_notif();
                            database.insert_new_item_multiline(msg, titl, String.valueOf(iconPosition),false, String.valueOf(0), imagename,from,multilines,lin2,lin3);  //inserting notification detail in database
                            int size =  database.getAll_notifications().size();
                            if(size % 2==0 && size > 0){
                                ((Viewpager) getActivity()).showInterstitial();
                            }
                        } else if (hr != 0 || min != 0) {//checks if time has been set

                            toEdit = sh_Pref.edit();
                            toEdit.putInt("db_updated", 1);//putInt for services
                            final Calendar calNow = Calendar.getInstance();//calendar instance

                            Calendar cal_alarm = (Calendar) calNow.clone();
                            cal_alarm.set(calNow.get(Calendar.YEAR), calNow.get(Calendar.MONTH), calNow.get(Calendar.DATE), hr, min);

                            database.insert_new_item_multiline(msg, titl, String.valueOf(iconPosition),false ,String.valueOf(cal_alarm.getTimeInMillis()), imagename,from,multilines,lin2,lin3);  //inserting notification detail in database
                            int size =  database.getAll_notifications().size();
                            if(size!=0 && size%2==0){
                                ((Viewpager) getActivity()).showInterstitial();
                            }
                            toEdit.commit();
                        }
                        listDialog.dismiss();
                    }

                }
            });
            listDialog.show();
            // code to run when the dialog closes
            listDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Same cleanup as the single-line dismiss: keeps the icon only in edit mode,
                    // hides the timer and resets schedule to 0.
                    if (editnotification != 1) {
                        iconPosition = -1;
                    }
                    RelativeLayout timer = getActivity().findViewById(R.id.timer);
                    timer.setVisibility(View.GONE);

                    toEdit = sh_Pref.edit();
                    toEdit.putInt("schedule", 0);
                    toEdit.commit();
                }
            });
        }
        else{
            message_from.setError("This field is required for multiple notification");
        }
    }

    /**
     * True only when both read and write external-storage permission are granted.
     */
    private boolean checkIfAlreadyhavePermission() {
        int result = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int result2 = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED && result2 == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        Log.d("Mainactivity", String.valueOf(requestCode));
        switch (requestCode) {
            case SELECT_PHOTO: {

                // Only the first result, read permission, is checked before the gallery opens; the
                // premium limit from the tap handler isn't checked again here.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                     photoFromGallery();
                } else {

                    Toast.makeText(getActivity(),"Please give your permission.", Toast.LENGTH_LONG).show();
                }
                return;
            }

        }
    }

    /**
     * Returns true at the first stored row whose schedule value isn't "0"; an empty table gives
     * false.
     */
    private Boolean searchformultipleNotifs(){
        ArrayList<HashMap<String ,String>> notifications_list = database.getAll_notifications();
        int flag=0;
        for(int i =0;i<notifications_list.size();i++){

            if(!notifications_list.get(i).get("schedule").equals("0")){
                flag=1;// notification with schedule already exists
                Log.d("Mainactivity","notification with schedule exists. Can't create another");
                break;
            }

        }
        return flag==1;
    }

    /**
     * Counts rows with a non-null imagename starting from -1 and returns flag==1, so the result is
     * true only when exactly two rows have one; zero, one, or three or more give false.
     */
    private Boolean searchformultipleiconNotifs(){
        ArrayList<HashMap<String ,String>> notifications_list = database.getAll_notifications();
        int flag=-1;
        for(int i =0;i<notifications_list.size();i++){
            String imagename = notifications_list.get(i).get("imagename");
            if(imagename!=null){
                flag++;// notification with user icon already exists
                Log.d("Mainactivity","notification with imagename exists. Can't create another");
            }

        }
        return flag==1;
    }

    /**
     * POSTs with no parameters. When error is false and the image field isn't empty, it
     * Base64-decodes the image into a bitmap, shows it in the ad dialog and reports an impression.
     * An error flag, a parse failure or a connection error is only logged, and the spinner is
     * hidden in every case.
     */
    public void getad() {

        showpDialog();
        CustomRequest jsonReq = new CustomRequest(Request.Method.POST,
                "http://ads.example/fakenotifapp/getad.inc.php", null,
                new Response.Listener<org.json.JSONObject>() {  //creates new request to request json object

                    @Override
                    public void onResponse(org.json.JSONObject response) {
                        try {
                            // Parsing json object response
                            // response will be a json object
                            if (!response.getBoolean("error")) {

                                if (!response.getString("image").isEmpty()) {
                                    byte[] decodedString = Base64.decode(response.getString("image"), Base64.DEFAULT);
                                    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                                    image.setImageBitmap(decodedByte);
                                    dialog.show();
                                    updateimpression();
                                }


                            } else {
                                Log.e("error Notif getad", "try again..Error gettin ad");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        hidepDialog();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("getAd error", "Malformed JSON: \"" + error.networkResponse + "\"");

                Log.e("error Notif getad", "Error in connection");

                hidepDialog();
            }


        }) {


            @Override
            protected Map<String, String> getParams() {     //write POST data
                Map<String, String> params = new HashMap<String, String>();


                return params;
            }

        };

        App.getInstance().addToRequestQueue(jsonReq);
    }

    /**
     * Guarded by isShowing, so the error handlers and onDestroy can call it when nothing is
     * showing.
     */
    protected void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    protected void initpDialog() {
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
    }

    protected void showpDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * Records an ad click with an empty POST; the response is logged and its error flag checked,
     * and only a connection error touches the UI, by hiding the spinner.
     */
    public void updateclicks(){

        CustomRequest jsonReq = new CustomRequest(Request.Method.POST,
                "http://ads.example/fakenotifapp/updateclicks.inc.php", null,
                new Response.Listener<org.json.JSONObject>() {  //creates new request to request json object

                    @Override
                    public void onResponse(org.json.JSONObject response) {


                        Log.e("update clicks", "Malformed JSON: \"" + response.toString() + "\"");

                        try {
                            if (response.getBoolean("error")) {

                                Log.e("update clicks", "An error ocurred! while updating credits" + response.toString() + "\"");

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }



                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("click", "Malformed JSON: \"" + error.networkResponse + "\"");
                Log.e("update clicks ", "Error in connection");
                hidepDialog();
            }


        }) {


            @Override
            protected Map<String, String> getParams() {     //write POST data
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }

        };

        App.getInstance().addToRequestQueue(jsonReq);
    }

    /**
     * Records an ad impression after getad shows an ad; it handles responses and errors the same
     * way as updateclicks.
     */
    public void updateimpression(){

        CustomRequest jsonReq = new CustomRequest(Request.Method.POST,
                "http://ads.example/fakenotifapp/updateimpression.inc.php", null,
                new Response.Listener<org.json.JSONObject>() {  //creates new request to request json object

                    @Override
                    public void onResponse(org.json.JSONObject response) {


                        Log.e("update impressions", "Malformed JSON: \"" + response.toString() + "\"");

                        try {
                            if (response.getBoolean("error")) {

                                Log.e("update impressions", "An error ocurred! while updating credits" + response.toString() + "\"");

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }



                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("credits", "Malformed JSON: \"" + error.networkResponse + "\"");
                Log.e("update impressions ", "Error in connection");
                hidepDialog();
            }


        }) {


            @Override
            protected Map<String, String> getParams() {     //write POST data
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }

        };

        App.getInstance().addToRequestQueue(jsonReq);

    }

    /**
     * For a picked image, the stream is first copied to photo.jpg in the app temp folder, then
     * save writes a resized copy named "photo" plus the current millis plus ".jpg". That copy is
     * loaded, cut to 64x64, made circular and shown in f2 as notificon_imagel. Cancel or any other
     * request clears selectedImage and imagename; a failed copy returns early and keeps the
     * earlier imagename.
     */
    @Override
    public void onActivityResult( int requestCode,  int resultCode,  Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SELECT_PHOTO) {  //This is for image from custom gallery.
            if (resultCode == Activity.RESULT_OK && data != null) {
                selectedImage = data.getData();
                String selectedPhoto = getImageUrlWithAuthority( getActivity(), selectedImage,"photo.jpg");

                if(selectedPhoto!=null) {
                    String timestamp = String.valueOf(System.currentTimeMillis());
                    imagename = "photo"+timestamp + ".jpg";
                    Log.d("MainActivity",imagename); //  saving bitmap into an image file.
                    save(selectedPhoto,imagename);
                    File f = new File(Environment.getExternalStorageDirectory() + File.separator + Viewpager.APP_TEMP_FOLDER, imagename);
                    Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
                    notificon_imagel = ThumbnailUtils.extractThumbnail(bitmap, 64, 64);
                    notificon_imagel = ((Viewpager) getActivity()).getCircleBitmap(notificon_imagel);
                    f2.setBackgroundResource(R.color.framegrey);
                    user_icon.setBackgroundResource(R.color.framegrey);
                    f2.setBackground(new BitmapDrawable(getResources(), notificon_imagel));
                    user_icon.setVisibility(View.GONE);
                }
                return;
            }
        }
        selectedImage = null;
        imagename = null;
    }

    /**
     * Returns the written file's path only for URIs with an authority; otherwise, or when the
     * stream can't be opened, it returns null. The finally block closes the stream even after the
     * return inside try.
     */
    public static String getImageUrlWithAuthority( Context context,  Uri uri,  String fileName) {
        InputStream is = null;
        if (uri.getAuthority() != null) {
            try {
                is = context.getContentResolver().openInputStream(uri);
               Bitmap bmp = BitmapFactory.decodeStream(is);
                return writeToTempImageAndGetPathUri(context, bmp, fileName);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }


// writes the bitmap into the app folder and returns the file path
   public static String writeToTempImageAndGetPathUri( Context inContext,  Bitmap inImage,  String fileName) {
        // Creates the app temp folder if needed and writes the bitmap as a JPEG at quality 100;
        // the returned path is built the same way whether or not the write succeeded.
        String file_path = Environment.getExternalStorageDirectory() + File.separator + Viewpager.APP_TEMP_FOLDER;
        File dir = new File(file_path);
        if (!dir.exists())
            dir.mkdirs();
        File file = new File(dir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            inImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            Toast.makeText(inContext, "Error occured. Please try again later.", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return Environment.getExternalStorageDirectory() + File.separator + Viewpager.APP_TEMP_FOLDER+File.separator+fileName;
    }
//to change format and resolution of bitmap and store it into a file
    public void save( String outFile, String inFile) {
        // outFile is read as the source path and inFile names the output in the temp folder. If
        // resize returns null, compress throws, the catch logs it and no file is written.
        try {
            Bitmap bmp = resize(outFile);
           File file = new File(Environment.getExternalStorageDirectory() + File.separator + Viewpager.APP_TEMP_FOLDER,inFile);
            FileOutputStream fOut = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
            fOut.flush();
            fOut.close();

        } catch (Exception e) {
            Log.e("Error", e.getMessage());

        }
    }

// to optimize memory consumed in loading bitmap
   private Bitmap resize( String path) {
        // Reads only the bounds first, then sets the sample scale to the smaller of the rounded
        // ratios to 512. E.g. 2048x1536 gives ratios 4 and 3, so scale 3 and an estimate of
        // 682*512*4 = 1,396,736 bytes; the decode runs only if free heap exceeds that, otherwise
        // it returns null.
        int MAX_HEIGHT = 512;
        int MAX_WIDTH = 512;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;
        int scale = 1;
        if (imageWidth > MAX_WIDTH || imageHeight > MAX_HEIGHT) {
           int heightRatio = Math.round((float) imageHeight / (float) MAX_HEIGHT);
           int widthRatio = Math.round((float) imageWidth / (float) MAX_WIDTH);

            if(heightRatio < widthRatio) {
                scale=heightRatio;
            }else{
                scale=widthRatio;
            }
        }

        options.inSampleSize = scale;
        options.inJustDecodeBounds = false;
       int bmSize = (imageWidth/scale)*(imageHeight/scale)*4;
        Bitmap bp=null;
        if (Runtime.getRuntime().freeMemory() >bmSize) {
            bp = BitmapFactory.decodeFile(path, options);
        }
        return bp;
    }


   /**
    * The host activity is cast to Viewpager, so this fragment must be attached to one.
    */
   @Override
    public void onAttach( Activity activity) {
        super.onAttach(activity);
        ((Viewpager)activity).registerDataUpdateListener(this);
   }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Hides the spinner so it doesn't outlive the fragment, then unregisters from the host.
        hidepDialog();
        ((Viewpager)getActivity()).unregisterDataUpdateListener(this);

   }

   @Override
    public void updateUi() {
        Log.d("Mainactivity","Update ui notified on purchase in main activity");
        // Called by the host after a purchase; only hides the buy button.
        updateuipremium();
   }

    /**
     * Loads the stored row for pos, which must exist, since row.get(0) is read directly. It fills
     * the form, icon position, user image name and multilines from that row; the user still has to
     * press next to open the preview.
     */
    @Override
    public void editnotification(int pos) {
        ArrayList<HashMap<String, String>> row = database.get_notifications(String.valueOf(pos));
        Log.d("service", "generate notification at " + pos);
        // This stays 1 until "go" is pressed, so dismiss keeps iconPosition and "next" keeps
        // imagename.
        editnotification = 1;

        iconPosition = Integer.valueOf(row.get(0).get("iconof"));

        title.setText(row.get(0).get("title"));
        message.setText(row.get(0).get("message"));

        //to fetch details from database
        message_from.setText(row.get(0).get("from"));
        imagename = row.get(0).get("imagename");
        multilines = row.get(0).get("multiplelines");

        // The stored columns line1 and line2 go into the line2 and line3 fields respectively.
        if(multilines!=null){
            line3.setText(row.get(0).get("line2"));
            line2.setText(row.get(0).get("line1"));
        }
        else{
            line2.getText().clear();
            line3.getText().clear();
            message_from.getText().clear();
        }
    }
}
