/*
 * Setters only store here; the library applies each to the swipe gesture.
 */
package com.jude.swipbackhelper;

/** Stand-in for SwipeBackHelper's page (library not served): holds the settings. */
public class SwipeBackPage {

    boolean swipeBackEnable;
    float swipeSensitivity;
    boolean swipeRelateEnable;
    int swipeRelateOffset;

    public SwipeBackPage setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
        return this;
    }

    public SwipeBackPage setSwipeSensitivity(float sensitivity) {
        swipeSensitivity = sensitivity;
        return this;
    }

    public SwipeBackPage setSwipeRelateEnable(boolean enable) {
        swipeRelateEnable = enable;
        return this;
    }

    public SwipeBackPage setSwipeRelateOffset(int offset) {
        swipeRelateOffset = offset;
        return this;
    }
}
