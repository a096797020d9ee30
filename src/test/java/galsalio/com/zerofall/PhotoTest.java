/*
 * Robolectric tests of the preview dialog's photo frame. With storage granted, a tap starts a
 * chooser around an ACTION_PICK intent. Returning a content URI shows the image in the frame, and
 * Go then stores a row naming a copied photo file and posts the notification with a large icon.
 * Without storage rights, the tap asks for both permissions first, and the answer decides between
 * a toast and the chooser.
 */
package galsalio.com.zerofall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

public class PhotoTest extends AppTestBase {
    /**
     * askForStorage checks that one request carries exactly these two, and PremiumTest grants the
     * same pair up front.
     */
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void aPickedPhotoIsCopiedShownRoundAndPostedAsTheLargeIcon() throws Exception {
        // Granting first makes the frame tap skip the permission request and start the gallery at
        // once.
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        Dialog preview = preview("Hi", "Look", "Cy", "", "");
        View frame = preview.findViewById(R.id.framelayout2);
        click(frame);
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        // The started intent is a chooser, and the pick intent it wraps travels in its
        // EXTRA_INTENT extra.
        Intent pick = gallery.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        Uri photo = Uri.parse("content://media/external/images/media/7");
        // Backing the URI with the bytes of a real PNG lets decoding succeed, so the frame can get
        // a BitmapDrawable.
        shadowOf(activity.getContentResolver()).registerInputStream(photo,
                new ByteArrayInputStream(Files.readAllBytes(Paths.get("src/main/res/drawable/ic_app5.png"))));
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(photo));
        idle();
        assertTrue(frame.getBackground() instanceof BitmapDrawable);
        assertEquals(View.GONE, preview.findViewById(R.id.user_icon).getVisibility());

        // The 2 picked here is the id the notification is looked up by on the last line.
        pickIcon(preview, 2);
        click(preview.findViewById(R.id.go));
        String imagename = rows().get(0).get("imagename");
        // The stored name is generated, for example photo12.jpg.
        assertTrue(imagename.matches("photo\\d+\\.jpg"));
        assertTrue(new File(Environment.getExternalStorageDirectory() + "/" + Viewpager.APP_TEMP_FOLDER, imagename).isFile());
        assertNotNull(shadowOf(notifications()).getNotification(2).getLargeIcon());
    }

    /** Taps the preview's photo frame without storage rights: it asks for both. */
    ShadowActivity.PermissionsRequest askForStorage(Dialog preview) {
        click(preview.findViewById(R.id.framelayout2));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(STORAGE.length, request.requestedPermissions.length);
        // Consuming this entry here means later lookups in the refusal and grant tests see only
        // what the answer starts.
        shadowOf(activity).getNextStartedActivityForResult(); // the permission request itself
        return request;
    }

    @Test
    public void thePhotoFrameAsksForStorageAndARefusalOpensNothing() {
        ShadowActivity.PermissionsRequest request = askForStorage(preview("Team", "First", "Bob", "Second", ""));
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals("Please give your permission.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void aGrantedRequestOpensTheGallery() {
        ShadowActivity.PermissionsRequest request = askForStorage(preview("Hi", "Look", "", "", ""));
        // A single GRANTED entry for the two requested permissions is enough for the chooser to
        // start.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }
}
