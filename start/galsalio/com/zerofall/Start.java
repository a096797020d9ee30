/*
 * Runs the app's main activity once under Robolectric with native graphics, to look at its start.
 * An AdServer built from a PNG's bytes counts impressions, and the run waits for the first one. It
 * then prints the visible text of the window and saves a screenshot, and does the same for a
 * dialog if one is showing. stop ends the server.
 */
package galsalio.com.zerofall;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import standin.adserver.AdServer;

/**
 * The app's start here: Viewpager launched under Robolectric, with the ad server stand-in serving
 * stubs/standin/adserver/ad.png. Prints what the first page shows and writes target/start.png
 * (and target/start-ad.png, the house ad's dialog). Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        AdServer server = new AdServer(Files.readAllBytes(Paths.get("stubs/standin/adserver/ad.png")));
        // Set up before the activity is built, so the activity's first ad request already meets
        // the server.
        server.proxyHttp();
        Viewpager activity = Robolectric.buildActivity(Viewpager.class).setup().get();
        AppTestBase.waitUntil(() -> server.getImpressions() > 0);
        System.out.println("== " + activity.getTitle() + ": the compose page ==");
        print(activity.getWindow().getDecorView());
        screenshot(activity.getWindow().getDecorView(), "target/start.png");
        Dialog ad = ShadowDialog.getLatestDialog();
        // The latest dialog may be null or already closed, and then only the first screenshot is
        // made.
        if (ad != null && ad.isShowing()) {
            System.out.println("== house ad dialog (impressions counted: " + server.getImpressions() + ") ==");
            print(ad.getWindow().getDecorView());
            screenshot(ad.getWindow().getDecorView(), "target/start-ad.png");
        }
        server.stop();
    }

    private static void print(View view) {
        // A hidden view, or one with no visible area, is skipped together with all its children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Text wins over the hint, a hint is shown in brackets, and a view with neither is not
            // printed.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() == null ? "" : "[" + text.getHint() + "]";
            if (!shown.isEmpty()) {
                System.out.println(view.getClass().getSimpleName() + ": " + shown);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void screenshot(View view, String file) throws Exception {
        // The view must be laid out, because a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }
}
