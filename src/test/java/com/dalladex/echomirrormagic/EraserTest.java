/*
 * Robolectric tests for the Eraser screen and its EditorView. Each test starts the screen on an
 * image saved to a directory and drives the editor with synthetic one- and two-finger events.
 * Positions are mapped from image pixels to the screen through the view's scale, transX, transY
 * and offset. The tests then check mBitmap's pixels against the original, undo and redo, zoom, the
 * background toggle, the saved result, trimming, the ad panel and the exit panel.
 */
package com.dalladex.echomirrormagic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.dalladex.echobeachmagic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EraserTest {
    /**
     * RED and NEAR_RED differ only in green, by 20, which is what the auto eraser test uses to
     * probe its threshold.
     */
    static final int RED = Color.rgb(200, 0, 0), NEAR_RED = Color.rgb(200, 20, 0), BLUE = Color.BLUE;
    static final int DOWN = MotionEvent.ACTION_DOWN, MOVE = MotionEvent.ACTION_MOVE;
    /**
     * A second finger going down: pointer index 1 is packed into the action's index bits, so
     * getActionMasked gives ACTION_POINTER_DOWN and getActionIndex gives 1.
     */
    static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    Eraser a;
    /**
     * a is the screen under test and v its editor, both set by start.
     */
    EditorView v;
    // an image as wide as the screen and half as high is shown unscaled
    int w = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;

    ActivityController<Eraser> controller;

    // starts the eraser as ImageLayoutFrames does, on the temp_img.png in directory
    void start(String directory) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Eraser.class);
        intent.putExtra("image_Uri", directory);
        controller = Robolectric.buildActivity(Eraser.class, intent).setup();
        a = controller.get();
        // The editor is the first child of rootLayout.
        v = (EditorView) a.rootLayout.getChildAt(0);
    }

    void start(Bitmap image) throws Exception {
        start(TestImages.saveInDirectory(image));
    }

    void start(int left, int right) throws Exception {
        // w wide and w/2 high, with the left colour on the left half and the right colour on the
        // right half.
        start(TestImages.twoColours(w, w / 2, left, right));
    }

    void click(int id) {
        // performClick returns true only when a click listener ran, so each click also checks that
        // the button has one.
        assertTrue(a.findViewById(id).performClick());
    }

    // a finger event on the editor, with an x, y pair for each finger
    void touch(int action, float... xy) {
        // xy holds x0, y0, x1, y1 and so on; an odd trailing value is ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            p[i] = new MotionEvent.PointerProperties();
            // Pointer ids run 0, 1 in order, so index and id match.
            p[i].id = i;
            p[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            c[i] = new MotionEvent.PointerCoords();
            c[i].x = xy[2 * i];
            c[i].y = xy[2 * i + 1];
        }
        // Down and event time 0, metastate and button state 0, precision 1; the assertion checks
        // that the editor took every event.
        assertTrue(v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, p, c, 0, 0, 1, 1, 0, 0, 0, 0)));
    }

    // drags the brush along image row y from x1 to x2; the finger is the offset below it
    void drag(float x1, float x2, float y) {
        // The inverse of onTouchEvent's mapping: x * scale + transX, and for y the offset is added
        // as well.
        y = y * v.scale + v.transY + v.offset;
        touch(DOWN, x1 * v.scale + v.transX, y);
        // A midway move, then the end, so the stroke path gets points at x1, the middle and x2.
        touch(MOVE, (x1 + x2) / 2 * v.scale + v.transX, y);
        touch(MOVE, x2 * v.scale + v.transX, y);
        // Up ends the stroke and pushes the pre-stroke image onto UndoArray.
        touch(MotionEvent.ACTION_UP, x2 * v.scale + v.transX, y);
    }

    int pixel(int x, int y) {
        return v.mBitmap.getPixel(x, y);
    }

    int alpha(int x, int y) {
        return Color.alpha(pixel(x, y));
    }

    Bitmap copy() {
        // A separate immutable bitmap, so later edits to mBitmap leave the snapshot as it is.
        return v.mBitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    void back() {
        // A full back press, down then up.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void opensFittedAboveTheBarsInZoomWithNoBrush() throws Exception {
        start(TestImages.twoColours(400, 1000, RED, BLUE));
        // Window positions of the editor and of the bar row that holds the zoom button's parent.
        int[] top = new int[2], bars = new int[2];
        v.getLocationInWindow(top);
        ((View) a.zoomButton.getParent().getParent()).getLocationInWindow(bars);
        // a tall image fills the height above the bars, keeps its shape and is centred
        int h = bars[1] - top[1];
        // The test expects the loaded image to be rescaled into mBitmap so that it fills the
        // height from the editor's top to the bars.
        assertEquals(h, v.mBitmap.getHeight());
        // Width follows the aspect ratio in integer arithmetic; for example, h 650 gives 400 * 650
        // / 1000 = 260.
        assertEquals(400 * h / 1000, v.mBitmap.getWidth());
        assertEquals(0, v.transY, 0);
        // Centred as onSizeChanged places it: (view width - image width) / 2.
        assertEquals((v.getWidth() - v.mBitmap.getWidth()) / 2f, v.transX, 0);
        assertEquals(RED, pixel(10, 10));
        assertEquals(BLUE, pixel(v.mBitmap.getWidth() - 10, h - 10));
        // The zoom tool is the one selected when the screen opens.
        assertEquals(a.zoomButton.getParent(), a.selectedToolLayout);
        assertTrue(v.zoomState && !v.eraserState && !v.repairState && !v.autoeraserState);
        assertFalse(v.showBrush || v.showTarget);
        assertEquals(View.INVISIBLE, a.brush_offset_layout.getVisibility());
    }

    @Test
    public void withoutAReadableImageTheScreenClosesWithoutAThrow() throws Exception {
        // An empty temporary directory holds no temp_img.png, so the screen has no image to read.
        start(Files.createTempDirectory("empty").toString());
        assertTrue(a.isFinishing());
        View root = a.rootLayout;
        // Drawing the root runs EditorView.onDraw with mBitmap null, which returns at once.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        controller.destroy();
    }

    @Test
    public void eraserClearsUnderTheBrushAboveTheFinger() throws Exception {
        // A solid red image, so any cleared pixel shows as alpha 0.
        start(RED, RED);
        click(R.id.eraser);
        a.seek_brush.setProgress(22);
        a.seek_offset.setProgress(40);
        a.seek_smooth.setProgress(0);
        // The stroke runs along row 60 from x 40 to x 200; with half-width 15 and round caps its
        // edges fall at x 25 and 215 and at rows 45 and 75.
        drag(40, 200, 60);
        // width 30, softness 2: cleared 6 px inside the edge, untouched 6 px past it
        assertEquals(0, alpha(120, 51) + alpha(120, 60) + alpha(120, 69) + alpha(31, 60) + alpha(209, 60));
        // Rows 39 and 81 and columns 19 and 221 lie 6 px outside those edges.
        assertEquals(RED, pixel(120, 39));
        assertEquals(RED, pixel(120, 81));
        assertEquals(RED, pixel(19, 60));
        assertEquals(RED, pixel(221, 60));
        // under the finger, 40 px below the brush
        assertEquals(RED, pixel(120, 100));
        // a soft edge
        assertTrue(alpha(120, 43) < 255 && alpha(120, 47) > 0);
    }

    @Test
    public void repairBringsBackTheOriginal() throws Exception {
        start(RED, BLUE);
        click(R.id.eraser);
        a.seek_smooth.setProgress(0);
        // The stroke crosses the seam at w/2, erasing red on one side and blue on the other.
        drag(w / 2 - 40, w / 2 + 40, 60);
        assertEquals(0, alpha(w / 2 - 20, 60) + alpha(w / 2 + 20, 60));
        click(R.id.repair);
        // Progress 100 gives a wider brush along the same path, so the repair covers every erased
        // pixel.
        a.seek_brush.setProgress(100);
        drag(w / 2 - 40, w / 2 + 40, 60);
        // the erased stroke and around it are the original again, on both colours (only the soft
        // edge of the repair brush, over pixels never erased, may round a channel by 1)
        for (int y = 30; y < 90; y++) {
            for (int x = w / 2 - 70; x < w / 2 + 70; x++) {
                // Repair paints OriginalImage through a BitmapShader, so each repaired pixel takes
                // the original's pixel at the same image position.
                assertEquals(v.OriginalImage.getPixel(x, y), pixel(x, y));
            }
        }
    }

    @Test
    public void autoEraserClearsTheConnectedAreaWithinTheThreshold() throws Exception {
        Bitmap image = TestImages.twoColours(w, w / 2, RED, NEAR_RED);
        // a patch of the touched colour that the left half doesn't reach
        Paint paint = new Paint();
        paint.setColor(RED);
        // A RED square at x w-40..w-10 and y 10..40 inside the NEAR_RED half, not joined to the
        // left half by any RED pixel.
        new Canvas(image).drawRect(w - 40, 10, w - 10, 40, paint);
        start(image);
        click(R.id.auto_eraser);
        // At 19 the green gap of 20 fails near()'s <= test, so the flood fill stops at the seam.
        a.seek_threshold.setProgress(19);
        // x1 equal to x2 makes a tap at image (20, 80); the auto eraser acts only on DOWN, so the
        // moves and the up do nothing.
        drag(20, 20, 80);
        // Opposite corners of the left half are cleared: the fill reaches the whole connected red
        // half.
        assertEquals(0, alpha(0, 0) + alpha(w / 2 - 1, w / 2 - 1));
        // x w/2 is the first NEAR_RED column and is left as it was.
        assertEquals(NEAR_RED, pixel(w / 2, 0));
        // The separate RED patch survives because the fill spreads by connection, not by colour
        // alone.
        assertEquals(RED, pixel(w - 20, 20));
        // a threshold as large as the difference takes the near colour too
        click(R.id.undo);
        // At 20 the gap meets near()'s <= test, so the fill crosses the seam and takes the
        // NEAR_RED half too.
        a.seek_threshold.setProgress(20);
        drag(20, 20, 80);
        // The red patch is within the threshold as well, so the whole right half is cleared up to
        // its far corner.
        assertEquals(0, alpha(w / 2, 0) + alpha(w - 1, w / 2 - 1));
    }

    @Test
    public void zoomToolPansAndPinchesWithoutErasing() throws Exception {
        start(RED, BLUE);
        click(R.id.eraser);
        // With zoomState set, onTouchEvent hands every event to zoom, so no touch reaches the
        // erasing code.
        click(R.id.zoom);
        float x = v.transX, y = v.transY;
        touch(DOWN, 100, 100);
        touch(MOVE, 130, 110);
        touch(MotionEvent.ACTION_UP, 130, 110);
        // One finger moved by (30, 10): Fingers reports that as moveX and moveY at spread 1, and
        // zoom adds it to the translation.
        assertEquals(x + 30, v.transX, 0.01);
        assertEquals(y + 10, v.transY, 0.01);
        // fingers 20 then 60 px apart about (160, 175): three times the size, the point there stays
        float ix = (160 - v.transX) / v.scale, iy = (175 - v.transY) / v.scale;
        touch(DOWN, 150, 175);
        touch(SECOND_DOWN, 150, 175, 170, 175);
        // The span goes from 20 at the second down to 60 here, so spread is 3 and the scale
        // becomes 1 * 3, inside the 0.5..8 limits. transX becomes 160 - (160 - transX) * 3, so the
        // image point under the middle at (160, 175) stays there.
        touch(MOVE, 130, 175, 190, 175);
        assertEquals(3, v.scale, 0.001);
        assertEquals(ix, (160 - v.transX) / v.scale, 0.01);
        assertEquals(iy, (175 - v.transY) / v.scale, 0.01);
        // sameAs compares pixels: neither the pan nor the pinch changed mBitmap.
        assertTrue(v.mBitmap.sameAs(v.OriginalImage));
    }

    @Test
    public void undoAndRedoStepThroughTheEdits() throws Exception {
        start(RED, BLUE);
        click(R.id.eraser);
        // Rows 40 and 110 make two separate strokes and so two undo entries.
        drag(40, 200, 40);
        Bitmap first = copy();
        drag(40, 200, 110);
        Bitmap second = copy();
        // Each undo pushes mBitmap onto RedoArray and takes the last undo entry.
        click(R.id.undo);
        assertTrue(v.mBitmap.sameAs(first));
        click(R.id.undo);
        // The first undo entry is the copy made at the first stroke's DOWN, which still equals the
        // original.
        assertTrue(v.mBitmap.sameAs(v.OriginalImage));
        click(R.id.redo);
        assertTrue(v.mBitmap.sameAs(first));
        click(R.id.redo);
        assertTrue(v.mBitmap.sameAs(second));
        // Makes sure the two snapshots differ, so the redo checks above mean something.
        assertFalse(second.sameAs(first));
    }

    @Test
    public void aNewEditAfterUndoLeavesNothingToRedo() throws Exception {
        start(RED, BLUE);
        click(R.id.eraser);
        drag(40, 200, 40);
        click(R.id.undo);
        // A new stroke clears RedoArray, so the redo below changes nothing.
        drag(40, 200, 110);
        Bitmap edit = copy();
        click(R.id.redo);
        assertTrue(v.mBitmap.sameAs(edit));
        click(R.id.undo);
        // One undo goes straight back to the original: the undone first stroke is gone from both
        // stacks.
        assertTrue(v.mBitmap.sameAs(v.OriginalImage));
    }

    @Test
    public void zoomedInTheBrushKeepsItsSizeAndSoftnessOnScreen() throws Exception {
        start(RED, RED);
        float cx = v.getWidth() / 2f, cy = v.getHeight() / 2f;
        touch(DOWN, cx - 10, cy);
        touch(SECOND_DOWN, cx - 10, cy, cx + 10, cy);
        // The screen opens in zoom, so this pinch works; spans of 20 then 80 give spread 4 and
        // scale 4 about the view's centre.
        touch(MOVE, cx - 40, cy, cx + 40, cy);
        assertEquals(4, v.scale, 0);
        click(R.id.eraser);
        a.seek_smooth.setProgress(0);
        // At scale 4 the drag covers image x 150..170 on row 80, and dividing width and blur by
        // scale keeps their size on screen.
        drag(150, 170, 80);
        // 38 px on screen are 9.5 image pixels and the softness of 2 px half an image pixel
        assertEquals(0, alpha(160, 78) + alpha(160, 79) + alpha(160, 80) + alpha(160, 81));
        // Rows 72 and 87 lie 8 and 7 px from row 80, beyond the 4.75 half-width and the half-pixel
        // blur.
        assertEquals(RED, pixel(160, 72));
        assertEquals(RED, pixel(160, 87));
    }

    int background() {
        // getCreatedFromResId gives the drawable resource that the background was inflated from.
        return shadowOf(a.mainLayout.getBackground()).getCreatedFromResId();
    }

    @Test
    public void bgColorSwitchesTheBackground() throws Exception {
        start(RED, BLUE);
        assertEquals(R.drawable.transparent_1, background());
        click(R.id.bg_color);
        // Each bg_color click swaps between the two drawables.
        assertEquals(R.drawable.transparent_2, background());
        click(R.id.bg_color);
        assertEquals(R.drawable.transparent_1, background());
    }

    @Test
    public void doneSavesTheEditedImageAndReturnsIt() throws Exception {
        start(RED, BLUE);
        click(R.id.auto_eraser);
        // A tap at image (20, 80) with the auto eraser clears the red half.
        drag(20, 20, 80);
        click(R.id.done_eraser);
        // Advances the clock by 500 ms so that the work posted by done_eraser runs.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(a.isFinishing());
        // Result code 2, with an erase_image extra that names the directory holding temp_img.png.
        assertEquals(2, shadowOf(a).getResultCode());
        File dir = new File(shadowOf(a).getResultIntent().getStringExtra("erase_image"));
        Bitmap saved = BitmapFactory.decodeFile(new File(dir, "temp_img.png").getPath());
        // 0 is transparent black: the erased pixel keeps zero alpha through the save.
        assertEquals(0, saved.getPixel(20, 80));
        assertEquals(BLUE, saved.getPixel(w - 20, 80));
        assertTrue(saved.sameAs(v.mBitmap));
    }

    @Test
    public void trimKeepsTheLastVisibleColumnAndRow() throws Exception {
        start(RED, BLUE);
        // A new ARGB_8888 bitmap is all transparent, so (5, 5) is its only visible pixel.
        Bitmap image = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        image.setPixel(5, 5, BLUE);
        Bitmap trimmed = a.TrimBitmap(image);
        // Width and height of 1 show that the bounds include the last visible column and row, both
        // 5.
        assertEquals(1, trimmed.getWidth());
        assertEquals(1, trimmed.getHeight());
        assertEquals(BLUE, trimmed.getPixel(0, 0));
    }

    @Test
    public void backAsksBeforeLeavingAndTheAdButtonNeedsANetwork() throws Exception {
        start(RED, BLUE);
        // no ad has loaded: a new load starts and the panel stays hidden
        click(R.id.ad);
        // The load the ad button started is run through; with no ad delivered, adLoaded stays
        // false.
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, a.admobNativeShow.getVisibility());
        assertFalse(a.adLoaded);
        // Setting adLoaded directly makes the next click show the panel.
        a.adLoaded = true;
        click(R.id.ad);
        assertEquals(View.VISIBLE, a.admobNativeShow.getVisibility());
        click(R.id.close_ad);
        assertEquals(View.INVISIBLE, a.admobNativeShow.getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast());
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Marks both mobile and wifi as disconnected, so the ad button's network check fails.
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            network.setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        click(R.id.ad);
        assertEquals("Please connect to internet", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, a.admobNativeShow.getVisibility());

        back();
        // Back shows exitLayout rather than finishing; no hides it again, and yes finishes the
        // screen.
        assertEquals(View.VISIBLE, a.exitLayout.getVisibility());
        click(R.id.no);
        assertEquals(View.INVISIBLE, a.exitLayout.getVisibility());
        assertFalse(a.isFinishing());
        back();
        click(R.id.yes);
        assertTrue(a.isFinishing());
    }
}
