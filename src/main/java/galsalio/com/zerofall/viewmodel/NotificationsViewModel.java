/*
 * Backs UI code that observes and deletes stored notifications and can repost one to the system. A
 * Repository supplies a LiveData list, fetched once in the constructor and handed out unchanged,
 * and receives deletes. generateNotification maps a stored record onto a NotificationCompat
 * builder: the multiplelines code picks a big-text or inbox layout and the numeric iconof selects
 * icon, colour and notification id. getCircleBitmap crops an attached photo into a round large
 * icon.
 */
package galsalio.com.zerofall.viewmodel;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.lang.reflect.Field;
import java.util.List;

import galsalio.com.zerofall.R;
import galsalio.com.zerofall.Utility;
import galsalio.com.zerofall.model.Notification;
import galsalio.com.zerofall.model.Repository;

public class NotificationsViewModel extends AndroidViewModel {

    private Repository repository;
    /**
     * Every caller of getNotifications receives this same LiveData instance, so all observers see
     * the same stream.
     */
    private LiveData<List<Notification>> notifications;
    public NotificationsViewModel(@NonNull Application application) {
        super(application);
        repository = new Repository(application);
        notifications = repository.getallNotifications();
    }

    public LiveData<List<Notification>> getNotifications() {
        return notifications;
    }
    public void deleteNotifications(Notification notification){
        // Deletion is delegated whole to the Repository; observers of the list see the change only
        // if that LiveData emits again.
        repository.deleteNotification(notification);
    }

