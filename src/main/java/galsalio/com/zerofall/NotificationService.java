package galsalio.com.zerofall;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import java.util.Calendar;

import galsalio.com.zerofall.model.Notification;
import galsalio.com.zerofall.viewmodel.ServiceNotificationViewModel;

/**
 * Posts each stored notification whose scheduled time has come, once, and marks it sent. It reads
 * the rows afresh every CHECK_MS, so it sees rows that were written or deleted in between.
 */
public class NotificationService extends Service {
    static final long CHECK_MS = 5000;
    private final Handler handler = new Handler();
    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            postDue();
            handler.postDelayed(this, CHECK_MS);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler.removeCallbacks(check);
        check.run();
        return START_STICKY;
    }

    void postDue() {
        ServiceNotificationViewModel model = new ServiceNotificationViewModel(getApplication());
        long now = Calendar.getInstance().getTimeInMillis();
        boolean posted = false;
        for (Notification notification : model.getAllNotifications().getValue()) {
            String schedule = notification.getSchedule();
            if (!schedule.equals("0") && Long.parseLong(schedule) <= now) {
                if (model.generateNotification(notification)) {
                    model.updateScheduledNotification(notification);
                    posted = true;
                } // else it stays pending and is tried again on the next check
            }
        }
        if (posted) {
            // the Recent list reloads on this flag
            getSharedPreferences("db_update", MODE_PRIVATE).edit().putInt("db_updated", 1).commit();
        }
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(check);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
