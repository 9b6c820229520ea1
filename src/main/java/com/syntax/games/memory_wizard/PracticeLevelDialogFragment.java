/*
 * Reads the highest level reached from the app's shared preferences and lists "Level 1" up to that
 * level in an AlertDialog. A tap passes the chosen 1-based level to the listener.
 */
package com.syntax.games.memory_wizard;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * Lists the levels from 1 up to the highest one reached, and hands the chosen one to the listener.
 */
public class PracticeLevelDialogFragment extends DialogFragment {
    public interface LevelListener {
        void onLevelSelected(int level);
    }

    private LevelListener listener;

    public void setListener(LevelListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int maxLevel = getActivity().getSharedPreferences(getString(R.string.app_global_pref_file), Context.MODE_PRIVATE)
                .getInt(getString(R.string.max_lvl_pref_key), 0);
        // A stored 0, or a missing key, still gives one entry, "Level 1"; a maxLevel of 3 gives
        // three entries.
        String[] levels = new String[Math.max(maxLevel, 1)];
        for (int i = 0; i < levels.length; i++) {
            levels[i] = "Level " + (i + 1);
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle("Practice level")
                .setItems(levels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the 0-based row, so row 0 reports level 1. The listener has no
                        // null check and must be set before the dialog is tapped.
                        listener.onLevelSelected(which + 1);
                    }
                })
                .create();
    }
}
