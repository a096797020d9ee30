package galsalio.com.zerofall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.view.View;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ComposeTest extends AppTestBase {

    @Test
    public void startOpensOnTheComposePageWithTheRecentPageNext() {
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertTrue(page(1) instanceof RecentNotifications);
        for (int id : new int[]{R.id.title, R.id.message, R.id.message_from, R.id.line2, R.id.line3,
                R.id.schedule, R.id.next, R.id.buy_premium}) {
            assertTrue(compose.getView().findViewById(id).isShown());
        }
    }

    @Test
    public void postingNowShowsTheNotificationAndStoresTheRow() {
        post("Hello", "See you at five", "Ann", 3);

        Notification posted = shadowOf(notifications()).getNotification(3);
        assertEquals("Hello", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Ann : See you at five", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(1, rows().size());
        assertEquals("Hello", rows().get(0).get("title"));
        assertEquals("Ann : See you at five", rows().get(0).get("message"));
        assertEquals("3", rows().get(0).get("iconof"));
        assertEquals("0", rows().get(0).get("schedule"));
    }

    @Test
    public void anEmptyTitleOrMessageOpensNoPreview() {
        Dialog before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        preview("", "text", "", "", "");
        assertEquals("This field is required.", ((EditText) activity.findViewById(R.id.title)).getError().toString());
        preview("Title", "", "", "", "");
        assertEquals("This field is required.", ((EditText) activity.findViewById(R.id.message)).getError().toString());
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() == before);
    }

    @Test
    public void goWithoutAnIconStoresNothing() {
        Dialog preview = preview("Hello", "text", "", "", "");
        click(preview.findViewById(R.id.go));
        assertEquals("Please select an icon", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows().size());
        assertEquals(0, shadowOf(notifications()).size());
    }
}
