package com.dalladex.echomirrormagic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the composition: a pinch with two fingers zooms what it holds (1x to 4x), and a drag with
 * one finger pans it while it is zoomed in.
 */
public class ZoomView extends FrameLayout {
    float zoom = 1f, panX, panY;
    Fingers fingers = new Fingers();

    public ZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZoomView(Context context, int width, int height) {
        super(context);
        setLayoutParams(new LayoutParams(width, height));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        fingers.follow(event);
        // Zoom stays between 1x and 4x. spread is 1 unless two fingers moved, so a pan leaves the
        // zoom alone.
        zoom = Math.max(1f, Math.min(4f, zoom * fingers.spread));
        panX += fingers.moveX;
        panY += fingers.moveY;
        // scales and moves the children, keeping the zoomed content over the whole view
        float maxX = (zoom - 1) * getWidth() / 2, maxY = (zoom - 1) * getHeight() / 2;
        panX = Math.max(-maxX, Math.min(maxX, panX));
        panY = Math.max(-maxY, Math.min(maxY, panY));
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setScaleX(zoom);
            child.setScaleY(zoom);
            child.setTranslationX(panX);
            child.setTranslationY(panY);
        }
        return true;
    }

    /**
     * Follows the fingers from one touch event to the next: how far one finger moved (moveX, moveY),
     * or by what factor two fingers spread apart (spread) about their middle (midX, midY).
     */
    static class Fingers {
        float moveX, moveY, spread, midX, midY;
        float lastX, lastY, lastSpan;

        void follow(MotionEvent event) {
            moveX = moveY = 0;
            // Cleared on every event, so a move or spread is applied only once.
            spread = 1;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    // The second finger sets the base distance for the next pinch move.
                    lastSpan = span(event);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // the finger that stays goes on from where it is
                    int stays = event.getActionIndex() == 0 ? 1 : 0;
                    lastX = event.getX(stays);
                    lastY = event.getY(stays);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (event.getPointerCount() > 1) {
                        float span = span(event);
                        // Example: fingers 20 px apart, then 60 px apart, give spread 3.
                        spread = span / lastSpan;
                        lastSpan = span;
                        midX = (event.getX(0) + event.getX(1)) / 2;
                        midY = (event.getY(0) + event.getY(1)) / 2;
                    } else {
                        // getX() is the first finger's position.
                        moveX = event.getX() - lastX;
                        moveY = event.getY() - lastY;
                    }
                    // falls through to keep the finger's position
                case MotionEvent.ACTION_DOWN:
                    // After a pinch move this keeps the first finger's position, so a later
                    // one-finger move starts from it.
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
            }
        }

        private static float span(MotionEvent event) {
            // The distance between the first two fingers only.
            return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
        }
    }
}
