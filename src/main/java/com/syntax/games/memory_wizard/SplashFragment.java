/*
 * Builds a full-size TextView reading "Level N" on the app's current background colour. level is
 * static and shared by every instance, so it persists across fragment recreation. An argument sets
 * the value outright, and later showings without arguments count on from it.
 */
package com.syntax.games.memory_wizard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Covers the game screen at the start of a level with "Level N". Without the "splashkey"
 * argument each showing counts on from the last, starting at 1 after resetLevel.
 */
public class SplashFragment extends Fragment {
    private static int level = 0;

    public static void resetLevel() {
        level = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // For example, splashkey 2 shows "Level 2", and the next showing without arguments
            // shows "Level 3". Arguments that lack the key give getInt's default, 0.
            level = getArguments().getInt("splashkey");
        } else {
            level++;
        }
        TextView splash = new TextView(getActivity());
        splash.setText("Level " + level);
        splash.setTextSize(48);
        splash.setGravity(Gravity.CENTER);
        // The cast requires the app's Application class to be MyApplication.
        splash.setBackgroundColor(((MyApplication) getActivity().getApplication()).getBackgroundColor());
        // Takes the touches, so nothing below is drawn on while the splash shows.
        splash.setClickable(true);
        return splash;
    }
}
