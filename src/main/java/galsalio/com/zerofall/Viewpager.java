/*
 * Hosts a two-page ViewPager: position 0 is a MainActivity and position 1 a RecentNotifications,
 * and every onCreate starts NotificationService. Pages register DataUpdateListeners through it,
 * and these land in App's shared list. editNotification and a completed buyFeature walk a copy of
 * that list and call each listener. It also shows the interstitial unless premium is on, shows the
 * premium dialogs that lead to buyFeature, and opens a mail chooser for icon requests.
 */
package galsalio.com.zerofall;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import galsalio.com.zerofall.model.Notification;
import galsalio.com.zerofall.viewmodel.ServiceNotificationViewModel;
import standin.ads.InterstitialAd;
import standin.billing.Billing;

/**
 * The launcher: the compose page (MainActivity) and, one swipe away, the Recent page
 * (RecentNotifications). It hands purchases and edits on to the registered pages.
 */
public class Viewpager extends AppCompatActivity {
    /** The folder under external storage that holds the photos picked as notification icons. */
    public static final String APP_TEMP_FOLDER = "ZeroFall";
    private ViewPager pager;
    private InterstitialAd interstitial;

    /**
     * Pages implement this. Only updateUi is required; the other three do nothing by default, so a
     * page overrides just the events it handles.
     */
    public interface DataUpdateListener {
        void updateUi();

        default void editnotification(int pos) {
        }

        default void editnotification(Notification notification) {
        }

        default void newOrder() {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewpager);
        interstitial = new InterstitialAd(this);
        pager = findViewById(R.id.pager);
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", which the
        // tests look up, and calls getItem only when no fragment with that tag exists yet.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new MainActivity() : new RecentNotifications();
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        // Runs on every onCreate, including after rotation. The service removes its pending check
        // before it runs one, so repeated starts do not stack timers.
        startNotificationService();
    }

    public void registerDataUpdateListener(DataUpdateListener listener) {
        App.getInstance().registerDataUpdateListener(listener);
    }

    public void unregisterDataUpdateListener(DataUpdateListener listener) {
        App.getInstance().unregisterDataUpdateListener(listener);
    }

    public Bitmap getCircleBitmap(Bitmap bitmap) {
        return ServiceNotificationViewModel.getCircleBitmap(bitmap);
    }

    /** Fills the compose page from the row at Position pos and shows it. */
    public void editNotification(int pos) {
        // Iterating a copy keeps a listener that unregisters while being called from causing a
        // ConcurrentModificationException.
        for (DataUpdateListener listener : new ArrayList<>(App.getInstance().listeners)) {
            listener.editnotification(pos);
        }
        // The pager switches to the compose page only after the listeners have filled it.
        pager.setCurrentItem(0);
    }

    /** Premium removes ads. */
    public void showInterstitial() {
        if (!App.getInstance().getHaspremium()) {
            interstitial.show();
        }
    }

    public void showInfoDialog() {
        showPremiumDialog("Scheduling another notification while one is pending needs premium.");
    }

    public void showUserIconDialog() {
        showPremiumDialog("Own photos on more than two notifications need premium.");
    }

    private void showPremiumDialog(String message) {
        new AlertDialog.Builder(this)
                .setTitle("Premium")
                .setMessage(message)
                .setPositiveButton("Buy", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        buyFeature();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /** The premium purchase; when it completes, premium is on and every page updates. */
    public void buyFeature() {
        final App app = App.getInstance();
        // PREMIUM is the product id. onPurchased sets the in-memory flag first, then asks each
        // page to redraw, so the pages read the new value.
        app.getBilling().purchase(this, App.PREMIUM, new Billing.PurchaseListener() {
            @Override
            public void onPurchased(String productId) {
                app.setHaspremium(true);
                for (DataUpdateListener listener : new ArrayList<>(app.listeners)) {
                    listener.updateUi();
                }
            }

            @Override
            public void onPurchaseFailed(String productId) {
                Toast.makeText(Viewpager.this, "Purchase not completed.", Toast.LENGTH_LONG).show();
            }
        });
    }

    public void buyFeaturePremium() {
        buyFeature();
    }

    public void startNotificationService() {
        startService(new Intent(this, NotificationService.class));
    }

    public void sendIconRequest() {
        // ACTION_SENDTO with a bare mailto: offers only apps that handle mail and leaves the
        // recipient for the user to fill in.
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        mail.putExtra(Intent.EXTRA_SUBJECT, "New icon request");
        startActivity(Intent.createChooser(mail, "Request an icon"));
    }
}
