package com.dalladex.echomirrormagic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * The eraser's editor. It shows mBitmap, the image being edited, scaled by the zoom tool. A drag
 * erases (mode 0) or repairs from OriginalImage (mode 1) along its path, at the offset above the
 * finger; a touch with the auto eraser (mode 2) clears the connected area of the touched colour.
 * mEditImage holds the image as it was when the current stroke began, so that the stroke is drawn
 * again over it on every move; each finished edit is one undo step.
 */
public class EditorView extends View {
    public boolean autoeraserState, eraserState, zoomState, repairState;
    public Bitmap OriginalImage, mBitmap, mEditImage;
    public ArrayList<Bitmap> UndoArray = new ArrayList<Bitmap>();
    public ArrayList<Bitmap> RedoArray = new ArrayList<Bitmap>();
    int mode;
    boolean showBrush, showTarget;
    // set by the eraser screen's sliders
    int strokeWidth, offset, threshold, smoothness;
    // on screen, an image pixel (x, y) is at (x * scale + transX, y * scale + transY)
    float scale = 1f, transX, transY;
    float brushX, brushY;
    ZoomView.Fingers fingers = new ZoomView.Fingers();
    Path strokePath;
    Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public EditorView(Context context, Bitmap bitmap) {
        super(context);
        // an eraser screen that could not read its image hands in null while it closes
        if (bitmap != null) {
            OriginalImage = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            mBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeWidth(3);
        brushPaint.setColor(Color.RED);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void UpdateCategoryBrush(boolean brush, boolean target) {
        showBrush = brush;
        showTarget = target;
        invalidate();
    }

    public void setPaintStrokeWidth(int width) {
        strokeWidth = width;
        invalidate();
    }

    public void OffsetDistance(int distance) {
        offset = distance;
        invalidate();
    }

    public void sethresoldSize(int size) {
        threshold = size;
    }

    public void setSmoothness(int radius) {
        smoothness = radius;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void undo() {
        if (!UndoArray.isEmpty()) {
            // The replaced image goes onto the redo stack, so redo brings it back. Undo and redo
            // only swap bitmaps, never copy them.
            RedoArray.add(mBitmap);
            mBitmap = UndoArray.remove(UndoArray.size() - 1);
            invalidate();
        }
    }

    public void redo() {
        if (!RedoArray.isEmpty()) {
            UndoArray.add(mBitmap);
            mBitmap = RedoArray.remove(RedoArray.size() - 1);
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mBitmap == null) {
            return;
        }
        // the image starts unzoomed in the middle of the view
        scale = 1f;
        // Example: a 1080 px wide view and a 1000 px wide image give transX = 40.
        transX = (w - mBitmap.getWidth()) / 2f;
        transY = (h - mBitmap.getHeight()) / 2f;
        brushX = w / 2f;
        brushY = h / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null) {
            return;
        }
        canvas.save();
        canvas.translate(transX, transY);
        canvas.scale(scale, scale);
        canvas.drawBitmap(mBitmap, 0, 0, null);
        canvas.restore();
        if (showBrush) {
            canvas.drawCircle(brushX, brushY, strokeWidth / 2f, brushPaint);
        }
        if (showTarget) {
            canvas.drawLine(brushX - 20, brushY, brushX + 20, brushY, brushPaint);
            canvas.drawLine(brushX, brushY - 20, brushX, brushY + 20, brushPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The zoom tool takes every touch, so nothing is edited while it is on.
        if (zoomState) {
            zoom(event);
            return true;
        }
        int action = event.getActionMasked();
        brushX = event.getX();
        // The brush sits offset pixels above the finger, so the finger does not hide it.
        brushY = event.getY() - offset;
        // Screen to image pixels, the inverse of the mapping above: with scale 2 and transX 10, a
        // brush at x = 50 is image x = 20.
        float x = (brushX - transX) / scale, y = (brushY - transY) / scale;
        if (autoeraserState) {
            // One fill per touch; moves and the lift do nothing.
            if (action == MotionEvent.ACTION_DOWN) {
                autoErase((int) x, (int) y);
            }
        } else if (eraserState || repairState) {
            if (action == MotionEvent.ACTION_DOWN) {
                // This is the image before the stroke. Every move redraws the whole stroke over
                // it, and on the lift it becomes the undo step.
                mEditImage = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
                strokePath = new Path();
                strokePath.moveTo(x, y);
                // A zero-length segment, so a touch without a move still leaves a round dot.
                strokePath.lineTo(x, y);
                drawStroke();
            } else if (action == MotionEvent.ACTION_MOVE && strokePath != null) {
                strokePath.lineTo(x, y);
                drawStroke();
            } else if (action == MotionEvent.ACTION_UP && strokePath != null) {
                strokePath = null;
                // mEditImage is the image from before this stroke, and a new edit leaves nothing
                // to redo.
                UndoArray.add(mEditImage);
                RedoArray.clear();
            }
        }
        invalidate();
        return true;
    }

    // mBitmap = the image before the stroke, with the stroke so far erased from it or repaired in it
    private void drawStroke() {
        Canvas canvas = new Canvas(mBitmap);
        Paint copy = new Paint();
        // SRC copies transparent pixels too, so the stroke drawn so far is wiped before the longer
        // path is drawn again. Drawn the default way, pixels already erased would stay erased.
        copy.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        canvas.drawBitmap(mEditImage, 0, 0, copy);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // width and softness are set on screen, so both shrink in image pixels as the zoom grows
        paint.setStrokeWidth(strokeWidth / scale);
        paint.setMaskFilter(new BlurMaskFilter(smoothness / scale, BlurMaskFilter.Blur.NORMAL));
        if (mode == 1) {
            // Repair paints OriginalImage's own pixels at the same image coordinates; CLAMP
            // repeats its edge pixels past its bounds.
            paint.setShader(new BitmapShader(OriginalImage, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        } else {
            paint.setColor(Color.BLACK);
            // Opaque black with DST_OUT removes the image's alpha under the stroke: fully at its
            // core, partly in the blurred edge.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        }
        canvas.drawPath(strokePath, paint);
    }

    // clears the area around (x, y) whose colours differ from the touched one by at most threshold
    private void autoErase(int x, int y) {
        int width = mBitmap.getWidth(), height = mBitmap.getHeight();
        if (x < 0 || y < 0 || x >= width || y >= height) {
            return;
        }
        // The undo step is taken before any pixel changes; a touch outside the image returns above
        // and adds none.
        UndoArray.add(mBitmap.copy(Bitmap.Config.ARGB_8888, true));
        RedoArray.clear();
        int[] pixels = new int[width * height];
        mBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int target = pixels[y * width + x];
        boolean[] seen = new boolean[pixels.length];
        // Each pixel enters the queue at most once, because seen is set as it is added, so the
        // queue never outgrows the image.
        int[] queue = new int[pixels.length];
        int head = 0, tail = 0;
        queue[tail++] = y * width + x;
        seen[y * width + x] = true;
        while (head < tail) {
            int p = queue[head++];
            int px = p % width, py = p / width;
            // These are the left, right, up and down neighbours, with -1 where one falls outside.
            // The px checks keep p - 1 and p + 1 from wrapping onto the next row.
            int[] next = {px > 0 ? p - 1 : -1, px < width - 1 ? p + 1 : -1, py > 0 ? p - width : -1, py < height - 1 ? p + width : -1};
            for (int n : next) {
                // Each pixel is compared with the touched colour, not with its neighbour, so a
                // slow gradient does not carry the fill past the threshold.
                if (n >= 0 && !seen[n] && near(pixels[n], target)) {
                    seen[n] = true;
                    queue[tail++] = n;
                }
            }
            // Only dequeued pixels are cleared, and they are already seen, so the colours compared
            // above are always the image's own.
            pixels[p] = Color.TRANSPARENT;
        }
        mBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    private boolean near(int colour, int target) {
        // Per channel, alpha included, and inclusive: a difference of exactly threshold still
        // counts as near.
        return Math.abs(Color.alpha(colour) - Color.alpha(target)) <= threshold
                && Math.abs(Color.red(colour) - Color.red(target)) <= threshold
                && Math.abs(Color.green(colour) - Color.green(target)) <= threshold
                && Math.abs(Color.blue(colour) - Color.blue(target)) <= threshold;
    }

    // two fingers zoom about their middle, one finger pans
    private void zoom(MotionEvent event) {
        fingers.follow(event);
        // Zoom stays between 0.5x and 8x.
        float newScale = Math.max(0.5f, Math.min(8f, scale * fingers.spread));
        // Keeps the image point under the fingers' middle in place, then adds the one-finger pan.
        // Example: middle at 160, transX 0, scale 1 to 3 gives transX = -320, and image x 160 is
        // still at 160 on screen.
        transX = fingers.midX - (fingers.midX - transX) * newScale / scale + fingers.moveX;
        transY = fingers.midY - (fingers.midY - transY) * newScale / scale + fingers.moveY;
        scale = newScale;
        invalidate();
    }
}
