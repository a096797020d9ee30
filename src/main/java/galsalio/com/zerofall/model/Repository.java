package galsalio.com.zerofall.model;

import android.app.Application;
import android.net.Uri;
import android.os.Environment;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import galsalio.com.zerofall.DatabaseClass;
import galsalio.com.zerofall.Viewpager;

/**
 * The view models' access to the RNOTIFICATIONS rows, through DatabaseClass, the app's one store.
 * NULL text columns read as "", and an image name as the file URI of that file in APP_TEMP_FOLDER.
 */
public class Repository {
    private DatabaseClass database;

    public Repository(Application application) {
        database = new DatabaseClass(application);
    }

    /** Every row as it is now; the value is set before this returns. */
    public LiveData<List<Notification>> getallNotifications() {
        List<Notification> notifications = new ArrayList<>();
        for (HashMap<String, String> row : database.getAll_notifications()) {
            String imagename = row.get("imagename");
            Notification notification = new Notification(text(row.get("title")), text(row.get("message")),
                    text(row.get("from")), text(row.get("iconof")),
                    imagename == null ? null : Uri.fromFile(new File(imageFolder(), imagename)).toString(),
                    text(row.get("schedule")), text(row.get("multiplelines")),
                    text(row.get("line1")), text(row.get("line2")));
            notification.setPosition(Integer.parseInt(row.get("position")));
            notifications.add(notification);
        }
        database.close();
        return new MutableLiveData<>(notifications);
    }

    public void insertNotification(Notification notification) {
        String imageuri = notification.getImageuri();
        database.insert_new_item_multiline(notification.getMessage(), notification.getTitle(),
                notification.getIconof(), false, notification.getSchedule(),
                imageuri == null || imageuri.isEmpty() ? null : Uri.parse(imageuri).getLastPathSegment(),
                orNull(notification.getFrom_msg()), orNull(notification.getMultiplelines()),
                orNull(notification.getLine1()), orNull(notification.getLine2()));
    }

    public void updateScheduledNotification(Notification notification) {
        database.update_scheduled(String.valueOf(notification.getPosition()));
    }

    public void deleteNotification(Notification notification) {
        database.delete_notif(notification.getPosition());
        database.close();
    }

    private static File imageFolder() {
        return new File(Environment.getExternalStorageDirectory(), Viewpager.APP_TEMP_FOLDER);
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    // the inverse of text(): the app's own rows keep NULL where a field is not used
    private static String orNull(String value) {
        return value == null || value.isEmpty() ? null : value;
    }
}
