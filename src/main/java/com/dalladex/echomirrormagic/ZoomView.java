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
    float lastX, lastY, lastSpan;

    public ZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZoomView(Context context, int width, int height) {
        super(context);
        setLayoutParams(new LayoutParams(width, height));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                lastSpan = span(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // the finger that stays goes on panning from where it is
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(stays);
                lastY = event.getY(stays);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    float span = span(event);
                    zoom = Math.max(1f, Math.min(4f, zoom * span / lastSpan));
                    lastSpan = span;
                } else {
                    panX += event.getX() - lastX;
                    panY += event.getY() - lastY;
                }
                apply();
                // falls through to keep the finger's position
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
        }
        return true;
    }

    static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    // scales and moves the children, keeping the zoomed content over the whole view
    private void apply() {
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
    }
}
