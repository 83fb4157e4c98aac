/*
 * Implements every GestureDetector.OnGestureListener callback as a no-op, so a subclass overrides
 * only the gestures it handles.
 */
package com.misavio.bfsy.callback;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 手势侦听
 */
public class SimpleOnGestureListener implements GestureDetector.OnGestureListener {

    /**
     * Returns false, so GestureDetector.onTouchEvent also reports the down event as unhandled. A
     * view that passes that result on then gets no later events of the gesture.
     */
    public boolean onDown(MotionEvent e) {
        return false;
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        return false;
    }

    public void onLongPress(MotionEvent e) {
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        return false;
    }

    public void onShowPress(MotionEvent e) {
    }

    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

}
