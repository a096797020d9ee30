/*
 * Keeps process-wide state reachable through getInstance(): the Billing object made at start, a
 * premium flag, a Volley queue built on first use and the shared list of DataUpdateListeners.
 * Viewpager adds pages to that list and walks a copy of it on an edit or a completed purchase, and
 * buyFeature turns the flag on through setHaspremium. getInstance() returns null until onCreate
 * has run.
 */
package galsalio.com.zerofall;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

import standin.billing.Billing;

/**
 * The application: premium state, the one Volley queue, the "db_update" preferences and the
 * listeners that hear of a purchase or an edit.
 */
public class App extends Application {
    static final String PREMIUM = "premium";
    private static App instance;
    private RequestQueue requestQueue;
    /**
     * Starts false in each process and lives only in this field; setHaspremium is the one way to
     * change it.
     */
    private boolean haspremium;
    private Billing billing;
    /**
     * Package-visible so Viewpager can iterate it; Viewpager iterates a copy, so a listener may
     * unregister itself during a callback.
     */
    final List<Viewpager.DataUpdateListener> listeners = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        billing = new Billing(this);
    }

    public static App getInstance() {
        return instance;
    }

    public boolean getHaspremium() {
        return haspremium;
    }

    void setHaspremium(boolean haspremium) {
        this.haspremium = haspremium;
    }

    Billing getBilling() {
        return billing;
    }

    public String getPremiumprice() {
        return billing.getPrice(PREMIUM);
    }

    public <T> void addToRequestQueue(Request<T> request) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(request);
    }

    public SharedPreferences getSharedPref() {
        // The same file that NotificationService and TimePickerFragment open directly by this
        // name.
        return getSharedPreferences("db_update", Context.MODE_PRIVATE);
    }

    public void registerDataUpdateListener(Viewpager.DataUpdateListener listener) {
        listeners.add(listener);
    }

    public void unregisterDataUpdateListener(Viewpager.DataUpdateListener listener) {
        listeners.remove(listener);
    }
}
