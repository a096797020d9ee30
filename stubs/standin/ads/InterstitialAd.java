/*
 * Stand-in for an ad network's interstitial ad, which is not rebuilt here: a plain full-screen
 * placeholder that says "Advertisement" and closes on a tap.
 */
package standin.ads;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class InterstitialAd {
    private final Dialog dialog;

    public InterstitialAd(Activity activity) {
        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView text = new TextView(activity);
        text.setText("Advertisement (tap to close)");
        text.setGravity(Gravity.CENTER);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(text);
    }

    public void show() {
        dialog.show();
    }
}
