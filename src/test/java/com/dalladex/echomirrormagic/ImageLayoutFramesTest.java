/*
 * Robolectric tests that drive the frame-layout activity and read back the bitmaps it shows in its
 * image slots and background. Before every test the activity is built with a directory holding a
 * 100 by 80 red-and-blue picture. Each test then presses buttons, sends touch events or feeds
 * activity results into that same activity and controller. The helpers shown, assertColours and
 * sameAs inspect pixels, click and strip reach buttons, and imageFile writes pictures for
 * simulated gallery picks.
 */
package com.dalladex.echomirrormagic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dalladex.echobeachmagic.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Landscape qualifiers make resources and display metrics landscape, which the gallery test relies
 * on when it compares the new background's width with widthPixels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class ImageLayoutFramesTest {
    /**
     * The twelve layout containers in strip order: clicking button n of the frame strip must leave
     * LAYOUTS[n] as the only visible one.
     */
    static final int[] LAYOUTS = {R.id.First_Frame, R.id.Second_Frame, R.id.Third_Frame, R.id.Fourth_Frame,
            R.id.Five_Frame, R.id.Sixth_Frame, R.id.Seven_Frame, R.id.Eight_Frame, R.id.Nine_Frame,
            R.id.Ten_Frame, R.id.Leven_Frame, R.id.Twelve_Frame};
    /**
     * Rebuilt by start before every test, so no state carries over between tests.
     */
    ImageLayoutFrames activity;
    ActivityController<ImageLayoutFrames> controller;

    // started as CropView starts it: a directory holding temp_img.png, red on the left, blue on the right
    @Before
    public void start() throws Exception {
        Intent intent = new Intent().putExtra("image_Uri",
                TestImages.saveInDirectory(TestImages.twoColours(100, 80, Color.RED, Color.BLUE)));
        // setup() takes the activity through create, start and resume, so its views hold their
        // first images before any assertion runs.
        controller = Robolectric.buildActivity(ImageLayoutFrames.class, intent).setup();
        activity = controller.get();
    }

    /**
     * Throws ClassCastException, failing the test, if the slot holds anything other than a
     * BitmapDrawable.
     */
    Bitmap shown(int id) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    /**
     * Samples two pixels at mid-height, 2 pixels in from each side. Which colour sits on the left
     * tells whether the slot shows the picture as is or mirrored; for a 90-wide bitmap it reads x
     * = 2 and x = 87.
     */
    void assertColours(int id, int left, int right) {
        Bitmap image = shown(id);
        assertEquals(left, image.getPixel(2, image.getHeight() / 2));
        assertEquals(right, image.getPixel(image.getWidth() - 3, image.getHeight() / 2));
    }

    /**
     * Bitmap.sameAs needs equal size, config and every pixel, so a scaled copy of the resource
     * would not match.
     */
    boolean sameAs(int id, int drawable) {
        return shown(id).sameAs(BitmapFactory.decodeResource(activity.getResources(), drawable));
    }

    View click(int id) {
        View view = activity.findViewById(id);
        view.performClick();
        return view;
    }

    /**
     * Returns the first child of the scrolling container, the row whose children are the buttons.
     */
    ViewGroup strip(int id) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(id)).getChildAt(0);
    }

    /**
     * saveInDirectory returns a directory, so the file name is appended to point the URI at the
     * image itself.
     */
    Uri imageFile(Bitmap image) throws Exception {
        return Uri.fromFile(new File(TestImages.saveInDirectory(image), "temp_img.png"));
    }

    @Test
    public void opensWithLayout1OverBeach1() {
        // The 100 by 80 start picture appears at 90 by 72, 90 percent on each side.
        assertEquals(90, shown(R.id.imagef1_1).getWidth());
        assertEquals(72, shown(R.id.imagef1_1).getHeight());
        assertColours(R.id.imagef1_6, Color.RED, Color.BLUE);
        for (int i = 0; i < LAYOUTS.length; i++) {
            assertEquals(i == 0, activity.findViewById(LAYOUTS[i]).getVisibility() == View.VISIBLE);
        }
        assertTrue(sameAs(R.id.background, R.drawable.beach_1));
        // The selected frame button is marked by a black SRC_ATOP filter, and the selected
        // background button by a black background colour.
        assertEquals(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP),
                ((ImageButton) activity.findViewById(R.id.frame1)).getColorFilter());
        assertEquals(Color.BLACK, ((ColorDrawable) activity.findViewById(R.id.backgrond1).getBackground()).getColor());
    }

    @Test
    public void eachFrameButtonShowsItsLayoutAlone() {
        click(R.id.mirror);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.Frames_Scroll).getVisibility());
        // Visibility of all twelve layouts is checked after every click, so a layout left visible
        // by the previous click also fails.
        for (int n = 0; n < LAYOUTS.length; n++) {
            ((ViewGroup) strip(R.id.Frames_Scroll).getChildAt(n)).getChildAt(0).performClick();
            for (int i = 0; i < LAYOUTS.length; i++) {
                assertEquals(i == n, activity.findViewById(LAYOUTS[i]).getVisibility() == View.VISIBLE);
            }
        }
        // Within a layout some slots hold the picture as is and others a mirrored copy, as the
        // swapped colour pairs show.
        assertColours(R.id.imagef9_3, Color.RED, Color.BLUE);
        assertColours(R.id.imagef9_4, Color.BLUE, Color.RED);
        assertColours(R.id.imagef10_6, Color.BLUE, Color.RED);
    }

    @Test
    public void backgroundButtonsAndLandscapeGalleryPick() throws Exception {
        click(R.id.mirror);
        click(R.id.backgrond_button);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.backgrounds).getVisibility());
        // Opening the background strip hides the frame strip, so at most one strip shows at a
        // time.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.Frames_Scroll).getVisibility());
        click(R.id.backgrond13);
        assertTrue(sameAs(R.id.background, R.drawable.beach_13));
        assertEquals(Color.BLACK, ((ColorDrawable) activity.findViewById(R.id.backgrond13).getBackground()).getColor());
        // Selecting a background moves the black highlight: the new button turns black and the
        // first one transparent.
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) activity.findViewById(R.id.backgrond1).getBackground()).getColor());

        // The first child of the background strip starts an ACTION_PICK for a result instead of
        // setting a built-in background.
        strip(R.id.backgrounds).getChildAt(0).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // 80 by 40 is wider than tall, so it is accepted.
        Intent data = new Intent().setData(imageFile(TestImages.twoColours(80, 40, Color.GREEN, Color.YELLOW)));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, data);
        // The picked image is scaled to the full screen width.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, shown(R.id.background).getWidth());
        assertColours(R.id.background, Color.GREEN, Color.YELLOW);
    }

    @Test
    public void portraitGalleryPickOnlyGivesTheToast() throws Exception {
        click(R.id.backgrond_button);
        strip(R.id.backgrounds).getChildAt(0).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // 40 by 80 is taller than wide, so it is rejected: only a toast appears and beach_1 stays.
        Intent data = new Intent().setData(imageFile(TestImages.twoColours(40, 80, Color.GREEN, Color.YELLOW)));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, data);
        assertEquals("Incompatible Image !!! Width should be greater than height.", ShadowToast.getTextOfLatestToast());
        assertTrue(sameAs(R.id.background, R.drawable.beach_1));
    }

    @Test
    public void flipMirrorsTheImageInTheSlots() {
        // Flip reverses every slot's orientation: imagef9_4, which was mirrored, now shows red on
        // the left again.
        click(R.id.flip);
        assertColours(R.id.imagef1_1, Color.BLUE, Color.RED);
        assertColours(R.id.imagef12_9, Color.BLUE, Color.RED);
        assertColours(R.id.imagef9_4, Color.RED, Color.BLUE);
    }

    Intent openEraser() {
        click(R.id.eraser);
        // Moves the main looper 300 ms forward so delayed work posted by the click runs before the
        // started activity is read.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void eraserGetsThe90PercentCopyAndItsResultFillsEveryLayout() throws Exception {
        Intent eraser = openEraser();
        assertEquals(Eraser.class.getName(), eraser.getComponent().getClassName());
        // The eraser receives a directory in "image_Uri", and the picture is its temp_img.png
        // inside it.
        Bitmap saved = BitmapFactory.decodeFile(new File(eraser.getStringExtra("image_Uri"), "temp_img.png").getPath());
        assertEquals(90, saved.getWidth());
        // Row 36 is mid-height of the 72-pixel-high copy.
        assertEquals(Color.RED, saved.getPixel(2, 36));

        String erased = TestImages.saveInDirectory(TestImages.twoColours(50, 50, Color.GREEN, Color.YELLOW));
        // Result code 2, not RESULT_OK, carries the erased picture's directory in "erase_image".
        shadowOf(activity).receiveResult(eraser, 2, new Intent().putExtra("erase_image", erased));
        assertColours(R.id.imagef1_1, Color.GREEN, Color.YELLOW);
        assertColours(R.id.imagef12_9, Color.GREEN, Color.YELLOW);
        assertColours(R.id.imagef10_4, Color.YELLOW, Color.GREEN);
    }

    @Test
    public void eraserClosedWithoutResultKeepsTheImage() {
        // A cancelled eraser with null data must leave the slots unchanged.
        shadowOf(activity).receiveResult(openEraser(), Activity.RESULT_CANCELED, null);
        assertColours(R.id.imagef1_1, Color.RED, Color.BLUE);
    }

    @Test
    public void saveWritesThePngThroughMediaStoreAndOpensShareImage() throws Exception {
        // The composition view is kept so it can be redrawn and compared with the saved file.
        View composition = click(R.id.save).getRootView().findViewById(R.id.rootRelative);
        // Saving and opening ShareImage happen only after 500 ms of main-looper time.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareImage.class.getName(), share.getComponent().getClassName());
        Uri uri = Uri.parse(share.getStringExtra("imageToShare-uri"));
        // Authority "media" shows the PNG was written through MediaStore, not to a plain file
        // path.
        assertEquals("media", uri.getAuthority());
        InputStream in = activity.getContentResolver().openInputStream(uri);
        Bitmap saved = BitmapFactory.decodeStream(in);
        in.close();
        Bitmap drawn = Bitmap.createBitmap(composition.getWidth(), composition.getHeight(), Bitmap.Config.ARGB_8888);
        // Redrawing into a same-size ARGB_8888 bitmap must match the decoded file pixel for pixel;
        // PNG is lossless, so any difference is real.
        composition.draw(new Canvas(drawn));
        assertTrue(drawn.sameAs(saved));
    }

    /**
     * Builds one finger pointer per x value, with ids 0, 1 and so on, all at y = 100, so every
     * distance is horizontal.
     */
    MotionEvent touch(int action, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 100;
        }
        // Zero times, meta and button state, precision 1 and touchscreen source; only the pointers
        // and the action vary.
        return MotionEvent.obtain(0, 0, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    @Test
    public void pinchZoomsAndDragPansTheComposition() {
        ViewGroup zoom = activity.findViewById(R.id.zoomView);
        View composition = activity.findViewById(R.id.rootRelative);
        // Puts pointer index 1 into the action bits, so POINTER_DOWN and POINTER_UP refer to the
        // second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100));
        zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, 100, 200));
        zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 300));
        // The fingers start 100 pixels apart and end 200 apart, a ratio of 2, which becomes the
        // scale on both axes.
        assertEquals(2f, composition.getScaleX(), 0.001f);
        assertEquals(2f, composition.getScaleY(), 0.001f);
        zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | second, 100, 300));
        zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 160));
        zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 160));
        // Once the second finger lifts, moving the remaining one from 100 to 160 pans by exactly
        // 60, unaffected by the zoom of 2.
        assertEquals(60f, composition.getTranslationX(), 0.001f);

        assertEquals(View.INVISIBLE, click(R.id.close_zoom_pan).getVisibility());
    }

    @Test
    public void aPausedScreenStopsItsOrientationTimer() throws Exception {
        Set<Thread> before = TimerThreads.running();
        // Pause, resume, pause makes the last pause stop a timer that a later resume started, not
        // just the first one.
        controller.pause().resume().pause();
        TimerThreads.assertEndedSince(before);
    }

    @Test
    public void backAsksBeforeLeaving() {
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to exit ?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // AlertDialog delivers button clicks through a Handler message, so the looper must run
        // before the listener's finish takes effect.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
