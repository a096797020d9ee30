/*
 * Drives the compose page end to end. It covers form validation, the preview dialog, posting a
 * one-line or an inbox-style notification, and the row each one stores. It also covers the
 * interstitial that follows every second stored notification until premium is bought. Each posted
 * notification is fetched from the shadow NotificationManager by the picked icon index, which the
 * app uses as the notification id.
 */
package galsalio.com.zerofall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import standin.billing.Billing;

public class ComposeTest extends AppTestBase {

    @Test
    public void startOpensOnTheComposePageWithTheRecentPageNext() {
        // Item 0 is the compose page; page(1) already exists because the pager also creates the
        // neighbour of the current page.
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertTrue(page(1) instanceof RecentNotifications);
        for (int id : new int[]{R.id.title, R.id.message, R.id.message_from, R.id.line2, R.id.line3,
                R.id.schedule, R.id.next, R.id.buy_premium}) {
            assertTrue(compose.getView().findViewById(id).isShown());
        }
    }

    @Test
    public void postingNowShowsTheNotificationAndStoresTheRow() {
        // Icon 3 is both the iconof the row stores and the id used to fetch the notification
        // below.
        post("Hello", "See you at five", "Ann", 3);

        Notification posted = shadowOf(notifications()).getNotification(3);
        assertEquals("Hello", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // With a sender, the text is "<from> : <message>", and the row stores that joined text as
        // its message.
        assertEquals("Ann : See you at five", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(1, rows().size());
        assertEquals("Hello", rows().get(0).get("title"));
        assertEquals("Ann : See you at five", rows().get(0).get("message"));
        assertEquals("3", rows().get(0).get("iconof"));
        // "0" marks a notification posted at once; NotificationService never treats such a row as
        // due.
        assertEquals("0", rows().get(0).get("schedule"));
    }

    @Test
    public void anEmptyTitleOrMessageOpensNoPreview() {
        Dialog before = ShadowDialog.getLatestDialog();
        preview("", "text", "", "", "");
        assertEquals("This field is required.", ((EditText) activity.findViewById(R.id.title)).getError().toString());
        preview("Title", "", "", "", "");
        assertEquals("This field is required.", ((EditText) activity.findViewById(R.id.message)).getError().toString());
        // Neither invalid form opened a dialog, so the latest dialog is still the one from before.
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void goWithoutAnIconStoresNothing() {
        Dialog preview = preview("Hello", "text", "", "", "");
        click(preview.findViewById(R.id.go));
        assertEquals("Please select an icon", ShadowToast.getTextOfLatestToast());
        // Without an icon, Go only shows a toast: no row is stored and no notification is posted.
        assertEquals(0, rows().size());
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void severalLinesPostAnInboxNotificationAndStoreTheLines() {
        Dialog preview = preview("Team", "First", "Bob", "", "Third");
        // The empty line2 field hides msg_l2, while the filled line3 field shows in msg_l3.
        assertEquals(View.GONE, preview.findViewById(R.id.msg_l2).getVisibility());
        assertEquals("Third", ((TextView) preview.findViewById(R.id.msg_l3)).getText().toString());
        pickIcon(preview, 5);
        click(preview.findViewById(R.id.go));

        Notification posted = shadowOf(notifications()).getNotification(5);
        // Inbox style: the collapsed text names the sender and the summary counts one message. The
        // lines list skips the empty second field, so "Third" sits at index 1.
        assertEquals("Message from Bob", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("1 New Message", posted.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
        CharSequence[] lines = posted.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        assertEquals("First", lines[0].toString());
        assertEquals("Third", lines[1].toString());
        HashMap<String, String> row = rows().get(0);
        assertEquals("Bob", row.get("from"));
        // "01" matches the two extra fields, the second empty and the third filled; the empty one
        // is kept as "" in line1.
        assertEquals("01", row.get("multiplelines"));
        assertEquals("", row.get("line1"));
        assertEquals("Third", row.get("line2"));

        // the next one-line notification is a plain one again
        type(R.id.line3, "");
        // Clearing line3 is enough, since line2 was never filled.
        post("Solo", "Plain", "", 6);
        assertEquals("Plain", shadowOf(notifications()).getNotification(6).extras
                .getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void severalLinesNeedASender() {
        Dialog before = ShadowDialog.getLatestDialog();
        preview("Team", "First", "", "Second", "Third");
        assertEquals("This field is required for multiple notification",
                ((EditText) activity.findViewById(R.id.message_from)).getError().toString());
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void everySecondStoredNotificationShowsAnInterstitialUnlessPremium() {
        // Counting from launch, the first stored post shows no ad and the second one does.
        post("One", "text", "", 1);
        assertFalse(interstitialShown());
        post("Two", "text", "", 2);
        assertTrue(interstitialShown());

        // The test relies on buyFeature completing while Billing is marked paid, so premium is on
        // before the next two posts.
        Billing.setPaid(true);
        activity.buyFeature();
        post("Three", "text", "", 1);
        post("Four", "text", "", 2);
        // Posts three and four form another first-second pair, so no ad here shows that premium
        // took effect.
        assertFalse(interstitialShown());
        // Premium changes only the ads; all four posts are still stored.
        assertEquals(4, rows().size());
    }
}
