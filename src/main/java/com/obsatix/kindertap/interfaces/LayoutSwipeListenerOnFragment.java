/*
 * Turns a touch gesture into one of four swipe callbacks on an OnSwipeListener, passing along the
 * view given at construction. onTouch records where the finger went down, and on release compares
 * that point with the release point. A move longer than MIN_DISTANCE on an axis counts as a swipe.
 * The horizontal axis is checked first, so a diagonal that passes both limits reports only its
 * horizontal direction.
 */
package com.obsatix.kindertap.interfaces;

import android.view.MotionEvent;
import android.view.View;

import com.obsatix.kindertap.utils.LogUtils;

public class LayoutSwipeListenerOnFragment implements View.OnTouchListener {

    private static final String TAG = "ActivitySwipeDetector";

    /**
     * The distance is in touch coordinates and must be strictly exceeded, so a move of exactly 100
     * is not a swipe.
     */
    static final int MIN_DISTANCE = 100;
    private float downX, downY, upX, upY;
    private OnSwipeListener swipeListener = null;
    private View view;

    public LayoutSwipeListenerOnFragment(OnSwipeListener swipeListener, View view) {
        this.swipeListener = swipeListener;
        this.view = view;
    }

    public void onRightToLeftSwipe(){
        LogUtils.i(TAG, "onRightToLeftSwipe!");
        swipeListener.onRightToLeftSwipe(view);
    }

    public void onLeftToRightSwipe(){
        LogUtils.i(TAG, "onLeftToRightSwipe!");
        swipeListener.onLeftToRightSwipe(view);
    }

    public void onTopToBottomSwipe(){
        LogUtils.i(TAG, "onTopToBottomSwipe!");
        swipeListener.onTopToBottomSwipe(view);
    }

    public void onBottomToTopSwipe(){
        LogUtils.i(TAG, "onBottomToTopSwipe!");
        swipeListener.onBottomToTopSwipe(view);
    }

    /**
     * Returning true on ACTION_DOWN makes the view keep sending this gesture's later events,
     * including the ACTION_UP that decides the swipe.
     */
    public boolean onTouch(View v, MotionEvent event) {
        LogUtils.i(TAG, "onTouch...");
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                downY = event.getY();
                return true;
            }
            case MotionEvent.ACTION_UP: {
                upX = event.getX();
                upY = event.getY();

                // Each delta is down minus up. For example, down at x=300 and up at x=150 gives
                // deltaX=150, which is above 100 and positive, so it reports a right-to-left
                // swipe.
                float deltaX = downX - upX;
                float deltaY = downY - upY;

                // horizontal swipe detection
                if (Math.abs(deltaX) > MIN_DISTANCE) {
                    // left or right
                    if (deltaX < 0) { this.onLeftToRightSwipe(); return true; }
                    if (deltaX > 0) { this.onRightToLeftSwipe(); return true; }
                } else {
                    LogUtils.i(TAG, "Swipe was only " + Math.abs(deltaX) + " long horizontally, need at least " + MIN_DISTANCE);
                }

                // vertical swipe detection
                if (Math.abs(deltaY) > MIN_DISTANCE) {
                    // top or down
                    if (deltaY < 0) { this.onTopToBottomSwipe(); return true; }
                    if (deltaY > 0) { this.onBottomToTopSwipe(); return true; }
                } else {
                    LogUtils.i(TAG, "Swipe was only " + Math.abs(deltaY) + " long vertically, need at least " + MIN_DISTANCE);
                }

                // Reached when neither axis moved more than MIN_DISTANCE, so the release is not
                // consumed.
                return false; // no swipe horizontally and no swipe vertically
            }
            // Move events are not consumed; the swipe is decided only from the down and up points.
            case MotionEvent.ACTION_MOVE:
                return false; // no swipe vertically and no swipe horizontally
        }
        return false;
    }

}
