/*
 * Robolectric tests of the premium purchase and the two limits it lifts. buyPremium taps Buy
 * Premium and picks the single "Buy $1.99" row of the choice dialog, and Billing.setPaid decides
 * whether that purchase completes. pickerOpens and galleryOpens probe the schedule picker and the
 * photo gallery. Both stay shut without premium once a pending row and photo rows exist, and the
 * unpaid test also checks the alert each refusal shows.
 */
package galsalio.com.zerofall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import standin.billing.Billing;

public class PremiumTest extends AppTestBase {

    /** Buy Premium, then the dialog's one row. */
    void buyPremium() {
        click(R.id.buy_premium);
        Dialog choice = ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        choice.getWindow().getDecorView().findViewsWithText(found, "Buy Premium", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        // The list is found by type, searching depth-first from the decor view.
        ListView list = listIn(choice.getWindow().getDecorView());
        assertEquals(1, list.getAdapter().getCount());
        // getView(0, null, list) builds a fresh row, so its text can be checked without waiting
        // for layout, and performItemClick then drives the dialog's item listener.
        View item = list.getAdapter().getView(0, null, list);
        assertEquals("Buy $1.99", ((TextView) item).getText().toString());
        list.performItemClick(item, 0, 0);
        idle();
    }

    static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        // The loop condition ends the search at once for a view that is not a ViewGroup, so such a
        // leaf gives null unless it is itself a ListView.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    boolean pickerOpens() {
        click(R.id.schedule);
        // Committing pending fragment transactions first lets the tag lookup see a picker that the
        // click added.
        activity.getFragmentManager().executePendingTransactions();
        return activity.getFragmentManager().findFragmentByTag("TimePicker") != null;
    }

    boolean galleryOpens() {
        // Storage is granted first, so only the premium limit can keep the gallery shut.
        shadowOf(activity.getApplication()).grantPermissions(PhotoTest.STORAGE);
        click(preview("Hi", "Text", "", "", "").findViewById(R.id.framelayout2));
        return shadowOf(activity).getNextStartedActivityForResult() != null;
    }

    @Test
    public void unpaidPurchaseUnlocksNothing() {
        buyPremium();
        assertEquals("Purchase not completed.", ShadowToast.getTextOfLatestToast());
        assertFalse(App.getInstance().getHaspremium());
        assertTrue(activity.findViewById(R.id.buy_premium).isShown());

        // One row with schedule 0 and one due in an hour (3 600 000 ms), each naming a photo.
        insert("1", 0, "photo1.jpg");
        insert("1", System.currentTimeMillis() + 3600000, "photo2.jpg");
        assertFalse(pickerOpens());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("premium"));
        assertFalse(galleryOpens());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("photos"));
    }

    @Test
    public void aPaidPurchaseLiftsTheLimits() {
        insert("1", 0, "photo1.jpg");
        insert("1", System.currentTimeMillis() + 3600000, "photo2.jpg");
        // Marked paid before buying, so buyPremium ends with premium on. The rows are inserted
        // first, so the limits would already apply without it.
        Billing.setPaid(true);
        buyPremium();
        assertTrue(App.getInstance().getHaspremium());
        assertEquals(View.GONE, activity.findViewById(R.id.buy_premium).getVisibility());
        assertTrue(pickerOpens());
        assertTrue(galleryOpens());
    }

    @Test
    public void theLimitDialogsBuyButtonStartsThePurchase() {
        Billing.setPaid(true);
        activity.showUserIconDialog();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(App.getInstance().getHaspremium());
    }
}