    /**
     * Posts a system notification from a stored Notification. A non-numeric iconof or a null
     * sender name throws to the caller. After that point, any exception returns false and nothing
     * is shown; true means it was posted.
     */
    public boolean generateNotification(Notification notification) {
        // The parsed value indexes Utility.icons and Utility.notifs_colors and also becomes the id
        // for notify.
        int iconof = Integer.parseInt(notification.getIconof());
        String title = notification.getTitle();
        String message = notification.getMessage();
        String linesof = notification.getMultiplelines();
        String message1 = notification.getLine1();
        String message2 = notification.getLine2();
        String name_if_there = notification.getFrom_msg();
        String imageuri = notification.getImageuri();

        // With a sender "X" and message "hello" the body becomes "X : hello"; an empty sender
        // leaves it unchanged.
        if(!name_if_there.isEmpty())
            message =  name_if_there + " : "+message;

        try {
            NotificationManager mNotificationManager = (NotificationManager) getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel exists only on Android O and later and is re-created on each call. An
            // existing id keeps the importance and settings the user already set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = "Create Notifications";
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel("01", name, importance);
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.RED);
                mChannel.setShowBadge(true);
                mChannel.setLockscreenVisibility(android.app.Notification.VISIBILITY_PUBLIC);
                mNotificationManager.createNotificationChannel(mChannel);
            }
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplication(), "01");
            // "" shows message as big text. "11", "10" and "01" build an inbox list of message
            // plus line1 and line2, line1 alone, or line2 alone. Any other non-empty code applies
            // no style and no content text. A null linesof throws and leads to false.
            if (!linesof.equals("")) {
                if (linesof.equals("11") || linesof.equals("10") || linesof.equals("01")) {
                    NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                    inboxStyle.addLine(message);
                    if (linesof.equals("11")) {
                        String[] events = {message1, message2};
                        for (String line : events) {
                            inboxStyle.addLine(line);
                        }
                    } else if (linesof.equals("10")) {
                        String[] events = {message1};
                        for (String line : events) {
                            inboxStyle.addLine(line);
                        }
                    } else if (linesof.equals("01")) {
                        String[] events = {message2};
                        for (String line : events) {
                            inboxStyle.addLine(line);
                        }
                    }
                    inboxStyle.setBigContentTitle(title);
                    // With an empty sender this collapsed text is only "Message from ".
                    mBuilder.setContentText("Message from "+name_if_there);
                    inboxStyle.setSummaryText("1 New Message");
                    mBuilder.setStyle(inboxStyle);
                }
            } else {
                mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
                mBuilder.setContentText(message);
            }
            // Index 19 gets a bundled large icon, but an attached image replaces it since
            // setLargeIcon is called again below.
            if (iconof == 19) {
                Bitmap largeIcon = BitmapFactory.decodeResource(getApplication().getResources(),
                        R.drawable.ic_twitter_large);
                mBuilder.setLargeIcon(largeIcon);
            }

            if(imageuri!=null){

                // A URI that cannot be opened or decoded throws, so the method returns false and
                // nothing is posted.
                Bitmap photo = MediaStore.Images.Media.getBitmap(getApplication().getContentResolver(), Uri.parse(imageuri));
                photo = getCircleBitmap(photo);
                mBuilder.setLargeIcon(photo);
            }
            // The later setDefaults overrides the earlier one, leaving sound and lights. Indexes
            // 15 and 16 use a fixed small icon, other indexes use Utility.icons, and the 2 is the
            // drawable level. An out-of-range iconof throws and returns false.
            mBuilder.setAutoCancel(true).setDefaults(android.app.Notification.DEFAULT_ALL)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(iconof != 15 && iconof != 16 ? Utility.icons[iconof] : R.drawable.notification_snapch, 2)
                    .setColor(getApplication().getResources().getColor(Utility.notifs_colors[iconof]))
                    .setContentTitle(title).setDefaults(android.app.Notification.DEFAULT_SOUND | android.app.Notification.DEFAULT_LIGHTS);

            android.app.Notification notification_being_created = mBuilder.build();

            // On MIUI, mark the notification so the app's own icon is shown
            if (Build.BRAND.toLowerCase().contains("xiaomi") &&
                    !Build.MODEL.toLowerCase().contains("mi a1")) {
                Class miuiNotificationClass = Class.forName("android.app.MiuiNotification");
                Object miuiNotification = miuiNotificationClass.newInstance();
                Field customizedIcon = miuiNotification.getClass().getDeclaredField("customizedIcon");
                customizedIcon.setAccessible(true);
                customizedIcon.set(miuiNotification, true);
                Field field = notification_being_created.getClass().getField("extraNotification");
                field.setAccessible(true);
                field.set(notification_being_created, miuiNotification);
            }

            // Posting under iconof means a second notification with the same index replaces the
            // first still on screen.
            mNotificationManager.notify(iconof, notification_being_created);
            return true;
        } catch (Exception localException) {
            return false;
        }
    }

    /**
     * Returns a new square bitmap holding a circular center crop and recycles the input, so the
     * caller's bitmap is unusable afterwards. For a 200x300 input the output is 200x200, yOffset
     * is 50 and the source rect is (0,50)-(200,250).
     */
    Bitmap getCircleBitmap(Bitmap bitmap) {
        final Bitmap output;
        final Rect rect;
        if (bitmap.getWidth() > bitmap.getHeight()) {
            output = Bitmap.createBitmap(bitmap.getHeight(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            int xOffset = (bitmap.getWidth() - bitmap.getHeight()) / 2;
            rect = new Rect(xOffset, 0, xOffset + bitmap.getHeight(), bitmap.getHeight());
        } else {
            output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getWidth(), Bitmap.Config.ARGB_8888);
            int yOffset = (bitmap.getHeight() - bitmap.getWidth()) / 2;
            rect = new Rect(0, yOffset, bitmap.getWidth(), yOffset + bitmap.getWidth());
        }
        final Rect rect2 = new Rect(0, 0, output.getWidth(), output.getHeight());
        final Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        // Starts from full transparency so the corners outside the circle stay clear.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xFF424242);
        // Integer division truncates before widening, so a 201-pixel side yields radius 100.
        float radius = output.getWidth() / 2;
        canvas.drawCircle(radius, radius, radius, paint);
        // SRC_IN draws the photo only where the circle left alpha, so the grey fill never shows.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect2, paint);
        bitmap.recycle();
        return output;
    }
}
