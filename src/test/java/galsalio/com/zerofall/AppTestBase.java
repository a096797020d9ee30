/*
 * Base for Robolectric tests. Before each test it starts an AdServer with the image that adImage()
 * gives and routes HTTP through it. It then sets up a Viewpager, drains the main looper and keeps
 * the compose page. After each test it stops the server and clears Billing's paid flag, so premium
 * never carries over to the next test. The helpers drive the UI as a user would, by typing,
 * clicking and picking an icon. They read results back from the notification manager, the
 * db_update preferences and the database.
 */
package galsalio.com.zerofall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import standin.adserver.AdServer;
import standin.billing.Billing;

/** Starts the app as its launcher does, beside an ad server stand-in with no ad to give. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    AdServer server;
    ActivityController<Viewpager> controller;
    Viewpager activity;
    MainActivity compose;

    /**
     * Subclasses override this to give the server an ad image; null leaves it with no ad to serve.
     */
    byte[] adImage() throws Exception {
        return null;
    }

    @Before
    public void launch() throws Exception {
        server = new AdServer(adImage());
        server.proxyHttp();
        // setup() takes the activity through create, start, resume and visible before returning.
        controller = Robolectric.buildActivity(Viewpager.class).setup();
        activity = controller.get();
        // Runs the main-looper tasks still pending, such as the pager's fragment transaction, so
        // page(0) can find the fragment.
        idle();
        compose = (MainActivity) page(0);
    }

    @After
    public void stopServer() {
        server.stop();
        Billing.setPaid(false);
    }

    Fragment page(int i) {
        // The tag FragmentPagerAdapter gives the page at position i; null if that page has not
        // been created yet.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times, 10 ms apart, which is about five seconds at most, and idles the
        // looper each time so posted callbacks run. On timeout it returns quietly and leaves the
        // check to the caller's assertion.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    void click(int id) {
        click(activity.findViewById(id));
    }

    static void click(View view) {
        // Idling afterwards lets what the click posted, such as dialogs or toasts, appear before
        // the test looks.
        view.performClick();
        idle();
    }

    void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Types the form, presses Next and returns the preview that opens. */
    Dialog preview(String title, String message, String from, String line2, String line3) {
        type(R.id.title, title);
        type(R.id.message, message);
        type(R.id.message_from, from);
        type(R.id.line2, line2);
        type(R.id.line3, line3);
        click(R.id.next);
        return ShadowDialog.getLatestDialog();
    }

    static void pickIcon(Dialog preview, int index) {
        GridView grid = preview.findViewById(R.id.logo_grid);
        // performItemClick needs a child view, so one is built from the adapter; index serves as
        // both position and id.
        grid.performItemClick(grid.getAdapter().getView(index, null, grid), index, index);
    }

    /** Next, icon, Go: posts (or schedules) a one-line notification. */
    void post(String title, String message, String from, int icon) {
        Dialog preview = preview(title, message, from, "", "");
        pickIcon(preview, icon);
        click(preview.findViewById(R.id.go));
    }

    /** Whether the interstitial stand-in is the dialog on top; closes it. */
    static boolean interstitialShown() {
        Dialog latest = ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        // Only a dialog still showing counts, so an ad dismissed earlier is not found again.
        if (latest != null && latest.isShowing()) {
            latest.getWindow().getDecorView().findViewsWithText(found, "Advertisement", View.FIND_VIEWS_WITH_TEXT);
        }
        if (!found.isEmpty()) {
            // Dismissing the ad keeps it from covering later dialogs and from being counted twice.
            latest.dismiss();
        }
        return !found.isEmpty();
    }

    /** A several-lines row written straight through DatabaseClass, as the compose page stores one. */
    String insert(String icon, long time, String imagename) {
        DatabaseClass database = new DatabaseClass(activity);
        // Arguments follow the order Repository uses: message Body, title Lines, icon, false, the
        // time as schedule, the image name, sender Dee, multiplelines "11", then the two line
        // texts.
        String position = database.insert_new_item_multiline("Body", "Lines", icon, false, String.valueOf(time),
                imagename, "Dee", "11", "Two", "Three");
        database.close();
        return position;
    }

    /** A real image in APP_TEMP_FOLDER under the name photo1.jpg, as a picked photo is stored. */
    static void copyPhoto() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), Viewpager.APP_TEMP_FOLDER);
        folder.mkdirs();
        // Without REPLACE_EXISTING, Files.copy throws if photo1.jpg already exists, so a test
        // should call this only once.
        Files.copy(Paths.get("src/main/res/drawable/ic_app5.png"), new File(folder, "photo1.jpg").toPath());
    }

    SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; this opens the same file as App.getSharedPref.
        return activity.getSharedPreferences("db_update", 0);
    }

    NotificationManager notifications() {
        return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    ArrayList<HashMap<String, String>> rows() {
        // Reads the table afresh on every call, so repeated rows() calls see each insert made in
        // between.
        DatabaseClass database = new DatabaseClass(activity);
        ArrayList<HashMap<String, String>> rows = database.getAll_notifications();
        database.close();
        return rows;
    }
}
