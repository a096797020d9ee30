/*
 * Backs UI code that inserts, updates and observes stored notifications and posts one as a system
 * notification. The constructor takes the repository's LiveData list once and counts it once, and
 * later calls read those saved values. generateNotification parses iconof to choose icon, colour
 * and notification id and uses the multiplelines code to choose an inbox layout. It loads and
 * rounds an attached image through the static getCircleBitmap before building and posting. Unlike
 * an empty code elsewhere, an empty multiplelines here sets only plain content text.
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

public class ServiceNotificationViewModel extends AndroidViewModel {
    private Repository repository;
    private LiveData<List<Notification>> allNotifications;

    public ServiceNotificationViewModel(@NonNull Application application) {
        super(application);
        repository = new Repository(application);
        // Kept as the single LiveData that getAllNotifications returns to every caller.
        allNotifications = repository.getallNotifications();
        try{
            // getValue() is null until the LiveData holds a value, and the resulting exception is
            // caught to set size to 0.
            size = repository.getallNotifications().getValue().size();
        }catch (Exception e){
            size = 0;
        }
    }
    public void updateScheduledNotification(Notification notification){
        repository.updateScheduledNotification(notification);
    }

    /**
     * It has no initializer, so the value the constructor assigns above stands even though the
     * field is declared after it; it is never refreshed.
     */
    private int size;

    public int sizeOfNotifications() {
        return size;
    }

    public void insertNotification(Notification notification){
        repository.insertNotification(notification);
    }
    public LiveData<List<Notification>> getAllNotifications(){
        return allNotifications;
    }

    /**
     * Posts a notification built from a stored Notification. A non-numeric iconof or a null sender
     * throws to the caller. Every later exception returns false, with nothing posted; true means
     * it was posted.
     */
    public boolean generateNotification(Notification notification) {
        // The parsed value indexes Utility.icons and Utility.notifs_colors and is the id later
        // given to notify.
        int iconof = Integer.parseInt(notification.getIconof());
        String title = notification.getTitle();
        String message = notification.getMessage();
        String linesof = notification.getMultiplelines();
        String message1 = notification.getLine1();
        String message2 = notification.getLine2();
        String name_if_there = notification.getFrom_msg();
        String imageuri = notification.getImageuri();

        // A non-empty sender is prefixed, e.g. "X" and "hello" give "X : hello".
        if(!name_if_there.isEmpty())
            message =  name_if_there + " : "+message;

        try {
            NotificationManager mNotificationManager = (NotificationManager) getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel only exists on Android O and later and is re-created on every call.
            // Re-creating an existing id does not change importance or user settings.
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
            // "11", "10" and "01" give an inbox list of message followed by line1 and line2, line1
            // only, or line2 only. Any other non-empty code sets no style and no content text. A
            // null linesof throws and returns false.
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
                    // With an empty sender this collapsed text reads "Message from ".
                    mBuilder.setContentText("Message from "+name_if_there);
                    inboxStyle.setSummaryText("1 New Message");
                    mBuilder.setStyle(inboxStyle);
                }
            } else {
                // With an empty code only the one-line content text is set, with no big-text
                // style.
                mBuilder.setContentText(message);
            }
            // Index 19 gets a bundled large icon, which an attached image replaces through the
            // later setLargeIcon call.
            if (iconof == 19) {
                Bitmap largeIcon = BitmapFactory.decodeResource(getApplication().getResources(),
                        R.drawable.ic_twitter_large);
                mBuilder.setLargeIcon(largeIcon);
            }

            if(imageuri!=null){

                // An unreadable or missing image URI throws and the method returns false without
                // posting.
                Bitmap photo = MediaStore.Images.Media.getBitmap(getApplication().getContentResolver(), Uri.parse(imageuri));
                photo = getCircleBitmap(photo);
                mBuilder.setLargeIcon(photo);
            }
            // The second setDefaults overrides the first, so the result uses sound and lights
            // only. Indexes 15 and 16 take a fixed small icon, others come from Utility.icons, and
            // the 2 is the drawable level. An iconof beyond either array throws and returns false.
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

            // Using iconof as the id means a new notification with the same index replaces the one
            // on screen.
            mNotificationManager.notify(iconof, notification_being_created);
            return true;
        } catch (Exception localException) {
            return false;
        }
    }

    /**
     * Static, so it needs no instance. It returns a new square bitmap with a circular center crop
     * and recycles the input. For 300x200 the output is 200x200 with source rect (50,0)-(250,200);
     * equal sides take the else branch with offset 0.
     */
    public static Bitmap getCircleBitmap(Bitmap bitmap) {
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
        // Starts fully transparent so pixels outside the circle stay clear.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xFF424242);
        // Truncating integer division: a 201-pixel side gives radius 100.
        float radius = output.getWidth() / 2;
        canvas.drawCircle(radius, radius, radius, paint);
        // SRC_IN keeps the photo only inside the drawn circle, so the grey fill is never visible.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect2, paint);
        bitmap.recycle();
        return output;
    }
}
