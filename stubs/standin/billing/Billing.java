/*
 * Stand-in for the app store's billing service, which is not rebuilt here. It answers unpaid: a
 * purchase fails, whatever the start, setting or date. Only a test's own call to setPaid(true)
 * makes purchases complete.
 */
package standin.billing;

import android.app.Activity;
import android.content.Context;

public class Billing {

    public interface PurchaseListener {
        void onPurchased(String productId);

        void onPurchaseFailed(String productId);
    }

    private static boolean paid;

    public Billing(Context context) {
    }

    /** For tests only. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /** The store's listed price of a product. */
    public String getPrice(String productId) {
        return "$1.99";
    }

    public void purchase(Activity activity, String productId, PurchaseListener listener) {
        if (paid) {
            listener.onPurchased(productId);
        } else {
            listener.onPurchaseFailed(productId);
        }
    }
}
