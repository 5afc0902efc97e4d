/*
 * Robolectric tests for the CropView screen and the drawing view inside its crop_it container.
 * They trace outlines with synthetic single-pointer events, press the screen's buttons, then check
 * the image handed on to ImageLayoutFrames, the toasts, the exit dialog and the timer threads.
 * FreeCropView.points and GetValue are static, so each test reads the outline of whichever view
 * the current screen built. Work the screen posts runs only when idle advances the main looper.
 */
package com.dalladex.echomirrormagic;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dalladex.echobeachmagic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CropViewTest {
    /**
     * Kept so that a test can drive the lifecycle after start, as the timer test does.
     */
    ActivityController<CropView> controller;

    // a 100x100 image, red left and blue right, started as MainActivity starts the screen
    private CropView start() throws Exception {
        Bitmap image = TestImages.twoColours(100, 100, Color.RED, Color.BLUE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropView.class);
        intent.putExtra("image_Uri", TestImages.saveInDirectory(image));
        // setup() takes the activity through create, start and resume, so the layout and its views
        // exist when start returns.
        controller = Robolectric.buildActivity(CropView.class, intent).setup();
        return controller.get();
    }

    private static View cropView(CropView activity) {
        // The drawing view is taken as crop_it's first child, and touches go to it directly.
        return ((ViewGroup) activity.findViewById(R.id.crop_it)).getChildAt(0);
    }

    private static boolean touch(View view, int action, double x, double y) {
        long now = SystemClock.uptimeMillis();
        // A single pointer at (x, y), with down time and event time both now and metastate 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, (float) x, (float) y, 0);
        // dispatchTouchEvent returns what the view's handler returned, so callers can see whether
        // the touch was taken.
        boolean handled = view.dispatchTouchEvent(event);
        event.recycle();
        return handled;
    }

    // down, then moves around an ellipse of n points centred at (cx, cy), then up
    private static void traceLoop(View view, int n, int cx, int cy, int rx, int ry) {
        for (int i = 0; i < n; i++) {
            // t steps by 2π/n, so the n points go once round the ellipse without repeating the
            // start.
            double t = 2 * Math.PI * i / n;
            touch(view, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    cx + rx * Math.cos(t), cy + ry * Math.sin(t));
        }
        // Up lands on the angle-0 point where the trace began; FreeCropView adds no point for it
        // but appends the first point again, so n traced points become n + 1.
        touch(view, MotionEvent.ACTION_UP, cx + rx, cy);
    }

    private static void click(CropView activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Advances the main looper's clock by ms and runs the posted work that falls due in that time.
     */
    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    @Test
    public void tracedRegionIsCutOutTrimmedAndHandedOn() throws Exception {
        CropView activity = start();
        // 320 x (470 - 50) screen: the square image is fitted to 320x320
        ViewGroup.LayoutParams fitted = activity.findViewById(R.id.crop_it).getLayoutParams();
        assertEquals(320, fitted.width);
        assertEquals(320, fitted.height);

        // Centre (160, 160) with radii 60 and 100 spans x 100..220 and y 60..260 on the 320
        // square, crossing the red/blue seam at x 160.
        traceLoop(cropView(activity), 40, 160, 160, 60, 100);
        click(activity, R.id.done);
        idle(200);
        // The two idles advance the clock by 700 ms in all before the started activity is read.
        idle(500);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageLayoutFrames.class.getName(), next.getComponent().getClassName());
        // The extra names a directory, and the cut image is read from temp_img.png inside it.
        File file = new File(next.getStringExtra("image_Uri"), "temp_img.png");
        Bitmap cut = BitmapFactory.decodeFile(file.getPath());
        int w = cut.getWidth();
        int h = cut.getHeight();
        // the loop is 120x200; the soft edge adds a little around it
        assertTrue("width " + w, w >= 120 && w <= 170);
        assertTrue("height " + h, h >= 200 && h <= 250);
        // The loop is centred on the seam at x 160, so 20 px left of the cut's centre is red and
        // 20 px right is blue.
        assertEquals(Color.RED, cut.getPixel(w / 2 - 20, h / 2));
        assertEquals(Color.BLUE, cut.getPixel(w / 2 + 20, h / 2));
        // Corners of the bounding box lie outside the ellipse and must be fully transparent.
        assertEquals(0, Color.alpha(cut.getPixel(2, 2)));
        assertEquals(0, Color.alpha(cut.getPixel(w - 3, h - 3)));
        // x 10 at mid-height sits in the soft border just inside the loop's left edge, so its
        // alpha must be strictly between 0 and 255.
        int edge = Color.alpha(cut.getPixel(10, h / 2));
        assertTrue("soft edge " + edge, edge > 0 && edge < 255);
    }

    @Test
    public void aTraceAroundTheWholeImageKeepsAllOfIt() throws Exception {
        CropView activity = start();
        // Radius 240 reaches from -80 to 400, past every side of the 320 view, so the whole image
        // lies inside and nothing is trimmed away.
        traceLoop(cropView(activity), 40, 160, 160, 240, 240);
        click(activity, R.id.done);
        idle(200);
        idle(500);

        Intent next = shadowOf(activity).getNextStartedActivity();
        Bitmap cut = BitmapFactory.decodeFile(new File(next.getStringExtra("image_Uri"), "temp_img.png").getPath());
        assertEquals(320, cut.getWidth());
        assertEquals(320, cut.getHeight());
    }

    @Test
    public void doneWithoutAProperTraceAsksAgainAndResets() throws Exception {
        CropView activity = start();
        // Done before any trace gives the first toast.
        click(activity, R.id.done);
        idle(200);
        assertEquals("Please crop it", ShadowToast.getTextOfLatestToast());

        // down, 8 moves and up: 10 points with the closing one
        traceLoop(cropView(activity), 9, 160, 160, 60, 100);
        assertEquals(10, FreeCropView.points.size());
        click(activity, R.id.done);
        idle(200);
        // Done on this 10-point outline is expected to give the second toast, empty the points and
        // reopen the view to touches, without starting a new screen.
        assertEquals("Please crop it properly ", ShadowToast.getTextOfLatestToast());
        assertTrue(FreeCropView.points.isEmpty());
        // The view takes touches again because the closed flag was cleared.
        assertTrue(touch(cropView(activity), MotionEvent.ACTION_DOWN, 50, 50));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void resetHelpDrawAndBack() throws Exception {
        CropView activity = start();
        traceLoop(cropView(activity), 20, 160, 160, 60, 100);
        // Reset empties the static points and clears the closed flag.
        click(activity, R.id.reset);
        assertTrue(FreeCropView.points.isEmpty());
        assertFalse(FreeCropView.GetValue());

        // The help panel closeView starts visible, and the CloseView button hides it.
        View help = activity.findViewById(R.id.closeView);
        assertEquals(View.VISIBLE, help.getVisibility());
        click(activity, R.id.CloseView);
        assertEquals(View.INVISIBLE, help.getVisibility());
        click(activity, R.id.draw_on_image);
        assertEquals("Draw on Image ", ShadowToast.getTextOfLatestToast());

        // A full back press, down then up, is expected to open the exit dialog rather than finish.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals("Do you want to exit ?", message.getText().toString());
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's work runs once the looper is idled, and only then does the screen
        // finish.
        idle(0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPausedScreenStopsItsOrientationTimer() throws Exception {
        start();
        // The timer threads running before the pause are the baseline that assertEndedSince
        // compares against.
        Set<Thread> before = TimerThreads.running();
        // pause, resume, pause: a timer started on resume must be gone again after the last pause.
        controller.pause().resume().pause();
        TimerThreads.assertEndedSince(before);
    }

    @Test
    public void touchesAfterTheOutlineIsClosedAreIgnored() throws Exception {
        CropView activity = start();
        View view = cropView(activity);
        traceLoop(view, 20, 160, 160, 60, 100);
        assertEquals(21, FreeCropView.points.size());
        // On a closed outline FreeCropView.onTouchEvent returns false, so dispatch reports the
        // touch unhandled.
        assertFalse(touch(view, MotionEvent.ACTION_DOWN, 10, 10));
        // A move is dropped as well, leaving the 21 points.
        touch(view, MotionEvent.ACTION_MOVE, 20, 20);
        assertEquals(21, FreeCropView.points.size());
        assertTrue(FreeCropView.GetValue());
    }

    @Test
    public void aLoopWithNoInsideIsRejectedAndNothingIsHandedOn() throws Exception {
        CropView activity = start();
        // more than 10 points, but back and forth along one line
        traceLoop(cropView(activity), 20, 160, 160, 100, 0);
        // All points of that trace sit on y 160 between x 60 and x 260, so the closed outline
        // encloses zero area.
        click(activity, R.id.done);
        idle(700);
        assertEquals("Please crop it properly ", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
