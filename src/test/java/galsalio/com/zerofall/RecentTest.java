/*
 * Robolectric tests of the Recent page, the pager's second page, which lists stored notifications
 * through NotiAdapter, plus tests of the older Notif_list_Adapter. Rows reach the list by a poll:
 * insertPhotoRow sets the db_updated flag after inserting, and row() advances the main looper so
 * the page reloads before a row is read. The tests cover order and the empty state, delete with a
 * confirmation only for pending rows, resend with an interstitial on every fourth, edit back into
 * the compose page, reused rows hiding lines, and the poll stopping once the activity is gone.
 */
package galsalio.com.zerofall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class RecentTest extends AppTestBase {

    /** Lets the Recent page's poll reload the list and shows that page. */
    View row(int index) {
        // 500 ms of main-looper time is enough for the page's poll to run at least once and reload
        // from the database.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        idle();
        RecyclerView list = page(1).getView().findViewById(R.id.list_notifs);
        return list.findViewHolderForAdapterPosition(index).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    void insertPhotoRow(long schedule) throws Exception {
        copyPhoto();
        insert("6", schedule, "photo1.jpg");
        // db_updated set to 1 is the flag the Recent page polls for. The last test shows that a
        // live page changes it and a destroyed one leaves it at 1.
        prefs().edit().putInt("db_updated", 1).commit();
    }

    @Test
    public void theListShowsRowsNewestFirstOrItsEmptyState() throws Exception {
        View empty = page(1).getView().findViewById(R.id.bg_text);
        assertTrue(empty.isShown());
        post("First", "Hello", "Ann", 3);
        insertPhotoRow(System.currentTimeMillis() + 3600000);

        // The photo row was inserted after the post, so it comes first, at index 0.
        View newest = row(0);
        assertFalse(empty.isShown());
        assertEquals("Lines", text(newest, R.id.notif_item_title));
        assertEquals("Dee : ", text(newest, R.id.msg_from));
        assertEquals("Two", text(newest, R.id.msg_l2));
        assertEquals("Three", text(newest, R.id.msg_l3));
        assertTrue(text(newest, R.id.scheduled_text).startsWith("SCHEDULED AT "));
        // A row with a photo shows it as a bitmap, while the plain row below falls back to the
        // user_icon drawable.
        assertTrue(((ImageView) newest.findViewById(R.id.app_icon)).getDrawable() instanceof BitmapDrawable);
        ImageView icon = newest.findViewById(R.id.notif_list_icon);
        // The icon colour is Utility.colors indexed by the row's icon number, here 6.
        assertEquals(activity.getColor(Utility.colors[6]), ((ColorDrawable) icon.getBackground()).getColor());

        View oldest = row(1);
        assertEquals("First", text(oldest, R.id.notif_item_title));
        assertEquals("Ann : Hello", text(oldest, R.id.msg_l1));
        assertEquals(View.GONE, oldest.findViewById(R.id.scheduled_text).getVisibility());
        assertEquals(R.drawable.user_icon, shadowOf(((ImageView) oldest.findViewById(R.id.app_icon)).getDrawable())
                .getCreatedFromResId());
    }

    @Test
    public void aSentRowGoesAtOnceAndAPendingOneOnlyOnYes() throws Exception {
        post("Sent", "Hello", "", 3);
        insertPhotoRow(System.currentTimeMillis() + 3600000);

        // The newest row is the pending one due in an hour, so deleting it asks first, and No
        // keeps both rows.
        click(row(0).findViewById(R.id.notif_item_delete));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This notification is never shown before. Do you want to remove it now? ",
                shadowOf(ask).getMessage().toString());
        click(ask.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(2, rows().size());
        click(row(0).findViewById(R.id.notif_item_delete));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(1, rows().size());

        // Only the sent row is left, and it is deleted at once with no dialog.
        click(row(0).findViewById(R.id.notif_item_delete));
        assertEquals(0, rows().size());
    }

    @Test
    public void resendPostsAgainAndEveryFourthShowsAnInterstitial() throws Exception {
        insertPhotoRow(0);
        View resend = row(0).findViewById(R.id.notif_item_resend);
        for (int i = 1; i <= 4; i++) {
            // Cancelling first makes getNotification(6) read only this click's post.
            notifications().cancelAll();
            click(resend);
            Notification posted = shadowOf(notifications()).getNotification(6);
            assertEquals("Message from Dee", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertNotNull(posted.getLargeIcon());
            assertEquals(i == 4, interstitialShown());
        }
    }

    @Test
    public void editFillsTheComposePageAndGoStoresIt() throws Exception {
        insertPhotoRow(0);
        // Edit switches the pager back to the compose page and fills its fields from the row.
        click(row(0).findViewById(R.id.notif_item_edit));
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("Lines", ((EditText) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("Dee", ((EditText) activity.findViewById(R.id.message_from)).getText().toString());
        assertEquals("Two", ((EditText) activity.findViewById(R.id.line2)).getText().toString());
        assertEquals("Three", ((EditText) activity.findViewById(R.id.line3)).getText().toString());

        click(R.id.next);
        Dialog preview = ShadowDialog.getLatestDialog();
        assertEquals(R.drawable.ic_app6, shadowOf(((ImageView) preview.findViewById(R.id.notif_icon)).getDrawable())
                .getCreatedFromResId());
        assertTrue(preview.findViewById(R.id.framelayout2).getBackground() instanceof BitmapDrawable);
        // Go stores a new row rather than changing the old one, and the new row keeps the photo
        // name and icon number.
        click(preview.findViewById(R.id.go));
        assertEquals(2, rows().size());
        assertEquals("photo1.jpg", rows().get(1).get("imagename"));
        assertEquals("6", rows().get(1).get("iconof"));
        assertNotNull(shadowOf(notifications()).getNotification(6).getLargeIcon());
    }

    @Test
    public void aReusedRowShowsOnlyItsOwnLinesAndAGoneListPollsNoMore() throws Exception {
        post("Plain", "Hello", "", 3);
        insertPhotoRow(0);
        RecyclerView list = (RecyclerView) row(0).getParent();
        NotiAdapter adapter = (NotiAdapter) list.getAdapter();
        NotiAdapter.ViewHolder holder = adapter.createViewHolder(list, 0);
        // Binding the three-line photo row and then the plain row into one holder checks that each
        // bind hides the lines the new row lacks.
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1);
        assertEquals(View.GONE, holder.msg_l2.getVisibility());
        assertEquals(View.GONE, holder.msg_l3.getVisibility());

        // After the activity is destroyed, a set flag survives a second of looper time, which
        // shows the page's poll has stopped.
        controller.pause().stop().destroy();
        prefs().edit().putInt("db_updated", 1).commit();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, prefs().getInt("db_updated", 0));
    }

    /**
     * Builds one row map for Notif_list_Adapter. Title and message derive from the position, as
     * T98 and M98, and every row uses icon 2.
     */
    static HashMap<String, String> item(String position, String schedule, String lines, String line1, String line2) {
        HashMap<String, String> item = new HashMap<>();
        item.put("position", position);
        item.put("schedule", schedule);
        item.put("title", "T" + position);
        item.put("message", "M" + position);
        item.put("iconof", "2");
        item.put("multiplelines", lines);
        item.put("line1", line1);
        item.put("line2", line2);
        return item;
    }

    @Test
    public void theOlderListAdapterKeepsEachRowsLinesAndMarksAPassedTimeSent() throws Exception {
        // Stored with a time an hour ahead, while the map below gives this row the schedule 0:00.
        String pending = insert("2", System.currentTimeMillis() + 3600000, null);
        ArrayList<HashMap<String, String>> data = new ArrayList<>(Arrays.asList(
                item(pending, "0:00", "11", "A1", "A2"), item("98", "0", "11", "B1", "B2"), item("99", "0", null, null, null)));
        Notif_list_Adapter adapter = new Notif_list_Adapter(activity, data, new DatabaseClass(activity));
        ListView parent = new ListView(activity);
        View first = adapter.getView(0, null, parent);
        // Drawing that row already rewrites its stored schedule to 0.
        assertEquals("0", rows().get(0).get("schedule"));

        adapter.getView(1, null, parent);
        // The first view's resend posts its own row's lines (A1), even after another row was
        // bound.
        click(first.findViewById(R.id.notif_item_resend));
        CharSequence[] lines = shadowOf(notifications()).getNotification(2).extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        assertEquals("A1", lines[1].toString());

        View reused = adapter.getView(2, first, parent);
        assertEquals(View.GONE, reused.findViewById(R.id.msg_l2).getVisibility());
        assertEquals(View.GONE, reused.findViewById(R.id.msg_l3).getVisibility());
    }
}
