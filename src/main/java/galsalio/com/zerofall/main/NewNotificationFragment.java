/*
 * Collects the text of a notification, checks that title and message are filled, and opens a
 * preview dialog where the user picks a grid icon and optionally a gallery photo. The Next button
 * fills titl, msg, from, lin2 and lin3, then opens the single-line or the multiline dialog. Each
 * dialog's Save button copies those fields, iconPosition, imageuri and the schedule read from
 * shared preferences into one reused Notification. It then posts the notification or stores its
 * time, and inserts it through the view model. editnotification(), Next, setGrid and the dismiss
 * listeners share the fields editnotification, iconPosition and imageuri.
 */
package galsalio.com.zerofall.main;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.snackbar.Snackbar;
import com.yarolegovich.lovelydialog.LovelyChoiceDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import galsalio.com.zerofall.App;
import galsalio.com.zerofall.BuyAdapter;
import galsalio.com.zerofall.BuyItem;
import galsalio.com.zerofall.GridAdapter;
import galsalio.com.zerofall.R;
import galsalio.com.zerofall.TimePickerFragment;
import galsalio.com.zerofall.Utility;
import galsalio.com.zerofall.Viewpager;
import galsalio.com.zerofall.model.Notification;
import galsalio.com.zerofall.viewmodel.NewNotificationViewModel;

/**
 * The host activity must be a Viewpager: its listener callbacks (updateUi, editnotification) reach
 * this fragment, and several click handlers call back into it by casting getActivity().
 */
