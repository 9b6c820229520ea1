/*
 * Keeps one colour index for the whole process, so every screen that reads getBackgroundColor sees
 * the latest advanceColorScheme. The index wraps from 3 back to 0.
 */
package com.syntax.games.memory_wizard;

import android.app.Application;
import android.view.View;

/**
 * Holds the background colour scheme for the app's lifetime, and hides the system bars.
 */
public class MyApplication extends Application {
    private static final int[] BACKGROUND_COLORS = {0xFF1A237E, 0xFF004D40, 0xFF263238, 0xFF3E2723};
    private int colorScheme = 0;

    public static void hideSystemUi(View decorView) {
        // With sticky immersive mode, a swipe shows the bars briefly and they then hide again on
        // their own.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public int getBackgroundColor() {
        return BACKGROUND_COLORS[colorScheme];
    }

    public void advanceColorScheme() {
        colorScheme = (colorScheme + 1) % BACKGROUND_COLORS.length;
    }
}
