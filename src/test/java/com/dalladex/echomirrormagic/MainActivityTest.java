/*
 * Robolectric tests of the main screen and its crop panel, each starting the app-list server
 * first. start(permitted) builds MainActivity with or without storage permissions granted; helpers
 * such as offline() and resolvable() must run before it so that creation already sees them. Tests
 * click views and feed gallery, camera and permission results back in. They then check the fitted
 * crop bitmap, started intents, toasts, the exit panels and the snackbar. Downloads from the
 * server are awaited by waitUntil, which polls a Check while draining the main looper.
 */
package com.dalladex.echomirrormagic;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dalladex.echobeachmagic.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import appserver.AppListServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The test application, used for shadowing permissions, connectivity, the package manager and
     * the content resolver.
     */
    Application app = RuntimeEnvironment.getApplication();
    MainActivity activity;
    ActivityController<MainActivity> controller;

    @Before
    public void startServer() throws Exception {
        // Started before every test, since each one creates the activity and the app-list test
        // waits for what the server serves.
        AppListServer.start();
    }

    /**
     * Permissions are granted before buildActivity, because setup() runs onCreate, where
     * start(false) leads to a storage permission request.
     */
    MainActivity start(boolean permitted) {
        if (permitted) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    void offline() {
        // Must be called before start, as the offline test does, so the activity sees no network
        // from creation.
        shadowOf((ConnectivityManager) app.getSystemService(app.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
    }

    // the downloads run on background threads and report on the main thread
    void waitUntil(Check check) throws Exception {
        // At most 100 rounds of 50 ms, about 5 seconds; each round drains the main looper so
        // results posted from background threads are applied. The final assertion fails if the
        // check never held.
        for (int i = 0; i < 100 && !check.done(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(check.done());
    }

    /**
     * Condition polled by waitUntil; written as an anonymous class in the test that uses it.
     */
    interface Check {
        boolean done();
    }

    Uri picture(int width, int height) throws Exception {
        // A fresh temp file each call, holding a PNG with red on the left and blue on the right.
        File file = File.createTempFile("picked", ".png");
        FileOutputStream out = new FileOutputStream(file);
        TestImages.twoColours(width, height, Color.RED, Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return Uri.fromFile(file);
    }

    // an app on the device that handles the intent
    void resolvable(Intent intent) {
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new android.content.pm.ActivityInfo();
        handler.activityInfo.packageName = "other.app";
        handler.activityInfo.name = "other.app.Handler";
        // Registers a handler so the intent resolves. The camera test and the web links, checked
        // while checkActivities is on, need this before their click.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, handler);
    }

    Bitmap shown(int id) {
        return ((BitmapDrawable) ((android.widget.ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    /**
     * Returns the chooser result so callers can inspect the intent wrapped inside it.
     */
    ShadowActivity.IntentForResult pickFromGallery(Uri picked) {
        activity.findViewById(R.id.gallery).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(chooser.intent, MainActivity.RESULT_OK, new Intent().setData(picked));
        return chooser;
    }

    @Test
    public void startShowsMainScreenAndAsksForStorage() {
        start(false);
        // The app name uses a typeface other than the default.
        assertNotSame(Typeface.DEFAULT, ((TextView) activity.findViewById(R.id.appname)).getTypeface());
        ViewFlipper flipper = activity.findViewById(R.id.view_flipper);
        assertTrue(flipper.isFlipping());
        assertNotNull(shown(R.id.front_screen));
        assertNotNull(activity.findViewById(R.id.camera).getAnimation());
        assertNotNull(((android.widget.ImageView) activity.findViewById(R.id.gifimage)).getDrawable());
        // Without grants, the first permission requested is READ_EXTERNAL_STORAGE.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void aPausedScreenStopsItsOrientationTimer() throws Exception {
        start(false);
        Set<Thread> before = TimerThreads.running();
        controller.pause().resume().pause();
        TimerThreads.assertEndedSince(before);
    }

    @Test
    public void galleryPickIsFittedIntoTheCropPanel() throws Exception {
        start(true);
        ShadowActivity.IntentForResult chooser = pickFromGallery(picture(640, 200));
        // The chooser wraps a GET_CONTENT intent in EXTRA_INTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.Crop_Activity).getVisibility());
        Bitmap fitted = shown(R.id.CropImageView);
        // 640 by 200 becomes 320 by 100: both sides are halved, keeping the 3.2 to 1 ratio.
        assertEquals(320, fitted.getWidth());
        assertEquals(100, fitted.getHeight());
    }

    @Test
    public void unusablePicksGiveTheToastAndNoPanel() throws Exception {
        start(true);
        // A 1 by 100 picture gives one toast; an empty file that cannot be decoded gives a
        // different one. The panel stays hidden after both.
        pickFromGallery(picture(1, 100));
        assertEquals("Incompatible image Bitmap", ShadowToast.getTextOfLatestToast());
        pickFromGallery(Uri.fromFile(File.createTempFile("broken", ".png")));
        assertEquals("Incompatible image", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.Crop_Activity).getVisibility());
    }

    @Test
    public void cameraPhotoComesBackThroughTheFileProvider() throws Exception {
        resolvable(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        start(true);
        activity.findViewById(R.id.camera).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        // The camera writes to a URI under the app's FileProvider authority, which the test fills
        // itself the way a camera app would.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.dalladex.echobeachmagic.fileprovider", output.getAuthority());
        FileOutputStream out = (FileOutputStream) app.getContentResolver().openOutputStream(output);
        TestImages.twoColours(160, 210, Color.RED, Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Null result data: the photo is read from the output URI handed out before, not from the
        // result.
        shadowOf(activity).receiveResult(capture.intent, MainActivity.RESULT_OK, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.Crop_Activity).getVisibility());
        // 160 by 210 appears doubled, so the height is 420.
        assertEquals(420, shown(R.id.CropImageView).getHeight());
    }

    @Test
    public void cropPanelSquaresRotatesAndHandsTheCutOn() throws Exception {
        start(true);
        pickFromGallery(picture(640, 200));
        activity.findViewById(R.id.rotate).performClick();
        // After the rotation the red left half runs along the top edge, as a clockwise quarter
        // turn would place it.
        assertEquals(Color.RED, shown(R.id.CropImageView).getPixel(50, 2));
        activity.findViewById(R.id.square).performClick();
        activity.findViewById(R.id.done).performClick();
        // Handing the square cut to CropView happens only after 500 ms of main-looper time.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropView.class.getName(), next.getComponent().getClassName());
        Bitmap cut = BitmapFactory.decodeFile(new File(next.getStringExtra("image_Uri"), "temp_img.png").getPath());
        assertEquals(100, cut.getWidth());
        assertEquals(100, cut.getHeight());
        // A second pick reopens the panel, and back then closes it instead of leaving the screen.
        pickFromGallery(picture(640, 200));
        activity.onBackPressed();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.Crop_Activity).getVisibility());
    }

    @Test
    public void storeButtonsOpenTheStoreOrTheWeb() {
        start(true);
        activity.findViewById(R.id.cutout).performClick();
        assertEquals("market://details?id=com.dalladex.CutOut", shadowOf(activity).getNextStartedActivity().getDataString());
        // From here, starting an intent no registered app handles throws, so only the resolvable
        // web and privacy links can open.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dalladex.haircolor"));
        resolvable(web);
        activity.findViewById(R.id.hair_color).performClick();
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
        // The privacy link is built from the echo.server system property.
        Intent privacy = new Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("echo.server") + "/privacypolicynew.php"));
        resolvable(privacy);
        activity.findViewById(R.id.privacy_policy).performClick();
        assertEquals(privacy.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void offlineStoreAsksForInternetAndBackFinishes() {
        offline();
        start(true);
        // Offline, the store button only shows a toast, yet the publisher search link still
        // starts.
        activity.findViewById(R.id.cutout).performClick();
        assertEquals("Please connect to internet", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.app_id1).performClick();
        assertEquals("market://search?q=pub:Dalladex Technologies", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.onBackPressed();
        // Offline, back finishes at once; online it shows the exit panel first.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void serverAppListFillsTheAppsAndTheExitGrid() throws Exception {
        start(true);
        final TextView firstName = activity.findViewById(R.id.app_name1);
        final android.widget.GridView grid = activity.findViewById(R.id.gridView1);
        // Waits until the grid adapter is set, the third app's name is filled in and its icon is a
        // bitmap with the exact top-left pixel of the served image.
        waitUntil(new Check() {
            public boolean done() {
                return grid.getAdapter() != null && "Sketch Effect".contentEquals(((TextView) activity.findViewById(R.id.app_name3)).getText())
                        && ((ImageButton) activity.findViewById(R.id.app_id3)).getDrawable() instanceof BitmapDrawable
                        && shown(R.id.app_id3).getPixel(0, 0) == 0xFFFB8C00;
            }
        });
        assertEquals("Photo Frames", firstName.getText().toString());
        assertEquals(3, grid.getAdapter().getCount());
        // getView with a null convertView builds a fresh cell to read the first grid entry.
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("Beauty Cam", ((TextView) cell.findViewById(R.id.textView1)).getText().toString());
        activity.findViewById(R.id.app_id2).performClick();
        assertEquals("market://details?id=com.example.collagemaker", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void backOnlineShowsExitAndMoreApps() {
        start(true);
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.exit_layout).getVisibility());
        // "No" hides the exit panel; "yes" after a second back shows the more-apps panel, and its
        // exit button finishes.
        activity.findViewById(R.id.no).performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.exit_layout).getVisibility());
        activity.onBackPressed();
        activity.findViewById(R.id.yes).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.exit_layout_more_apps).getVisibility());
        activity.findViewById(R.id.app_exit).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedStorageShowsSnackbarThatOpensSettings() {
        start(false);
        // Request code 51 with a denied write permission is fed straight into the callback; the
        // looper is then drained so the snackbar appears.
        activity.onRequestPermissionsResult(51, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
        TextView text = activity.findViewById(R.id.snackbar_text);
        assertEquals("App Requires Storage Permissions Please Enable it", text.getText().toString());
        activity.findViewById(R.id.snackbar_action).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The snackbar action opens the app-details settings screen for this app's package.
        assertEquals("package:com.dalladex.echobeachmagic", settings.getDataString());
    }
}