public class NewNotificationFragment extends Fragment implements
        Viewpager.DataUpdateListener {

    /**
     * Serves as both the permission request code and the photo picker request code, so
     * onRequestPermissionsResult and onActivityResult each match on it.
     */
    private static final int SELECT_PHOTO = 1;
    private EditText message, message_from, title, line2, line3;
    private Button next, send_icon, buypremium, go, reset, canceldialog, installapp, timer;
    private View root;
    /**
     * notificon_imagel holds the circular user icon last drawn into a preview; icon and thumbnail
     * are scratch bitmaps used only inside setGrid's loop.
     */
    private Bitmap notificon_imagel, icon, thumbnail;
    private ImageView prev_image, user_icon;
    private FrameLayout fl, f2;
    private String titl, msg, from, imageuri, lin2, lin3, multilines;
    /**
     * iconPosition is -1 while no icon is selected. editnotification is 1 only while an existing
     * notification is being edited.
     */
    private int editnotification = 0, iconPosition = -1, width;
    private GridView grid;
    private String TAG = getClass().getName();
    /**
     * Created once per view in onCreateView and refilled on each save, so any field a Save handler
     * does not set keeps the previous save's value.
     */
    private Notification mNotificationModel;
    private Uri selectedImage;
    /**
     * Reassigned by both search methods; they read only its current value.
     */
    LiveData<List<Notification>> allNotifications;
    /**
     * Supplies the notification list and receives generateNotification and insertNotification
     * calls.
     */
    private NewNotificationViewModel newNotificationViewModel;
    /**
     * Holds the keys hour, minute and schedule that the Save handlers read; the dismiss listeners
     * write schedule back to 0.
     */
    private SharedPreferences sh_Pref;
    private SharedPreferences.Editor toEdit;
    private TextView prev_msg, prev_title;

    /**
     * Takes no arguments, so all state arrives later through editnotification() and user input.
     */
    static NewNotificationFragment newInstance() {
        return new NewNotificationFragment();
    }

    /**
     * Rounds a downsampling ratio down to a power of two for BitmapFactory.inSampleSize. Example:
     * 7.0 floors to 7 and highestOneBit gives 4; 0.5 floors to 0, highestOneBit gives 0, and the
     * method returns 1, so decoding always gets a sample size of at least 1.
     */
    private static int getPowerOfTwoForSampleRatio(double ratio) {
        int k = Integer.highestOneBit((int) Math.floor(ratio));
        if (k == 0)
            return 1;
        else
            return k;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AndroidViewModelFactory.create builds a new view model on each call, bound to the App
        // instance instead of being kept in the fragment's ViewModelStore.
        newNotificationViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(App.getInstance()).create(NewNotificationViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // root is kept as a field because the permission Snackbar attaches to it.
        root = inflater.inflate(R.layout.activity_main, container, false);
        // get the width of the screen
        this.width = Resources.getSystem().getDisplayMetrics().widthPixels;
        // Starts from an all-empty model; a fresh instance is made each time the view is
        // recreated.
        this.mNotificationModel = new Notification("", "", "", "", "", "", "", "", "");
        sh_Pref = App.getInstance().getSharedPref();
        // Observed with the view lifecycle owner, so callbacks stop once the view is destroyed.
        // Each emission with an even, non-zero count asks the activity for an interstitial: 2, 4
        // and 6 notifications trigger it, while 0, 1 and 3 do not.
        newNotificationViewModel.getAllNotifications().observe(getViewLifecycleOwner(), new Observer<List<Notification>>() {
            @Override
            public void onChanged(List<Notification> notifications) {
                int i = notifications.size();
                Log.d(TAG, "onClick: notifs size " + i);
                if (i % 2 == 0 && i > 0) {
                    // show advertisements
                    ((Viewpager) getActivity()).showInterstitial();
                }
            }
        });
        // references
        this.title = root.findViewById(R.id.title);
        this.message = root.findViewById(R.id.message);
        this.message_from = root.findViewById(R.id.message_from);
        this.line2 = root.findViewById(R.id.line2);
        this.line3 = root.findViewById(R.id.line3);
        timer = root.findViewById(R.id.schedule);
        // Without premium, a user who already has a notification whose schedule is not "0" gets
        // the info dialog. Every other user gets the time picker, shown through the activity's
        // platform FragmentManager.
        timer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateuipremium();
                if (!App.getInstance().getHaspremium() && searchformultipleNotifs()) {
                    ((Viewpager) getActivity()).showInfoDialog();
                } else {
                    TimePickerFragment newFragment = new TimePickerFragment();
                    newFragment.show(getActivity().getFragmentManager(), "TimePicker");
                }
            }
        });
        // validate the input and show a preview of the notification
        this.next = root.findViewById(R.id.next);
        this.next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //reset photo
                selectedImage = null;
                // Drops the photo picked during the previous preview; a picked photo lasts only
                // until the next Next press.
                notificon_imagel = null;
                // While editing, imageuri keeps the value loaded by editnotification(), so the
                // preview can show the stored photo.
                if (editnotification != 1) {
                    Log.d(TAG, "onClick: titl error " + title.getText().toString());
                    // a new notification starts without the last one's user icon
                    imageuri = null;
                }
                titl = title.getText().toString().trim();
                msg = message.getText().toString().trim();
                from = message_from.getText().toString().trim();
                lin2 = line2.getText().toString().trim();
                lin3 = line3.getText().toString().trim();
                Log.d("Mainactivity", "lines " + lin2 + " - " + lin3);
                if (titl != null && titl.length() == 0) {
                    title.setError("This field is required.");
                } else if (msg.length() == 0) {
                    message.setError("This field is required.");
                } else {
                    // If either extra line has text, the multiline dialog opens. Only when both
                    // are empty is the single-line dialog used, and its Save stores an empty
                    // multilines flag.
                    if (lin2.length() != 0 && lin3.length() == 0) {
                        // line 2 only
                        setMultiLineNotif(true, false);
                    } else if (lin2.length() == 0 && lin3.length() != 0) {
                        // line 3 only
                        setMultiLineNotif(false, true);
                    } else if (lin2.length() != 0 && lin3.length() > 0) {
                        // all lines
                        setMultiLineNotif(true, true);
                    } else {
                        // default single line
                        singleLineNotification();
                    }
                }
            }
        });
        send_icon = root.findViewById(R.id.send_icon);
        // The icon request is handed straight to the host activity.
        send_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Viewpager) getActivity()).sendIconRequest();
            }
        });
        buypremium = root.findViewById(R.id.buy_premium);
        buypremium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyPremium();
            }
        });
        // Hides the buy button at start when premium is already owned.
        updateuipremium();
        return root;
    }

    /**
     * purchase in app upgrade
     */
    private void buyPremium() {
        // A premium user gets no dialog; the call only refreshes the button. Otherwise a one-item
        // choice dialog shows the price from App, and picking that item hands the purchase to the
        // activity.
        if (App.getInstance().getHaspremium()) {
            //has premium already
            updateuipremium();
        } else {

            //does not have premium yet.
            List<BuyItem> iteml = new ArrayList<>();
            iteml.add(new BuyItem(App.getInstance().getPremiumprice(), "Buy "));

            BuyAdapter buyAdapter = new BuyAdapter(getActivity(), iteml);

            new LovelyChoiceDialog(getActivity())
                    .setTopColorRes(R.color.colorPrimary)
                    .setTitle("Buy Premium")
                    .setIcon(R.drawable.ic_atm)
                    .setMessage("Unlock Multiple Scheduling, Unlock Notification-From Icon, Edit Option and Remove Ads. ")
                    .setItems(buyAdapter, new LovelyChoiceDialog.OnItemSelectedListener<BuyItem>() {
                        @Override
                        public void onItemSelected(int position, BuyItem item) {
                            ((Viewpager) getActivity()).buyFeaturePremium();
                        }
                    })
                    .show();


        }

    }

    /**
     * set up a single line notification and let user modify single line notifications
     */
    private void singleLineNotification() {
        // prev_title, prev_msg, prev_image, user_icon, fl, f2, reset, go and grid are fields, so
        // they point at whichever preview dialog was built last. setGrid and getNotifIcon depend
        // on this dialog's views being assigned first.
        final Dialog listDialog = new Dialog(getActivity());
        listDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        listDialog.setContentView(R.layout.preview);
        listDialog.setCancelable(true);
        // set the texts/components of the notification template
        this.prev_title = listDialog.findViewById(R.id.title_prev);
        this.prev_title.setText(this.titl);
        this.prev_msg = listDialog.findViewById(R.id.msg_prev);
        // With a sender the preview reads sender, colon, message, e.g. "Ann : Hello"; without one
        // it shows just the message.
        if (from.length() != 0) {
            //if there is from text
            this.prev_msg.setText(this.from + " : " + this.msg);
        } else {
            //no from text
            this.prev_msg.setText(this.msg);
        }
        this.prev_image = listDialog.findViewById(R.id.notif_icon);
        this.user_icon = listDialog.findViewById(R.id.user_icon);
        this.fl = listDialog.findViewById(R.id.framelayout);
        this.f2 = listDialog.findViewById(R.id.framelayout2);
        // framelayout2 is the frame where the user icon will be set. onclick it opens
        // a photo dialog
        f2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Photo picking runs only above LOLLIPOP_MR1, where runtime permissions exist; on
                // older versions tapping the frame does nothing.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    // checkIfAlreadyhavePermission needs both read and write granted, while this
                    // request asks only for read.
                    if (!checkIfAlreadyhavePermission()) {
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, SELECT_PHOTO);
                    } else {
                        // open gallery if user has granted permission
                        // check if app has premium version
                        if (App.getInstance().getHaspremium()) {
                            photoFromGallery();
                        } else {
                            // Without premium, the picker opens unless searchformultipleiconNotifs
                            // reports the icon limit; in that case the activity shows its
                            // user-icon dialog.
                            if (searchformultipleiconNotifs()) {
                                //already using multiple icons
                                ((Viewpager) getActivity()).showUserIconDialog();
                            } else {
                                photoFromGallery();
                            }
                        }


                    }
                }

            }
        });
        // add buttons to reset/preview and save(go)
        this.reset = listDialog.findViewById(R.id.reset);
        this.go = listDialog.findViewById(R.id.go);
        this.grid = listDialog.findViewById(R.id.logo_grid);
        // Runs after prev_image, user_icon, fl and f2 are set from this dialog, because setGrid
        // may call getNotifIcon, which draws into them.
        setGrid();
        this.reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                message.getText().clear();
                title.getText().clear();
                message_from.getText().clear();
                listDialog.dismiss();
            }
        });
        this.go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clearing the edit flag before the icon check ends edit mode on any Save press,
                // so the dismiss listener then resets iconPosition.
                editnotification = 0;
                // set notification icon here
                if (iconPosition == -1) {
                    Toast.makeText(getActivity(), "Please select an icon", Toast.LENGTH_SHORT).show();
                } else {
                    // hour, minute and schedule all default to 0, so with nothing stored the
                    // notification is posted at once.
                    int hr = sh_Pref.getInt("hour", 0);
                    int min = sh_Pref.getInt("minute", 0);
                    int schedule = sh_Pref.getInt("schedule", 0);
                    mNotificationModel.setTitle(titl);
                    mNotificationModel.setMessage(msg);
                    mNotificationModel.setFrom_msg(from);
                    // Stores the icon as its grid index in text form, e.g. "4", which
                    // editnotification() parses back.
                    mNotificationModel.setIconof(String.valueOf(iconPosition));
                    mNotificationModel.setImageuri(imageuri);
                    // An empty flag marks a single-line notification.
                    mNotificationModel.setMultiplelines("");
                    mNotificationModel.setLine1(lin2);
                    mNotificationModel.setLine2(lin3);
                    if (schedule == 0) {
                        //show notification now
                        mNotificationModel.setSchedule("0");
                        // A false result only shows a toast; the model is still inserted below.
                        if (!newNotificationViewModel.generateNotification(mNotificationModel)) {
                            Toast.makeText(getActivity(), R.string.notification_not_posted, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // With schedule on but no stored time (0:00), no schedule is written. The
                        // model keeps the schedule value it already held.
                        if (hr != 0 || min != 0) {
                            //schedule notification
                            Calendar calBefore = Calendar.getInstance();
                            // Keeps today's date and the current seconds and milliseconds,
                            // replacing only hour and minute. Example: at 14:05:30 with 9:15
                            // stored, the millis are for 09:15:30 today, which has already passed.
                            Calendar cal = (Calendar) calBefore.clone();
                            cal.set(calBefore.get(Calendar.YEAR),
                                    calBefore.get(Calendar.MONTH),
                                    calBefore.get(Calendar.DATE),
                                    hr, min);
                            mNotificationModel.setSchedule(String.valueOf(cal.getTimeInMillis()));
                        }
                    }
                    listDialog.dismiss();
                    // Passes the same model object on every save; the activity then starts its
                    // notification service.
                    newNotificationViewModel.insertNotification(mNotificationModel);
                    ((Viewpager) getActivity()).startNotificationService();

                }

            }
        });
        listDialog.show();
        // The dialog is cancelable, so this listener runs however it closes: Save, Reset, back
        // press or an outside touch.
        listDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

                // Keeps the icon only while editing. Because Save has cleared editnotification,
                // the next preview after a save starts with no icon.
                if (editnotification != 1) {
                    iconPosition = -1;
                }
                //show state to inactive
                getActivity().findViewById(R.id.timer).setVisibility(View.GONE);
                // Setting schedule to 0 means a later save posts immediately unless schedule is
                // set to 1 again before it.
                toEdit = sh_Pref.edit();
                toEdit.putInt("schedule", 0);//0 is false, 1 is true
                toEdit.apply();

            }
        });
    }

    /**
     * Opens the document picker to choose a user icon
     */
    private void photoFromGallery() {
        //reset photo
        selectedImage = null;

        // select photo from gallery
        Intent photoPickerIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        photoPickerIntent.addCategory(Intent.CATEGORY_OPENABLE);
        photoPickerIntent.setType("image/*");
        // ACTION_OPEN_DOCUMENT with openable images returns a URI that can get a persistable grant
        // in onActivityResult and be read again when editing.
        startActivityForResult(Intent.createChooser(photoPickerIntent, "Select User Icon"), SELECT_PHOTO);
    }

    /**
     * check whether the user is a premium user or not. if premium hide
     * the buy premium button
     */
    private void updateuipremium() {
        // Only hides the button; nothing here shows it again.
        if (App.getInstance().getHaspremium()) {
            //user has premium
            buypremium.setVisibility(View.GONE);
        }
    }

    /**
     * populates the list of images with an adapter
     * Layout params set here
     */
    private void setGrid() {
        // Decodes every bundled icon and scales it to a square one sixth of the screen width, e.g.
        // 180 px on a 1080 px wide display. Three columns and a height equal to the screen width
        // give the grid a fixed size inside the dialog.
        ArrayList<Bitmap> thumbnails = new ArrayList<>();
        for (int i = 0; i < Utility.icons.length; i++) {
            icon = BitmapFactory.decodeResource(getResources(), Utility.icons[i]);
            thumbnail = ThumbnailUtils.extractThumbnail(icon, width / 6, width / 6);
            thumbnails.add(thumbnail);
            // set icon and thumbnail to null
            thumbnail = null;
            icon = null;
        }
        // Gives the adapter the same cell size used for the thumbnails.
        GridAdapter iAdapter = new GridAdapter(getActivity(), thumbnails, width / 6);
        grid.setNumColumns(3);
        grid.setAdapter(iAdapter);
        ViewGroup.LayoutParams params = grid.getLayoutParams();
        // change grid height. nested grid
        params.height = width;
        grid.setLayoutParams(params);
        // user is editing an existing notification
        if (editnotification == 1) {
            // This must run after prev_image and fl are assigned from the current dialog. Both
            // dialog builders assign them before calling setGrid(). iconPosition must also be a valid
            // index into the Utility arrays.
            getNotifIcon();
        }
        // A tap stores the grid position. That index also selects entries in Utility.icons,
        // in_dialog_colors and frame_background, so those arrays must stay aligned with the grid
        // order.
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // set the icon on the preview
                iconPosition = position;
                prev_image.setImageResource(Utility.icons[position]);
                prev_image.setBackgroundColor(getResources().getColor(Utility.in_dialog_colors[position]));
                fl.setBackgroundResource(Utility.frame_background[position]);

            }
        });
    }

    /**
     * retrieves stored notification icon for notification notification being edited
     */
    private void getNotifIcon() {

        // Uses iconPosition as an index into the Utility arrays; a position outside them throws.
        prev_image.setImageResource(Utility.icons[iconPosition]);
        prev_image.setBackgroundColor(getResources().getColor(Utility.in_dialog_colors[iconPosition]));
        fl.setBackgroundResource(Utility.frame_background[iconPosition]);
        // Reloads a stored photo at full size through MediaStore, has the activity crop it to a
        // circle, and draws it as the frame background. Any failure only shows a toast and leaves
        // the photo frame as it was.
        if (imageuri != null) {

            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), Uri.parse(imageuri));
                notificon_imagel = ((Viewpager) getActivity()).getCircleBitmap(bitmap);
                f2.setBackgroundResource(R.color.framegrey);
                user_icon.setBackgroundResource(R.color.framegrey);
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), notificon_imagel);
                f2.setBackground(bitmapDrawable);
                user_icon.setVisibility(View.GONE);
            } catch (Exception e) {
                Toast.makeText(getActivity(), "An error ocurred while fetching the image", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }

        }
    }

    /**
     * show the dilog for multiline notification. Allow user to decide the message properties
     */
    private void setMultiLineNotif(Boolean linel2, Boolean linel3) {

        // three lines allowed. hide the lines not needed
        final Dialog listDialog = new Dialog(getActivity());
        // Builds the multiline preview; like the single-line one, it reassigns the shared view
        // fields before calling setGrid.
        listDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        listDialog.setContentView(R.layout.preview_multiline);
        listDialog.setCancelable(true);

        // set the texts/components of the notification template
        this.prev_title = listDialog.findViewById(R.id.title_prev);
        this.prev_title.setText(this.titl);
        TextView prev_from = listDialog.findViewById(R.id.msg_from);
        // Sets the sender label only when a sender exists; otherwise the view keeps its layout
        // text.
        if (!from.isEmpty()) {
            prev_from.setText(from + " : ");
        }
        TextView prev_l1 = listDialog.findViewById(R.id.msg_l1);
        prev_l1.setText(msg);
        TextView prev_l2 = listDialog.findViewById(R.id.msg_l2);
        prev_l2.setText(lin2);
        TextView prev_l3 = listDialog.findViewById(R.id.msg_l3);
        prev_l3.setText(lin3);
        if (linel2 && linel3) {
            multilines = "11";
        } else if (!linel2 && linel3) {
            multilines = "01";
            prev_l2.setVisibility(View.GONE);
        } else if (linel2 && !linel3) {
            multilines = "10";
            prev_l3.setVisibility(View.GONE);
        }
        this.prev_image = listDialog.findViewById(R.id.notif_icon);
        this.user_icon = listDialog.findViewById(R.id.user_icon);
        this.fl = listDialog.findViewById(R.id.framelayout);
        this.f2 = listDialog.findViewById(R.id.framelayout2);
        f2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    if (!checkIfAlreadyhavePermission()) {
                        // Asks for both read and write, matching what checkIfAlreadyhavePermission
                        // tests.
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, SELECT_PHOTO);
                    } else {
                        // open gallery
                        // check if app has premium version
                        if (App.getInstance().getHaspremium()) {
                            photoFromGallery();
                        } else {
                            if (searchformultipleiconNotifs()) {
                                //already using multiple icons
                                ((Viewpager) getActivity()).showUserIconDialog();
                            } else {
                                photoFromGallery();
                            }
                        }
                    }
                }
            }
        });

        // add buttons to reset/preview and save(go)
        this.reset = listDialog.findViewById(R.id.reset);
        this.go = listDialog.findViewById(R.id.go);
        grid = listDialog.findViewById(R.id.logo_grid);
        // Runs after prev_image, fl and f2 are assigned above, so a possible getNotifIcon call
        // draws into this dialog's views.
        setGrid();
        this.reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                message.getText().clear();
                title.getText().clear();
                line2.getText().clear();
                line3.getText().clear();
                message_from.getText().clear();
                listDialog.dismiss();
            }
        });
        // Matches the single-line Save except that multilines carries the flag chosen above.
        this.go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                editnotification = 0;
                // set notification icon here
                if (iconPosition == -1) {
                    Toast.makeText(getActivity(), "Please select an icon", Toast.LENGTH_SHORT).show();
                } else {
                    int hr = sh_Pref.getInt("hour", 0);
                    int min = sh_Pref.getInt("minute", 0);
                    int schedule = sh_Pref.getInt("schedule", 0);
                    mNotificationModel.setTitle(titl);
                    mNotificationModel.setMessage(msg);
                    mNotificationModel.setIconof(String.valueOf(iconPosition));
                    mNotificationModel.setImageuri(imageuri);
                    mNotificationModel.setFrom_msg(from);
                    mNotificationModel.setMultiplelines(multilines);
                    mNotificationModel.setLine1(lin2);
                    mNotificationModel.setLine2(lin3);
                    if (schedule == 0) {
                        //show notification now
                        mNotificationModel.setSchedule("0");
                        if (!newNotificationViewModel.generateNotification(mNotificationModel)) {
                            Toast.makeText(getActivity(), R.string.notification_not_posted, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        if (hr != 0 || min != 0) {
                            //schedule notification
                            Calendar calBefore = Calendar.getInstance();
                            Calendar cal = (Calendar) calBefore.clone();
                            cal.set(calBefore.get(Calendar.YEAR),
                                    calBefore.get(Calendar.MONTH),
                                    calBefore.get(Calendar.DATE),
                                    hr, min);
                            mNotificationModel.setSchedule(String.valueOf(cal.getTimeInMillis()));
                        }
                    }
                    listDialog.dismiss();
                    newNotificationViewModel.insertNotification(mNotificationModel);
                    ((Viewpager) getActivity()).startNotificationService();

                }

            }
        });
        listDialog.show();
        // Does the same cleanup as the single-line dialog: resets the icon unless editing, hides
        // the timer view and sets schedule to 0.
        listDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

                if (editnotification != 1) {
                    iconPosition = -1;
                }
                //show state to inactive
                getActivity().findViewById(R.id.timer).setVisibility(View.GONE);
                toEdit = sh_Pref.edit();
                toEdit.putInt("schedule", 0);//0 is false, 1 is true
                toEdit.apply();

            }
        });

    }

    /**
     * check whether user has allowed file reads and writes
     */
    private boolean checkIfAlreadyhavePermission() {
        // Returns true only when both storage permissions are granted; one missing grant makes the
        // frame click request again.
        int read = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int write = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (read == PackageManager.PERMISSION_GRANTED && write == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only grantResults[0] is checked. On a grant the picker opens directly, without the
        // premium and icon-count checks the frame click makes.
        if (requestCode == SELECT_PHOTO) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                //permission was granted so open gallery
                photoFromGallery();
            } else {
                //permission not granted. show snackbar with option to change settings
                Snackbar snackbar = Snackbar
                        .make(root, R.string.permission_settings, Snackbar.LENGTH_LONG);
                // On denial, the Snackbar action opens this app's system settings page so the user
                // can grant storage access.
                snackbar.setAction(R.string.settings, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //open settings to allow permission
                        Intent appSettings = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:galsalio.com.zerofall"));
                        startActivity(appSettings);
                    }
                });
                snackbar.setActionTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                snackbar.show();
            }
        }
    }

    /**
     * check if user has already scheduled a notification
     *
     * @return true if a scheduled notification exists
     */
    private Boolean searchformultipleNotifs() {
        // Returns true at the first notification whose schedule is not "0", that is, any scheduled
        // one; an empty list gives false. getValue() reads the last emitted list without waiting
        // for a new one.
        allNotifications = newNotificationViewModel.getAllNotifications();
        for (int i = 0; i < allNotifications.getValue().size(); i++) {
            if (allNotifications.getValue().get(i).getSchedule().equals("0")) {
                // do nothing
            } else {
                //already set the maximum number of allowed notifications
                return true;
            }
        }
        // not set any notification yet
        return false;
    }

    /**
     * check if user is using multiple icons already
     *
     * @return true if exactly two notifications use a user icon
     */

    private Boolean searchformultipleiconNotifs() {
        int count = -1;
        allNotifications = newNotificationViewModel.getAllNotifications();
        // count starts at -1 and grows by one for each notification with a non-null imageuri.
        // Example: none leaves -1, one gives 0, and three give 2, each returning false.
        for (int i = 0; i < allNotifications.getValue().size(); i++) {
            if (allNotifications.getValue().get(i).getImageuri() != null) {
                //already using icons for notification
                count++;
            }

        }
        if (count == 1) {
            //already set the maximum number of allowed icons
            return true;
        } else {
            return false;
        }
    }

    /**
     * converts URI to Bitmap
     */
    public Bitmap getThumbnail(Uri uri) throws IOException {
        // Decodes in two passes: the first reads only the dimensions, and the second decodes with
        // a power-of-two sample size that brings the longer side near 64 pixels. The second pass
        // opens a new stream because the first has been consumed.
        InputStream input = getActivity().getContentResolver().openInputStream(uri);
        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        onlyBoundsOptions.inJustDecodeBounds = true;
        onlyBoundsOptions.inDither = true;//optional
        onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
        BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
        input.close();
        // Dimensions of -1 mean the stream could not be decoded as an image, so the method returns
        // null.
        if ((onlyBoundsOptions.outWidth == -1) || (onlyBoundsOptions.outHeight == -1)) {
            return null;
        }
        int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight : onlyBoundsOptions.outWidth;
        // originalSize / 64 is integer division before widening. Example: a 1000 px longer side
        // gives 15, sampled at 8, decoding to about 125 px; a 100 px side gives 1, so no sampling.
        double ratio = (originalSize > 64) ? (originalSize / 64) : 1.0;
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
        bitmapOptions.inDither = true;//optional
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        input = getActivity().getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
        input.close();
        return bitmap;
    }


    /**
     * handles the picked user icon. Converts the uri to a bitmap, which is scaled down to a specific size(64) and cropped circular
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SELECT_PHOTO:
                // A result other than OK with data, or another request code, clears selectedImage
                // and imageuri, so the next Save stores no photo.
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        selectedImage = data.getData();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            // Takes a persistable read and write grant so the URI stays usable
                            // after this session, which getNotifIcon needs when the notification
                            // is edited later.
                            getContext().getContentResolver().takePersistableUriPermission(selectedImage, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        }

                        //set image uri here
                        imageuri = selectedImage.toString();

                        if (selectedImage != null) {
                            try {
                                // Crops the decoded bitmap to a 64 by 64 centre square, has the
                                // activity make it circular, and shows it in user_icon and as the
                                // frame background. An IOException shows only a toast and leaves
                                // imageuri set.
                                notificon_imagel = getThumbnail(selectedImage);
                                f2.setBackgroundResource(R.color.framegrey);
                                user_icon.setBackgroundResource(R.color.framegrey);
                                user_icon.setVisibility(View.GONE);
                                notificon_imagel = ThumbnailUtils.extractThumbnail(notificon_imagel, 64, 64);
                                // crop image to circular
                                notificon_imagel = ((Viewpager) getActivity()).getCircleBitmap(notificon_imagel);
                                user_icon.setImageBitmap(notificon_imagel);
                                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), notificon_imagel);
                                f2.setBackground(bitmapDrawable);
                            } catch (IOException e) {
                                e.printStackTrace();
                                Toast.makeText(getActivity(), "An error ocurred while fetching the image", Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        // no photo returned
                        selectedImage = null;
                        imageuri = null;
                    }
                } else {
                    // photo pick was cancelled
                    selectedImage = null;
                    imageuri = null;
                }
                break;
            default:
                selectedImage = null;
                imageuri = null;
                break;
        }
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        // Registers with the activity so its updates reach updateUi and editnotification;
        // onDestroy unregisters through App.
        super.onAttach(activity);
        ((Viewpager) activity).registerDataUpdateListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        App.getInstance().unregisterDataUpdateListener(this);
    }

    @Override
    public void newOrder() {

    }

    @Override
    public void updateUi() {
        // Called by the host when data changes; only the buy button state is refreshed.
        updateuipremium();
    }

    /**
     * Loads a saved notification into the form. Next then previews it with its stored icon and
     * photo, and Save ends edit mode.
     */
    @Override
    public void editnotification(Notification notification) {

        // get the values from this notification
        editnotification = 1;//is true
        // iconof holds the grid position written with String.valueOf(iconPosition) on save. Text that
        // is not a number throws NumberFormatException here.
        iconPosition = Integer.parseInt(notification.getIconof());
        title.setText(notification.getTitle());
        message.setText(notification.getMessage());
        message_from.setText(notification.getFrom_msg());
        // imageuri survives the next Next press because editnotification is now 1.
        imageuri = notification.getImageuri();
        // A null flag is treated as a single-line notification.
        multilines = notification.getMultiplelines();
        if (multilines != null) {
            // set values for multiline notification
            line3.setText(notification.getLine2());
            // The line2 and line3 fields take the model's line1 and line2, mirroring how Save
            // stores lin2 and lin3.
            line2.setText(notification.getLine1());
        } else {
            // it is a single line notification
            line2.getText().clear();
            line3.getText().clear();
            message_from.getText().clear();
        }
    }

}
