/*
 * Robolectric tests of scheduled notifications, from the time picker through NotificationService
 * to the view models. A chosen time is kept in preferences until the next post stores a row for
 * that time and clears it, and without premium a pending row keeps the picker shut. startService
 * builds the service from the intent the activity started. The service then posts each due row
 * once, marks it sent with schedule 0 and sets db_updated, re-reading rows every CHECK_MS. The
 * last tests check a row that cannot be posted and how the view models read and change rows.
 */
package galsalio.com.zerofall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import galsalio.com.zerofall.viewmodel.NewNotificationViewModel;
import galsalio.com.zerofall.viewmodel.NotificationsViewModel;
import galsalio.com.zerofall.viewmodel.ServiceNotificationViewModel;

public class ScheduleTest extends AppTestBase {

    Dialog openPicker() {
        click(R.id.schedule);
        activity.getFragmentManager().executePendingTransactions();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    NotificationService startService() {
        // Uses the service intent the activity has already started, so the activity must be set up
        // first. It then runs onCreate and onStartCommand with start id 1.
        return Robolectric.buildService(NotificationService.class,
                shadowOf(activity.getApplication()).getNextStartedService()).create().startCommand(0, 1).get();
    }

    @Test
    public void aChosenTimeStoresTheRowForTodayAndPostsNothingYet() {
        TimePickerDialog picker = (TimePickerDialog) openPicker();
        picker.updateTime(21, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(21, prefs().getInt("hour", 0));
        assertEquals(7, prefs().getInt("minute", 0));
        // The schedule preference set to 1 marks a pending chosen time, and the post below resets
        // it to 0.
        assertEquals(1, prefs().getInt("schedule", 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.timer).getVisibility());

        post("Later", "Body", "", 4);
        Calendar stored = Calendar.getInstance();
        stored.setTimeInMillis(Long.parseLong(rows().get(0).get("schedule")));
        // Only the day of the month is compared, and it is expected to be today's even if 21:07
        // has already passed.
        assertEquals(Calendar.getInstance().get(Calendar.DATE), stored.get(Calendar.DATE));
        assertEquals(21, stored.get(Calendar.HOUR_OF_DAY));
        assertEquals(7, stored.get(Calendar.MINUTE));
        // A scheduled post waits for the service, so nothing is posted yet.
        assertEquals(0, shadowOf(notifications()).size());
        assertEquals(View.GONE, activity.findViewById(R.id.timer).getVisibility());
        assertEquals(0, prefs().getInt("schedule", 1));
    }

    @Test
    public void aPendingRowBlocksAnotherScheduleWithoutPremium() {
        insert("1", System.currentTimeMillis() + 3600000, null);
        click(R.id.schedule);
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(info.isShowing());
        assertTrue(shadowOf(info).getMessage().toString().contains("premium"));
        assertNull(activity.getFragmentManager().findFragmentByTag("TimePicker"));
    }

    @Test
    public void theServicePostsDueRowsOnceWithTheirPhoto() throws Exception {
        copyPhoto();
        // Due one second ago, while the next row is due in an hour.
        String due = insert("7", System.currentTimeMillis() - 1000, "photo1.jpg");
        insert("8", System.currentTimeMillis() + 3600000, null);

        startService();
        Notification posted = shadowOf(notifications()).getNotification(7);
        assertEquals("Message from Dee", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(3, posted.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES).length);
        assertNotNull(posted.getLargeIcon());
        assertNull(shadowOf(notifications()).getNotification(8));
        assertEquals(1, prefs().getInt("db_updated", 0));
        for (java.util.HashMap<String, String> row : rows()) {
            // Each row has schedule 0 exactly when it is the due one.
            assertEquals(row.get("position").equals(due), row.get("schedule").equals("0"));
        }

        notifications().cancelAll();
        // Another service pass after the cancel posts nothing, since a row marked 0 is not due
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(NotificationService.CHECK_MS));
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void aRowThatCannotBePostedStaysPendingAndEachViewModelSaysSo() {
        ShadowBuild.setBrand("Xiaomi"); // a device of that brand without the vendor class
        insert("7", System.currentTimeMillis() - 1000, null);
        startService();
        assertEquals(0, shadowOf(notifications()).size());
        // The failed row keeps its time instead of being marked 0.
        assertFalse(rows().get(0).get("schedule").equals("0"));

        Application app = activity.getApplication();
        NotificationsViewModel stored = new NotificationsViewModel(app);
        galsalio.com.zerofall.model.Notification row = stored.getNotifications().getValue().get(0);
        // Both view models report the failed post as false.
        assertFalse(stored.generateNotification(row));
        assertFalse(new NewNotificationViewModel(app).generateNotification(row));
    }

    @Test
    public void theServiceSeesNewRowsAndNeverPostsADeletedOne() throws Exception {
        startService();
        long soon = System.currentTimeMillis() + 1000;
        // Due one second ahead by the wall clock, which idling the looper does not move.
        String deleted = insert("9", soon, null);
        insert("10", soon, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(NotificationService.CHECK_MS));
        // The first pass runs before the rows are due, so nothing is posted.
        assertEquals(0, shadowOf(notifications()).size());

        DatabaseClass database = new DatabaseClass(activity);
        database.delete_notif(Integer.parseInt(deleted));
        database.close();
        // A real sleep carries the wall clock past soon, so the next pass finds row 10 due and no
        // longer finds the deleted row 9.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(NotificationService.CHECK_MS));
        assertNull(shadowOf(notifications()).getNotification(9));
        assertNotNull(shadowOf(notifications()).getNotification(10));
    }

    @Test
    public void theRepositoryGivesTheViewModelsEachRow() {
        Application app = activity.getApplication();
        post("Plain", "Text", "", 3);
        new ServiceNotificationViewModel(app).insertNotification(new galsalio.com.zerofall.model.Notification(
                "Photo", "Msg", "Eve", "4", "file:///x/" + Viewpager.APP_TEMP_FOLDER + "/photo9.jpg", "123", "10", "L1", ""));

        List<galsalio.com.zerofall.model.Notification> all = new NotificationsViewModel(app).getNotifications().getValue();
        assertEquals(2, all.size());
        galsalio.com.zerofall.model.Notification plain = all.get(0), photo = all.get(1);
        assertEquals("", plain.getFrom_msg());
        assertEquals("", plain.getMultiplelines());
        assertNull(plain.getImageuri());
        // Only the file name of the given URI is stored, and an empty line comes back as null.
        assertEquals("photo9.jpg", rows().get(1).get("imagename"));
        assertNull(rows().get(1).get("line2"));
        // On reading back, the name is resolved under external storage, and comparing paths leaves
        // out how each form writes the file scheme.
        assertEquals(new File(Environment.getExternalStorageDirectory() + "/" + Viewpager.APP_TEMP_FOLDER,
                "photo9.jpg").toURI().getPath(), android.net.Uri.parse(photo.getImageuri()).getPath());
        assertEquals("10", photo.getMultiplelines());

        ServiceNotificationViewModel service = new ServiceNotificationViewModel(app);
        // Marks the photo row sent by setting its stored schedule to 0.
        service.updateScheduledNotification(photo);
        assertEquals("0", rows().get(1).get("schedule"));
        new NotificationsViewModel(app).deleteNotifications(plain);
        assertEquals(1, new ServiceNotificationViewModel(app).sizeOfNotifications());
        assertFalse(rows().get(0).get("title").equals("Plain"));
    }
}
