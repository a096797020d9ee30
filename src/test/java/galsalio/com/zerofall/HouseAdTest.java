/*
 * Tests the dialog the compose page shows for an ad served by AdServer, here given a real image.
 * It checks that the dialog shows with its image once the progress dialog has closed, that one
 * impression is counted, and that a click on the image or the install button reaches the server
 * and opens the store listing. Either cancel button dismisses the dialog. A second case launches
 * fresh activities against a server with no ad and against no server at all. Each launch opens one
 * progress dialog, which closes, and no ad dialog is left showing.
 */
package galsalio.com.zerofall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;

import standin.adserver.AdServer;

public class HouseAdTest extends AppTestBase {

    @Override
    byte[] adImage() throws Exception {
        return Files.readAllBytes(Paths.get("stubs/standin/adserver/ad.png"));
    }

    static boolean progressShowing() {
        // Looks through every dialog shown so far but counts only those still open, so a closed
        // progress dialog from an earlier launch is ignored.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }

    static long progressDialogs() {
        // Counts progress dialogs ever shown, closed ones included, so each new launch shows up as
        // an increase of one.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).count();
    }

    void assertOpensTheStoreListing(int clicks) throws InterruptedException {
        // Clicks reach the server off the main thread, so the test waits for its count before
        // reading the started activity.
        waitUntil(() -> server.getClicks() == clicks);
        assertEquals(clicks, server.getClicks());
        // getNextStartedActivity also removes the intent it returns, so the next call sees the
        // activity started by the next click.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.example.promotedapp", store.getDataString());
    }

    @Test
    public void theAdShowsItsImageAndCountsImpressionsAndClicks() throws Exception {
        waitUntil(() -> server.getImpressions() == 1);
        Dialog ad = compose.dialog;
        assertTrue(ad.isShowing());
        assertFalse(progressShowing());
        assertEquals(1, server.getImpressions());
        assertNotNull(((ImageView) ad.findViewById(R.id.imageDialog)).getDrawable());

        click(ad.findViewById(R.id.imageDialog));
        assertOpensTheStoreListing(1);
        click(ad.findViewById(R.id.installapp));
        assertOpensTheStoreListing(2);
        click(ad.findViewById(R.id.canceldialog));
        assertFalse(ad.isShowing());
        // Reopened so the second cancel button is checked on its own.
        ad.show();
        click(ad.findViewById(R.id.canceldialog2));
        assertFalse(ad.isShowing());
    }

    @Test
    public void noAdOrNoServerShowsNoDialog() throws Exception {
        waitUntil(() -> server.getImpressions() == 1);
        server.stop();
        // Two rounds: first a proxied server with no ad, then null for no reachable server.
        for (AdServer other : new AdServer[]{new AdServer(null), null}) {
            if (other != null) {
                other.proxyHttp();
            } // else: the stopped server's port refuses
            long shown = progressDialogs();
            Viewpager second = Robolectric.buildActivity(Viewpager.class).setup().get();
            idle();
            // Each new launch opens exactly one progress dialog.
            assertEquals(shown + 1, progressDialogs());
            MainActivity page = (MainActivity) second.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.pager + ":0");
            waitUntil(() -> !progressShowing());
            assertFalse(progressShowing());
            // The page has built its ad dialog, but with no ad it is never shown.
            assertFalse(page.dialog.isShowing());
            if (other != null) {
                other.stop();
            }
        }
    }
}
