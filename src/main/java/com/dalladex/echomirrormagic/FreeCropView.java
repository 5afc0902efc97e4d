package com.dalladex.echomirrormagic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the image at (0,0), unscaled, so touch points and bitmap pixels share coordinates, and the
 * outline traced over it. Lifting the finger closes the outline by repeating its first point; after
 * that touches are ignored until CropView makes a new view.
 */
public class FreeCropView extends View {
    /**
     * Static so CropView can read the outline; each new view starts a fresh list and reopens it.
     */
    public static List<Point> points;
    static boolean closed;
    Bitmap bitmap;
    Paint paint;

    public FreeCropView(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
        points = new ArrayList<Point>();
        closed = false;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        paint.setColor(Color.WHITE);
    }

    // true once the outline is closed, so that CropView keeps its inside
    public static boolean GetValue() {
        return closed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, null);
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            if (i == 0) {
                path.moveTo(points.get(i).x, points.get(i).y);
            } else {
                path.lineTo(points.get(i).x, points.get(i).y);
            }
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (closed) {
            // Returning false leaves later touches unconsumed.
            return false;
        }
        // getAction is not masked here: a lift closes the outline, and every other action adds a
        // point. A lift with no points leaves the outline open.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (!points.isEmpty()) {
                points.add(points.get(0));
                closed = true;
            }
        } else {
            points.add(new Point((int) event.getX(), (int) event.getY()));
        }
        invalidate();
        return true;
    }
}
