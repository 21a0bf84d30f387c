/*
 * Receives one callback per swipe direction, each given the view that the swipe detector was built
 * for.
 */
package com.obsatix.kindertap.interfaces;

import android.view.View;

public interface OnSwipeListener {
    public void onRightToLeftSwipe(View view);
    public void onLeftToRightSwipe(View view);
    public void onTopToBottomSwipe(View view);
    public void onBottomToTopSwipe(View view);
}
