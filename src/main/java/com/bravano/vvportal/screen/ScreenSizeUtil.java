/*
 * Reads the screen's pixel width and height from the application's display metrics, through the
 * static application instance, which must be set before either call.
 */
package com.bravano.vvportal.screen;

import com.bravano.vvportal.MyApplication;

public final class ScreenSizeUtil {

    private ScreenSizeUtil() {
    }

    public static int getScreenWidth() {
        return MyApplication.instance.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return MyApplication.instance.getResources().getDisplayMetrics().heightPixels;
    }
}
