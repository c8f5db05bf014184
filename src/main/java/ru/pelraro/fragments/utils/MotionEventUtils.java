/*
 * Turns a pointer's view-relative coordinates into screen coordinates, using the first pointer's
 * raw and local positions as the offset.
 */
package ru.pelraro.fragments.utils;

import android.view.MotionEvent;

/**
 * Screen coordinates of one pointer of a motion event (MotionEvent's raw getters cover only the
 * first pointer).
 */
public class MotionEventUtils {

    private MotionEventUtils() {
    }

    public static float getX(MotionEvent event, int pointerIndex) {
        // getRawX minus getX is the offset between view and screen. For a view at screen x 100,
        // pointer 0 at 20 reports raw 120, so pointer 1 at 50 maps to 150.
        return event.getX(pointerIndex) + event.getRawX() - event.getX();
    }

    public static float getY(MotionEvent event, int pointerIndex) {
        return event.getY(pointerIndex) + event.getRawY() - event.getY();
    }
}
